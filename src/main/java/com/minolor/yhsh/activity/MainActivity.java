/*
 * Hosts the app's four bottom tabs and reacts to events that change the tab, the cart badge or the
 * screen shown. onCreate fills a FragmentTabHost from three index-matched arrays, starts
 * LocationService when no current address is known, attaches a BadgeView to the cart tab and
 * registers with EventBus; onDestroy unregisters it. Tab switches come from EventBus events and
 * from extras that onNewIntent stores and onResume applies. The cart badge counts the selected
 * goods of the current store and is refreshed on resume and after the add-to-cart animation. A
 * scan result is sent to ApiClient.qrCode, and handleQrScan opens a screen according to the type
 * returned.
 */
package com.minolor.yhsh.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.minolor.yhsh.ApiClient;
import com.minolor.yhsh.MyApplication;
import com.minolor.yhsh.R;
import com.minolor.yhsh.adapter.HomePageAdapter;
import com.minolor.yhsh.bean.AddrList;
import com.minolor.yhsh.bean.QrCodeBean;
import com.minolor.yhsh.bean.StoreInfo;
import com.minolor.yhsh.eventbus.GoCartEvent;
import com.minolor.yhsh.eventbus.NoCouponsEvent;
import com.minolor.yhsh.fragment.CartFragmentPage;
import com.minolor.yhsh.fragment.CategoryFragmentPage;
import com.minolor.yhsh.fragment.HomeFragmentPage;
import com.minolor.yhsh.fragment.MineFragmentPage;
import com.minolor.yhsh.service.LocationService;
import com.minolor.yhsh.utils.AsyncCallback;
import com.minolor.yhsh.utils.GoodsAnimUtil;
import com.minolor.yhsh.utils.LogUtil;
import com.minolor.yhsh.utils.ToastUtil;
import com.minolor.yhsh.utils.TranslucentUtils;
import com.minolor.yhsh.widget.FragmentTabHost;
import com.jauker.widget.BadgeView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class MainActivity extends FragmentActivity {

	// 底部标签栏
	public FragmentTabHost fragmentTabHost;

	// 底部标签图片资源
	private int imageButton[] = { R.drawable.tab_home_selector,
			R.drawable.tab_fenlei_selector, R.drawable.tab_cart_selector,
			R.drawable.tab_mine_selector };

	// 底部标签的文字
	private String texts[] = { "首页", "分类", "购物车", "我的" };

	// Fragment数组界面
	private Class<?> fragmentArray[] = { HomeFragmentPage.class, CategoryFragmentPage.class,
			CartFragmentPage.class, MineFragmentPage.class };

	// 退出程序时间
	private long exitTimeMillis;

	private View mCar;

	/**
	 * Set from an incoming intent by onNewIntent and used once by onResume, which switches to tab
	 * 1 and clears the flag.
	 */
	private boolean isGoShopping;

	/**
	 * Holds the intent that started LocationService here; it stays null when a current address
	 * already existed at creation.
	 */
	public Intent stopLocationServiceIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		TranslucentUtils.initSystemBar(this);

		setContentView(R.layout.activity_main);

		fragmentTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		fragmentTabHost.setup(this, getSupportFragmentManager(),
				R.id.maincontent);

		fragmentTabHost.getTabWidget().setDividerDrawable(null);

		// imageButton, texts and fragmentArray are matched by index, and the loop runs over
		// texts.length. All three arrays must therefore keep the same length and order.
		for (int i = 0; i < texts.length; i++) {
			TabHost.TabSpec tab = fragmentTabHost.newTabSpec(texts[i]).setIndicator(getView(i));
			fragmentTabHost.addTab(tab, fragmentArray[i], null);
		}

		if (MyApplication.curAddress == null) {
			stopLocationServiceIntent = new Intent(this,LocationService.class);
			startService(stopLocationServiceIntent);
		}
		
		// Child 2 of the tab widget is the cart tab. It anchors the badge and is also the target
		// of the add-to-cart animation in addCartAnim.
		mCar = fragmentTabHost.getTabWidget().getChildAt(2);
		badgeView = new BadgeView(this);
		badgeView.setTargetView(mCar);
		badgeView.setBackground(12, Color.parseColor("#ef0000"));
		badgeView.setBadgeMargin(0, 0, 20, 0);

		EventBus.getDefault().register(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Two presses, for example 800 ms apart, exit, while 2000 ms apart only shows the
			// toast again.
			long current = System.currentTimeMillis();
			if (current - exitTimeMillis == 0
					|| current - exitTimeMillis > 1500) {
				exitTimeMillis = System.currentTimeMillis();
				Toast.makeText(MyApplication.getAppContext(), "再按一次退出程序",
						Toast.LENGTH_SHORT).show();
				// Returning false on the first press keeps the activity open instead of passing
				// the back key on to default handling.
				return false;
			} else {
				finish();
				// System.exit ends the whole process after finishing, not only this activity.
				System.exit(0);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	
	//订阅方法，当接收到事件的时候，会调用该方法
	public void onEvent(NoCouponsEvent event) {
		fragmentTabHost.setCurrentTab(0);
	}

	public void onEvent(GoCartEvent event) {
		// Tab 2 is the cart tab, the same one the badge is attached to.
		fragmentTabHost.setCurrentTab(2);
	}

	private BadgeView badgeView;

	private int pageIdx = -1;

	@Override
	protected void onResume() {
		super.onResume();
		if (isGoShopping) {
			fragmentTabHost.setCurrentTab(1);
			isGoShopping = false;
		}
		// Applied after the isGoShopping switch, so when both extras are present the switchPage
		// tab wins.
		if (pageIdx != -1) {
			fragmentTabHost.setCurrentTab(pageIdx);
		}

		setBadgeCount();
		
		LogUtil.e("-------------------->onResume<--------------------");
	}

	@Override
	protected void onPause() {
		super.onPause();
		LogUtil.e("-------------------->onPause<--------------------");
	}

	@Override
	protected void onStart() {
		super.onStart();
		LogUtil.e("-------------------->onStart<--------------------");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		LogUtil.e("-------------------->onRestart<--------------------");
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
		LogUtil.e("-------------------->onDestroy<--------------------");
	}

	// 获取Fragment底部标签栏的对象
	public View getView(int i) {
		View view = View.inflate(this, R.layout.tab_item_view, null);
		ImageView image = (ImageView) view.findViewById(R.id.image);
		TextView text = (TextView) view.findViewById(R.id.text);
		image.setImageResource(imageButton[i]);
		text.setText(texts[i]);

		return view;
	}

	public void addCartAnim(View imagePhoto, View startImg) {
		// The listener is installed before the animation starts, so the badge updates when the
		// animated item reaches the cart tab rather than at the click.
		GoodsAnimUtil.setOnEndAnimListener(new GoodsAnimUtil.OnEndAnimListener() {

			@Override
			public void onEndAnim() {
				setBadgeCount();
			}
		});
		GoodsAnimUtil.setAnim(this, imagePhoto, mCar, startImg);
	}

	public void setBadgeCount() {

		// With no current store the badge keeps its previous count. With a store but no entry in
		// selecteGoods it shows 0; otherwise it shows the size of that store's list, so three ids
		// give 3.
		if (MyApplication.curStore != null) {
			ArrayList<Integer> seleteGoodsList = MyApplication.selecteGoods.get(MyApplication.curStore.id);
			if (seleteGoodsList != null) {
				badgeView.setBadgeCount(seleteGoodsList.size());
			} else {
				badgeView.setBadgeCount(0);
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		// These extras only take effect in onResume, which runs after onNewIntent when the
		// activity comes back to the front.
		isGoShopping = intent.getBooleanExtra("isGoShopping", false);
		pageIdx = intent.getIntExtra("switchPage", -1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// The scanner's request code (100) carries a scan result. The current store id, address
			// id and coordinates are sent along with the barcode.
			case HomePageAdapter.REQUEST_CODE:
				Bundle bundle = data.getExtras();
				String barcode = bundle.getString("result"); // 获得二维码结果

				StoreInfo curStore = MyApplication.curStore;
				AddrList.AddrInfo curAddress = MyApplication.curAddress;
				// before the location has been found there is no store or address yet: 0 is sent
				if (curStore == null) {
					curStore = new StoreInfo();
				}
				if (curAddress == null) {
					curAddress = new AddrList.AddrInfo();
				}
				// Every argument is passed as a string, so the ids and coordinates are turned into
				// text by joining them to an empty string.
				ApiClient.qrCode("" + curStore.id, "" + curAddress.id , ""+curAddress.lat, ""+curAddress.lng , barcode,
						new AsyncCallback() {

							@Override
							public void onSuccess(Object obj) {
								QrCodeBean qrcode = (QrCodeBean) obj;
								handleQrScan(MainActivity.this, qrcode);
							}

							@Override
							public void onFail(int ret, String msg) {
								super.onFail(ret, msg);
								ToastUtil.showShort(getApplicationContext(), msg);
							}

						});

				break;
			default:
				break;
			}
		}
	}

	protected void handleQrScan(Context context, QrCodeBean qrcode) {
		// A type matching none of these five branches does nothing.
		if (qrcode.type.equals("searchx")) {

			Intent intent = new Intent(context, SearchGoodsValueActivity.class);
			intent.putExtra("showarg", qrcode.showarg);
			intent.putExtra("key", qrcode.key);
			intent.putExtra("cid", qrcode.id);
			intent.putExtra("isFromHome", true);

			context.startActivity(intent);

		} else if (qrcode.type.equals("web")) {
			String url = qrcode.url;
			Intent intent = new Intent(context, WebActivity.class);
			intent.putExtra("isGoods", false);
			intent.putExtra("url", url);
			context.startActivity(intent);

		} else if (qrcode.type.equals("good")) {

			String url = qrcode.url;

			Intent intent = new Intent(context, GoodInfoActivity.class);
			intent.putExtra("isGoods", true);
			// The marker is appended with "&", so it joins the URL as one more query parameter.
			intent.putExtra("url", url + "&_frm=yhsh_app_android");
			context.startActivity(intent);

		} else if (qrcode.type.equals("search")) {

			context.startActivity(new Intent(context, SearchGoodsActivity.class));

		} else if (qrcode.type.equals("error")) {

			ToastUtil.showShort(context, qrcode.showarg);
		}
	}
}
