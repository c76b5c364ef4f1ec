/*
 * Draws one dot per page of a ScrollLayout and highlights the current page. bindScrollViewGroup
 * copies the page count and current index and registers this view, so ScrollLayout calls
 * setCurrentPage whenever it snaps to a new page. The count is read only at bind time, so binding
 * again is needed after pages change.
 */
package com.dl.lefinancial.banner.tool;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 轮播的圆点：每页一个，当前页高亮
 */
public class PageControlView extends View {
	private static final int COLOR_CURRENT = 0xFF2F8FE0;
	private static final int COLOR_NORMAL = 0xFFCCCCCC;

	private int count = 0;
	private int currentPage = 0;
	private final float radius;
	private final float spacing;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PageControlView(Context context) {
		this(context, null);
	}

	public PageControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Radius is 3dp and each dot's slot is 12dp wide; at density 2 a dot has a 6px radius
		// inside a 24px slot.
		float density = getResources().getDisplayMetrics().density;
		radius = 3 * density;
		spacing = 12 * density;
	}

	/**
	 * 按 ScrollLayout 的页数画圆点，并跟着它翻页
	 */
	public void bindScrollViewGroup(ScrollLayout scrollViewGroup) {
		count = scrollViewGroup.getChildCount();
		currentPage = scrollViewGroup.getCurScreen();
		scrollViewGroup.setPageControl(this);
		requestLayout();
		invalidate();
	}

	void setCurrentPage(int page) {
		currentPage = page;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Each dot takes one slot, so 4 pages at density 2 measure 96px plus padding; the height
		// is a single slot.
		int width = (int) Math.ceil(count * spacing) + getPaddingLeft() + getPaddingRight();
		int height = (int) Math.ceil(spacing) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 圆点居中排成一行
		float left = (getWidth() - count * spacing) / 2;
		float cy = getHeight() / 2f;
		// Each dot is drawn at the middle of its slot. For example, 4 dots of 24px in a 200px-wide
		// view start at left 52, so the first center is at 64.
		for (int i = 0; i < count; i++) {
			paint.setColor(i == currentPage ? COLOR_CURRENT : COLOR_NORMAL);
			canvas.drawCircle(left + spacing * i + spacing / 2, cy, radius, paint);
		}
	}
}
