/*
 * Keeps a single, eagerly created registry that stores activities in registration order, so the
 * last entry is the top and lookups scan from the end. Adding, removing and lookups lock on the
 * instance. exit takes a snapshot under the lock and finishes the activities outside it.
 */
package net.duohuo.common;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动栈: 应用中所有存活 Activity 的单例列表。BaseActivity 在创建时加入、结束时移出,
 * exit 时把剩下的全部结束。
 */
public class ActivityTack {

	private static ActivityTack tack = new ActivityTack();

	private final List<Activity> activityList = new ArrayList<Activity>();

	private ActivityTack() {
	}

	public static ActivityTack getInstance() {
		return tack;
	}

	public synchronized void addActivity(Activity activity) {
		// Null and already-registered activities are skipped, so registering twice keeps the first
		// position.
		if (activity != null && !activityList.contains(activity)) {
			activityList.add(activity);
		}
	}

	public synchronized void removeActivity(Activity activity) {
		activityList.remove(activity);
	}

	/**
	 * 结束所有已登记的 Activity。按后进先出的顺序结束, 遍历的是副本, 因为 finish 会回调
	 * removeActivity 修改列表。
	 */
	public void exit(Context context) {
		List<Activity> copy;
		synchronized (this) {
			copy = new ArrayList<Activity>(activityList);
			// Because the list is cleared before finishing, the removeActivity callbacks triggered
			// by finish find nothing left to remove.
			activityList.clear();
		}
		for (int i = copy.size() - 1; i >= 0; i--) {
			Activity activity = copy.get(i);
			// Activities that are already finishing are skipped, so finish is not called on them
			// again.
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/**
	 * 返回类名包含 className 的最近登记的 Activity, 没有则返回 null。
	 */
	public synchronized Activity getActivityByClassName(String className) {
		for (int i = activityList.size() - 1; i >= 0; i--) {
			Activity activity = activityList.get(i);
			// This is a substring match: "Main" matches both a.MainActivity and
			// a.MainListActivity, and the one registered later is returned.
			if (activity.getClass().getName().indexOf(className) >= 0) {
				return activity;
			}
		}
		return null;
	}

	/**
	 * 最后登记(位于最上层)的 Activity, 没有则返回 null。
	 */
	public synchronized Activity getTopActivity() {
		if (activityList.isEmpty()) {
			return null;
		}
		return activityList.get(activityList.size() - 1);
	}
}
