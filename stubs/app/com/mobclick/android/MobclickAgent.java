// Stand-in for an analytics SDK: it only counts and logs page sessions locally, nothing is sent.
package com.mobclick.android;

import android.content.Context;
import android.util.Log;

/**
 * 统计 SDK 的替身: onResume/onPause 只在本地计数并写日志。
 */
public class MobclickAgent {

	private static final String TAG = "MobclickAgent";

	private static int resumes;
	private static int pauses;

	public static synchronized void onResume(Context context) {
		resumes++;
		Log.d(TAG, "session start " + context.getClass().getName() + " #" + resumes);
	}

	public static synchronized void onPause(Context context) {
		pauses++;
		Log.d(TAG, "session end " + context.getClass().getName() + " #" + pauses);
	}
}
