/*
 * Shows a user's page through the base title-bar flow: it picks the uid from the extras, displays
 * a name, and opens that user's groups or events with the uid forwarded.
 */
package com.syromex.xweitv.activity.weibo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quareto.components.CustomTitle;
import com.quareto.components.LeftAndRightTitle;
import com.quareto.model.User;
import com.syromex.xweitv.R;
import com.syromex.xweitv.XweiApplication;
import com.syromex.xweitv.activity.group.GroupForUserActivity;
import com.syromex.xweitv.activity.pub.PubForUserAddedActivity;

/**
 * 用户页(extra "uid", 默认是登录用户): 显示用户名, 两个按钮打开该用户参加的群组和活动。
 */
public class QuaretoUserInfo extends QuaretoAbstractActivity implements View.OnClickListener {

	private int uid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The base onCreate runs first, so data already holds the extras when uid is read.
		super.onCreate(savedInstanceState);
		User my = XweiApplication.getMy();
		// Without a "uid" extra the logged-in user is shown, or 0 when no one is logged in.
		uid = data.getInt("uid", my == null ? 0 : my.getUid());
		((TextView) findViewById(R.id.user_name)).setText(getUserName());
		findViewById(R.id.added_group_button).setOnClickListener(this);
		findViewById(R.id.added_activity_button).setOnClickListener(this);
	}

	/**
	 * 只知道登录用户的名字, 别的用户显示为 "用户 uid"
	 */
	private String getUserName() {
		User my = XweiApplication.getMy();
		// Only the logged-in user's name is known here; a null name also falls through to the
		// placeholder.
		if (my != null && my.getUid() == uid && my.getUserName() != null) {
			return my.getUserName();
		}
		// For example, uid 42 displays as "用户 42".
		return "用户 " + uid;
	}

	@Override
	public void onClick(View v) {
		Intent it;
		// The group button opens the user's groups; any other clicked view opens the events they
		// joined.
		if (v.getId() == R.id.added_group_button) {
			it = new Intent(this, GroupForUserActivity.class);
		} else {
			it = new Intent(this, PubForUserAddedActivity.class);
		}
		it.putExtra("uid", uid);
		startActivity(it);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.userinfo;
	}

	@Override
	public String getTitleCenter() {
		return "用户信息";
	}

	@Override
	protected CustomTitle setCustomTitle() {
		// The second argument is 0, the same value that hides a button in getRightRes.
		return new LeftAndRightTitle(this, 0);
	}
}
