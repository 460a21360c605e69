/*
 * Runs posted Runnables one at a time, in the order posted, on a single looper thread shared by
 * the whole process. The first getInstance call creates the thread, starts it and attaches the
 * Handler. Later calls return the same instance and ignore their app argument. post works only
 * after getInstance has run, because the handler is created there.
 */
package com.quareto.concurrent;

import android.os.Handler;
import android.os.HandlerThread;

import com.syromex.xweitv.XweiApplication;

/**
 * 列表适配器共用的后台线程：刷新、翻页、搜索这些要联网的工作按提交顺序在这里执行，
 * 并能取得应用对象（getApp()）以拿到接口客户端。整个进程只有一个，第一次使用时启动。
 */
public final class Worker extends HandlerThread {

	private static Worker instance;

	private final XweiApplication app;
	private Handler handler;

	private Worker(XweiApplication app) {
		super("quareto-worker");
		this.app = app;
	}

	/** 取得（必要时创建并启动）共用的后台线程。 */
	public static synchronized Worker getInstance(XweiApplication app) {
		if (instance == null) {
			instance = new Worker(app);
			// start() must come first, because getLooper() waits for the started thread to prepare
			// its looper.
			instance.start();
			instance.handler = new Handler(instance.getLooper());
		}
		return instance;
	}

	public XweiApplication getApp() {
		return app;
	}

	/** 在后台线程上执行 job。 */
	public void post(Runnable job) {
		handler.post(job);
	}
}
