/*
 * Checks the lower layers the group screens rest on, each on its own: `TaskQueue` with a `Task`
 * double, `NetUtil` against the stub server through the proxy, `RefreshAndMoreListView`'s states,
 * `JsonAdapter` binding, and the title bar and exit dialog of the screens' base. `Task` keeps
 * static lists shared across queues and tests, so each queue test clears them first. Worker
 * threads are awaited with `waitUntil`, and Robolectric's looper is run with `idleFor(0)`.
 */
package com.syromex.xweitv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;

import com.syromex.common.threadpool.TaskHandle;
import com.syromex.common.threadpool.TaskObject;
import com.syromex.common.threadpool.TaskQueue;
import com.syromex.xweitv.activity.help.SearchActivity;
import com.syromex.xweitv.activity.more.SettingActivity;
import com.syromex.xweitv.activity.weibo.QuaretoHome;
import com.syromex.xweitv.activity.weibo.QuaretoUserInfo;

import net.duohuo.common.adapter.FieldMap;
import net.duohuo.common.adapter.JsonAdapter;
import net.duohuo.common.util.NetUtil;
import net.duohuo.common.view.RefreshAndMoreListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.StubServer.Request;

/** The rules of the parts the jobs rest on: task queue, HTTP, pull to refresh, row binding, the screens' base. */
public class PartsRulesTest extends AppTest {

	/** A task as ConnectionTask is one: its timeout runs on a Timer from startTimeoutTimer. */
	static class Task implements TaskObject {
		/**
		 * A daemon timer, so pending timeouts never keep the JVM alive.
		 */
		static final Timer TIMER = new Timer(true);
		/**
		 * These lists are static and filled from worker threads, hence synchronized; tests clear
		 * them before use.
		 */
		static final List<String> started = Collections.synchronizedList(new ArrayList<String>());
		static final List<String> ran = Collections.synchronizedList(new ArrayList<String>());
		/**
		 * `running` counts tasks inside `runTask` now; `most` keeps its peak.
		 */
		static final AtomicInteger running = new AtomicInteger(), most = new AtomicInteger();
		final String name;
		final CountDownLatch go;
		final long timeout;
		TimerTask timeoutTask;
		volatile boolean cancelled, timedOut;

		Task(String name, CountDownLatch go, long timeout) {
			this.name = name;
			this.go = go;
			this.timeout = timeout;
		}

		public void runTask() throws InterruptedException {
			started.add(name);
			// `accumulateAndGet` with `max` records the highest number of tasks running at once.
			most.accumulateAndGet(running.incrementAndGet(), Math::max);
			try {
				// Blocks until the shared latch is released; `running` drops in `finally` even
				// when the wait is interrupted.
				go.await();
				ran.add(name);
			} finally {
				running.decrementAndGet();
			}
		}

		public void startTimeoutTimer() {
			// Relies on the queue calling `setTimeoutTask` before it starts the timer.
			TIMER.schedule(timeoutTask, timeout);
		}

		public void stopTimeoutTimer() {
			timeoutTask.cancel();
		}

		public void setTimeoutTask(TimerTask timeoutTask) {
			this.timeoutTask = timeoutTask;
		}

		public void onTaskTimeout() {
			// The flags are volatile because the timer and queue threads set them while the test
			// thread reads them.
			timedOut = true;
		}

		public void onCancelTask() {
			cancelled = true;
		}
	}

	@Test
	public void taskQueueRunsInOrderOnItsWorkersAndStopsWhatIsCancelledOrLate() throws Exception {
		Task.started.clear();
		Task.ran.clear();
		Task.most.set(0);
		// Two workers take `a` and `b`, which wait on `go`; `c` and `d` wait in the queue.
		TaskQueue queue = new TaskQueue(2);
		CountDownLatch go = new CountDownLatch(1);
		List<TaskHandle> handles = new ArrayList<TaskHandle>();
		List<Task> tasks = new ArrayList<Task>();
		for (String name : new String[] { "a", "b", "c", "d" }) {
			Task t = new Task(name, go, 10000);
			tasks.add(t);
			handles.add(queue.addTask(t));
		}
		waitUntil("two workers busy", () -> Task.running.get() == 2);
		assertEquals(TaskHandle.TASK_WAITING, handles.get(3).getTaskStatus());
		// `d` is cancelled before starting, so its `onCancelTask` runs and it never runs.
		handles.get(3).cancelTask();
		assertTrue(tasks.get(3).cancelled);
		go.countDown();
		waitUntil("a, b and c done", () -> Task.ran.size() == 3
				&& handles.get(2).getTaskStatus() == TaskHandle.TASK_COMPLETE);
		// With two workers, at most two tasks ran at once, and `c` was the third to start.
		assertEquals(2, Task.most.get());
		assertEquals("c", Task.started.get(2));
		assertEquals(TaskHandle.TASK_CANCEL, handles.get(3).getTaskStatus());

		// One worker: a task past its timeout is stopped and told so, and the next one still runs.
		Task.ran.clear();
		TaskQueue single = new TaskQueue(1);
		// `late` waits on a latch nobody releases, so only its 200 ms timeout ends it.
		Task late = new Task("late", new CountDownLatch(1), 200);
		TaskHandle lateHandle = single.addTask(late);
		single.addTask(new Task("next", go, 10000));
		waitUntil("the next task", () -> Task.ran.contains("next"));
		assertTrue(late.timedOut);
		assertEquals(TaskHandle.TASK_CANCEL, lateHandle.getTaskStatus());
		assertFalse(Task.ran.contains("late"));
	}

	@Test
	public void aTaskThatFailsOrIsStoppedLeavesItsWorkerAndTimerRight() throws Exception {
		// A task throwing an unchecked exception or an InterruptedException of its own: the worker
		// goes on with the next task, which their stopped timers (200 ms) leave alone.
		Task.started.clear();
		Task.ran.clear();
		// `go` is never released in this test, so the timeouts would fire if the tasks' timers
		// were still running.
		CountDownLatch go = new CountDownLatch(1), slow = new CountDownLatch(1);
		Task fails = new Task("fails", go, 200) {
			@Override
			public void runTask() {
				throw new IllegalStateException("bad data");
			}
		};
		Task quits = new Task("quits", go, 200) {
			@Override
			public void runTask() throws InterruptedException {
				throw new InterruptedException();
			}
		};
		TaskQueue single = new TaskQueue(1);
		single.addTask(fails);
		TaskHandle quitsHandle = single.addTask(quits);
		single.addTask(new Task("after", slow, 10000));
		// Waiting 500 ms, past both 200 ms timeouts, shows the timers were stopped while `after`
		// holds the worker.
		Thread.sleep(500);
		slow.countDown();
		waitUntil("the task after them", () -> Task.ran.contains("after"));
		assertFalse(fails.timedOut || quits.timedOut);
		// A task that throws InterruptedException itself still ends complete, not cancelled.
		assertEquals(TaskHandle.TASK_COMPLETE, quitsHandle.getTaskStatus());

		// A worker stopped at its task's timeout while the other one idles: no worker counts busy.
		TaskQueue pair = new TaskQueue(2);
		CountDownLatch first = new CountDownLatch(1);
		// A 300 ms timeout on a latch never released; `first` is released, so only `late` must be
		// stopped.
		Task late = new Task("late", new CountDownLatch(1), 300);
		pair.addTask(new Task("first", first, 10000));
		pair.addTask(late);
		waitUntil("both started", () -> Task.started.contains("late") && Task.started.contains("first"));
		first.countDown();
		waitUntil("the late task stopped and no worker busy", () -> late.timedOut && pair.getBusyCount() == 0);
	}

	@Test
	public void netUtilSendsQueryAndFormThroughTheProxyAndKeepsTheCookie() throws Exception {
		// The cookie store is cleared so the first request goes out with an empty cookie.
		NetUtil.getHttpClient().getCookieStore().clear();
		Map<String, Object> query = new HashMap<String, Object>();
		query.put("gid", 2);
		// A null value is left out: the expected URL has only `gid=2`.
		query.put("absent", null);
		String body = NetUtil.openUrl("http://api.videosite.example/index.php?app=api&mod=group&act=showGroup",
				"GET", query);
		assertTrue(body, body.contains("吃货联盟"));
		Request get = server.lastRequest("act=showGroup");
		assertEquals("GET", get.method);
		assertEquals("http://api.videosite.example/index.php?app=api&mod=group&act=showGroup&gid=2", get.url);
		// The GET sent no cookie, while the POST below carries the session cookie the server set.
		assertEquals("", get.cookie);

		Map<String, String> form = new HashMap<String, String>();
		form.put("appid", "2");
		// The `&` and non-ASCII text reach the server and the stored comment unchanged, so the
		// form body is encoded.
		form.put("comment", "好吃 & 便宜");
		body = NetUtil.openUrl("http://api.videosite.example/index.php?app=api&mod=group&act=doAddComment"
				+ "&oauth_token=token-1", "POST", form);
		assertTrue(body, body.contains("发布成功"));
		Request post = server.lastRequest("act=doAddComment");
		assertEquals("POST", post.method);
		assertEquals("好吃 & 便宜", post.param("comment"));
		assertEquals("好吃 & 便宜", server.data().comments.get(server.data().comments.size() - 1).content);
		assertTrue(post.cookie, post.cookie.startsWith("PHPSESSID="));

		try {
			// A 404 reply must throw IOException rather than return a body.
			NetUtil.openUrl("http://feeds.videosite.example/nothing-here", "GET", null);
			fail("a 404 must fail");
		} catch (IOException expected) {
		}
	}

	@Test
	public void pullToRefreshGoesThroughItsStates() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		RefreshAndMoreListView list = new RefreshAndMoreListView(host);
		View head = LayoutInflater.from(host).inflate(R.layout.list_refresh_head, null);
		int shown = head.getPaddingTop();
		list.setRefreshView(head);
		// Far enough past the down point at 100: with a 60 px header, `far` is 100 + 120 + 20 =
		// 240.
		int far = 100 + 2 * head.getMeasuredHeight() + 20;
		final List<Integer> states = new ArrayList<Integer>();
		final AtomicInteger refreshes = new AtomicInteger();
		list.setOnStateChangeListener((state, v) -> states.add(state));
		list.setonRefreshListener(refreshes::incrementAndGet);
		list.setAdapter(new ArrayAdapter<String>(host, android.R.layout.simple_list_item_1,
				new String[] { "1", "2", "3" }));
		host.setContentView(list, new FrameLayout.LayoutParams(480, 800));
		// Lays the list out so touches reach it.
		idleFor(0);

		touch(list, MotionEvent.ACTION_DOWN, 100);
		touch(list, MotionEvent.ACTION_MOVE, 110);
		touch(list, MotionEvent.ACTION_UP, 110);
		// A 10 px drag gives states 1 then 3 on release, and no refresh.
		assertEquals("[1, 3]", states.toString());
		assertEquals(0, refreshes.get());

		states.clear();
		touch(list, MotionEvent.ACTION_DOWN, 100);
		touch(list, MotionEvent.ACTION_MOVE, 110);
		touch(list, MotionEvent.ACTION_MOVE, far);
		touch(list, MotionEvent.ACTION_MOVE, 110);
		touch(list, MotionEvent.ACTION_MOVE, far);
		touch(list, MotionEvent.ACTION_UP, far);
		// Moving past `far` and back switches between 0 and 1; releasing far off gives 2 and one
		// refresh, with the header held at its shown padding.
		assertEquals("[1, 0, 1, 0, 2]", states.toString());
		assertEquals(1, refreshes.get());
		assertEquals(shown, head.getPaddingTop());
		list.onRefreshComplete();
		// `onRefreshComplete` adds state 3 and hides the header by a negative top padding.
		assertEquals("[1, 0, 1, 0, 2, 3]", states.toString());
		assertTrue(head.getPaddingTop() < 0);
		idleFor(0);
	}

	private static void touch(View v, int action, int y) {
		// Event and down times are the same; the event is recycled once dispatched.
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, 50, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	@Test
	public void jsonAdapterBindsFieldsThroughTheAppsValueFix() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		ViewGroup parent = new FrameLayout(host);
		// Times are in seconds, as the adapter reads `ctime`.
		long now = System.currentTimeMillis() / 1000;
		// `detail.uname` reaches into the nested object; `near` shows a time as how long ago; the
		// custom `fix` numbers each comment by position and shows `-` when there is no content.
		JsonAdapter comments = new JsonAdapter(host, R.layout.comment_item)
				.addField("detail.uname", R.id.username)
				.addField("ctime", R.id.comment_time, "near")
				.addField(new FieldMap("content", R.id.comment_content) {
					@Override
					public Object fix(View itemV, Integer position, Object o, JSONObject jo) {
						return (position + 1) + ". " + (o == null ? "-" : o);
					}
				});
		comments.addAll(java.util.Arrays.asList(
				new JSONObject().put("detail", new JSONObject().put("uname", "lily"))
						.put("ctime", String.valueOf(now - 3 * 3600 - 5)).put("content", "好看"),
				new JSONObject().put("ctime", now - 2 * 86400 - 5)));
		View row = comments.getView(0, null, parent);
		assertEquals("lily\n3小时前\n1. 好看\n", texts(row));
		// A passed-in view is reused and bound again, not replaced.
		assertSame(row, comments.getView(1, row, parent));
		assertEquals("2天前\n2. -\n", texts(row));

		// The `time` format shows seconds as a date.
		JsonAdapter ranks = new JsonAdapter(host, R.layout.pub_good_voice_item).addField("date", R.id.time, "time");
		ranks.addAll(Collections.singletonList(new JSONObject().put("date", "1368964800")));
		assertEquals("2013-05-19", text(ranks.getView(0, null, parent), R.id.time));
	}

	private static String text(View row, int id) {
		return ((android.widget.TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void screensDrawTheirTitleBarAndTheHomeAsksBeforeClosingAll() throws Exception {
		QuaretoHome home = StartTest.startApp();
		// The home page is a tab child: its logo and search button are in the host's bar.
		assertEquals(View.VISIBLE, home.findViewById(R.id.top_banner_logo).getVisibility());
		assertEquals(View.INVISIBLE, home.findViewById(R.id.top_banner_left_button).getVisibility());
		home.findViewById(R.id.top_banner_right_button).performClick();
		started(home, SearchActivity.class);

		home.findViewById(R.id.main_tab_more).performClick();
		SettingActivity settings = follow(home, SettingActivity.class);
		assertEquals("设置", text(settings, R.id.top_banner_title));
		// The settings screen's right button only shows a toast.
		settings.findViewById(R.id.top_banner_right_button).performClick();
		assertEquals("搜索视频", toast());

		// A screen that keeps the base's defaults: back on the left, nothing on the right.
		signIn();
		QuaretoUserInfo page = start(QuaretoUserInfo.class, intent(QuaretoUserInfo.class).putExtra("uid", 1));
		assertEquals("用户信息", text(page, R.id.top_banner_title));
		assertEquals(View.INVISIBLE, page.findViewById(R.id.top_banner_right_button).getVisibility());
		page.findViewById(R.id.top_banner_left_button).performClick();
		assertTrue(page.isFinishing());

		// Back on the home asks with a dialog before closing everything.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(home.getString(R.string.exit), shadowOf(exit).getMessage().toString());
		exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idleFor(0);
		// The negative button keeps every screen open.
		assertFalse(home.isFinishing() || settings.isFinishing());
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idleFor(0);
		// The positive button finishes the home and the other open screens alike.
		assertTrue(home.isFinishing() && settings.isFinishing());
	}
}
