/*
 * Shows the new post screen and exposes its body field as the public edit, so helpers can insert
 * mentions and topics into it.
 */
package com.syromex.xweitv.activity.weibo;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;

import com.syromex.xweitv.R;

/**
 * 发微博的编辑页: edit 是正文编辑框, AtHelper / TopicHelper 往里插入 @ 和 #话题# 提示。
 */
public class QuaretoCreate extends Activity {

	/** 正文编辑框(R.id.send_content) */
	public EditText edit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_new);
		setTitle(R.string.title_activity_add_weibo);
		// edit stays null until onCreate has run, so helpers must not touch it before then.
		edit = (EditText) findViewById(R.id.send_content);
	}
}
