/*
 * Drives each group screen under Robolectric against the stub server reached through `server`,
 * starting either from the app's home or from a screen started directly with an intent. Most tests
 * take one shape: reach a screen through `square()` or `detail(int)`, wait with `waitUntil` for
 * its asynchronous load to fill a list, then check row texts and the extras of the intent the
 * screen starts next. Tests change the stub's data (members, comments, names in its `failing` set)
 * to steer replies. The signed-in user lives in `XweiApplication` statics, so `signedOut` clears
 * them before each test and tests that need a user call `signIn()` first.
 */
package com.syromex.xweitv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syromex.xweitv.activity.AddDiscussActivity;
import com.syromex.xweitv.activity.IndexActivity;
import com.syromex.xweitv.activity.VideoDetailsActivity;
import com.syromex.xweitv.activity.group.GroupCommentsActivity;
import com.syromex.xweitv.activity.group.GroupDetailActivity;
import com.syromex.xweitv.activity.group.GroupForUserActivity;
import com.syromex.xweitv.activity.group.GroupMainpageActivity;
import com.syromex.xweitv.activity.group.GroupSquareActivity;
import com.syromex.xweitv.activity.help.GroupSearchActivity;
import com.syromex.xweitv.activity.more.SettingActivity;
import com.syromex.xweitv.activity.upload.UploadActivity;
import com.syromex.xweitv.activity.upload.VideoUploadActivity;
import com.syromex.xweitv.activity.weibo.QuaretoHome;
import com.syromex.xweitv.activity.weibo.QuaretoLoginActivity;
import com.syromex.xweitv.activity.weibo.QuaretoUserInfo;
import com.syromex.xweitv.model.MainpageItem;
import com.syromex.xweitv.view.MyGallery;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.net.ServerSocket;

/** The group jobs: square, details, main page, comments, my groups and search. */
public class GroupJobsTest extends AppTest {

	/** The signed-in user of an earlier test stays in XweiApplication's statics: start signed out. */
	@Before
	public void signedOut() throws Exception {
		// Reflection sets `my` to null and `loaded` to FALSE, the ternary picking each value by
		// field name; renaming either field makes `getDeclaredField` throw, which fails every test
		// here in setup.
		for (String name : new String[] { "my", "loaded" }) {
			Field f = XweiApplication.class.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, name.equals("my") ? null : Boolean.FALSE);
		}
	}

	// ---- the jobs, from the app's start ----

	@Test
	public void squareFromTheHomeRowListsGroupsAndOpensThem() throws Exception {
		GroupSquareActivity sq = square();
		ListView list = (ListView) sq.findViewById(R.id.group_listview);
		// `rows` leaves out header and footer views, so the first page shows ten groups.
		assertEquals(10, rows(list));
		String first = texts(row(list, 0));
		// The `\n3\n` and `\n2\n` pieces only match whole text fields, so they check the member
		// and post counts and not digits inside other text.
		assertTrue(first, first.contains("校园音乐人\n") && first.contains("\n3\n") && first.contains("\n2\n")
				&& first.contains("lily"));
		// The second row opens the group whose id is "2": positions map straight to the stub's
		// group ids.
		tap(list, 1);
		assertEquals("2", started(sq, GroupDetailActivity.class).getStringExtra("groupId"));

		final MyGallery gallery = (MyGallery) sq.findViewById(R.id.pub_gallery);
		// The gallery fills from its own request, so its three items must be awaited separately
		// from the list.
		waitUntil("the group gallery", () -> gallery.getAdapter().getCount() == 3);
		assertEquals("校园音乐人", text(sq, R.id.gallery_title));
		// The gallery mixes kinds: its second item opens a group and its third opens a video by
		// id.
		gallery.performItemClick(null, 1, 1);
		assertEquals("4", started(sq, GroupDetailActivity.class).getStringExtra("groupId"));
		gallery.performItemClick(null, 2, 2);
		assertEquals("311", started(sq, VideoDetailsActivity.class).getStringExtra("id"));

		sq.findViewById(R.id.top_banner_right_button).performClick();
		started(sq, GroupSearchActivity.class);
	}

	@Test
	public void groupDetailJoinsQuitsAndShowsItsTabs() throws Exception {
		// The signed-in user is already a member of the first group, so the header starts with the
		// quit button and the test quits before joining.
		signIn();
		final GroupDetailActivity d = detail(0);
		final View head = header(d);
		assertEquals("3", text(head, R.id.group_mainpage_menbernum));
		assertEquals("2", text(head, R.id.group_mainpage_speaknum));
		assertEquals("每周五晚上一起弹唱。", text(head, R.id.group_mainpage_summary));

		head.findViewById(R.id.group_detail_button_quit).performClick();
		// The member count in the header changes from 3 to 2 only after the server's reply.
		waitUntil("the quit", () -> "2".equals(text(head, R.id.group_mainpage_menbernum)));
		assertEquals(d.getString(R.string.group_quit_success), toast());
		// After a quit, the join button shows and the join layout, which holds quit and upload, is
		// gone.
		assertJoinShown(head, true);
		assertFalse(server.data().group("1").members.contains(1));
		head.findViewById(R.id.group_mainpage_join_button).performClick();
		waitUntil("the join", () -> "3".equals(text(head, R.id.group_mainpage_menbernum)));
		assertEquals(d.getString(R.string.group_join_success), toast());
		assertJoinShown(head, false);

		// Tabs: the videos (the first one shown), the details text, the discussion.
		final ListView list = (ListView) d.findViewById(R.id.listview);
		// The videos tab is shown first without a tap, and its two rows come from a separate
		// request.
		waitUntil("the group's videos", () -> rows(list) == 2);
		assertTrue(texts(row(list, 0)).contains("宿舍吉他弹唱"));
		tap(list, 0);
		assertEquals("311", started(d, VideoDetailsActivity.class).getStringExtra("id"));
		// The details tab reuses the same list and shows one row holding only the summary text.
		head.findViewById(R.id.group_mainpage_details_button).performClick();
		assertEquals(1, rows(list));
		assertEquals("喜欢音乐的同学聚在这里。\n", texts(row(list, 0)));
		// The discussion is not a tab: it starts a separate comments screen for the group id.
		head.findViewById(R.id.group_mainpage_discuss_button).performClick();
		assertEquals("1", started(d, GroupCommentsActivity.class).getStringExtra("groupId"));
	}

	@Test
	public void groupUploadOffersTheUploadForThisGroup() throws Exception {
		signIn();
		GroupDetailActivity d = detail(0);
		// The upload button opens a popup with two choices; both carry the group's id, name and
		// the `isGroup` flag.
		View upload = header(d).findViewById(R.id.group_detail_button_upload);
		upload.performClick();
		popup().getContentView().findViewById(R.id.btn_take_photo).performClick();
		Intent shoot = started(d, VideoUploadActivity.class);
		assertEquals("1", shoot.getStringExtra("id"));
		assertTrue(shoot.getBooleanExtra("isGroup", false));
		assertEquals("校园音乐人", shoot.getStringExtra("name"));

		upload.performClick();
		popup().getContentView().findViewById(R.id.btn_pick_photo).performClick();
		// Picking a file is started for a result, so the test must hand the result back itself.
		ShadowActivity.IntentForResult pick = shadowOf(d).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		Uri picked = Uri.parse("content://picker.example/video/5");
		// The shadow resolver answers the query for the picked Uri with `PathCursor`, which is how
		// the screen learns the file path.
		shadowOf(d.getContentResolver()).setCursor(picked, new PathCursor("/sdcard/DCIM/guitar.mp4"));
		// Delivering RESULT_OK with the Uri as data is what makes the screen start the upload form
		// with that path.
		shadowOf(d).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
		Intent form = started(d, UploadActivity.class);
		assertEquals("/sdcard/DCIM/guitar.mp4", form.getStringExtra("PATH"));
		assertEquals("1", form.getStringExtra("id"));
		assertTrue(form.getBooleanExtra("isGroup", false));
		assertEquals("校园音乐人", form.getStringExtra("name"));
	}

	@Test
	public void groupCommentsListAndTakeANewComment() throws Exception {
		signIn();
		GroupDetailActivity d = detail(0);
		header(d).findViewById(R.id.group_mainpage_discuss_button).performClick();
		// The comments screen is built through a controller from the started intent so the test
		// can later pause and resume it.
		ActivityController<GroupCommentsActivity> c = Robolectric.buildActivity(GroupCommentsActivity.class,
				started(d, GroupCommentsActivity.class)).setup();
		GroupCommentsActivity comments = c.get();
		final ListView list = (ListView) comments.findViewById(R.id.public_comment_list);
		waitUntil("the comments", () -> rows(list) == 2);
		assertTrue(texts(row(list, 0)).contains("照常，七点老地方。"));

		comments.findViewById(R.id.top_banner_right_button).performClick();
		Intent it = started(comments, AddDiscussActivity.class);
		assertEquals(3, it.getIntExtra("discussType", 0));
		final AddDiscussActivity add = start(AddDiscussActivity.class, it);
		// Posting with an empty text only shows a toast; nothing is sent.
		add.findViewById(R.id.top_banner_right_button).performClick();
		assertEquals("内容不能为空", toast());
		((EditText) add.findViewById(R.id.add_discuss_content)).setText("周五见");
		add.findViewById(R.id.top_banner_right_button).performClick();
		// The add screen finishes on success, so `isFinishing` marks the end of the post.
		waitUntil("the posted comment", () -> add.isFinishing());
		assertEquals("发布成功", toast());
		// Two comments existed before, so three are stored after the post.
		assertEquals(3, server.data().comments("group", "1").size());

		// Pausing and resuming makes the list load again; the new comment is the first row.
		c.pause().resume();
		waitUntil("the comments again", () -> rows(list) == 3);
		assertTrue(texts(row(list, 0)).contains("周五见"));
	}

	@Test
	public void myGroupsFromTheUserPage() throws Exception {
		signIn();
		// The path runs home, More tab, first settings row, user page, joined-groups button.
		QuaretoHome home = StartTest.startApp();
		home.findViewById(R.id.main_tab_more).performClick();
		SettingActivity more = follow(home, SettingActivity.class);
		tap((ListView) more.findViewById(R.id.more_list), 0);
		QuaretoUserInfo user = follow(more, QuaretoUserInfo.class);
		user.findViewById(R.id.added_group_button).performClick();
		GroupForUserActivity mine = follow(user, GroupForUserActivity.class);
		final ListView list = (ListView) mine.findViewById(R.id.group_listview);
		waitUntil("my groups", () -> rows(list) == 5);
		String shown = "";
		// Each row's first text line is its name, joined with commas so the order is checked along
		// with the names.
		for (int i = 0; i < 5; i++) {
			shown += texts(row(list, i)).split("\n")[0] + ",";
		}
		assertEquals("校园音乐人,吃货联盟,摄影爱好者,电影放映社,旅行日记,", shown);
		// The third row opens group "4".
		tap(list, 2);
		assertEquals("4", started(mine, GroupDetailActivity.class).getStringExtra("groupId"));
	}

	@Test
	public void groupSearchListsMatchesAndOpensTheGroup() throws Exception {
		GroupSquareActivity sq = square();
		sq.findViewById(R.id.top_banner_right_button).performClick();
		GroupSearchActivity s = follow(sq, GroupSearchActivity.class);
		// The key goes to the server as `keywords`; three of the stub's groups match it.
		final ListView list = search(s, "社");
		waitUntil("the matches", () -> list.getAdapter().getCount() == 3);
		assertEquals("社", server.lastRequest("act=search").params.get("keywords"));
		assertTrue(texts(row(list, 0)).startsWith("动漫社\n"));
		tap(list, 0);
		assertEquals("5", started(s, GroupDetailActivity.class).getStringExtra("groupId"));
	}

	// ---- the branches ----

	@Test
	public void squareFooterStopsAtTheLastPageAndPullReloadsTheFirst() throws Exception {
		final GroupSquareActivity sq = square();
		final ListView list = (ListView) sq.findViewById(R.id.group_listview);
		// The footer is the adapter's last item; its `tips` view shows while more pages remain.
		View more = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		assertEquals(View.VISIBLE, more.findViewById(R.id.tips).getVisibility());
		// Page 2 fails once (nothing answers), then the footer asks for page 2 again.
		String port = System.getProperty("http.proxyPort");
		// Binding port 0 takes a free port, and closing it leaves nothing listening there, so
		// requests sent through that proxy port fail.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
		// The old proxy port is put back in `finally`, otherwise every later request in the run
		// would fail too.
		try {
			more.performClick();
			// The progress dialog going away marks the failed page as handled.
			waitUntil("the failed page", () -> !waiting(sq));
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		// The second click asks for page 2 again, which now loads: 10 + 2 gives 12 rows, and since
		// it is the last page the tips hide.
		more.performClick();
		waitUntil("page 2", () -> rows(list) == 12);
		assertEquals("2", server.lastRequest("act=showAll").params.get("p"));
		assertEquals(View.GONE, more.findViewById(R.id.tips).getVisibility());
		assertFalse(waiting(sq));

		// A pull reloads from page 1, so the rows go back to 10 and the tips show again.
		pull(list);
		waitUntil("page 1 again", () -> rows(list) == 10);
		assertEquals("1", server.lastRequest("act=showAll").params.get("p"));
		assertEquals(View.VISIBLE, more.findViewById(R.id.tips).getVisibility());
	}

	@Test
	public void refusedJoinAndQuitKeepTheButtons() throws Exception {
		// Signed out: the server refuses the join.
		final GroupDetailActivity d = detail(0);
		// Signed out, the header offers the join button.
		View head = header(d);
		assertJoinShown(head, true);
		head.findViewById(R.id.group_mainpage_join_button).performClick();
		waitUntil("the refusal", () -> d.getString(R.string.group_join_faile).equals(toast()));
		assertJoinShown(head, true);
		// A refused join leaves the member count at 3.
		assertEquals("3", text(head, R.id.group_mainpage_menbernum));

		// Signed in, the server refuses the quit.
		signIn();
		// Adding `quitgroup` to the stub's failing set makes it refuse the quit.
		server.data().failing.add("quitgroup");
		// A new detail screen is opened after signing in so its header reflects the signed-in
		// user.
		final GroupDetailActivity m = detail(0);
		header(m).findViewById(R.id.group_detail_button_quit).performClick();
		waitUntil("the refusal", () -> m.getString(R.string.group_quit_faile).equals(toast()));
		assertJoinShown(header(m), false);
		// After the refusal, user 1 is still a member on the server.
		assertTrue(server.data().group("1").members.contains(1));
	}

	@Test
	public void commentsFooterStopsAtTheLastPageAndSignedOutIconAsksToSignIn() throws Exception {
		// Group 4 already has one comment, so with these 24 it has 25: a first page of 20, then 5
		// more.
		for (int i = 1; i <= 24; i++) {
			server.data().addComment("group", "4", 2, "第" + i + "条");
		}
		Intent it = intent(GroupCommentsActivity.class).putExtra("groupId", "4");
		GroupCommentsActivity comments = start(GroupCommentsActivity.class, it);
		final ListView list = (ListView) comments.findViewById(R.id.public_comment_list);
		waitUntil("page 1", () -> rows(list) == 20);
		View more = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		assertEquals(View.VISIBLE, more.findViewById(R.id.tips).getVisibility());
		more.performClick();
		waitUntil("page 2", () -> rows(list) == 25);
		// Page 2 was the last one, so the footer's tips hide.
		assertEquals(View.GONE, more.findViewById(R.id.tips).getVisibility());

		// Signed out, the add button starts the login screen instead, with `status` set to true.
		comments.findViewById(R.id.top_banner_right_button).performClick();
		assertTrue(started(comments, QuaretoLoginActivity.class).getBooleanExtra("status", false));
	}

	@Test
	public void emptyKeywordIsToldAndNoMatchListsNothing() throws Exception {
		GroupSearchActivity s = start(GroupSearchActivity.class);
		// An empty key only shows a toast and sends no request.
		search(s, "");
		assertEquals(s.getString(R.string.search_key_null), toast());
		assertNull(server.lastRequest("act=search"));
		final ListView list = search(s, "围棋");
		// A count of 0 is the same before and after the reply, so the wait needs both the request
		// and the dialog gone.
		waitUntil("the reply", () -> server.lastRequest("act=search") != null && !waiting(s));
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void myGroupsFooterComesBackWhenAPullReloadsTheFirstOfSeveralPages() throws Exception {
		signIn();
		// Making user 1 a member of every group gives them 12 groups, more than one page; the
		// check keeps their id from being added twice.
		for (stubs.Data.Group g : server.data().groups) {
			if (!g.members.contains(1)) {
				g.members.add(1);
			}
		}
		GroupForUserActivity mine = start(GroupForUserActivity.class, intent(GroupForUserActivity.class).putExtra("uid", 1));
		final ListView list = (ListView) mine.findViewById(R.id.group_listview);
		// The first page holds ten groups; the footer then loads the other two.
		waitUntil("page 1", () -> rows(list) == 10);
		View more = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		more.performClick();
		waitUntil("page 2", () -> rows(list) == 12);
		assertEquals(View.GONE, more.findViewById(R.id.tips).getVisibility());
		pull(list);
		waitUntil("page 1 again", () -> rows(list) == 10);
		assertEquals(View.VISIBLE, more.findViewById(R.id.tips).getVisibility());
	}

	@Test
	public void detailWithoutItsDetailsTakesTheTapsAndItsHeaderOpensNothing() throws Exception {
		signIn();
		// With `showgroup` refused, the header never gets its details while the video list still
		// loads.
		server.data().failing.add("showgroup");
		GroupDetailActivity d = start(GroupDetailActivity.class, intent(GroupDetailActivity.class).putExtra("groupId", "1"));
		final ListView list = (ListView) d.findViewById(R.id.listview);
		waitUntil("the group's videos", () -> rows(list) == 2);
		View head = header(d);
		// A tap on the header row, at position 0, starts nothing.
		list.performItemClick(head, 0, 0);
		assertNull(shadowOf(d).getNextStartedActivity());
		// Join, quit and upload need the details; the next started screen being the comments one
		// shows that these three taps started none.
		head.findViewById(R.id.group_mainpage_join_button).performClick();
		head.findViewById(R.id.group_detail_button_quit).performClick();
		head.findViewById(R.id.group_detail_button_upload).performClick();
		head.findViewById(R.id.group_mainpage_discuss_button).performClick();
		assertEquals("1", started(d, GroupCommentsActivity.class).getStringExtra("groupId"));
	}

	@Test
	public void mainpageOpenedByIdTakesTapsBeforeItsDetailsAndOpensTheTappedVideo() throws Exception {
		signIn();
		server.data().failing.add("showgroup");
		GroupMainpageActivity m = start(GroupMainpageActivity.class, intent(GroupMainpageActivity.class).putExtra("groupId", "1"));
		m.findViewById(R.id.group_mainpage_join_button).performClick();
		m.findViewById(R.id.group_detail_button_quit).performClick();
		m.findViewById(R.id.group_mainpage_discuss_button).performClick();
		assertEquals("1", started(m, GroupCommentsActivity.class).getStringExtra("groupId"));
		m.findViewById(R.id.group_mainpage_videos_button).performClick();
		// The video list is asked for once at start and once more by the videos button, so two
		// requests for group 1 are awaited.
		waitUntil("the tab's video list", () -> server.requests().stream()
				.filter(r -> r.url.contains("act=showGroupVideo&gid=1&")).count() == 2);
		final ListView list = (ListView) m.findViewById(R.id.listview);
		waitUntil("the group's videos", () -> rows(list) == 2);
		// The second video row opens video "312".
		tap(list, 1);
		assertEquals("312", started(m, VideoDetailsActivity.class).getStringExtra("id"));
		// The join and quit taps without details sent no request.
		assertNull(server.lastRequest("act=joinGroup"));
		assertNull(server.lastRequest("act=quitGroup"));
	}

	@Test
	public void mainpageKeepsItsDetailsWhenTheirRefetchFails() throws Exception {
		signIn();
		final GroupMainpageActivity m = start(GroupMainpageActivity.class,
				intent(GroupMainpageActivity.class).putExtra("groupId", "3"));
		// The details must load before `showgroup` is made to fail, so the screen has them to
		// keep.
		waitUntil("the details", () -> text(m, R.id.group_mainpage_name).length() > 0);
		server.data().failing.add("showgroup");
		m.findViewById(R.id.group_mainpage_join_button).performClick();
		waitUntil("the join", () -> m.getString(R.string.group_join_success).equals(toast()));
		// A successful join asks for the details again; that second `showGroup` request is the one
		// refused.
		waitUntil("the refetch", () -> server.requests().stream().filter(r -> r.url.contains("act=showGroup&")).count() == 2);
		// The sleep lets the refused reply arrive and `idleFor(0)` runs it on the main looper
		// before the quit is tapped.
		Thread.sleep(500); // the refetch's refusal comes in
		idleFor(0);
		m.findViewById(R.id.group_detail_button_quit).performClick();
		waitUntil("the quit", () -> m.getString(R.string.group_quit_success).equals(toast()));
		// The quit still works with the details kept from before the refetch.
		assertFalse(server.data().group("3").members.contains(1));
	}

	// ---- helpers ----

	/** The home row of detailtype 3 and its "more" button: the group square, listed. */
	static GroupSquareActivity square() throws Exception {
		QuaretoHome home = StartTest.startApp();
		IndexActivity index = (IndexActivity) home.getLocalActivityManager().getCurrentActivity();
		ListView rows = (ListView) index.findViewById(R.id.index_list);
		// The more button of every row whose category has detailtype 3 is clicked; `getView`
		// builds a fresh row whose button still reaches the screen's handler.
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			Object o = rows.getAdapter().getItem(i);
			if (o instanceof MainpageItem && ((MainpageItem) o).getCategory().getDetailtype() == 3) {
				rows.getAdapter().getView(i, null, rows).findViewById(R.id.index_list_item_title_morebutton)
						.performClick();
			}
		}
		GroupSquareActivity sq = follow(index, GroupSquareActivity.class);
		final ListView list = (ListView) sq.findViewById(R.id.group_listview);
		// The square loads its groups after it starts, so callers get it with rows already shown.
		waitUntil("the groups", () -> rows(list) > 0);
		return sq;
	}

	/** The square's row {@code row} opened, its details shown. */
	static GroupDetailActivity detail(int row) throws Exception {
		GroupSquareActivity sq = square();
		tap((ListView) sq.findViewById(R.id.group_listview), row);
		final GroupDetailActivity d = follow(sq, GroupDetailActivity.class);
		// The header's name is filled only after the details arrive.
		waitUntil("the group's details", () -> text(header(d), R.id.group_mainpage_name).length() > 0);
		return d;
	}

	static ListView search(GroupSearchActivity s, String key) {
		((EditText) s.findViewById(R.id.tv_search_edittext)).setText(key);
		s.findViewById(R.id.tv_search_img).performClick();
		return (ListView) s.findViewById(R.id.tv_search_result_list);
	}

	static View header(GroupDetailActivity d) {
		ListView list = (ListView) d.findViewById(R.id.listview);
		// The header is the adapter's position 0; `getView` with no view to reuse builds one bound
		// to the screen's current data.
		return list.getAdapter().getView(0, null, list);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static void assertJoinShown(View head, boolean join) {
		// The join button and the join layout always show opposite each other.
		assertEquals(join ? View.VISIBLE : View.GONE, head.findViewById(R.id.group_mainpage_join_button).getVisibility());
		assertEquals(join ? View.GONE : View.VISIBLE, head.findViewById(R.id.group_mainpage_join_layout).getVisibility());
	}

	static int rows(ListView list) {
		// The adapter counts header and footer views too, for example 12 with one of each gives 10
		// data rows.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	static View row(ListView list, int i) {
		// The index is shifted past the headers so `i` counts data rows only.
		int at = list.getHeaderViewsCount() + i;
		return list.getAdapter().getView(at, null, list);
	}

	static void tap(ListView list, int i) {
		int at = list.getHeaderViewsCount() + i;
		// The position and the id are both passed as the adapter position.
		list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
	}

	static PopupWindow popup() {
		// The latest popup from the application shadow is taken, and it must still be showing.
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(p.isShowing());
		return p;
	}

	/** The screen's progress dialog (id 1) is still kept: the host's removeDialog only forgets it. */
	static boolean waiting(Activity a) {
		return shadowOf(a).getDialogById(1) != null;
	}

	/** A finger pulls the list down from its top and lets go. */
	static void pull(ListView list) {
		// The down event comes at y 10, then moves in 50 px steps from 60 to 610, twelve in all,
		// then the release at 610; event times grow with y.
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		for (int y = 60; y <= 610; y += 50) {
			list.onTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		list.onTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 50, 610, 0));
	}

	/** What the media store answers for a picked video: its file path. */
	static class PathCursor extends BaseCursor {
		/**
		 * The cursor answers one row with one column: whatever column is asked for, `getString`
		 * returns the path.
		 */
		private final String path;

		PathCursor(String path) {
			this.path = path;
		}

		@Override
		public boolean moveToFirst() {
			// Reports a row without moving, since there is only one.
			return true;
		}

		@Override
		public int getColumnIndex(String column) {
			// Only the DATA column is known, at index 0; any other name gives -1.
			return MediaStore.MediaColumns.DATA.equals(column) ? 0 : -1;
		}

		@Override
		public String getString(int column) {
			return path;
		}

		@Override
		public void close() {
		}
	}
}
