/*
 * Runs one Task on a Timer thread from service creation until destroy. Each result is handed to a
 * Handler on the main thread, the thread the service and its handler field are created on. There
 * each result is saved in the "task" shared preferences under the task's name. If the top activity
 * matches one of the task's refClass names and implements ActivityRefreshAware, it is refreshed;
 * otherwise a notification may be posted. The task comes from getTaskWork, which builds a fixed
 * one here.
 */
package net.duohuo.common.service;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

import net.duohuo.common.ActivityTack;
import net.duohuo.common.notifi.Notifier;
import net.duohuo.common.util.ApplicationUtil;
import net.duohuo.common.util.LogUtil;

@SuppressLint("HandlerLeak")
public class TaskService extends Service {

	public static String taskShare = "task";
	Task task;
	Timer timer;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// onCreate runs once per service instance, so repeated start requests do not schedule the
		// task again.
		doTask();
	}

	@Override
	public void onDestroy() {
		// The timer thread would otherwise keep running the task for a service that is gone.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	@SuppressLint("HandlerLeak")
	public void doTask() {

		task = getTaskWork();
		if (task == null) {
			LogUtil.e(TaskService.class, "没有初始化task");
			return;
		}
		timer = new Timer();
		// A begin date takes precedence over delay; with a 1000 ms period the job then repeats
		// every second after that date.
		if (task.getBegin() != null) {
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					 // Runs on the Timer's background thread; the result is posted to the handler
					 // so that preferences and activity calls happen on the main thread.
					 String result = task.doTask();
					 Message msg = handler.obtainMessage();
					 msg.obj = result;
					 handler.sendMessage(msg);
				}
			}, task.getBegin(), task.getPeriod());
		} else {
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					 String result = task.doTask();
					 Message msg = handler.obtainMessage();
					 msg.obj = result;
					 handler.sendMessage(msg);
				}
			}, task.getDelay(), task.getPeriod());

		}
	}

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			String result = (String) msg.obj;
			SharedPreferences share = getSharedPreferences(taskShare,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor ed = share.edit();
			// The stored value is overwritten on every run, so it always holds the latest result
			// for this task name.
			ed.putString(task.getTaskName(), result);
			ed.commit();
			String[] refClasses = task.getRefClass();
			if (refClasses != null) {
				ComponentName name = ApplicationUtil
						.getTopActivityComponentName(TaskService.this);
				for(int i = 0 ; i < refClasses.length ; i++){
					String className = refClasses[i];
					// Substring match on the top activity's class name (none when no screen is
					// open); refreshing the first matching aware activity suppresses the
					// notification.
					if(name != null && name.getClassName().indexOf(className)>=0){
						Activity ac = ActivityTack.getInstance().getActivityByClassName(className);
						if(ac instanceof ActivityRefreshAware){
							ActivityRefreshAware aca = (ActivityRefreshAware)ac;
							aca.onRefresh();
							return;
						}
					}
				}
				// Reached when no refClass entry matches the top activity, or when the matching
				// activity is not ActivityRefreshAware.
				noti(result);
			}else{
				// Without refClass the result is still saved, but nothing is refreshed or
				// notified.
				LogUtil.v(TaskService.class, "没有相关的class");
			}
		}
	};

	/**
	 * The notification's target is the first refClass entry loaded with Class.forName, so that
	 * entry must be a fully qualified class name. A missing title or message skips the
	 * notification.
	 */
	public void noti(String result) {
		if (task.getIsNotify()) {
			Notifier notifier = new Notifier(this);
			String[] titleAndMsg = task.getNotiTitleAndMsg(result);
			String[] refClasses = task.getRefClass();
			if (titleAndMsg == null || titleAndMsg.length < 2 || refClasses == null) {
				LogUtil.d(TaskService.class, "task:" + task.getTaskName()
						+ "没有配置notify");
				return;
			}
			try {
				notifier.notify(titleAndMsg[0], titleAndMsg[1], null, Class.forName(refClasses[0]));
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Each call builds a new task: name "notask", one refClass entry, delay 1000 ms and period
	 * 1000 ms, with notifications turned on.
	 */
	public Task getTaskWork() {
		// 定义定时任务
		String[] classNames = new String[1];
		classNames[0] = "net.duohuo.common.test.TestActivity";
		Task task = new Task("notask", classNames, 1000l, 1000l) {
			@Override
			public String doTask() {
				return "fadsfffffffffffdsafadssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssss";
			}

			@Override
			public String[] getNotiTitleAndMsg(String result) {
				String[] str = { "你有一个新消息", "发懂啊发东阿纷纷纷纷纷纷纷纷纷纷" };
				return str;
			}

		};
		task.setIsNotify(true);
		return task;

	}
}
