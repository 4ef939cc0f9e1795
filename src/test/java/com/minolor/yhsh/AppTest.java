package com.minolor.yhsh;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.minolor.yhsh.utils.AsyncCallback;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import shop.server.ShopServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests (run with AppRunner): the backend replacement runs on a free loopback port for
 * the whole run, ApiClient reaches it through yhsh.api, and every test starts from its seeded state.
 */
public abstract class AppTest {

	protected static final ShopServer server = AppRunner.server();

	@Before
	public void resetState() {
		server.reset();
		MyApplication.curUid = 0;
		MyApplication.curUser = null;
		MyApplication.isBuyer = false;
		MyApplication.hasZorder = false;
		MyApplication.selecteGoods.clear();
		nativeBuffersReady();
		// the application's start asks for a store; its answer comes before the test begins
		idleUntil(() -> MyApplication.curStore != null);
	}

	/**
	 * Under native graphics the runtime sets up its java.nio class references on first use; made
	 * first on a background image loader's thread, that was seen to fail now and then and abort
	 * the test JVM ("JniConstants: Class not found: java/nio/ShortBuffer"), so the main thread
	 * makes the first use here.
	 */
	static void nativeBuffersReady() {
		android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888).copyPixelsToBuffer(java.nio.ByteBuffer.allocate(4));
	}

	/** the next test's application asks the backend replacement again */
	@After
	public void networkBack() {
		network(true);
	}

	/** while off, the app's requests fail as without a network: they go to a closed loopback port */
	protected static void network(boolean on) {
		System.setProperty("yhsh.api", on ? server.base() : "http://127.0.0.1:1");
	}

	/** runs the main looper until the condition holds, as xutils answers from its own threads */
	protected static void idleUntil(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (true) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				assertTrue("timed out waiting", System.currentTimeMillis() < end);
				Thread.sleep(10);
			}
		} catch (RuntimeException | AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** runs the main looper for a while, for what may or may not come */
	protected static void settle() {
		long end = System.currentTimeMillis() + 300;
		idleUntil(() -> System.currentTimeMillis() > end);
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static void waitToast(String text) {
		idleUntil(() -> text.equals(toast()));
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	protected static <T extends Activity> T start(Class<T> cls) {
		return start(cls, null);
	}

	/** the activity this one started last, or null; it is taken off the list */
	protected static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	protected static void type(View root, int id, String text) {
		((TextView) root.findViewById(id)).setText(text);
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** a finger pressed at (x, fromY) on the view, moved to toY and lifted */
	protected static void drag(View v, float x, float fromY, float toY) {
		long t = android.os.SystemClock.uptimeMillis();
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, fromY, 0));
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_MOVE, x, (fromY + toY) / 2, 0));
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_UP, x, toY, 0));
	}

	/** a tap on the middle of the view where its parent lays it out */
	protected static void tap(View v) {
		float x = v.getLeft() + v.getWidth() / 2f;
		float y = v.getTop() + v.getHeight() / 2f;
		drag((View) v.getParent(), x, y, y);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** the list's own rows, without headers and footers; -1 while it has no adapter */
	protected static int rows(ListView list) {
		return list.getAdapter() == null ? -1 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** every view under root with the id, in layout order */
	protected static java.util.List<View> all(View root, int id) {
		java.util.List<View> found = new java.util.ArrayList<>();
		if (root.getId() == id) {
			found.add(root);
		}
		if (root instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) root;
			for (int i = 0; i < g.getChildCount(); i++) {
				found.addAll(all(g.getChildAt(i), id));
			}
		}
		return found;
	}

	/** the main screen with a current address: the home tab first asks to confirm it */
	protected static com.minolor.yhsh.activity.MainActivity mainWithAddress() {
		MyApplication.curAddress = nearStore78();
		com.minolor.yhsh.activity.MainActivity main = start(com.minolor.yhsh.activity.MainActivity.class);
		assertTrue(next(main).getComponent().getClassName().endsWith("HomeDialogActivity"));
		return main;
	}

	/** the device, as the location shadow gives it, stands at Dongdan, Beijing (near store 78) */
	protected static void deviceAtDongdan() {
		android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		android.location.LocationManager lm = (android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
		android.location.Location here = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
		here.setLatitude(39.9139);
		here.setLongitude(116.4177);
		shadowOf(lm).simulateLocation(here);
	}

	/** a current address near the seeded store 78 */
	protected static com.minolor.yhsh.bean.AddrList.AddrInfo nearStore78() {
		com.minolor.yhsh.bean.AddrList.AddrInfo a = new com.minolor.yhsh.bean.AddrList.AddrInfo();
		a.lat = 39.9140;
		a.lng = 116.4180;
		a.addrmap = "东单体育中心";
		a.addrdes = "1号";
		a.city = "北京市";
		a.district = "东城区";
		a.cityid = 1;
		return a;
	}

	protected static class Result extends AsyncCallback {
		public Object data;
		public String fail;

		@Override
		public void onSuccess(Object obj) {
			data = obj;
		}

		@Override
		public void onFail(int ret, String msg) {
			fail = msg;
		}

		public Result await() {
			idleUntil(() -> data != null || fail != null);
			return this;
		}
	}

	/** registers tel with its SMS code and logs in, as the register and login screens do */
	protected static void loginAs(String tel) {
		Result code = new Result();
		ApiClient.reqcode(tel, "1", code);
		code.await();
		Result reg = new Result();
		ApiClient.register(tel, "secret", server.lastCode(tel, "1"), reg);
		reg.await();
		Result login = new Result();
		MyApplication.userLogin(tel, "secret", login);
		login.await();
		assertTrue(login.fail, login.data != null);
	}
}
