/*
 * Drives the publish flows through real screens: a test logs in, seeds the server with reports,
 * sales or buy requests, then fills forms and pickers and checks what the server stored through
 * its JSON endpoints. Screens started for a result are handed their answers by hand: asked takes
 * the queued intent, start opens it, tap picks a row and answer delivers the picker's result code
 * and data through the shadow's receiveResult. Network answers arrive on other threads, so waitFor
 * polls the main looper until a row count or text shows up.
 */
package com.cynedor.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cynedor.app.main.MainActivity;
import com.cynedor.app.main.discover.activity.CarConditionActivity;
import com.cynedor.app.main.discover.activity.EditIssueCarInfoActivity;
import com.cynedor.app.main.discover.activity.IssueCarCityActivity;
import com.cynedor.app.main.discover.activity.IssueCarEnterActivity;
import com.cynedor.app.main.discover.activity.IssueCarInfoActivity;
import com.cynedor.app.main.discover.activity.MyVehicleConditionActivity;
import com.cynedor.app.main.discover.activity.PhotoPickerActivity;
import com.cynedor.app.main.discover.activity.PreviewPhotoActivity;
import com.cynedor.app.main.discover.activity.PreviewPhotoActivity1;
import com.cynedor.app.main.discover.activity.shareActivity;
import com.cynedor.app.main.discover.buy.activity.AKDMySellActivity;
import com.cynedor.app.main.discover.buy.activity.AoKangDaActivity;
import com.cynedor.app.main.discover.buy.activity.AskTradeCarActivity;
import com.cynedor.app.main.discover.buy.activity.CarTypeActivity;
import com.cynedor.app.main.discover.buy.activity.CarYearActivity;
import com.cynedor.app.main.discover.buy.activity.ChooseBrandActivity;
import com.cynedor.app.main.discover.buy.activity.EditAskTradeCarActivity;
import com.cynedor.app.main.discover.buy.activity.EmissionStandardActivity;
import com.cynedor.app.main.discover.buy.activity.HopePriceActivity;
import com.cynedor.app.main.discover.buy.activity.NewCityAreaSortActivity;
import com.cynedor.app.main.discover.entity.SaleInfoBean;
import com.cynedor.app.main.discover.fragment.AskTradeFragment;
import com.cynedor.app.main.discover.fragment.OnSellFragment;
import com.cynedor.app.main.discover.fragment.VehicleConditionFragment;
import com.cynedor.app.main.message.activity.ChatActivity;
import com.cynedor.app.main.profile.LoginActivity;
import com.cynedor.app.main.profile.activity.MyPublishActivity;
import com.cynedor.app.main.report.WebActivity;
import com.cynedor.app.utils.CitySortModel;
import com.cynedor.app.view.dialog.CongratulationDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Scanner;

import static com.cynedor.app.VinQueryTest.page;
import static com.cynedor.app.VinQueryTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Publishing and editing cars for sale and buy requests, the dealer page, the car-condition circle. */
public class PublishTest extends ProgramTestBase {

	static final String VW = "LSVAB218XE2123456"; // 大众朗逸，有维保记录

	/** MainActivity on tab 0 (the car-condition circle). */
	private static MainActivity circle() {
		MainActivity main = startMain();
		tab(main, R.id.activity_main_btn_vin_check).performClick();
		return main;
	}

	/** An entry of tab 0's "+" menu; returns what it started for a result. */
	private static Intent plusMenu(MainActivity main, int id) {
		// The add icon opens a popup window rather than a screen; the chosen popup entry is what
		// starts an activity for a result.
		page(main, VehicleConditionFragment.class).getView().findViewById(R.id.iv_add_carinfo).performClick();
		popup(id);
		// The shadow's queue of started-for-result intents is consumed by this call, so each
		// started screen can be read only once.
		return shadowOf(main).getNextStartedActivityForResult().intent;
	}

	private static void popup(int id) {
		// Takes the popup shown last in the whole application, so it must be called right after
		// the tap that opens the popup.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
	}

	/** Tab 0's buy requests, once the list shows this many rows. */
	private static ListView buyRequests(MainActivity main, int count) {
		((ViewPager) main.findViewById(R.id.vehicle_condition_viewpager)).setCurrentItem(1);
		// The pager is moved to page 1 first so the buy-request fragment's view exists before its
		// list is looked up.
		ListView list = page(main, AskTradeFragment.class).getView().findViewById(R.id.vehicle_trade_listview);
		// Waits for an exact count: a list that ends with more or fewer rows runs until waitFor's
		// 30-second limit and fails.
		waitFor(() -> rows(list) == count);
		return list;
	}

	/** The screen this one started last, started in turn. */
	private static <T extends Activity> T follow(Activity from, Class<T> type) {
		// Consumes the queued intent; checking the class name first makes a wrong screen fail with
		// a clear message instead of starting the wrong activity.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return start(type, intent);
	}

	/** The screen this one started for a result last, checked by class. */
	private static Intent asked(Activity from, Class<?> type) {
		Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Hands a screen's answer back to the screen that asked. */
	private static void answer(Activity from, Intent asked, Activity picker) {
		// The picker must already have finished, since its result code and data are read only
		// after it called finish.
		assertTrue(picker.isFinishing());
		// Delivers the result to the asking screen's onActivityResult with the original request,
		// as Android would on return.
		shadowOf(from).receiveResult(asked, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private static int rows(ListView list) {
		// Header and footer rows are not counted, and a missing adapter counts as zero so waitFor
		// can poll before the list has loaded. For example, an adapter count of 3 with one header
		// and one footer gives 1 row.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The first row of a list, bound by its adapter. */
	private static View first(ListView list) {
		// Binds a fresh row view with no convertView at the first data position; the view is not
		// attached to the list, but carries the click listeners the adapter sets on it.
		return list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
	}

	/** Taps a row of a picker's list once it has loaded (the position counts the list's headers). */
	private static void tap(Activity picker, int list, int position) {
		ListView view = picker.findViewById(list);
		waitFor(() -> view.getAdapter() != null);
		// The click is made with no view and with the position as id, which is enough for item
		// listeners that read only the position.
		view.performItemClick(null, position, position);
	}

	/** The position of a name in a list of CitySortModel rows (cities, brands). */
	private static int position(Activity picker, int list, String name) {
		ListView view = picker.findViewById(list);
		waitFor(() -> view.getAdapter() != null);
		// Starts after the headers and casts every item to CitySortModel, so only lists whose
		// adapters hold that type can be searched; the returned position includes the headers, as
		// tap expects.
		for (int i = view.getHeaderViewsCount(); i < view.getAdapter().getCount(); i++) {
			if (name.equals(((CitySortModel) view.getAdapter().getItem(i)).getName())) {
				return i;
			}
		}
		throw new AssertionError("no " + name);
	}

	/** Opens a picker from a row of the form, taps a row of its list and hands the answer back. */
	private static void choose(Activity form, int row, Class<? extends Activity> type, int list, int position) {
		// Order matters: the row tap queues the picker intent, which must be taken before the
		// picker starts, and the answer can go back only after the tap made the picker finish.
		click(form, row);
		Intent intent = asked(form, type);
		Activity picker = start(type, intent);
		tap(picker, list, position);
		answer(form, intent, picker);
	}

	/** Taps the photo grid's add tile and hands back n small image files, the way the picker returns them. */
	private static void pickPhotos(Activity form, int n) throws Exception {
		GridView grid = form.findViewById(R.id.noScrollgridview);
		// The last grid cell is taken as the add tile: with no photos the count is 1 and the tap
		// goes to position 0; with two photos it is 3 and the tap goes to position 2.
		int add = grid.getAdapter().getCount() - 1;
		grid.performItemClick(null, add, add);
		ArrayList<String> paths = new ArrayList<>();
		for (int i = 0; i < n; i++) {
			// Each photo is a fresh temp file holding the same fixed bytes, so every path passed
			// back points to a real, readable file.
			File f = File.createTempFile("car", ".png");
			try (FileOutputStream out = new FileOutputStream(f)) {
				out.write(Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="));
			}
			paths.add(f.getPath());
		}
		// The add-tile tap queued the photo picker intent; instead of starting that picker, its
		// result is delivered directly with the paths under "picker_result".
		shadowOf(form).receiveResult(asked(form, PhotoPickerActivity.class), Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("picker_result", paths));
	}

	/** An open endpoint of the stand-in, as JSON text. */
	private static String get(String path) throws Exception {
		try (InputStream in = new URL(server.baseUrl() + path).openStream()) {
			// The "\A" delimiter makes Scanner return the whole body as a single token; an empty
			// body would throw NoSuchElementException.
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		}
	}

	@Test
	public void publishCarFromFinishedReport() throws Exception {
		String phone = login();
		// Status 101 is the finished status, so the report is listed on the publish entry screen.
		server.addReport(phone, VW, 101);
		MainActivity main = circle();
		IssueCarEnterActivity reports = start(IssueCarEnterActivity.class, plusMenu(main, R.id.issue_car_info));
		ListView list = reports.findViewById(R.id.listview_report);
		waitFor(() -> rows(list) == 1);
		first(list).performClick();
		// A controller is kept here, not just the activity, so the form can be paused and resumed
		// further down.
		ActivityController<IssueCarInfoActivity> controller = Robolectric.buildActivity(IssueCarInfoActivity.class,
				asked(reports, IssueCarInfoActivity.class)).setup();
		IssueCarInfoActivity form = controller.get();
		assertEquals(VW, text(form, R.id.issueinfo_vin_number));
		// Lets the form's start requests answer before fields are typed, so late answers cannot
		// overwrite the input.
		settle();

		((EditText) form.findViewById(R.id.edit_selling_price)).setText("12.5");
		((EditText) form.findViewById(R.id.edit_mileage_issueinfo)).setText("3");
		click(form, R.id.issue_carinfo);
		// Submitting with fields still missing shows one toast per missing field, in order: the
		// registration date first, then the city.
		assertEquals("请完善信息", toast()); // no registration date yet
		click(form, R.id.lv_regist_time);
		// Confirming the date picker without moving it keeps its preset value, which the next line
		// shows is the report's month.
		form.getSupportFragmentManager().findFragmentByTag("date").getView().findViewById(R.id.tv_date_ok).performClick();
		assertEquals("2014年5月", text(form, R.id.tv_select_time)); // the report's first repair
		click(form, R.id.issue_carinfo);
		assertEquals("请重新选取城市", toast());
		click(form, R.id.lv_select_city);
		Intent city = asked(form, IssueCarCityActivity.class);
		IssueCarCityActivity cities = start(IssueCarCityActivity.class, city);
		// The city row is looked up by name, so changes in how the list is ordered don't move the
		// tap.
		tap(cities, R.id.country_lvcountry, position(cities, R.id.country_lvcountry, "杭州"));
		answer(form, city, cities);
		assertEquals("杭州", text(form, R.id.tv_select_city));

		pickPhotos(form, 2);
		click(form, R.id.issue_carinfo);
		// Two photos are below the minimum of three, so the form refuses to submit.
		assertEquals("至少选择3张图片", toast());
		// With two more the form holds four; deleting the first in the preview leaves three, which
		// the preview shows as "1/3".
		pickPhotos(form, 2);
		((GridView) form.findViewById(R.id.noScrollgridview)).performItemClick(null, 0, 0); // preview the first, delete it
		PreviewPhotoActivity preview = follow(form, PreviewPhotoActivity.class);
		click(preview, R.id.gallery_del);
		assertEquals("1/3", text(preview, R.id.tv_num_pic));
		click(preview, R.id.gallery_back);
		// The count label is read after a pause and resume, the way the form comes back when the
		// preview closes.
		controller.pause().resume();
		assertEquals("3/30", text(form, R.id.tv_select_num_pic));

		click(form, R.id.issue_carinfo);
		waitFor(form::isFinishing);
		// Publishing finishes both the form and the entry screen that started it.
		assertTrue(reports.isFinishing());
		shareActivity share = follow(form, shareActivity.class); // the first car: my rank, to share
		waitFor(() -> "1".equals(text(share, R.id.tv_car_total)));
		// The dialog shown on the share screen reports the query granted for the first publish.
		assertEquals("获得1次查询机会", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tipe1)).getText().toString());
		assertEquals(1, server.balance(phone)); // a publish gives one query
		click(share, R.id.tv_share_mine);
		assertTrue(share.getFragmentManager().findFragmentByTag("ShareDialog").isAdded());
		String sale = get("/deals/sales");
		assertTrue(sale, sale.startsWith("{\"status\":\"success\",") && sale.contains("\"city_name\":\"杭州\",\"body\""));
		// Splitting on "/files/" gives one piece more than there are occurrences: three uploaded
		// photos give 4 pieces, hence 3.
		assertEquals(3, sale.split("/files/").length - 1);

		OnSellFragment market = page(main, OnSellFragment.class);
		// Refreshing by hand makes the market list request again, since it loaded before the sale
		// existed.
		market.onRefresh();
		waitFor(() -> rows(market.getView().findViewById(R.id.vehicle_onsell_listview)) == 1);
		MyPublishActivity mine = start(MyPublishActivity.class, new Intent());
		waitFor(() -> rows(mine.findViewById(R.id.listview_onsell)) == 1);
		IssueCarEnterActivity again = start(IssueCarEnterActivity.class, plusMenu(main, R.id.issue_car_info));
		ListView published = again.findViewById(R.id.listview_report);
		waitFor(() -> rows(published) == 1);
		View row = first(published);
		// The report already used for a sale shows a mask over its row.
		assertEquals(View.VISIBLE, row.findViewById(R.id.tv_masking_view).getVisibility()); // not a second time
		// Clearing the queue first means the null below proves the click started nothing new.
		shadowOf(again).clearNextStartedActivities();
		row.performClick();
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void editPublishedCarKeepsAndAddsPhotos() throws Exception {
		String phone = login();
		String img = server.baseUrl() + "/img/car";
		// The sale is seeded with three photo URLs on the server's image path; the fields not
		// given here come back as the form values asserted below.
		int id = server.addSale(phone, VW, "match", "3", "photo", img + "1.png", "photo", img + "2.png", "photo", img + "3.png");
		MyPublishActivity mine = start(MyPublishActivity.class, new Intent());
		ListView list = mine.findViewById(R.id.listview_onsell);
		waitFor(() -> rows(list) == 1);
		first(list).findViewById(R.id.tv_edit).performClick();
		EditIssueCarInfoActivity form = follow(mine, EditIssueCarInfoActivity.class);
		waitFor(() -> "北京".equals(text(form, R.id.tv_select_city)));
		assertEquals("12.5", text(form, R.id.edit_selling_price));
		assertEquals("3", text(form, R.id.edit_mileage_issueinfo));
		assertEquals("2015年6月", text(form, R.id.tv_select_time));
		assertEquals("一般吻合", text(form, R.id.tv_match));
		assertEquals("3/30", text(form, R.id.tv_select_num_pic));

		((EditText) form.findViewById(R.id.edit_selling_price)).setText("11");
		// Adding one new photo to the three kept ones makes four; deleting the first in the
		// preview brings the count back to 3.
		pickPhotos(form, 1);
		((GridView) form.findViewById(R.id.noScrollgridview)).performItemClick(null, 0, 0); // preview the first, delete it
		// This preview screen is started for a result, unlike the one used when publishing, so its
		// answer has to be handed back.
		Intent open = asked(form, PreviewPhotoActivity1.class);
		PreviewPhotoActivity1 preview = start(PreviewPhotoActivity1.class, open);
		click(preview, R.id.gallery_del);
		click(preview, R.id.gallery_back);
		answer(form, open, preview);
		assertEquals("3/30", text(form, R.id.tv_select_num_pic));

		File storage = Environment.getExternalStorageDirectory(), away = new File(storage + ".away");
		assertTrue(storage.renameTo(away)); // no storage to write the new photo to: the upload isn't built
		click(form, R.id.issue_carinfo);
		// The submit button is disabled while the request runs; it being enabled again shows the
		// failure has been handled.
		waitFor(() -> form.findViewById(R.id.issue_carinfo).isEnabled());
		assertEquals("服务器开小差", toast());
		// Storage is put back before the second submit so the new photo can be written and
		// uploaded.
		assertTrue(away.renameTo(storage));
		click(form, R.id.issue_carinfo);
		waitFor(form::isFinishing);
		assertEquals("修改成功", toast());
		String sale = get("/deals/sales/" + id);
		assertTrue(sale, sale.contains("\"price\":\"11\"") && sale.contains("\"match\":3"));
		// The two kept photos keep their order and come before the new upload under /files/.
		assertTrue(sale, sale.indexOf(img + "2.png") < sale.indexOf(img + "3.png") && sale.indexOf(img + "3.png") < sale.indexOf("/files/"));
		// The photo deleted in the preview must be gone from the stored sale.
		assertEquals(-1, sale.indexOf(img + "1.png"));
	}

	@Test
	public void publishBuyRequestWithItsPickers() throws Exception {
		login();
		MainActivity main = circle();
		Intent ask = plusMenu(main, R.id.tv_ask_car);
		AskTradeCarActivity form = start(AskTradeCarActivity.class, ask);
		// An empty form is refused with the first missing field, the car type.
		click(form, R.id.ask_trade_carinfo);
		assertEquals("请选择车型", toast());

		click(form, R.id.rv_car_type);
		// The brand picker starts the series picker for a result, so the answers go back innermost
		// first: series to brands, then brands to the form.
		Intent brandAsked = asked(form, ChooseBrandActivity.class);
		ChooseBrandActivity brands = start(ChooseBrandActivity.class, brandAsked);
		tap(brands, R.id.brand_listview, position(brands, R.id.brand_listview, "大众"));
		Intent seriesAsked = asked(brands, CarTypeActivity.class);
		CarTypeActivity series = start(CarTypeActivity.class, seriesAsked);
		tap(series, R.id.car_type_listview, 1);
		answer(brands, seriesAsked, series);
		answer(form, brandAsked, brands);
		assertEquals("帕萨特", text(form, R.id.tv_car_type));
		// Row 1 of the price list is the 3-5万 range, as the next assertion shows.
		choose(form, R.id.rv_price_area, HopePriceActivity.class, R.id.price_listview, 1);
		assertEquals("3-5万元", text(form, R.id.tv_want_price));
		choose(form, R.id.rv_car_year, CarYearActivity.class, R.id.listview_caryear, 2);
		choose(form, R.id.rv_car_standard, EmissionStandardActivity.class, R.id.listview_standard, 0);
		click(form, R.id.ask_trade_carinfo);
		assertEquals("请选择收车区域", toast());

		click(form, R.id.rv_trade_area);
		Intent areaAsked = asked(form, NewCityAreaSortActivity.class);
		NewCityAreaSortActivity areas = start(NewCityAreaSortActivity.class, areaAsked);
		ListView cities = areas.findViewById(R.id.classify_morelist);
		int picked = 0;
		// Each province from row 1 is opened and its cities from row 1 are tapped until nine have
		// been picked across provinces; the ninth tap is over the limit and brings up the toast. A
		// province with only row 0 adds nothing and the loop moves on.
		for (int p = 1; picked < 9; p++) { // a province, then its cities (row 0 is the whole province)
			tap(areas, R.id.classify_mainlist, p);
			for (int c = 1; c < cities.getAdapter().getCount() && picked < 9; c++, picked++) {
				cities.performItemClick(null, c, c);
			}
		}
		assertEquals("最多选8个", toast());
		// The right title button confirms the picked areas and finishes the area screen with them.
		click(areas, R.id.titlebar_tv_right_first);
		answer(form, areaAsked, areas);

		click(form, R.id.ask_trade_carinfo);
		waitFor(form::isFinishing);
		// MainActivity gets the form's answer and switches the circle's pager to the buy-request
		// page, checked next.
		answer(main, ask, form);
		assertEquals(1, ((ViewPager) main.findViewById(R.id.vehicle_condition_viewpager)).getCurrentItem());
		buyRequests(main, 1); // listed
		String seek = get("/deals/seeks");
		assertTrue(seek, seek.contains("\"series\":\"大众 帕萨特\",") && seek.contains("\"price\":\"3-5万\",")
				&& seek.contains("\"car_year\":\"3-5年\",") && seek.contains("\"mark\":\"国五\","));
		// The regex keeps only the text after "只收" in the area field, and splitting it on spaces
		// gives 8 names: the ninth city was never kept.
		assertEquals(8, seek.replaceAll(".*\"area\":\"只收([^\"]*)\".*", "$1").split(" ").length);
	}

	@Test
	public void editAndDeleteOwnBuyRequest() throws Exception {
		String phone = login();
		// The seek is seeded with two areas and brand, series, price, year and emission fields,
		// read back by the edit form below.
		server.addSeek(phone, "北京|上海", "brand_id", "1", "cate_id", "102", "price_start", "3", "price_end", "5", "year", "3", "mark", "1");
		MainActivity main = circle();
		ListView list = buyRequests(main, 1);
		first(list).findViewById(R.id.tv_edit).performClick();
		// The row's edit button opens a popup offering edit or delete.
		popup(R.id.dialog_edit_seek_car);
		EditAskTradeCarActivity form = follow(main, EditAskTradeCarActivity.class);
		assertEquals("大众 帕萨特", text(form, R.id.tv_car_type));
		assertEquals("3-5万", text(form, R.id.tv_want_price));
		assertEquals("3-5年", text(form, R.id.tv_car_year));
		assertEquals("国五", text(form, R.id.tv_car_standard));

		click(form, R.id.rv_price_area); // a price typed in: the lower bound alone
		Intent priceAsked = asked(form, HopePriceActivity.class);
		HopePriceActivity price = start(HopePriceActivity.class, priceAsked);
		((EditText) price.findViewById(R.id.edit_min_price)).setText("20");
		((EditText) price.findViewById(R.id.edit_max_price)).setText("10");
		click(price, R.id.tv_sure_price);
		assertEquals("最小金额不能大于最大金额！", toast());
		((EditText) price.findViewById(R.id.edit_max_price)).setText("");
		click(price, R.id.tv_sure_price);
		answer(form, priceAsked, price);
		assertEquals("20万元以上", text(form, R.id.tv_want_price));
		click(form, R.id.ask_trade_carinfo);
		waitFor(form::isFinishing);
		assertEquals("修改成功", toast());
		String seek = get("/deals/seeks");
		assertTrue(seek, seek.contains("\"series\":\"大众 帕萨特\",") && seek.contains("\"price\":\"20万以上\",")
				&& seek.contains("\"car_year\":\"3-5年\",") && seek.contains("\"mark\":\"国五\",") && seek.contains("\"area\":\"只收北京 上海\","));

		// The same list is used again; it shows the edited request, and its popup now deletes it.
		first(list).findViewById(R.id.tv_edit).performClick();
		popup(R.id.dialog_delete_seek);
		waitFor(() -> rows(list) == 0);
		// After the delete, no buy request of this user remains on the server.
		assertTrue(server.published(phone).isEmpty());
	}

	@Test
	public void dealerPageTakesOwnCarIntoItsChat() throws Exception {
		// The dealer has a buy request so the list has a row, and the test runs logged out until
		// login() below.
		server.addUser("13800000000", "123456"); // the dealer (partner)
		server.addSeek("13800000000", "全国");
		MainActivity main = circle();
		buyRequests(main, 1);
		// The dealer title row on the buy-request page opens the dealer page.
		page(main, AskTradeFragment.class).getView().findViewById(R.id.rv_aokangda_title).performClick();
		AoKangDaActivity dealer = follow(main, AoKangDaActivity.class);
		waitFor(() -> rows(dealer.findViewById(R.id.listview)) == 1);
		// Sharing works without a login.
		click(dealer, R.id.titlebar_ib_right_first); // share, logged out
		assertTrue(dealer.getFragmentManager().findFragmentByTag("ShareDialog").isAdded());

		click(dealer, R.id.tv_publish_car); // login first
		// Publishing while logged out first asks for LoginActivity for a result; the login itself
		// is done by login() on a LoginActivity of its own.
		Intent login = asked(dealer, LoginActivity.class);
		String phone = login();
		// The sale is added before the login result is delivered, so the dealer's next list of own
		// cars already holds it.
		int sale = server.addSale(phone, VW);
		// RESULT_OK with no data is what the dealer page receives as the end of the login.
		shadowOf(dealer).receiveResult(login, Activity.RESULT_OK, null);
		click(dealer, R.id.tv_publish_car);
		AKDMySellActivity mine = follow(dealer, AKDMySellActivity.class);
		ListView list = mine.findViewById(R.id.listview_onsell);
		waitFor(() -> rows(list) == 1);
		first(list).performClick();
		// Confirming the dialog finishes the picker and starts a chat with the dealer, carrying
		// the chosen sale.
		ShadowDialog.getLatestDialog().findViewById(R.id.jmui_commit_btn).performClick();
		waitFor(mine::isFinishing);
		Intent chat = shadowOf(mine).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("13800000000", chat.getStringExtra("targetId"));
		assertEquals("示例车行", chat.getStringExtra("convTitle"));
		assertEquals(sale, ((SaleInfoBean) chat.getSerializableExtra("saleInfoBean")).getId());
	}

	@Test
	public void carConditionCircleAndMyRank() throws Exception {
		// Three sales by two users: the circle counts 3 cars and 2 members, and this user, with
		// one car, ranks second, as asserted below.
		server.addSale(login(), VW);
		String other = newUser("123456");
		server.addSale(other, VW);
		server.addSale(other, VW);
		MainActivity main = circle();
		ListView sales = page(main, OnSellFragment.class).getView().findViewById(R.id.vehicle_onsell_listview);
		waitFor(() -> "2".equals(text(main, R.id.tv_days_car_circle))); // the header, once loaded
		// The circle's summary is the list's last header view, built through the adapter at that
		// position and clicked.
		sales.getAdapter().getView(sales.getHeaderViewsCount() - 1, null, sales).performClick();
		Intent open = asked(main, CarConditionActivity.class);
		CarConditionActivity circle = start(CarConditionActivity.class, open);
		assertEquals("3", text(circle, R.id.total_share_car));
		assertEquals("今日新增车源3辆，累计3辆车源，已有2人参与车况圈", text(circle, R.id.text));
		waitFor(() -> "继续发布车源".equals(text(circle, R.id.tv_add_car_condition)));
		click(circle, R.id.tv_activity);
		// The activity button opens a web page whose URL ends with the server's activity path.
		assertTrue(follow(circle, WebActivity.class).getIntent().getStringExtra("url").endsWith("/deals/activity_page"));

		click(circle, R.id.titlebar_ib_right_first);
		MyVehicleConditionActivity mine = follow(circle, MyVehicleConditionActivity.class);
		waitFor(() -> "车况圈第2位圈友".equals(text(mine, R.id.tv_rank_num)));
		assertEquals("1", text(mine, R.id.tv_car_total));
		click(mine, R.id.tv_share_mine);
		assertTrue(mine.getFragmentManager().findFragmentByTag("ShareDialog").isAdded());

		// publishing from the circle: the enter screen's answer (a free query granted) goes on to the market page
		click(circle, R.id.tv_add_car_condition);
		// The enter screen's answer is given directly with result code 319 and its extras, instead
		// of going through the publish form.
		shadowOf(circle).receiveResult(asked(circle, IssueCarEnterActivity.class), 319, new Intent().putExtra("total", 2).putExtra("presented", true));
		// The circle's own result is handed to MainActivity, which then shows the congratulation
		// dialog.
		answer(main, open, circle);
		assertTrue(ShadowDialog.getLatestDialog() instanceof CongratulationDialog && ShadowDialog.getLatestDialog().isShowing());
	}
}
