/*
 * Exercises video uploading under Robolectric. The camera screen records or retakes a clip, and
 * the popups of the home, an event and the good-voice list start a gallery pick. Either way the
 * upload form opens with the clip's path and a target in its intent. The form uploads the file,
 * then sends a publishWeibo request naming the target and shows a review notice. Before each test,
 * device() registers MediaStoreRows so any media URI resolves to a freshly written clip, clears
 * the upload manager's item and signs in. Pointing the proxy port at a closed or silent socket
 * simulates an unreachable or unanswering network.
 */
package com.syromex.xweitv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.syromex.common.manager.FileUploadManager;
import com.syromex.xweitv.activity.group.GroupDetailActivity;
import com.syromex.xweitv.activity.pub.PubDetailActivity;
import com.syromex.xweitv.activity.pub.PubGoodVoiceListActivity;
import com.syromex.xweitv.activity.pub.PubSelectForVideoActivity;
import com.syromex.xweitv.activity.upload.UploadActivity;
import com.syromex.xweitv.activity.upload.VideoUploadActivity;
import com.syromex.xweitv.activity.weibo.QuaretoHome;
import com.syromex.xweitv.model.PubItem;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.util.Map;

/**
 * Uploading a video: shooting, picking, and the upload form posting the file and publishing it,
 * against the stand-in server. (The popups of an event, a group and the good-voice list carry
 * their targets in EventJobsTest and GroupJobsTest; the home's popup is here.)
 */
public class UploadJobsTest extends AppTest {

	/** The clip the camera recorded or the gallery holds, in the app's storage. */
	private static File clip;
	/**
	 * The upload test compares the bytes the server received with these.
	 */
	private static final byte[] BYTES = "a short mp4 clip".getBytes();

	/** The device's media store: one video row whose DATA is the clip. */
	public static class MediaStoreRows extends ContentProvider {
		/**
		 * Returning true reports the provider as loaded, so resolver calls reach it.
		 */
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Every query, whatever the URI or selection, answers one row: the URI's last segment
			// as _ID and the clip's absolute path as DATA. That is the path the screens then put
			// in the PATH extra.
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA });
			c.addRow(new Object[] { uri.getLastPathSegment(), clip.getAbsolutePath() });
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return "video/mp4";
		}

		/**
		 * The write methods do nothing: insert returns null, while delete and update report zero
		 * rows.
		 */
		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** What the camera or the gallery hands back: the video's row in the media store. */
	private static final Intent PICKED = new Intent().setData(Uri.withAppendedPath(
			MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "42"));

	@Before
	public void device() throws Exception {
		// Registered under the media store's authority, so resolver queries for media URIs reach
		// MediaStoreRows.
		Robolectric.buildContentProvider(MediaStoreRows.class).create(MediaStore.AUTHORITY);
		// The clip is rewritten for each test in the app's files directory, so every picked or
		// captured URI points to a readable file.
		clip = new File(RuntimeEnvironment.getApplication().getFilesDir(), "clip.mp4");
		FileOutputStream out = new FileOutputStream(clip);
		out.write(BYTES);
		out.close();
		// The upload manager is a shared instance; clearing it stops a previous test's upload from
		// showing here. Several tests assert that it is empty afterward.
		FileUploadManager.getInstance().clearUploadItem();
		signIn();
	}

	// ---- the callers ----

	private static PubDetailActivity event(String id) throws Exception {
		// Only pubId is set; the screen fetches the rest by id, and the test waits until the
		// upload button shows.
		PubItem item = new PubItem();
		item.pubId = id;
		final PubDetailActivity a = start(PubDetailActivity.class, intent(PubDetailActivity.class).putExtra("item", item));
		waitUntil("the event", () -> a.findViewById(R.id.pub_detail_button_upload).isShown());
		return a;
	}

	private static GroupDetailActivity group(String id) throws Exception {
		final GroupDetailActivity a = start(GroupDetailActivity.class, intent(GroupDetailActivity.class).putExtra("groupId", id));
		waitUntil("the group", () -> a.findViewById(R.id.group_detail_button_upload).isShown());
		return a;
	}

	private static PubGoodVoiceListActivity goodVoice() throws Exception {
		// The good-voice list opens from event 7's top button.
		PubDetailActivity event = event("7");
		event.findViewById(R.id.pub_detail_button_top).performClick();
		return follow(event, PubGoodVoiceListActivity.class);
	}

	/** Picks the category (0 唱功, 1 创意, 2 搞怪) in the dialog the screen shows. */
	private static void category(int which) {
		// The category dialog is the latest AlertDialog; which is its item index. Index 0 later
		// shows up as voiceType 1 in the form's intent.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		shadowOf(d).clickOnItem(which);
		idleFor(0);
	}

	private static PopupWindow popup() {
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(p.isShowing());
		return p;
	}

	/** Pick in the popup, then the gallery answers with the clip: the intent of UploadActivity. */
	private static Intent pick(Activity caller) {
		// It taps pick, checks that the caller asked for ACTION_PICK, then returns PICKED as
		// RESULT_OK. The caller then starts the form, and that intent is returned.
		popup().getContentView().findViewById(R.id.btn_pick_photo).performClick();
		Intent gallery = shadowOf(caller).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		shadowOf(caller).receiveResult(gallery, Activity.RESULT_OK, PICKED);
		return started(caller, UploadActivity.class);
	}

	private static String target(Intent it) {
		// Joins id, isGroup, name and voiceType with '|' so one assertion checks the whole target.
		// Missing extras read as null, false and 0, as in "null|false|null|0" from the home.
		return it.getStringExtra("id") + "|" + it.getBooleanExtra("isGroup", false) + "|" + it.getStringExtra("name")
				+ "|" + it.getIntExtra("voiceType", 0);
	}

	// ---- the upload form ----

	/** Writes the description and taps publish in the title; waits for the review notice. */
	private static void publish(UploadActivity form, String description) throws Exception {
		((EditText) form.findViewById(R.id.upload_explain)).setText(description);
		// The title's right button publishes; the wait ends only when the dialog content shows the
		// review text, after the upload and the publish request.
		form.findViewById(R.id.top_banner_right_button).performClick();
		waitUntil("the review notice", () -> dialogText().contains("视频正在审核中，请耐心等待"));
	}

	/** The message of the dialog on screen, "" when none. */
	private static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Returns "" for no dialog, a hidden one, or one without a content view, so waits can poll
		// safely before the notice appears.
		return d == null || !d.isShowing() || d.findViewById(R.id.content) == null ? ""
				: ((TextView) d.findViewById(R.id.content)).getText().toString();
	}

	/** The row of the list that shows the text, -1 when none. */
	private static int row(ListView l, String shown) {
		// It starts after the headers and rechecks the adapter on each pass, so a list that has
		// not loaded yet gives -1 instead of failing. A row matches when its texts contain the
		// string.
		for (int i = l.getHeaderViewsCount(); l.getAdapter() != null && i < l.getAdapter().getCount(); i++) {
			if (texts(l.getAdapter().getView(i, null, l)).contains(shown)) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void shootPreviewsTheClipAndPublishesItToTheGroup() throws Exception {
		// As the group's popup opens the camera: no voice type.
		VideoUploadActivity camera = start(VideoUploadActivity.class, intent(VideoUploadActivity.class)
				.putExtra("id", "1").putExtra("isGroup", true).putExtra("name", "校园音乐人"));
		// The camera screen starts the capture on its own when created; answering it with PICKED
		// stands for the recorded clip.
		Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.getAction());
		shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, PICKED);
		ShadowVideoView preview = shadowOf((VideoView) camera.findViewById(R.id.osc005_view_video));
		assertEquals(clip.getAbsolutePath(), preview.getVideoURIString());

		// The play button toggles: the first tap starts the preview, the second pauses it.
		camera.findViewById(R.id.osc005_btn_video_play).performClick();
		assertEquals(ShadowVideoView.START, preview.getCurrentVideoState());
		camera.findViewById(R.id.osc005_btn_video_play).performClick();
		assertEquals(ShadowVideoView.PAUSE, preview.getCurrentVideoState());

		// Retake starts a new capture request.
		camera.findViewById(R.id.osc005_btn_retake_video).performClick();
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, shadowOf(camera).getNextStartedActivityForResult().intent.getAction());

		// Upload opens the form with the clip's path and the group target, with no voice type, and
		// closes the camera screen.
		camera.findViewById(R.id.osc005_btn_upload_video).performClick();
		Intent it = started(camera, UploadActivity.class);
		assertEquals(clip.getAbsolutePath(), it.getStringExtra("PATH"));
		assertEquals("1|true|校园音乐人|0", target(it));
		assertTrue(camera.isFinishing());

		UploadActivity form = start(UploadActivity.class, it);
		assertEquals("即将发布到: 校园音乐人", text(form, R.id.pubtext));
		publish(form, "宿舍楼道里的合唱");
		// A group publish sends gid, while cid and hsytype are both empty, so their concatenation
		// is "".
		stubs.StubServer.Request posted = server.lastRequest("act=publishWeibo");
		assertEquals("1", posted.param("gid"));
		assertEquals("", posted.param("cid") + posted.param("hsytype"));
		// The group's own list must show the new post by its description.
		final ListView l = (ListView) group("1").findViewById(R.id.listview);
		waitUntil("the group's videos", () -> row(l, "宿舍楼道里的合唱") >= 0);
	}

	@Test
	public void cancelledRetakeKeepsTheClipAndBackReopensTheCamera() throws Exception {
		VideoUploadActivity camera = start(VideoUploadActivity.class, intent(VideoUploadActivity.class));
		// The first capture is answered OK, so a clip exists before the retake.
		shadowOf(camera).receiveResult(shadowOf(camera).getNextStartedActivityForResult().intent, Activity.RESULT_OK, PICKED);
		camera.findViewById(R.id.osc005_btn_retake_video).performClick();
		// A cancelled retake keeps the earlier clip, and the screen stays.
		shadowOf(camera).receiveResult(shadowOf(camera).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertFalse(camera.isFinishing());

		// Back opens the camera again and the screen stays for its recording; cancelling that one leaves.
		camera.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back, as a down and an up, starts a new capture instead of leaving the screen.
		camera.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(camera.isFinishing());
		Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.getAction());
		shadowOf(camera).receiveResult(capture, Activity.RESULT_CANCELED, null);
		assertTrue(camera.isFinishing());
	}

	@Test
	public void pickedVideoOpensTheFormForTheEventOrTheGoodVoiceList() throws Exception {
		// (The group's pick: GroupJobsTest; the home's: the next test.)
		PubDetailActivity event = event("1");
		// The event's upload button opens the popup that pick() uses.
		event.findViewById(R.id.pub_detail_button_upload).performClick();
		Intent it = pick(event);
		assertEquals(clip.getAbsolutePath(), it.getStringExtra("PATH"));
		// An event target carries the event's id and name, isGroup false and voice type 0.
		assertEquals("1|false|城市微电影大赛|0", target(it));

		PubGoodVoiceListActivity ranking = goodVoice();
		// On the good-voice list the title button asks for a category first; index 0 yields
		// voiceType 1 and the event id 7.
		ranking.findViewById(R.id.top_banner_right_button).performClick();
		category(0);
		assertEquals("7|false|校园好声音|1", target(pick(ranking)));
	}

	@Test
	public void homeCameraPicksAVideoAndTheFormPublishesItToAPickedEvent() throws Exception {
		QuaretoHome home = StartTest.startApp();
		home.findViewById(R.id.main_tab_camera).performClick();
		// Cancel closes the popup; the second tap below opens it again.
		popup().getContentView().findViewById(R.id.btn_cancel).performClick();
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		home.findViewById(R.id.main_tab_camera).performClick();
		Intent it = pick(home);
		assertEquals("null|false|null|0", target(it));
		UploadActivity form = start(UploadActivity.class, it);
		assertEquals(clip.getAbsolutePath(), text(form, R.id.upload_showpath));

		// No target given: the form asks for an event.
		assertTrue(form.findViewById(R.id.select_pub_layout).isShown());
		// With no target the form asks for an event via startActivityForResult. The test starts
		// the selector from that intent itself, then hands the selector's result back with
		// receiveResult.
		form.findViewById(R.id.pick_pub).performClick();
		Intent ask = shadowOf(form).getNextStartedActivityForResult().intent;
		final PubSelectForVideoActivity select = start(PubSelectForVideoActivity.class, ask);
		final ListView events = (ListView) select.findViewById(R.id.public_list);
		waitUntil("the events", () -> row(events, "校园好声音") >= 0);
		int i = row(events, "校园好声音");
		events.performItemClick(events.getAdapter().getView(i, null, events), i, i);
		// Choosing the good-voice event asks for a category, like the list's button does.
		category(0);
		shadowOf(form).receiveResult(ask, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		assertEquals("即将发布到: 校园好声音--唱功", text(form, R.id.pubtext));

		publish(form, "我唱的《后来》");
		// The progress bar ends at 100 once the upload is done.
		assertEquals(100, ((ProgressBar) form.findViewById(R.id.upload_progress)).getProgress());
		// The publish request must name the filename and url of the server's first upload, so the
		// published video is the uploaded file. cid 7 and hsytype 1 come from the event and from
		// category 0.
		Map<String, Object> up = server.uploads().get(0);
		assertArrayEquals(BYTES, (byte[]) up.get("bytes"));
		stubs.StubServer.Request posted = server.lastRequest("act=publishWeibo");
		assertEquals("7", posted.param("cid"));
		assertEquals("1", posted.param("hsytype"));
		assertEquals(up.get("filename"), posted.param("filename"));
		assertEquals(up.get("url"), posted.param("url"));
		assertEquals("我唱的《后来》", posted.param("content"));

		// The review notice closes the form; the event's videos list the new one.
		ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
		// Confirming the review notice closes the form.
		assertTrue(form.isFinishing());
		PubDetailActivity event = event("7");
		final ListView l = (ListView) event.findViewById(R.id.listview);
		waitUntil("the event's videos", () -> row(l, "我唱的《后来》") >= 0);
	}

	@Test
	public void emptyDescriptionOrPathIsRefused() throws Exception {
		UploadActivity form = start(UploadActivity.class, intent(UploadActivity.class).putExtra("PATH", clip.getAbsolutePath())
				.putExtra("id", "1").putExtra("name", "城市微电影大赛"));
		((EditText) form.findViewById(R.id.upload_explain)).setText("  ");
		// A description of only spaces is refused with a toast before anything is sent.
		form.findViewById(R.id.top_banner_right_button).performClick();
		assertEquals(form.getString(R.string.enter_upload_file_descrp), toast());
		((EditText) form.findViewById(R.id.upload_explain)).setText("夜景");
		((EditText) form.findViewById(R.id.upload_showpath)).setText("");
		// An empty path is refused the same way.
		form.findViewById(R.id.top_banner_right_button).performClick();
		assertEquals(form.getString(R.string.upload_no_file_select), toast());
		// After half a second, no request has gone to the upload host and no upload item exists.
		idleFor(500);
		assertNull(server.lastRequest("upload.example"));
		assertNull(FileUploadManager.getInstance().getUploadItem());
	}

	@Test
	public void uploadRefusedByTheServerCanBeSentAgain() throws Exception {
		// Marking uploadaction as failing makes the server refuse the upload request.
		server.data().failing.add("uploadaction");
		final UploadActivity form = start(UploadActivity.class, intent(UploadActivity.class)
				.putExtra("PATH", clip.getAbsolutePath()).putExtra("id", "1").putExtra("name", "城市微电影大赛"));
		((EditText) form.findViewById(R.id.upload_explain)).setText("夜景");
		form.findViewById(R.id.top_banner_right_button).performClick();
		// A refusal shows the failure toast and a dialog, and leaves the save button enabled; no
		// publish request follows.
		waitUntil("the refusal", () -> form.getString(R.string.upload_failed_info).equals(toast()));
		assertTrue(dialogText().length() > 0);
		assertTrue(form.findViewById(R.id.upload_save).isEnabled());
		assertNull(server.lastRequest("act=publishWeibo"));

		// With the failure lifted and the dialog dismissed, publishing again from the same form
		// succeeds.
		server.data().failing.remove("uploadaction");
		ShadowDialog.getLatestDialog().dismiss();
		publish(form, "夜景");
		assertEquals("1", server.lastRequest("act=publishWeibo").param("cid"));
	}

	@Test
	public void cancelDuringTheUploadStopsIt() throws Exception {
		// A network that takes the file and does not answer yet keeps the upload running.
		ServerSocket slow = new ServerSocket(0);
		// The listening socket never accepts or answers, so the upload stays in progress and can
		// be cancelled.
		String proxy = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", String.valueOf(slow.getLocalPort()));
		try {
			final UploadActivity form = start(UploadActivity.class, intent(UploadActivity.class)
					.putExtra("PATH", clip.getAbsolutePath()).putExtra("id", "1").putExtra("name", "城市微电影大赛"));
			((EditText) form.findViewById(R.id.upload_explain)).setText("夜景");
			form.findViewById(R.id.top_banner_right_button).performClick();
			// Cancel is pressed only after the start toast, while the upload is still running.
			waitUntil("the upload", () -> form.getString(R.string.upload_start_info).equals(toast()));
			form.findViewById(R.id.upload_cancle).performClick();
			waitUntil("the cancel", () -> form.getString(R.string.upload_canceled_info).equals(toast()));
			// Cancelling also clears the upload manager's item.
			assertNull(FileUploadManager.getInstance().getUploadItem());
		} finally {
			// The proxy port is restored and the socket closed even if a wait fails, so later
			// tests reach the server.
			System.setProperty("http.proxyPort", proxy);
			slow.close();
		}
		// A cancelled upload never reaches the publish step.
		assertNull(server.lastRequest("act=publishWeibo"));
	}
}
