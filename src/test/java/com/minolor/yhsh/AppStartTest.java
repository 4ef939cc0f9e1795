/*
 * Checks what the application's onCreate does on a fresh start. It restores an address and a store
 * saved in preferences, and with nothing saved it takes a store from the server. An uncaught
 * exception on a non-main thread ends up in exception.log on external storage.
 */
package com.minolor.yhsh;

import com.minolor.yhsh.bean.AddrList;
import com.minolor.yhsh.bean.StoreInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(AppRunner.class)
public class AppStartTest extends AppTest {

	@Test
	public void startRestoresSavedAddressAndStore() {
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		AddrList.AddrInfo addr = new AddrList.AddrInfo();
		addr.id = 7;
		addr.addrmap = "东方广场";
		addr.lat = 39.909;
		StoreInfo store = new StoreInfo();
		store.id = 79;
		store.name = "朝阳门店";
		// The beans' toString output is what is saved under these keys, so the start must parse it
		// back; the asserts check id, name and a latitude to 1e-9.
		app.setPrefString("k_current_address", addr.toString());
		app.setPrefString("k_current_stores", store.toString());

		// Called again by hand, so the start runs after the preferences are set.
		app.onCreate();

		assertEquals("东方广场", MyApplication.curAddress.addrmap);
		assertEquals(7, MyApplication.curAddress.id);
		assertEquals(39.909, MyApplication.curAddress.lat, 1e-9);
		assertEquals("朝阳门店", MyApplication.curStore.name);
	}

	@Test
	public void aCrashOnAnyThreadIsLoggedToTheCard() throws Exception {
		// External storage is reported as mounted so the log can be written there.
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		Thread crash = new Thread(() -> {
			throw new IllegalStateException("boom");
		});
		crash.start();
		// join makes the thread's uncaught-exception handling finish before the file is read.
		crash.join();
		java.io.File log = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "exception.log");
		String text = new String(java.nio.file.Files.readAllBytes(log.toPath()), "UTF-8");
		org.junit.Assert.assertTrue(text, text.contains("IllegalStateException: boom"));
	}

	@Test
	public void firstStartTakesAStoreFromTheServer() {
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		app.onCreate();
		assertNull(MyApplication.curAddress);
		// The store comes from a server answer on another thread, so the looper is idled until
		// curStore is set; the seeded server picks store 78.
		idleUntil(() -> MyApplication.curStore != null);
		assertEquals(78, MyApplication.curStore.id);
	}
}
