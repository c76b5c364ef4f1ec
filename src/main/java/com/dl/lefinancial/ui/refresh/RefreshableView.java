/*
 * A vertical LinearLayout that puts a pull header in as its first child and tracks touches so the
 * user can drag it open above a ListView child. onInterceptTouchEvent takes over a gesture once
 * the finger has moved down past the touch slop while the list is at its top. onTouchEvent then
 * grows the header by half the finger movement. On release it either enters the refreshing state
 * and calls the listener, or collapses. The header's layout height is the only drag state, and
 * mState follows it through setHeaderHeight. The host must call finishRefreshing when its work
 * ends; that stores the time in shared preferences under a key per page id.
 */
package com.dl.lefinancial.ui.refresh;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新：下拉头在里面的 ListView 上面，列表在顶部时往下拉出现，拉够了松手就刷新
 */
public class RefreshableView extends LinearLayout {
	/**
	 * NORMAL means the header is shorter than mHeaderHeight. READY means it has reached that
	 * height. REFRESHING lasts from release until finishRefreshing, and touches are ignored while
	 * in that state.
	 */
	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_REFRESHING = 2;
	/** 手指移动距离与下拉头拉开距离之比 */
	private static final float PULL_RATIO = 2f;
	private static final String PREFERENCES_NAME = "refreshable_view";
	/**
	 * The stored key is this prefix plus the page id, so id 3 uses "updated_at3". The default id
	 * of -1 gives "updated_at-1".
	 */
	private static final String UPDATED_AT = "updated_at";

	private LinearLayout mHeader;
	private TextView mHint;
	private TextView mUpdateTime;
	private int mHeaderHeight;
	private int mState = STATE_NORMAL;
	private int mTouchSlop;
	/**
	 * mDownY is where the gesture began and is used only for the slop test. mLastY is the previous
	 * position, so each move adds just its own change.
	 */
	private float mDownY;
	private float mLastY;
	private PullToRefreshListener mListener;
	/** 区分不同页面的上次刷新时间 */
	private int mId = -1;

	public RefreshableView(Context context) {
		this(context, null);
	}

	public RefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// 60 dp in pixels: at density 2.0 that is 120 px. The header must reach this height to
		// become READY, and it holds this height while refreshing.
		mHeaderHeight = (int) (60 * getResources().getDisplayMetrics().density);

		LinearLayout content = new LinearLayout(context);
		content.setOrientation(VERTICAL);
		content.setGravity(Gravity.CENTER);
		mHint = new TextView(context);
		mHint.setText("下拉刷新");
		content.addView(mHint);
		mUpdateTime = new TextView(context);
		mUpdateTime.setTextSize(12);
		mUpdateTime.setVisibility(View.GONE);
		content.addView(mUpdateTime);

		// 外层的高度就是拉开的高度，内容贴着底边
		mHeader = new LinearLayout(context);
		mHeader.setGravity(Gravity.BOTTOM);
		mHeader.addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight));
		// Inserted at index 0 with height 0, so the header stays hidden until dragged and sits
		// above any children added later from XML.
		addView(mHeader, 0, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
	}

	/**
	 * 设置刷新回调（在主线程调用）；id 区分各页面的上次刷新时间
	 */
	public void setOnRefreshListener(PullToRefreshListener listener, int id) {
		mListener = listener;
		mId = id;
		// Refreshed here because the id decides which saved time is shown.
		showUpdateTime();
	}

	/**
	 * 刷新完，收起下拉头；下拉刷新的要记下刷新时间
	 */
	public void finishRefreshing() {
		// Only a completed pull-to-refresh records a time; calling this in NORMAL just collapses
		// the header.
		if (mState == STATE_REFRESHING) {
			getPreferences().edit().putLong(UPDATED_AT + mId, System.currentTimeMillis()).commit();
			showUpdateTime();
		}
		// The state is reset first so that setHeaderHeight(0) is not blocked by its REFRESHING
		// guard and the hint returns to the pull text.
		mState = STATE_NORMAL;
		setHeaderHeight(0);
	}

	private SharedPreferences getPreferences() {
		return getContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	private void showUpdateTime() {
		// -1 marks an absent key, and an absent key hides the time line.
		long time = getPreferences().getLong(UPDATED_AT + mId, -1);
		if (time == -1) {
			mUpdateTime.setVisibility(View.GONE);
		} else {
			mUpdateTime.setText("上次更新：" + new SimpleDateFormat("MM-dd HH:mm").format(new Date(time)));
			mUpdateTime.setVisibility(View.VISIBLE);
		}
	}

	private void setHeaderHeight(int height) {
		// Clamped so an upward drag past the start cannot go negative. For example, a height of 30
		// with a -50 move gives 0.
		height = Math.max(0, height);
		mHeader.getLayoutParams().height = height;
		mHeader.requestLayout();
		// While refreshing, the height changes but the state and hint do not. That is how
		// ACTION_UP keeps the refreshing text after it resizes the header.
		if (mState != STATE_REFRESHING) {
			mState = height >= mHeaderHeight ? STATE_READY : STATE_NORMAL;
			mHint.setText(mState == STATE_READY ? "松开刷新" : "下拉刷新");
		}
	}

	/**
	 * 里面的列表是否滚到了最顶上
	 */
	private boolean isListAtTop() {
		// Scans every child and keeps the last ListView it finds.
		ListView listView = null;
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof ListView) {
				listView = (ListView) getChildAt(i);
			}
		}
		// No ListView, or an empty one, counts as being at the top, so pulling still works when
		// there is nothing to scroll.
		if (listView == null || listView.getChildCount() == 0) {
			return true;
		}
		// At the top means the first item is the first visible one and its top edge has not
		// scrolled above the list's top padding.
		return listView.getFirstVisiblePosition() == 0
				&& listView.getChildAt(0).getTop() >= listView.getPaddingTop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning false while refreshing leaves touches to the children, so the list scrolls
		// normally.
		if (mState == STATE_REFRESHING) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The down event is recorded but not consumed, so the list still receives it.
			mDownY = ev.getRawY();
			mLastY = mDownY;
			break;
		case MotionEvent.ACTION_MOVE:
			// Only downward movement beyond the slop counts. With a 16 px slop, a 20 px drag at
			// the top of the list starts the pull.
			if (ev.getRawY() - mDownY > mTouchSlop && isListAtTop()) {
				// 从这里起由下拉头接手，这次的移动也算上
				pull(ev.getRawY());
				// Returning true sends the rest of the gesture to onTouchEvent.
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mState == STATE_REFRESHING) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Reached when no child took the down event; returning true keeps the later events of
			// the gesture coming here.
			mDownY = ev.getRawY();
			mLastY = mDownY;
			return true;
		case MotionEvent.ACTION_MOVE:
			pull(ev.getRawY());
			return true;
		case MotionEvent.ACTION_UP:
			// The release position is applied first, so the final state reflects the last
			// movement.
			pull(ev.getRawY());
			if (mState == STATE_READY) {
				mState = STATE_REFRESHING;
				mHint.setText("正在刷新");
				// The header snaps to exactly mHeaderHeight, even if it was dragged further.
				setHeaderHeight(mHeaderHeight);
				// With no listener, the header stays open until finishRefreshing is called.
				if (mListener != null) {
					mListener.onRefresh();
				}
			} else {
				setHeaderHeight(0);
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture collapses the header without refreshing.
			setHeaderHeight(0);
			return true;
		}
		return super.onTouchEvent(ev);
	}

	private void pull(float y) {
		// The height changes by the finger movement divided by PULL_RATIO, truncated each step. A
		// 90 px drag adds 45 px, so with a 120 px header the finger must travel about 240 px to
		// reach READY.
		setHeaderHeight(mHeader.getLayoutParams().height + (int) ((y - mLastY) / PULL_RATIO));
		mLastY = y;
	}

	/**
	 * 下拉刷新的回调
	 */
	public interface PullToRefreshListener {
		public void onRefresh();
	}
}
