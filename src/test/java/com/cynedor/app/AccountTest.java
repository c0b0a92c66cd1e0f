/*
 * Robolectric tests that drive the account screens through their views. Results are checked in the
 * App state, shared preferences, the LitePal store, the messaging client and the answers of the
 * server object. Screens are chained by hand: next reads the activity the previous one started for
 * a result and starts it, and backToMain hands a finished screen's result back to the MainActivity
 * held in mainCtl. Flows that need a user create one with login() or newUser and loginAs.
 * Asynchronous steps are awaited with waitFor on a visible effect such as a toast, a text or a
 * finishing activity.
 */
package com.cynedor.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.im.android.api.JMessageClient;

import com.cynedor.app.main.MainActivity;
import com.cynedor.app.main.profile.LoginActivity;
import com.cynedor.app.main.profile.PasswordActivity;
import com.cynedor.app.main.profile.PersonalDataActivity;
import com.cynedor.app.main.profile.PersonalNicknameActivity;
import com.cynedor.app.main.profile.SetSexActivity;
import com.cynedor.app.main.profile.VerifyTelephoneActivity;
import com.cynedor.app.main.profile.activity.MyRoleSettingActivity;
import com.cynedor.app.main.profile.activity.NewSettingActivity;
import com.cynedor.app.main.profile.activity.SetWechatActivity;
import com.cynedor.app.main.report.entity.UserEntity;
import com.cynedor.app.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Login, register, forgotten password, phone and password change, logout, the profile header, personal data. */
public class AccountTest extends ProgramTestBase {

	/**
	 * Set by profileTab, or directly in a test. backToMain uses it, so it must be set before a
	 * result is sent back to main.
	 */
	private ActivityController<MainActivity> mainCtl;

	/** MainActivity on its profile tab (tab 4). */
	private MainActivity profileTab() {
		mainCtl = startMainController();
		MainActivity main = mainCtl.get();
		// The profile button is looked up inside the last child of the view pager's parent rather
		// than across the whole activity.
		ViewGroup column = (ViewGroup) main.findViewById(R.id.activity_main_viewpager).getParent();
		column.getChildAt(column.getChildCount() - 1).findViewById(R.id.activity_main_btn_profile).performClick();
		settle();
		return main;
	}

	/** The screen that from started for a result, started. */
	private static <T extends Activity> T next(Activity from, Class<T> type) {
		ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		// The test fails with both class names when the screen started is not the expected one,
		// before trying to start it.
		assertEquals(type.getName(), started.intent.getComponent().getClassName());
		return start(type, started.intent);
	}

	/** screen (started for a result from main's profile tab) has closed: main gets its result and comes back. */
	private void backToMain(Activity screen) {
		assertTrue(screen.isFinishing());
		MainActivity main = mainCtl.get();
		// Pausing before receiveResult and resuming after it reproduces a return from another
		// activity, so main sees the result and then its onResume.
		mainCtl.pause();
		shadowOf(main).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		mainCtl.resume();
		settle();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	private static void submit(Activity a, int id) {
		// Asserting the button is enabled first makes a disabled button fail the test, instead of
		// a click that does nothing.
		assertTrue("enabled", a.findViewById(id).isEnabled());
		click(a, id);
	}

	/** Logs in through LoginActivity with this phone and password. */
	private static void loginAs(String phone, String password) {
		LoginActivity login = start(LoginActivity.class, new Intent().putExtra("type", 8));
		type(login, R.id.activity_login_met_telephone, phone);
		type(login, R.id.activity_login_met_password, password);
		submit(login, R.id.activity_login_tv_login);
		// A finishing login screen is what these tests take as a completed login.
		waitFor(login::isFinishing);
	}

	/** Sends the code to the phone in the screen's phone field and types it. */
	private static void typeSmsCode(VerifyTelephoneActivity v) {
		submit(v, R.id.activity_verify_telephone_btn_get_verification_code);
		View button = v.findViewById(R.id.activity_verify_telephone_btn_get_verification_code);
		// The code is read only once the countdown shows, that is, after the send request has been
		// handled.
		waitFor(() -> !button.isEnabled() && text(v, button.getId()).matches("\\d+s")); // the 60 s countdown
		// The code is looked up by whatever phone the field holds, so this works both for typed
		// phones and for the prefilled one in the password change.
		type(v, R.id.activity_verify_telephone_met_code, server.lastSmsCode(text(v, R.id.activity_verify_telephone_met_telephone)));
	}

	/** GET /users/show as the stand-in answers it for this token. */
	private static String usersShow(String token) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/users/show").openConnection();
		// The header carries the token with an empty phone part, so the answer depends on the
		// token alone. The logout checks rely on this.
		c.setRequestProperty("Authorization", "Token token=" + token + ",phone=");
		try (InputStream in = c.getInputStream()) {
			// The \A delimiter makes Scanner return the whole body as one token.
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		}
	}

	@Test
	public void loginFromProfileRow() {
		String phone = newUser("123456");
		MainActivity main = profileTab();
		click(main, R.id.personal_data);
		LoginActivity login = next(main, LoginActivity.class);
		type(login, R.id.activity_login_met_telephone, phone);
		type(login, R.id.activity_login_met_password, "12345");
		// A five-character password keeps the login button disabled.
		assertFalse(login.findViewById(R.id.activity_login_tv_login).isEnabled());
		// A wrong password of valid length enables the button, but the server rejects it and
		// getLogin stays 0.
		type(login, R.id.activity_login_met_password, "654321");
		submit(login, R.id.activity_login_tv_login);
		waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, App.getInstance().getLogin());

		type(login, R.id.activity_login_met_password, "123456");
		submit(login, R.id.activity_login_tv_login);
		waitFor(login::isFinishing);
		// 16 is the result code expected here, and the same code is expected from
		// VerifyTelephoneActivity after registering.
		assertEquals(16, shadowOf(login).getResultCode());
		assertEquals(phone, SharedPreferencesUtil.getUserName(login));
		assertNotNull(DataSupport.findFirst(UserEntity.class));
		assertEquals(phone, JMessageClient.getMyInfo().getUserName()); // registered there on the first login
		backToMain(login);
		// The profile header shows the phone only after main has received the result, which is why
		// backToMain comes first.
		waitFor(() -> phone.equals(text(main, R.id.tel_numb)));
	}

	@Test
	public void headerLoadsAfterLogin() {
		MainActivity main = profileTab();
		assertEquals("未登录", text(main, R.id.tel_numb));
		// Logging in and setting a balance while main is paused, then resuming, checks that the
		// profile header is refreshed on resume and not only when main is created.
		mainCtl.pause();
		String phone = login();
		server.setBalance(phone, 2);
		mainCtl.resume();
		waitFor(() -> phone.equals(text(main, R.id.tel_numb)));
		assertEquals("30元", text(main, R.id.fragment_profile_tv_how_many_chance));
		assertEquals("0次", text(main, R.id.fragment_profile_tv_publish));
		assertEquals("未签到", text(main, R.id.fragment_profile_tv_integral));
	}

	@Test
	public void registerLogsIn() {
		String phone = "13912345678";
		LoginActivity login = start(LoginActivity.class, new Intent().putExtra("type", 8));
		click(login, R.id.activity_login_tv_register);
		// The register link closes the login screen and opens the phone screen with a plain start,
		// so it is read with getNextStartedActivity rather than next.
		assertTrue(login.isFinishing());
		VerifyTelephoneActivity v = start(VerifyTelephoneActivity.class, shadowOf(login).getNextStartedActivity());
		type(v, R.id.activity_verify_telephone_met_telephone, phone);
		typeSmsCode(v);
		// This types a code that is surely wrong: whichever of 1234 and 4321 differs from the real
		// code.
		type(v, R.id.activity_verify_telephone_met_code, server.lastSmsCode(phone).equals("1234") ? "4321" : "1234");
		type(v, R.id.edit_setting_password, "abc123");
		submit(v, R.id.activity_verify_telephone_tv_summit);
		waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		// A wrong code must leave the screen open for another try.
		assertFalse(v.isFinishing());

		type(v, R.id.activity_verify_telephone_met_code, server.lastSmsCode(phone));
		type(v, R.id.edit_setting_password, "abc123");
		shadowOf(v).setCurrentFocus(v.findViewById(R.id.edit_setting_password)); // the user typed there (the host keeps no focus)
		submit(v, R.id.activity_verify_telephone_tv_summit);
		waitFor(v::isFinishing);
		assertEquals(16, shadowOf(v).getResultCode());
		assertEquals(1, App.getInstance().getLogin());
		assertEquals(phone, JMessageClient.getMyInfo().getUserName());
		// Advancing the main looper by 60 s runs the countdown out, so the button must show its
		// normal label again.
		ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
		assertEquals(v.getString(R.string.get_verification_code), text(v, R.id.activity_verify_telephone_btn_get_verification_code));
	}

	@Test
	public void forgottenPasswordIsReset() {
		String phone = newUser("123456");
		LoginActivity login = start(LoginActivity.class, new Intent().putExtra("type", 8));
		click(login, R.id.activity_login_tv_forgot_password);
		VerifyTelephoneActivity v = start(VerifyTelephoneActivity.class, shadowOf(login).getNextStartedActivity());
		type(v, R.id.activity_verify_telephone_met_telephone, phone);
		typeSmsCode(v);
		type(v, R.id.edit_setting_password, "newpass");
		submit(v, R.id.activity_verify_telephone_tv_summit);
		// Success shows only as a toast; logging in with the new password proves the reset took
		// effect.
		waitFor(() -> v.getString(R.string.msg_reset_success).equals(ShadowToast.getTextOfLatestToast()));
		loginAs(phone, "newpass");
		assertEquals(1, App.getInstance().getLogin());
	}

	/** PersonalDataActivity as the profile tab's row opens it, for a logged-in user. */
	private PersonalDataActivity personalData(MainActivity main) {
		click(main, R.id.personal_data);
		PersonalDataActivity data = next(main, PersonalDataActivity.class);
		settle();
		return data;
	}

	@Test
	public void phoneIsChanged() {
		login();
		String newPhone = "13812345678";
		PersonalDataActivity data = personalData(profileTab());
		click(data, R.id.user_tel);
		VerifyTelephoneActivity v = next(data, VerifyTelephoneActivity.class);
		type(v, R.id.activity_verify_telephone_met_telephone, newPhone);
		typeSmsCode(v);
		submit(v, R.id.activity_verify_telephone_tv_summit);
		waitFor(v::isFinishing);
		// After the change, the app's username is the new phone, and password 123456 must then log
		// in with it.
		assertEquals(newPhone, App.getInstance().getUsername());
		loginAs(newPhone, "123456");
		assertEquals(1, App.getInstance().getLogin());
	}

	@Test
	public void passwordIsChanged() {
		String phone = login();
		PersonalDataActivity data = personalData(profileTab());
		click(data, R.id.user_password);
		VerifyTelephoneActivity v = next(data, VerifyTelephoneActivity.class);
		// For a password change, the phone field arrives filled with the logged-in user's phone,
		// so no number is typed.
		assertEquals(phone, text(v, R.id.activity_verify_telephone_met_telephone));
		typeSmsCode(v);
		submit(v, R.id.activity_verify_telephone_tv_summit);
		waitFor(v::isFinishing);
		// The verify screen finishes and starts PasswordActivity with a plain start, read with
		// getNextStartedActivity.
		PasswordActivity p = start(PasswordActivity.class, shadowOf(v).getNextStartedActivity());
		type(p, R.id.activity_password_new_password, "secret9");
		type(p, R.id.activity_password_comfirm_password, "secret9");
		submit(p, R.id.activity_password_tv_summit);
		waitFor(p::isFinishing);
		loginAs(phone, "secret9");
		assertEquals(1, App.getInstance().getLogin());
	}

	/** After a logout: nothing of the user is kept, the token is void and main's tabs are logged out. */
	private void assertLoggedOut(MainActivity main, String token) throws Exception {
		assertEquals(0, App.getInstance().getLogin());
		// Both the stored user name and every UserEntity row must be gone.
		assertNull(SharedPreferencesUtil.getUserName(main));
		assertEquals(0, DataSupport.findAll(UserEntity.class).size());
		// A request with the old token must answer with a body containing 701, and both the
		// profile header and the report tab must show their logged-out texts.
		assertTrue(usersShow(token).contains("701"));
		assertEquals("未登录", text(main, R.id.tel_numb));
		assertEquals(main.getString(R.string.vin_check_login), text(main, R.id.new_vin_tv_check));
	}

	/** Android recreates MainActivity on the tab it showed; the restored pages serve the title buttons. */
	@Test
	public void mainRecreatedOnTheReportTab() {
		login();
		mainCtl = startMainController();
		// Main is switched to the third tab before recreate, so the restored state starts there.
		// The profile button and the title's right button must then still work on the restored
		// pages.
		VinQueryTest.tab(mainCtl.get(), R.id.activity_main_tab_discover).performClick(); // tab 3
		MainActivity main = mainCtl.recreate().get();
		settle();
		VinQueryTest.tab(main, R.id.activity_main_btn_profile).performClick();
		click(main, R.id.titlebar_ib_right_first);
		next(main, NewSettingActivity.class);
	}

	@Test
	public void logoutFromSettings() throws Exception {
		login();
		String token = App.getInstance().getAccessToken();
		MainActivity main = profileTab();
		click(main, R.id.titlebar_ib_right_first);
		NewSettingActivity settings = next(main, NewSettingActivity.class);
		click(settings, R.id.log_out);
		// This confirms the dialog that the logout button opens. The result code is already set
		// right after the click, before any settle.
		ShadowDialog.getLatestDialog().findViewById(R.id.check_ok).performClick();
		assertEquals(17, shadowOf(settings).getResultCode());
		// The messaging client has no current user right after the logout from settings.
		assertNull(JMessageClient.getMyInfo());
		settle();
		backToMain(settings);
		assertLoggedOut(main, token);
	}

	@Test
	public void logoutFromPersonalData() throws Exception {
		login();
		String token = App.getInstance().getAccessToken();
		MainActivity main = profileTab();
		PersonalDataActivity data = personalData(main);
		click(data, R.id.log_out);
		ShadowDialog.getLatestDialog().findViewById(R.id.check_ok).performClick();
		assertEquals(17, shadowOf(data).getResultCode());
		settle();
		backToMain(data);
		assertLoggedOut(main, token);
	}

	@Test
	public void personalDataIsSaved() throws Exception {
		login();
		MainActivity main = profileTab();
		click(main, R.id.personal_data);
		// The screen is built with a controller instead of start, so the test can later pause and
		// resume it to make it reload.
		ActivityController<PersonalDataActivity> ctl = Robolectric.buildActivity(PersonalDataActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		PersonalDataActivity data = ctl.get();
		// Waiting for the role text ensures the profile has loaded before any field is edited.
		waitFor(() -> "个人".equals(text(data, R.id.user_role)));

		click(data, R.id.linear_user_nickname);
		PersonalNicknameActivity nick = next(data, PersonalNicknameActivity.class);
		settle();
		type(nick, R.id.fragment_report_met_vin, "老王");
		click(nick, R.id.activity_finish);
		// The nickname is checked in shared preferences, where it lands once the finish button's
		// save completes.
		waitFor(() -> "老王".equals(SharedPreferencesUtil.getUserNickname(data)));

		click(data, R.id.linear_user_gender);
		// The gender and SetWechatActivity screens are opened with a plain start, while the
		// nickname and role screens are started for a result; so next is used only for those two.
		SetSexActivity sex = start(SetSexActivity.class, shadowOf(data).getNextStartedActivity());
		settle();
		click(sex, R.id.Rel_girl);
		waitFor(sex::isFinishing);

		click(data, R.id.linear_user_wechat);
		SetWechatActivity wechat = start(SetWechatActivity.class, shadowOf(data).getNextStartedActivity());
		type(wechat, R.id.edit_wechat, "wx_laowang");
		click(wechat, R.id.tv_updata_wechat);
		waitFor(wechat::isFinishing);

		click(data, R.id.linear_my_role);
		MyRoleSettingActivity role = next(data, MyRoleSettingActivity.class);
		click(role, R.id.rv_role_dealer);
		waitFor(role::isFinishing);

		// Pausing and resuming makes the data screen reload. Each value must show there and also
		// appear in the server's /users/show answer, with role_type 1 for the role picked through
		// rv_role_dealer.
		ctl.pause().resume();
		waitFor(() -> "车商".equals(text(data, R.id.user_role)));
		assertEquals("老王", text(data, R.id.user_nickname));
		assertEquals("女", text(data, R.id.user_gender));
		assertEquals("wx_laowang", text(data, R.id.user_wechat));
		String saved = usersShow(App.getInstance().getAccessToken());
		assertTrue(saved, saved.contains("\"name\":\"老王\"") && saved.contains("\"sex\":\"女\"")
				&& saved.contains("\"wechat\":\"wx_laowang\"") && saved.contains("\"role_type\":1"));
	}

	@Test
	public void avatarIsUploaded() {
		login();
		MainActivity main = profileTab();
		PersonalDataActivity data = personalData(main);
		// An activity is registered for ACTION_PICK on images, so the album choice resolves to
		// something in the test's package manager.
		ResolveInfo album = new ResolveInfo();
		album.activityInfo = new ActivityInfo();
		album.activityInfo.packageName = "gallery";
		album.activityInfo.name = "gallery.Pick";
		Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(pick, album);

		click(data, R.id.fragment_profile_img);
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.alter_avatar_layout_tv_album).performClick();
		// The album pick is answered with an image URI, after which the screen must start a crop
		// request.
		shadowOf(data).receiveResult(shadowOf(data).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		Intent crop = shadowOf(data).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop is answered with a 300x300 bitmap in the data extra, which the screen then
		// uploads.
		shadowOf(data).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));
		waitFor(() -> data.getString(R.string.msg_upload_success).equals(ShadowToast.getTextOfLatestToast()));
		String url = DataSupport.findFirst(UserEntity.class).getAvatar_thumb_url();
		// The stored thumbnail URL must point into the server's /files/ path.
		assertTrue(url, url.startsWith(server.baseUrl() + "/files/"));

		// Finishing by hand and then calling backToMain lets main pick up the new avatar URL from
		// preferences and load it into the profile image.
		data.finish();
		backToMain(data);
		waitFor(() -> url.equals(SharedPreferencesUtil.getUserHeader(main)));
		ImageView avatar = (ImageView) main.findViewById(R.id.fragment_profile_civ_avatar);
		waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable);
	}
}
