/*
 * Turns a finger drag over the grid into a digit string. onTouchEvent adds a dot to mSelected when
 * the finger comes within 1.5 radii of its center, skipping dots already taken, and reports the
 * string when the finger lifts. onDraw reads the same list to draw rings, filled centers and
 * joining lines. The owner decides the result: setError turns the drawing red, and either clear or
 * the next press resets it.
 */
package com.dl.lefinancial.gesture.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势密码九宫格：3x3 个点，手指按下后依次连接经过的点，抬起时把所连点的序号
 * （0..8，从左到右、从上到下）拼成字符串交给监听。第 i 个点的中心在
 * ((i%3*2+1)*宽/6, (i/3*2+1)*高/6)。
 */
public class GestureLockView extends View {

	/**
	 * 手指抬起时回调，pattern 如 "0124"
	 */
	public interface OnCompleteListener {
		void onComplete(String pattern);
	}

	/**
	 * Dot indices in the order they were touched; each index appears at most once.
	 */
	private List<Integer> mSelected = new ArrayList<Integer>();
	private OnCompleteListener mListener;
	/**
	 * Only changes the colour; the next ACTION_DOWN resets it through clear.
	 */
	private boolean mError = false;
	private float mTouchX, mTouchY;
	private boolean mTouching = false;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public GestureLockView(Context context) {
		super(context);
	}

	public GestureLockView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnCompleteListener(OnCompleteListener listener) {
		mListener = listener;
	}

	/**
	 * 清除已连的点，回到正常状态
	 */
	public void clear() {
		mSelected.clear();
		mError = false;
		mTouching = false;
		invalidate();
	}

	/**
	 * 错误状态：已连的点和线画成红色，下次按下时清除
	 */
	public void setError() {
		mError = true;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Keeps the view square: the side is the width, reduced to the height when the height is
		// limited and smaller.
		int size = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED && height < size) {
			size = height;
		}
		setMeasuredDimension(size, size);
	}

	private float centerX(int index) {
		return (index % 3 * 2 + 1) * getWidth() / 6f;
	}

	private float centerY(int index) {
		return (index / 3 * 2 + 1) * getHeight() / 6f;
	}

	private float radius() {
		// One twelfth of the shorter side; a 600px view gets radius 50, with cells 200px wide.
		return Math.min(getWidth(), getHeight()) / 12f;
	}

	/**
	 * 手指所在的点，不在任何点上返回 -1
	 */
	private int cellAt(float x, float y) {
		// A hit counts within 1.5 radii of a center. With radius 50 that is 75px, while centers
		// are 200px apart, so hit areas never overlap and the first match is the only one.
		float r = radius() * 1.5f;
		for (int i = 0; i < 9; i++) {
			float dx = x - centerX(i);
			float dy = y - centerY(i);
			if (dx * dx + dy * dy <= r * r) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mTouchX = event.getX();
		mTouchY = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// clear also drops the red error state left from the previous attempt.
			clear();
			mTouching = true;
			// 按下处的点也算，接着按移动处理
		case MotionEvent.ACTION_MOVE:
			int cell = cellAt(mTouchX, mTouchY);
			// Crossing a dot that is already selected neither adds it again nor ends the gesture,
			// so a pattern like "0120" cannot occur.
			if (cell >= 0 && !mSelected.contains(cell)) {
				mSelected.add(cell);
			}
			break;
		case MotionEvent.ACTION_UP:
			mTouching = false;
			// Lifting the finger without touching any dot reports nothing, so listeners never
			// receive an empty pattern.
			if (mSelected.size() > 0 && mListener != null) {
				StringBuilder pattern = new StringBuilder();
				for (int i : mSelected) {
					pattern.append(i);
				}
				mListener.onComplete(pattern.toString());
			}
			break;
		}
		// Redraws on every event, so the trailing line follows the finger.
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int color = mError ? Color.RED : Color.rgb(0x2F, 0x8F, 0xE0);
		float r = radius();
		// Rings and lines share a stroke a quarter of the radius wide.
		mPaint.setStrokeWidth(r / 4);
		for (int i = 0; i < 9; i++) {
			boolean selected = mSelected.contains(i);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setColor(selected ? color : Color.GRAY);
			canvas.drawCircle(centerX(i), centerY(i), r, mPaint);
			if (selected) {
				mPaint.setStyle(Paint.Style.FILL);
				canvas.drawCircle(centerX(i), centerY(i), r / 3, mPaint);
			}
		}
		mPaint.setColor(color);
		// Lines join consecutive selections; "0124" draws 0-1, 1-2 and 2-4.
		for (int i = 1; i < mSelected.size(); i++) {
			canvas.drawLine(centerX(mSelected.get(i - 1)), centerY(mSelected.get(i - 1)),
					centerX(mSelected.get(i)), centerY(mSelected.get(i)), mPaint);
		}
		// While the finger is down, a trailing line runs from the last selected dot to the touch
		// point.
		if (mTouching && mSelected.size() > 0) {
			int last = mSelected.get(mSelected.size() - 1);
			canvas.drawLine(centerX(last), centerY(last), mTouchX, mTouchY, mPaint);
		}
	}
}
