/*
 * Tests each job reached from the profile tab under Robolectric, plus the crowdfunding and invite
 * screens started on their own. profile() logs in, keeps the main screen's controller so tests can
 * pause and resume it to make the tab reload, and waits until the header shows the logged-in
 * phone. It also sets the phone and mainCtl fields that later steps read. Screens are reached
 * through open and follow, which check the target class of the Intent a tap recorded and then
 * start that screen with it. Child results are passed back with receiveResult, and server state is
 * set or read directly to check what each screen sent.
 */
package com.cynedor.app;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cynedor.app.main.MainActivity;
import com.cynedor.app.main.discover.activity.EditIssueCarInfoActivity;
import com.cynedor.app.main.discover.buy.activity.EditAskTradeCarActivity;
import com.cynedor.app.main.home.PayActivity;
import com.cynedor.app.main.home.VouchersActivity;
import com.cynedor.app.main.profile.ActivityAreaActivity;
import com.cynedor.app.main.profile.CrowdfundingParticipantActivity;
import com.cynedor.app.main.profile.FavorableActivity;
import com.cynedor.app.main.profile.FeedbackActivity;
import com.cynedor.app.main.profile.LoginActivity;
import com.cynedor.app.main.profile.MyNewsActivity;
import com.cynedor.app.main.profile.NewMyPackageActivity;
import com.cynedor.app.main.profile.NewsDetailsActivity;
import com.cynedor.app.main.profile.activity.MyCollectActivity;
import com.cynedor.app.main.profile.activity.MyPublishActivity;
import com.cynedor.app.main.profile.activity.NewAboutActivity;
import com.cynedor.app.main.profile.activity.NewSettingActivity;
import com.cynedor.app.main.profile.activity.ScoressActivity;
import com.cynedor.app.main.report.WebActivity;
import com.cynedor.app.main.vin.activity.InviteFriendsActivity;
import com.cynedor.app.net.URLTools;
import com.cynedor.app.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The jobs of the profile tab (assets, points, messages, publish, favourites, promotions, settings, feedback) and the crowdfunding and invite screens. */
public class ProfileTest extends ProgramTestBase {

	/**
	 * Set by profile(); it stays null in tests that never call it.
	 */
	private String phone;

	/**
	 * Kept so tests can pause and resume the main screen, which makes the profile tab reload its
	 * data.
	 */
	private ActivityController<MainActivity> mainCtl;

	/** Logs in and shows the profile tab once its header has loaded. */
	private MainActivity profile() {
		phone = login();
		mainCtl = startMainController();
		MainActivity main = mainCtl.get();
		// Uses the same tab-button lookup as MerchantTest.roleRow, searching the last child of the
		// view pager's parent.
		ViewGroup column = (ViewGroup) main.findViewById(R.id.activity_main_viewpager).getParent();
		column.getChildAt(column.getChildCount() - 1).findViewById(R.id.activity_main_btn_profile).performClick();
		// The header shows the logged-in phone only after the user has loaded, so later taps see a
		// loaded profile.
		waitFor(() -> phone.equals(text(main, R.id.tel_numb)));
		return main;
	}

	/** Taps a view and starts the screen it asked for. */
	private static <T extends Activity> T open(Activity from, int id, Class<T> type) {
		click(from, id);
		return follow(from, type);
	}

	private static <T extends Activity> T follow(Activity from, Class<T> type) {
		// The Intent is consumed here; if the tap started nothing it is null, and the assertion
		// fails with a NullPointerException.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return start(type, intent);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The row at this position of a list, bound by the list's adapter. */
	private static View row(ListView list, int position) {
		// Position counts data rows, so the header count is added for the adapter, whose positions
		// include headers: with one header, row 0 asks the adapter for position 1.
		return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
	}

	private static int rows(ListView list) {
		// A null adapter counts as 0 rows, so waits can poll before the first load. Headers and
		// footers are subtracted: 20 items plus one footer gives 21 − 1 = 20.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	@Test
	public void myAssets() {
		MainActivity main = profile();
		server.setBalance(phone, 3);
		server.addCoupon(phone, 10);
		NewMyPackageActivity assets = open(main, R.id.fragment_profile_how_many_chance, NewMyPackageActivity.class);
		// The shown amount follows the balance at 15 per query: 3 gives 45, and the 5 set later
		// gives 75.
		waitFor(() -> "45元".equals(text(assets, R.id.tv_new_pay)));
		assertEquals("1张", text(assets, R.id.tv_virtual_present));

		VouchersActivity vouchers = open(assets, R.id.lv_package_virtual, VouchersActivity.class);
		ListView list = vouchers.findViewById(R.id.listview_vouchers);
		waitFor(() -> rows(list) == 1);

		click(assets, R.id.package_pay);
		// The pay button starts PayActivity for a result with type 21.
		Intent pay = shadowOf(assets).getNextStartedActivityForResult().intent;
		assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(21, pay.getIntExtra("type", 0));
		start(PayActivity.class, pay);
		server.setBalance(phone, 5); // paid
		// Code 19 makes the assets screen reload, which picks up the new balance of 5.
		shadowOf(assets).receiveResult(pay, 19, null);
		waitFor(() -> "75元".equals(text(assets, R.id.tv_new_pay)));
	}

	@Test
	public void pointsSignInOnceADayAndExchange() throws Exception {
		MainActivity main = profile();
		click(main, R.id.fragment_profile_integral); // a personal account has no points
		assertEquals("认证车商后才能使用积分", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
		MerchantTest.certified(phone);
		// Pausing and resuming makes the profile reload the user, who is now an approved dealer.
		mainCtl.pause().resume();
		settle();
		server.setScore(phone, 95);
		ScoressActivity points = open(main, R.id.fragment_profile_integral, ScoressActivity.class);
		waitFor(() -> "95".equals(text(points, R.id.tv_scoress_score)));
		// Signing in adds 10 points: 95 becomes 105, and the button changes to its signed-in text.
		click(points, R.id.tv_today_sign);
		waitFor(() -> "已签到".equals(text(points, R.id.tv_today_sign)));
		assertEquals("105", text(points, R.id.tv_scoress_score));
		click(points, R.id.tv_today_sign); // once a day
		settle();
		// The second tap on the same day leaves the server score unchanged.
		assertEquals(105, server.score(phone));

		// Exchanging costs 100 points for one query: 105 − 100 = 5 points and a balance of 1.
		click(points, R.id.tv_scoress_exchange);
		waitFor(() -> "5".equals(text(points, R.id.tv_scoress_score)));
		assertEquals("恭喜您成功兑现1次查询机会", ShadowToast.getTextOfLatestToast());
		assertEquals(1, server.balance(phone));
		click(points, R.id.tv_scoress_exchange); // under 100 points
		waitFor(() -> "积分不足100，暂不能兑换".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, server.balance(phone));
	}

	@Test
	public void messagesOpenAndDeleteAll() {
		MainActivity main = profile();
		assertEquals(View.VISIBLE, main.findViewById(R.id.img_news_tip).getVisibility()); // one unread
		MyNewsActivity news = open(main, R.id.fragment_profile_news, MyNewsActivity.class);
		ListView list = news.findViewById(R.id.activty_news_listview);
		waitFor(() -> rows(list) == 1);
		row(list, 0).findViewById(R.id.lin_news).performClick();
		// Opening a message starts the details screen for a result.
		Intent open = shadowOf(news).getNextStartedActivityForResult().intent;
		NewsDetailsActivity details = start(NewsDetailsActivity.class, open);
		assertEquals("欢迎加入", text(details, R.id.tex_title));
		// The details screen sets result code 28 once it is read; passing it back makes the list
		// redraw the row with the read icon.
		waitFor(() -> shadowOf(details).getResultCode() == 28);
		shadowOf(news).receiveResult(open, 28, shadowOf(details).getResultIntent());
		waitFor(() -> shadowOf(((ImageView) row(list, 0).findViewById(R.id.img_has_new)).getDrawable())
				.getCreatedFromResId() == R.drawable.no_news_img); // read

		// The title bar's first right button asks to delete all messages, and check_ok confirms
		// it.
		click(news, R.id.titlebar_ib_right_first);
		ShadowDialog.getLatestDialog().findViewById(R.id.check_ok).performClick();
		// With no messages left, the empty view is shown and the list is hidden.
		waitFor(() -> news.findViewById(R.id.activity_activity_area_tv_empty_view).isShown());
		assertFalse(list.isShown());
		news.finish();
		mainCtl.pause().resume(); // back on the profile tab: nothing unread, no red dot
		waitFor(() -> main.findViewById(R.id.img_news_tip).getVisibility() == View.GONE);
	}

	@Test
	public void myPublishPagesDeletesAndEdits() {
		MainActivity main = profile();
		// The first sale is added before 20 more, so with newest first it is the 21st row, which
		// only the second page shows.
		int first = server.addSale(phone, "LSVAB218XE2123456");
		for (int i = 0; i < 20; i++) {
			server.addSale(phone, "LSVAB218XE2123456");
		}
		int kept = server.addSeek(phone, "全国");
		int seek = server.addSeek(phone, "全国");
		MyPublishActivity publish = open(main, R.id.fragment_profile_publish, MyPublishActivity.class);
		ListView sales = publish.findViewById(R.id.listview_onsell);
		waitFor(() -> rows(sales) == 20);
		sales.findViewById(R.id.xlistview_footer_content).performClick(); // next page
		waitFor(() -> rows(sales) == 21);
		View last = row(sales, 20);
		last.findViewById(R.id.tv_edit).performClick();
		EditIssueCarInfoActivity sale = follow(publish, EditIssueCarInfoActivity.class);
		assertEquals(first, sale.getIntent().getIntExtra("car_id", 0));
		// The edit screen loads that sale's stored price from the server.
		waitFor(() -> "12.5".equals(text(sale, R.id.edit_selling_price)));

		click(publish, R.id.titlebar_ib_right_first); // delete mode
		last.findViewById(R.id.lv_check_delete).performClick();
		click(publish, R.id.tv_delete_mypublish_onsell);
		ShadowDialog.getLatestDialog().findViewById(R.id.jmui_commit_btn).performClick();
		// Twenty-one sales and two seeks make 23 posts, so one deletion leaves 22, and the sale
		// list is back to one page of 20.
		waitFor(() -> !server.published(phone).contains(first));
		assertEquals(20, rows(sales));
		assertEquals(22, server.published(phone).size());

		ListView seeks = publish.findViewById(R.id.listview_trade);
		waitFor(() -> rows(seeks) == 2);
		row(seeks, 0).findViewById(R.id.tv_edit).performClick();
		EditAskTradeCarActivity editor = follow(publish, EditAskTradeCarActivity.class);
		assertEquals("不限品牌", text(editor, R.id.tv_car_type));
		row(seeks, 1).findViewById(R.id.lv_check_delete).performClick();
		publish.finish(); // ticked, then left: the next visit starts with no ticks
		MyPublishActivity again = open(main, R.id.fragment_profile_publish, MyPublishActivity.class);
		ListView seeks2 = again.findViewById(R.id.listview_trade);
		waitFor(() -> rows(seeks2) == 2);
		click(again, R.id.titlebar_ib_right_first); // delete mode
		// The seek added last is row 0, so ticking it deletes seek and leaves kept.
		row(seeks2, 0).findViewById(R.id.lv_check_delete).performClick();
		click(again, R.id.tv_delete_mypublish_seek);
		ShadowDialog.getLatestDialog().findViewById(R.id.jmui_commit_btn).performClick();
		waitFor(() -> !server.published(phone).contains(seek));
		assertTrue(server.published(phone).contains(kept));
	}

	@Test
	public void favouritesCancelled() {
		MainActivity main = profile();
		// The posts belong to a second user, so these favourites point at someone else's sale and
		// seek.
		String seller = newUser("123456");
		int sale = server.addSale(seller, "LSVAB218XE2123456");
		int seek = server.addSeek(seller, "全国");
		server.addFavorite(phone, sale);
		server.addFavorite(phone, seek);
		MyCollectActivity collect = open(main, R.id.fragment_profile_collect, MyCollectActivity.class);
		ListView sales = collect.findViewById(R.id.listview_onsell);
		ListView seeks = collect.findViewById(R.id.listview_trade);
		waitFor(() -> rows(sales) == 1 && rows(seeks) == 1);
		row(sales, 0).findViewById(R.id.tv_cancel_collect).performClick();
		waitFor(() -> rows(sales) == 0);
		row(seeks, 0).findViewById(R.id.tv_cancel_seek_collect).performClick();
		waitFor(() -> rows(seeks) == 0);
		// Both cancellations reach the server, not only the lists.
		assertTrue(server.favorites(phone).isEmpty());
	}

	@Test
	public void promotionsOpenTheAd() {
		MainActivity main = profile();
		FavorableActivity ads = open(main, R.id.fragment_profile_activity, FavorableActivity.class);
		ListView list = ads.findViewById(R.id.favorable_listview);
		waitFor(() -> rows(list) == 1); // type 1 only
		list.performItemClick(row(list, 0), 0, 0);
		Intent web = shadowOf(ads).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		// The ad's page address is built from the server's base URL, and its title is passed as
		// the name extra.
		assertEquals(server.baseUrl() + "/ads/2", web.getStringExtra("url"));
		assertEquals("新用户福利", web.getStringExtra("name"));
	}

	private NewSettingActivity settings(MainActivity main) {
		return open(main, R.id.titlebar_ib_right_first, NewSettingActivity.class);
	}

	@Test
	public void settingsUpdatePushCacheAndPages() throws Exception {
		server.setUpdate(2, "1.1");
		MainActivity main = profile();
		NewSettingActivity settings = settings(main);
		// The update label changes once the server's update information has loaded.
		waitFor(() -> "有更新".equals(text(settings, R.id.txt_update)));
		click(settings, R.id.activity_setting_update);
		Dialog update = ShadowDialog.getLatestDialog();
		assertTrue(update.isShowing());
		update.findViewById(R.id.update_ok).performClick();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

		// The push switch flips the value stored in shared preferences.
		boolean push = SharedPreferencesUtil.getIsPushNews(settings);
		click(settings, R.id.news_btn);
		assertEquals(!push, SharedPreferencesUtil.getIsPushNews(settings));

		// A 4096-byte file in the cache directory gives the clear action something to delete.
		File junk = new File(settings.getCacheDir(), "junk");
		try (FileOutputStream out = new FileOutputStream(junk)) {
			out.write(new byte[4096]);
		}
		click(settings, R.id.activity_setting_clear);
		assertFalse(junk.exists());
		assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());

		click(settings, R.id.linear_question);
		// The questions row opens a web page whose url extra is the URLTools constant.
		assertEquals(URLTools.WEB_Q_AND_A_URL, shadowOf(settings).getNextStartedActivity().getStringExtra("url"));
		open(settings, R.id.linear_about_cynedor, NewAboutActivity.class);
	}

	@Test
	public void feedbackUpToItsLimitIsSent() {
		MainActivity main = profile();
		FeedbackActivity feedback = open(settings(main), R.id.linear_feedback, FeedbackActivity.class);
		EditText text = feedback.findViewById(R.id.activity_feedback_et);
		// Submit is disabled while the field is empty.
		assertFalse(feedback.findViewById(R.id.activity_feedback_tv_summit).isEnabled());
		StringBuilder long_ = new StringBuilder();
		// Appending 210 characters leaves 200 in the field, so the input is capped at 200.
		for (int i = 0; i < 210; i++) {
			long_.append('车');
		}
		text.append(long_);
		assertEquals(200, text.length());
		click(feedback, R.id.activity_feedback_tv_summit);
		waitFor(feedback::isFinishing);
		// The server receives the capped text with the user's phone appended in parentheses.
		assertEquals(long_.substring(0, 200) + " (" + phone + ")", server.feedbacks().get(0));
	}

	@Test
	public void emptyFeedbackIsRefused() {
		MainActivity main = profile();
		FeedbackActivity feedback = open(settings(main), R.id.linear_feedback, FeedbackActivity.class);
		click(feedback, R.id.activity_feedback_tv_summit);
		// After any pending work has run, nothing has been sent and the screen stays open.
		settle();
		assertTrue(server.feedbacks().isEmpty());
		assertFalse(feedback.isFinishing());
	}

	@Test
	public void crowdfundingScreensWhenTheHostStartsThem() {
		login();
		ActivityAreaActivity area = start(ActivityAreaActivity.class, new Intent());
		ListView list = area.findViewById(R.id.activity_activity_area_listview);
		// The area lists three activities: rows 0 and 2 are crowdfunding, and row 1 opens a web
		// page.
		waitFor(() -> rows(list) == 3);
		list.performItemClick(row(list, 0), 0, 0);
		CrowdfundingParticipantActivity participants = follow(area, CrowdfundingParticipantActivity.class);
		settle();
		// The ongoing crowdfunding shows its participant count and hides the winner block.
		assertEquals("50", text(participants, R.id.participant_list_header_tv_total_population));
		assertEquals(View.GONE, participants.findViewById(R.id.participant_list_header_ll_winner).getVisibility());
		// an ended crowdfunding shows its winner masked
		list.performItemClick(row(list, 2), 2, 2);
		CrowdfundingParticipantActivity ended = follow(area, CrowdfundingParticipantActivity.class);
		settle();
		assertEquals(View.VISIBLE, ended.findViewById(R.id.participant_list_header_ll_winner).getVisibility());
		assertEquals("中奖用户：139****0001", text(ended, R.id.participant_list_header_tv_winner));
		// another kind of activity opens its page
		list.performItemClick(row(list, 1), 1, 1);
		Intent web = shadowOf(area).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertTrue(web.getStringExtra("url").endsWith("/ads/3"));
	}

	@Test
	public void inviteFromTheProfileWaitsForItsUser() {
		login();
		server.setOffline(true); // the profile's user never loads
		MainActivity main = startMain();
		VinQueryTest.tab(main, R.id.activity_main_btn_profile).performClick();
		settle();
		click(main, R.id.fragment_profile_invite_friends);
		// Because the user never loaded, tapping invite shows no share dialog.
		assertNull(main.getFragmentManager().findFragmentByTag("ShareDialog"));
	}

	@Test
	public void inviteFriendsWhenTheHostStartsIt() {
		InviteFriendsActivity invite = start(InviteFriendsActivity.class, new Intent());
		click(invite, R.id.bt_invite_friends);
		// Without a login, invite starts LoginActivity for a result.
		Intent login = shadowOf(invite).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		login();
		click(invite, R.id.bt_invite_friends);
		// After login, the same tap shows the dialog fragment tagged ShareDialog.
		DialogFragment share = (DialogFragment) invite.getFragmentManager().findFragmentByTag("ShareDialog");
		assertTrue(share.getDialog().isShowing());
	}
}
