/*
 * Title bar whose buttons, listeners and center text all come from the hosting
 * QuaretoAbstractActivity; the constructor draws it at once with both buttons allowed.
 */
package com.quareto.components;

import android.app.Activity;
import android.view.View;

import com.syromex.xweitv.activity.weibo.QuaretoAbstractActivity;

/**
 * 左按钮 + 中间标题 + 右按钮的标题栏, 内容取自页面(QuaretoAbstractActivity)的
 * getLeftRes/getRightRes/getLeftListener/getRightListener/getTitleCenter。
 * centerImageRes 不为 0 时中间显示这张图片, 为 0 时显示文字标题。
 */
public class LeftAndRightTitle extends CustomTitle {

	private final QuaretoAbstractActivity page;

	public LeftAndRightTitle(Activity activity, int centerImageRes) {
		// The activity must be a QuaretoAbstractActivity; any other type throws ClassCastException
		// here.
		super(activity, ((QuaretoAbstractActivity) activity).isInTab());
		page = (QuaretoAbstractActivity) activity;
		// page is assigned before this call because setView calls back into the overridden
		// getters, which read page.
		setView(page.getTitleCenter(), SHOW_ALL, 0);
		if (centerImageRes != 0) {
			// Applied after setView, since setView hides the logo and shows the text again.
			setCenterImage(centerImageRes);
		}
	}

	@Override
	public int getLeftResource() {
		return page.getLeftRes();
	}

	@Override
	public int getRightResource() {
		return page.getRightRes();
	}

	@Override
	protected View.OnClickListener getLeftListener() {
		return page.getLeftListener();
	}

	@Override
	protected View.OnClickListener getRightListener() {
		return page.getRightListener();
	}
}
