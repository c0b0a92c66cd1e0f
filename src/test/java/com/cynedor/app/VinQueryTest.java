/*
 * Robolectric tests of the paid VIN record query on MainActivity's VIN page, the insurance-claim
 * query by VIN and by plate, and the insurance record lists. Each test sets server state first:
 * query window, balance, stored insurances or going offline. It then drives the views and checks
 * the toasts, the dialogs, the started intents and the server's balance and reports. The helpers
 * find fragments by type or by their "status" argument and the last showing dialog of a type. They
 * also unwrap the XListView adapters, whose header and footer would otherwise count as rows.
 * `started` takes the head of an activity's started-intent queue and fails the test when its class
 * differs.
 */
package com.cynedor.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cynedor.app.main.MainActivity;
import com.cynedor.app.main.home.PayActivity;
import com.cynedor.app.main.profile.LoginActivity;
import com.cynedor.app.main.report.VehicleReportFragment;
import com.cynedor.app.main.report.WebActivity;
import com.cynedor.app.main.report.activity.InsuranceRecordActivity;
import com.cynedor.app.main.report.fragment.InsuranceRecordFragment;
import com.cynedor.app.main.report.entity.ReportEntity;
import com.cynedor.app.main.report.fragment.NewVehicleReportFragment;
import com.cynedor.app.main.vin.LicensePlateNumberActivity;
import com.cynedor.app.main.vin.VinCheckFragment;
import com.cynedor.app.main.vin.activity.CheckInsuranceActivity;
import com.cynedor.app.main.vin.fragment.InsuranceCheckFragment;
import com.cynedor.app.main.vin.fragment.NewVinFragment;
import com.cynedor.app.utils.TitlebarUtil;
import com.cynedor.app.view.dialog.LackBalanceDialog;
import com.cynedor.app.view.dialog.NotSupportCheckTimeDialog;
import com.cynedor.app.view.dialog.ShowBrandNameDialog;
import com.cynedor.app.view.xlistview.XListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The VIN record query, the insurance-claim query and the insurance records. */
public class VinQueryTest extends ProgramTestBase {

	static final String BMW = "LBVPY110XDSA56789"; // 宝马：全天可查，有维保记录
	static final String TOYOTA = "LVGBE40K3GG098765"; // 丰田：要车牌，有出险记录（京A88888）
	static final String BYD = "LGXCE4CB9G0123456"; // 比亚迪：品牌维护中

	/** A page (fragment) of MainActivity's pagers. */
	static <T extends Fragment> T page(MainActivity main, Class<T> type) {
		// The first fragment of the type wins; when there is none, an AssertionError fails the
		// test with the type name.
		for (Fragment f : fragments(main.getSupportFragmentManager())) {
			if (type.isInstance(f)) {
				return type.cast(f);
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	/** The report list of one status tab of tab 3. */
	static NewVehicleReportFragment reports(MainActivity main, String status) {
		for (Fragment f : fragments(main.getSupportFragmentManager())) {
			// Status tabs are told apart by their "status" argument, a string such as
			// "102|105|106|107|108".
			if (f instanceof NewVehicleReportFragment && status.equals(f.getArguments().getString("status"))) {
				return (NewVehicleReportFragment) f;
			}
		}
		throw new AssertionError("no tab " + status);
	}

	/** The newest dialog of this type that is showing, or null. */
	static <T extends Dialog> T shown(Class<T> type) {
		T found = null;
		// Every dialog shown so far is scanned, and the last match that is still showing is kept.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (type.isInstance(d) && d.isShowing()) {
				found = type.cast(d);
			}
		}
		return found;
	}

	/** The screen this activity (or one of its pages) started, checked by class. */
	static Intent started(Activity from, Class<?> type) {
		// Unlike a wait for a particular class, this takes whatever is at the head of the queue,
		// so an earlier unrelated start makes the assertion fail.
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	static int currentTab(MainActivity main) {
		return ((ViewPager) main.findViewById(R.id.activity_main_viewpager)).getCurrentItem();
	}

	/** "HH:mm" some hours from now. */
	static String inHours(int hours) {
		// The hours are multiplied as a long to avoid int overflow; times wrap past midnight, so
		// inHours(2) at 23:00 gives "01:00".
		return new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date(System.currentTimeMillis() + hours * 3600000L));
	}

	/** A bottom tab of MainActivity. */
	static View tab(MainActivity main, int id) {
		ViewGroup column = (ViewGroup) main.findViewById(R.id.activity_main_viewpager).getParent();
		return column.getChildAt(column.getChildCount() - 1).findViewById(id);
	}

	/** The rows of an XListView (without its header and footer). */
	static ListAdapter rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		// When XListView wraps its adapter with header and footer, unwrapping leaves only the data
		// rows.
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	static int count(ListView list) {
		// -1 stands for "no adapter yet", so a wait for a count of 0 does not pass before loading.
		return rows(list) == null ? -1 : rows(list).getCount();
	}

	/** The VINs a report list shows. */
	static String listed(NewVehicleReportFragment fragment) {
		ListView list = fragment.getView().findViewById(R.id.fragment_vehicle_report_listview);
		StringBuilder out = new StringBuilder();
		// Every VIN is followed by a space, so the result is empty for an empty list.
		for (int i = 0; i < count(list); i++) {
			out.append(((ReportEntity) rows(list).getItem(i)).getVIN()).append(' ');
		}
		return out.toString();
	}

	static View vinPage(MainActivity main) {
		return page(main, NewVinFragment.class).getView();
	}

	static void queryVin(MainActivity main, String vin) {
		View page = vinPage(main);
		((EditText) page.findViewById(R.id.new_vin_et_vin)).setText(vin);
		// The check tap runs the page's own validation and query with the VIN just typed.
		page.findViewById(R.id.new_vin_tv_check).performClick();
	}

	@Test
	public void vinQueryRefusesWhatItCannotQuery() {
		MainActivity main = startMain();
		queryVin(main, BMW);
		// While logged out, the query starts LoginActivity and nothing else.
		started(main, LoginActivity.class); // 先登录
		login();

		// 16 characters fail the length rule before any check digit is tested.
		queryVin(main, "LBVPY110XDSA5678");
		assertEquals(main.getString(R.string.vin_length_should_equal_17), ShadowToast.getTextOfLatestToast());
		queryVin(main, "LBVPY1100DSA56789"); // 校验位不对
		assertEquals(main.getString(R.string.vin_check_wrong_vin), ShadowToast.getTextOfLatestToast());
		// This VIN passes the local checks, and the server's refusal comes back as a toast without
		// a brand or balance dialog.
		queryVin(main, BYD);
		waitFor(() -> "比亚迪品牌维护中，暂不支持查询".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shown(ShowBrandNameDialog.class));
		assertNull(shown(LackBalanceDialog.class));
	}

	@Test
	public void outsideItsWindowAsksFirstAndWithoutBalanceLeadsToPay() {
		// The query window opens 2 hours from now and closes 3 hours from now, so the current time
		// is outside it.
		server.setQueryWindow(4, inHours(2), inHours(3));
		MainActivity main = startMain();
		String phone = login();
		queryVin(main, BMW);
		waitFor(() -> shown(NotSupportCheckTimeDialog.class) != null);
		NotSupportCheckTimeDialog window = shown(NotSupportCheckTimeDialog.class);
		// Confirming the out-of-window dialog moves on to the balance check, which fails at a
		// balance of 0.
		window.findViewById(R.id.check_ok).performClick();
		waitFor(() -> shown(LackBalanceDialog.class) != null);
		assertFalse(window.isShowing());
		assertEquals("剩余查询次数：0次", ((TextView) vinPage(main).findViewById(R.id.new_vin_tv_overage)).getText().toString());

		shown(LackBalanceDialog.class).findViewById(R.id.go_payment).performClick();
		// The pay screen is opened with type 21.
		assertEquals(21, started(main, PayActivity.class).getIntExtra("type", 0));
		// Nothing was charged and no report was made, because the query stopped at the balance
		// check.
		assertEquals(0, server.reports(phone).size());
		assertEquals(0, server.balance(phone));
	}

	@Test
	public void queryWithBalanceMakesAReportAndShowsIt() {
		// A window from 00:00 to 23:59 lets the query run at any time of day.
		server.setQueryWindow(2, "00:00", "23:59");
		MainActivity main = startMain();
		String phone = login();
		server.setBalance(phone, 2);
		queryVin(main, TOYOTA);

		// 丰田要车牌号
		Intent ask = started(main, LicensePlateNumberActivity.class);
		assertEquals(TOYOTA, ask.getStringExtra("vin"));
		LicensePlateNumberActivity plate = start(LicensePlateNumberActivity.class, ask);
		((EditText) plate.findViewById(R.id.activity_license_plate_number_met_license_plate_number)).setText("a88888");
		click(plate, R.id.activity_license_plate_number_tv_sure);
		// The plate screen's result has to be sent back to MainActivity by hand before the brand
		// confirmation appears.
		shadowOf(main).receiveResult(ask, shadowOf(plate).getResultCode(), shadowOf(plate).getResultIntent());
		waitFor(() -> shown(ShowBrandNameDialog.class) != null);
		ShowBrandNameDialog brand = shown(ShowBrandNameDialog.class);
		assertTrue(((TextView) brand.findViewById(R.id.dialog_out_of_package_tv_message)).getText().toString().contains("丰田"));
		// Confirming charges one query, taking the balance from 2 to 1, creates a report and
		// switches to tab 3.
		brand.findViewById(R.id.go_payment).performClick();
		waitFor(() -> currentTab(main) == 3);
		assertEquals(1, server.balance(phone));
		assertEquals(1, server.reports(phone).size());
		// The new report shows up in the status tab whose argument is this code list.
		waitFor(() -> listed(reports(main, "102|105|106|107|108")).contains(TOYOTA));
	}

	@Test
	public void insuranceQueryByVinShowsCountAndOpensRecordOncePaid() {
		MainActivity main = startMain();
		String phone = login();
		InsuranceCheckFragment insurance = page(main, InsuranceCheckFragment.class);
		((ViewPager) page(main, VinCheckFragment.class).getView().findViewById(R.id.home_viewpager)).setCurrentItem(1);
		View view = insurance.getView();
		((EditText) view.findViewById(R.id.vin_check_et_vin)).setText(TOYOTA);
		view.findViewById(R.id.tv_check_insurance_vin).performClick();
		// The first tap only fetches the claim count; the button then switches to paid viewing.
		waitFor(() -> "2".equals(((TextView) view.findViewById(R.id.tv_insurance_num)).getText().toString()));
		TextView check = view.findViewById(R.id.tv_check_insurance_vin);
		assertEquals("付费查看", check.getText().toString());

		// 余额不足
		check.performClick();
		waitFor(() -> shown(Dialog.class) != null && shown(Dialog.class).findViewById(R.id.jmui_commit_btn) != null);
		shown(Dialog.class).findViewById(R.id.jmui_commit_btn).performClick();
		assertEquals(21, started(main, PayActivity.class).getIntExtra("type", 0));

		// With a balance of 1, the same tap opens the record page and uses up that query.
		server.setBalance(phone, 1);
		check.performClick();
		Intent record = started(main, WebActivity.class);
		assertTrue(record.getStringExtra("url").contains("/insures/detail/"));
		// The shared text is the count in brackets followed by the VIN masked as its first 6
		// characters, 5 asterisks and its last 6.
		assertEquals("[2条]" + "LVGBE4*****098765", record.getStringExtra("share_desc"));
		assertEquals(0, server.balance(phone));
	}

	@Test
	public void insuranceQueryByPlateFromTheTitleBar() {
		MainActivity main = startMain();
		String phone = login();
		server.setBalance(phone, 1);
		// The title-bar entry with this text opens the insurance query screen.
		TitlebarUtil.showRightMiddleTable(main, "查出险").performClick();
		Intent intent = started(main, CheckInsuranceActivity.class);
		CheckInsuranceActivity screen = start(CheckInsuranceActivity.class, intent);
		// This switches to the plate tab, where the province prefix is preset.
		click(screen, R.id.tv_plate_check_title);
		assertEquals("粤", ((TextView) screen.findViewById(R.id.plate_city)).getText().toString());
		((EditText) screen.findViewById(R.id.edit_plate_number)).setText("b12345");
		click(screen, R.id.tv_check_insurance_plate);
		// The first tap shows the count; the second tap in the next step pays and opens the
		// record.
		waitFor(() -> "1".equals(((TextView) screen.findViewById(R.id.tv_insurance_num_plate)).getText().toString()));

		click(screen, R.id.tv_check_insurance_plate);
		Intent record = started(screen, WebActivity.class);
		assertTrue(record.getStringExtra("url").contains("/insures/detail/"));
		assertEquals(0, server.balance(phone));
		WebActivity web = start(WebActivity.class, record);
		assertEquals("出险记录", ((TextView) web.findViewById(R.id.titlebar_tv_middle)).getText().toString());
	}

	@Test
	public void insuranceQueryByVinAfterAnOverwriteAndWithoutNetwork() {
		MainActivity main = startMain();
		String phone = login();
		server.setBalance(phone, 1);
		TitlebarUtil.showRightMiddleTable(main, "查出险").performClick();
		CheckInsuranceActivity screen = start(CheckInsuranceActivity.class, started(main, CheckInsuranceActivity.class));
		TextView query = screen.findViewById(R.id.tv_check_insurance_vin);
		EditText vin = screen.findViewById(R.id.vin_check_et_vin);
		vin.setText(TOYOTA);
		query.performClick();
		waitFor(() -> "付费查看".equals(query.getText().toString()));
		// Typing over the VIN sets the button back to a plain query, so a count fetched for the
		// old VIN is not paid for.
		vin.setText("LSVAB218XE2123456"); // a whole other VIN pasted over it
		assertEquals("查询", query.getText().toString());

		// With the server offline, the query fails with a toast, and the loading dialog it opened
		// is dismissed.
		server.setOffline(true);
		query.performClick();
		waitFor(() -> "加载失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void insuranceRecordsListPageAndOpen() {
		MainActivity main = startMain();
		String phone = login();
		// 21 VIN records are more than the first page of 20, so one is left for "load more"; the
		// extra record is kept under its plate.
		for (int i = 0; i < 21; i++) {
			server.addInsure(phone, TOYOTA, true);
		}
		server.addInsure(phone, "LSVAB218XE2123456", false);
		// The discover tab is selected before the title bar is used, then the title-bar entry with
		// this text is clicked.
		tab(main, R.id.activity_main_tab_discover).performClick();
		TitlebarUtil.showRightMiddleTable(main, "出险记录").performClick();
		InsuranceRecordActivity screen = start(InsuranceRecordActivity.class, started(main, InsuranceRecordActivity.class));
		XListView vins = screen.findViewById(R.id.listview_vin), plates = screen.findViewById(R.id.listview_plate);
		// The first page shows 20 VIN rows and the single plate row.
		waitFor(() -> count(vins) == 20 && count(plates) == 1);
		vins.findViewById(R.id.xlistview_footer_content).performClick(); // 加载更多
		waitFor(() -> count(vins) == 21);

		// The row is built straight from the adapter rather than taken from the laid-out list, so
		// it exists without a layout pass.
		View row = rows(plates).getView(0, null, plates);
		assertEquals("粤B12345", ((TextView) row.findViewById(R.id.tv_plate_or_vin)).getText().toString());
		row.performClick();
		Intent record = started(screen, WebActivity.class);
		assertTrue(record.getStringExtra("url").contains("/insures/detail/"));
		// The shared text masks the plate to its prefix letters and last 2 characters.
		assertEquals("[1条]粤B***45", record.getStringExtra("share_desc"));

		// 报告页第2页是同样的记录
		ViewPager pages = page(main, VehicleReportFragment.class).getView().findViewById(R.id.report_viewpager);
		// Page 1 of the report pager loads the same records and pages them in the same way, 20
		// rows then 21.
		pages.setCurrentItem(1);
		XListView pageVins = page(main, InsuranceRecordFragment.class).getView().findViewById(R.id.listview_vin);
		waitFor(() -> count(pageVins) == 20);
		pageVins.findViewById(R.id.xlistview_footer_content).performClick();
		waitFor(() -> count(pageVins) == 21);
	}

}
