/*
 * Application object holding process-wide state. It keeps the signed-in user, read lazily from
 * private SharedPreferences and written by saveMy, and the account and site API clients, which are
 * created lazily. It also keeps a weak reference to the last resumed activity, which the global
 * dialogs attach to. onCreate resets the user cache and registers the lifecycle callbacks that
 * track that activity. isLogin starts the login screen from a background request when nobody is
 * signed in. getMy and saveMy are static synchronized methods, so they share the class lock.
 */
package com.syromex.xweitv;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.quareto.api.Api;
import com.quareto.api.ApiSites;
import com.quareto.api.ApiSitesImpl;
import com.quareto.exceptions.ApiException;
import com.quareto.model.User;
import com.syromex.xweitv.activity.upload.VideoUploadActivity;
import com.syromex.xweitv.activity.weibo.QuaretoLoginActivity;

import net.duohuo.common.DhApplication;
import net.duohuo.common.ValueFix;

import java.lang.ref.WeakReference;

/**
 * 应用入口: 保存登录用户(重启后仍在), 提供账号接口与站点接口, 以及全局的升级提示框和上传视频弹窗。
 */
public class XweiApplication extends DhApplication {

	/** 应用的 Context, onCreate 时赋值 */
	public static Context context;

	/**
	 * getMy and saveMy must use the same file and keys, or a saved user would not be found after a
	 * restart.
	 */
	private static final String PREFS_USER = "user";
	private static final String KEY_TOKEN = "token";
	private static final String KEY_SECRET = "secret";
	private static final String KEY_UID = "uid";
	private static final String KEY_NAME = "name";

	/** 已读出的登录用户; loaded 为 false 时还没从 SharedPreferences 读过 */
	private static User my;
	/**
	 * Kept apart from my so that an empty store is read once: after a load that finds no token, my
	 * stays null and loaded becomes true.
	 */
	private static boolean loaded = false;

	/** 当前处于前台的 Activity, 供全局弹框使用 */
	private static WeakReference<Activity> current;

	/**
	 * Created with the application object, and getVf returns this same instance every time.
	 */
	private final ValueFix valueFix = new MyValueFix();
	/**
	 * Both clients start as null and are created together by initApi on the first getter call for
	 * either one.
	 */
	private Api oauth;
	private ApiSites sites;

	@Override
	public void onCreate() {
		// Set first, because getMy and saveMy read from this static context.
		context = getApplicationContext();
		// 登录用户按这个应用的 SharedPreferences 重新读出
		my = null;
		loaded = false;
		super.onCreate();
		// Tracks the most recently resumed activity; the reference is weak, so the tracking alone
		// does not keep a finished activity in memory.
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			@Override
			public void onActivityResumed(Activity activity) {
				current = new WeakReference<Activity>(activity);
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
				// Clears the reference only when the tracked activity itself is destroyed;
				// destroying a background activity leaves current unchanged.
				if (current != null && current.get() == activity) {
					current = null;
				}
			}

			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			}

			@Override
			public void onActivityStarted(Activity activity) {
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivityStopped(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}
		});
	}

	/**
	 * JsonAdapter 的 "near"/"time" 字段由 MyValueFix 处理
	 */
	@Override
	public ValueFix getVf() {
		return valueFix;
	}

	/**
	 * 初始化账号接口和站点列表接口
	 */
	public void initApi() {
		// Calling this again replaces both clients with new instances.
		oauth = new Api();
		sites = new ApiSitesImpl();
	}

	public Api getOauth() {
		if (oauth == null) {
			// initApi creates both clients, so this first call also prepares getSites.
			initApi();
		}
		return oauth;
	}

	public ApiSites getSites() {
		if (sites == null) {
			initApi();
		}
		return sites;
	}

	/**
	 * The first call reads the stored user through getMy.
	 */
	public boolean HasLoginUser() {
		return getMy() != null;
	}

	/**
	 * 当前登录用户, 未登录返回 null
	 */
	public static synchronized User getMy() {
		// Before onCreate sets context, nothing is read and loaded stays false, so a later call
		// still tries storage.
		if (!loaded && context != null) {
			SharedPreferences sp = context.getSharedPreferences(PREFS_USER, Context.MODE_PRIVATE);
			String token = sp.getString(KEY_TOKEN, null);
			// Only the token decides whether a user is stored; a missing uid reads as 0, and a
			// missing name or secret reads as null.
			if (token != null) {
				my = new User(sp.getInt(KEY_UID, 0), sp.getString(KEY_NAME, null), token,
						sp.getString(KEY_SECRET, null));
			}
			// Set even when no token was found, so storage is read once until onCreate or saveMy
			// changes the state.
			loaded = true;
		}
		return my;
	}

	/**
	 * 保存登录成功的用户, 重启后 getMy() 仍能取到
	 */
	public static synchronized void saveMy(User user) {
		// user and context must be non-null, because both are used below. The cache is updated
		// first, so getMy returns the new user at once, and commit writes the values before
		// returning.
		my = user;
		loaded = true;
		context.getSharedPreferences(PREFS_USER, Context.MODE_PRIVATE).edit()
				.putString(KEY_TOKEN, user.getToken())
				.putString(KEY_SECRET, user.getSecretToken())
				.putInt(KEY_UID, user.getUid())
				.putString(KEY_NAME, user.getUserName())
				.commit();
	}

	/**
	 * 已登录返回 true。未登录时先请求加密 key, 再打开登录页(extras "status"/"message"), 返回 false。
	 */
	public static boolean isLogin(final Context ctx) {
		// ctx can be any Context; its application context is cast to this class.
		final XweiApplication app = (XweiApplication) ctx.getApplicationContext();
		if (app.HasLoginUser()) {
			return true;
		}
		// Bound to the main looper, so the login screen is started on the main thread after the
		// network call.
		final Handler handler = new Handler(Looper.getMainLooper());
		// requestEncryptKey runs on a separate thread, and this method returns false at once
		// without waiting for it.
		new Thread() {
			@Override
			public void run() {
				final Bundle bundle = new Bundle();
				try {
					Api.Status status = app.getOauth().requestEncryptKey();
					// Only RESULT_ERROR counts as failure and adds the built-in message. Any other
					// status sets status to true, and an ApiException sets false with its own
					// message.
					if (status == Api.Status.RESULT_ERROR) {
						bundle.putBoolean("status", false);
						bundle.putString("message", app.getString(R.string.request_key_error));
					} else {
						bundle.putBoolean("status", true);
					}
				} catch (ApiException e) {
					bundle.putBoolean("status", false);
					bundle.putString("message", e.getMessage());
				}
				// The login screen opens in every case; the status and message extras tell it how
				// the key request ended.
				handler.post(new Runnable() {
					@Override
					public void run() {
						Intent it = new Intent(ctx, QuaretoLoginActivity.class);
						it.putExtras(bundle);
						// Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from
						// a context that is not an Activity.
						if (!(ctx instanceof Activity)) {
							it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						}
						ctx.startActivity(it);
					}
				});
			}
		}.start();
		return false;
	}

	/**
	 * 前台的 Activity; 嵌在 ActivityGroup 里的子页面换成它的宿主, 弹框要挂在宿主窗口上
	 */
	private static Activity currentActivity() {
		Activity a = current == null ? null : current.get();
		while (a != null && a.getParent() != null) {
			a = a.getParent();
		}
		return a;
	}

	/**
	 * 在当前页面弹出升级提示: 显示升级说明, 下载按钮用浏览器打开下载地址; 强制升级时不能取消
	 */
	public static void showUpdateDialog(String tips, final String url, Boolean must) {
		final Activity activity = currentActivity();
		// With no tracked activity, the prompt is dropped rather than kept for later.
		if (activity == null) {
			return;
		}
		// A null must is treated as an optional update.
		final boolean force = must != null && must.booleanValue();
		String message = tips;
		// A null or empty tips is replaced by the built-in text for the forced or the optional
		// case.
		if (message == null || message.length() == 0) {
			message = activity.getString(force ? R.string.update_force_info : R.string.update_info);
		}
		// A forced update can't be cancelled and gets no cancel button, so the download button is
		// the only way to close it.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity)
				.setTitle(R.string.update_title)
				.setMessage(message)
				.setCancelable(!force)
				.setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Opens the URL with whatever app handles ACTION_VIEW for it.
						Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						activity.startActivity(it);
					}
				});
		if (!force) {
			builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		}
		builder.show();
	}

	/**
	 * 上传视频弹窗: 拍摄(VideoUploadActivity)、从相册选择(结果回到 activity 的 onActivityResult, 请求码 reqCode)、取消。
	 *
	 * @param id        活动或群组 id, 为空则不指定
	 * @param isGroup   id 是否是群组
	 * @param voiceType 好声音的类型(1 唱功, 2 创意, 3 搞怪), 可为空
	 * @param name      活动或群组的名称
	 */
	public static void showUploadDialog(final Activity activity, View anchor, final String id,
			final boolean isGroup, final Integer voiceType, final String name, final int reqCode) {
		// Inflated without a parent because the PopupWindow supplies its own container; the popup
		// fills the screen, so its tinted background covers everything.
		final View view = LayoutInflater.from(activity).inflate(R.layout.alert_dialog, null);
		final PopupWindow pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		// The ARGB value is black at about half opacity, which dims the screen behind the buttons.
		pop.setBackgroundDrawable(new ColorDrawable(0x80000000));
		pop.setOutsideTouchable(true);

		Button shoot = (Button) view.findViewById(R.id.btn_take_photo);
		Button pick = (Button) view.findViewById(R.id.btn_pick_photo);
		Button cancel = (Button) view.findViewById(R.id.btn_cancel);
		shoot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
				// id, isGroup and name are always added, with id and name possibly null; voiceType
				// is added only when given, so the receiver can tell when it is absent.
				Intent it = new Intent(activity, VideoUploadActivity.class);
				it.putExtra("id", id);
				it.putExtra("isGroup", isGroup);
				it.putExtra("name", name);
				if (voiceType != null) {
					it.putExtra("voiceType", voiceType.intValue());
				}
				activity.startActivity(it);
			}
		});
		pick.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
				// The picked video comes back to the given activity's onActivityResult under
				// reqCode.
				Intent it = new Intent(Intent.ACTION_PICK);
				it.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*");
				activity.startActivityForResult(it, reqCode);
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});
		// 点到按钮区域之外就关闭
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A release above the top of pop_layout closes the popup. Returning true consumes
				// every touch that reaches the backdrop, so it does not pass through.
				int top = view.findViewById(R.id.pop_layout).getTop();
				if (event.getAction() == MotionEvent.ACTION_UP && event.getY() < top) {
					pop.dismiss();
				}
				return true;
			}
		});
		// The anchor only provides the window to attach to; the full-screen popup is placed at the
		// bottom center with no offset.
		pop.showAtLocation(anchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
}
