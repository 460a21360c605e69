package com.syromex.xweitv.activity.weibo;

import android.view.View;
import android.widget.Button;

import com.quareto.components.CustomTitle;
import com.quareto.components.WeiboMsgTitle;

/**
 * 微博消息页的基类: 标题栏是 WeiboMsgTitle 的三个标签(@我的、评论、私信),
 * 子类用 getButtonListener 给出每个标签的点击处理。
 */
public abstract class QuaretoMessage extends QuaretoAbstractActivity {

	/**
	 * @param tabIndex 0 @我的, 1 评论, 2 私信
	 * @param other1   另一个标签按钮
	 * @param other2   另一个标签按钮
	 * @param self     本标签按钮
	 */
	public abstract View.OnClickListener getButtonListener(int tabIndex, Button other1,
			Button other2, Button self);

	@Override
	protected CustomTitle setCustomTitle() {
		// The title always opens on the @me tab; switching tabs goes through getButtonListener.
		return new WeiboMsgTitle(this, WeiboMsgTitle.AT_ME);
	}
}
