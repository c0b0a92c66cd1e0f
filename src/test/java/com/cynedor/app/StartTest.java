/*
 * Robolectric tests that drive MainActivity through its start-up paths: the first-start guide, the
 * launch ad on a later start, the bottom tabs that need a login, leaving with two back presses,
 * the update offer, the clipboard VIN prompt and logout after the token stops working. The helpers
 * find the main ViewPager, the bottom bar (the last child of the pager's parent) and any
 * SplashView attached to the content frame. State is set up through the base class's `server`,
 * `login()` and `startMain()`. Each test then advances the main looper with `ShadowLooper`,
 * `settle()` or `waitFor` before it checks the views.
 */
package com.cynedor.app;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.im.android.api.JMessageClient;

import com.cynedor.app.main.MainActivity;
import com.cynedor.app.main.profile.LoginActivity;
import com.cynedor.app.main.report.entity.UserEntity;
import com.cynedor.app.utils.SharedPreferencesUtil;
import com.cynedor.app.utils.SplashView;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The program's start, its tabs, the update check and the clipboard VIN. */
public class StartTest extends ProgramTestBase {

	/**
	 * Index of the page the main pager shows; the tests use 0 to 4 for the five bottom tabs, and a
	 * fresh start lands on 2.
	 */
	private static int currentTab(MainActivity main) {
		return ((ViewPager) main.findViewById(R.id.activity_main_viewpager)).getCurrentItem();
	}

	/** A tab of the bottom bar (the pages hold views with the same ids). */
	private static View tab(MainActivity main, int id) {
		// The bar is reached through the pager's parent because a lookup from the activity root
		// could return a same-id view inside a page instead of the tab.
		ViewGroup column = (ViewGroup) main.findViewById(R.id.activity_main_viewpager).getParent();
		// This relies on the bar being the last child of that column; if the layout order changes,
		// a view from another child is returned.
		return column.getChildAt(column.getChildCount() - 1).findViewById(id);
	}

	private static SplashView splash(MainActivity main) {
		// Only direct children of the content frame are scanned, which is where the ad view is
		// attached while it shows.
		ViewGroup content = main.findViewById(android.R.id.content);
		for (int i = 0; i < content.getChildCount(); i++) {
			if (content.getChildAt(i) instanceof SplashView) {
				return (SplashView) content.getChildAt(i);
			}
		}
		// Null means no ad is on screen; the tests read this as "never shown" or "dismissed".
		return null;
	}

	/** A start after the first: launch image, then the cached ad of /open_ad. */
	private static MainActivity secondStart() {
		// The first MainActivity is finished so that the next build counts as a second start.
		startMain().finish(); // the first start caches the ad
		
		// Pending work from the first start has to finish first, so the cached ad is ready when
		// the second activity is built.
		settle();
		// `setup()` runs the activity through create, start and resume.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Advancing the main looper by 1600 ms moves past the launch image, so the ad SplashView
		// is attached when the caller checks.
		ShadowLooper.idleMainLooper(1600, TimeUnit.MILLISECONDS);
		return main;
	}

	@Test
	public void firstStartShowsGuideOnVinTab() {
		MainActivity main = startMain();
		// A first start opens on tab 2, not on tab 0.
		assertEquals(2, currentTab(main));
		View guide = main.findViewById(R.id.img_main_lunch);
		assertTrue(guide.isShown());
		// No ad is shown on the first start; the ad comes only from a cache filled by an earlier
		// start.
		assertNull(splash(main));
		guide.performClick();
		assertFalse(guide.isShown());
	}

	@Test
	public void launchAdIsDismissedBySkip() {
		MainActivity main = secondStart();
		assertFalse(main.findViewById(R.id.img_main_lunch).isShown());
		SplashView ad = splash(main);
		assertNotNull("the launch ad shows", ad);
		// Child 1 of the SplashView is clicked as its skip control, so this depends on the order
		// of the view's children.
		ad.getChildAt(1).performClick();
		assertNull(splash(main));
	}

	@Test
	public void launchAdIsDismissedByItsTime() {
		MainActivity main = secondStart();
		assertNotNull(splash(main));
		// 1600 ms in `secondStart` plus these 4500 ms gives 6100 ms after setup, by which time the
		// ad has removed itself without a click.
		ShadowLooper.idleMainLooper(4500, TimeUnit.MILLISECONDS);
		assertNull(splash(main));
	}

	@Test
	public void loginGatedTabs() {
		MainActivity main = startMain();
		// While logged out, tab 1 starts LoginActivity instead of switching pages.
		tab(main, R.id.activity_main_btn_vehicle_report).performClick(); // tab 1
		// `getNextStartedActivity` consumes the intent, so the next assertion sees only what the
		// following click starts.
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		tab(main, R.id.activity_main_tab_discover).performClick(); // tab 3
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// Neither gated click moved the pager, so it is still on the start tab.
		assertEquals(2, currentTab(main));
		tab(main, R.id.activity_main_btn_vin_check).performClick(); // tab 0
		assertEquals(0, currentTab(main));
		tab(main, R.id.activity_main_btn_profile).performClick(); // tab 4
		assertEquals(4, currentTab(main));
		// Tabs 0 and 4 need no login: they switch pages and start nothing.
		assertNull(shadowOf(main).getNextStartedActivity());

		// The login happens after MainActivity has started, so the gate reads the login state at
		// click time rather than at creation.
		login();
		tab(main, R.id.activity_main_btn_vehicle_report).performClick();
		assertEquals(1, currentTab(main));
		tab(main, R.id.activity_main_tab_discover).performClick();
		assertEquals(3, currentTab(main));
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void backTwiceExits() {
		MainActivity main = startMain();
		main.onBackPressed();
		assertFalse(main.isFinishing());
		assertEquals(main.getString(R.string.toast_press_agin_quiet_app), ShadowToast.getTextOfLatestToast());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void newerVersionOffersUpdate() {
		// The server announces a newer release before the start, so the update check done during
		// start-up finds it.
		server.setUpdate(2, "1.1");
		MainActivity main = startMain();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.update_ok).performClick();
		// the file is downloaded, but it is no package of this app: the progress dialog closes
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("下载新版本失败", ShadowToast.getTextOfLatestToast());
		// The download goes into the app's own external Downloads directory under a fixed file
		// name.
		File apk = new File(main.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "update.apk");
		// The file length must equal the character count of the served text (one byte per
		// character for ASCII), which shows the whole body was written.
		assertEquals("stand-in update file".length(), apk.length());
	}

	@Test
	public void sameVersionOffersNoUpdate() {
		startMain();
		// Null means no dialog at all was shown during this start.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void clipboardVinGoesToVinQuery() {
		ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
		// The VIN is put on the clipboard in lower case before the start; it appears upper-cased
		// in the VIN field afterwards.
		clipboard.setPrimaryClip(ClipData.newPlainText("vin", "lsvab218xe2123456"));
		MainActivity main = startMain();
		// The clipboard prompt is checked for after the switch to tab 4.
		tab(main, R.id.activity_main_btn_profile).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// Confirming the prompt returns the pager to tab 2 and fills the VIN field there.
		dialog.findViewById(R.id.check_ok).performClick();
		assertEquals(2, currentTab(main));
		assertEquals("LSVAB218XE2123456", ((EditText) main.findViewById(R.id.new_vin_et_vin)).getText().toString());
	}

	@Test
	public void otherClipboardTextsAreIgnored() {
		ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
		// A leading '-' makes this 17-character text fail as a VIN.
		clipboard.setPrimaryClip(ClipData.newPlainText("text", "-SVAB218XE2123456"));
		startMain();
		assertNull(ShadowDialog.getLatestDialog());
		// At 16 characters this text is one short of a VIN, so no prompt appears on the second
		// start either.
		clipboard.setPrimaryClip(ClipData.newPlainText("text", "LSVAB218XE212345"));
		startMain();
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void expiredTokenLogsOut() {
		// Logging in before the start means MainActivity starts in the logged-in state.
		String phone = login();
		MainActivity main = startMain();
		tab(main, R.id.activity_main_btn_profile).performClick();
		waitFor(() -> phone.equals(((TextView) main.findViewById(R.id.tel_numb)).getText().toString()));
		// LitePal holds exactly one stored user row while logged in.
		assertEquals(1, DataSupport.findAll(UserEntity.class).size());

		// After the reset the server no longer accepts the saved token, so the next request that
		// needs it fails.
		server.reset(); // the token is no longer valid
		tab(main, R.id.activity_main_tab_discover).performClick();
		// The app's login flag falling to 0 is the sign that the failed request triggered the
		// logout.
		waitFor(() -> App.getInstance().getLogin() == 0);
		settle();
		assertEquals("未登录", ((TextView) main.findViewById(R.id.tel_numb)).getText().toString());
		assertEquals(main.getString(R.string.vin_check_login), ((TextView) main.findViewById(R.id.new_vin_tv_check)).getText().toString());
		// The logout deletes the stored user row and clears the JMessage user.
		assertEquals(0, DataSupport.findAll(UserEntity.class).size());
		assertNull(JMessageClient.getMyInfo());
	}
}
