/*
 * Builds 300 ms horizontal slide animations for ViewFlipper page changes.
 */
package com.dl.lefinancial.gesture.widget;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * ViewFlipper 左右切换的动画
 */
public class AnimationHelper {
	private static final long DURATION = 300;

	/** 从右边进来 */
	public static Animation inFromRightAnimation() {
		return slide(1.0f, 0.0f);
	}

	/** 向左边出去 */
	public static Animation outToLeftAnimation() {
		return slide(0.0f, -1.0f);
	}

	/** 从左边进来 */
	public static Animation inFromLeftAnimation() {
		return slide(-1.0f, 0.0f);
	}

	/** 向右边出去 */
	public static Animation outToRightAnimation() {
		return slide(0.0f, 1.0f);
	}

	/**
	 * X offsets are fractions of the parent width: 1.0 is one full width to the right, -1.0 one
	 * full width to the left, and Y stays at 0. The accelerate interpolator starts slowly and
	 * speeds up.
	 */
	private static Animation slide(float fromX, float toX) {
		Animation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, fromX, Animation.RELATIVE_TO_PARENT, toX,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		animation.setDuration(DURATION);
		animation.setInterpolator(new AccelerateInterpolator());
		return animation;
	}
}
