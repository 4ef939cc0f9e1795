/*
 * Sliding layer that moves its main content view to the right to expose the additional container
 * in the strip it uncovers, either animated with a Scroller or at once. open and close start the
 * Scroller, and dispatchDraw steps it frame by frame by laying the content out again at the
 * scroller's current x. To keep that offset, onLayout leaves every child where it already is
 * instead of applying RelativeLayout rules. Touch handling intercepts rightward horizontal drags,
 * opens on a fling that is fast and long enough, and closes when a touch lands to the right of the
 * exposed panel while open. The two container fields are read by the drawing, touch and open/close
 * code, so they must be assigned before any of it runs.
 */
package com.xn.util.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;

public class SlideLayer extends RelativeLayout {
	
	/**
	 * 内容 
	 */
	protected View mainContentContainer;

	/**
	 * Panel exposed by the slide; its width minus its right padding is both the open offset of the
	 * content and the x beyond which a touch closes the layer, e.g. width 300 and paddingRight 60
	 * give 240.
	 */
	protected LinearLayout additionalScreenContainer;
	
	/**
	 * 用于完成滚动操作的实例
	 */
	private Scroller mScroller;
	
	/**
	 * 判定为拖动的最小移动距离
	 */
	private int mTouchSlop;
	
	/**
	 * 拖动前的最小移动速度
	 */
	private int mMinimumVelocity;
	
	/**
	 * 在抬起时的最大移动速度
	 */
	private int mMaximumVelocity;
	
	/**
	 * 跟踪滚动速度
	 */
	private VelocityTracker mVelocityTracker;
	
	/**
	 * X of the last ACTION_DOWN, written by both onInterceptTouchEvent and onTouchEvent; for an
	 * intercepted drag onTouchEvent never sees the down, so the fling distance is measured from
	 * the value stored during interception.
	 */
	private float mLastionMotionX = 0;
	
	private boolean mScrollingCacheEnabled;
	
	private boolean mScrolling;
	
	private boolean mIsBeingDragged;
	
	private boolean mIsUnableToDrag;
	
	public static final int SCROLL_STATE_IDLE = 0;

    public static final int SCROLL_STATE_DRAGGING = 1;

    public static final int SCROLL_STATE_SETTLING = 2;
    
    private static final int TOUCH_STATE_REST = 0;
	
	private static final int TOUCH_STATE_SCROLLING = 1;
    
    /**
     * Decides whether onInterceptTouchEvent takes the gesture; once it is SCROLLING, every later
     * move is intercepted until up or cancel.
     */
    private int mTouchState = TOUCH_STATE_REST;
    
    private float mLastMotionY;
    
    private float mLastMotionX;
	
    private float mInitialMotionX;
    
	/**
	 * Fling speed in pixels per second, compared with the tracker velocity in onTouchEvent; being
	 * public and static, a change affects every instance.
	 */
	public static int SNAP_VELOCITY = 600;
	
	public boolean enable = true;
	
	private int mActivePointerId = INVALID_POINTER;
	
	 private static final int INVALID_POINTER = -1;
	 
	 private int mScrollState = SCROLL_STATE_IDLE;
	
	
	public SlideLayer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public SlideLayer(Context context) {
		this(context, null);
	}

	public SlideLayer(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
    public void free() {
    }	
    
    
    /**
     * 重置滚动状态
     */
    private void endDrag() {
        mIsBeingDragged = false;
        mIsUnableToDrag = false;

        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }
    
    /**
     * 当停止滚动时重新恢复状态
     */
    private void completeScroll() {
        // This reset branch runs only after smoothScrollTo has set mScrolling; open and close
        // never set it.
        if (mScrolling) {
            setScrollingCacheEnabled(false);
            mScroller.abortAnimation();
            int oldX = getScrollX();
            int oldY = getScrollY();
            int x = mScroller.getCurrX();
            int y = mScroller.getCurrY();
            if (oldX != x || oldY != y) {
                scrollTo(x, y);
            }
            setScrollState(SCROLL_STATE_IDLE);
        }
        //滚动完成后，如果是关闭状态，隐藏额外视图
        if (!isOpening()) {
            // Runs on every dispatchDraw, so once the content's left edge is back at 0 the panel
            // is hidden on the next frame.
            additionalScreenContainer.setVisibility(View.INVISIBLE);
        }

    }
    
    private void init() {
    }
    
    @Override 
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }
    
    /** 
     * 是否正在滚动，前提要求Scroller是有效的
     * 
     * @return
     */
    public boolean isScrolling() {
        return !mScroller.isFinished();
    }
    
    /**
     * 打开动画效果
     */
    public void open() {
        // Ignored while an animation is still running or when already open, so repeated calls
        // cannot stack scrolls; canSlide must also be true.
        if (!mScroller.isFinished() || isOpening()) {
            return;
        }
        if (!canSlide) {
        	return;
        }

        additionalScreenContainer.setVisibility(View.VISIBLE);
        // Starts at the content's current left and travels the panel's visible width over 500 ms;
        // with left 0, width 300 and paddingRight 60 the content ends at 240.
        mScroller.startScroll(mainContentContainer.getLeft(), 0,//根据偏移值计算滚动的距离
                additionalScreenContainer.getWidth() - additionalScreenContainer.getPaddingRight() ,
                0, 500);
        // Nothing moves until a draw: postInvalidate leads to dispatchDraw, which steps the
        // scroller.
        postInvalidate();
        clearChildrenCache();
    }

    /**
     * 关闭动画效果
     */
    public void close() {
        if (!mScroller.isFinished() || !isOpening()) {
            return;
        }
        if (!canSlide) {
        	return;
        }
        // dx is minus the current left, so the content returns to x 0, which makes isOpening
        // false.
        mScroller.startScroll(mainContentContainer.getLeft(), 0,//根据偏移值计算滚动的距离
                -mainContentContainer.getLeft(),
                0, 500);
        postInvalidate();
        clearChildrenCache();
    }

    /**
     * 打开操作
     */
    public void openImmediately() {
        // Unlike open, this does not check canSlide.
        if (!mScroller.isFinished() || isOpening()) {
            return;
        }
        additionalScreenContainer.setVisibility(View.VISIBLE);
        // The content is laid out at the open offset, as the animated open ends.
        int x = additionalScreenContainer.getWidth() - additionalScreenContainer.getPaddingRight();
        mainContentContainer.layout(x, mainContentContainer.getTop(), mainContentContainer.getWidth() + x, mainContentContainer.getBottom());
        postInvalidate();
        clearChildrenCache();
    }

    /**
     * 关闭操作
     */
    public void closeImmediately() {
        // Has no guard on a running animation or on canSlide; if the Scroller is still running,
        // the next dispatchDraw lays the content out again at the scroller's position.
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) mainContentContainer
                .getLayoutParams();
        // The content is laid out back at its left margin, which is what isOpening checks.
        mainContentContainer.layout(marginLayoutParams.leftMargin, mainContentContainer.getTop(),
                mainContentContainer.getWidth() + marginLayoutParams.leftMargin, mainContentContainer.getBottom());
        postInvalidate();
        clearChildrenCache();
    }

    /**
     * 映射绘画
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!mScroller.isFinished()) {
            // The content is laid out at the x computed for the elapsed time and invalidate
            // requests the next frame, so the loop ends only when the scroller reports finished.
            if (mScroller.computeScrollOffset()) {//判断滚动是否完成，并计算当前滚动值
                int x = mScroller.getCurrX();//对应常量startX + dx
                mainContentContainer.layout(x, mainContentContainer.getTop(),mainContentContainer.getWidth() + x, mainContentContainer.getBottom());
                invalidate();
            }
        }
        completeScroll();
    }

    public void onShow() {
    }
    
    protected void onFinishInflate() {
        super.onFinishInflate();

        setWillNotDraw(false);
        Context context = getContext();
        // The Scroller and touch thresholds are created only here, so open, close, isScrolling and
        // dispatchDraw need the layer to have been inflated from XML.
        mScroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        // The paging slop is the distance a move must exceed before onInterceptTouchEvent claims
        // it.
        mTouchSlop = configuration.getScaledPagingTouchSlop();
        mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
        init();
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    	try {
    		// Each visible child keeps its current left and top and only takes its measured size,
    		// so an offset set by open or dispatchDraw survives later layout passes; exceptions
    		// are printed and swallowed so one failing child does not abort the pass.
    		final int count = getChildCount();
        	for (int i = 0; i < count; i++) {
        		final View child = getChildAt(i);
                if (child.getVisibility() == GONE)
                    continue;

                child.layout(child.getLeft(), child.getTop(),
                		child.getLeft() + child.getMeasuredWidth(),
                    child.getTop() + child.getMeasuredHeight());
        	}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    public boolean onInterceptTouchEvent(MotionEvent ev) {
    	final int touchSlop = mTouchSlop;
    	boolean result = true;
    	/*
         * This method JUST determines whether we want to intercept the motion.
         * If we return true, onMotionEvent will be called and we do the actual
         * scrolling there.
         */

        /*
        * Shortcut the most recurring case: the user is in the dragging
        * state and he is moving his finger.  We want to intercept this
        * motion.
        */
    	final float x = ev.getX();
        final float y = ev.getY();
        int action = ev.getAction();
        //如果滑动侧面工具条,则关闭侧面工具条
        if (x > additionalScreenContainer.getWidth()- additionalScreenContainer.getPaddingRight() && isOpening()) {
            close();
            return true;
        }
        
        if ((action == MotionEvent.ACTION_MOVE) && (mTouchState != TOUCH_STATE_REST)) {
        	return true;
        }
        switch (action) {
	        case MotionEvent.ACTION_MOVE: {
	        	final int xDiff = (int) Math.abs(mLastionMotionX - x);
	            final int yDiff = (int) Math.abs(mLastMotionY - y);
	            // Only a rightward move counts: it must exceed the slop, be at least as horizontal
	            // as vertical and have x beyond the down x; a leftward move that is mostly
	            // horizontal leaves the state unchanged.
	            if ((xDiff > touchSlop) && (xDiff >= yDiff) && (mLastionMotionX - x) < 0) {
	            	mTouchState = TOUCH_STATE_SCROLLING;
	            } else if (xDiff < yDiff) {
	                mTouchState = TOUCH_STATE_REST;
	            }
	        	}
	            break;
	        case MotionEvent.ACTION_DOWN:
	            mLastionMotionX = x;
	            mLastMotionY = y;
	            // A down during a running animation is taken by this layer, whose onTouchEvent
	            // then aborts the scroller.
	            mTouchState = mScroller.isFinished() ? TOUCH_STATE_REST: TOUCH_STATE_SCROLLING;
	            break;
	
	        case MotionEvent.ACTION_CANCEL:
	        case MotionEvent.ACTION_UP:
	            // Release the drag.
	            mTouchState = TOUCH_STATE_REST;
	            break;
        	}
        	// Returning false lets the children keep the gesture while it is not a recognised
        	// drag.
        	if (mTouchState == TOUCH_STATE_REST) {
        		result = false;	
        	}
    	return result;
    }
    
    /** 
     * 重写该方法：按下时记录位置，抬起时根据速度和距离决定是否打开
     * 
     *  @param event 
     */
    @Override 
    public boolean onTouchEvent(MotionEvent event) {	
    	boolean result = false;
        if (mVelocityTracker == null) {
            // The tracker lives across the events of one gesture and is recycled on ACTION_UP.
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        super.onTouchEvent(event);
        float x = event.getX();
        //如果滑动侧面工具条,则关闭侧面工具条
        if (x > additionalScreenContainer.getWidth()- additionalScreenContainer.getPaddingRight() && isOpening()) {
            close();
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                /*
                 * If being flinged and user touches, stop the fling. isFinished
                 * will be false if being flinged.
                 */
                if (mScroller != null && !mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                mLastionMotionX = x;
                break;

            case MotionEvent.ACTION_CANCEL: {
            	mTouchState = TOUCH_STATE_REST;
            }
            	break;
            case MotionEvent.ACTION_UP:{ 
            	final VelocityTracker velocityTracker = mVelocityTracker;
                // Velocity in pixels per second, positive for rightward motion.
                velocityTracker.computeCurrentVelocity(1000);
                int initialVelocity = (int) velocityTracker.getXVelocity();
                // detaX is down x minus up x, so a rightward drag makes it negative; only its size
                // is used, e.g. more than 300 px is needed when the content is 900 px wide.
                int detaX = (int) (mLastionMotionX - x);
                // All three must hold: faster than SNAP_VELOCITY to the right, currently closed,
                // and dragged past a third of the content width; open itself also needs canSlide.
                if (initialVelocity > SNAP_VELOCITY && !isOpening() && Math.abs(detaX) > mainContentContainer.getWidth()/3) {
                   open();
                } else if (initialVelocity < -SNAP_VELOCITY) {
                }
                if (mVelocityTracker != null) {
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                }
                mTouchState = TOUCH_STATE_REST;
                break; }
        }
        // Every event is reported as handled, so the gesture stays with this layer.
        result = true;

        return result;
    }
    
    /**
     * 设置滚动到的位置
     *
     * @param x
     * @param y
     */
    void smoothScrollTo(int x, int y) {
        if (getChildCount() == 0) {
            // Nothing to do.
            return;
        }
        setScrollingCacheEnabled(false);
        // Moves the layer's own scroll offset rather than the content's layout position used by
        // open and close, over the Scroller's default duration; the mScrolling flag set below is
        // what lets completeScroll end the run.
        int sx = getScrollX();
        int sy = getScrollY();
        int dx = x - sx;
        int dy = y - sy;
        // A zero distance skips the animation and goes straight to the end-of-scroll handling.
        if (dx == 0 && dy == 0) {
            completeScroll();
            return;
        }

        setScrollingCacheEnabled(true);
        mScrolling = true;
        setScrollState(SCROLL_STATE_SETTLING);
        mScroller.startScroll(sx, sy, dx, dy);
        invalidate();
    }
    
    private void onSecondaryPointerUp(MotionEvent ev) {
        final int pointerIndex = ev.getActionIndex();
        final int pointerId = ev.getPointerId(pointerIndex);
        if (pointerId == mActivePointerId && pointerIndex == 0) {
            mLastMotionX = ev.getX(pointerIndex);
            mActivePointerId = ev.getPointerId(pointerIndex);
            if (mVelocityTracker != null) {
                mVelocityTracker.clear();
            }
        }
    }

    /**
     * 改变状态
     *
     * @param state
     */
    private void setScrollState(int state) {
        if (mScrollState != state) {
            mScrollState = state;
        }
    }

    /**
     * 设置缓存
     *
     * @param enabled
     */
    private void setScrollingCacheEnabled(boolean enabled) {
        if (mScrollingCacheEnabled != enabled) {
            mScrollingCacheEnabled = enabled;
        }
    }

    /**
     * 视图关闭清除子缓存，进行释放
     */
    void clearChildrenCache() {
        setChildrenDrawnWithCacheEnabled(false);
    }

    /**
     * 开启缓存
     */
    void enableChildrenCache() {
        setChildrenDrawnWithCacheEnabled(true);
    }

    /**
     * 判断菜单是否打开
     * 打开时已设置偏移，所以可以根据偏移值进行判断
     *
     * @return
     */
    public boolean isOpening() {
        // Any nonzero left edge, in either direction, counts as open.
        return mainContentContainer.getLeft() != 0;
    }
    
    /**
     * 是否可滑动
     */
    private boolean canSlide = false;
    
    /** 
     * 是否能滑动
     * 
     * @param enabled
     */
    public void setEnable(boolean enabled) {
        enable = enabled;
    }

	public boolean isCanSlide() {
		return canSlide;
	}

	/**
	 * Gates only the animated open and close; touch interception and the immediate open and close
	 * run whatever its value.
	 */
	public void setCanSlide(boolean canSlide) {
		this.canSlide = canSlide;
	}
	
}
