/*
 * Checks the app's start under Robolectric: the splash downloads a loading picture, saves it and
 * its id, then finishes into the home, whose bottom bar swaps screens hosted in its local activity
 * manager. startApp is the shared entry used by other tests. It waits for the saved picture and
 * its preference, lets the splash's delay run out, and returns only once the hosted index list has
 * data. The network tests set the shadow ConnectivityManager's active network before starting the
 * splash, which decides from it whether to load or to show the network dialog.
 */
package com.syromex.xweitv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.syromex.xweitv.activity.CategoryIndexActivity;
import com.syromex.xweitv.activity.more.SettingActivity;
import com.syromex.xweitv.activity.pub.PubTimeActivity;
import com.syromex.xweitv.activity.upload.VideoUploadActivity;

import com.syromex.xweitv.activity.IndexActivity;
import com.syromex.xweitv.activity.weibo.QuaretoHome;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;

/** The start: the splash with and without a network, then the home with its bar. */
public class StartTest extends AppTest {

	/** Starts the app as the launcher does and returns the home it opens. */
	public static QuaretoHome startApp() throws Exception {
		final MainActivity splash = start(MainActivity.class);
		// The file and the iconId preference must both exist: the download being underway is not
		// enough.
		waitUntil("the loading picture", () -> new File(splash.getFilesDir(), "icon").exists()
				&& splash.getSharedPreferences("load", Context.MODE_PRIVATE).getString("iconId", null) != null);
		// Three seconds of idle time let the splash's timed move to the home run; after that the
		// splash must be finishing.
		idleFor(3000);
		assertTrue(splash.isFinishing());
		QuaretoHome home = follow(splash, QuaretoHome.class);
		// The home hosts its screens as child activities; at start the current one is the index
		// page.
		final IndexActivity index = (IndexActivity) home.getLocalActivityManager().getCurrentActivity();
		// It waits until the index list holds more than two entries, so callers start from a
		// loaded home.
		waitUntil("the home page lists", () -> ((android.widget.ListView) index.findViewById(R.id.index_list))
				.getAdapter().getCount() > 2);
		return home;
	}

	@Test
	public void splashDownloadsThePictureThenOpensTheHome() throws Exception {
		QuaretoHome home = startApp();
		assertTrue(home.getLocalActivityManager().getCurrentActivity() instanceof IndexActivity);
		assertNotNull(home.findViewById(R.id.main_tab_more));
		String iconId = RuntimeEnvironment.getApplication().getSharedPreferences("load", Context.MODE_PRIVATE)
				.getString("iconId", null);
		// The stored iconId is the downloaded picture's URL under the feed server's pic path.
		assertTrue(iconId, iconId.startsWith("http://feeds.videosite.example/pic/"));

		// The next start shows the downloaded picture instead of the built-in one.
		MainActivity again = start(MainActivity.class);
		// This start must show the saved file instead: the top-left pixel differs from the
		// built-in start drawable's.
		ImageView pic = (ImageView) again.findViewById(R.id.loadingpic);
		Bitmap shown = ((BitmapDrawable) pic.getDrawable()).getBitmap();
		Bitmap builtIn = ((BitmapDrawable) again.getResources().getDrawable(R.drawable.start)).getBitmap();
		assertTrue(shown.getPixel(0, 0) != builtIn.getPixel(0, 0));
	}

	@Test
	public void homeBarOpensEachScreen() throws Exception {
		QuaretoHome home = startApp();
		home.findViewById(R.id.main_tab_weibo).performClick();
		final CategoryIndexActivity channels = follow(home, CategoryIndexActivity.class);
		waitUntil("the channels", () -> ((GridView) channels.findViewById(R.id.category_box)).getAdapter().getCount() > 0);
		home.findViewById(R.id.main_tab_msg).performClick();
		follow(home, PubTimeActivity.class);
		home.findViewById(R.id.main_tab_more).performClick();
		SettingActivity more = follow(home, SettingActivity.class);
		assertEquals(more.getResources().getStringArray(R.array.setting_items).length,
				((ListView) more.findViewById(R.id.more_list)).getAdapter().getCount());
		home.findViewById(R.id.main_tab_camera).performClick();
		// The camera tab opens a popup, not a screen; the shadow application keeps the latest
		// popup window.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(R.id.btn_take_photo).performClick();
		// Take photo in the popup starts the video upload screen.
		started(home, VideoUploadActivity.class);
		home.findViewById(R.id.main_tab_home).performClick();
		assertTrue(home.getLocalActivityManager().getCurrentActivity() instanceof IndexActivity);
	}

	@Test
	public void splashOverAWiredNetworkOpensTheHome() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected Ethernet network counts as online for the splash, so startApp runs as usual.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED));
		startApp();
	}

	@Test
	public void splashWithoutNetworkOffersTheSettings() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network means no connection: the splash must show the dialog and send no
		// loading request.
		shadowOf(cm).setActiveNetworkInfo(null);
		MainActivity splash = start(MainActivity.class);
		waitUntil("the network dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(splash.getString(R.string.open_network), shadowOf(d).getMessage().toString());
		assertEquals(splash.getString(R.string.confirm), d.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals(splash.getString(R.string.cancel), d.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		assertNull(server.lastRequest("loading"));
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The idle runs the click's pending work before the started intent is read.
		idleFor(0);
		assertEquals(android.provider.Settings.ACTION_WIRELESS_SETTINGS,
				shadowOf(splash).getNextStartedActivity().getAction());
	}
}
