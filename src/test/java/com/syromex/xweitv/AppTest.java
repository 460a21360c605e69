package com.syromex.xweitv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quareto.model.User;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.concurrent.Callable;

import stubs.StubServer;

/**
 * Base of the tests: the app runs under Robolectric against the stand-in server, which is
 * reached through the JVM's proxy setting and starts each test from its seed data.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/**
	 * Static, so one server serves every test class in the JVM.
	 */
	protected static StubServer server;

	@BeforeClass
	public static void startServer() {
		// @BeforeClass runs once per class, and this check starts the server only once.
		if (server == null) {
			server = StubServer.start();
		}
	}

	@Before
	public void freshState() throws Exception {
		// Each test starts from the seed data.
		server.reset();
		allowHostedActivities();
	}

	/**
	 * Android 15's SDK-sandbox flag sandboxActivitySdkBasedContext makes LocalActivityManager ask
	 * for a system context that Robolectric leaves unset, so an ActivityGroup (the home) could
	 * not host its child; the host here switches that one flag off.
	 */
	public static void allowHostedActivities() throws Exception {
		Field field = com.android.sdksandbox.flags.Flags.class.getDeclaredField("FEATURE_FLAGS");
		field.setAccessible(true);
		final Object flags = field.get(null);
		// Already wrapped by an earlier test. Wrapping again would only stack one proxy on
		// another.
		if (Proxy.isProxyClass(flags.getClass())) {
			return;
		}
		// Only sandboxActivitySdkBasedContext answers false. Every other flag goes to the original
		// object.
		field.set(null, Proxy.newProxyInstance(AppTest.class.getClassLoader(),
				new Class<?>[] { com.android.sdksandbox.flags.FeatureFlags.class },
				(proxy, method, args) -> method.getName().equals("sandboxActivitySdkBasedContext")
						? Boolean.FALSE : method.invoke(flags, args)));
	}

	/** Runs the main looper and waits for background work until the condition holds (10 s at most). */
	public static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idles the main looper on each pass, so results posted by background threads are
			// handled before the check.
			shadowOf(Looper.getMainLooper()).idle();
			Boolean ok;
			try {
				ok = condition.call();
			} catch (RuntimeException e) {
				ok = false;
			}
			// equals, so a null answer counts as false.
			if (Boolean.TRUE.equals(ok)) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}

	/** Lets the app's clock run (delayed messages), then what is due. */
	public static void idleFor(long millis) {
		ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
	}

	public static <T extends Activity> T start(Class<T> cls) {
		return Robolectric.buildActivity(cls).setup().get();
	}

	public static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	public static Intent intent(Class<?> cls) {
		return new Intent(RuntimeEnvironment.getApplication(), cls);
	}

	/** The next activity that {@code from} started, checked against the expected class. */
	public static Intent started(Activity from, Class<?> expected) {
		Intent it = shadowOf(from).getNextStartedActivity();
		assertTrue("nothing started from " + from.getClass().getSimpleName(), it != null);
		assertEquals(expected.getName(), it.getComponent().getClassName());
		return it;
	}

	/** Opens the activity that {@code from} started, as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T follow(Activity from, Class<T> expected) {
		Intent it = started(from, expected);
		return start(expected, it);
	}

	/** The signed-in seed user "demo". */
	public static void signIn() {
		// The account tests expect uid 1 and this token and secret back.
		XweiApplication.saveMy(new User(1, "demo", "token-1", "secret-1"));
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Every shown text under the view, one line each: what the screen shows. */
	public static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		// Views that are not VISIBLE are skipped along with all their children.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.length() > 0) {
				sb.append(t).append('\n');
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), sb);
			}
		}
	}
}
