/*
 * Overrides the pending activity transition with the app's slide-in and slide-out animations.
 */
package com.quareto.unit;

import android.app.Activity;

import com.syromex.xweitv.R;

/**
 * 界面切换动画。
 */
public class Anim {

	/** 新界面从右侧滑入、当前界面向左滑出；在 startActivity 之后调用。 */
	public static void in(Activity activity) {
		activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}
}
