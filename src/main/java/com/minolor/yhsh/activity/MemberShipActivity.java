/*
 * Shows the current user's electronic membership card. initView sets up the layout and calls
 * initData, which requests the card for MyApplication.curUid and loads the returned barcode image
 * URL into the ImageView with the xUtils image loader.
 */
package com.minolor.yhsh.activity;

import android.widget.ImageView;

import com.minolor.yhsh.ApiClient;
import com.minolor.yhsh.MyApplication;
import com.minolor.yhsh.R;
import com.minolor.yhsh.base.BaseActivity;
import com.minolor.yhsh.bean.UserCardInfo;
import com.minolor.yhsh.utils.AsyncCallback;

import org.xutils.x;

public class MemberShipActivity extends BaseActivity {

	private ImageView vipcard ;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_membership);
		setNavTitle("电子会员卡");
		vipcard = (ImageView) findViewById(R.id.vipcard);
		initData();
	}

	@Override
	protected void initData() {
		ApiClient.getCard(MyApplication.curUid,new AsyncCallback() {			
			@Override
			public void onSuccess(Object obj) {
				UserCardInfo userCardData = (UserCardInfo) obj;
				String barpic = userCardData.barpic;
				x.image().bind(vipcard, barpic);
			}
			
			@Override
			public void onFail(int ret, String msg) {
				// Any failure shows a fixed network message; the server's msg is not displayed.
				showTextToast("网络不给力啊，请稍后再试！");	
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

}
