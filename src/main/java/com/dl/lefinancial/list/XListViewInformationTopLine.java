/*
 * Adds a full-width FrameLayout to XListView's header row mHeaderRow in each constructor, so a
 * banner can be put in and swapped later without touching the row itself. addBanner only changes
 * what is inside that container. The nested listener interface adds nothing of its own to the
 * parent callback type.
 */
package com.dl.lefinancial.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * 资讯列表：XListView 的头部行里，下拉刷新头下面放轮播（轮播就是第 0 项）
 */
public class XListViewInformationTopLine extends XListView {
	private FrameLayout mBannerContainer;

	public XListViewInformationTopLine(Context context) {
		super(context);
		initBanner(context);
	}

	public XListViewInformationTopLine(Context context, AttributeSet attrs) {
		super(context, attrs);
		initBanner(context);
	}

	public XListViewInformationTopLine(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initBanner(context);
	}

	private void initBanner(Context context) {
		mBannerContainer = new FrameLayout(context);
		// This runs after super(...), which must already have set mHeaderRow. The container is
		// appended to that row with match-parent width and wrap-content height.
		mHeaderRow.addView(mBannerContainer, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * 把轮播放进头部行，换掉之前的轮播
	 */
	public void addBanner(View banner) {
		// Clearing first keeps at most one banner in the container, so a second call swaps the
		// banner instead of stacking another.
		mBannerContainer.removeAllViews();
		mBannerContainer.addView(banner);
	}

	/**
	 * 下拉刷新和加载更多的回调
	 */
	public interface IXListViewListener extends XListView.IXListViewListener {
	}
}
