/*
 * Robolectric tests of the traffic-violation and vehicle tool screens, each started directly as an
 * activity: the violation query with its input rules and city choice, the grouped results, stored
 * query records, order creation and payment, the VIN vehicle-type lookup and the emission
 * standards. Navigation between screens is simulated by hand. The intent a screen started is taken
 * from its shadow and passed to `start`, and results go back through `receiveResult` with the
 * child's result code and intent. The helpers build on each other: `checkIllegal` gives a query
 * screen, `fill`/`query` give a results screen, and `submit` takes that to an order. Order,
 * balance and record state lives in the base class's `server`.
 */
package com.cynedor.app;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cynedor.app.main.tool.activity.CheckIllegalActivity;
import com.cynedor.app.main.tool.activity.CityListActivity;
import com.cynedor.app.main.tool.activity.CompleteOrderActivity;
import com.cynedor.app.main.tool.activity.CreateOrderActivity;
import com.cynedor.app.main.tool.activity.GroupInfo;
import com.cynedor.app.main.tool.activity.IllegalDetailActivity;
import com.cynedor.app.main.tool.activity.PayProgressActivity;
import com.cynedor.app.main.tool.activity.QueryRecordActivity;
import com.cynedor.app.main.tool.activity.SubmitOrdersActivity;
import com.cynedor.app.main.tool.activity.VehicleTypeActivity;
import com.cynedor.app.main.tool.limitMove.activity.CityEmissionActivity;
import com.cynedor.app.main.tool.limitMove.activity.LimitMoveQueryActivity;
import com.cynedor.app.main.tool.limitMove.enity.ProvincesEnity;
import com.cynedor.app.main.tool.limitMove.fragment.EmissionStandardFragment;
import com.cynedor.app.utils.CitySortModel;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The tool screens. No tab leads to them (nothing creates ToolFragment): the host starts them as it would. */
public class ToolTest extends ProgramTestBase {

	/**
	 * The tests use this VIN with Beijing selected, where a full 17-character VIN is required.
	 */
	static final String TOYOTA = "LVGKF88F1YC299312"; // 京A88888

	static String text(Activity a, int id) {
		// Throws ClassCastException if the id belongs to a view that is not a TextView.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The screen `from` starts, once it has started it (screens started before are passed over). */
	static Intent started(Activity from, Class<? extends Activity> type) {
		// Only the head of the started-activity queue is peeked, without consuming it, until it
		// exists and has the wanted class.
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null
				&& type.getName().equals(shadowOf(from).peekNextStartedActivity().getComponent().getClassName()));
		// This consumes that same head intent, so a later call sees the next screen started.
		return shadowOf(from).getNextStartedActivity();
	}

	/** CheckIllegalActivity with its default city (深圳), or with a city picked in CityListActivity. */
	static CheckIllegalActivity checkIllegal(String city) {
		CheckIllegalActivity check = start(CheckIllegalActivity.class, new Intent());
		// The default city is filled in asynchronously, so the helper waits for it before any
		// input is typed.
		waitFor(() -> "深圳".equals(text(check, R.id.text_city_name)));
		if (city != null) {
			click(check, R.id.lin_location_city);
			// The for-result intent is kept because the picked city can only reach the query
			// screen through `receiveResult` with this same request.
			Intent ask = shadowOf(check).getNextStartedActivityForResult().intent;
			CityListActivity list = start(CityListActivity.class, ask);
			ListView cities = list.findViewById(R.id.city_listview);
			// The loop starts at row 1, so row 0 is never matched; every row whose name equals the
			// city is clicked.
			for (int i = 1; i < cities.getAdapter().getCount(); i++) {
				if (city.equals(((CitySortModel) cities.getAdapter().getItem(i)).getName())) {
					cities.performItemClick(null, i, 0);
				}
			}
			// A matching click ends the city list; if no row matched, the list is still open and
			// this assertion fails.
			assertTrue(list.isFinishing());
			// The list's result code and data are delivered to the query screen as the system
			// would deliver them, which applies the city and its length rules.
			shadowOf(check).receiveResult(ask, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		}
		return check;
	}

	static void fill(CheckIllegalActivity check, String plate, String vin, String engine) {
		((EditText) check.findViewById(R.id.edit_licence_num)).setText(plate);
		((EditText) check.findViewById(R.id.edit_vin_num)).setText(vin);
		((EditText) check.findViewById(R.id.edit_engine_num)).setText(engine);
		// If a rule fails, the screen shows a toast and starts nothing; otherwise it starts
		// IllegalDetailActivity.
		click(check, R.id.btn_finish);
	}

	/** Queries and opens the result screen it starts. */
	static IllegalDetailActivity query(CheckIllegalActivity check, String plate, String vin, String engine) {
		fill(check, plate, vin, engine);
		return start(IllegalDetailActivity.class, started(check, IllegalDetailActivity.class));
	}

	static List<String> groups(IllegalDetailActivity detail) {
		ExpandableListAdapter adapter = ((ExpandableListView) detail.findViewById(R.id.list_activity_illegal)).getExpandableListAdapter();
		List<String> names = new ArrayList<>();
		// The adapter is null until results arrive; the guard then returns an empty list, so
		// callers can wait on the size.
		for (int i = 0; adapter != null && i < adapter.getGroupCount(); i++) {
			names.add(((GroupInfo) adapter.getGroup(i)).getName());
		}
		return names;
	}

	/** From the result screen: every payable violation chosen, CreateOrderActivity, then SubmitOrdersActivity (the order is made). */
	static SubmitOrdersActivity submit(IllegalDetailActivity detail, CreateOrderActivity[] create) {
		// The select-all box picks every violation that can be paid, and finish then starts the
		// order screen.
		click(detail, R.id.all_chekbox);
		click(detail, R.id.btn_finish);
		// The caller gets the order screen through this one-element array, because the later
		// checks need it as well as the returned submit screen.
		create[0] = start(CreateOrderActivity.class, started(detail, CreateOrderActivity.class));
		click(create[0], R.id.bt_pay_order);
		// SubmitOrdersActivity is started for result, so its result can later be sent back to the
		// order screen.
		SubmitOrdersActivity submit = start(SubmitOrdersActivity.class, shadowOf(create[0]).getNextStartedActivityForResult().intent);
		// Settling lets the submit screen finish loading before the caller reads its views.
		settle();
		return submit;
	}

	/** Picks a photo in the album (a gallery app is there) for the photo view the screen offers. */
	static void pickFromAlbum(Activity screen, int view, int photo) {
		// The pick intent is rebuilt with the same action and URI so the package manager can
		// resolve it.
		Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		ResolveInfo gallery = new ResolveInfo();
		gallery.activityInfo = new ActivityInfo();
		gallery.activityInfo.applicationInfo = new ApplicationInfo();
		gallery.activityInfo.packageName = gallery.activityInfo.applicationInfo.packageName = "gallery";
		gallery.activityInfo.name = "Gallery";
		// A resolvable gallery is registered so the album choice has an activity to start.
		shadowOf(screen.getPackageManager()).addResolveInfoForIntent(pick, gallery);
		click(screen, view);
		// The photo view opens a chooser dialog, and its album entry starts the pick for result.
		ShadowDialog.getLatestDialog().findViewById(R.id.alter_avatar_layout_tv_album).performClick();
		Uri uri = Uri.parse("content://gallery/photos/" + photo);
		// Three bytes are registered under the photo URI so the screen can open and read something
		// for it.
		shadowOf(screen.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(new byte[]{1, 2, 3}));
		// RESULT_OK with the URI as data is delivered to the pending pick request, as a gallery
		// would return it.
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(uri));
	}

	@Test
	public void violationQueryGroupsByStatus() {
		CheckIllegalActivity check = checkIllegal(null);
		// With the default city of 深圳, the plate prefix is preset to 粤B.
		assertEquals("粤", text(check, R.id.text_licence));
		assertEquals("B", text(check, R.id.text_licence_fiest_num));
		// Each of these three calls breaks one rule: a 4-character plate, a 5-character VIN, then
		// an empty engine number. The latest toast names that rule.
		fill(check, "1234", "123456", "654321");
		assertEquals("请输入车牌号后5位", ShadowToast.getTextOfLatestToast());
		fill(check, "12345", "12345", "654321");
		assertEquals("请输入车架号后6位", ShadowToast.getTextOfLatestToast());
		fill(check, "12345", "123456", "");
		assertEquals("请输入发动机号后6位", ShadowToast.getTextOfLatestToast());
		// No rejected attempt started a screen.
		assertNull(shadowOf(check).getNextStartedActivity());

		IllegalDetailActivity detail = query(check, "12345", "123456", "654321");
		// Three violations are split into two groups, 2 that can be handled online and 1 that
		// cannot; together they carry 5 points and 400 in fines.
		assertEquals("[可在线代办2条, 不可代缴1条]", groups(detail).toString());
		assertEquals("粤B12345", text(detail, R.id.tex_licence_num));
		assertEquals("违章：3", text(detail, R.id.text_weizhang));
		assertEquals("扣分：5", text(detail, R.id.text_koufen));
		assertEquals("罚款：400元", text(detail, R.id.text_fakuan));
	}

	@Test
	public void pickedCityBringsItsLengths() {
		CheckIllegalActivity check = checkIllegal("北京");
		assertEquals("北京", text(check, R.id.text_city_name));
		// After Beijing is picked, the plate hint asks for 6 characters instead of 5.
		assertEquals("车牌号后6位", ((EditText) check.findViewById(R.id.edit_licence_num)).getHint().toString());
		fill(check, "A8888", TOYOTA, "");
		assertEquals("请输入车牌号后6位", ShadowToast.getTextOfLatestToast());
		// A 16-character VIN is refused with the 17-digit message.
		fill(check, "A88888", "VGKF88F1YC299312", "");
		assertEquals("请输入17位车架号", ShadowToast.getTextOfLatestToast());
		// the engine number is optional here
		IllegalDetailActivity detail = query(check, "A88888", TOYOTA, "");
		assertEquals("[可在线代办1条]", groups(detail).toString());
	}

	@Test
	public void queryRecordsOpenAndDelete() {
		// Queries are stored as records only with a login, so the first query here creates one.
		login();
		query(checkIllegal(null), "12345", "123456", "654321");
		CheckIllegalActivity check = checkIllegal(null);
		click(check, R.id.titlebar_ib_right_first);
		QueryRecordActivity records = start(QueryRecordActivity.class, started(check, QueryRecordActivity.class));
		ListView list = records.findViewById(R.id.list_activity_record);
		waitFor(() -> list.getAdapter().getCount() == 1);
		// Settling lays out the list so `getChildAt(0)` returns a row view.
		settle();
		View row = list.getChildAt(0);
		assertEquals("粤B12345", ((TextView) row.findViewById(R.id.text_record_num)).getText().toString());
		assertEquals("400", ((TextView) row.findViewById(R.id.text_record_money)).getText().toString());

		list.performItemClick(row, 0, 0);
		IllegalDetailActivity detail = start(IllegalDetailActivity.class, started(records, IllegalDetailActivity.class));
		// The detail screen opened from a record loads its groups again, so the test waits for the
		// two groups.
		waitFor(() -> groups(detail).size() == 2);
		assertEquals("罚款：400元", text(detail, R.id.text_fakuan));

		// The delete button on the row asks for confirmation before removing the record.
		row.findViewById(R.id.img_record_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.check_ok).performClick();
		waitFor(() -> list.getAdapter().getCount() == 0);
		// A fresh records screen also shows 0 rows, so the delete reached the server's copy and
		// not just the adapter.
		QueryRecordActivity again = start(QueryRecordActivity.class, new Intent());
		settle();
		assertEquals(0, ((ListView) again.findViewById(R.id.list_activity_record)).getAdapter().getCount());
	}

	@Test
	public void agentPaymentStaysUnpaidAndIsCancelled() {
		String phone = login();
		IllegalDetailActivity detail = query(checkIllegal(null), "12345", "123456", "654321");
		CreateOrderActivity[] create = new CreateOrderActivity[1];
		SubmitOrdersActivity submit = submit(detail, create);
		// the fines of the two payable violations, plus their service fees
		assertEquals("300.0", text(create[0], R.id.tv_chargeAmount_order));
		assertEquals("20.0", text(create[0], R.id.tv_feeAmount_order));
		// 300 in fines plus 20 in fees gives the 320 total.
		assertEquals("320.0", text(create[0], R.id.tv_total_price_wait));
		String order = server.lastOrderId(phone);
		assertEquals(320.0, server.orderAmount(order), 0);
		// With the default city, no driving licence upload is asked for.
		assertEquals(View.GONE, submit.findViewById(R.id.lin_upload_license).getVisibility());

		click(submit, R.id.bt_submit_pay);
		// Without a paid flag from Billing, the payment ends as incomplete and the screen stays
		// open.
		waitFor(() -> "支付未完成".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(submit.isFinishing());

		// Back finishes the submit screen with a result; passing that result to the order screen
		// makes it cancel the unpaid order.
		submit.onBackPressed();
		assertTrue(submit.isFinishing());
		shadowOf(create[0]).receiveResult(shadowOf(create[0]).getNextStartedActivityForResult().intent,
				shadowOf(submit).getResultCode(), shadowOf(submit).getResultIntent());
		waitFor(() -> "订单取消成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void paidOrderShowsInPayProgress() {
		String phone = login();
		SubmitOrdersActivity submit = submit(query(checkIllegal(null), "12345", "123456", "654321"), new CreateOrderActivity[1]);
		// Billing reports the payment as done, so the pay tap finishes the screen and starts
		// PayProgressActivity.
		billing.Billing.setPaidForTest(true);
		click(submit, R.id.bt_submit_pay);
		waitFor(submit::isFinishing);
		Intent progressIntent = started(submit, PayProgressActivity.class);
		// The server records the order as paid before the progress screen loads its list.
		server.markOrderPaid(server.lastOrderId(phone)); // the payment service's notice

		PayProgressActivity progress = start(PayProgressActivity.class, progressIntent);
		ListView list = progress.findViewById(R.id.pay_progress_listview);
		// The adapter is set only after the load, so null is checked before the count.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		settle();
		assertEquals("办理中", ((TextView) list.getChildAt(0).findViewById(R.id.tv_progress_orderStatus)).getText().toString());
		list.getChildAt(0).performClick();
		CompleteOrderActivity order = start(CompleteOrderActivity.class, started(progress, CompleteOrderActivity.class));
		waitFor(() -> "320".equals(text(order, R.id.tv_complete_payAmount)));
		assertEquals("粤B12345", text(order, R.id.tv_complete_plateNum));
		// The order detail has one child per violation paid, 2 here.
		assertEquals(2, ((android.view.ViewGroup) order.findViewById(R.id.lin_complete_order_detail)).getChildCount());
	}

	@Test
	public void licenceCityNeedsLicenceBeforePay() {
		login();
		SubmitOrdersActivity submit = submit(query(checkIllegal("北京"), "A88888", TOYOTA, ""), new CreateOrderActivity[1]);
		// For Beijing the licence row is visible, and payment is refused until a licence is
		// uploaded.
		assertEquals(View.VISIBLE, submit.findViewById(R.id.lin_upload_license).getVisibility());
		click(submit, R.id.bt_submit_pay);
		assertEquals("请先上传行驶证", ShadowToast.getTextOfLatestToast());

		// Photo 1 is picked; the upload success toast shows it went through.
		pickFromAlbum(submit, R.id.lin_upload_license, 1);
		waitFor(() -> "行驶证上传成功".equals(ShadowToast.getTextOfLatestToast()));
		click(submit, R.id.bt_submit_pay);
		waitFor(() -> "支付未完成".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void vehicleTypeByVin() {
		// The "type" extra 31 is passed in the intent that starts this screen.
		VehicleTypeActivity type = start(VehicleTypeActivity.class, new Intent().putExtra("type", 31));
		EditText vin = type.findViewById(R.id.edit_vehicle_type_vin);
		// The check happens on text change, before any tap, so a toast already shows here.
		vin.setText("LSVAB2181E2123456"); // check digit 1 instead of X
		assertEquals("请输入正确的VIN码", ShadowToast.getTextOfLatestToast());
		// Clearing the toasts proves that the tap shows the message again on its own.
		ShadowToast.reset();
		click(type, R.id.tv_vin_check_cartype);
		assertEquals("请输入正确的VIN码", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, type.findViewById(R.id.vehicle_info).getVisibility());

		// A lower-case VIN passes the check, and the tap loads the brand, maker and year.
		vin.setText("lsvab218xe2123456");
		click(type, R.id.tv_vin_check_cartype);
		waitFor(() -> "大众".equals(text(type, R.id.brand)));
		assertEquals("上汽大众", text(type, R.id.factory));
		assertEquals("2014", text(type, R.id.vintage_year));
	}

	@Test
	public void emissionStandards() {
		// The "type" extra 35 is passed in the intent that starts this screen.
		LimitMoveQueryActivity limit = start(LimitMoveQueryActivity.class, new Intent().putExtra("type", 35));
		settle();
		ViewPager standards = limit.findViewById(R.id.emission_customViewPager);
		// Each row reads as province, a space and its cities; rows are separated by " | ".
		assertEquals("北京 北京 | 广东 广州、深圳 | 上海 上海 | 浙江 杭州", rows(limit, "5"));
		// Page 3 of the standards pager holds the fragment whose "standard" argument is "2".
		standards.setCurrentItem(3);
		settle();
		assertEquals("河北 保定", rows(limit, "2"));

		((ViewPager) limit.findViewById(R.id.limit_query_viewpager)).setCurrentItem(1);
		settle();
		GridView hot = limit.findViewById(R.id.gv_hot_city);
		assertEquals(5, hot.getAdapter().getCount());
		// Position 2 of the 5 hot cities starts CityEmissionActivity, with that city's province in
		// the "cityEntity" extra.
		hot.performItemClick(null, 2, 0); // 广州
		Intent province = started(limit, CityEmissionActivity.class);
		assertEquals("广东", ((ProvincesEnity) province.getSerializableExtra("cityEntity")).getProvinces());
		ListView provinces = limit.findViewById(R.id.provice_emission_listview);
		// Row 0 of the province list is a header: clicking it starts nothing.
		provinces.performItemClick(null, 0, 0); // the header row
		assertNull(shadowOf(limit).getNextStartedActivity());
		for (int i = 1; i < provinces.getAdapter().getCount(); i++) {
			if ("四川".equals(((CitySortModel) provinces.getAdapter().getItem(i)).getName())) {
				provinces.performItemClick(null, i, 0);
			}
		}
		// The only started intent left is the one from the 四川 click, since `started` already
		// consumed the hot-city one.
		CityEmissionActivity city = start(CityEmissionActivity.class, started(limit, CityEmissionActivity.class));
		settle();
		ListView cities = city.findViewById(R.id.listview_emission_city);
		// Two rows are laid out; row 1 names a city and its standard.
		assertEquals(2, cities.getChildCount());
		assertEquals("绵阳", ((TextView) cities.getChildAt(1).findViewById(R.id.tv_emission_city)).getText().toString());
		assertEquals("国3", ((TextView) cities.getChildAt(1).findViewById(R.id.tv_emission_standard)).getText().toString());
	}

	/** The rows of one standard's list ("province cities | ..."). */
	static String rows(LimitMoveQueryActivity limit, String standard) {
		// If no fragment has the given "standard" argument, the list stays null and the loop below
		// throws NullPointerException.
		ListView list = null;
		for (Fragment f : fragments(limit.getSupportFragmentManager())) {
			if (f instanceof EmissionStandardFragment && standard.equals(f.getArguments().getString("standard"))) {
				list = f.getView().findViewById(R.id.listview_emission_standard);
			}
		}
		StringBuilder out = new StringBuilder();
		// Only rows that are laid out as children are read, so callers settle before calling.
		for (int i = 0; i < list.getChildCount(); i++) {
			out.append(i > 0 ? " | " : "")
					.append(((TextView) list.getChildAt(i).findViewById(R.id.tv_emission_province)).getText())
					.append(" ").append(((TextView) list.getChildAt(i).findViewById(R.id.tv_emission_cities)).getText());
		}
		return out.toString();
	}
}
