/*
 * Posts a status-bar notification that opens a given Activity when tapped. The PendingIntent
 * request code and the notification id are both the hash of the target class name, so a new
 * notification for the same Activity replaces the earlier one together with its extras. On Android
 * O and later one default-importance channel is created on first use. The small icon is the
 * application's configured notify icon, else the app icon, else a platform chat icon.
 */
package net.duohuo.common.notifi;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import net.duohuo.common.DhApplication;

/**
 * 状态栏通知: 显示标题和内容, 点击后打开指定的 Activity。
 */
public class Notifier {

	private static final String CHANNEL_ID = "duohuo_notify";
	private static final String CHANNEL_NAME = "消息通知";

	private final Context context;
	private final NotificationManager manager;

	public Notifier(Context context) {
		// Keeps the application context where there is one, so the Notifier does not hold on to an
		// Activity.
		this.context = context.getApplicationContext() != null ? context.getApplicationContext()
				: context;
		this.manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * 发出一条通知, 同一目标 Activity 的通知会相互替换。
	 * 
	 * @param title  标题
	 * @param msg    内容
	 * @param extras 打开目标 Activity 时附带的参数, 可为 null
	 * @param target 点击通知后打开的 Activity
	 */
	@SuppressWarnings("deprecation")
	public void notify(String title, String msg, Bundle extras, Class<?> target) {
		if (manager == null) {
			return;
		}
		Intent intent = new Intent(context, target);
		// NEW_TASK is required to start an Activity from a non-Activity context; SINGLE_TOP avoids
		// a second copy when it is already on top.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		if (extras != null) {
			intent.putExtras(extras);
		}
		// UPDATE_CURRENT puts the new extras into an existing PendingIntent with the same request
		// code; IMMUTABLE is added from API 23.
		int flags = PendingIntent.FLAG_UPDATE_CURRENT;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			flags |= PendingIntent.FLAG_IMMUTABLE;
		}
		// Two calls with the same target class get the same id, so the second replaces the first.
		int notifyId = target.getName().hashCode();
		PendingIntent pending = PendingIntent.getActivity(context, notifyId, intent, flags);

		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Creation is skipped when the channel already exists; once created, its settings are
			// kept by the system.
			if (manager.getNotificationChannel(CHANNEL_ID) == null) {
				manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
						CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT));
			}
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setSmallIcon(getIconId()).setContentTitle(title).setContentText(msg)
				.setTicker(title).setContentIntent(pending).setAutoCancel(true)
				.setWhen(System.currentTimeMillis());
		manager.notify(notifyId, builder.build());
	}

	/**
	 * 应用设置的通知图标, 没有设置时用应用图标。
	 */
	private int getIconId() {
		int icon = 0;
		DhApplication app = DhApplication.getInstance();
		if (app != null) {
			icon = app.getNotifyIconId();
		}
		if (icon == 0) {
			icon = context.getApplicationInfo().icon;
		}
		if (icon == 0) {
			icon = android.R.drawable.stat_notify_chat;
		}
		return icon;
	}
}
