/*
 * Lists the current user's saved addresses and links to a screen for adding one. initView shows a
 * container progress indicator and wires the add row to NewAddressActivity. initData fetches the
 * addresses for MyApplication.curUid and replaces the list shown. Because onResume calls initData,
 * the list is fetched again each time the screen returns to the front, for example after an
 * address is added.
 */
package com.minolor.yhsh.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.minolor.yhsh.ApiClient;
import com.minolor.yhsh.MyApplication;
import com.minolor.yhsh.R;
import com.minolor.yhsh.adapter.ShowAddressAdapter;
import com.minolor.yhsh.base.BaseActivity;
import com.minolor.yhsh.bean.AddrList;
import com.minolor.yhsh.utils.AsyncCallback;

import java.util.ArrayList;
import java.util.List;

public class MyAddressActivity extends BaseActivity {
	private ListView lv_address;
	private RelativeLayout newAddress;

	private ShowAddressAdapter adapter;
	List<AddrList.AddrInfo> useraddresses = new ArrayList<AddrList.AddrInfo>();
	@Override
	protected void initView() {
		setContentView(R.layout.activity_address);
		showContainerProgress();
		
		setNavTitle("地址管理");
		lv_address = (ListView) findViewById(R.id.lv_address);
		newAddress = (RelativeLayout) findViewById(R.id.rl_newaddress);
		newAddress.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(getApplicationContext(),
						NewAddressActivity.class));
			}
		});
	}

	@Override
	public void initData() {
		int uid = MyApplication.curUid;			
				ApiClient.getAddrs(uid, new AsyncCallback() {							
					@Override
					public void onSuccess(Object obj) {
						AddrList addrData = (AddrList)obj;						
						ArrayList<AddrList.AddrInfo> addrInfo = addrData.values;

						// Clearing before adding keeps repeated loads from stacking duplicates,
						// and each load builds a fresh adapter over the same list.
						useraddresses.clear();
						useraddresses.addAll(addrInfo);
						adapter = new ShowAddressAdapter(MyAddressActivity.this,
								useraddresses,lv_address);
						lv_address.setAdapter(adapter);
						dismissContainerProgress();
					}
					
					@Override
					public void onFail(int ret, String msg) {
						// On failure only the progress indicator is hidden; any list already shown
						// stays as it was.
						dismissContainerProgress();
					}
				});	
	}

	@Override
	protected void onResume() {
		super.onResume();
		initData();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
