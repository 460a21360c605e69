/*
 * Finds the Activity currently on top: it asks the ActivityManager for the front task first, then
 * falls back to the last Activity recorded in ActivityTack.
 */
package net.duohuo.common.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import java.util.List;

import net.duohuo.common.ActivityTack;

/**
 * 应用运行状态相关的工具。
 */
public class ApplicationUtil {

	/**
	 * 当前最上层任务的栈顶 Activity。系统不提供任务信息时, 退回到 ActivityTack 中最后登记的
	 * Activity; 两者都没有时返回 null。
	 */
	@SuppressWarnings("deprecation")
	public static ComponentName getTopActivityComponentName(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		if (am != null) {
			// Asks only for the most recent task; on newer Android versions this list is limited
			// to the caller's own tasks.
			List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
			if (tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null) {
				return tasks.get(0).topActivity;
			}
		}
		Activity top = ActivityTack.getInstance().getTopActivity();
		if (top != null) {
			return top.getComponentName();
		}
		return null;
	}
}
