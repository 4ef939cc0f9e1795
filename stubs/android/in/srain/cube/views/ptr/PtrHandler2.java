package in.srain.cube.views.ptr;

import android.view.View;

/**
 * Part of the pull-to-refresh stand-in: a handler that also loads more on a pull up.
 */
public interface PtrHandler2 extends PtrHandler {

	boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer);

	void onLoadMoreBegin(PtrFrameLayout frame);
}
