/*
 * Three guide pages in a ViewPager, each inflated from PAGES when the pager asks for it and
 * removed when the pager drops it. Only a page whose layout holds btn_start gets a click handler;
 * that click stores isFirstEnter as false, opens MainActivity and finishes this screen so back
 * does not return to it.
 */
package com.minolor.yhsh.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.minolor.yhsh.R;
import com.minolor.yhsh.utils.PrefUtils;

/**
 * The first-run pages; the last one's button marks the guide as seen and opens the main screen.
 */
public class GuideActivity extends Activity {

	private static final int[] PAGES = { R.layout.guide_page1, R.layout.guide_page2, R.layout.guide_page3 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		ViewPager pager = (ViewPager) findViewById(R.id.vp_guide);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return PAGES.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the page view itself as the key, so a view matches its
				// key only by identity.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View page = getLayoutInflater().inflate(PAGES[position], container, false);
				// findViewById gives null on pages without the button, hence the check.
				View start = page.findViewById(R.id.btn_start);
				if (start != null) {
					start.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							PrefUtils.setBoolean(GuideActivity.this, "isFirstEnter", false);
							startActivity(new Intent(GuideActivity.this, MainActivity.class));
							finish();
						}
					});
				}
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
	}
}
