/*
 * Drives the splash screen through its two launch paths and its upgrade prompt under Robolectric,
 * with app state and the test server supplied by AppTest. Each test starts an activity, runs the
 * main looper until the expected screen is started, and reads that intent with next. The first
 * test relies on the guide storing isFirstEnter so that the second splash run skips the guide.
 */
package com.minolor.yhsh;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.minolor.yhsh.activity.GuideActivity;
import com.minolor.yhsh.activity.MainActivity;
import com.minolor.yhsh.utils.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppRunner.class)
public class LaunchTest extends AppTest {

	/**
	 * Advances the main looper 200 ms per round until the splash has queued an activity start, so
	 * the splash's delay runs on simulated time, then returns that intent.
	 */
	private static Intent splashTo(SplashActivity splash) {
		idleUntil(() -> {
			shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			return shadowOf(splash).peekNextStartedActivity() != null;
		});
		return next(splash);
	}

	@Test
	public void firstLaunchGoesThroughTheGuideAndTheSecondStraightToTheTabs() {
		Intent guide = splashTo(start(SplashActivity.class));
		assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());

		GuideActivity g = start(GuideActivity.class, guide);
		((ViewPager) g.findViewById(R.id.vp_guide)).setCurrentItem(2);
		// Idling lets the page change finish before the start button on that page is clicked.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		g.findViewById(R.id.btn_start).performClick();
		assertEquals(MainActivity.class.getName(), next(g).getComponent().getClassName());
		// The default of true means this passes only if the guide stored false.
		assertFalse(PrefUtils.getBoolean(g, "isFirstEnter", true));

		Intent main = splashTo(start(SplashActivity.class));
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
	}

	@Test
	public void aNewerServerVersionPromptsAnUpgradeAndLaterGoesOn() {
		// Stored false so that the splash goes to the tabs rather than the guide once the prompt
		// is dismissed.
		PrefUtils.setBoolean(RuntimeEnvironment.getApplication(), "isFirstEnter", false);
		server.setVersion(2, 1);
		SplashActivity splash = start(SplashActivity.class);
		idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("发现新版本", text(dialog.getWindow().getDecorView(), R.id.tv_dialog_title));
		assertEquals("修复已知问题", text(dialog.getWindow().getDecorView(), R.id.tv_dialog_msg));

		dialog.findViewById(R.id.tv_dialog_left).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(MainActivity.class.getName(), next(splash).getComponent().getClassName());

		// without the stock browser the new version's link goes to the browser the device has
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		String url = server.base() + "/app.apk";
		// With checkActivities on, the VIEW intent for the apk URL resolves only because this
		// entry is registered for exactly that intent.
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "org.example.browser";
		browser.activityInfo.name = "org.example.browser.Browser";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), browser);
		SplashActivity again = start(SplashActivity.class);
		// The first dialog stays the latest until a new one is shown, so the wait compares by
		// identity to catch the second prompt.
		idleUntil(() -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_right).performClick();
		assertEquals(url, next(again).getDataString());
	}
}
