package com.minolor.yhsh.utils;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * Swiping a row's front view to the left reveals what lies behind it, at most maxPx; let go
 * past half of that it stays open, else it closes.
 */
public class FrontViewToMove {

	private final int maxPx;
	private float downX;
	private boolean moving;

	public FrontViewToMove(View frontView, final ListView listView, int maxPx) {
		this.maxPx = maxPx;
		frontView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getActionMasked()) {
					case MotionEvent.ACTION_DOWN:
						downX = event.getRawX() - v.getTranslationX();
						moving = false;
						return false;
					case MotionEvent.ACTION_MOVE:
						float dx = event.getRawX() - downX;
						if (!moving && Math.abs(dx) < 10) {
							return false;
						}
						moving = true;
						listView.requestDisallowInterceptTouchEvent(true);
						v.setTranslationX(Math.max(-FrontViewToMove.this.maxPx, Math.min(0, dx)));
						return true;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						if (!moving) {
							return false;
						}
						moving = false;
						generateRevealAnimate(v, v.getTranslationX() < -FrontViewToMove.this.maxPx / 2f ? -FrontViewToMove.this.maxPx : 0f);
						return true;
				}
				return false;
			}
		});
	}

	/** moves the front view to x: 0 closes it, -maxPx opens it */
	public void generateRevealAnimate(View view, float x) {
		if (view != null) {
			view.animate().translationX(x).setDuration(200).start();
		}
	}
}
