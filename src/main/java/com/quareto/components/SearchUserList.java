/*
 * ListView for user search results. Its only behaviour of its own is a transparent cache colour
 * hint, set by both constructors through init, so instances inflated from layouts and instances
 * built in code match.
 */
package com.quareto.components;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ListView;

import com.quareto.listener.OnTouchListListener;

/**
 * 用户搜索结果列表：每行一个用户（头像、用户名）的 ListView，可在布局里直接使用。
 */
public class SearchUserList extends ListView implements OnTouchListListener {

	public SearchUserList(Context context) {
		super(context);
		init();
	}

	public SearchUserList(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// 滚动时不用黑色底色绘制缓存，透明背景上不会闪黑
		setCacheColorHint(Color.TRANSPARENT);
	}
}
