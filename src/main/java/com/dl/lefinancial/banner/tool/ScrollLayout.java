/*
 * Horizontal pager that lays its children side by side, each at the container's full width, and
 * scrolls between them. onInterceptTouchEvent claims a drag once the finger passes the touch slop.
 * onTouchEvent then follows the finger and, on release, picks the next page by fling speed or by
 * nearest page. A Scroller animates the move and computeScroll advances it frame by frame. A page
 * change updates mCurScreen, the bound PageControlView and both listeners, in that order.
 */
package com.dl.lefinancial.banner.tool;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 横向翻页的容器：每个子 View 占一页宽，手指滑动翻页，松手后停在整页上
 */
public class ScrollLayout extends ViewGroup {
	/**
	 * Pixels per second, because the velocity is computed over 1000 ms; a faster swipe moves
	 * exactly one page from mCurScreen however far the finger dragged.
	 */
	private static final int SNAP_VELOCITY = 600;
	private static final int TOUCH_STATE_REST = 0;
	private static final int TOUCH_STATE_SCROLLING = 1;

	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	/**
	 * Index of the page last snapped to; only snapToScreen changes it after construction.
	 */
	private int mCurScreen = 0;
	/**
	 * REST while idle; SCROLLING once a drag is claimed, or when a touch lands during a running
	 * animation.
	 */
	private int mTouchState = TOUCH_STATE_REST;
	private int mTouchSlop;
	private float mLastMotionX;
	private OnScreenChangeListener onScreenChangeListener;
	private OnScreenChangeListenerDataLoad onScreenChangeListenerDataLoad;
	/** 跟随翻页的圆点（PageControlView.bindScrollViewGroup 设置） */
	private PageControlView pageControl;

	public ScrollLayout(Context context) {
		this(context, null);
	}

	public ScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// With no width limit, for example inside a horizontal scroller, each page falls back to
		// the screen width.
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			width = getResources().getDisplayMetrics().widthPixels;
		}
		// Every child gets exactly the container width and the height spec unchanged; the tallest
		// child sets the height unless the parent fixed it.
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(childWidthSpec, heightMeasureSpec);
			height = Math.max(height, child.getMeasuredHeight());
		}
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
			height = MeasureSpec.getSize(heightMeasureSpec);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Child i spans i*width to (i+1)*width. With width 720, page 2 starts at x=1440, so
			// showing page n means scrollX = n*width.
			child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
		}
		// Realigning only when no animation runs avoids cutting off a snap in progress; after a
		// resize, the current page is aligned to the new width.
		if (mScroller.isFinished()) {
			scrollTo(mCurScreen * width, 0);
		}
	}

	/**
	 * 松手时停到离得最近的一页
	 */
	private void snapToDestination() {
		int width = getWidth();
		// Width is 0 before the first layout; returning here avoids a division by zero.
		if (width == 0) {
			return;
		}
		// Adding half a width rounds to the nearest page: at width 720, scrollX 400 gives
		// (400+360)/720 = 1, and scrollX 300 gives 0.
		snapToScreen((getScrollX() + width / 2) / width);
	}

	private void snapToScreen(int whichScreen) {
		if (getChildCount() == 0) {
			return;
		}
		// Clamps the target, so callers may pass -1 or the page count.
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		int delta = whichScreen * getWidth() - getScrollX();
		// The duration in ms is twice the remaining pixel distance, so 300px left to scroll takes
		// 600ms.
		mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
		invalidate();
		// Listeners fire only on a real page change, and at the start of the animation rather than
		// when it ends.
		if (whichScreen != mCurScreen) {
			mCurScreen = whichScreen;
			if (pageControl != null) {
				pageControl.setCurrentPage(mCurScreen);
			}
			if (onScreenChangeListener != null) {
				onScreenChangeListener.onScreenChange(mCurScreen);
			}
			if (onScreenChangeListenerDataLoad != null) {
				onScreenChangeListenerDataLoad.onScreenChange(mCurScreen);
			}
		}
	}

	@Override
	public void computeScroll() {
		// computeScrollOffset returns false once the animation is done, which ends this redraw
		// loop.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		// Once a drag is claimed, further moves are intercepted without checking the slop again.
		if (action == MotionEvent.ACTION_MOVE && mTouchState != TOUCH_STATE_REST) {
			return true;
		}
		float x = ev.getX();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = x;
			// A touch during a running snap is claimed at once, so the user can catch the moving
			// page.
			mTouchState = mScroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(x - mLastMotionX) > mTouchSlop) {
				mTouchState = TOUCH_STATE_SCROLLING;
				// Keeps ancestors, such as a vertical list, from taking the gesture once it has
				// turned horizontal.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mTouchState = TOUCH_STATE_REST;
			break;
		}
		return mTouchState != TOUCH_STATE_REST;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The tracker lives from the first event until release, when UP or CANCEL recycles it and
		// sets it to null.
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Stopping the animation leaves scrollX where it was, and the drag continues from
			// there.
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			scrollByTouch(x);
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_UP:
			// 抬起的位置也算一次移动，然后和取消一样停到整页
			scrollByTouch(x);
		case MotionEvent.ACTION_CANCEL:
			// Velocity is in pixels per second; a positive value means the finger moved right,
			// which goes back one page.
			mVelocityTracker.computeCurrentVelocity(1000);
			float velocityX = mVelocityTracker.getXVelocity();
			// A fast fling at the first or last page falls through to snapToDestination, which
			// clamps to a valid page.
			if (velocityX > SNAP_VELOCITY && mCurScreen > 0) {
				snapToScreen(mCurScreen - 1);
			} else if (velocityX < -SNAP_VELOCITY && mCurScreen < getChildCount() - 1) {
				snapToScreen(mCurScreen + 1);
			} else {
				snapToDestination();
			}
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			mTouchState = TOUCH_STATE_REST;
			break;
		}
		return true;
	}

	/**
	 * 内容跟着手指走，不超出第一页和最后一页
	 */
	private void scrollByTouch(float x) {
		// A finger moving left gives a positive delta and scrolls forward. The result is clamped
		// to 0..(count-1)*width, so 3 pages of 720 allow 0 to 1440.
		int deltaX = (int) (mLastMotionX - x);
		mLastMotionX = x;
		int maxScroll = Math.max(0, (getChildCount() - 1) * getWidth());
		scrollTo(Math.max(0, Math.min(getScrollX() + deltaX, maxScroll)), 0);
	}

	void setPageControl(PageControlView pageControl) {
		this.pageControl = pageControl;
	}

	int getCurScreen() {
		return mCurScreen;
	}

	public void setOnScreenChangeListener(OnScreenChangeListener onScreenChangeListener) {
		this.onScreenChangeListener = onScreenChangeListener;
	}

	public void setOnScreenChangeListenerDataLoad(OnScreenChangeListenerDataLoad onScreenChangeListenerDataLoad) {
		this.onScreenChangeListenerDataLoad = onScreenChangeListenerDataLoad;
	}

	/** 翻页监听 */
	public interface OnScreenChangeListener {
		public void onScreenChange(int currentIndex);
	}

	/** 翻页时加载数据的监听 */
	public interface OnScreenChangeListenerDataLoad {
		public void onScreenChange(int currentIndex);
	}
}
