/*
 * Robolectric checks of com.quareto parts run inside a MessageScreen activity and lean on
 * AppTest's helpers: server, waitUntil, idleFor, toast, texts, start and started. MessageScreen
 * subclasses QuaretoMessage so each title tab's click is logged instead of switching lists. The
 * other cases cover LoadingView updates from a worker thread, async image and list loads polled
 * with waitUntil, SiteListAdapter paging and search, the editor insertion helpers, friendly times
 * and ActivityStack navigation.
 */
package com.quareto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quareto.adapter.SearchWeiboListAdapter;
import com.quareto.adapter.SiteListAdapter;
import com.quareto.components.CustomTitle;
import com.quareto.components.ImageBorder;
import com.quareto.components.LoadingView;
import com.quareto.components.TopicList;
import com.quareto.components.WeiboMsgTitle;
import com.quareto.concurrent.BitmapDownloaderTask;
import com.quareto.exceptions.TimeIsOutFriendly;
import com.quareto.model.ListData;
import com.quareto.model.SociaxItem;
import com.quareto.unit.ActivityStack;
import com.quareto.unit.AtHelper;
import com.quareto.unit.TimeHelper;
import com.quareto.unit.TopicHelper;
import com.syromex.xweitv.AppTest;
import com.syromex.xweitv.R;
import com.syromex.xweitv.activity.help.AboutActivity;
import com.syromex.xweitv.activity.weibo.QuaretoCreate;
import com.syromex.xweitv.activity.weibo.QuaretoMessage;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import stubs.Data;

/** com.quareto: the components, the site list, the editor helpers, friendly times and the activity stack. */
public class QuaretoPartsTest extends AppTest {

	/** A messages screen as QuaretoMessage lays it out: the three tabs in its title bar. */
	public static class MessageScreen extends QuaretoMessage {
		/**
		 * Each entry reads tab index, whether the clicked view is the tab's own button, then the
		 * ids of the two other buttons.
		 */
		final List<String> clicks = new ArrayList<String>();

		@Override
		protected int getLayoutId() {
			return R.layout.public_list;
		}

		@Override
		public String getTitleCenter() {
			return "消息";
		}

		@Override
		public View.OnClickListener getButtonListener(final int tabIndex, final Button other1, final Button other2,
				final Button self) {
			// Comparing v with self checks that each listener is attached to the button it was
			// built for.
			return v -> clicks.add(tabIndex + ":" + (v == self) + "," + other1.getId() + "," + other2.getId());
		}
	}

	private static MessageScreen screen() {
		// setup runs the activity through create, start and resume, so the title bar exists when
		// the tests look it up.
		return Robolectric.buildActivity(MessageScreen.class).setup().get();
	}

	@Test
	public void messageTitleShowsTheThreeTabsAndAsksTheScreenForEach() {
		MessageScreen screen = screen();
		View bar = screen.getWindow().getDecorView();
		bar.findViewById(WeiboMsgTitle.AT_ME).performClick();
		bar.findViewById(WeiboMsgTitle.AT_COMMENT).performClick();
		bar.findViewById(WeiboMsgTitle.AT_MESSAGE).performClick();
		// Each tab gets a different pair from the three ids as its other two buttons, and every
		// click lands on its own button.
		assertEquals("[0:true,555,666, 1:true,444,666, 2:true,444,555]", screen.clicks.toString());
		ViewGroup tabs = (ViewGroup) bar.findViewById(WeiboMsgTitle.AT_ME).getParent();
		// AT_COMMENT is the middle child of the shared tab row.
		assertEquals(WeiboMsgTitle.AT_COMMENT, tabs.getChildAt(1).getId());
		// The plain title is removed from layout, while the left button stays invisible but keeps
		// its space.
		assertEquals(View.GONE, bar.findViewById(R.id.top_banner_title).getVisibility());
		assertEquals(View.INVISIBLE, bar.findViewById(R.id.top_banner_left_button).getVisibility());
	}

	@Test
	public void loadingViewTakesTheTargetsPlaceFromAnyThread() throws Exception {
		MessageScreen screen = screen();
		FrameLayout box = new FrameLayout(screen);
		final TextView target = new TextView(screen);
		final LoadingView loading = new LoadingView(screen);
		box.addView(target);
		box.addView(loading);
		((ViewGroup) screen.findViewById(android.R.id.content)).addView(box);
		// A new LoadingView starts gone, leaving its target showing.
		assertEquals(View.GONE, loading.getVisibility());

		// show is called off the main thread; after join, idleFor(0) runs whatever it posted, so
		// the visibility changes must arrive through the main looper.
		Thread worker = new Thread(() -> loading.show(target));
		worker.start();
		worker.join();
		idleFor(0);
		assertEquals(View.GONE, target.getVisibility());
		assertEquals(View.VISIBLE, loading.getVisibility());
		// texts gives each text line followed by a newline, so the loading view holds exactly the
		// loading string.
		assertEquals(screen.getString(R.string.loading) + "\n", texts(loading));

		loading.hide(target);
		idleFor(0);
		assertEquals(View.VISIBLE, target.getVisibility());
		assertEquals(View.GONE, loading.getVisibility());

		// error toasts its message but keeps the loading view in place of the target.
		loading.error("网络不给力", target);
		idleFor(0);
		assertEquals("网络不给力", toast());
		assertEquals(View.GONE, target.getVisibility());
		assertEquals(View.VISIBLE, loading.getVisibility());
	}

	@Test
	public void imageBorderShowsADownloadedAvatar() throws Exception {
		MessageScreen screen = screen();
		final ImageBorder avatar = new ImageBorder(screen, Robolectric.buildAttributeSet().build());
		// The download runs asynchronously, so the avatar is polled until the task sets its
		// drawable.
		new BitmapDownloaderTask(avatar, BitmapDownloaderTask.Type.FACE).execute("http://feeds.videosite.example/pic/face_2.png");
		waitUntil("the avatar", () -> avatar.getDrawable() != null);
		// Checks the size of the decoded picture, not only that something was set.
		assertEquals(8, avatar.getDrawable().getIntrinsicWidth());
	}

	@Test
	public void topicListShowsThePostsOfItsTopic() throws Exception {
		MessageScreen screen = screen();
		final TopicList topic = new TopicList(screen);
		// The adapter searches posts for the given keyword; loadInitData starts the first load.
		SearchWeiboListAdapter posts = new SearchWeiboListAdapter(screen, new ListData<SociaxItem>(), "好声音");
		topic.setAdapter(posts);
		((ViewGroup) screen.findViewById(android.R.id.content)).addView(topic);
		posts.loadInitData();
		// The topic yields a single post, so one child row means the list has been filled.
		waitUntil("the posts", () -> topic.getChildCount() == 1);
		assertTrue(texts(topic), texts(topic).contains("校园好声音报名开始啦，大家快来唱！"));
	}

	@Test
	public void siteListShowsTheSitesPagesAtTheFooterAndSearches() throws Exception {
		// Adds 21 sites, ids 5 to 25, to the server's data ahead of its own entries.
		for (int id = 5; id <= 25; id++) {
			Data.Site site = new Data.Site();
			site.site_id = id;
			site.name = "站点" + id;
			site.logo = Data.FEEDS + "/pic/site_" + id + ".png";
			server.data().sites.add(site);
		}
		MessageScreen screen = screen();
		final SiteListAdapter sites = new SiteListAdapter(screen, new ListData<SociaxItem>());
		ListView list = new ListView(screen);
		// doRefreshHeader loads the newest page, 20 rows from id 25 down to 6.
		sites.doRefreshHeader();
		waitUntil("the newest sites", () -> sites.getCount() == 20);
		final View first = sites.getView(0, null, list);
		assertEquals("站点25\n", texts(first));
		// The logo loads after the text, so it is polled before comparing it with the row's image.
		waitUntil("the logo", () -> sites.getItem(0).getLogoBitmap() != null);
		assertEquals(sites.getItem(0).getLogoBitmap(),
				((BitmapDrawable) ((ImageView) first.findViewById(R.id.site_logo)).getDrawable()).getBitmap());

		// Drawing the last row of a full page loads the next one.
		sites.getView(19, null, list);
		// The request for the next page uses max_id 6, the lowest id on the first page, and adds
		// five rows.
		waitUntil("the next page", () -> sites.getCount() == 25);
		assertEquals("6", server.lastRequest("get_site_list").param("max_id"));
		View mine = sites.getView(24, null, list);
		// The last row is the app's own site, marked in its description and given siteItemBgColor
		// as background.
		assertEquals("小微视频\n校园短视频社区（本站）\n", texts(mine));
		assertEquals(screen.getResources().getColor(R.color.siteItemBgColor),
				((ColorDrawable) mine.findViewById(R.id.site_item).getBackground()).getColor());
		// Other rows keep an opaque white background.
		assertEquals(0xFFFFFFFF, ((ColorDrawable) first.findViewById(R.id.site_item).getBackground()).getColor());

		// doSearchNew replaces the rows with the search result.
		sites.doSearchNew("摄影");
		waitUntil("the search", () -> sites.getCount() == 1);
		assertEquals("摄影部落", sites.getItem(0).getName());
	}

	@Test
	public void helpersInsertTheTopicAndTheAtPromptsIntoTheEditor() {
		QuaretoCreate create = start(QuaretoCreate.class);
		create.edit.setText("今天");
		// The cursor sits right after the two existing characters, where the topic is inserted.
		create.edit.setSelection(2);
		new TopicHelper(create, create.edit).insertTopicTips();
		assertEquals("今天#请输入话题#", create.edit.getText().toString());
		// The placeholder inside the hashes is left selected, so typing replaces it.
		assertEquals("请输入话题", selected(create));

		create.edit.setSelection(create.edit.length());
		// AtHelper inserts at the cursor and adds a trailing space after the nickname placeholder,
		// which is then selected.
		new AtHelper(create).insertAtTips();
		assertEquals("今天#请输入话题#@昵称 ", create.edit.getText().toString());
		assertEquals("昵称", selected(create));
	}

	private static String selected(QuaretoCreate create) {
		// Returns the editor's selected text.
		return create.edit.getText().subSequence(create.edit.getSelectionStart(), create.edit.getSelectionEnd()).toString();
	}

	@Test
	public void friendlyTimeUpToSixHoursThenTimeIsOut() throws Exception {
		// friendlyTime takes seconds since the epoch as an int.
		int now = (int) (System.currentTimeMillis() / 1000);
		assertEquals("刚刚", TimeHelper.friendlyTime(now - 30));
		// 150 seconds is two and a half minutes and prints as 2分钟, so minutes are rounded down; 3
		// hours 100 seconds likewise prints as 3小时.
		assertEquals("2分钟", TimeHelper.friendlyTime(now - 150));
		assertEquals("3小时", TimeHelper.friendlyTime(now - 3 * 3600 - 100));
		try {
			// Past six hours friendlyTime throws TimeIsOutFriendly instead of returning text.
			TimeHelper.friendlyTime(now - 6 * 3600 - 60);
			fail("past six hours");
		} catch (TimeIsOutFriendly expected) {
		}
	}

	@Test
	public void activityStackOpensGoesBackAndFinishesAll() {
		AboutActivity about = start(AboutActivity.class);
		ActivityStack stack = new ActivityStack();
		Bundle extras = new Bundle();
		extras.putString("topic", "校园");
		// startActivity passes the bundle as extras and sets the right-to-left slide transition.
		stack.startActivity(about, QuaretoCreate.class, extras);
		Intent opened = started(about, QuaretoCreate.class);
		assertEquals("校园", opened.getStringExtra("topic"));
		assertEquals(R.anim.in_from_right, shadowOf(about).getPendingTransitionEnterAnimationResourceId());
		assertEquals(R.anim.out_to_left, shadowOf(about).getPendingTransitionExitAnimationResourceId());

		QuaretoCreate create = start(QuaretoCreate.class, opened);
		Bundle back = new Bundle();
		back.putString("draft", "今天");
		// returnActivity starts the previous screen with only the given bundle, finishes the
		// current one and leaves the stack empty.
		stack.returnActivity(create, back);
		Intent returned = started(create, AboutActivity.class);
		assertEquals("今天", returned.getStringExtra("draft"));
		assertFalse(returned.hasExtra("topic"));
		assertTrue(create.isFinishing());
		assertTrue(stack.isEmpty());

		// A jump without a bundle carries none of the earlier extras.
		stack.startActivity(about, QuaretoCreate.class);
		// Without a bundle the intent carries no extras at all.
		assertEquals(null, started(about, QuaretoCreate.class).getExtras());

		stack.clear();
		// clear finishes the activities the stack still holds.
		assertTrue(about.isFinishing());
	}
}
