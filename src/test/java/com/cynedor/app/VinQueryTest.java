package com.cynedor.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cynedor.app.main.MainActivity;
import com.cynedor.app.main.home.PayActivity;
import com.cynedor.app.main.profile.LoginActivity;
import com.cynedor.app.main.report.fragment.NewVehicleReportFragment;
import com.cynedor.app.main.vin.LicensePlateNumberActivity;
import com.cynedor.app.view.dialog.LackBalanceDialog;
import com.cynedor.app.view.dialog.NotSupportCheckTimeDialog;
import com.cynedor.app.view.dialog.ShowBrandNameDialog;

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

/** V1-V3: the VIN record query, the insurance-claim query and the insurance records. */
public class VinQueryTest extends ProgramTestBase {

	static final String BMW = "LBVPY110XDSA56789"; // 宝马：全天可查，有维保记录
	static final String TOYOTA = "LVGBE40K3GG098765"; // 丰田：要车牌，有出险记录（京A88888）
	static final String BYD = "LGXCE4CB9G0123456"; // 比亚迪：品牌维护中

	/** A page (fragment) of MainActivity's pagers. */
	static <T extends Fragment> T page(MainActivity main, Class<T> type) {
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return type.cast(f);
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	/** The report list of one status tab of tab 3. */
	static NewVehicleReportFragment reports(MainActivity main, String status) {
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof NewVehicleReportFragment && status.equals(f.getArguments().getString("status"))) {
				return (NewVehicleReportFragment) f;
			}
		}
		throw new AssertionError("no tab " + status);
	}

	/** The newest dialog of this type that is showing, or null. */
	static <T extends Dialog> T shown(Class<T> type) {
		T found = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (type.isInstance(d) && d.isShowing()) {
				found = type.cast(d);
			}
		}
		return found;
	}

	/** The screen this activity (or one of its pages) started last, checked by class. */
	static Intent started(Activity from, Class<?> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	static int currentTab(MainActivity main) {
		return ((ViewPager) main.findViewById(R.id.activity_main_viewpager)).getCurrentItem();
	}

	/** "HH:mm" some hours from now. */
	static String inHours(int hours) {
		return new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date(System.currentTimeMillis() + hours * 3600000L));
	}

	private static View vinPage(MainActivity main) {
		return page(main, com.cynedor.app.main.vin.fragment.NewVinFragment.class).getView();
	}

	private static void queryVin(MainActivity main, String vin) {
		View page = vinPage(main);
		((EditText) page.findViewById(R.id.new_vin_et_vin)).setText(vin);
		page.findViewById(R.id.new_vin_tv_check).performClick();
		settle();
	}

	@Test
	public void vinQueryRefusesWhatItCannotQuery() {
		MainActivity main = startMain();
		queryVin(main, BMW);
		started(main, LoginActivity.class); // login first
		login();

		queryVin(main, "LBVPY110XDSA5678");
		assertEquals(main.getString(R.string.vin_length_should_equal_17), ShadowToast.getTextOfLatestToast());
		queryVin(main, "LBVPY1100DSA56789"); // wrong check digit
		assertEquals(main.getString(R.string.vin_check_wrong_vin), ShadowToast.getTextOfLatestToast());
		queryVin(main, BYD);
		assertEquals("比亚迪品牌维护中，暂不支持查询", ShadowToast.getTextOfLatestToast());
		assertNull(shown(ShowBrandNameDialog.class));
		assertNull(shown(LackBalanceDialog.class));
	}

	@Test
	public void outsideItsWindowAsksFirstAndWithoutBalanceLeadsToPay() {
		server.setQueryWindow(4, inHours(2), inHours(3));
		MainActivity main = startMain();
		String phone = login();
		queryVin(main, BMW);
		NotSupportCheckTimeDialog window = shown(NotSupportCheckTimeDialog.class);
		window.findViewById(R.id.check_ok).performClick();
		waitFor(() -> shown(LackBalanceDialog.class) != null);
		assertFalse(window.isShowing());
		assertEquals("剩余查询次数：0次", ((TextView) vinPage(main).findViewById(R.id.new_vin_tv_overage)).getText().toString());

		shown(LackBalanceDialog.class).findViewById(R.id.go_payment).performClick();
		assertEquals(21, started(main, PayActivity.class).getIntExtra("type", 0));
		assertEquals(0, server.reports(phone).size());
		assertEquals(0, server.balance(phone));
	}

	@Test
	public void queryWithBalanceMakesAReportAndShowsIt() {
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
		shadowOf(main).receiveResult(ask, shadowOf(plate).getResultCode(), shadowOf(plate).getResultIntent());
		settle();

		ShowBrandNameDialog brand = shown(ShowBrandNameDialog.class);
		assertTrue(((TextView) brand.findViewById(R.id.dialog_out_of_package_tv_message)).getText().toString().contains("丰田"));
		brand.findViewById(R.id.go_payment).performClick();
		waitFor(() -> currentTab(main) == 3);
		assertEquals(1, server.balance(phone));
		assertEquals(1, server.reports(phone).size());
		NewVehicleReportFragment checking = reports(main, "102|105|106|107|108");
		waitFor(() -> checking.getView().findViewById(R.id.fragment_vehicle_report_listview) != null
				&& listed(checking).contains(TOYOTA));
	}

	/** The VINs the report list shows. */
	static String listed(Fragment list) {
		StringBuilder out = new StringBuilder();
		ViewGroup listView = (ViewGroup) list.getView().findViewById(R.id.fragment_vehicle_report_listview);
		android.widget.ListAdapter adapter = ((android.widget.ListView) listView).getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			if (item instanceof com.cynedor.app.main.report.entity.ReportEntity) {
				out.append(((com.cynedor.app.main.report.entity.ReportEntity) item).getVIN()).append(' ');
			}
		}
		return out.toString();
	}
}
