/*
 * Walks the event screens as a user would: from the home tab into the event list, an event's
 * details, its comments, the video ranking, search, the user's own events and the event picker for
 * an upload. It then checks the edge cases those screens rest on. Lists load in the background
 * from `server`, so each step waits with `waitUntil` on a row count or text before asserting. The
 * static helpers hide ListView header and footer offsets so row indexes count data rows only. Some
 * tests change `server.data()` membership first to shape what the server returns, and `freshState`
 * resets that data before each test.
 */
package com.syromex.xweitv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.syromex.xweitv.activity.AddDiscussActivity;
import com.syromex.xweitv.activity.VideoDetailsActivity;
import com.syromex.xweitv.activity.help.EventSearchActivity;
import com.syromex.xweitv.activity.more.SettingActivity;
import com.syromex.xweitv.activity.pub.PubCommentsActivity;
import com.syromex.xweitv.activity.pub.PubDetailActivity;
import com.syromex.xweitv.activity.pub.PubForUserAddedActivity;
import com.syromex.xweitv.activity.pub.PubGoodVoiceListActivity;
import com.syromex.xweitv.activity.pub.PubSelectForVideoActivity;
import com.syromex.xweitv.activity.pub.PubTimeActivity;
import com.syromex.xweitv.activity.upload.UploadActivity;
import com.syromex.xweitv.activity.upload.VideoUploadActivity;
import com.syromex.xweitv.activity.weibo.QuaretoHome;
import com.syromex.xweitv.activity.weibo.QuaretoUserInfo;
import com.syromex.xweitv.manager.DataManager;
import com.syromex.xweitv.model.PubItem;
import com.syromex.xweitv.view.MyGallery;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;

import stubs.Data;

/** The event jobs from the app's start against the stand-in server, then the branches they rest on. */
public class EventJobsTest extends AppTest {

	/** The home's events button opens the event list; waits for its first page. */
	static PubTimeActivity events() throws Exception {
		// The events tab starts PubTimeActivity, which `follow` then opens as the system would.
		QuaretoHome home = StartTest.startApp();
		home.findViewById(R.id.main_tab_msg).performClick();
		PubTimeActivity list = follow(home, PubTimeActivity.class);
		// The first page arrives from the server on a background thread, so this waits until at
		// least one data row is shown.
		waitUntil("the event list", () -> rows(list, R.id.public_list) > 0);
		return list;
	}

	/** Opens the i-th event of the list and waits for its details and videos. */
	static PubDetailActivity details(PubTimeActivity list, int i) throws Exception {
		// The details screen counts as loaded once both the status text and the video list are
		// filled.
		click(list, R.id.public_list, i);
		PubDetailActivity d = follow(list, PubDetailActivity.class);
		waitUntil("the event details", () -> text(d, R.id.pub_detail_status_value).length() > 0
				&& rows(d, R.id.listview) > 0);
		return d;
	}

	static ListView list(Activity a, int id) {
		return (ListView) a.findViewById(id);
	}

	/** Rows of a list, without its header and footer views. */
	static int rows(Activity a, int id) {
		ListView lv = list(a, id);
		// The adapter count includes header and footer views. With a gallery header, a "load more"
		// footer and 5 events, the count is 7, and this returns 5.
		return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** What the i-th row shows. */
	static String row(Activity a, int id, int i) {
		ListView lv = list(a, id);
		// Here `i` counts data rows, so the header count is added to reach the adapter position.
		return texts(lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv));
	}

	static void click(Activity a, int id, int i) {
		ListView lv = list(a, id);
		// With one header, `i` = -1 gives position 0, the header itself. Tests use this to check
		// that the header opens nothing.
		int position = i + lv.getHeaderViewsCount();
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
	}

	/** The list's footer ("load more") as shown. */
	static View footer(Activity a, int id) {
		// The footer's tips text is found under the list. Its parent is the footer view that takes
		// the "load more" tap.
		return a.findViewById(id).findViewById(R.id.tips);
	}

	/** Taps the footer ("load more"). */
	static void more(Activity a, int id) {
		((View) footer(a, id).getParent()).performClick();
	}

	/** Pulls the list down from its top and lets go (the finger moves in steps, as a real one does). */
	static void pull(ListView lv) {
		// Every event shares the same down time, with event times rising as the finger moves.
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		// There are 21 moves, from y 40 to 640 in steps of 30, so the finger travels 630 pixels
		// down from where it touched at y 10.
		for (int y = 40; y <= 640; y += 30) {
			lv.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 640, 0));
	}

	static PopupWindow popup() {
		// Only the latest popup is checked, and it must still be showing for the caller to use its
		// buttons.
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(p != null && p.isShowing());
		return p;
	}

	/** Picks an item of the shown item dialog ("选择分类"). */
	static void choose(int which) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		// The title check makes sure the dialog being clicked is the category list, not some other
		// dialog.
		assertEquals("选择分类", shadowOf(d).getTitle().toString());
		shadowOf(d).clickOnItem(which);
	}

	/** Shoots from the upload popup; returns what VideoUploadActivity is started with. */
	static Intent shoot(Activity from) {
		popup().getContentView().findViewById(R.id.btn_take_photo).performClick();
		return started(from, VideoUploadActivity.class);
	}

	static String s(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/**
	 * Taps "load more" while the server cannot be reached: the footer spinner stops; the next tap,
	 * with the server back, asks for page 2 again and shows it.
	 */
	static void moreFailsThenLoadsPage2(Activity a, String act) throws Exception {
		// The seed data gives a first page of 5 rows.
		waitUntil("the first page", () -> rows(a, R.id.public_list) == 5);
		String port = System.getProperty("http.proxyPort");
		// Closing a socket bound to port 0 leaves a port that nothing listens on. Pointing the JVM
		// proxy there makes the app's next request fail to connect.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		try {
			more(a, R.id.public_list);
			// The loading dialog (id 1) closes once the failed request ends.
			waitUntil("the failure", () -> shadowOf(a).getDialogById(1) == null);
		} finally {
			// The proxy port is restored in finally, so later requests reach the server even if
			// the wait times out.
			System.setProperty("http.proxyPort", port);
		}
		View spinner = ((View) footer(a, R.id.public_list).getParent()).findViewById(R.id.progressBar);
		// After a failure the footer spinner is hidden, so the footer can be tapped again.
		assertEquals(View.GONE, spinner.getVisibility());
		more(a, R.id.public_list);
		// There are 8 rows: the 5 of page 1 plus 3 of page 2. The last request asked for p=2, so
		// the failed page was not skipped.
		waitUntil("the second page", () -> rows(a, R.id.public_list) == 8);
		assertEquals("2", server.lastRequest(act).param("p"));
	}

	/** A media store row as the picker answers it: the given columns, and one row of values if any. */
	static class Picked extends BaseCursor {
		/**
		 * The MatrixCursor holds the columns and values. Picked forwards just the four calls below
		 * to it.
		 */
		final MatrixCursor c;

		Picked(String[] columns, Object... row) {
			c = new MatrixCursor(columns);
			// With no values the cursor has no row, so `moveToFirst` returns false.
			if (row.length > 0) {
				c.addRow(row);
			}
		}

		@Override
		public boolean moveToFirst() {
			return c.moveToFirst();
		}

		@Override
		public int getColumnIndex(String column) {
			return c.getColumnIndex(column);
		}

		@Override
		public String getString(int column) {
			return c.getString(column);
		}

		@Override
		public void close() {
			c.close();
		}
	}

	/** Picks from the upload popup and answers with the cursor; returns what was started then. */
	static Intent pickAnswered(Activity a, Picked cursor) {
		popup().getContentView().findViewById(R.id.btn_pick_photo).performClick();
		// This takes the gallery request that was started for a result. Clearing the queue
		// afterwards means the later `getNextStartedActivity` returns only what the result
		// handling started.
		Intent gallery = shadowOf(a).getNextStartedActivityForResult().intent;
		shadowOf(a).clearNextStartedActivities();
		Uri uri = Uri.parse("content://media/external/video/media/9");
		// The resolver answers a query for this uri with the given cursor. The result then hands
		// that uri back as the picked video.
		shadowOf(a.getContentResolver()).setCursor(uri, cursor);
		shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(uri));
		// This is null when the picked row gave the screen nothing to open.
		return shadowOf(a).getNextStartedActivity();
	}

	/** The handlers DataManager holds. */
	static int handlers() throws Exception {
		// The private `lstHandler` list is read from the singleton by reflection. A null list
		// counts as no handlers.
		Field f = DataManager.class.getDeclaredField("lstHandler");
		f.setAccessible(true);
		List<?> l = (List<?>) f.get(DataManager.getInstance());
		return l == null ? 0 : l.size();
	}

	// ---- the jobs ----

	@Test
	public void eventListShowsGalleryAndRowsAndOpensDetails() throws Exception {
		// A signed-in user is needed, because signed out a row opens nothing, as the paging test
		// shows.
		signIn();
		PubTimeActivity list = events();
		MyGallery gallery = (MyGallery) list.findViewById(R.id.pub_gallery);
		// This waits for three gallery entries and for the third one's picture to be requested.
		waitUntil("the event gallery", () -> gallery.getAdapter().getCount() == 3
				&& server.lastRequest("gallery_event_3.png") != null);
		assertEquals("校园好声音", text(list, R.id.gallery_title));
		// Gallery entry 2 opens video 501 directly, while entry 1 opens its event, whose cover
		// leaves the default picture once loaded.
		gallery.performItemClick(null, 2, 2);
		assertEquals("501", started(list, VideoDetailsActivity.class).getStringExtra("id"));
		gallery.performItemClick(null, 1, 1);
		ImageView cover = (ImageView) follow(list, PubDetailActivity.class).findViewById(R.id.pub_detail_logo);
		waitUntil("the cover of event 1",
				() -> shadowOf(cover.getDrawable()).getCreatedFromResId() != R.drawable.video_default_pic);
		assertEquals(5, rows(list, R.id.public_list));
		// Position 0 is the gallery header, which must not start anything.
		click(list, R.id.public_list, -1);
		assertNull("the gallery header opens nothing", shadowOf(list).getNextStartedActivity());
		// Each shown text is on its own line, with labels and values in screen order.
		assertEquals("校园好声音\n进行中\n时间：\n2013-05-01 至 2013-07-31\n发起人：\ndemo\n地点：\n线上\n3人参加\n",
				row(list, R.id.public_list, 0));
		click(list, R.id.public_list, 1);
		PubItem item = started(list, PubDetailActivity.class).getParcelableExtra("item");
		assertEquals("城市微电影大赛", item.pubName);
		list.findViewById(R.id.top_banner_right_button).performClick();
		started(list, EventSearchActivity.class);
	}

	@Test
	public void eventDetailsShowTabsAndOpenVideoDiscussionUploadAndRanking() throws Exception {
		signIn();
		PubDetailActivity d = details(events(), 0);
		assertEquals("校园好声音", text(d, R.id.pub_detail_name));
		assertEquals("demo", text(d, R.id.pub_detail_creater_value));
		assertEquals(s(R.string.pub_detail_status_ing), text(d, R.id.pub_detail_status_value));
		// The member, video and speak counts are joined into one string so a single assertion
		// checks all three.
		assertEquals("3 4 2", text(d, R.id.pub_detail_menbernum) + " " + text(d, R.id.pub_detail_videonum)
				+ " " + text(d, R.id.pub_detail_speaknum));
		assertEquals(View.VISIBLE, d.findViewById(R.id.isoffical).getVisibility());
		assertEquals(4, rows(d, R.id.listview));
		assertTrue(row(d, R.id.listview, 0), row(d, R.id.listview, 0).contains("《后来》清唱"));
		// Position 0 is the list header, which must not start anything.
		click(d, R.id.listview, -1);
		assertNull("the header opens nothing", shadowOf(d).getNextStartedActivity());
		click(d, R.id.listview, 0);
		Intent video = started(d, VideoDetailsActivity.class);
		assertEquals("501", video.getStringExtra("id"));
		assertEquals("9501", video.getStringExtra("videoId"));

		// The details tab refills the same list with the event description.
		d.findViewById(R.id.pub_detail_details_button).performClick();
		assertTrue(row(d, R.id.listview, 0).contains("唱出你的校园好声音"));
		d.findViewById(R.id.pub_detail_discuss_button).performClick();
		Intent discuss = started(d, PubCommentsActivity.class);
		assertEquals("7", discuss.getStringExtra("eventId"));

		// A member of the running event sees quit and upload; event 7 asks a category first.
		assertEquals(View.VISIBLE, d.findViewById(R.id.pub_detail_join_layout).getVisibility());
		// Event 7 asks for a category first. `choose(1)`, the second item, arrives as `voiceType`
		// 2, one more than the item index.
		d.findViewById(R.id.pub_detail_button_upload).performClick();
		choose(1);
		Intent shot = shoot(d);
		assertEquals("7", shot.getStringExtra("id"));
		assertEquals(2, shot.getIntExtra("voiceType", -1));
		assertEquals("校园好声音", shot.getStringExtra("name"));

		// The ranking button is shown for event 7 and opens the ranking for id 7.
		assertEquals(View.VISIBLE, d.findViewById(R.id.pub_detail_button_top).getVisibility());
		d.findViewById(R.id.pub_detail_button_top).performClick();
		assertEquals(7, started(d, PubGoodVoiceListActivity.class).getIntExtra("id", 0));
	}

	@Test
	public void eventCommentsListAndTakeAPostedComment() throws Exception {
		signIn();
		Intent it = intent(PubCommentsActivity.class).putExtra("eventId", "7").putExtra("authId", "1");
		// The controller is kept so the comments screen can be stopped while the add screen covers
		// it, then restarted.
		ActivityController<PubCommentsActivity> c = Robolectric.buildActivity(PubCommentsActivity.class, it).setup();
		PubCommentsActivity comments = c.get();
		waitUntil("the comments", () -> rows(comments, R.id.public_comment_list) == 2);
		assertTrue(row(comments, R.id.public_comment_list, 0).contains("搞怪组什么时候截止？"));

		comments.findViewById(R.id.top_banner_right_button).performClick();
		AddDiscussActivity add = follow(comments, AddDiscussActivity.class);
		// Stopping the covered screen, as the system does, lets the restart below reload the list.
		c.pause().stop();
		((EditText) add.findViewById(R.id.add_discuss_content)).setText("我也报名了");
		add.findViewById(R.id.top_banner_right_button).performClick();
		// The add screen finishes only after the post succeeds, and the request carries the event
		// id as `appid`.
		waitUntil("the comment posted", add::isFinishing);
		assertEquals("7", server.lastRequest("doAddComment").param("appid"));
		c.restart().resume();
		// The comments reload on return, so the posted comment appears on top and the count goes
		// from 2 to 3.
		waitUntil("the new comment", () -> rows(comments, R.id.public_comment_list) == 3);
		assertTrue(row(comments, R.id.public_comment_list, 0).contains("我也报名了"));
	}

	@Test
	public void goodVoiceRankingTabsPagesOpensAVideoAndUploadsToEvent7() throws Exception {
		signIn();
		Data data = server.data();
		// These ten extra videos for event 7 push the ranking past one page: 10 rows first, then
		// 12 after "load more".
		for (int i = 0; i < 10; i++) {
			data.publish(data.user(3), "7", "0", 1, "f" + i + ".mp4", "", "清唱 " + i);
		}
		PubGoodVoiceListActivity voice = start(PubGoodVoiceListActivity.class,
				intent(PubGoodVoiceListActivity.class).putExtra("id", 7));
		waitUntil("the first page", () -> rows(voice, R.id.list) == 10);
		assertEquals("1\n《后来》清唱\nlily\n投票数:25\n2013-05-21\n", row(voice, R.id.list, 0));
		more(voice, R.id.list);
		waitUntil("the last page", () -> rows(voice, R.id.list) == 12);
		// After the last page the footer is removed, not just hidden.
		assertEquals(0, list(voice, R.id.list).getFooterViewsCount());

		// The second category tab reloads the list with that category's single video.
		voice.findViewById(R.id.pub_voice_type2).performClick();
		waitUntil("the second category", () -> rows(voice, R.id.list) == 1);
		assertTrue(row(voice, R.id.list, 0).contains("用水杯演奏的小星星"));
		click(voice, R.id.list, 0);
		assertEquals("503", started(voice, VideoDetailsActivity.class).getStringExtra("id"));

		voice.findViewById(R.id.top_banner_right_button).performClick();
		// `choose(2)` picks the third category, so `voiceType` is 3.
		choose(2);
		Intent shot = shoot(voice);
		assertEquals("7", shot.getStringExtra("id"));
		assertEquals(3, shot.getIntExtra("voiceType", -1));
	}

	@Test
	public void myEventsFromTheUserPage() throws Exception {
		signIn();
		QuaretoHome home = StartTest.startApp();
		// This reaches "my events" through settings, then the first row of the settings list (the
		// user page), then its events button.
		home.findViewById(R.id.main_tab_more).performClick();
		SettingActivity settings = follow(home, SettingActivity.class);
		click(settings, R.id.more_list, 0);
		QuaretoUserInfo user = follow(settings, QuaretoUserInfo.class);
		user.findViewById(R.id.added_activity_button).performClick();
		PubForUserAddedActivity mine = follow(user, PubForUserAddedActivity.class);
		waitUntil("my events", () -> rows(mine, R.id.public_list) == 3);
		// The third row is an ended event and shows the ended status right after its name.
		assertTrue(row(mine, R.id.public_list, 2).startsWith("旅行纪录片展\n" + s(R.string.pub_list_item_status_end)));
		click(mine, R.id.public_list, 1);
		assertEquals("1", ((PubItem) started(mine, PubDetailActivity.class).getParcelableExtra("item")).pubId);
	}

	@Test
	public void eventSearchListsMatchesAndOpensOne() throws Exception {
		signIn();
		PubTimeActivity list = events();
		list.findViewById(R.id.top_banner_right_button).performClick();
		EventSearchActivity search = follow(list, EventSearchActivity.class);
		((EditText) search.findViewById(R.id.tv_search_edittext)).setText("大赛");
		search.findViewById(R.id.tv_search_img).performClick();
		waitUntil("the matches", () -> rows(search, R.id.tv_search_result_list) == 2);
		assertEquals("大赛", server.lastRequest("act=search").param("keywords"));
		assertTrue(row(search, R.id.tv_search_result_list, 1).startsWith("宠物萌照大赛"));
		click(search, R.id.tv_search_result_list, 1);
		assertEquals("8", ((PubItem) started(search, PubDetailActivity.class).getParcelableExtra("item")).pubId);
	}

	@Test
	public void pickAnEventForAnUploadReturnsItsNameIdAndVoiceType() throws Exception {
		signIn();
		UploadActivity upload = start(UploadActivity.class, intent(UploadActivity.class).putExtra("PATH", "/sdcard/v.mp4"));
		upload.findViewById(R.id.pick_pub).performClick();
		Intent pickIntent = started(upload, PubSelectForVideoActivity.class);
		PubSelectForVideoActivity pick = start(PubSelectForVideoActivity.class, pickIntent);
		// There are 4 rows, with recommended events and the user's own events in one list.
		waitUntil("the recommended and own events", () -> rows(pick, R.id.public_list) == 4);
		click(pick, R.id.public_list, 0);
		// `choose(0)` gives `voiceType` 1. The picker finishes at once with the event id and type
		// as its result.
		choose(0);
		assertTrue(pick.isFinishing());
		Intent back = shadowOf(pick).getResultIntent();
		assertEquals("7", back.getStringExtra("id"));
		assertEquals(1, back.getIntExtra("voiceType", -1));
		shadowOf(upload).receiveResult(pickIntent, Activity.RESULT_OK, back);
		// Delivering that result back shows the event name followed by the chosen category's
		// label.
		assertEquals("即将发布到: 校园好声音--唱功", text(upload, R.id.pubtext));
	}

	// ---- the branches ----

	@Test
	public void eventListFooterPagesToTheLastPageAndPullReloadsTheFirst() throws Exception {
		// Nobody is signed in here.
		PubTimeActivity list = events();
		click(list, R.id.public_list, 0);
		assertNull("signed out, a row opens nothing", shadowOf(list).getNextStartedActivity());
		assertEquals(View.VISIBLE, footer(list, R.id.public_list).getVisibility());
		more(list, R.id.public_list);
		waitUntil("the last page", () -> rows(list, R.id.public_list) == 8);
		// The footer is hidden once the last page is in: 5 rows plus 3 makes 8.
		assertEquals(View.GONE, footer(list, R.id.public_list).getVisibility());
		pull(list(list, R.id.public_list));
		// Pulling down reloads from page 1, which replaces the list rather than adding to it, so
		// it goes back to 5 rows.
		waitUntil("the first page again", () -> rows(list, R.id.public_list) == 5);
		assertEquals("1", server.lastRequest("act=showAll").param("p"));
	}

	@Test
	public void joinAndQuitChangeCountAndButtonsAndARefusedJoinChangesNothing() throws Exception {
		signIn();
		PubDetailActivity d = details(events(), 2);
		// Row 2 is event 2, which starts with one member.
		assertEquals("毕业季短片征集 1", text(d, R.id.pub_detail_name) + " " + text(d, R.id.pub_detail_menbernum));
		assertEquals(View.VISIBLE, d.findViewById(R.id.pub_detail_join_button).getVisibility());
		d.findViewById(R.id.pub_detail_join_button).performClick();
		waitUntil("the join", () -> text(d, R.id.pub_detail_menbernum).equals("2"));
		assertEquals(s(R.string.pub_join_success), toast());
		// The signed-in user has id 1, so the join is checked on the server's member list as well
		// as on screen.
		assertTrue(server.data().event("2").members.contains(1));
		assertEquals(View.VISIBLE, d.findViewById(R.id.pub_detail_join_layout).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.pub_detail_join_button).getVisibility());

		// Upload for a plain event opens the popup with this event and no category.
		d.findViewById(R.id.pub_detail_button_upload).performClick();
		Intent shot = shoot(d);
		assertEquals("2", shot.getStringExtra("id"));
		// The default of true means a missing `isGroup` extra would also fail this check.
		assertFalse(shot.getBooleanExtra("isGroup", true));
		assertFalse(shot.hasExtra("voiceType"));

		d.findViewById(R.id.pub_detail_button_quit).performClick();
		waitUntil("the quit", () -> text(d, R.id.pub_detail_menbernum).equals("1"));
		assertEquals(s(R.string.pub_quit_success), toast());
		assertFalse(server.data().event("2").members.contains(1));
		assertEquals(View.VISIBLE, d.findViewById(R.id.pub_detail_join_button).getVisibility());

		// Joined meanwhile elsewhere: the server refuses a second join.
		server.data().event("2").members.add(1);
		d.findViewById(R.id.pub_detail_join_button).performClick();
		waitUntil("the refusal", () -> s(R.string.pub_join_faile).equals(toast()));
		// After the refusal the count and the join button stay as they were.
		assertEquals("1", text(d, R.id.pub_detail_menbernum));
		assertEquals(View.VISIBLE, d.findViewById(R.id.pub_detail_join_button).getVisibility());
	}

	@Test
	public void eventSearchRefusesAnEmptyKeywordAndTellsNoMatch() throws Exception {
		EventSearchActivity search = start(EventSearchActivity.class);
		// An empty keyword is refused before any request is sent.
		search.findViewById(R.id.tv_search_img).performClick();
		assertEquals(s(R.string.search_key_null), toast());
		assertNull(server.lastRequest("act=search"));
		((EditText) search.findViewById(R.id.tv_search_edittext)).setText("北京");
		search.findViewById(R.id.tv_search_img).performClick();
		waitUntil("a match", () -> rows(search, R.id.tv_search_result_list) == 1);
		((EditText) search.findViewById(R.id.tv_search_edittext)).setText("没有这个活动");
		search.findViewById(R.id.tv_search_img).performClick();
		// With no match, a toast tells the user and the list stays empty.
		waitUntil("no match", () -> s(R.string.search_no_event).equals(toast()));
		assertEquals(0, rows(search, R.id.tv_search_result_list));
	}

	@Test
	public void eventPickerPagesPastTheFirstPage() throws Exception {
		signIn();
		// Joining events 2 and 5 gives the picker 6 events: 5 on the first page and 1 on the
		// second.
		server.data().event("2").members.add(1);
		server.data().event("5").members.add(1);
		PubSelectForVideoActivity pick = start(PubSelectForVideoActivity.class, intent(PubSelectForVideoActivity.class));
		waitUntil("the first page", () -> rows(pick, R.id.public_list) == 5);
		more(pick, R.id.public_list);
		waitUntil("the second page", () -> rows(pick, R.id.public_list) == 6);
		assertEquals(View.GONE, footer(pick, R.id.public_list).getVisibility());
		// Row 5 is the sixth event, on page 2. A plain event has no category, so its `voiceType`
		// is 0.
		click(pick, R.id.public_list, 5);
		Intent back = shadowOf(pick).getResultIntent();
		assertEquals("8 宠物萌照大赛 0", back.getStringExtra("id") + " " + back.getStringExtra("name") + " "
				+ back.getIntExtra("voiceType", -1));
	}

	@Test
	public void aFailedPageIsAskedForAgainOnTheNextLoadMore() throws Exception {
		signIn();
		// Making user 1 a member of every event gives "my events" and the picker enough rows for a
		// second page, like the full list.
		for (Data.Event e : server.data().events) {
			if (!e.members.contains(1)) {
				e.members.add(1);
			}
		}
		// The same fail-then-retry run is made on each of the three paged lists, with the `act`
		// each one requests.
		moreFailsThenLoadsPage2(start(PubTimeActivity.class), "act=showAll");
		moreFailsThenLoadsPage2(start(PubForUserAddedActivity.class), "act=userEvent");
		moreFailsThenLoadsPage2(start(PubSelectForVideoActivity.class), "act=recommendEvent");
	}

	@Test
	public void aPickedVideoWithNoRowOrNoPathColumnOpensNothing() throws Exception {
		signIn();
		String[] noPath = { MediaStore.Video.Media._ID };
		String[] withPath = { MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA };
		PubDetailActivity d = start(PubDetailActivity.class, intent(PubDetailActivity.class).putExtra("id", "7"));
		PubGoodVoiceListActivity voice = start(PubGoodVoiceListActivity.class,
				intent(PubGoodVoiceListActivity.class).putExtra("id", 7));
		for (String[] columns : new String[][] { withPath, noPath }) {
			// The comparison is by identity, which works because the loop walks these same two
			// arrays. With a path column the cursor gets no row, and without one it gets a row
			// with only the id.
			Object[] row = columns == noPath ? new Object[] { "9" } : new Object[0];
			d.findViewById(R.id.pub_detail_button_upload).performClick();
			choose(0);
			// Neither an empty cursor nor a row without a path column starts the upload screen.
			assertNull(pickAnswered(d, new Picked(columns, row)));
			voice.findViewById(R.id.top_banner_right_button).performClick();
			choose(0);
			assertNull(pickAnswered(voice, new Picked(columns, row)));
		}
	}

	@Test
	public void eventListsLetGoOfTheirHandlerWhenClosed() throws Exception {
		signIn();
		// The singleton may hold handlers from screens started earlier, so only the change from
		// this count is checked.
		int before = handlers();
		List<ActivityController<?>> screens = Arrays.asList(Robolectric.buildActivity(PubTimeActivity.class).setup(),
				Robolectric.buildActivity(PubForUserAddedActivity.class).setup(),
				Robolectric.buildActivity(PubSelectForVideoActivity.class).setup());
		// Each of the three list screens registers one handler on setup.
		assertEquals(before + 3, handlers());
		for (ActivityController<?> c : screens) {
			// Destroying each screen removes its handler, bringing the count back to where it
			// started.
			c.pause().stop().destroy();
		}
		assertEquals(before, handlers());
	}
}
