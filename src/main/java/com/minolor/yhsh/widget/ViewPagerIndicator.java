/*
 * Builds equal-width title views from a list of strings and keeps their highlight in step with a
 * ViewPager. A tap calls setCurrentItem on the pager, and the pager's page-selected callback
 * recolours the titles. The two links are set separately, so the titles can come before or after
 * the pager.
 */
package com.minolor.yhsh.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * One title a page of a ViewPager; the current page's title is marked, and a tap on a title
 * turns to its page.
 */
public class ViewPagerIndicator extends LinearLayout {

	private ViewPager viewPager;

	public ViewPagerIndicator(Context context) {
		this(context, null);
	}

	public ViewPagerIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public void setDatas(List<String> datas) {
		removeAllViews();
		for (int i = 0; i < datas.size(); i++) {
			final int page = i;
			TextView tv = new TextView(getContext());
			tv.setText(datas.get(i));
			tv.setGravity(Gravity.CENTER);
			tv.setPadding(0, 24, 0, 24);
			tv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (viewPager != null) {
						viewPager.setCurrentItem(page);
					}
				}
			});
			// Width 0 with weight 1 gives every title an equal share of the row.
			addView(tv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		// Marks the first title until setViewPager reports the pager's real page.
		mark(0);
	}

	public void setViewPager(ViewPager pager) {
		viewPager = pager;
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				mark(position);
			}
		});
		// Syncs to the pager's current page at once, because onPageSelected fires only on later
		// changes.
		mark(pager.getCurrentItem());
	}

	private void mark(int position) {
		for (int i = 0; i < getChildCount(); i++) {
			TextView tv = (TextView) getChildAt(i);
			// Casts every child to TextView. setSelected also sets the selected state, which
			// state-list drawables and colours read.
			tv.setTextColor(i == position ? Color.rgb(0xE5, 0x39, 0x35) : Color.DKGRAY);
			tv.setSelected(i == position);
		}
	}
}
