package com.syromex.xweitv;

import android.app.Activity;
import android.widget.ImageView;

import com.syromex.xweitv.activity.CategoryIndexActivity;
import com.syromex.xweitv.activity.more.SettingActivity;
import com.syromex.xweitv.activity.pub.PubTimeActivity;
import com.syromex.xweitv.activity.weibo.QuaretoHome;

import org.junit.Test;

/**
 * The README's start command (not part of the test run): MainActivity started under Robolectric
 * against the stand-in server, printing what the splash, the home and the screens of its bottom
 * bar show.
 */
public class StartApp extends AppTest {

	@Test
	public void run() throws Exception {
		// The splash is started alone only to report its picture; startApp runs the full start
		// below.
		MainActivity splash = start(MainActivity.class);
		System.out.println("== splash: loading picture shown: "
				+ (((ImageView) splash.findViewById(R.id.loadingpic)).getDrawable() != null));
		QuaretoHome home = StartTest.startApp();
		print("home", home);
		open(home, R.id.main_tab_weibo, CategoryIndexActivity.class);
		open(home, R.id.main_tab_msg, PubTimeActivity.class);
		open(home, R.id.main_tab_more, SettingActivity.class);
	}

	/**
	 * Opens a screen from the home's bar and prints its text once it has had time to load.
	 */
	private static void open(QuaretoHome home, int button, Class<? extends Activity> screen) throws Exception {
		home.findViewById(button).performClick();
		Activity a = follow(home, screen);
		// Polls for 1.5 s, running the main looper so rows loaded in the background get bound.
		long end = System.currentTimeMillis() + 1500;
		while (System.currentTimeMillis() < end) {
			idleFor(0);
			Thread.sleep(50);
		}
		print(screen.getSimpleName(), a);
	}

	private static void print(String name, Activity a) {
		System.out.println("== " + name + " ==");
		System.out.print(texts(a.getWindow().getDecorView()));
	}
}
