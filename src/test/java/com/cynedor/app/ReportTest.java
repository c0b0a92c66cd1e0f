/*
 * Exercises the report tab: opens its status pager on one of four tabs, waits until that tab's
 * list has loaded, and finds rows by their VIN text among the list's laid-out children. Reports
 * are seeded on the server by status code, and the tests cover paging and search, opening a
 * finished report, saving a remark, deleting with the local cache, the query-window and balance
 * checks on pending reports, and the licence photo dialog. Results of screens started for a result
 * are handed back with the shadow's receiveResult.
 */
package com.cynedor.app;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cynedor.app.main.MainActivity;
import com.cynedor.app.main.home.PayActivity;
import com.cynedor.app.main.report.RemarkActivity;
import com.cynedor.app.main.report.ReportFragment;
import com.cynedor.app.main.report.WebActivity;
import com.cynedor.app.main.report.entity.ReportEntity;
import com.cynedor.app.main.report.fragment.NewVehicleReportFragment;
import com.cynedor.app.utils.TitlebarUtil;
import com.cynedor.app.view.dialog.DeleteReportDialog;
import com.cynedor.app.view.dialog.LackBalanceDialog;
import com.cynedor.app.view.dialog.NotSupportCheckTimeDialog;
import com.cynedor.app.view.dialog.ShowBrandNameDialog;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static com.cynedor.app.VinQueryTest.BMW;
import static com.cynedor.app.VinQueryTest.count;
import static com.cynedor.app.VinQueryTest.listed;
import static com.cynedor.app.VinQueryTest.page;
import static com.cynedor.app.VinQueryTest.reports;
import static com.cynedor.app.VinQueryTest.shown;
import static com.cynedor.app.VinQueryTest.started;
import static com.cynedor.app.VinQueryTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The reports of tab 3. */
public class ReportTest extends ProgramTestBase {

	/**
	 * The four groups are in the pager's tab order, and open finds the tab index by looking up the
	 * exact string, so a status must be passed as one of these constants; a seeded code from one
	 * group lists under that tab, such as 104 under BACK.
	 */
	static final String DONE = "101", CHECKING = "102|105|106|107|108", PENDING = "103|200", BACK = "104|500|109|111|110|501";
	static final String VW = "LSVAB218XE2123456"; // 大众，有维保记录

	/** Opens tab 3 on the given status tab and waits for its list. */
	private static NewVehicleReportFragment open(MainActivity main, String status) {
		tab(main, R.id.activity_main_tab_discover).performClick();
		ViewPager tabs = page(main, ReportFragment.class).getView().findViewById(R.id.fragment_report_viewpager);
		tabs.setCurrentItem(Arrays.asList(DONE, CHECKING, PENDING, BACK).indexOf(status));
		NewVehicleReportFragment list = reports(main, status);
		SwipeRefreshLayout loading = list.getView().findViewById(R.id.fragment_vehicle_report_swipe_refresh_layout);
		// Waits for the refresh to end and at least one row, so opening a tab with no reports runs
		// until waitFor's time limit.
		waitFor(() -> !loading.isRefreshing() && count(list(list)) > 0);
		return list;
	}

	private static ListView list(NewVehicleReportFragment fragment) {
		return fragment.getView().findViewById(R.id.fragment_vehicle_report_listview);
	}

	/** The row of a report as the list shows it. */
	private static View row(NewVehicleReportFragment fragment, String vin) {
		ListView list = list(fragment);
		// Only laid-out children are searched, so the row must be on screen; the search retries up
		// to 50 times, idling the looper 20 ms each time for the list to lay out.
		for (int i = 0; i < 50; i++) {
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS); // 列表重新布局
			for (int c = 0; c < list.getChildCount(); c++) {
				TextView text = list.getChildAt(c).findViewById(R.id.text_vin);
				if (text != null && vin.equals(text.getText().toString())) {
					// The attached child is returned, not a fresh adapter view, so clicks reach
					// the listeners the list actually holds.
					return list.getChildAt(c);
				}
			}
		}
		throw new AssertionError("no row " + vin);
	}

	@Test
	public void statusTabsListPagesAndSearch() {
		// MainActivity is started before the login, so the report tab has to pick up the new user.
		MainActivity main = startMain();
		String phone = login();
		server.addReport(phone, VW, 101);
		for (int i = 0; i < 20; i++) {
			server.addReport(phone, BMW, 101);
		}
		server.addReport(phone, BMW, 105);
		server.addReport(phone, BMW, 103);
		server.addReport(phone, BMW, 104);
		NewVehicleReportFragment done = open(main, DONE);
		// Of the 21 finished reports, the first page shows 20; the footer tap loads the 21st.
		assertEquals(20, count(list(done)));
		list(done).findViewById(R.id.xlistview_footer_content).performClick();
		waitFor(() -> count(list(done)) == 21);
		for (String status : new String[]{CHECKING, PENDING, BACK}) {
			assertEquals(1, count(list(open(main, status))));
		}

		open(main, DONE);
		TitlebarUtil.showRightFirstButton(main).performClick();
		((EditText) main.findViewById(R.id.fragment_report_met_vin)).setText("lsvab");
		main.findViewById(R.id.fragment_report_tv_search).performClick();
		waitFor(() -> count(list(done)) == 1);
		// listed joins the VINs each followed by a space, hence the trailing space.
		assertEquals(VW + " ", listed(done));
	}

	@Test
	public void finishedReportOpensWithShare() {
		MainActivity main = startMain();
		String phone = login();
		int id = server.addReport(phone, BMW, 101);
		row(open(main, DONE), BMW).findViewById(R.id.view_report).performClick();
		// The row click starts the web screen only after a delay, so the looper is advanced by 400
		// ms before the started intent is read.
		ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
		Intent intent = started(main, WebActivity.class);
		assertTrue(intent.getStringExtra("url").endsWith("/reports/show/" + id));
		WebActivity web = start(WebActivity.class, intent);
		assertEquals("宝马", ((TextView) web.findViewById(R.id.titlebar_tv_middle)).getText().toString());
		TitlebarUtil.showRightFirstButton(web).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(web.getFragmentManager().findFragmentByTag("ShareDialog").isVisible());
	}

	@Test
	public void remarkIsSavedAndShown() {
		MainActivity main = startMain();
		String phone = login();
		int id = server.addReport(phone, BMW, 104);
		NewVehicleReportFragment back = open(main, BACK);
		row(back, BMW).findViewById(R.id.lin_remark).performClick();
		Intent intent = started(main, RemarkActivity.class);
		RemarkActivity remark = start(RemarkActivity.class, intent);
		((EditText) remark.findViewById(R.id.activity_remark_et)).setText("车主自用");
		click(remark, R.id.activity_remark_tv_save);
		waitFor(remark::isFinishing);
		// The server keeps each report's remark under its id.
		assertEquals("车主自用", server.reports(phone).get(id));
		// The remark screen's result is handed back to MainActivity before the row is read again.
		shadowOf(main).receiveResult(intent, shadowOf(remark).getResultCode(), shadowOf(remark).getResultIntent());
		assertEquals("车主自用", ((TextView) row(back, BMW).findViewById(R.id.text_remark)).getText().toString());
	}

	@Test
	public void deleteAfterConfirmLeavesListAndCache() {
		// The controller is kept so MainActivity can be destroyed at the end and the local cache
		// read afterwards.
		ActivityController<MainActivity> controller = startMainController();
		MainActivity main = controller.get();
		String phone = login();
		int keep = server.addReport(phone, BMW, 104);
		server.addReport(phone, VW, 104);
		NewVehicleReportFragment back = open(main, BACK);
		waitFor(() -> count(list(back)) == 2);
		row(back, VW).findViewById(R.id.btn_report_delete).performClick();
		// Cancelling the confirm dialog deletes nothing, so the server still holds both reports.
		shown(DeleteReportDialog.class).findViewById(R.id.check_cancel).performClick();
		assertEquals(2, server.reports(phone).size());

		row(back, VW).findViewById(R.id.btn_report_delete).performClick();
		shown(DeleteReportDialog.class).findViewById(R.id.check_ok).performClick();
		waitFor(() -> count(list(back)) == 1);
		assertEquals(BMW + " ", listed(back));
		assertEquals(keep, (int) server.reports(phone).keySet().iterator().next());
		// After MainActivity is destroyed, the LitePal table of reports holds only the report that
		// was kept.
		controller.pause().stop().destroy();
		assertEquals(1, DataSupport.findAll(ReportEntity.class).size());
		assertEquals(BMW, DataSupport.findAll(ReportEntity.class).get(0).getVIN());
	}

	@Test
	public void pendingReportCheckPassesWindowAndBalanceGate() {
		// Two query windows: the one keyed 4 spans from an hour ago to an hour ahead, the one
		// keyed 1 lies two to three hours ahead.
		server.setQueryWindow(4, VinQueryTest.inHours(-1), VinQueryTest.inHours(1));
		server.setQueryWindow(1, VinQueryTest.inHours(2), VinQueryTest.inHours(3));
		MainActivity main = startMain();
		String phone = login();
		server.addReport(phone, BMW, 103);
		server.addReport(phone, VW, 200);
		NewVehicleReportFragment pending = open(main, PENDING);
		// 查询时段内：直接看余额，充值后接着查
		row(pending, BMW).findViewById(R.id.view_report).performClick();
		rechargeAndCheck(main, phone);
		waitFor(() -> listed(reports(main, CHECKING)).contains(BMW));
		// The balance set to 1 by the recharge was spent on the check.
		assertEquals(0, server.balance(phone));

		// 时段外先问查询时段；充值后接着查，不再问
		open(main, PENDING);
		// For the VW report the window dialog comes first; after confirming it, the same recharge
		// path follows.
		row(pending, VW).findViewById(R.id.view_report).performClick();
		waitFor(() -> shown(NotSupportCheckTimeDialog.class) != null);
		shown(NotSupportCheckTimeDialog.class).findViewById(R.id.check_ok).performClick();
		rechargeAndCheck(main, phone);
		waitFor(() -> listed(reports(main, CHECKING)).contains(VW));
		// Checking does not remove either report from the server.
		assertEquals(2, server.reports(phone).size());
	}

	/** Lack of balance: pays, and once the recharge is in, the check asks for no window and submits. */
	private static void rechargeAndCheck(MainActivity main, String phone) {
		waitFor(() -> shown(LackBalanceDialog.class) != null);
		shown(LackBalanceDialog.class).findViewById(R.id.go_payment).performClick();
		Intent pay = started(main, PayActivity.class);
		// The balance is set before the pay screen's result arrives, so the check made on return
		// finds the recharge.
		server.setBalance(phone, 1); // 充值到账
		shadowOf(main).receiveResult(pay, 19, null);
		waitFor(() -> shown(ShowBrandNameDialog.class) != null);
		// After the recharge the check goes straight to the brand confirmation without asking
		// about the window again.
		assertNull(shown(NotSupportCheckTimeDialog.class));
		shown(ShowBrandNameDialog.class).findViewById(R.id.go_payment).performClick();
	}

	@Test
	public void licencePhotoShowsForItsStatuses() {
		MainActivity main = startMain();
		String phone = login();
		server.addReport(phone, BMW, 109);
		server.addReport(phone, VW, 104);
		NewVehicleReportFragment back = open(main, BACK);
		waitFor(() -> count(list(back)) == 2);
		row(back, VW).findViewById(R.id.report_brand_img).performClick();
		settle();
		// The VW report's status, 104, brings up no licence photo; the BMW report's status, 109,
		// does.
		assertNull(photo());

		row(back, BMW).findViewById(R.id.report_brand_img).performClick();
		waitFor(() -> photo() != null);
		Dialog photo = photo();
		photo.findViewById(R.id.driver_license_sample_layout_iv_dialog_close).performClick();
		assertFalse(photo.isShowing());
	}

	/** The licence photo dialog, if showing. */
	private static Dialog photo() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// The licence dialog is told apart from other shown dialogs by its img_tip view, and
			// only while it is still showing.
			if (d.isShowing() && d.findViewById(R.id.img_tip) != null) {
				return d;
			}
		}
		return null;
	}
}
