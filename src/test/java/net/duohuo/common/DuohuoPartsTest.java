/*
 * Exercises the net.duohuo.common library directly, the way a caller uses it, with no app screen
 * in between. It covers NetService requests and callbacks, cookies, the error-code handler,
 * NetBeanAdapter paging, settings, BeanSave storage, a TaskService, TabSwitcher, Dialoger, and the
 * JSON and XML helpers. Most tests start SettingActivity as the host Activity that callbacks and
 * dialogs need. call() starts one request with a callback that records the RetModel, waits for it
 * and returns it, so each check reads as a plain call. The requests go to the shared stub server,
 * and count() and lastRequest() read what it recorded.
 */
package net.duohuo.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Matrix;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.syromex.xweitv.AppTest;
import com.syromex.xweitv.MyValueFix;
import com.syromex.xweitv.activity.help.AboutActivity;
import com.syromex.xweitv.activity.more.SettingActivity;
import com.syromex.xweitv.activity.weibo.QuaretoLoginActivity;

import net.duohuo.common.adapter.NetBeanAdapter;
import net.duohuo.common.dialog.Dialoger;
import net.duohuo.common.dialog.IDialog;
import net.duohuo.common.net.FileInfo;
import net.duohuo.common.net.NetCodeHandlerImpl;
import net.duohuo.common.net.NetService;
import net.duohuo.common.net.RetModel;
import net.duohuo.common.net.ServiceCallBack;
import net.duohuo.common.service.Task;
import net.duohuo.common.service.TaskService;
import net.duohuo.common.util.BaseUtil;
import net.duohuo.common.util.JSONUtil;
import net.duohuo.common.util.NetUtil;
import net.duohuo.common.util.SaxMapHandler;
import net.duohuo.common.util.XmlUtil;
import net.duohuo.common.view.TabSwitcher;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.StubServer.Request;

/** The net.duohuo.common parts that callers use and no screen shows, each as a caller calls it. */
public class DuohuoPartsTest extends AppTest {

	/**
	 * The debug API entry. COMMENTS extends it to the comment list of video 101.
	 */
	static final String API = "http://api.example/index.php?app=api&debug=1";
	static final String COMMENTS = API + "&mod=video&act=videoComment&id=101";

	/**
	 * Lets a lambda start a request with whatever callback call() hands it.
	 */
	interface Call {
		void start(ServiceCallBack cb);
	}

	/** Runs one NetService call from the host screen and returns what its callback got. */
	static RetModel call(Context host, Call call) throws Exception {
		// A one-slot array gives the callback a place to write that the waiting lambda can read.
		final RetModel[] got = new RetModel[1];
		call.start(new ServiceCallBack(host) {
			@Override
			public boolean handle(RetModel res) {
				got[0] = res;
				return false;
			}
		});
		waitUntil("the reply", () -> got[0] != null);
		return got[0];
	}

	static Map<String, Object> page(int p) {
		// Paging parameters under the names and page size that configReadsTheShippedSettings
		// expects: p, and step = 10.
		Map<String, Object> m = new HashMap<String, Object>();
		m.put("p", p);
		m.put("step", 10);
		return m;
	}

	static int count(String urlPart) {
		// Counts every recorded request since the test began, so totals add up across calls.
		int n = 0;
		for (Request r : server.requests()) {
			n += r.url.contains(urlPart) ? 1 : 0;
		}
		return n;
	}

	static String dialogText(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	// ---- net ----

	@Test
	public void openHandsTheRawReplyAfterDoInBg() throws Exception {
		Activity host = start(SettingActivity.class);
		final List<String> bg = new ArrayList<String>();
		final RetModel[] got = new RetModel[1];
		new NetService().setUrl("http://feeds.videosite.example/channels/index.xml").setMethod(NetService.METHOD_GET)
				.open(new ServiceCallBack(host) {
					@Override
					public RetModel doInBg(RetModel model) {
						// Records which thread doInBg ran on. The assertion below requires it to
						// be other than the test thread.
						bg.add(Thread.currentThread().getName());
						return model;
					}

					@Override
					public boolean handle(RetModel res) {
						got[0] = res;
						return false;
					}
				});
		waitUntil("the reply", () -> got[0] != null);
		assertTrue(got[0].isSuccess());
		// The reply's raw text is the channel XML, whose root closes with </category>.
		assertTrue(got[0].getSimpleRes(), got[0].getSimpleRes().trim().endsWith("</category>"));
		assertFalse(bg.get(0).equals(Thread.currentThread().getName()));
	}

	@Test
	public void executeAndExecuteInDialogParseTheReply() throws Exception {
		final Activity host = start(SettingActivity.class);
		RetModel rows = call(host, cb -> new NetService(COMMENTS, page(1)).execute(cb));
		assertTrue(rows.isSuccess());
		// The parsed data list must hold as many rows as the server has comments, since a page of
		// 10 covers all of them here.
		assertEquals(server.data().comments("video", "101").size(), rows.getDatalist().length());
		assertEquals("10", server.lastRequest("videoComment").param("step"));

		// Makes the server refuse comment requests. The key is matched in lower case.
		server.data().failing.add("videocomment");
		final Dialog[] shown = new Dialog[1];
		RetModel refused = call(host, cb -> {
			new NetService(COMMENTS, page(1)).executeInDialog(cb);
			// The loading dialog is captured right after the call, before the reply comes back.
			// After the reply it must be dismissed.
			shown[0] = ShadowDialog.getLatestDialog();
		});
		assertEquals("努力为您加载中...", dialogText(shown[0], R.id.id_tv_loadingmsg));
		assertFalse(shown[0].isShowing());
		assertFalse(refused.isSuccess());
		assertEquals("服务器繁忙，请稍后再试", refused.getMsg());

		RetModel down = call(host, cb -> new NetService().setUrl("http://api.example/nothing").execute(cb));
		assertEquals("网络连接失败", down.getMsg());
		// An unreachable host gives the network-failure message with the toast code.
		assertEquals(DHConst.CODE_SHOWMSG_TOAST, down.getCode());

		// A reused instance sends its next request with the default GET again.
		final NetService reused = new NetService();
		call(host, cb -> reused.setUrl(COMMENTS).addparams(page(1)).execute(cb));
		Thread.sleep(100); // the worker resets the instance just after posting the reply
		call(host, cb -> reused.setUrl(COMMENTS).addparams(page(2)).execute(cb));
		assertEquals("GET", server.lastRequest("videoComment").method);
	}

	@Test
	public void withTheContentCacheASecondCallIsAnsweredFromTheCache() throws Exception {
		Activity host = start(SettingActivity.class);
		// The cache switch is static, so the finally block turns it off again for the other tests.
		DHConst.useContentCache = true;
		try {
			RetModel first = call(host, cb -> new NetService(COMMENTS, page(1)).executeWithCache(cb));
			assertEquals(2, first.getDatalist().length());
			// A comment added after the first call can't appear in a reply answered from the
			// cache.
			server.data().addComment("video", "101", 3, "又来看了一遍");

			final Dialog[] shown = new Dialog[1];
			RetModel again = call(host, cb -> {
				new NetService(COMMENTS, page(1)).executeWithCacheInDialog(cb);
				shown[0] = ShadowDialog.getLatestDialog();
			});
			// Still one request: the second page-1 call never reached the server, and its data
			// equals the first call's.
			assertEquals(1, count("videoComment"));
			assertEquals(first.getJsonData().toString(), again.getJsonData().toString());
			assertFalse(shown[0].isShowing());

			// Page 2 has a different request, so it goes to the server, which makes two.
			call(host, cb -> new NetService(COMMENTS, page(2)).executeWithCache(cb));
			assertEquals(2, count("videoComment"));

			// An error reply is not kept: once the server is back the next call gets the rows.
			server.data().failing.add("videocomment");
			assertFalse(call(host, cb -> new NetService(COMMENTS, page(3)).executeWithCache(cb)).isSuccess());
			server.data().failing.clear();
			assertTrue(call(host, cb -> new NetService(COMMENTS, page(3)).executeWithCache(cb)).isSuccess());
			// Four requests in all: page 1, page 2, a failed page 3, and page 3 again. The fourth
			// proves that the error reply was not cached.
			assertEquals(4, count("videoComment"));
		} finally {
			DHConst.useContentCache = false;
		}
	}

	@Test
	public void uploadPostsTheFileAsMultipart() throws Exception {
		Activity host = start(SettingActivity.class);
		final File video = new File(host.getCacheDir(), "clip.mp4");
		FileOutputStream out = new FileOutputStream(video);
		// The file holds 20 bytes of known content, so the server's copy can be compared byte for
		// byte.
		out.write("eight bytes of video".getBytes("UTF-8"));
		out.close();
		RetModel res = call(host, cb -> new NetService().setUrl(API + "&mod=video&act=uploadaction")
				.addparam("content", "夜景").upload(new FileInfo("file", video), cb));
		assertTrue(res.getMsg(), res.isSuccess());
		// The stub records each upload. Its saved filename, its bytes and its extra form fields
		// must match what was sent.
		Map<String, Object> up = server.uploads().get(0);
		assertEquals(up.get("filename"), res.getJsonData().getString("filename"));
		assertArrayEquals("eight bytes of video".getBytes("UTF-8"), (byte[]) up.get("bytes"));
		assertEquals("夜景", ((Map<?, ?>) up.get("fields")).get("content"));

		RetModel lost = call(host, cb -> new NetService().setUrl("http://upload.example/nothing")
				.upload(new FileInfo[] { new FileInfo("file", video) }, cb));
		assertEquals("上传文件失败", lost.getMsg());
	}

	@Test
	public void cookieHelpersWorkOnTheSharedClient() throws Exception {
		String url = API + "&mod=event&act=showAll";
		NetService.deleteCookies();
		NetService.addCookie("city", "sz");
		// A cookie added before any request is not listed by getCookies.
		assertTrue(NetService.getCookies().isEmpty());

		NetUtil.openUrl(url, "GET", null);
		String session = NetService.getCookieValue("PHPSESSID");
		// The first request gets a session cookie from the server.
		assertTrue(session != null && session.length() > 0);
		NetService.addCookie("city", "sz");
		NetUtil.openUrl(url, "GET", null);
		String sent = server.lastRequest("showAll").cookie;
		// The added cookie and the session cookie both go out on the next request.
		assertTrue(sent, sent.contains("city=sz") && sent.contains("PHPSESSID=" + session));

		NetService.deleteCookie("city");
		// A deleted cookie reads back as an empty string, not null.
		assertEquals("", NetService.getCookieValue("city"));
		NetService.deleteCookies();
		assertTrue(NetService.getCookies().isEmpty());
		NetUtil.openUrl(url, "GET", null);
		// After deleteCookies the request goes out with an empty cookie value.
		assertEquals("", server.lastRequest("showAll").cookie);
	}

	@Test
	public void codeHandlerShowsWhatEachCodeAsks() throws Exception {
		Activity top = start(SettingActivity.class);
		NetCodeHandlerImpl handler = new NetCodeHandlerImpl();
		RetModel refused = call(top, cb -> new NetService().setUrl(API + "&mod=Oauth&act=authorize")
				.setMethod(NetService.METHOD_POST).addparam("uname", "nobody").addparam("password", "x").execute(cb));
		// An unknown account makes the login refuse, and the handler shows the server's message in
		// a dialog.
		handler.handlerCode(refused);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals("帐号不存在", dialogText(d, R.id.content));

		handler.handlerCode(call(top, cb -> new NetService().setUrl("http://api.example/nothing").execute(cb)));
		assertEquals("网络连接失败", toast());
		// A successful reply is passed to the handler too; nothing about it is asserted.
		handler.handlerCode(call(top, cb -> new NetService(COMMENTS, page(1)).execute(cb)));

		// A hand-made RetModel with CODE_TO_LOGIN makes the handler toast its message and then
		// open the sign-in screen.
		RetModel toLogin = new RetModel();
		toLogin.setCode(DHConst.CODE_TO_LOGIN);
		toLogin.setMsg("请先登录");
		handler.handlerCode(toLogin);
		assertEquals("请先登录", toast());
		// The sign-in activity is started later, so the test waits for it.
		waitUntil("the sign-in screen", () -> shadowOf(top).peekNextStartedActivity() != null);
		started(top, QuaretoLoginActivity.class);
	}

	// ---- adapter ----

	/** A comment row as a bean, built from the reply by NetBeanAdapter.builderBeans. */
	public static class CommentBean {
		private final String uname, content, ctime;

		CommentBean(JSONObject o) {
			// optString yields "" for a missing key, so a partial row still builds.
			uname = o.optString("uname");
			content = o.optString("content");
			ctime = o.optString("ctime");
		}

		public String getUname() {
			return uname;
		}

		public String getContent() {
			return content;
		}

		public String getCtime() {
			return ctime;
		}
	}

	@Test
	public void netBeanAdapterPagesBeanRows() throws Exception {
		Activity host = start(SettingActivity.class);
		final NetBeanAdapter adapter = new NetBeanAdapter(host, com.syromex.xweitv.R.layout.comment_item) {
			@Override
			public List<Object> builderBeans(RetModel retModel) {
				JSONArray rows;
				try {
					rows = new JSONObject(retModel.getSimpleRes()).optJSONArray("data");
				} catch (org.json.JSONException e) {
					return null;
				}
				if (rows == null) {
					return null;
				}
				List<Object> beans = new ArrayList<Object>();
				for (int i = 0; i < rows.length(); i++) {
					beans.add(new CommentBean(rows.optJSONObject(i)));
				}
				return beans;
			}
		};
		adapter.setUrl(COMMENTS);
		adapter.addField("uname", com.syromex.xweitv.R.id.username);
		adapter.addField("content", com.syromex.xweitv.R.id.comment_content);
		// The third argument "near" selects how ctime is formatted for display.
		adapter.addField("ctime", com.syromex.xweitv.R.id.comment_time, "near");
		adapter.showNext();
		waitUntil("page 1", () -> adapter.getCount() == 2);
		assertEquals("10", server.lastRequest("videoComment").param("step"));
		String row = texts(adapter.getView(0, null, new FrameLayout(host)));
		// "near" goes through DhApplication.getVf(), the app's MyValueFix
		String ctime = ((CommentBean) adapter.getItem(0)).getCtime();
		// The row text is each field's view text followed by a newline, in the order of addField:
		// user, formatted time, content.
		assertEquals("tom\n" + MyValueFix.convertTime(Long.parseLong(ctime)) + "\n请问用的什么相机？\n", row);

		// With the network down the next page fails; the next load asks for that page again.
		String port = System.getProperty("http.proxyPort");
		final List<RetModel> loads = new ArrayList<RetModel>();
		// The load listener records each page's reply, including a failed one.
		adapter.setTempOnLoadSuccess(loads::add);
		// Port 1 has nothing listening, so this page load fails.
		System.setProperty("http.proxyPort", "1");
		try {
			adapter.showNext();
			waitUntil("the failed page", () -> loads.size() == 1);
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		assertFalse(loads.get(0).isSuccess());
		adapter.showNext();
		waitUntil("page 2", () -> !adapter.hasMore());
		// The retry asks for page 2 again, and that empty page ends paging without changing the
		// count of 2.
		assertEquals("2", server.lastRequest("videoComment").param("p"));
		assertEquals(2, adapter.getCount());

		server.data().addComment("video", "101", 1, "第三条");
		adapter.refresh();
		waitUntil("the reload", () -> adapter.getCount() == 3);
		// refresh() goes back to page 1, which now has 3 rows, and re-enables hasMore.
		assertEquals("1", server.lastRequest("videoComment").param("p"));
		assertTrue(adapter.hasMore());
	}

	// ---- the framework's own settings and storage ----

	@Test
	public void configReadsTheShippedSettings() {
		// The wrong values set first prove that initServeSet overwrote them from the shipped
		// settings.
		DHConst.PageNo = "page";
		DHConst.limitDefault = 20;
		DhApplication.getInstance().initServeSet();
		assertEquals("p", DHConst.PageNo);
		assertEquals("step", DHConst.Limit);
		assertEquals(Integer.valueOf(10), DHConst.limitDefault);
		assertEquals("createTime", DHConst.createtime);
		assertFalse(DHConst.useContentCache);
	}

	@Test
	public void beanSaveKeepsBeansAndValues() {
		Context ctx = RuntimeEnvironment.getApplication();
		Map<String, Object> all = new HashMap<String, Object>();
		all.put("uid", 2);
		all.put("name", "lily");
		all.put("wifiOnly", true);
		// saveAll stores values of mixed types, and the typed getters read each one back.
		BeanSave.saveAll(ctx, all);
		BeanSave.save(ctx, "last", 1369100000L);
		BeanSave.save(ctx, "autoPlay", true);
		// saveBean stores the map as Gson JSON. Gson reads numbers back into a Map as Double,
		// hence 3.0.
		BeanSave.saveBean(ctx, "page", page(3));
		assertEquals(Integer.valueOf(2), BeanSave.getInt(ctx, "uid", 0));
		assertEquals("lily", BeanSave.getString(ctx, "name", null));
		assertEquals(Long.valueOf(1369100000L), BeanSave.getLong(ctx, "last", 0L));
		assertTrue(BeanSave.getBoolean(ctx, "wifiOnly", false));
		assertTrue(BeanSave.getBoolean(ctx, "autoPlay", false));
		Map<?, ?> page = new Gson().fromJson(BeanSave.getString(ctx, "page", null), Map.class);
		assertEquals(3.0, page.get("p"));
	}

	// ---- service ----

	/** A caller's TaskService: its task fetches the comment count and notifies on AboutActivity. */
	public static class CommentTaskService extends TaskService {
		@Override
		public Task getTaskWork() {
			// The task is named "comments", which is also its key in taskShare, and carries
			// AboutActivity as the activity its notification opens.
			Task task = new Task("comments", new String[] { AboutActivity.class.getName() }, 0L, 100L) {
				@Override
				public String doTask() {
					try {
						// The stub reply's "count" field is the result. Any failure returns null
						// instead.
						return new JSONObject(NetUtil.openUrl(COMMENTS, "GET", page(1))).getString("count");
					} catch (Exception e) {
						return null;
					}
				}

				@Override
				public String[] getNotiTitleAndMsg(String result) {
					// Turns a result of "2" into the title 新评论 and the body "2 条评论".
					return new String[] { "新评论", result + " 条评论" };
				}
			};
			task.setIsNotify(true);
			return task;
		}
	}

	@Test
	public void taskServiceSavesItsResultAndNotifies() throws Exception {
		Activity host = start(SettingActivity.class);
		ServiceController<CommentTaskService> controller = Robolectric.buildService(CommentTaskService.class)
				.create();
		final TaskService service = controller.get();
		// The task's result is saved in the taskShare preferences under its name.
		waitUntil("the task", () -> "2".equals(service.getSharedPreferences(TaskService.taskShare,
				Context.MODE_PRIVATE).getString("comments", null)));
		NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> all = shadowOf(nm).getAllNotifications();
		assertEquals(1, all.size());
		assertEquals("新评论", all.get(0).extras.getString(Notification.EXTRA_TITLE));
		assertEquals("2 条评论", all.get(0).extras.getString(Notification.EXTRA_TEXT));
		// The notification's content intent opens AboutActivity.
		assertEquals(AboutActivity.class.getName(),
				shadowOf(all.get(0).contentIntent).getSavedIntent().getComponent().getClassName());

		// With no screen open the task still notifies.
		ActivityTack.getInstance().exit(host);
		server.data().addComment("video", "101", 3, "又来看了一遍");
		waitUntil("the next run", () -> "3 条评论".equals(shadowOf(nm).getAllNotifications().get(0).extras
				.getString(Notification.EXTRA_TEXT)));

		// Once the service is destroyed its task runs no more.
		controller.destroy();
		// The first pause lets any run already under way finish before the baseline count is
		// taken.
		Thread.sleep(200);
		int runs = count("videoComment");
		Thread.sleep(500);
		// No new comment requests in 500 ms means the destroyed service stopped its task.
		assertEquals(runs, count("videoComment"));
	}

	// ---- view and dialog ----

	@Test
	public void tabSwitcherMovesItsIndicatorToTheTappedTab() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		TabSwitcher tabs = new TabSwitcher(host);
		tabs.setTabImageRsIds(new int[] { com.syromex.xweitv.R.drawable.detail_tab_nomal,
				com.syromex.xweitv.R.drawable.detail_tab_nomal, com.syromex.xweitv.R.drawable.detail_tab_nomal });
		tabs.setMoveImageRsId(com.syromex.xweitv.R.drawable.detail_tab_current);
		final List<Integer> tapped = new ArrayList<Integer>();
		tabs.setOnItemClickListener((v, position) -> tapped.add(position));
		// A 480×60 strip of three tabs. idleFor lets it lay out: child 0 is the indicator, and
		// child 1 is the row of tabs.
		host.setContentView(tabs, new ViewGroup.LayoutParams(480, 60));
		idleFor(100);
		View indicator = tabs.getChildAt(0);
		ViewGroup row = (ViewGroup) tabs.getChildAt(1);
		assertEquals(3, row.getChildCount());

		row.getChildAt(2).performClick();
		row.getChildAt(2).performClick();
		// Two taps on tab 2 give one callback, so a tap on the tab already selected is ignored.
		assertEquals(1, tapped.size());
		assertEquals(Integer.valueOf(2), tapped.get(0));
		assertEquals(View.VISIBLE, indicator.getVisibility());
		Animation slide = indicator.getAnimation();
		// One tab is 160 wide in a 480 parent. At 300 ms the slide to tab 2 is expected at x = 2 ×
		// 160 = 320.
		slide.initialize(160, 60, 480, 60);
		slide.setStartTime(0);
		Transformation t = new Transformation();
		slide.getTransformation(300, t);
		float[] m = new float[9];
		t.getMatrix().getValues(m);
		assertEquals(320f, m[Matrix.MTRANS_X], 0.5f);
	}

	@Test
	public void dialogerAsksAndTells() throws Exception {
		Activity host = start(SettingActivity.class);
		final List<Integer> answers = new ArrayList<Integer>();
		Dialoger.showDialog(host, "提示", "确定删除吗?", r -> answers.add(r));
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("提示", dialogText(d, R.id.title));
		assertEquals("确定删除吗?", dialogText(d, R.id.content));
		// button1 dismisses the dialog and reports IDialog.YES.
		d.findViewById(R.id.button1).performClick();
		assertFalse(d.isShowing());

		Dialoger.showItemDialog(host, "类型", new CharSequence[] { "唱功", "创意", "搞怪" }, r -> answers.add(r));
		AlertDialog items = ShadowAlertDialog.getLatestAlertDialog();
		// An item dialog reports the tapped index, here 2.
		shadowOf(items).clickOnItem(2);
		assertEquals(2, answers.size());
		assertEquals(Integer.valueOf(IDialog.YES), answers.get(0));
		assertEquals(Integer.valueOf(2), answers.get(1));

		// The toast type maps to a fixed message.
		Dialoger.showToastType(host, IDialog.TOAST_UPLOAD_ERROR);
		assertEquals("上传文件失败", toast());
	}

	// ---- util ----

	@Test
	public void jsonUtilAndBaseUtilReadAReply() throws Exception {
		JSONObject video = new JSONObject(NetUtil.openUrl(API + "&mod=event&act=showEventVideo&id=7", "GET", null))
				.getJSONArray("data").getJSONObject(0);
		// A dotted path is read with getString, and a missing path gives null.
		assertEquals(video.getString("uname"), JSONUtil.getString(video, "detail.uname"));
		assertNull(JSONUtil.getString(video, "detail.nothing"));
		// getStringFix gives "" where getString would give null.
		assertEquals("", JSONUtil.getStringFix(video, "nothing"));
		assertEquals(Integer.valueOf(video.getString("vote")), JSONUtil.getInt(video, "vote"));
		assertEquals(Integer.valueOf(-1), JSONUtil.getInt(video, "nothing", -1));
		// A null object gives null, not an exception.
		assertNull(JSONUtil.getInt(null, "vote"));

		JSONObject comment = new JSONObject(NetUtil.openUrl(COMMENTS, "GET", page(1))).getJSONArray("data")
				.getJSONObject(0);
		// ctime is in seconds, so it is multiplied by 1000 before being formatted as yyyy/MM/dd.
		assertEquals("2013/05/21", BaseUtil.formatTime(JSONUtil.getLong(comment, "ctime") * 1000));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void xmlUtilParsesAFeedIntoMaps() throws Exception {
		String xml = NetUtil.openUrl("http://feeds.videosite.example/channels/index.xml", "GET", null);
		List<Map<String, Object>> rows = (List<Map<String, Object>>) XmlUtil.parserXmlBySax(xml,
				new SaxMapHandler("category", "item"));
		List<String> names = new ArrayList<String>();
		for (stubs.Data.Channel c : server.data().channels) {
			// The expected names are the top-level channels with detailtype 1, in the server's
			// order.
			if (!c.sub && c.detailtype == 1) {
				names.add(c.name);
			}
		}
		List<Object> got = new ArrayList<Object>();
		for (Map<String, Object> row : rows) {
			got.add(row.get("name"));
		}
		assertEquals(names, got);
		assertTrue(rows.get(0).get("detailurl").toString().startsWith("http://"));
	}
}
