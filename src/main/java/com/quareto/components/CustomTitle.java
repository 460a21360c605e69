/*
 * Title bar controller bound to an existing R.layout.title view. The constructor finds that view
 * in the activity window, or in its container window for a page hosted in a tab, resets its
 * background and caches the buttons, text and logo. setView redraws the bar, asking subclass hooks
 * for button images, listeners and the center view. It first removes any center view it added
 * earlier, so repeated redraws do not stack. The default hooks give no buttons and a plain text
 * title.
 */
package com.quareto.components;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syromex.xweitv.R;

/**
 * 自定义标题栏: 在 R.layout.title 的标题栏里放左按钮、中间内容和右按钮。
 * 页面在 tab 里时(inTab)画到宿主 Activity 的标题栏上。
 */
public abstract class CustomTitle {

	/** setView 的 flag: 左右按钮都显示 */
	public static final int SHOW_ALL = 0;
	/** 不显示右按钮 */
	public static final int NO_RIGHT = 1;
	/** 不显示左按钮 */
	public static final int NO_LEFT = 2;
	/** 只显示中间内容 */
	public static final int CENTER_ONLY = NO_LEFT | NO_RIGHT;

	/**
	 * Marks views that setView adds to the center, so the next redraw can find and remove them.
	 */
	private static final String CENTER_TAG = "custom_title_center";

	protected Activity activity;
	/** 标题栏根视图(R.id.custom_title_layout) */
	protected View layout;
	protected ImageButton leftButton;
	protected ImageButton rightButton;
	protected TextView titleText;
	protected ImageView logo;

	public CustomTitle(Activity activity, boolean inTab) {
		this.activity = activity;
		// 嵌在宿主里的页面没有自己的标题栏, 用宿主窗口的
		Window window = activity.getWindow();
		// When the page has no container window, its own window is searched even if inTab is true.
		if (inTab && window.getContainer() != null) {
			window = window.getContainer();
		}
		layout = window.findViewById(R.id.custom_title_layout);
		if (layout == null) {
			// Fails at construction instead of later, when the first button lookup would throw a
			// NullPointerException.
			throw new IllegalStateException("no title bar R.layout.title for " + activity);
		}
		// 标题栏可能被别的页面改过背景(如 WeiboMsgTitle), 先恢复默认
		layout.setBackgroundResource(R.drawable.top_banner_bg);
		leftButton = (ImageButton) layout.findViewById(R.id.top_banner_left_button);
		rightButton = (ImageButton) layout.findViewById(R.id.top_banner_right_button);
		titleText = (TextView) layout.findViewById(R.id.top_banner_title);
		logo = (ImageView) layout.findViewById(R.id.top_banner_logo);
	}

	/**
	 * 左按钮图片, 0 为没有左按钮
	 */
	public int getLeftResource() {
		return 0;
	}

	/**
	 * 右按钮图片, 0 为没有右按钮
	 */
	public int getRightResource() {
		return 0;
	}

	protected View.OnClickListener getLeftListener() {
		return null;
	}

	protected View.OnClickListener getRightListener() {
		return null;
	}

	/**
	 * 中间的文字标题; 子类可换成自己的视图(返回新视图时它会被放到标题栏中间)
	 */
	protected View addCenterText(String text, View.OnClickListener listener, int mode) {
		titleText.setText(text);
		titleText.setOnClickListener(listener);
		return titleText;
	}

	/**
	 * 重画标题栏
	 *
	 * @param title 中间文字
	 * @param flag  SHOW_ALL / NO_RIGHT / NO_LEFT / CENTER_ONLY
	 * @param mode  交给 addCenterText 的模式
	 */
	protected void setView(String title, int flag, int mode) {
		// 同一个标题栏会被多次重画(tab 的子页面、onResume), 先去掉上次加的中间视图
		View old = layout.findViewWithTag(CENTER_TAG);
		// Repeats until no tagged view remains.
		while (old != null) {
			((RelativeLayout) layout).removeView(old);
			old = layout.findViewWithTag(CENTER_TAG);
		}
		// Returns to the text state, so an image from setCenterImage or an earlier custom center
		// does not linger.
		logo.setVisibility(View.GONE);
		titleText.setVisibility(View.VISIBLE);
		titleText.setOnClickListener(null);

		// Example: flag NO_RIGHT (1) keeps the left image and forces 0 on the right, which hides
		// that button; CENTER_ONLY (3) hides both.
		setButton(leftButton, (flag & NO_LEFT) == 0 ? getLeftResource() : 0, getLeftListener());
		setButton(rightButton, (flag & NO_RIGHT) == 0 ? getRightResource() : 0, getRightListener());

		// The listener passed is null, so a title set this way is not clickable unless a
		// subclass's addCenterText attaches its own listener.
		View center = addCenterText(title, null, mode);
		// Only a view other than titleText is added; the text view is then hidden, and the new
		// view is centred in the bar and tagged for the next removal.
		if (center != null && center != titleText) {
			titleText.setVisibility(View.GONE);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			center.setTag(CENTER_TAG);
			((RelativeLayout) layout).addView(center, lp);
		}
	}

	/**
	 * 中间显示图片而不是文字
	 */
	protected void setCenterImage(int res) {
		titleText.setVisibility(View.GONE);
		logo.setImageResource(res);
		logo.setVisibility(View.VISIBLE);
	}

	private void setButton(ImageButton button, int res, View.OnClickListener listener) {
		if (res == 0) {
			// INVISIBLE keeps the space the button occupies in the layout.
			button.setVisibility(View.INVISIBLE);
			button.setOnClickListener(null);
		} else {
			button.setImageResource(res);
			button.setVisibility(View.VISIBLE);
			button.setOnClickListener(listener);
		}
	}
}
