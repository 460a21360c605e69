/*
 * Drives the app's video screens under Robolectric against the shared stub `server`, whose data a
 * test may edit before or during the run, and checks three things: what the views show, which
 * activities get started with which extras, and which requests the server recorded. Most tests
 * start at StartTest.startApp() and reach the home page through the home's current child activity,
 * so index() and more() depend on that child being the IndexActivity. The static helpers at the
 * end read rows, footers, pager pages and drawables straight from adapters and views. pull() feeds
 * a drag gesture to a list to trigger its refresh.
 */
package com.syromex.xweitv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.SeekBar;

import com.syromex.xweitv.activity.AddDiscussActivity;
import com.syromex.xweitv.activity.CategoryIndexActivity;
import com.syromex.xweitv.activity.IndexActivity;
import com.syromex.xweitv.activity.VideoDetailsActivity;
import com.syromex.xweitv.activity.VideoDiscussListActivity;
import com.syromex.xweitv.activity.VideoListActivity;
import com.syromex.xweitv.activity.group.GroupDetailActivity;
import com.syromex.xweitv.activity.group.GroupSquareActivity;
import com.syromex.xweitv.activity.help.SearchActivity;
import com.syromex.xweitv.activity.play.VideoPlayer;
import com.syromex.xweitv.activity.pub.PubDetailActivity;
import com.syromex.xweitv.activity.weibo.QuaretoHome;
import com.syromex.xweitv.activity.weibo.QuaretoLoginActivity;
import com.syromex.xweitv.model.PubItem;

import net.duohuo.common.view.RefreshAndMoreListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.Data;
import stubs.StubServer;

/**
 * The video jobs as the app opens them from its start: the home page, channels, video lists,
 * video details, the player and video comments.
 */
public class VideoJobsTest extends AppTest {

	@Test
	public void homeShowsGalleryAndRowsAndOpensThem() throws Exception {
		QuaretoHome home = StartTest.startApp();
		IndexActivity index = index(home);
		ViewPager pager = (ViewPager) index.findViewById(R.id.viewpager);
		assertEquals("城市夜景延时摄影", text(index, R.id.gallery_title));
		// Four gallery pictures. gallery_point3 is the fourth indicator dot, counting from zero.
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals(View.VISIBLE, index.findViewById(R.id.gallery_point3).getVisibility());
		// The title follows the pager, so moving to page 1 shows the second picture's title.
		pager.setCurrentItem(1);
		assertEquals("校园好声音火热报名中", text(index, R.id.gallery_title));

		ListView list = (ListView) index.findViewById(R.id.index_list);
		// row() skips the header views, so rows 0 and 4 are the first and fifth data rows of the
		// home list.
		assertEquals("热门推荐", text(row(list, 0), R.id.index_list_item_title_textview));
		assertEquals("群组视频", text(row(list, 4), R.id.index_list_item_title_textview));
		// A video of a row's strip opens its details.
		AdapterView<?> strip = (AdapterView<?>) row(list, 0).findViewById(R.id.index_list_item_box);
		// Position 1 of the first row's strip is video 102. The intent carries its id, its videoId
		// and its feed URL.
		strip.performItemClick(null, 1, 1);
		Intent it = started(index, VideoDetailsActivity.class);
		assertEquals("102", it.getStringExtra("id"));
		assertEquals("9102", it.getStringExtra("videoId"));
		assertEquals("http://feeds.videosite.example/video/102.xml", it.getStringExtra("videoDetailUrl"));

		home.findViewById(R.id.top_banner_right_button).performClick();
		started(index, SearchActivity.class);

		// Pull down loads the gallery and the rows again, with what the server has now.
		server.data().galleries.get("index").remove(0);
		// Snapshotting the request count and waiting for more than asked + 1 requires at least two
		// new requests, not just one, before the reload counts as seen.
		int asked = server.requests().size();
		pull(list);
		waitUntil("the reload", () -> "校园好声音火热报名中".equals(text(index, R.id.gallery_title))
				&& server.requests().size() > asked + 1);
		assertTrue(server.lastRequest("mainpage/index.xml") != null);
		assertEquals(3, pager.getAdapter().getCount());

		// Without a network a pull asks nothing, and its header closes.
		waitUntil("the reload's end", () -> ((RefreshAndMoreListView) list).getState() == RefreshAndMoreListView.DONE);
		// Clearing the shadow ConnectivityManager's active network makes the app see no
		// connection.
		shadowOf((ConnectivityManager) index.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		pull(list);
		// This is checked right after the pull with no wait, so the header must already be back at
		// DONE.
		assertEquals(RefreshAndMoreListView.DONE, ((RefreshAndMoreListView) list).getState());
	}

	@Test
	public void galleriesOfMoreThanTenPicturesShowThemAll() throws Exception {
		// Pads both the "index" gallery and the "hot" gallery to 11 entries by copying entry 0.
		// "hot" is the gallery that the first row's video list loads.
		for (String name : new String[] { "index", "hot" }) {
			List<Map<String, String>> gallery = server.data().galleries.get(name);
			while (gallery.size() < 11) {
				gallery.add(new HashMap<String, String>(gallery.get(0)));
			}
		}
		QuaretoHome home = StartTest.startApp();
		ViewPager pager = (ViewPager) index(home).findViewById(R.id.viewpager);
		assertEquals(11, pager.getAdapter().getCount());
		pager.setCurrentItem(10);
		// With 11 pictures and the pager on the last one, the tenth indicator dot is still
		// visible.
		assertEquals(View.VISIBLE, index(home).findViewById(R.id.gallery_point9).getVisibility());

		VideoListActivity page = more(home, 0);
		ViewPager listPager = (ViewPager) page.findViewById(R.id.viewpager);
		// The list screen loads its gallery asynchronously, so the test waits for both the adapter
		// and the full count of 11.
		waitUntil("the list's gallery", () -> listPager.getAdapter() != null && listPager.getAdapter().getCount() == 11);
		listPager.setCurrentItem(10);
		// Entry 10 is a copy of entry 0, so its title is the first picture's title.
		assertEquals("猫咪的一天", text(page, R.id.gallery_title));
	}

	@Test
	public void channelsOpenTheirVideoList() throws Exception {
		QuaretoHome home = StartTest.startApp();
		// The main_tab_weibo tab is what opens the channel grid.
		home.findViewById(R.id.main_tab_weibo).performClick();
		CategoryIndexActivity channels = follow(home, CategoryIndexActivity.class);
		GridView grid = (GridView) channels.findViewById(R.id.category_box);
		waitUntil("the channels", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
		// texts() of a freshly built cell for position 2 should include that channel's name.
		assertTrue(texts(grid.getAdapter().getView(2, null, grid)).contains("校园"));
		grid.performItemClick(null, 0, 0);
		// Position 0 opens a VideoListActivity. The intent carries its name, its list feed URL and
		// its gallery feed URL.
		Intent it = started(channels, VideoListActivity.class);
		assertEquals("热门推荐", it.getStringExtra("cateName"));
		assertEquals("http://feeds.videosite.example/list/1/index.xml", it.getStringExtra("detailurl"));
		assertEquals("http://feeds.videosite.example/gallery/hot/index.xml", it.getStringExtra("galleryurl"));

		// Unreachable, the channels say so.
		String port = System.getProperty("http.proxyPort");
		// Binding port 0 gets a free port from the OS. Closing the socket leaves a port that
		// nothing listens on, so requests sent through that proxy fail to connect.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		try {
			start(CategoryIndexActivity.class);
			waitUntil("the word", () -> "网络连接失败".equals(toast()));
			// So does the video list, and its waiting dialog closes.
			ShadowToast.reset();
			// Reuses the intent captured from the channel tap, so the list asks for the same feeds
			// and fails the same way.
			start(VideoListActivity.class, it);
			waitUntil("the list's word", () -> "网络连接失败".equals(toast()) && !ShadowDialog.getLatestDialog().isShowing());
		} finally {
			System.setProperty("http.proxyPort", port);
		}
	}

	@Test
	public void videoListPagesToTheLastPageAndOpensARow() throws Exception {
		// more(…, 0) taps "more" on the first home row, which is the channel 1 list with the hot
		// gallery.
		VideoListActivity page = more(StartTest.startApp(), 0);
		ListView list = (ListView) page.findViewById(R.id.video_list);
		// Data rows are the adapter count minus header and footer views. The first page holds 5.
		waitUntil("the list and its gallery", () -> list.getAdapter().getCount() - headersAndFooters(list) == 5
				&& "猫咪的一天".equals(text(page, R.id.gallery_title)));
		// This list has no categories, so its category bar is hidden.
		assertEquals(View.GONE, page.findViewById(R.id.video_list_cate_bar).getVisibility());

		// The footer loads index_1.xml, the last of the two pages; a further tap has no more.
		View footer = footer(list);
		footer.performClick();
		// Page 2 adds 2 rows, so the total goes from 5 to 7.
		waitUntil("page 2", () -> list.getAdapter().getCount() - headersAndFooters(list) == 7);
		assertTrue(server.lastRequest("/list/1/index_1.xml") != null);
		int asked = server.requests().size();
		footer.performClick();
		assertEquals("没有更多数据", toast());
		// An unchanged request count proves that the "no more" tap sent nothing.
		assertEquals(asked, server.requests().size());

		// A row of the second page opens that video.
		list.performItemClick(null, list.getHeaderViewsCount() + 6, 6);
		assertEquals("107", started(page, VideoDetailsActivity.class).getStringExtra("id"));

		// Pull down loads the first page again, with a video added since, under one footer that
		// pages on from there; the rows open what they show.
		Data.Video added = server.data().publish(server.data().user(1), "0", "0", 0, "new.mp4", "", "新视频");
		added.channel = "1";
		pull(list);
		waitUntil("the first page again", () -> list.getAdapter().getCount() - headersAndFooters(list) == 5);
		// Reloading must not stack a second footer onto the list.
		assertEquals(1, list.getFooterViewsCount());
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		assertEquals(added.id, started(page, VideoDetailsActivity.class).getStringExtra("id"));
		// The footer view found before the pull still pages. Channel 1 now has 8 videos, so page 2
		// fills up to 8 rows, and 107 moves to row 7.
		footer.performClick();
		waitUntil("page 2 again", () -> list.getAdapter().getCount() - headersAndFooters(list) == 8);
		list.performItemClick(null, list.getHeaderViewsCount() + 7, 7);
		assertEquals("107", started(page, VideoDetailsActivity.class).getStringExtra("id"));
	}

	@Test
	public void videoListWithoutGalleryOpensTheTappedRow() throws Exception {
		// Row 1's "more" opens a list with no gallery, so its layout has no viewpager.
		VideoListActivity page = more(StartTest.startApp(), 1);
		ListView list = (ListView) page.findViewById(R.id.video_list);
		waitUntil("the list", () -> list.getAdapter() != null && list.getAdapter().getCount() - headersAndFooters(list) == 3);
		assertEquals("原创短片", page.getTitleCenter());
		assertEquals(null, page.findViewById(R.id.viewpager));
		// The first data row sits after the header views, so its position is
		// getHeaderViewsCount().
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		Intent it = started(page, VideoDetailsActivity.class);
		assertEquals("201", it.getStringExtra("id"));
		assertEquals("http://feeds.videosite.example/video/201.xml", it.getStringExtra("videoDetailUrl"));
	}

	@Test
	public void categoryListGivesOneButtonPerCategory() throws Exception {
		for (int i = 0; i < 4; i++) {
			// Four new videos in channel 31 make 校园音乐 hold six videos, which is one more than the
			// five shown on a page.
			server.data().publish(server.data().user(1), "0", "0", 0, i + ".mp4", "", "校园歌" + i).channel = "31";
		}
		VideoListActivity page = more(StartTest.startApp(), 2);
		ListView list = (ListView) page.findViewById(R.id.video_list);
		// The category bar appears only once the categories have loaded.
		waitUntil("the categories", () -> page.findViewById(R.id.video_list_cate_bar).getVisibility() == View.VISIBLE);
		assertEquals("校园音乐", text(page, R.id.cate_button0));
		assertEquals("校园体育", text(page, R.id.cate_button2));
		// 校园音乐 (6 videos) is paged to its last page; each category keeps the paging it reached.
		footer(list).performClick();
		// Page 2 of the first category adds one row, so 5 becomes 6.
		waitUntil("page 2", () -> list.getAdapter().getCount() - headersAndFooters(list) == 6);
		page.findViewById(R.id.cate_button1).performClick();
		// Switching to category 1 is checked with no wait, so its first row must be in the adapter
		// at once.
		assertEquals("食堂美食地图", text(row(list, 0), R.id.title));
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		assertEquals("321", started(page, VideoDetailsActivity.class).getStringExtra("id"));
		// Category 1 has no second page, so its footer toasts "no more".
		footer(list).performClick();
		assertEquals("没有更多数据", toast());
		// Clears that toast, so the next assertion proves a fresh one.
		ShadowToast.reset();
		page.findViewById(R.id.cate_button0).performClick();
		footer(list).performClick();
		// Back on category 0, its last page is remembered, so the footer toasts rather than
		// loading.
		assertEquals("没有更多数据", toast());
		// No request for a second page of list 32 was made.
		assertEquals(null, server.lastRequest("/list/32/index_1.xml"));
		assertEquals(6, list.getAdapter().getCount() - headersAndFooters(list));
		// After a pull 校园音乐 is at its first page again, also over a switch and back.
		pull(list);
		// A pull puts the shown category back on its first page of 5.
		waitUntil("the first page again", () -> list.getAdapter().getCount() - headersAndFooters(list) == 5);
		page.findViewById(R.id.cate_button1).performClick();
		page.findViewById(R.id.cate_button0).performClick();
		// Checked with no wait after switching away and back, so the reset paging must have been
		// kept for category 0.
		assertEquals(5, list.getAdapter().getCount() - headersAndFooters(list));
	}

	@Test
	public void galleryAndMoreOpenByDetailtype() throws Exception {
		// Appends a copy of the first index picture with detailtype 9, making it page 4 of the
		// gallery.
		Map<String, String> odd = new HashMap<String, String>(server.data().galleries.get("index").get(0));
		odd.put("detailtype", "9");
		server.data().galleries.get("index").add(odd);
		signIn();
		IndexActivity index = index(StartTest.startApp());
		ViewPager pager = (ViewPager) index.findViewById(R.id.viewpager);
		// Pages 0, 1 and 2 each open a different screen according to their detailtype: video
		// details, an event detail, a group detail.
		page(pager, 0).performClick();
		Intent it = started(index, VideoDetailsActivity.class);
		assertEquals("101", it.getStringExtra("id"));
		assertEquals("http://feeds.videosite.example/video/101.xml", it.getStringExtra("videoDetailUrl"));
		page(pager, 1).performClick();
		assertEquals("7", ((PubItem) started(index, PubDetailActivity.class).getParcelableExtra("item")).pubId);
		page(pager, 2).performClick();
		assertEquals("1", started(index, GroupDetailActivity.class).getStringExtra("groupId"));
		// The detailtype-9 page only toasts and starts no activity.
		page(pager, 4).performClick();
		assertEquals("位置的导航", toast());
		assertEquals(null, shadowOf(index).getNextStartedActivity());

		// "more" of a row: 1 a video list (see more()), 2 the event "7", 3 the group square.
		ListView list = (ListView) index.findViewById(R.id.index_list);
		// Rows 3 and 4 have "more" buttons that open the event screen and the group square, not a
		// video list.
		row(list, 3).findViewById(R.id.index_list_item_title_morebutton).performClick();
		assertEquals("7", started(index, PubDetailActivity.class).getStringExtra("id"));
		row(list, 4).findViewById(R.id.index_list_item_title_morebutton).performClick();
		started(index, GroupSquareActivity.class);
	}

	@Test
	public void detailsShowTheVideoAndTakeVoteAndRating() throws Exception {
		signIn();
		IndexActivity index = index(StartTest.startApp());
		ListView rows = (ListView) index.findViewById(R.id.index_list);
		((AdapterView<?>) row(rows, 3).findViewById(R.id.index_list_item_box)).performItemClick(null, 0, 0);
		VideoDetailsActivity d = follow(index, VideoDetailsActivity.class);
		// The details load asynchronously, so the test waits until the score, the length and the
		// vote count are all filled in.
		waitUntil("the details", () -> "8.5".equals(text(d, R.id.video_details_score))
				&& "00:03:30".equals(text(d, R.id.timelong)) && "25".equals(text(d, R.id.toupiao_num)));
		assertEquals("《后来》清唱", text(d, R.id.video_details_title));
		assertEquals("校园好声音参赛作品。", text(d, R.id.introduction));
		assertEquals("lily", text(d, R.id.creater));
		assertEquals("400", text(d, R.id.play_num));
		assertEquals("1", text(d, R.id.comment_num));
		// The score of 8.5 out of 10 read on a five-star bar gives 4.25.
		assertEquals(4.25f, ((RatingBar) d.findViewById(R.id.ratingBar2)).getRating(), 0.06f);

		d.findViewById(R.id.toupiao).performClick();
		// Voting raises the shown count from 25 to 26 once the reply comes back.
		waitUntil("the vote", () -> "26".equals(text(d, R.id.toupiao_num)));
		assertEquals("谢谢投票", toast());
		assertTokenInTheForm(server.lastRequest("act=toupiao"));
		d.findViewById(R.id.toupiao).performClick();
		waitUntil("the second vote refused", () -> "你已投票".equals(toast()));
		// The refused second vote leaves the server's count at 26.
		assertEquals(26, server.data().video("501").vote);

		d.findViewById(R.id.todafen).performClick();
		// Tapping todafen reveals the rating panel, and queding hides it again and submits the
		// bar's value.
		assertEquals(View.VISIBLE, d.findViewById(R.id.layout).getVisibility());
		((RatingBar) d.findViewById(R.id.ratingBar1)).setRating(3.5f);
		d.findViewById(R.id.queding).performClick();
		assertEquals(View.GONE, d.findViewById(R.id.layout).getVisibility());
		waitUntil("the new score", () -> "7.5".equals(text(d, R.id.video_details_score)));
		assertEquals("评分成功", toast());
		assertTokenInTheForm(server.lastRequest("act=ratyAction"));

		d.findViewById(R.id.play_button).performClick();
		Intent play = started(d, VideoPlayer.class);
		// The player gets the video file URL as "path" and the video id as "docId".
		assertEquals(server.data().video("501").videourl, play.getStringExtra("path"));
		assertEquals("501", play.getStringExtra("docId"));
		d.findViewById(R.id.discuss_button).performClick();
		assertEquals("501", started(d, VideoDiscussListActivity.class).getStringExtra("videoId"));
	}

	@Test
	public void detailsOfAVideoWithoutItsFilePlayNothing() throws Exception {
		// With no file URL on the server, the details still load but have nothing to play.
		server.data().video("501").videourl = null;
		// A group's video row opens the details by its id alone.
		VideoDetailsActivity d = start(VideoDetailsActivity.class, intent(VideoDetailsActivity.class).putExtra("id", "501"));
		waitUntil("the details", () -> "《后来》清唱".equals(text(d, R.id.video_details_title)));
		d.findViewById(R.id.play_button).performClick();
		// Tapping play starts no activity and shows a toast instead.
		assertEquals(null, shadowOf(d).getNextStartedActivity());
		assertEquals("视频资源不存在", toast());
	}

	@Test
	public void playerPlaysPausesSeeksAndReports() throws Exception {
		String path = server.data().video("101").videourl;
		// Registers a 60 000 ms clip for the path so that the shadow MediaPlayer can prepare it.
		// That duration shows as 00:01:00.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(60000, 0));
		// The device reports a 160×120 video.
		List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Each player the app creates is recorded and given a 160×120 video size, set on the
		// shadow's fields by reflection.
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> {
			players.add(mp);
			ReflectionHelpers.setField(shadow, "videoWidth", 160);
			ReflectionHelpers.setField(shadow, "videoHeight", 120);
		});
		VideoPlayer p = start(VideoPlayer.class, intent(VideoPlayer.class).putExtra("path", path).putExtra("docId", "101"));
		SurfaceView surface = (SurfaceView) p.findViewById(R.id.videoSurfaceView);
		// Calling surfaceCreated on each registered callback mimics the surface appearing, which
		// is what starts playback.
		for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			cb.surfaceCreated(surface.getHolder());
		}
		// Playback is counted as started once the duration is shown, the buffer report is sent,
		// and the server's click count reaches 341.
		waitUntil("playing", () -> "00:01:00".equals(text(p, R.id.duration))
				&& server.lastRequest("act=buffer") != null && server.data().video("101").click == 341);
		assertEquals("video:101", server.lastRequest("act=buffer").params.get("biaozhi"));
		int width = p.getWindowManager().getDefaultDisplay().getWidth();
		// The surface is scaled to the screen width at the video's aspect ratio. For example, a
		// width of 480 gives 480 × 120 / 160 = 360.
		assertEquals(width * 120 / 160, surface.getLayoutParams().height);
		assertEquals(R.drawable.player_pause, image(p, R.id.play1));

		// Each tap on play1 toggles both playback and the pause/play icon.
		p.findViewById(R.id.play1).performClick();
		assertEquals(R.drawable.player_play, image(p, R.id.play1));
		p.findViewById(R.id.play1).performClick();
		assertEquals(R.drawable.player_pause, image(p, R.id.play1));

		SeekBar seek = (SeekBar) p.findViewById(R.id.seekbar);
		// A user seek to 30 000 ms. idleFor(800) lets the progress updater run, so the elapsed
		// time should read 00:00:3x.
		shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 30000, true);
		idleFor(800);
		assertTrue(text(p, R.id.has_played), text(p, R.id.has_played).startsWith("00:00:3"));

		p.findViewById(R.id.full).performClick();
		// Full screen gives the surface the display's full height.
		assertEquals(p.getWindowManager().getDefaultDisplay().getHeight(), surface.getLayoutParams().height);

		// Leaving the player takes its surface, which releases the player; back, a new one plays.
		for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			cb.surfaceDestroyed(surface.getHolder());
		}
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
		for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			cb.surfaceCreated(surface.getHolder());
		}
		// A new surface makes a second player, and that one plays.
		waitUntil("playing again", () -> players.size() == 2 && players.get(1).isPlaying());
	}

	@Test
	public void commentsPageAndAPostedCommentShowsOnReturn() throws Exception {
		// Ten new comments on video 101, on top of the two the server already holds, make 12. That
		// is more than one page of 10.
		for (int i = 1; i <= 10; i++) {
			server.data().addComment("video", "101", 2, "第" + i + "条");
		}
		signIn();
		// An ActivityController, rather than start(), lets the test pause and resume this screen
		// later.
		ActivityController<VideoDiscussListActivity> c = Robolectric.buildActivity(VideoDiscussListActivity.class,
				intent(VideoDiscussListActivity.class).putExtra("videoId", "101")).setup();
		VideoDiscussListActivity comments = c.get();
		ListView list = (ListView) comments.findViewById(R.id.public_comment_list);
		waitUntil("page 1", () -> list.getAdapter().getCount() - headersAndFooters(list) == 10);
		assertTrue(texts(row(list, 0)).contains("lily"));
		footer(list).performClick();
		waitUntil("page 2, the last", () -> list.getFooterViewsCount() == 0
				&& list.getAdapter().getCount() - headersAndFooters(list) == 12);
		// Row 11, the last row, is one of the two earlier comments.
		assertTrue(texts(row(list, 11)).contains("拍得太美了！"));

		comments.findViewById(R.id.top_banner_right_button).performClick();
		AddDiscussActivity add = follow(comments, AddDiscussActivity.class);
		((EditText) add.findViewById(R.id.add_discuss_content)).setText("求原片");
		add.findViewById(R.id.top_banner_right_button).performClick();
		// A successful post finishes the add screen.
		waitUntil("the post", () -> add.isFinishing());
		assertEquals("发布成功", toast());
		assertEquals("101", server.lastRequest("act=publishComment").params.get("id"));
		assertTokenInTheForm(server.lastRequest("act=publishComment"));
		// Pausing and resuming makes the list reload, so the new comment should come first, under
		// the signed-in user's name.
		c.pause().resume();
		waitUntil("the new comment on top", () -> texts(row(list, 0)).contains("求原片"));
		assertTrue(texts(row(list, 0)).contains("demo"));
	}

	@Test
	public void eventAndGroupCommentsCarryTheTokenInTheForm() throws Exception {
		signIn();
		// Each entry holds a discussType, the extra name and value it needs, and the request it
		// must send.
		String[][] kinds = { { "2", "eventId", "7", "mod=event&act=doAddComment" },
				{ "3", "groupId", "1", "mod=group&act=doAddComment" } };
		for (String[] kind : kinds) {
			// authorUid is passed along with the event or group id.
			AddDiscussActivity add = start(AddDiscussActivity.class, intent(AddDiscussActivity.class)
					.putExtra("discussType", Integer.parseInt(kind[0])).putExtra(kind[1], kind[2]).putExtra("authorUid", "2"));
			((EditText) add.findViewById(R.id.add_discuss_content)).setText("加油");
			add.findViewById(R.id.top_banner_right_button).performClick();
			waitUntil("the post", () -> add.isFinishing());
			assertTokenInTheForm(server.lastRequest(kind[3]));
		}
	}

	@Test
	public void signedOutCommentOpensTheSignInWithoutWaitingOnTheScreen() throws Exception {
		VideoDiscussListActivity comments = start(VideoDiscussListActivity.class,
				intent(VideoDiscussListActivity.class).putExtra("videoId", "101"));
		comments.findViewById(R.id.top_banner_right_button).performClick();
		// The tap returns at once: the sign-in key is asked for on another thread.
		assertEquals(null, shadowOf(comments).peekNextStartedActivity());
		waitUntil("the sign-in", () -> shadowOf(comments).peekNextStartedActivity() != null);
		// The sign-in screen is opened with status=true.
		assertTrue(started(comments, QuaretoLoginActivity.class).getBooleanExtra("status", false));
	}

	@Test
	public void emptyCommentIsRefused() throws Exception {
		signIn();
		AddDiscussActivity add = start(AddDiscussActivity.class, intent(AddDiscussActivity.class)
				.putExtra("videoId", "101").putExtra("discussType", 1));
		((EditText) add.findViewById(R.id.add_discuss_content)).setText("  ");
		add.findViewById(R.id.top_banner_right_button).performClick();
		assertEquals("内容不能为空", toast());
		// The refused screen stays open and sends no request.
		assertTrue(!add.isFinishing());
		assertEquals(null, server.lastRequest("act=publishComment"));
	}

	// ---- helpers ----

	/** The signed-in user's token and secret went in the POST form, not in the address. */
	static void assertTokenInTheForm(StubServer.Request r) {
		// The request must be a POST whose form carries the fixed token and secret. The URL is
		// also the failure message, so a leaked oauth_token is visible in the test output.
		assertEquals("POST", r.method);
		assertEquals("token-1", r.params.get("oauth_token"));
		assertEquals("secret-1", r.params.get("oauth_token_secret"));
		assertTrue(r.url, !r.url.contains("oauth_token"));
	}

	static IndexActivity index(QuaretoHome home) {
		// The home hosts its tabs as child activities of a LocalActivityManager. This cast holds
		// only while the current child is the IndexActivity.
		return (IndexActivity) home.getLocalActivityManager().getCurrentActivity();
	}

	/** Taps "more" on the home's row {@code n} and opens the video list it starts. */
	static VideoListActivity more(QuaretoHome home, int n) {
		IndexActivity index = index(home);
		ListView list = (ListView) index.findViewById(R.id.index_list);
		// row() builds a fresh view whose button still carries the adapter's listener, so the tap
		// reaches the IndexActivity.
		row(list, n).findViewById(R.id.index_list_item_title_morebutton).performClick();
		return follow(index, VideoListActivity.class);
	}

	/** The row that the list shows for item {@code n} of its data (after the headers). */
	static View row(ListView list, int n) {
		// Passing a null convertView builds a new view. The header offset means that, with one
		// header, n = 0 asks for adapter position 1.
		return list.getAdapter().getView(list.getHeaderViewsCount() + n, null, list);
	}

	/** The page that the pager shows at {@code i}. */
	static View page(ViewPager pager, int i) {
		// Jumping without smooth scroll and then idling lets the pager lay out. The child whose
		// left edge equals scrollX is the one in view. If none matches, the test fails.
		pager.setCurrentItem(i, false);
		idleFor(0);
		for (int c = 0; c < pager.getChildCount(); c++) {
			View v = pager.getChildAt(c);
			if (v.getLeft() == pager.getScrollX()) {
				return v;
			}
		}
		throw new AssertionError("no page " + i);
	}

	static int image(Activity a, int id) {
		// Returns the resource id the ImageView's drawable was created from, which lets tests
		// compare it with R.drawable ids.
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	static View footer(ListView list) {
		// The last adapter position, which is the footer when the list has one.
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
	}

	static String text(View v, int id) {
		return ((android.widget.TextView) v.findViewById(id)).getText().toString();
	}

	static int headersAndFooters(ListView list) {
		return list.getHeaderViewsCount() + list.getFooterViewsCount();
	}

	/** A finger dragging the list down to its top and on, far enough to refresh, then letting go. */
	static void pull(ListView list) {
		long t = SystemClock.uptimeMillis();
		// A press at y = 50, then 50 moves 20 px apart from 70 to 1050, then a release at 1050.
		// That is a 1000 px pull with timestamps that always increase.
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 50, 0));
		for (int y = 70; y <= 1050; y += 20) {
			list.onTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		list.onTouchEvent(MotionEvent.obtain(t, t + 1070, MotionEvent.ACTION_UP, 10, 1050, 0));
	}
}
