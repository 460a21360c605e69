/*
 * Robolectric checks of com.syromex.common against the stub server run requests through the
 * TaskLogic singleton queue. Replies arrive as Messages on a Handler, with the request id in arg1
 * and the outcome code in what. FileInfo ordering is driven by the static sortType and isAsc,
 * which the sort case sets and then restores.
 */
package com.syromex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.syromex.common.manager.ConnectionTask;
import com.syromex.common.manager.GetRequest;
import com.syromex.common.manager.IHttpListener;
import com.syromex.common.manager.PostRequest;
import com.syromex.common.manager.TaskLogic;
import com.syromex.common.model.FileInfo;
import com.syromex.xweitv.AppTest;
import com.syromex.xweitv.net.Api;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubs.Data;

/** com.syromex.common: requests through the task queue, their failures, and the file list's order. */
public class CommonPartsTest extends AppTest {

	/** What a request answers on the main looper: one copy of each message. */
	static class Replies extends Handler {
		/**
		 * Copies are kept because Handler recycles each Message once handleMessage returns.
		 */
		final List<Message> got = new ArrayList<Message>();

		Replies() {
			// Bound to the main looper, so replies arrive only as that looper runs.
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			got.add(Message.obtain(msg));
		}

		/**
		 * Polls until a reply with this request id arrives, then returns it.
		 */
		Message waitFor(final int reqType) throws Exception {
			waitUntil("the reply to " + reqType, () -> find(reqType) != null);
			return find(reqType);
		}

		/**
		 * Returns the first message whose arg1, the request id, matches, or null.
		 */
		Message find(int reqType) {
			for (Message m : got) {
				if (m.arg1 == reqType) {
					return m;
				}
			}
			return null;
		}
	}

	@Test
	public void postRequestPostsItsBodyAndAnswersWithItsRequestId() throws Exception {
		// Signing in makes Api.getRequestString carry the token, which the comment call needs.
		signIn();
		Replies replies = new Replies();
		// The URL is the endpoint, event id 1 and the signed request string; 42 is the id echoed
		// in arg1.
		PostRequest post = new PostRequest(replies, Api.ADD_EVENT_COMMENTS_URL + "1" + Api.getRequestString(), 42);
		post.sendPostRequest("comment=" + URLEncoder.encode("期待决赛", "UTF-8"));
		Message reply = replies.waitFor(42);
		assertEquals(IHttpListener.HTTP_XML_SUCCESS, reply.what);
		assertTrue((String) reply.obj, ((String) reply.obj).contains("发布成功"));
		assertEquals("POST", server.lastRequest("doAddComment").method);
		List<Data.Comment> comments = server.data().comments("event", "1");
		assertEquals("期待决赛", comments.get(0).content);
		// The comment is stored for event 1 under the signed-in user's uid 1.
		assertEquals(1, comments.get(0).uid);

		// A null body sends nothing.
		int before = server.requests().size();
		post.sendPostRequest(null);
		// Nothing comes back to wait for, so a short sleep precedes checking that no request was
		// logged.
		Thread.sleep(300);
		assertEquals(before, server.requests().size());
	}

	@Test
	public void failuresReachTheHandlerAndACancelledTaskNeverRuns() throws Exception {
		Replies replies = new Replies();
		// A text request to a missing page: HTTP_SER_ERROR with its request id.
		new PostRequest(replies, "http://feeds.videosite.example/nothing/here.xml", 7).sendPostRequest("a=1");
		assertEquals(IHttpListener.HTTP_SER_ERROR, replies.waitFor(7).what);

		// A missing picture (ImageNotFoundException inside the task) is told with what 0; a found
		// one comes as HTTP_IMAGE_SUCCESS with the picture.
		final Replies pictures = new Replies();
		// The task is queued directly, with 100 as the request id for both picture tasks.
		TaskLogic.getInstance().addRequest(new ConnectionTask(pictures, "http://feeds.videosite.example/pic/none", 100));
		waitUntil("the missing picture", () -> pictures.got.size() == 1);
		assertEquals(0, pictures.got.get(0).what);
		TaskLogic.getInstance().addRequest(new ConnectionTask(pictures, "http://feeds.videosite.example/pic/a.png", 100));
		waitUntil("the picture", () -> pictures.got.size() == 2);
		assertEquals(IHttpListener.HTTP_IMAGE_SUCCESS, pictures.got.get(1).what);
		assertTrue(pictures.got.get(1).obj instanceof android.graphics.Bitmap);

		// A task cancelled before the queue runs it does no network work; the next one runs.
		ConnectionTask cancelled = new ConnectionTask(replies, Api.mainpage.category + "?cancelled", 8, false);
		cancelled.cancelTask();
		TaskLogic.getInstance().addRequest(cancelled);
		// The reply to 9 shows the queue has moved past the cancelled task.
		new GetRequest(replies, Api.mainpage.category, 9).sendRequest();
		assertEquals(IHttpListener.HTTP_XML_SUCCESS, replies.waitFor(9).what);
		assertNull(server.lastRequest("cancelled"));
		// A cancelled task sends no reply either.
		assertNull(replies.find(8));
	}

	@Test
	public void fileInfosSortByTypeNameSizeAndDate() throws Exception {
		File dir = RuntimeEnvironment.getApplication().getFilesDir();
		List<FileInfo> files = new ArrayList<FileInfo>(Arrays.asList(
				file(dir, "b.mp4", 2048, "2013-05-01"), file(dir, "A.mp4", 10, "2013-05-03"),
				file(dir, "c.3gp", 500, "2013-05-02")));
		// 2048 bytes prints as 2 KB.
		assertEquals("2 KB", files.get(0).size());
		// The date comes from the file's last-modified time, formatted yyyy-MM-dd HH:mm.
		assertEquals("2013-05-01 00:00", files.get(0).date());
		// A size given to the constructor is kept.
		assertEquals("3 files", new FileInfo("films", dir.getPath(), 3, "3 files", true).size());
		try {
			// The default sorts by type (extension), keeping the order within one type.
			Collections.sort(files);
			// The 3gp file comes before both mp4s, and the two mp4s keep their input order.
			assertEquals("[c.3gp, b.mp4, A.mp4]", names(files));
			FileInfo.sortType = FileInfo.SORT_FILE_NAME;
			Collections.sort(files);
			assertEquals("[A.mp4, b.mp4, c.3gp]", names(files));
			FileInfo.sortType = FileInfo.SORT_FILE_SIZE;
			FileInfo.isAsc = false;
			Collections.sort(files);
			// Descending size gives 2048, 500, then 10 bytes.
			assertEquals("[b.mp4, c.3gp, A.mp4]", names(files));
			FileInfo.sortType = FileInfo.SORT_FILE_DATE;
			FileInfo.isAsc = true;
			Collections.sort(files);
			// Ascending date gives May 1, 2 and 3.
			assertEquals("[b.mp4, c.3gp, A.mp4]", names(files));
		} finally {
			// sortType and isAsc are static, so they are restored to the defaults even if an
			// assertion fails.
			FileInfo.sortType = FileInfo.SORT_FILE_TYPE;
			FileInfo.isAsc = true;
		}
	}

	private static FileInfo file(File dir, String name, int size, String day) throws Exception {
		File f = new File(dir, name);
		FileOutputStream out = new FileOutputStream(f);
		out.write(new byte[size]);
		out.close();
		// Sets the modification time to local midnight of the given day.
		f.setLastModified(new SimpleDateFormat("yyyy-MM-dd").parse(day).getTime());
		return new FileInfo(f.getPath());
	}

	private static String names(List<FileInfo> files) {
		List<String> names = new ArrayList<String>();
		for (FileInfo f : files) {
			names.add(f.name());
		}
		return names.toString();
	}
}
