/*
 * Builds a title bar whose centre is a horizontal row of three buttons: at-me, comment and
 * message. The constructor sets the bar background and calls setView in CENTER_ONLY mode with the
 * activity's centre value. addCenterText, an override of CustomTitle, creates the buttons and
 * returns them in a new row. The hosting activity supplies the tab flag and each button's click
 * listener, so it must be both a QuaretoAbstractActivity and a QuaretoMessage.
 */
package com.quareto.components;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.syromex.xweitv.R;
import com.syromex.xweitv.activity.weibo.QuaretoAbstractActivity;
import com.syromex.xweitv.activity.weibo.QuaretoMessage;

public class WeiboMsgTitle extends CustomTitle {
	private Button atButton;
	private Button messageButton;
	private Button commentButton;
	private int leftButtonResource;
	private int rightButtonResource;
	public static final int AT_ME = 444;
	public static final int AT_COMMENT = 555;
	public static final int AT_MESSAGE = 666;
	private Activity context;

	/**
	 * The activity passed in must be a QuaretoAbstractActivity, or the cast throws before any
	 * view is built.
	 */
	public WeiboMsgTitle(Activity context, int mode) {
		super(context, ((QuaretoAbstractActivity) context).isInTab());
		QuaretoAbstractActivity activity = (QuaretoAbstractActivity) context;
		this.context = context;
		// This is the layout field inherited from CustomTitle, not the local row built in
		// addCenterText.
		layout.setBackgroundResource(R.drawable.add_weibo_bottom_bg);
		setView(activity.getTitleCenter(), CENTER_ONLY, mode);
	}

	@Override
	public int getRightResource() {
		return rightButtonResource;
	}

	@Override
	protected View addCenterText(String text,
			android.view.View.OnClickListener listener, int mode) {
		LinearLayout.LayoutParams lpCenter = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// A local row that shadows the inherited layout field; it becomes the returned centre
		// view.
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setLayoutParams(lpCenter);
		atButton = new Button(context);
		commentButton = new Button(context);
		messageButton = new Button(context);
		// All three buttons get the same 5-pixel top padding, white text and 14sp text, so they
		// line up alike.
		commentButton.setPadding(0, 5, 0, 0);
		atButton.setPadding(0, 5, 0, 0);
		messageButton.setPadding(0, 5, 0, 0);
		atButton.setTextColor(context.getResources().getColor(
				net.duohuo.common.R.color.white));
		commentButton.setTextColor(context.getResources().getColor(
				net.duohuo.common.R.color.white));
		messageButton.setTextColor(context.getResources().getColor(
				net.duohuo.common.R.color.white));
		atButton.setTextSize(14);
		commentButton.setTextSize(14);
		messageButton.setTextSize(14);
		// The at-me button alone starts with the current-state drawable; the other two get their
		// plain ones.
		atButton.setBackgroundResource(R.drawable.headbar_at_current);
		commentButton.setBackgroundResource(R.drawable.headbar_weibo);
		messageButton.setBackgroundResource(R.drawable.headbar_sixin);
		// These public constants give each button a fixed id, so it can be found with
		// findViewById.
		atButton.setId(AT_ME);
		commentButton.setId(AT_COMMENT);
		messageButton.setId(AT_MESSAGE);
		// The activity must also implement QuaretoMessage. Each listener gets its tab index (0, 1
		// or 2), the other two buttons, and then its own button last.
		atButton.setOnClickListener(((QuaretoMessage) context)
				.getButtonListener(0, commentButton, messageButton,
						atButton));
		commentButton.setOnClickListener(((QuaretoMessage) context)
				.getButtonListener(1, atButton, messageButton,
						commentButton));
		messageButton.setOnClickListener(((QuaretoMessage) context)
				.getButtonListener(2, atButton, commentButton,
						messageButton));
		// Added in the order 0, 1, 2, matching the indexes passed to getButtonListener.
		layout.addView(atButton);
		layout.addView(commentButton);
		layout.addView(messageButton);
		return layout;
	}

	@Override
	public int getLeftResource() {
		return leftButtonResource;
	}
}
