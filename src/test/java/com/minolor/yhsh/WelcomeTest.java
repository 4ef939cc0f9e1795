/*
 * Checks the launch path under Robolectric. Ads saved through XmlUtil make the welcome screen open
 * AdvertisementActivity, whose skip button leads to MainActivity; with no saved ads, or an ad with
 * no pictures, the flow reaches MainActivity directly. The main looper only moves when a test
 * idles it, so timers fire only then.
 */
package com.minolor.yhsh;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.minolor.yhsh.activity.MainActivity;
import com.minolor.yhsh.app.AdvertisementActivity;
import com.minolor.yhsh.app.WelcomeActivity;
import com.minolor.yhsh.app.XmlUtil;
import com.minolor.yhsh.gg.Advertisement;
import com.minolor.yhsh.gg.Attachment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppRunner.class)
public class WelcomeTest extends AppTest {

	/**
	 * Idles the main looper 300 ms at a time until the welcome screen has started an activity.
	 * Peeking leaves that intent queued, so next can then take it.
	 */
	private static Intent welcomeTo(WelcomeActivity welcome) {
		idleUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
			return shadowOf(welcome).peekNextStartedActivity() != null;
		});
		return next(welcome);
	}

	@Test
	public void savedAdsAreShownAndSkippedToTheTabs() {
		// This first screen only lends a Context for the files folder and XmlUtil; its own timer
		// stays pending until the 10-second idle below.
		WelcomeActivity first = start(WelcomeActivity.class);
		Advertisement ad = new Advertisement();
		ad.setId(1);
		ad.setAuto(1);
		ad.setWaittime(3);
		ad.setStatus(1);
		// A start one hour ago and an end one hour ahead put the saved ad's window around the
		// present.
		ad.setStarttime(System.currentTimeMillis() - 3600000);
		ad.setEndtime(System.currentTimeMillis() + 3600000);
		for (int i = 0; i < 2; i++) {
			Attachment picture = new Attachment();
			picture.setTitle("ad" + i);
			picture.setUrl(server.base() + "/ad" + i + ".html");
			picture.setPath(first.getFilesDir() + "/ad" + i + ".png");
			ad.getAttachments().add(picture);
		}
		new XmlUtil(first).writeAdvertisement(Collections.singletonList(ad));

		Intent ads = welcomeTo(start(WelcomeActivity.class));
		assertEquals(AdvertisementActivity.class.getName(), ads.getComponent().getClassName());
		AdvertisementActivity pages = start(AdvertisementActivity.class, ads);
		// Two attachments were saved, so the pager holds two pages.
		assertEquals(2, ((ViewPager) pages.findViewById(R.id.viewpager)).getAdapter().getCount());
		pages.findViewById(R.id.btn_jump).performClick();
		assertEquals(MainActivity.class.getName(), next(pages).getComponent().getClassName());

		// the slides stop turning with their screen
		ActivityController<AdvertisementActivity> gone = Robolectric.buildActivity(AdvertisementActivity.class, ads).setup();
		// The screen is torn down before the 10 s idle, so a MainActivity start could only come
		// from a slide timer still running; the loop drains every queued intent.
		gone.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		for (Intent started; (started = next(gone.get())) != null; ) {
			// the first welcome screen's own timer also comes due: it opens the slides
			assertEquals(AdvertisementActivity.class.getName(), started.getComponent().getClassName());
		}

		// advertisements with no picture go straight on to the tabs
		ad.getAttachments().clear();
		// The same ad is saved again with no attachments and read by a fresh AdvertisementActivity
		// built from the same intent.
		new XmlUtil(first).writeAdvertisement(Collections.singletonList(ad));
		AdvertisementActivity none = start(AdvertisementActivity.class, ads);
		assertEquals(MainActivity.class.getName(), next(none).getComponent().getClassName());
	}

	@Test
	public void withoutAdsTheWelcomeGoesStraightToTheTabs() {
		assertEquals(MainActivity.class.getName(), welcomeTo(start(WelcomeActivity.class)).getComponent().getClassName());
	}
}
