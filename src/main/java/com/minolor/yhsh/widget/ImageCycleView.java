/*
 * Fills a ViewPager with ImageViews that a caller's callback builds from ImageInfo entries. A
 * runnable on a main-thread handler advances one page per delay, wraps from the last page to the
 * first, and reposts itself. loadData rebuilds the pages and restarts that chain; detaching from
 * the window stops it.
 */
package com.minolor.yhsh.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * A banner of pictures that turns to the next one by itself every cycle delay.
 */
public class ImageCycleView extends FrameLayout {

	/**
	 * One banner entry. image and type are untyped and are only handed on here, to the caller's
	 * callback and click listener.
	 */
	public static class ImageInfo {
		public Object image;
		public String value;
		public String name;
		public String showarg;
		public Object type;

		public ImageInfo(Object image, String value, String name, String showarg, Object type) {
			this.image = image;
			this.value = value;
			this.name = name;
			this.showarg = showarg;
			this.type = type;
		}

		public ImageInfo(Object image, String value, Object type) {
			this(image, value, null, null, type);
		}
	}

	public interface LoadImageCallBack {
		ImageView loadAndDisplay(ImageInfo imageInfo);
	}

	public interface OnPageClickListener {
		void onClick(View imageView, ImageInfo imageInfo);
	}

	private final ViewPager viewPager;
	/**
	 * Bound to the main looper, so the cycle runnable runs on the UI thread, where the ViewPager
	 * may be changed.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<ImageView> views = new ArrayList<ImageView>();
	private List<ImageInfo> infos = new ArrayList<ImageInfo>();
	private OnPageClickListener onPageClickListener;
	private long cycleDelayed = 3000;

	/**
	 * Reposts itself even with zero or one page, so the timer keeps running and only the page turn
	 * is skipped. Example: 3 pages with current 2 gives (2 + 1) % 3 = 0, back to the first.
	 */
	private final Runnable cycle = new Runnable() {
		@Override
		public void run() {
			if (views.size() > 1) {
				viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % views.size());
			}
			handler.postDelayed(this, cycleDelayed);
		}
	};

	public ImageCycleView(Context context) {
		this(context, null);
	}

	public ImageCycleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		viewPager = new ViewPager(context);
		addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setCycleDelayed(long delayed) {
		// Zero or negative delays fall back to 3000 ms. The new value applies from the next
		// repost.
		cycleDelayed = delayed > 0 ? delayed : 3000;
	}

	public void setOnPageClickListener(OnPageClickListener listener) {
		onPageClickListener = listener;
	}

	public void loadData(List<ImageInfo> list, LoadImageCallBack callBack) {
		// The list is kept by reference, and the adapter reads the views list, so loading again
		// replaces both before a new adapter is set.
		infos = list;
		views.clear();
		for (final ImageInfo info : list) {
			// The callback must return an ImageView; its scale type is overwritten here with
			// CENTER_CROP.
			ImageView iv = callBack.loadAndDisplay(info);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			iv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener is read at tap time, so one set after loadData still applies.
					if (onPageClickListener != null) {
						onPageClickListener.onClick(v, info);
					}
				}
			});
			views.add(iv);
		}
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return views.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Each page is one prebuilt view, added to and removed from the container as the
				// pager asks. isViewFromObject matches because the returned key is the view
				// itself.
				container.addView(views.get(position));
				return views.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// Removing first keeps a single cycle scheduled when loadData runs again. Otherwise each
		// call would add another chain, and pages would turn faster.
		handler.removeCallbacks(cycle);
		handler.postDelayed(cycle, cycleDelayed);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Ends the repost chain; without this the handler would keep posting it, and keep this
		// view referenced.
		handler.removeCallbacks(cycle);
	}
}
