/*
 * Walks the app's start-up chain as a user would see it. Each activity is built from the intent
 * the previous one started and given time on the main looper; then its visible texts are printed
 * and its decor view is drawn to a numbered PNG. When an activity starts LocationService, the
 * service is run by hand with the device placed at Dongdan. Guide pages are paged through and shot
 * before the start button is pressed. The walk stops at MainActivity, or when follow finds no next
 * activity.
 */
package com.minolor.yhsh;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.minolor.yhsh.activity.GuideActivity;
import com.minolor.yhsh.activity.MainActivity;
import com.minolor.yhsh.service.LocationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): the backend replacement starts, SplashActivity is launched under
 * Robolectric and each activity it leads to is followed; every screen's visible texts are printed
 * and a PNG of it is written under target/screens. The device stands at Dongdan, Beijing.
 */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

	/**
	 * Counts the shots so file names sort in the order the screens came; it is raised before use,
	 * so the first file is 01-.
	 */
	private int shot;

	@Test
	public void launch() throws Exception {
		// Done on the main thread before any image loading begins; see AppTest.nativeBuffersReady.
		AppTest.nativeBuffersReady();
		AppTest.deviceAtDongdan();
		System.out.println("backend replacement on " + System.getProperty("yhsh.api"));

		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		show(splash);
		Intent next = follow(splash);
		while (next != null) {
			// The class is looked up from the started intent, and the same intent is handed over
			// so its extras reach the new activity.
			Activity a = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			// Robolectric only records started services, so LocationService is created and given
			// one start command here to report the simulated position.
			Intent service = shadowOf(a).getNextStartedService();
			if (service != null && LocationService.class.getName().equals(service.getComponent().getClassName())) {
				Robolectric.buildService(LocationService.class, service).create().startCommand(0, 1);
			}
			// Three seconds of idling let answers from background threads arrive before the screen
			// is captured.
			wait(3000);
			show(a);
			if (a instanceof GuideActivity) {
				ViewPager pager = a.findViewById(R.id.vp_guide);
				// Page 0 was shot just above; pages 1 up to count-1 follow, each after 300 ms of
				// idling.
				for (int i = 1; i < pager.getAdapter().getCount(); i++) {
					pager.setCurrentItem(i);
					wait(300);
					show(a);
				}
				a.findViewById(R.id.btn_start).performClick();
			}
			// MainActivity ends the walk; otherwise follow would wait its full time for an
			// activity that never comes.
			next = a instanceof MainActivity ? null : follow(a);
		}
	}

	/**
	 * Advances the looper clock 100 ms per loop while real time passes, sleeping briefly so
	 * background threads can post back; wait(300) runs about 15 loops, moving the looper clock
	 * about 1.5 s.
	 */
	private static void wait(int ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}

	/**
	 * Polls up to 100 times with wait(100), about ten seconds, and stops early once an activity is
	 * started. peek leaves the intent in place; the final get takes it off, or returns null if
	 * none came.
	 */
	private static Intent follow(Activity a) throws InterruptedException {
		for (int i = 0; i < 100 && shadowOf(a).peekNextStartedActivity() == null; i++) {
			wait(100);
		}
		return shadowOf(a).getNextStartedActivity();
	}

	private void show(Activity a) throws Exception {
		View root = a.getWindow().getDecorView();
		String name = a.getClass().getSimpleName();
		System.out.println("== " + name);
		texts(root);
		// A view not yet laid out has width or height 0, which createBitmap refuses, so each side
		// is kept at least 1 pixel.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		File png = new File(dir, String.format("%02d-%s.png", ++shot, name));
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("   (" + png.getPath() + ")");
	}

	private static void texts(View v) {
		// Hidden views and their children are skipped, so only what a user could see is printed;
		// empty texts are left out.
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("   " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
