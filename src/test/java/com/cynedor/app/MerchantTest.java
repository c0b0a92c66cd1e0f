/*
 * Drives the dealer certification and merchant service screens under Robolectric, starting from
 * the profile tab's role row. roleRow is the shared entry point. It opens the profile tab, taps
 * whichever role view is shown and returns the Intent that tap started, so each test can assert
 * which screen the server's dealer state led to and then start that screen itself. certified
 * prepares an approved dealer: it uploads a certificate through WebServiceUtils, then asks the
 * server to approve the phone that the test got from login. The tests cover the certification
 * form, paging and deleting members, adding a member by SMS code, renaming a member and a plain
 * member's own records.
 */
package com.cynedor.app;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cynedor.app.main.MainActivity;
import com.cynedor.app.main.report.WebActivity;
import com.cynedor.app.main.tool.carmerchant.activity.AddNewMemberActivity;
import com.cynedor.app.main.tool.carmerchant.activity.AuthenticingnActivity;
import com.cynedor.app.main.tool.carmerchant.activity.CarMerchantActivity;
import com.cynedor.app.main.tool.carmerchant.activity.EditMemberNameActivity;
import com.cynedor.app.main.tool.carmerchant.activity.MemberInfoActivity;
import com.cynedor.app.main.tool.carmerchant.activity.MerchantApproveActivity;
import com.cynedor.app.main.tool.carmerchant.activity.MerchantServiceActivity;
import com.cynedor.app.net.WebServiceUtils;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/** Dealer certification and the merchant service, from tab 4's role row. */
public class MerchantTest extends ProgramTestBase {

	/**
	 * A 17-character VIN that is attached to reports through server.addReport and then compared
	 * with the tv_check_vin text of record rows.
	 */
	static final String VIN = "LSVAB218XE2123456";

	/** Taps tab 4's role row and returns the screen /traders sent the user to. */
	static Intent roleRow(MainActivity main) {
		// The profile button is searched for only inside the last child of the view pager's
		// parent, not the whole window.
		ViewGroup column = (ViewGroup) main.findViewById(R.id.activity_main_viewpager).getParent();
		column.getChildAt(column.getChildCount() - 1).findViewById(R.id.activity_main_btn_profile).performClick();
		// Two different role views can appear, and which one is shown depends on what the profile
		// loaded, so the wait accepts either one.
		View personal = main.findViewById(R.id.iv_goto_role);
		View dealer = main.findViewById(R.id.fragment_profile_role_manage);
		waitFor(() -> personal.isShown() || dealer.isShown());
		// getNextStartedActivity removes each Intent it returns, so this empty loop drains those
		// recorded by startMain and the tab tap, and the Intent returned below is the one the role
		// tap started.
		while (shadowOf(main).getNextStartedActivity() != null) {
			// screens started earlier
		}
		(personal.isShown() ? personal : dealer).performClick();
		// peekNextStartedActivity looks without consuming, so the next line still gets the same
		// Intent.
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		return shadowOf(main).getNextStartedActivity();
	}

	/**
	 * Asserts that a fresh main screen's role row leads to MerchantServiceActivity, which requires
	 * the current user to be an approved dealer, and starts it with the Intent the app built.
	 */
	static MerchantServiceActivity merchantService() {
		Intent intent = roleRow(startMain());
		assertEquals(MerchantServiceActivity.class.getName(), intent.getComponent().getClassName());
		return start(MerchantServiceActivity.class, intent);
	}

	/** The logged-in user's enterprise dealer certification, sent as CarMerchantActivity sends it, then approved. */
	static void certified(String phone) throws Exception {
		// File.createTempFile makes an empty file, and that same file is passed for all three
		// photos.
		File photo = File.createTempFile("card", ".jpg");
		// A one-element array lets the anonymous handler set a flag that the lambda below can
		// read, since captured locals must be effectively final.
		boolean[] sent = {false};
		WebServiceUtils.getInstance().uploadCertificate(photo, photo, photo, 2, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				sent[0] = true;
			}
		});
		// Approval is requested only after the upload's onSuccess, so the two server calls happen
		// in that order; a failed upload never sets the flag.
		waitFor(() -> sent[0]);
		server.approveTrader(phone);
	}

	/**
	 * The cast holds only when the ListView wrapped its adapter, which it does when header or
	 * footer views are added; the wrapped adapter's count excludes those views.
	 */
	static ListAdapter rows(ListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/**
	 * Binds a new row from the adapter with no convertView, so the index counts data rows only and
	 * the view reflects current data rather than what is on screen.
	 */
	static View row(ListView list, int i) {
		return rows(list).getView(i, null, list);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void certificationFromTab4() {
		String phone = login();
		MainActivity main = startMain();
		Intent intent = roleRow(main);
		// A logged-in user with no certification is sent to the approval screen first.
		assertEquals(MerchantApproveActivity.class.getName(), intent.getComponent().getClassName());
		MerchantApproveActivity approve = start(MerchantApproveActivity.class, intent);
		click(approve, R.id.merchant_approve_welcome);
		CarMerchantActivity form = start(CarMerchantActivity.class, ToolTest.started(approve, CarMerchantActivity.class));
		click(form, R.id.rb_trader_person); // a personal dealer sends no business licence
		assertEquals(View.GONE, form.findViewById(R.id.lin_merchant_license).getVisibility());
		ToolTest.pickFromAlbum(form, R.id.iv_merchant_identity, 1);
		click(form, R.id.tv_merchant_submit);
		// With only the identity photo picked, submitting is refused with a toast and the form
		// stays open.
		assertEquals("请上传完整的证件照片", ShadowToast.getTextOfLatestToast());
		ToolTest.pickFromAlbum(form, R.id.iv_merchant_card, 2);
		click(form, R.id.tv_merchant_submit);
		// A complete submission finishes the form and starts the pending-certification screen.
		waitFor(form::isFinishing);
		ToolTest.started(form, AuthenticingnActivity.class);

		// While the certification is pending, the role row leads to AuthenticingnActivity; after
		// the server approves it, the same row leads to the merchant service, whose type reflects
		// the personal dealer chosen above.
		assertEquals(AuthenticingnActivity.class.getName(), roleRow(main).getComponent().getClassName());
		server.approveTrader(phone);
		MerchantServiceActivity service = start(MerchantServiceActivity.class, roleRow(main));
		assertEquals("个人车商", ToolTest.text(service, R.id.type_word));
		assertEquals("查询记录", ToolTest.text(service, R.id.tv_member_info));
	}

	@Test
	public void adminMembersByPageAndDelete() throws Exception {
		String admin = login();
		certified(admin);
		// Twenty-one members make two pages of 20: the first load shows 20, and the second shows
		// the 21st.
		for (int i = 0; i < 21; i++) {
			server.addMember(admin, newUser("123456"));
		}
		Intent intent = roleRow(startMain());
		server.setOffline(true); // the first page fails
		MerchantServiceActivity service = start(MerchantServiceActivity.class, intent);
		// The load dialog closes after the failed first request, so the list is still empty here.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		server.setOffline(false);
		ListView list = service.findViewById(R.id.listview_member_info);
		service.onLoadMore(); // a pull then asks for page 1
		waitFor(() -> list.getAdapter() != null && rows(list).getCount() == 20);
		settle(); // the first page is asked for more than once
		service.onLoadMore();
		// The second load-more asks for page 2, which holds the single remaining member.
		waitFor(() -> rows(list).getCount() == 21);

		String first = text(row(list, 0), R.id.tv_member_account);
		// The delete icon on the first row opens a confirm dialog, and check_ok confirms it.
		row(list, 0).findViewById(R.id.iv_delect_member).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.check_ok).performClick();
		waitFor(() -> rows(list).getCount() == 20);
		// A newly started screen reloads from the server, so checking all 20 rows proves the
		// member was deleted there and not only removed from the local list.
		MerchantServiceActivity again = merchantService();
		ListView fresh = again.findViewById(R.id.listview_member_info);
		waitFor(() -> fresh.getAdapter() != null && rows(fresh).getCount() == 20);
		for (int i = 0; i < 20; i++) {
			assertNotEquals(first, text(row(fresh, i), R.id.tv_member_account));
		}
	}

	@Test
	public void adminAddsMemberWithSmsCode() throws Exception {
		String admin = login();
		certified(admin);
		String member = newUser("123456");
		MerchantServiceActivity service = merchantService();
		click(service, R.id.lv_add_member);
		AddNewMemberActivity add = start(AddNewMemberActivity.class, ToolTest.started(service, AddNewMemberActivity.class));
		((EditText) add.findViewById(R.id.et_add_member_phone)).setText(member);
		click(add, R.id.add_new_member);
		// Pressing add before any code was requested is refused.
		assertEquals("请先获取验证码", ShadowToast.getTextOfLatestToast());
		click(add, R.id.member_verification_code);
		waitFor(() -> server.lastSmsCode(member) != null);
		((EditText) add.findViewById(R.id.member_phone_code)).setText("12");
		click(add, R.id.add_new_member);
		assertEquals("请输入正确的验证码", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.member_phone_code)).setText(server.lastSmsCode(member));
		click(add, R.id.add_new_member);
		waitFor(add::isFinishing);
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());

		// The reopened list has the new member as its only row.
		ListView list = merchantService().findViewById(R.id.listview_member_info);
		waitFor(() -> list.getAdapter() != null && rows(list).getCount() == 1);
		assertEquals(member, text(row(list, 0), R.id.tv_member_account));
	}

	@Test
	public void memberDetailRenamesAndShowsRecords() throws Exception {
		String admin = login();
		certified(admin);
		String member = newUser("123456");
		server.addMember(admin, member);
		server.addReport(member, VIN, 101);
		MerchantServiceActivity service = merchantService();
		ListView list = service.findViewById(R.id.listview_member_info);
		waitFor(() -> list.getAdapter() != null && rows(list).getCount() == 1);
		row(list, 0).performClick();
		// The detail Intent is kept because its id extra is reused below for the rename screen.
		Intent detailIntent = ToolTest.started(service, MemberInfoActivity.class);
		MemberInfoActivity detail = start(MemberInfoActivity.class, detailIntent);
		ListView records = detail.findViewById(R.id.member_check_listview);
		waitFor(() -> records.getAdapter() != null && rows(records).getCount() == 1);
		assertEquals(VIN, text(row(records, 0), R.id.tv_check_vin));
		// Tapping a record row opens WebActivity.
		row(records, 0).performClick();
		ToolTest.started(detail, WebActivity.class);

		// The first tap on the edit icon opens the name field, and the second tap saves it and
		// shows tv_nick_name again.
		click(detail, R.id.iv_edit_nick_name);
		((EditText) detail.findViewById(R.id.edit_nick_name)).setText("小王");
		click(detail, R.id.iv_edit_nick_name);
		waitFor(() -> detail.findViewById(R.id.tv_nick_name).isShown());
		assertEquals("小王", ToolTest.text(detail, R.id.tv_nick_name));
		// the older rename screen, started with the extras it reads
		EditMemberNameActivity edit = start(EditMemberNameActivity.class, new Intent()
				.putExtra("uid", detailIntent.getIntExtra("id", 0)).putExtra("nickName", "小王"));
		((EditText) edit.findViewById(R.id.edit_nick_name)).setText("老王");
		click(edit, R.id.tv_nickname_finish);
		waitFor(edit::isFinishing);
		// The rename screen finishes with result code 419 after saving.
		assertEquals(419, shadowOf(edit).getResultCode());
		// The reopened merchant list shows the name from the later rename.
		ListView fresh = merchantService().findViewById(R.id.listview_member_info);
		waitFor(() -> fresh.getAdapter() != null && rows(fresh).getCount() == 1);
		assertEquals("老王", text(row(fresh, 0), R.id.tv_nick_name));
	}

	@Test
	public void nonAdminSeesOwnRecords() throws Exception {
		String admin = login();
		certified(admin);
		// The second login makes the member the current user, so the screens below are seen as the
		// member, not the admin.
		String member = login();
		server.addMember(admin, member);
		server.addReport(member, VIN, 101);
		MerchantServiceActivity service = merchantService();
		assertEquals("普通用户", ToolTest.text(service, R.id.merchant_jurisdiction));
		// A non-admin gets no add-member row, and the list holds their own check records rather
		// than members.
		assertEquals(View.GONE, service.findViewById(R.id.lv_add_member).getVisibility());
		ListView list = service.findViewById(R.id.listview_member_info);
		waitFor(() -> list.getAdapter() != null && rows(list).getCount() == 1);
		assertEquals(VIN, text(row(list, 0), R.id.tv_check_vin));
		// A second report exists on the server only after the first load, so the count rises to 2
		// only if onRefresh fetched again.
		server.addReport(member, VIN, 101);
		service.onRefresh(); // pull to refresh reloads page 1
		waitFor(() -> rows(list).getCount() == 2);
	}
}
