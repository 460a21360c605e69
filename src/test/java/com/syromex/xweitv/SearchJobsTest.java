/*
 * Drives the search flow under Robolectric: the search page loads its hot keywords from the server
 * into a grid and a flying keyword cloud, and its search icon opens a video, post or user result
 * screen, depending on the selected tab. The helpers build on each other: searchPage starts the
 * page and waits for the hot-keyword request, search sets the tab and the text and then follows
 * the opened screen, and rows and row read lists through their adapters. All tests use the shared
 * server object, and some change its data before a page starts. pullDown and fling feed raw
 * MotionEvents so the list's and the cloud's own touch handling runs.
 */
package com.syromex.xweitv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.syromex.xweitv.activity.VideoDetailsActivity;
import com.syromex.xweitv.activity.VideoSearchListActivity;
import com.syromex.xweitv.activity.help.SearchActivity;
import com.syromex.xweitv.activity.help.UserSearchActivity;
import com.syromex.xweitv.activity.help.WeiboSearchActivity;
import com.syromex.xweitv.activity.weibo.QuaretoHome;
import com.syromex.xweitv.view.KeywordsFlow;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;

/** Search from the home's title button: hot keywords, then videos, weibo posts and users. */
public class SearchJobsTest extends AppTest {

	/**
	 * Order matters: the grid test expects position 0 to show the first word and position 3 the
	 * fourth.
	 */
	private static final List<String> HOT = Arrays.asList("校园", "好声音", "毕业", "猫咪", "足球", "美食", "摄影",
			"骑行", "吉他", "微电影");

	/** The search page as the app opens it from a screen, its hot keywords loaded. */
	private static SearchActivity searchPage() throws Exception {
		final SearchActivity page = start(SearchActivity.class);
		// It waits for both the request and the grid adapter, so callers get a page whose keyword
		// data has arrived and been bound.
		waitUntil("the hot keywords", () -> server.lastRequest("/tags/index.xml") != null
				&& ((GridView) page.findViewById(R.id.gridview)).getAdapter() != null);
		// The extra second lets the cloud's delayed fill run; the first test shows the cloud gets
		// its words about a second after the grid does.
		idleFor(1000);
		return page;
	}

	/** Types the keyword, picks the tab and taps the search icon; returns the screen it opens. */
	private static <T extends Activity> T search(SearchActivity page, int tab, String keyword, Class<T> screen) {
		// The tab is clicked before the icon because the selected tab decides which result screen
		// the icon opens.
		page.findViewById(tab).performClick();
		((EditText) page.findViewById(R.id.tv_search_edittext)).setText(keyword);
		page.findViewById(R.id.tv_search_img).performClick();
		// follow is given the expected class, so a different screen opening fails here rather than
		// later.
		return follow(page, screen);
	}

	private static ListView list(Activity a, int id) {
		return (ListView) a.findViewById(id);
	}

	/** Rows shown by the list's adapter (headers and footers left out). */
	private static int rows(ListView l) {
		// Only data rows are counted. A null adapter counts as 0, so waits can poll before the
		// first page arrives. Example: the video list with one header and one footer has an
		// adapter count of 12 for page 1, which gives 12 - 1 - 1 = 10.
		return l.getAdapter() == null ? 0 : l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	private static String row(ListView l, int i) {
		// It builds a fresh view for adapter position i, which counts headers too, so the result
		// does not depend on which rows are on screen.
		return texts(l.getAdapter().getView(i, null, l));
	}

	/** Scrolls to the top and drags the list down past its header. */
	private static void pullDown(ListView l) {
		// Selecting position 0 puts the header at the top, where the drag must start; the idle
		// lets the layout apply it.
		l.setSelection(0);
		idleFor(100);
		long t = SystemClock.uptimeMillis();
		// All events share the down time t; the finger moves from y 0 to 1000 in 20 steps of 50
		// pixels, then lifts at 1000.
		l.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 0, 0));
		for (int y = 50; y <= 1000; y += 50) {
			l.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		l.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 1000, 0));
	}

	/** A quick swipe to the left over the view. */
	private static void fling(View v) {
		long t = SystemClock.uptimeMillis();
		// The events are down at x 300, a move to 150 at t+30 and up at 0 at t+60, so 300 pixels
		// to the left in 60 ms. dispatchTouchEvent lets the view's gesture handling see them.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 200, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, 150, 200, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 0, 200, 0));
	}

	@Test
	public void searchPageShowsHotKeywordsAndOpensEachResultScreen() throws Exception {
		QuaretoHome home = StartTest.startApp();
		// The title bar's right button on the home opens the search page.
		home.findViewById(R.id.top_banner_right_button).performClick();
		final SearchActivity page = follow(home, SearchActivity.class);
		waitUntil("the tag grid", () -> ((GridView) page.findViewById(R.id.gridview)).getAdapter() != null);
		GridView grid = (GridView) page.findViewById(R.id.gridview);
		// The grid shows exactly the hot keywords, first one first.
		assertEquals(HOT.size(), grid.getAdapter().getCount());
		assertEquals("校园", texts(grid.getAdapter().getView(0, null, grid)).trim());

		// The cloud flies the hot words in a second later.
		idleFor(1000);
		KeywordsFlow flow = (KeywordsFlow) page.findViewById(R.id.tv_search_key_content);
		assertTrue(flow.getChildCount() > 0);
		for (int i = 0; i < flow.getChildCount(); i++) {
			assertTrue(HOT.contains(((TextView) flow.getChildAt(i)).getText().toString()));
		}
		// Keeping a reference to the first child lets the test check after the fling that the
		// cloud put new views in its place.
		TextView word = (TextView) flow.getChildAt(0);
		fling(flow);
		idleFor(1000);
		assertTrue(flow.getChildCount() > 0 && flow.getChildAt(0) != word);
		word = (TextView) flow.getChildAt(0);
		assertTrue(HOT.contains(word.getText().toString()));
		// Tapping a word in the cloud copies it into the search box.
		word.performClick();
		assertEquals(word.getText().toString(), text(page, R.id.tv_search_edittext));
		// Grid position 3 holds the fourth hot word; the click passes the built view, position 3
		// and id 3.
		grid.performItemClick(grid.getAdapter().getView(3, null, grid), 3, 3);
		assertEquals("猫咪", text(page, R.id.tv_search_edittext));

		// No tab was clicked yet, so the video tab is the default. Each later tab click sends the
		// same keyword to a different screen.
		page.findViewById(R.id.tv_search_img).performClick();
		assertEquals("猫咪", started(page, VideoSearchListActivity.class).getStringExtra("keyword"));
		page.findViewById(R.id.search_tab_button_weibo).performClick();
		page.findViewById(R.id.tv_search_img).performClick();
		assertEquals("猫咪", started(page, WeiboSearchActivity.class).getStringExtra("keyword"));
		page.findViewById(R.id.search_tab_button_pepple).performClick();
		page.findViewById(R.id.tv_search_img).performClick();
		assertEquals("猫咪", started(page, UserSearchActivity.class).getStringExtra("keyword"));
	}

	@Test
	public void videoSearchPagesToTheLastAndOpensDetails() throws Exception {
		// This keyword matches more than one page of videos, so paging can be tested.
		final VideoSearchListActivity found = search(searchPage(), R.id.search_tab_button_video, "的",
				VideoSearchListActivity.class);
		final ListView l = list(found, R.id.video_list);
		waitUntil("page 1", () -> rows(l) == 10);
		// The first request carries the keyword in URL-encoded form, followed by page=1.
		assertTrue(server.lastRequest("search.videosite.example").url.contains("searchword=%E7%9A%84&page=1"));

		// Page 2 that cannot be reached leaves the rows and stops the footer's spinner; the next tap
		// asks for page 2 again.
		View more = l.getAdapter().getView(l.getAdapter().getCount() - 1, null, l);
		String port = System.getProperty("http.proxyPort");
		// Binding port 0 and closing the socket yields a port nobody listens on, so a request
		// through it as proxy fails to connect.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		try {
			more.performClick();
			waitUntil("the failure", () -> more.findViewById(R.id.progressBar).getVisibility() == View.GONE);
		} finally {
			// The old proxy port is restored in finally, so later requests reach the server again
			// even if the wait fails.
			System.setProperty("http.proxyPort", port);
		}
		// The failed request leaves page 1's ten rows untouched.
		assertEquals(10, rows(l));

		// The footer loads page 2, the last; a further tap asks nothing more.
		more.performClick();
		// It counts the server's videos whose title plus summary contain the keyword. With 10 <
		// all <= 20, page 2 is the last page: 14 matches, for example, give 10 rows and then 4
		// more.
		final long all = server.data().videos.stream().filter(v -> (v.title + v.summary).contains("的")).count();
		assertTrue(all > 10 && all <= 20);
		waitUntil("page 2", () -> rows(l) == all);
		assertTrue(server.lastRequest("search.videosite.example").url.endsWith("page=2"));
		// Once the last page is loaded, the footer's tips text is hidden.
		assertEquals(View.GONE, more.findViewById(R.id.tips).getVisibility());
		// The request count is recorded so the tap after the last page can be shown to send
		// nothing and only show a toast.
		int asked = server.requests().size();
		more.performClick();
		assertEquals("没有更多数据", toast());
		assertEquals(asked, server.requests().size());

		// Pull down reloads page 1, and the footer shows its text again.
		pullDown(l);
		// A pull replaces the rows with page 1 rather than appending, so the count drops back to
		// 10.
		waitUntil("page 1 again", () -> rows(l) == 10);
		assertTrue(server.lastRequest("search.videosite.example").url.endsWith("page=1"));
		assertEquals(View.VISIBLE, more.findViewById(R.id.tips).getVisibility());

		// Position 1 is the first data row, after the header; the first line of its texts is taken
		// as the title the details screen must show.
		String title = row(l, 1).split("\n")[0];
		l.performItemClick(l.getAdapter().getView(1, null, l), 1, 1);
		VideoDetailsActivity details = follow(found, VideoDetailsActivity.class);
		waitUntil("the video", () -> texts(details.getWindow().getDecorView()).contains(title));
	}

	@Test
	public void weiboSearchListsPostsAndSearchesAgainFromTheBox() throws Exception {
		final WeiboSearchActivity found = search(searchPage(), R.id.search_tab_button_weibo, "校园",
				WeiboSearchActivity.class);
		// A new search from the box reuses this screen and this list; the count goes from 1 to 3.
		final ListView l = list(found, R.id.weiboList);
		waitUntil("the posts", () -> rows(l) == 1);
		// A row's texts are joined with newlines: author, date, then the post text.
		assertEquals("lily\n2013/05/02\n校园好声音报名开始啦，大家快来唱！\n", row(l, 0));

		((EditText) found.findViewById(R.id.tv_search_edittext)).setText("的");
		found.findViewById(R.id.tv_search_img).performClick();
		waitUntil("the new posts", () -> rows(l) == 3);
		assertTrue(row(l, 0).startsWith("tom\n2013/05/18\n求推荐好用的剪辑软件。"));
	}

	@Test
	public void userSearchListsMatchingUsers() throws Exception {
		final UserSearchActivity found = search(searchPage(), R.id.search_tab_button_pepple, "o",
				UserSearchActivity.class);
		final ListView l = list(found, R.id.weiboList);
		// The single letter matches two users, and each row shows only the user's name.
		waitUntil("the users", () -> rows(l) == 2);
		assertEquals("demo\n", row(l, 0));
		assertEquals("tom\n", row(l, 1));
	}

	@Test
	public void noHotKeywordsLeaveAnEmptyCloudAndGrid() throws Exception {
		// Clearing the hot tags before the page starts gives an empty keyword answer. The grid
		// adapter is still set, and searchPage waits for it.
		server.data().hotTags.clear();
		SearchActivity page = searchPage();
		assertEquals(0, ((GridView) page.findViewById(R.id.gridview)).getAdapter().getCount());
		assertEquals(0, ((KeywordsFlow) page.findViewById(R.id.tv_search_key_content)).getChildCount());
		// The page still searches.
		search(page, R.id.search_tab_button_weibo, "猫咪", WeiboSearchActivity.class);
	}

	@Test
	public void noMatchShowsNoRows() throws Exception {
		SearchActivity page = searchPage();
		final VideoSearchListActivity videos = search(page, R.id.search_tab_button_video, "火星", VideoSearchListActivity.class);
		final ListView l = list(videos, R.id.video_list);
		waitUntil("the empty page", () -> l.getAdapter() != null);
		assertEquals(0, rows(l));
		// With no rows, the adapter holds only the header and the footer, so position 1 is the
		// footer, and its tips are hidden.
		assertEquals(View.GONE, l.getAdapter().getView(1, null, l).findViewById(R.id.tips).getVisibility());

		final WeiboSearchActivity posts = search(page, R.id.search_tab_button_weibo, "火星", WeiboSearchActivity.class);
		// The post and user screens answer an empty result with the search_alert toast.
		waitUntil("the answer", () -> posts.getString(R.string.search_alert).equals(toast()));
		assertEquals(0, rows(list(posts, R.id.weiboList)));

		// Reset clears the post screen's toast so the user screen's wait cannot pass on that old
		// toast.
		ShadowToast.reset();
		final UserSearchActivity users = search(page, R.id.search_tab_button_pepple, "火星", UserSearchActivity.class);
		waitUntil("the answer", () -> users.getString(R.string.search_alert).equals(toast()));
		assertEquals(0, rows(list(users, R.id.weiboList)));
	}
}
