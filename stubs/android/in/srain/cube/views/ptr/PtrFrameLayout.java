package in.srain.cube.views.ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for the ultra pull-to-refresh library's frame (the served 1.0.11 has no load-more).
 * Its first child is the content. A pull down where the handler allows starts a refresh, a pull
 * up where a PtrHandler2 allows starts a load-more; either lasts until refreshComplete().
 */
public class PtrFrameLayout extends FrameLayout {

	private static final int PULL_PX = 100;

	private PtrHandler handler;
	private boolean busy;
	private float downY = -1;

	public PtrFrameLayout(Context context) {
		super(context);
	}

	public PtrFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPtrHandler(PtrHandler ptrHandler) {
		handler = ptrHandler;
	}

	public void setDurationToCloseFooter(int duration) {
	}

	public void setLastUpdateTimeRelateObject(Object object) {
	}

	public void refreshComplete() {
		busy = false;
	}

	private View getContentView() {
		return getChildCount() > 0 ? getChildAt(0) : null;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downY = ev.getY();
				break;
			case MotionEvent.ACTION_UP:
				if (downY >= 0 && handler != null && !busy) {
					float dy = ev.getY() - downY;
					if (dy > PULL_PX && handler.checkCanDoRefresh(this, getContentView(), null)) {
						busy = true;
						handler.onRefreshBegin(this);
					} else if (dy < -PULL_PX && handler instanceof PtrHandler2
							&& ((PtrHandler2) handler).checkCanDoLoadMore(this, getContentView(), null)) {
						busy = true;
						((PtrHandler2) handler).onLoadMoreBegin(this);
					}
				}
				downY = -1;
				break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
