package com.minolor.yhsh.utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

/**
 * The fly-to-cart animation: a copy of a goods image flies from its row to the cart.
 */
public class GoodsAnimUtil {

	public interface OnEndAnimListener {
		void onEndAnim();
	}

	private static OnEndAnimListener onEndAnimListener;

	public static void setOnEndAnimListener(OnEndAnimListener listener) {
		onEndAnimListener = listener;
	}

	/**
	 * Puts animView over the window at startView's place and moves it onto targetView; at the
	 * end it is taken away again and the listener is told.
	 */
	public static void setAnim(Activity activity, final View animView, View targetView, View startView) {
		final ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
		int[] start = new int[2];
		int[] end = new int[2];
		startView.getLocationInWindow(start);
		targetView.getLocationInWindow(end);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(Math.max(startView.getWidth(), 1), Math.max(startView.getHeight(), 1));
		lp.leftMargin = start[0];
		lp.topMargin = start[1];
		root.addView(animView, lp);
		TranslateAnimation anim = new TranslateAnimation(0, end[0] - start[0], 0, end[1] - start[1]);
		anim.setDuration(600);
		final OnEndAnimListener listener = onEndAnimListener;
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				animView.setVisibility(View.GONE);
				root.post(new Runnable() {
					@Override
					public void run() {
						root.removeView(animView);
					}
				});
				if (listener != null) {
					listener.onEndAnim();
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		animView.startAnimation(anim);
	}
}
