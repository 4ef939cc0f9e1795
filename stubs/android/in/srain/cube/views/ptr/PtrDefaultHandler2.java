package in.srain.cube.views.ptr;

import android.view.View;

/**
 * Part of the pull-to-refresh stand-in: content may be pulled up when it is scrolled to its end.
 */
public abstract class PtrDefaultHandler2 extends PtrDefaultHandler implements PtrHandler2 {

	public static boolean checkContentCanBePulledUp(PtrFrameLayout frame, View content, View footer) {
		return content != null && !content.canScrollVertically(1);
	}

	@Override
	public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
		return checkContentCanBePulledUp(frame, content, footer);
	}
}
