/*
 * Adds a header row inside a wrapper, plus an optional footer row, and reads raw touches in
 * dispatchTouchEvent to turn long vertical drags into refresh or load-more calls. The refreshing
 * and loading flags block repeat calls until the owner calls stopRefresh or stopLoadMore. The
 * header text is rebuilt from the refreshing flag and the last refresh time.
 */
package com.minolor.yhsh.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView with a pull-down refresh header and, where enabled, a load-more footer: pulling
 * down at the top or up at the end, or tapping the footer, calls the listener.
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * Minimum vertical drag in pixels, from the down point, that counts as a pull.
	 */
	private static final int PULL_PX = 80;

	private final TextView header;
	private final TextView footer;
	private IXListViewListener listener;
	private boolean pullRefresh = true;
	private boolean pullLoad;
	private boolean refreshing;
	private boolean loading;
	private String refreshTime = "";
	/**
	 * -1 means no gesture is tracked. It is reset on each up, so an up with no recorded down does
	 * nothing.
	 */
	private float downY = -1;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = newRow(context);
		// a ListView lays out a GONE header too: its box takes no room while the header is hidden
		LinearLayout box = new LinearLayout(context);
		box.addView(header, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Added as not selectable, so the header box cannot be picked as a list item.
		addHeaderView(box, null, false);
		footer = newRow(context);
		footer.setText("查看更多");
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// Starts hidden, with the idle text.
		showHeader(false);
	}

	private TextView newRow(Context context) {
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		tv.setPadding(0, 20, 0, 20);
		return tv;
	}

	private void showHeader(boolean show) {
		header.setVisibility(show ? VISIBLE : GONE);
		// Example: not refreshing with refreshTime "x" gives "下拉刷新 x"; with an empty time it gives
		// just "下拉刷新".
		header.setText(refreshing ? "正在刷新..." : "下拉刷新" + (refreshTime.length() > 0 ? " " + refreshTime : ""));
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefresh = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		// Compared with the old flag, so the footer is added or removed only once and never twice.
		if (enable && !pullLoad) {
			addFooterView(footer);
		} else if (!enable && pullLoad) {
			removeFooterView(footer);
		}
		pullLoad = enable;
	}

	public void setXListViewListener(IXListViewListener l) {
		listener = l;
	}

	public void stopRefresh() {
		refreshing = false;
		showHeader(false);
	}

	public void stopLoadMore() {
		loading = false;
		// Resets only the footer text; the footer stays until setPullLoadEnable(false).
		footer.setText("查看更多");
	}

	public void setRefreshTime(String time) {
		refreshTime = time == null ? "" : time;
	}

	private void startRefresh() {
		// Does nothing while disabled, while already refreshing or with no listener, so a second
		// pull during a refresh is ignored.
		if (pullRefresh && !refreshing && listener != null) {
			refreshing = true;
			showHeader(true);
			listener.onRefresh();
		}
	}

	private void startLoadMore() {
		// Reached both by a pull-up and by a footer tap; the loading flag keeps either from firing
		// twice.
		if (pullLoad && !loading && listener != null) {
			loading = true;
			footer.setText("正在加载...");
			listener.onLoadMore();
		}
	}

	/** every touch passes here, also one that starts on a row's own clickable views */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				// Only previews the release text; the refresh itself waits for the up event.
				if (downY >= 0 && pullRefresh && !refreshing && getFirstVisiblePosition() == 0 && ev.getY() - downY > PULL_PX) {
					header.setVisibility(VISIBLE);
					header.setText("松开刷新");
				}
				break;
			case MotionEvent.ACTION_UP:
				if (downY >= 0) {
					float dy = ev.getY() - downY;
					downY = -1;
					// Pull-down is checked first. Refresh needs the first position on screen (the
					// header box is position 0), and load more needs the last. A short drag hides
					// the header again unless a refresh is running.
					if (dy > PULL_PX && getFirstVisiblePosition() == 0) {
						startRefresh();
					} else if (dy < -PULL_PX && getLastVisiblePosition() >= getCount() - 1) {
						startLoadMore();
					} else if (!refreshing) {
						showHeader(false);
					}
				}
				break;
		}
		// The event always goes on to ListView, so scrolling and row taps still work.
		return super.dispatchTouchEvent(ev);
	}
}
