/*
 * Hosts the main screen as an ActivityGroup: a custom title bar, a content frame holding the
 * embedded IndexActivity, and a five-button tab bar below. The home tab swaps the index page into
 * the frame. Channel, events and more open separate activities. The camera tab shows the upload
 * dialog, whose picked video returns through onActivityResult and opens UploadActivity. Back key
 * events are routed to the embedded page instead of closing this host.
 */
package com.syromex.xweitv.activity.weibo;

import android.app.ActivityGroup;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.syromex.xweitv.R;
import com.syromex.xweitv.XweiApplication;
import com.syromex.xweitv.activity.CategoryIndexActivity;
import com.syromex.xweitv.activity.IndexActivity;
import com.syromex.xweitv.activity.more.SettingActivity;
import com.syromex.xweitv.activity.pub.PubTimeActivity;
import com.syromex.xweitv.activity.upload.UploadActivity;

import net.duohuo.common.ActivityTack;

/**
 * 主界面: 自定义标题栏下嵌着首页(IndexActivity, 它把标题画到这里的标题栏上),
 * 底部 R.layout.tabbar 的五个按钮: 首页、频道、拍摄上传、活动、更多。
 */
@SuppressWarnings("deprecation")
public class QuaretoHome extends ActivityGroup implements View.OnClickListener {

	/** 上传弹窗里"选择视频"的请求码 */
	private static final int SELECT_VIDEO = 2;
	/**
	 * Id under which LocalActivityManager keeps the embedded index page.
	 */
	private static final String TAB_HOME = "home";

	private FrameLayout container;
	private View homeButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requested before setContentView, as the window requires; setFeatureInt then installs the
		// title layout after the content is set.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setTheme(R.style.titleTheme);

		// A vertical layout where the frame has zero height and weight 1, so it fills all space
		// the tab bar leaves.
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		container = new FrameLayout(this);
		root.addView(container, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		// Inflated against root without attaching, so the tabbar layout's own params are kept when
		// it is added below the frame.
		View tabbar = getLayoutInflater().inflate(R.layout.tabbar, root, false);
		root.addView(tabbar);
		setContentView(root);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);

		homeButton = findViewById(R.id.main_tab_home);
		homeButton.setOnClickListener(this);
		findViewById(R.id.main_tab_weibo).setOnClickListener(this);
		findViewById(R.id.main_tab_camera).setOnClickListener(this);
		findViewById(R.id.main_tab_msg).setOnClickListener(this);
		findViewById(R.id.main_tab_more).setOnClickListener(this);

		// 登记到活动栈, 首页的退出确认经由它结束整个应用
		ActivityTack.getInstance().addActivity(this);
		showHome();
	}

	@Override
	protected void onDestroy() {
		ActivityTack.getInstance().removeActivity(this);
		super.onDestroy();
	}

	/**
	 * 把首页放进内容区
	 */
	private void showHome() {
		Intent it = new Intent(this, IndexActivity.class);
		// The index page's window is started or fetched under TAB_HOME, and its decor view is the
		// view placed in the frame.
		View page = getLocalActivityManager().startActivity(TAB_HOME, it).getDecorView();
		// A view can't be added while it already has a parent, so the frame is cleared and
		// refilled only when the page isn't already in it.
		if (page.getParent() != container) {
			container.removeAllViews();
			container.addView(page, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		homeButton.setSelected(true);
	}

	@Override
	public void onClick(View v) {
		Intent it = null;
		switch (v.getId()) {
		case R.id.main_tab_home:
			showHome();
			break;
		case R.id.main_tab_weibo:
			it = new Intent(this, CategoryIndexActivity.class);
			break;
		case R.id.main_tab_camera:
			// Passes SELECT_VIDEO so a video picked from the dialog comes back to this activity's
			// onActivityResult.
			XweiApplication.showUploadDialog(this, v, null, false, null, null, SELECT_VIDEO);
			break;
		case R.id.main_tab_msg:
			it = new Intent(this, PubTimeActivity.class);
			break;
		case R.id.main_tab_more:
			it = new Intent(this, SettingActivity.class);
			break;
		}
		// Home and camera leave it null, because both act in place instead of opening a page.
		if (it != null) {
			startActivity(it);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	/**
	 * 从上传弹窗选了视频: 打开上传页(没有指定活动, 由上传页去选)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful pick carrying data continues; a cancelled pick or another request code
		// is ignored.
		if (requestCode == SELECT_VIDEO && resultCode == RESULT_OK && data != null) {
			Uri uri = data.getData();
			// The returned content URI is resolved to a file path through the media store's DATA
			// column and sent to UploadActivity as "PATH".
			Cursor cursor = getContentResolver().query(uri, null, null, null, null);
			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						Intent it = new Intent(this, UploadActivity.class);
						it.putExtra("PATH", cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA)));
						startActivity(it);
					}
				} finally {
					// Closed in finally, so the cursor is released even when moveToFirst fails or
					// starting the activity throws.
					cursor.close();
				}
			}
		}
	}

	/**
	 * 返回键交给当前的子页面(首页的退出确认), 宿主自己不处理
	 */
	private boolean backToChild(KeyEvent event) {
		// The page currently shown in the frame; when there is none, false lets the default back
		// handling run.
		android.app.Activity child = getLocalActivityManager().getCurrentActivity();
		if (child == null) {
			return false;
		}
		// Only the press is forwarded to the child, yet true is returned for both press and
		// release, so neither reaches this host's own back handling.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			child.onKeyDown(KeyEvent.KEYCODE_BACK, event);
		}
		return true;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Catching back here, before normal dispatch, keeps the host from finishing when a child
		// page exists.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && backToChild(event)) {
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The same routing applies if a back key arrives directly as onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_BACK && backToChild(event)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		// A synthetic press is forwarded; the host finishes only when no child page is present.
		if (!backToChild(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))) {
			super.onBackPressed();
		}
	}
}
