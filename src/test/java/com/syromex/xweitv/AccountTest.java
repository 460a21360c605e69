/*
 * End-to-end account flows start from the app's home screen and talk to the stub server. They
 * cover sign-in from settings and its survival across a simulated restart, the login screen's
 * error toasts and the sign-in gate in front of rating a video. They also cover the user page's
 * links, the update check with its version comparison and the about screen. restart clears the
 * in-memory user so later reads must come from preferences.
 */
package com.syromex.xweitv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import com.quareto.model.User;
import com.syromex.xweitv.activity.VideoDetailsActivity;
import com.syromex.xweitv.activity.group.GroupForUserActivity;
import com.syromex.xweitv.activity.help.AboutActivity;
import com.syromex.xweitv.activity.more.SettingActivity;
import com.syromex.xweitv.activity.pub.PubForUserAddedActivity;
import com.syromex.xweitv.activity.weibo.QuaretoHome;
import com.syromex.xweitv.activity.weibo.QuaretoLoginActivity;
import com.syromex.xweitv.activity.weibo.QuaretoUserInfo;
import com.syromex.xweitv.net.Api;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import stubs.StubServer.Request;

/** Sign-in, its gate, the user page and the settings, from the app's start. */
public class AccountTest extends AppTest {

	/** What a new process of the app sees: the signed-in user only as the prefs keep it. */
	static void restart() throws Exception {
		// Resets the application's static my and loaded fields by reflection, so the next read of
		// the user reloads it from preferences.
		for (String name : new String[] { "my", "loaded" }) {
			Field f = XweiApplication.class.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, name.equals("my") ? null : Boolean.FALSE);
		}
	}

	static SettingActivity settings() throws Exception {
		// Starts the app and taps the more tab, which opens settings.
		QuaretoHome home = StartTest.startApp();
		home.findViewById(R.id.main_tab_more).performClick();
		return follow(home, SettingActivity.class);
	}

	static void row(SettingActivity s, int position) {
		ListView list = (ListView) s.findViewById(R.id.more_list);
		// performItemClick needs a row view, so the adapter builds one for the position.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
	}

	static void login(QuaretoLoginActivity login, String name, String password) throws Exception {
		((EditText) login.findViewById(R.id.email)).setText(name);
		((EditText) login.findViewById(R.id.password)).setText(password);
		// Every sign-in answer, success or error, shows a toast, so a rise in the toast count
		// marks the end of the attempt.
		final int before = ShadowToast.shownToastCount();
		login.findViewById(R.id.login).performClick();
		waitUntil("the sign-in answer", () -> ShadowToast.shownToastCount() > before);
	}

	@Test
	public void signInFromSettingsKeepsTheUserAfterARestart() throws Exception {
		SettingActivity settings = settings();
		// While signed out, the first row opens the login screen with status true.
		row(settings, 0);
		Intent it = started(settings, QuaretoLoginActivity.class);
		assertTrue(it.getBooleanExtra("status", false));
		// The key request goes out when the login screen is opened from settings.
		assertNotNull(server.lastRequest("act=request_key"));

		QuaretoLoginActivity login = start(QuaretoLoginActivity.class, it);
		login(login, "demo", "demo123");
		assertTrue(login.isFinishing());
		assertEquals(login.getString(R.string.login_success), toast());
		Request auth = server.lastRequest("act=authorize");
		assertEquals("POST", auth.method);
		// The password travels as a POST parameter of the authorize call.
		assertEquals("demo123", auth.param("password"));

		restart();
		XweiApplication app = (XweiApplication) RuntimeEnvironment.getApplication();
		assertTrue(app.HasLoginUser());
		// After restart the user and secret are read back from preferences.
		User my = XweiApplication.getMy();
		assertEquals(1, my.getUid());
		assertEquals("demo", my.getUserName());
		assertEquals("secret-1", my.getSecretToken());
		// Later requests carry the token and secret as query parameters.
		assertTrue(Api.getRequestString(), Api.getRequestString().contains("oauth_token=token-1&oauth_token_secret=secret-1"));
		row(settings, 0);
		// Once signed in, the first row opens the user's own page with uid 1.
		assertEquals(1, started(settings, QuaretoUserInfo.class).getIntExtra("uid", 0));
	}

	@Test
	public void loginTellsWhatIsWrong() throws Exception {
		Intent it = intent(QuaretoLoginActivity.class).putExtra("status", true);
		QuaretoLoginActivity login = start(QuaretoLoginActivity.class, it);
		// An empty name, a wrong password and an unknown account each get their own toast.
		login(login, "", "demo123");
		assertEquals(login.getString(R.string.register_user_null), toast());
		login(login, "demo", "wrong");
		assertEquals(login.getString(R.string.passcode_error), toast());
		login(login, "nobody", "demo123");
		assertEquals(login.getString(R.string.account_not_exist), toast());
		// Failed attempts leave the screen open and no user signed in.
		assertFalse(login.isFinishing());
		assertNull(XweiApplication.getMy());
	}

	/** The gate of a screen: key refused, then signed in (the rating goes out with the token). */
	@Test
	public void ratingAVideoPassesTheGate() throws Exception {
		Intent it = intent(VideoDetailsActivity.class).putExtra("id", "101").putExtra("videoId", "9101")
				.putExtra("videoDetailUrl", "http://feeds.videosite.example/video/101.xml");
		final VideoDetailsActivity video = start(VideoDetailsActivity.class, it);
		video.findViewById(R.id.score_button).performClick();
		((RatingBar) video.findViewById(R.id.ratingBar1)).setRating(4);
		// Making request_key fail sends the rating to the login gate.
		server.data().failing.add("request_key");
		video.findViewById(R.id.queding).performClick();
		// The gate opens asynchronously, so the test waits for the started intent.
		waitUntil("the login screen", () -> shadowOf(video).peekNextStartedActivity() != null);
		Intent gate = started(video, QuaretoLoginActivity.class);
		// The gate opens login with status false, unlike the settings path.
		assertFalse(gate.getBooleanExtra("status", true));
		start(QuaretoLoginActivity.class, gate);
		// Opening login with the failing key shows the key error and sends no rating.
		assertEquals(video.getString(R.string.request_key_error), toast());
		assertNull(server.lastRequest("act=ratyAction"));

		signIn();
		video.findViewById(R.id.queding).performClick();
		waitUntil("the rating", () -> "评分成功".equals(toast()));
		Request rate = server.lastRequest("act=ratyAction");
		assertEquals("token-1", rate.param("oauth_token"));
		// The bar's 4 goes out as 8.0.
		assertEquals("8.0", rate.param("raty"));
		// Once signed in, rating opens no login screen.
		assertNull(shadowOf(video).getNextStartedActivity());
	}

	@Test
	public void userPageOpensTheUsersGroupsAndEvents() throws Exception {
		signIn();
		SettingActivity settings = settings();
		row(settings, 0);
		QuaretoUserInfo page = follow(settings, QuaretoUserInfo.class);
		assertEquals("demo", text(page, R.id.user_name));
		page.findViewById(R.id.added_group_button).performClick();
		assertEquals(1, started(page, GroupForUserActivity.class).getIntExtra("uid", 0));
		page.findViewById(R.id.added_activity_button).performClick();
		assertEquals(1, started(page, PubForUserAddedActivity.class).getIntExtra("uid", 0));
	}

	@Test
	public void settingsCheckForAnUpdateAndShowAbout() throws Exception {
		SettingActivity settings = settings();
		row(settings, 1);
		// A progress dialog shows during the check, so only a dialog of another kind counts as the
		// update prompt.
		waitUntil("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(server.data().upgrade.get("upgradeTips"), shadowOf(d).getMessage().toString());
		// Accepting the update opens the download URL through ACTION_VIEW.
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idleFor(0);
		Intent download = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals(server.data().upgrade.get("downloadUrl"), download.getDataString());

		// When the server's version equals the installed 1.0, the check reports the app is
		// current.
		server.data().upgrade.put("versionCode", "1.0");
		row(settings, 1);
		waitUntil("the answer", () -> "已是最新版本".equals(toast()));

		// The parts count as numbers: 1.10 is newer than 1.9.
		com.syromex.xweitv.model.Macro.versionName = "1.9";
		server.data().upgrade.put("versionCode", "1.10");
		row(settings, 1);
		waitUntil("the update dialog for 1.10", () -> ShadowAlertDialog.getLatestAlertDialog() != d
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		// Resets the static version name so the about title below and later cases see 1.0.
		com.syromex.xweitv.model.Macro.versionName = "1.0";

		row(settings, 2);
		AboutActivity about = follow(settings, AboutActivity.class);
		// The about title is the app name followed by the version name.
		assertEquals(about.getString(R.string.app_name) + " 1.0", text(about, R.id.about_title));
	}
}
