/*
 * Base for pages with a custom title bar. Creation requests the title feature, inflates
 * getLayoutId(), records the page in ActivityTack, stores the intent extras in data, injects
 * @ViewInject fields, and finally asks the subclass for its CustomTitle. Subclasses supply the
 * layout, the title text and the title object. The overridable getters (left/right icons and
 * listeners, isInTab, getListView) describe the bar's buttons. The class also provides a network
 * check and two dialogs: a network prompt and an exit confirmation.
 */
package com.syromex.xweitv.activity.weibo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.quareto.components.CustomTitle;
import com.quareto.listener.OnTouchListListener;
import com.syromex.xweitv.R;

import net.duohuo.common.ActivityTack;
import net.duohuo.common.inject.ViewInject;

import java.lang.reflect.Field;

/**
 * 带自定义标题栏的页面基类: 设置标题主题和布局(getLayoutId), 保存 intent 的 extras,
 * 注入 @ViewInject 字段, 用 setCustomTitle() 画标题栏。在 tab 里的页面(onCreateDefault)
 * 把标题画到宿主的标题栏上。
 */
public abstract class QuaretoAbstractActivity extends Activity {

	/** intent 带来的 extras(没有时为空 Bundle) */
	protected Bundle data;

	/** 为 true 时页面回到前台后刷新一次头部 */
	public boolean sendFlag = false;

	/**
	 * Set at the end of creation and replaced by initTitle.
	 */
	protected CustomTitle title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A normal top-level page always takes the full path that sets up its own title bar.
		createWithTitle(savedInstanceState);
	}

	private void createWithTitle(Bundle savedInstanceState) {
		// Order matters: the window feature must be requested before setContentView, and
		// setFeatureInt only after it. initData comes before setCustomTitle so the title code can
		// read data and the injected views.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setTheme(R.style.titleTheme);
		setContentView(getLayoutId());
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		initData();
		title = setCustomTitle();
	}

	/**
	 * tab 里的子页面用的 onCreate: 嵌在宿主窗口里(没有自己的标题栏), 标题画到宿主的标题栏上;
	 * 单独打开、没有宿主时按普通页面处理。
	 */
	protected void onCreateDefault(Bundle savedInstanceState) {
		// A null container means the window isn't embedded in a host, so the page builds its own
		// title bar as in onCreate.
		if (getWindow().getContainer() == null) {
			createWithTitle(savedInstanceState);
			return;
		}
		// An embedded page requests no title feature; its title object is still built, through
		// setCustomTitle, after initData.
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId());
		initData();
		title = setCustomTitle();
	}

	@Override
	protected void onDestroy() {
		// Removing the page here balances the addActivity in initData, so the stack holds only
		// live pages.
		ActivityTack.getInstance().removeActivity(this);
		super.onDestroy();
	}

	private void initData() {
		// 登记到活动栈, 退出应用时一起结束
		ActivityTack.getInstance().addActivity(this);
		// getExtras is null when the intent carries no extras; an empty Bundle is put in its place
		// so subclasses can read data without null checks.
		data = getIntent().getExtras();
		if (data == null) {
			data = new Bundle();
		}
		injectViews();
	}

	/**
	 * 给标了 @ViewInject(id = …) 的字段赋上 findViewById 的结果(包括父类里的字段)
	 */
	private void injectViews() {
		Class<?> cls = getClass();
		// getDeclaredFields returns only a class's own fields, so the loop climbs from the
		// concrete class up to, but not including, this base to reach annotated fields in
		// intermediate superclasses.
		while (cls != null && cls != QuaretoAbstractActivity.class) {
			for (Field field : cls.getDeclaredFields()) {
				ViewInject inject = field.getAnnotation(ViewInject.class);
				if (inject == null) {
					continue;
				}
				try {
					field.setAccessible(true);
					// Runs after setContentView; findViewById returns null when the id isn't in
					// this layout, and that null is stored as-is.
					field.set(this, findViewById(inject.id()));
				} catch (IllegalAccessException e) {
					// An inaccessible field aborts creation rather than leaving a view unset
					// without notice.
					throw new IllegalStateException("cannot inject " + field, e);
				}
			}
			cls = cls.getSuperclass();
		}
	}

	/**
	 * 重画标题栏; 在 tab 里时画到宿主的标题栏上
	 */
	protected void initTitle() {
		// Lets a subclass rebuild the bar after its state changes, for example after the title
		// text changes.
		title = setCustomTitle();
	}

	protected abstract int getLayoutId();

	public abstract String getTitleCenter();

	protected abstract CustomTitle setCustomTitle();

	/**
	 * 左按钮图片, 默认是返回; 0 为不显示
	 */
	public int getLeftRes() {
		// A title implementation reads this icon; returning 0 hides the left button.
		return R.drawable.top_banner_back_icon;
	}

	/**
	 * 右按钮图片, 默认 0 不显示
	 */
	public int getRightRes() {
		// 0 means no right button unless a subclass overrides this.
		return 0;
	}

	/**
	 * 左按钮默认关闭页面
	 */
	public View.OnClickListener getLeftListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		};
	}

	public View.OnClickListener getRightListener() {
		// No right-button action unless a subclass supplies one.
		return null;
	}

	public boolean isInTab() {
		return false;
	}

	public OnTouchListListener getListView() {
		return null;
	}

	/**
	 * 刷新头部, 默认为空
	 */
	public void refreshHeader() {
	}

	/**
	 * 判断网络是否可用
	 */
	public boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		// Only an active Wi-Fi, mobile or Ethernet network counts as available; no active network,
		// or any other type, gives false.
		return activeNetInfo != null && (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI
				|| activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE
				|| activeNetInfo.getType() == ConnectivityManager.TYPE_ETHERNET);
	}

	/**
	 * 在 tab 里时对话框挂到宿主窗口上
	 */
	private Activity dialogContext() {
		// An embedded page has the host as its parent, and a dialog needs that window to show; a
		// top-level page uses itself.
		return getParent() != null ? getParent() : this;
	}

	/**
	 * 显示网络不可用的提示窗口: 确定打开网络设置, 取消关闭
	 */
	public void showNetworkDialog() {
		AlertDialog networkDialog = new AlertDialog.Builder(dialogContext())
				.setTitle(R.string.network_not_available)
				.setMessage(R.string.open_network)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
						// Needed because the settings screen may be started from a non-activity
						// context path; it opens in its own task.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		// Returning true for the search key consumes it, so search can't act on the dialog; every
		// other key goes through as usual.
		networkDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// 屏蔽搜索键
				return keyCode == KeyEvent.KEYCODE_SEARCH;
			}
		});
		// Tapping outside doesn't close the prompt, so the user must choose confirm or cancel.
		networkDialog.setCanceledOnTouchOutside(false);
		networkDialog.show();
	}

	/**
	 * 按返回键时的退出确认: 确定结束整个应用
	 */
	public void dialog() {
		new AlertDialog.Builder(dialogContext())
				.setTitle(R.string.dialog_alert)
				.setMessage(R.string.exit)
				.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Ends every activity recorded in ActivityTack, not just this page.
						ActivityTack.getInstance().exit(QuaretoAbstractActivity.this);
					}
				})
				.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}
}
