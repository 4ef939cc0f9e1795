package in.srain.cube.views.ptr;

import android.view.View;

/**
 * Part of the stand-in for the ultra pull-to-refresh library (the served 1.0.11 has no
 * load-more): what a pull down may do.
 */
public interface PtrHandler {

	boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header);

	void onRefreshBegin(PtrFrameLayout frame);
}
