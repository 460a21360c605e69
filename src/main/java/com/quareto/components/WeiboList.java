/*
 * ListView for weibo rows. Both constructors call init, which sets a transparent cache colour
 * hint, so instances from layouts and from code behave alike.
 */
package com.quareto.components;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ListView;

import com.quareto.listener.OnTouchListListener;

/**
 * 微博列表：显示一条条微博的 ListView（微博搜索结果、话题列表），可在布局里直接使用。
 */
public class WeiboList extends ListView implements OnTouchListListener {

	public WeiboList(Context context) {
		super(context);
		init();
	}

	public WeiboList(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// 滚动时不用黑色底色绘制缓存，透明背景上不会闪黑
		setCacheColorHint(Color.TRANSPARENT);
	}
}
