/*
 * A ViewPager that decides, on each touch event, whether its parent may intercept. It keeps
 * horizontal drags for itself, except drags past the first or last page, which it leaves to the
 * parent.
 */
package com.minolor.yhsh.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MyViewPager extends ViewPager {

	private float startX;

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyViewPager(Context context) {
		super(context);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		getParent().requestDisallowInterceptTouchEvent(false); // 将父控件拦截的标记设置为false
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			startX = ev.getX();
			getParent().requestDisallowInterceptTouchEvent(true);
		} else {
			// 获取到当前x坐标和上一次x坐标的差值
			int deltaX = (int) (ev.getX() - startX);
			// Because startX is reset on every event, deltaX is the shift since the previous
			// event, not since the touch began; for example, moving from 100 to 130 gives 30.
			startX = ev.getX();
			// 已在第一页且未向后滑动, 不拦截事件, 让父控件拦截
			if (deltaX >= 0 && getCurrentItem() == 0) {
				// 已在最后一页且未向前滑动, 不拦截事件, 让父控件拦截
			} else if (deltaX <= 0 && getCurrentItem() == getAdapter().getCount() - 1) {
			} else {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
		}

		return super.dispatchTouchEvent(ev);
	}
}
