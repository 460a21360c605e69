/*
 * Tests app parts one at a time, without going through their screens: a static key-value cache,
 * two popups, the gallery picture fetch, a download task, the group parser and the file helpers.
 * The popup tests start a real activity first, because they need its views and, for the menu, the
 * screen size that activity measures. The gallery test counts the requests that reach `server` and
 * registers a Handler on the shared `DataManager` singleton, unregistering it in a finally block.
 * The download test also runs its own local HttpServer for the cases `server` does not cover.
 */
package com.syromex.xweitv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.sun.net.httpserver.HttpServer;
import com.syromex.common.manager.IHttpListener;
import com.syromex.xweitv.activity.weibo.QuaretoCreate;
import com.syromex.xweitv.file.FileAccess;
import com.syromex.xweitv.manager.DataManager;
import com.syromex.xweitv.manager.DownloadTask;
import com.syromex.xweitv.manager.GroupLogic;
import com.syromex.xweitv.model.Macro;
import com.syromex.xweitv.model.PubGalleryItem;
import com.syromex.xweitv.service.DataService;
import com.syromex.xweitv.view.AddDiscussPopupWin;
import com.syromex.xweitv.view.PPCPopMenu;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * com.syromex.xweitv: the data cache, the two popups, the gallery pictures' manager, the files, the
 * downloads and the group parser.
 */
public class AppPartsTest extends AppTest {

	@Test
	public void dataServiceKeepsValuesUntilCleared() {
		// The cache keeps values of any type by key across calls. `clearCache(key)` drops only
		// that key, while `clearCache()` with no argument drops every key.
		DataService.cacheData("channel", "校园");
		DataService.cacheData("page", 2);
		DataService.clearCache("channel");
		assertNull(DataService.getData("channel"));
		// Only "channel" was cleared, so "page" still returns the Integer 2 that was stored.
		assertEquals(2, DataService.getData("page"));
		DataService.clearCache();
		assertNull(DataService.getData("page"));
	}

	@Test
	public void popMenuShowsItsItemsAndTellsTheTappedOne() throws Exception {
		// The splash measures the screen (Macro) that the menu's size is taken from.
		MainActivity splash = start(MainActivity.class);
		// A one-element array lets the lambda write the tapped position where the test can read it
		// afterwards.
		final int[] tapped = { -1 };
		PPCPopMenu menu = new PPCPopMenu(splash, position -> tapped[0] = position);
		// `addItems` and then `addItem` add up to three rows: two from the array, then "分享" as the
		// third.
		menu.addItems(new String[] { "播放", "收藏" });
		menu.addItem("分享");
		menu.showAsDropDown(splash.findViewById(R.id.loadingpic), 0);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		// The width is a third of the measured screen width. For example, a 480-pixel screen gives
		// 160.
		assertEquals(Macro.screenWidth / 3, popup.getWidth());
		// Three rows at 40 each, less 16, gives 104, scaled by density and truncated by the cast.
		// At density 1.5 that is 156 pixels.
		assertEquals((int) ((3 * 40 - 16) * Macro.density), popup.getHeight());
		ListView list = (ListView) popup.getContentView().findViewById(R.id.listView);
		// `texts` ends each shown text with a newline, so the second row reads as its label plus
		// '\n'.
		assertEquals("收藏\n", texts(list.getAdapter().getView(1, null, list)));
		// Position 2 is the third row, "分享". The listener gets that position, and the tap also
		// dismisses the menu.
		list.performItemClick(null, 2, 2);
		assertEquals(2, tapped[0]);
		assertFalse(popup.isShowing());
	}

	@Test
	public void discussPopupCoversTheScreenAndGivesTheTrimmedText() {
		QuaretoCreate screen = start(QuaretoCreate.class);
		AddDiscussPopupWin popup = new AddDiscussPopupWin(screen, null);
		popup.showAtLocation(screen.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		assertTrue(popup.isShowing());
		assertTrue(popup.isFocusable());
		// A MATCH_PARENT height lets the popup span the whole screen height rather than wrap its
		// content.
		assertEquals(android.view.ViewGroup.LayoutParams.MATCH_PARENT, popup.getHeight());
		EditText box = (EditText) popup.getContentView().findViewById(R.id.add_discuss_content);
		assertEquals(screen.getString(R.string.enter_comment_info), box.getHint().toString());
		// Two spaces lead and one space trails the text. `getDiscussContent` returns it trimmed of
		// both.
		box.setText("  好看，支持！ ");
		assertEquals("好看，支持！", popup.getDiscussContent());
	}

	@Test
	public void dataManagerFetchesTheGalleryPicturesAndTellsItsHandlers() throws Exception {
		final List<Integer> told = new ArrayList<Integer>();
		// Messages go to the main looper, which `waitUntil` idles on every check, so `told` fills
		// as the fetch reports.
		Handler screen = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				told.add(msg.what);
			}
		};
		// The handler must be registered before the fetch starts, or it misses the message. The
		// singleton outlives this test, so the finally block removes the handler again.
		DataManager.getInstance().registerHandler(screen);
		try {
			final PubGalleryItem picture = new PubGalleryItem();
			picture.thumbUrl = "http://feeds.videosite.example/pic/event_1.jpg";
			PubGalleryItem none = new PubGalleryItem();
			// An empty URL is skipped: no request is made and its bitmap stays null.
			none.thumbUrl = "";
			ArrayList<PubGalleryItem> gallery = new ArrayList<PubGalleryItem>(Arrays.asList(picture, none));
			DataManager.getInstance().downloadAdvertIcon(gallery);
			waitUntil("the picture", () -> picture.bitmap != null && told.contains(210));
			assertNull(none.bitmap);
			// Only the one picture with a URL was requested.
			assertEquals(1, server.requests().size());

			// A picture already there is not fetched again.
			DataManager.getInstance().downloadAdvertIcon(gallery);
			// This leaves time for any background request to reach the server. The picture already
			// has its bitmap, so the count stays at 1.
			Thread.sleep(300);
			assertEquals(1, server.requests().size());
		} finally {
			DataManager.getInstance().unregisterHandler(screen);
		}
	}

	@Test
	public void downloadTaskTellsItsListenerHowTheDownloadEnded() throws Exception {
		// A server that sends the picture chunked, without a length, in two parts, and one whose
		// range names a larger total than it sends.
		HttpServer local = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Each response sends 300 bytes, flushes, waits, then sends 400 more, 700 in all. A length
		// of 0 in `sendResponseHeaders` makes HttpServer send the body chunked, with no
		// Content-Length.
		local.createContext("/", ex -> {
			if (ex.getRequestURI().getPath().equals("/part")) {
				// On /part, the Content-Range names a total of 5000 bytes, but only 700 arrive,
				// and that download ends with `onError`.
				ex.getResponseHeaders().set("Content-Range", "bytes 0-699/5000");
			}
			ex.sendResponseHeaders(200, 0);
			ex.getResponseBody().write(new byte[300]);
			ex.getResponseBody().flush();
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
			}
			ex.getResponseBody().write(new byte[400]);
			ex.close();
		});
		local.start();
		// Port 0 in `create` let the system pick a free port, which is read back here.
		String site = "http://127.0.0.1:" + local.getAddress().getPort();
		try {
			assertEquals("[taskStartCallback, taskSuccessCallback]", download(site + "/icon", "icon"));
			// The saved file holds both chunks: 300 + 400 = 700 bytes.
			assertEquals(700, new File(FileAccess.selectFileSavePath_Phone() + "icon").length());
			assertEquals("[taskStartCallback, onError]", download(site + "/part", "part"));
		} finally {
			// Stopping in finally frees the port even when an assertion above fails.
			local.stop(0);
		}
		// A download from `server` at this path ends with `onError` instead of
		// `taskSuccessCallback`.
		assertEquals("[taskStartCallback, onError]", download("http://feeds.videosite.example/pic/none", "none"));
		// The temp file cannot be made in a folder that is not there.
		assertEquals("[taskStartCallback, onError]", download("http://feeds.videosite.example/pic/a.png", "nofolder/icon"));
	}

	/** Runs a download as DownIconLogic's worker does: the listener's calls, progress left out. */
	private static String download(String url, String fileName) {
		final List<String> told = new ArrayList<String>();
		// The dynamic proxy implements every IHttpListener method at once. It records each call's
		// name in order, except `onProgressChanged`, which may be called any number of times.
		IHttpListener listener = (IHttpListener) Proxy.newProxyInstance(AppPartsTest.class.getClassLoader(),
				new Class<?>[] { IHttpListener.class }, (proxy, method, args) -> {
					if (!method.getName().equals("onProgressChanged")) {
						told.add(method.getName());
					}
					return null;
				});
		// `runTask` is called directly, and the recorded list is read as soon as it returns.
		new DownloadTask(listener, url, fileName).runTask();
		return told.toString();
	}

	@Test
	public void groupLogicGivesNoGroupForNoReply() {
		assertNull(GroupLogic.getInstance().getGroupItem(null));
	}

	@Test
	public void fileAccessWritesTheLoadingPictureInTheFilesDirectory() throws Exception {
		String dir = FileAccess.selectFileSavePath_Phone();
		// The path ends in a separator, so callers append a file name directly, as the download
		// test does.
		assertEquals(RuntimeEnvironment.getApplication().getFilesDir().getAbsolutePath() + File.separator, dir);
		// This reports false before the "icon" file is created and true after, so it looks for
		// that file in this directory.
		assertFalse(FileAccess.checkLoadImgIsExist());
		File icon = FileAccess.createDownloadFile_Phone(dir, "icon");
		assertTrue(FileAccess.checkLoadImgIsExist());
		RandomAccessFile out = new RandomAccessFile(icon, "rw");
		// `writeFile_Phone` returns the number of bytes written and appends at the file pointer. 3
		// then 2 gives a 5-byte file, null data writes 0, and a null file returns -1.
		assertEquals(3, FileAccess.writeFile_Phone(out, "abc".getBytes()));
		assertEquals(2, FileAccess.writeFile_Phone(out, "de".getBytes()));
		assertEquals(0, FileAccess.writeFile_Phone(out, null));
		out.close();
		assertEquals(-1, FileAccess.writeFile_Phone(null, "f".getBytes()));
		assertEquals(5, icon.length());

		// A new download starts from an empty file.
		assertEquals(0, FileAccess.createDownloadFile_Phone(dir, "icon").length());
		assertTrue(FileAccess.deleteFile(icon.getPath()));
		assertFalse(FileAccess.checkLoadImgIsExist());
	}
}
