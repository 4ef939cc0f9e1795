/*
 * Tests MainActivity's home tab against the seeded store 78 and its rows. Most tests open it
 * through mainWithAddress and wait for the rows. The content is then measured and laid out at a
 * fixed size, so views have positions for taps, drags and lookups by id. The tests cover pull to
 * refresh, the retry once the network returns, the address confirmation dialog, the location
 * service, scanning a goods code, adding to the cart and the back key.
 */
package com.minolor.yhsh;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.activity.CaptureActivity;
import com.minolor.yhsh.activity.GoodInfoActivity;
import com.minolor.yhsh.activity.HomeDialogActivity;
import com.minolor.yhsh.activity.LocationActivity;
import com.minolor.yhsh.activity.LoginTestActivity;
import com.minolor.yhsh.activity.MainActivity;
import com.minolor.yhsh.activity.SearchGoodsValueActivity;
import com.minolor.yhsh.adapter.HomePageAdapter;
import com.minolor.yhsh.bean.RecommendInfo;
import com.minolor.yhsh.service.LocationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppRunner.class)
public class HomeTest extends AppTest {

	/**
	 * More than two items means the server's rows have come past the pull header; the exact 1080
	 * by 4000 measure and layout then give every row a size, so touch coordinates and all() work
	 * on them.
	 */
	private static MainActivity homeWithRows() {
		MainActivity main = mainWithAddress();
		ListView list = main.findViewById(R.id.listview);
		idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
		main.findViewById(android.R.id.content).measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		main.findViewById(android.R.id.content).layout(0, 0, 1080, 4000);
		return main;
	}

	@Test
	public void homeShowsTheRowsOfTheCurrentStore() {
		MainActivity main = homeWithRows();
		ListView list = main.findViewById(R.id.listview);
		// the pull-refresh header, then the server's scroll, ads and goods rows
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("东单菜市场", text(main.getWindow().getDecorView(), R.id.tv_store));
		assertEquals("东单体育中心", text(main.getWindow().getDecorView(), R.id.tv_location));
		assertEquals(78, MyApplication.curStore.id);
		// the hidden pull header takes no room above the banner
		assertEquals(0, list.getChildAt(0).getHeight());
	}

	/** a pull down that starts on the first row's picture; the pull header is returned */
	private static TextView pullFromARow(ListView list) {
		// The centre of the first cover picture is found in list coordinates by taking the list's
		// window position from the picture's; the drag moves 300 pixels down from there.
		View picture = all(list, R.id.iv_cover).get(0);
		int[] at = new int[2];
		int[] origin = new int[2];
		picture.getLocationInWindow(at);
		list.getLocationInWindow(origin);
		float y = at[1] - origin[1] + picture.getHeight() / 2f;
		drag(list, at[0] - origin[0] + picture.getWidth() / 2f, y, y + 300);
		// The pull header is the list's first child, and its first child is the status text.
		return (TextView) ((ViewGroup) list.getChildAt(0)).getChildAt(0);
	}

	@Test
	public void aPullThatStartsOnARowRefreshes() {
		MainActivity main = homeWithRows();
		ListView list = main.findViewById(R.id.listview);
		TextView header = pullFromARow(list);
		assertEquals("正在刷新...", header.getText().toString());
		// The refresh is over once the header text is hidden again.
		idleUntil(() -> header.getVisibility() == View.GONE);

		// with no address known the pull ends too
		MyApplication.curAddress = null;
		TextView again = pullFromARow(list);
		idleUntil(() -> again.getVisibility() == View.GONE);
		// an entry with no type is no link
		((HomePageAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).handleClick(main, new RecommendInfo());
		assertEquals(null, next(main));
	}

	@Test
	public void theRetryAfterTheNetworkComesBackLoadsTheRows() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, checkNetwork has the app treat itself as offline, so the home
		// tab shows its no-network view.
		shadowOf(cm).setActiveNetworkInfo(null);
		MyApplication.getInstance().checkNetwork();
		MyApplication.curAddress = nearStore78();
		MainActivity main = start(MainActivity.class);
		assertEquals(View.VISIBLE, main.findViewById(R.id.no_wifi).getVisibility());

		// A connected Wi-Fi network is reported and checked again before the retry, so the retry
		// loads the header and three rows, four items in all.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		MyApplication.getInstance().checkNetwork();
		main.findViewById(R.id.btn_no_wifi).performClick();
		ListView list = main.findViewById(R.id.listview);
		idleUntil(() -> list.getAdapter().getCount() == 4);
	}

	@Test
	public void theHomeTabAsksToConfirmTheAddressOnceAndOffersToChangeIt() {
		MyApplication.curAddress = nearStore78();
		org.robolectric.android.controller.ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		// The dialog intent that main started is itself started here, not just checked.
		HomeDialogActivity dialog = start(HomeDialogActivity.class, next(main));
		// The address is city, district, place and detail joined: 北京市 + 东城区 + 东单体育中心 + 1号.
		assertEquals("北京市东城区东单体育中心1号", text(dialog.getWindow().getDecorView(), R.id.tv_address));
		dialog.findViewById(R.id.btn_replace).performClick();
		assertEquals(LocationActivity.class.getName(), next(dialog).getComponent().getClassName());
		assertTrue(dialog.isFinishing());

		// After a pause and resume, no second dialog is started.
		c.pause().resume();
		settle();
		assertEquals(null, next(main));
	}

	@Test
	public void theLocationServiceFillsTheHomeHeader() {
		deviceAtDongdan();

		MainActivity main = start(MainActivity.class);
		// The service main started is run by hand with one start command so it reads the simulated
		// position.
		Intent service = shadowOf(main).getNextStartedService();
		assertEquals(LocationService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(LocationService.class, service).create().startCommand(0, 1);

		// the home page takes the broadcast address and the nearest store in range
		idleUntil(() -> MyApplication.curAddress != null && MyApplication.curStore != null);
		idleUntil(() -> "东单菜市场".equals(text(main.getWindow().getDecorView(), R.id.tv_store)));
		// the nearest place names the position
		idleUntil(() -> "东单体育中心".equals(text(main.getWindow().getDecorView(), R.id.tv_location)));
		// The address keeps the device's position, 39.9139, 116.4177, not nearStore78's 39.9140,
		// 116.4180.
		assertEquals(39.9139, MyApplication.curAddress.lat, 1e-9);
		assertEquals(116.4177, MyApplication.curAddress.lng, 1e-9);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aScannedGoodsCodeOpensTheGoodsPage() throws Exception {
		MainActivity main = homeWithRows();
		// The goods code is drawn black on white into a 200 by 200 bitmap and saved as capture.png
		// in the app's files dir before the capture screen is created; the test expects that
		// screen to end with RESULT_OK.
		BitMatrix m = new QRCodeWriter().encode("6900000000001", BarcodeFormat.QR_CODE, 200, 200);
		Bitmap qr = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 200; x++) {
			for (int y = 0; y < 200; y++) {
				qr.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
			}
		}
		try (FileOutputStream out = new FileOutputStream(new File(main.getFilesDir(), "capture.png"))) {
			qr.compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		all(main.findViewById(R.id.listview), R.id.iv_right_down).get(0).performClick();
		ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
		// The scan result has to come back under request code 100.
		assertEquals(100, scan.requestCode);
		// Takes the capture intent off the started list, so the next peek sees only what the
		// result starts.
		next(main);

		CaptureActivity camera = Robolectric.buildActivity(CaptureActivity.class, scan.intent).create().get();
		assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
		// The capture screen's result is handed to main as if that screen had returned.
		shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, shadowOf(camera).getResultIntent());

		idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent goods = next(main);
		assertEquals(GoodInfoActivity.class.getName(), goods.getComponent().getClassName());
		// The scanned code leads to goods 1, opened as a server page carrying the _frm parameter.
		assertEquals(server.base() + "/goods.html?id=1&_frm=yhsh_app_android", goods.getStringExtra("url"));

		// a code scanned before the location has named a store or address
		MyApplication.curStore = null;
		MyApplication.curAddress = null;
		// With no store or address known, a text result opens the search results page instead.
		shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("result", "蔬菜"));
		idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
		assertEquals(SearchGoodsValueActivity.class.getName(), next(main).getComponent().getClassName());
	}

	@Test
	public void addingToTheCartFromHomeWhileLoggedOutOpensTheLogin() {
		MainActivity main = homeWithRows();
		// The first add button among the laid-out rows; while logged out, it opens the login
		// screen.
		all(main.findViewById(R.id.listview), R.id.categroy_add).get(0).performClick();
		assertEquals(LoginTestActivity.class.getName(), next(main).getComponent().getClassName());
	}

	@Test
	public void addingToTheCartFromHomeWhenLoggedInCountsOnTheBadge() {
		loginAs("13800138010");
		MainActivity main = homeWithRows();
		all(main.findViewById(R.id.listview), R.id.categroy_add).get(0).performClick();
		waitToast("加入购物车成功");
		// Goods 1 of store 78 is now selected; the cart tab's second child is its badge, which
		// shows 1.
		assertTrue(MyApplication.selecteGoods.get(78).contains(1));
		ViewGroup cartTab = (ViewGroup) main.fragmentTabHost.getTabWidget().getChildAt(2);
		assertEquals("1", ((TextView) cartTab.getChildAt(1)).getText().toString());
	}

	@Test
	public void theFirstBackPressOnlyWarns() {
		MainActivity main = start(MainActivity.class);
		// A first back press shows the exit warning toast and leaves the activity running.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", toast());
		assertTrue(!main.isFinishing());
	}
}
