/*
 * Keeps the adapter, the current index and the page object the adapter returned for it.
 * setCurrentItem destroys the old page through the adapter, then instantiates the new one inside a
 * startUpdate/finishUpdate pair. Touch handling looks only at the horizontal distance between the
 * down and up points.
 */
package com.minolor.yhsh.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * A pager that holds only the page shown: turning to a page destroys the one before it, so no
 * neighbour page is made ahead of time. A horizontal swipe turns to the next or previous page.
 */
public class LazyViewPager extends FrameLayout {

	public interface OnPageChangeListener {
		void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

		void onPageSelected(int position);

		void onPageScrollStateChanged(int state);
	}

	private static final int SWIPE_PX = 100;

	private PagerAdapter adapter;
	private OnPageChangeListener listener;
	/**
	 * -1 means no page yet, so the setCurrentItem(0) made by setAdapter is not skipped as a
	 * repeat.
	 */
	private int current = -1;
	private Object currentPage;
	private float downX;

	public LazyViewPager(Context context) {
		super(context);
	}

	public LazyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(PagerAdapter adapter) {
		removePage();
		this.adapter = adapter;
		current = -1;
		if (adapter != null && adapter.getCount() > 0) {
			setCurrentItem(0, false);
		}
	}

	public void setOnPageChangeListener(OnPageChangeListener l) {
		listener = l;
	}

	public void setCurrentItem(int item, boolean smoothScroll) {
		// Out-of-range targets are dropped, so a swipe past either end does nothing. Asking for
		// the current page again is dropped too.
		if (adapter == null || item < 0 || item >= adapter.getCount() || item == current) {
			return;
		}
		removePage();
		current = item;
		adapter.startUpdate(this);
		currentPage = adapter.instantiateItem(this, item);
		adapter.finishUpdate(this);
		if (listener != null) {
			listener.onPageSelected(item);
		}
	}

	private void removePage() {
		// destroyItem needs the old index, so this runs before current changes.
		if (adapter != null && currentPage != null) {
			adapter.destroyItem(this, current, currentPage);
		}
		currentPage = null;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
		}
		// Intercepts once a move passes SWIPE_PX sideways from the down point, taking the gesture
		// from the children; onTouchEvent then receives the rest.
		return ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > SWIPE_PX;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			float dx = ev.getX() - downX;
			// A swipe to the left (negative dx) goes forward and a swipe to the right goes back;
			// less than SWIPE_PX either way changes nothing. Example: down at 400 and up at 250
			// gives dx -150, which moves to current + 1.
			if (dx < -SWIPE_PX) {
				setCurrentItem(current + 1, true);
			} else if (dx > SWIPE_PX) {
				setCurrentItem(current - 1, true);
			}
		}
		return true;
	}
}
