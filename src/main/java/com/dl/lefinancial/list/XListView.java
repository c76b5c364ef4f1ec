/*
 * ListView with a pull-down refresh header and a load-more footer, both driven from onTouchEvent.
 * While the finger moves, the vertical delta divided by PULL_RATIO grows the header at the top or
 * the footer's bottom padding at the end. On release, the header either becomes the refreshing bar
 * and calls onRefresh or collapses, and a footer pulled far enough calls onLoadMore. Until the
 * owner calls stopRefresh or stopLoadMore, further pulls of that kind are ignored.
 */
package com.dl.lefinancial.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 可下拉刷新、上拉（或点底部）加载更多的 ListView。
 * 只有一个头部行（下拉刷新头），所以列表项的 position 要减 1。
 */
public class XListView extends ListView {
	/**
	 * NORMAL means the header is shorter than full height; READY means it reached full height, so
	 * release refreshes; REFRESHING means it is held open until stopRefresh.
	 */
	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_REFRESHING = 2;
	/** 手指移动距离与头部/底部拉开距离之比 */
	private static final float PULL_RATIO = 1.8f;

	/** 唯一的头部行，下拉刷新头在它的最上面 */
	protected LinearLayout mHeaderRow;
	/**
	 * getHeaderHeight reads the pull from this view's layout height, which starts at 0.
	 */
	private LinearLayout mHeaderView;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	/**
	 * Full header height, 60dp; pulling to this point makes release start a refresh.
	 */
	private int mHeaderHeight;
	private int mHeaderState = STATE_NORMAL;

	private LinearLayout mFooterView;
	private TextView mFooterHint;
	/**
	 * Extra bottom padding on the footer during an upward pull; 0 when idle.
	 */
	private int mFooterPull = 0;
	/**
	 * Footer pull needed for release to load more, 50dp.
	 */
	private int mLoadMoreDistance;

	private boolean mPullRefreshEnabled = true;
	private boolean mPullLoadEnabled = false;
	private boolean mPullLoading = false;
	/**
	 * -1 means no gesture is being tracked; any event other than down or move sets it back.
	 */
	private float mLastY = -1;
	private IXListViewListener mListViewListener;

	public XListView(Context context) {
		super(context);
		initView(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		float density = getResources().getDisplayMetrics().density;
		// At density 3 the header is 180px, and load-more needs 150px of footer pull.
		mHeaderHeight = (int) (60 * density);
		mLoadMoreDistance = (int) (50 * density);

		// 下拉刷新头：外层的高度就是拉开的高度，内容贴着底边
		LinearLayout headerContent = new LinearLayout(context);
		headerContent.setOrientation(LinearLayout.VERTICAL);
		headerContent.setGravity(Gravity.CENTER);
		mHeaderHint = new TextView(context);
		mHeaderHint.setText("下拉刷新");
		headerContent.addView(mHeaderHint);
		mHeaderTime = new TextView(context);
		mHeaderTime.setTextSize(12);
		mHeaderTime.setVisibility(View.GONE);
		headerContent.addView(mHeaderTime);

		mHeaderView = new LinearLayout(context);
		mHeaderView.setGravity(Gravity.BOTTOM);
		mHeaderView.addView(headerContent, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, mHeaderHeight));

		mHeaderRow = new LinearLayout(context);
		mHeaderRow.setOrientation(LinearLayout.VERTICAL);
		mHeaderRow.addView(mHeaderView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0));
		// Added as the list's only header and marked not selectable, so taps on it are not item
		// clicks.
		addHeaderView(mHeaderRow, null, false);

		// 加载更多的底部，setPullLoadEnable(true) 后才显示
		mFooterHint = new TextView(context);
		mFooterHint.setGravity(Gravity.CENTER);
		mFooterHint.setText("查看更多");
		int padding = (int) (12 * density);
		mFooterHint.setPadding(0, padding, 0, padding);
		mFooterHint.setVisibility(View.GONE);
		mFooterHint.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		mFooterView = new LinearLayout(context);
		mFooterView.addView(mFooterHint, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		// The footer is always attached; showing or hiding its hint is what turns load-more on or
		// off.
		addFooterView(mFooterView, null, false);
	}

	public void setPullRefreshEnable(boolean enable) {
		mPullRefreshEnabled = enable;
		// Disabling also collapses the header.
		if (!enable) {
			setHeaderHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		mPullLoadEnabled = enable;
		// Clears any load in progress, so enabling again shows a clickable "查看更多".
		mPullLoading = false;
		mFooterHint.setText("查看更多");
		mFooterHint.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListViewListener = listener;
	}

	/** 刷新完，收起下拉头 */
	public void stopRefresh() {
		// Does nothing unless a refresh is running, so extra calls change nothing.
		if (mHeaderState == STATE_REFRESHING) {
			mHeaderState = STATE_NORMAL;
			setHeaderHeight(0);
		}
	}

	/** 加载完，底部回到“查看更多” */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterHint.setText("查看更多");
		}
	}

	/** 下拉头上显示的最近刷新时间 */
	public void setRefreshTime(String time) {
		mHeaderTime.setText("最近更新：" + time);
		mHeaderTime.setVisibility(View.VISIBLE);
	}

	/** 头部行整个露在最上面 */
	private boolean isAtTop() {
		// True only at the very top: the first row is the header row and its top edge is not
		// scrolled off; an empty list also counts as top.
		return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
	}

	private int getHeaderHeight() {
		return mHeaderView.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		// Negative heights become 0. While refreshing, the state and hint stay fixed; otherwise,
		// with a 60dp header, 59dp shows the pull hint and 60dp shows the release hint.
		height = Math.max(0, height);
		mHeaderView.getLayoutParams().height = height;
		mHeaderView.requestLayout();
		if (mHeaderState != STATE_REFRESHING) {
			mHeaderState = height >= mHeaderHeight ? STATE_READY : STATE_NORMAL;
			mHeaderHint.setText(mHeaderState == STATE_READY ? "松开刷新" : "下拉刷新");
		}
	}

	private void setFooterPull(int pull) {
		mFooterPull = Math.max(0, pull);
		mFooterView.setPadding(0, 0, 0, mFooterPull);
		if (!mPullLoading) {
			// The hint changes only while no load runs, switching to release-to-load at 50dp of
			// pull.
			mFooterHint.setText(mFooterPull >= mLoadMoreDistance ? "松开载入更多" : "查看更多");
		}
	}

	private void startLoadMore() {
		// Both entry points, a footer tap and release after a pull, go through this guard against
		// disabled loading and duplicate loads.
		if (!mPullLoadEnabled || mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooterHint.setText("正在加载...");
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Seeds the position when the down event was not seen here, so the first move has a zero
		// delta.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Raw screen Y keeps the delta independent of the list's own scrolling.
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The header grows only at the top and when not refreshing, and only if it is already
			// open or the finger moves down; moving up shrinks it. A 90px drag adds 90/1.8 = 50px.
			// The footer branch works the same way at the last row, where deltaY < 0 opens it.
			if (mPullRefreshEnabled && mHeaderState != STATE_REFRESHING && isAtTop()
					&& (getHeaderHeight() > 0 || deltaY > 0)) {
				// 在顶部往下拉：拉开下拉头
				setHeaderHeight(getHeaderHeight() + (int) (deltaY / PULL_RATIO));
				// Keeps the list pinned to its top while the header grows.
				setSelection(0);
			} else if (mPullLoadEnabled && !mPullLoading && getLastVisiblePosition() == getCount() - 1
					&& (mFooterPull > 0 || deltaY < 0)) {
				// 在底部往上拉：拉开底部
				setFooterPull(mFooterPull - (int) (deltaY / PULL_RATIO));
			}
			break;
		default:
			// Any event other than down or move, including UP and CANCEL, ends the pull.
			mLastY = -1;
			if (mHeaderState != STATE_REFRESHING && getHeaderHeight() > 0) {
				// From READY, the header is held at full height and onRefresh is called; a shorter
				// pull collapses it.
				if (mHeaderState == STATE_READY) {
					mHeaderState = STATE_REFRESHING;
					mHeaderHint.setText("正在刷新");
					setHeaderHeight(mHeaderHeight);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				} else {
					setHeaderHeight(0);
				}
			}
			if (mFooterPull > 0) {
				// The pull is read before setFooterPull(0) clears it; 60dp of pull starts a load,
				// while 40dp only collapses the footer.
				boolean load = mFooterPull >= mLoadMoreDistance;
				setFooterPull(0);
				if (load) {
					startLoadMore();
				}
			}
			break;
		}
		// ListView still gets every event, so normal scrolling goes on alongside the pull.
		return super.onTouchEvent(ev);
	}

	/**
	 * 下拉刷新和加载更多的回调
	 */
	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}
}
