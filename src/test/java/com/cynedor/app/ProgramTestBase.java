package com.cynedor.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.EditText;

import com.cynedor.app.main.MainActivity;
import com.cynedor.app.main.profile.LoginActivity;
import com.cynedor.app.net.HttpUtils;
import com.loopj.android.http.AsyncHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import standin.server.StandInServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the program as Android does (App from the manifest, then the screens) against the
 * stand-in backend on loopback. The backend is started once per JVM, before URLTools is loaded.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ProgramTestBase {

	protected static final StandInServer server = new StandInServer();

	static {
		// sets cynedor.api.url before URLTools is loaded
		server.start();
	}

	private static int userCount;

	@Before
	public void resetStandIns() {
		server.reset();
		billing.Billing.setPaidForTest(false);
	}

	/**
	 * Lets the requests still on their way answer within this test: an answer that came in the next
	 * one would run an old screen's handler there (a stale update check showed its dialog once).
	 */
	@After
	public void idleAll() throws Exception {
		Field client = HttpUtils.class.getDeclaredField("mAsyncHttpClient");
		client.setAccessible(true);
		if (client.get(null) != null) {
			ThreadPoolExecutor pool = (ThreadPoolExecutor) ((AsyncHttpClient) client.get(null)).getThreadPool();
			waitFor(() -> pool.getActiveCount() == 0);
		}
		settle(200); // JSON answers are parsed on a thread of their own before their handler runs
	}

	/** Runs the main looper until the condition holds (network answers arrive on other threads). */
	protected static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 30000;
		try {
			while (true) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out waiting");
				}
				Thread.sleep(20);
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Lets the answers of requests already sent arrive. */
	protected static void settle() {
		settle(600);
	}

	private static void settle(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** A new phone number, registered at the stand-in with the given password. */
	protected static String newUser(String password) {
		String phone = "1390000" + String.format("%04d", ++userCount);
		server.addUser(phone, password);
		return phone;
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent);
		return controller.setup().get();
	}

	/** Starts MainActivity after its first start (no guide image), and lets the start requests finish. */
	protected static MainActivity startMain() {
		return startMainController().get();
	}

	/** startMain, for a test that pauses and resumes MainActivity. */
	protected static ActivityController<MainActivity> startMainController() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		settle();
		return controller;
	}

	/** Logs in through LoginActivity, as the login-gated tabs and rows do. */
	protected static String login() {
		String phone = newUser("123456");
		LoginActivity login = start(LoginActivity.class, new Intent().putExtra("type", 8));
		((EditText) login.findViewById(R.id.activity_login_met_telephone)).setText(phone);
		((EditText) login.findViewById(R.id.activity_login_met_password)).setText("123456");
		login.findViewById(R.id.activity_login_tv_login).performClick();
		waitFor(() -> App.getInstance().getLogin() > 0);
		assertTrue(login.isFinishing());
		return phone;
	}

	/** The fragments of a manager and, in turn, those nested in each (pager pages live in their parent's). */
	protected static List<Fragment> fragments(FragmentManager manager) {
		List<Fragment> all = new ArrayList<>();
		for (Fragment f : manager.getFragments()) {
			all.add(f);
			if (f.isAdded()) {
				all.addAll(fragments(f.getChildFragmentManager()));
			}
		}
		return all;
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertTrue("view shown", view != null && view.isShown());
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
