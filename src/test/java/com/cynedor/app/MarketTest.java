/*
 * Tests the market pages, cars for sale and buy requests, on Robolectric against the test server:
 * paging, filter menus shown in popup windows, followed cities and brands, car details,
 * favourites, seller pages and share names. Sales and requests are created on the server with
 * optional key and value pairs. Each test then opens a page, acts through menu rows or grids, and
 * waits with shows or waitFor until the list's adapter holds the expected ids in order. Row
 * helpers build rows through the adapter and find them by their text.
 */
package com.cynedor.app;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cynedor.app.main.MainActivity;
import com.cynedor.app.main.discover.activity.SaleCarDetailsActivity;
import com.cynedor.app.main.discover.activity.SellerInfoActivity;
import com.cynedor.app.main.discover.activity.ViewPagerActivity;
import com.cynedor.app.main.discover.buy.entity.SeeksCarBean;
import com.cynedor.app.main.discover.entity.SellCarEntity;
import com.cynedor.app.main.discover.fragment.AskTradeFragment;
import com.cynedor.app.main.discover.fragment.OnSellFragment;
import com.cynedor.app.main.profile.LoginActivity;
import com.cynedor.app.main.profile.ShareDialogFragment;
import com.cynedor.app.main.report.WebActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static com.cynedor.app.VinQueryTest.count;
import static com.cynedor.app.VinQueryTest.page;
import static com.cynedor.app.VinQueryTest.rows;
import static com.cynedor.app.VinQueryTest.started;
import static com.cynedor.app.VinQueryTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Cars for sale and buy requests, their filters, details and sellers. */
public class MarketTest extends ProgramTestBase {

	/**
	 * One VIN per brand; the brand filters below keep only the sale made with the matching VIN, so
	 * 宝马 leaves just the BMW sale.
	 */
	static final String VW = "LSVAB218XE2123456", TOYOTA = "LVGBE40K3GG098765", BMW = "LBVPY110XDSA56789";

	/** The ids of the cars or buy requests a list shows, in order. */
	private static List<Integer> ids(ListView list) {
		// Items that are not a SellCarEntity are cast to SeeksCarBean, so any other item type
		// fails with ClassCastException.
		List<Integer> out = new ArrayList<>();
		for (int i = 0; i < count(list); i++) {
			Object item = rows(list).getItem(i);
			out.add(item instanceof SellCarEntity ? ((SellCarEntity) item).getId() : ((SeeksCarBean) item).getId());
		}
		return out;
	}

	/** Waits until the list shows these ids. */
	private static void shows(ListView list, Integer... ids) {
		// Order matters; with no ids it waits for an empty list.
		waitFor(() -> ids(list).equals(Arrays.asList(ids)));
	}

	/** The position of the row of a list (without its header) that shows this text. */
	private static int rowOf(ListView list, String text) {
		// Positions are adapter positions, not counting headers, and the first match wins.
		// findViewsWithText matches text containing the given text, ignoring case, so a longer
		// name holding it also matches.
		for (int i = 0; i < rows(list).getCount(); i++) {
			ArrayList<View> found = new ArrayList<>();
			rows(list).getView(i, null, list).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
			if (!found.isEmpty()) {
				return i;
			}
		}
		throw new AssertionError("no row " + text);
	}

	private static void tapRow(ListView list, String text) {
		int i = rowOf(list, text);
		// The list position adds the header count while the id passed is the adapter position;
		// with one header, row 2 is clicked at position 3.
		list.performItemClick(null, i + list.getHeaderViewsCount(), i);
		settle();
	}

	/** Taps the follow icon of a row of a filter menu's list. */
	private static void follow(ListView list, String text, int icon) {
		// The icon belongs to a row built by the adapter, not one attached to the list.
		rows(list).getView(rowOf(list, text), null, list).findViewById(icon).performClick();
		settle();
	}

	/** Opens a filter menu of a list page; returns its content. */
	private static View menu(View page, int id) {
		page.findViewById(id).performClick();
		// The menu is expected to open as the application's most recent popup window.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return popup.getContentView();
	}

	private static void tap(View view, int id) {
		view.findViewById(id).performClick();
		settle();
	}

	private static View onSell(MainActivity main) {
		tab(main, R.id.activity_main_btn_vin_check).performClick(); // tab 0
		return page(main, OnSellFragment.class).getView();
	}

	@Test
	public void carsPageByTwenty() {
		String seller = newUser("123456");
		// 21 sales, one more than a page of 20; the footer click loads the second page holding the
		// last one.
		for (int i = 0; i < 21; i++) {
			server.addSale(seller, VW);
		}
		ListView list = onSell(startMain()).findViewById(R.id.vehicle_onsell_listview);
		waitFor(() -> count(list) == 20);
		list.findViewById(R.id.xlistview_footer_content).performClick();
		waitFor(() -> count(list) == 21);
	}

	@Test
	public void carFiltersNarrowTheList() {
		String seller = newUser("123456");
		// The extra pairs set the city id and the price in units of ten thousand; the variable
		// names give the city of each sale.
		int beijing = server.addSale(seller, VW, "city_id", "1", "price", "12.5");
		int guangzhou = server.addSale(seller, TOYOTA, "city_id", "3", "price", "25");
		int shenzhen = server.addSale(seller, BMW, "city_id", "4", "price", "80");
		MainActivity main = startMain();
		View page = onSell(main);
		ListView list = page.findViewById(R.id.vehicle_onsell_listview);
		// With no filter the newest sale comes first.
		shows(list, shenzhen, guangzhou, beijing);

		View cities = menu(page, R.id.rv_city_screen);
		// Picking the province fills the city list beside it; following a city while logged out
		// starts the login screen instead.
		tapRow(cities.findViewById(R.id.country_lvcountry), "广东");
		follow(cities.findViewById(R.id.lv_city), "广州", R.id.iv_isfavor);
		started(main, LoginActivity.class); // following needs a login
		// The whole-province choice keeps both sales in that province's cities.
		tap(cities, R.id.tv_all_province);
		shows(list, shenzhen, guangzhou);
		View brands = menu(page, R.id.rv_brand_screen);
		tapRow(brands.findViewById(R.id.listview_brand), "宝马");
		shows(list, shenzhen);
		tapRow(menu(page, R.id.rv_brand_screen).findViewById(R.id.listview_brand), "本田"); // no such car
		shows(list);
		// An empty result hides the list and shows the no-cars image instead.
		assertEquals(View.GONE, list.getVisibility());
		assertEquals(View.VISIBLE, page.findViewById(R.id.iv_no_car_sale).getVisibility());
		// Clearing the city and brand filters brings back all three sales.
		tap(menu(page, R.id.rv_city_screen), R.id.btn_all_city);
		tap(menu(page, R.id.rv_brand_screen), R.id.tv_all_brand);
		shows(list, shenzhen, guangzhou, beijing);

		// The price menu's content is itself the list; lowest price first gives 12.5, 25, 80.
		tapRow((ListView) menu(page, R.id.rv_price_screen), "价格最低");
		shows(list, beijing, guangzhou, shenzhen);
		View other = menu(page, R.id.rv_other_screen);
		((ViewGroup) other.findViewById(R.id.tag_price)).getChildAt(3).performClick(); // 20万－40万
		tap(other, R.id.tv_commit);
		// Only the 25 price falls in the chosen range.
		shows(list, guangzhou);
	}

	/** What a grid of a filter menu shows (city names or brand logos). */
	private static List<String> grid(View menu, int id) {
		// A grid with no adapter yields an empty list; every item is expected to be a String.
		AdapterView<?> grid = menu.findViewById(id);
		List<String> out = new ArrayList<>();
		for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
			out.add((String) grid.getAdapter().getItem(i));
		}
		return out;
	}

	@Test
	public void followedCitiesAndBrandsFilterTheList() {
		String seller = newUser("123456");
		int beijing = server.addSale(seller, VW, "city_id", "1");
		int guangzhou = server.addSale(seller, TOYOTA, "city_id", "3");
		int shenzhen = server.addSale(seller, BMW, "city_id", "4");
		// Following cities and brands needs a login, unlike carFiltersNarrowTheList.
		login();
		View page = onSell(startMain());
		ListView list = page.findViewById(R.id.vehicle_onsell_listview);
		shows(list, shenzhen, guangzhou, beijing);

		View cities = menu(page, R.id.rv_city_screen);
		tapRow(cities.findViewById(R.id.country_lvcountry), "广东");
		follow(cities.findViewById(R.id.lv_city), "广州", R.id.iv_isfavor);
		follow(cities.findViewById(R.id.lv_city), "深圳", R.id.iv_isfavor);
		// With two followed cities the grid starts with an all entry and then lists the cities in
		// the order followed.
		assertEquals(Arrays.asList("全部", "广州", "深圳"), grid(cities, R.id.gv_favor_city));
		((AdapterView<?>) cities.findViewById(R.id.gv_favor_city)).performItemClick(null, 0, 0);
		shows(list, shenzhen, guangzhou);
		follow(cities.findViewById(R.id.lv_city), "广州", R.id.iv_isfavor); // unfollows
		// With a single followed city the grid has no leading all entry.
		assertEquals(Arrays.asList("深圳"), grid(cities, R.id.gv_favor_city));

		tap(menu(page, R.id.rv_city_screen), R.id.btn_all_city);
		View brands = menu(page, R.id.rv_brand_screen);
		follow(brands.findViewById(R.id.listview_brand), "大众", R.id.iv_favor_brand);
		follow(brands.findViewById(R.id.listview_brand), "丰田", R.id.iv_favor_brand);
		assertEquals(3, grid(brands, R.id.gv_brand).size()); // 关注车, 大众, 丰田
		((AdapterView<?>) brands.findViewById(R.id.gv_brand)).performItemClick(null, 0, 0);
		shows(list, guangzhou, beijing);
		ListView brandRows = menu(page, R.id.rv_brand_screen).findViewById(R.id.listview_brand);
		// Both brands are unfollowed, Toyota's icon is checked, then both are followed again so
		// the next start sees them.
		follow(brandRows, "丰田", R.id.iv_favor_brand); // unfollows
		follow(brandRows, "大众", R.id.iv_favor_brand);
		ImageView icon = rows(brandRows).getView(rowOf(brandRows, "丰田"), null, brandRows).findViewById(R.id.iv_favor_brand);
		// The icon is compared by the resource its drawable was created from.
		assertEquals(R.drawable.unfavorite, shadowOf(icon.getDrawable()).getCreatedFromResId());
		follow(brandRows, "大众", R.id.iv_favor_brand);
		follow(brandRows, "丰田", R.id.iv_favor_brand);

		View again = onSell(startMain()); // the next start (menus built from the kept city and brand lists)
		assertEquals(3, grid(menu(again, R.id.rv_brand_screen), R.id.gv_brand).size());
		cities = menu(again, R.id.rv_city_screen);
		assertEquals(Arrays.asList("深圳"), grid(cities, R.id.gv_favor_city));
		// The hint stays hidden because one city is still followed.
		assertEquals(View.GONE, cities.findViewById(R.id.tv_favor_nocity).getVisibility()); // the "none followed" hint
	}

	private static SaleCarDetailsActivity details(int sale) {
		// Opens a sale's details and waits until the seller name is filled in, marking the end of
		// the load.
		SaleCarDetailsActivity details = start(SaleCarDetailsActivity.class, new Intent().putExtra("id", sale));
		waitFor(() -> ((TextView) details.findViewById(R.id.tv_seller_name)).length() > 0);
		return details;
	}

	@Test
	public void carDetailsLeadToPhotosReportAndShare() {
		String seller = newUser("123456");
		String img = server.baseUrl() + "/img/";
		// The repeated photo key gives the sale three photos served by the test server.
		int sale = server.addSale(seller, VW, "photo", img + "a.png", "photo", img + "b.png", "photo", img + "c.png");
		login();
		SaleCarDetailsActivity details = details(sale);
		assertEquals("¥12.5万", ((TextView) details.findViewById(R.id.tv_price)).getText().toString());

		ViewGroup banner = details.findViewById(R.id.banner_viewpager);
		// Advancing the main looper clock lets the banner's posted work run before its first page
		// is clicked.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		banner.getChildAt(0).performClick();
		ViewPagerActivity photos = start(ViewPagerActivity.class, started(details, ViewPagerActivity.class));
		// The indicator counts from 1: page index 2 of 3 shows "3/3".
		assertEquals("1/3", ((TextView) photos.findViewById(R.id.indicator)).getText().toString());
		((ViewPager) photos.findViewById(R.id.view_pager)).setCurrentItem(2);
		assertEquals("3/3", ((TextView) photos.findViewById(R.id.indicator)).getText().toString());

		click(details, R.id.rv_goto_report);
		assertTrue(started(details, WebActivity.class).getStringExtra("url").endsWith("?share=1")); // the shared report

		click(details, R.id.tv_details_shark);
		ShareDialogFragment share = (ShareDialogFragment) details.getFragmentManager().findFragmentByTag("ShareDialog");
		assertTrue(share.getDialog().isShowing());
		// The share name starts with the sale's brand after the selling prefix.
		assertTrue(share.getName(), share.getName().startsWith("出售 大众"));
	}

	@Test
	public void favouriteCarOnAndOff() {
		int sale = server.addSale(newUser("123456"), VW);
		String me = login();
		SaleCarDetailsActivity details = details(sale);
		click(details, R.id.iv_buy_collect);
		waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		// The server's favourites are checked as well as the toast, so the change is stored and
		// not only shown.
		assertTrue(server.favorites(me).contains(sale));
		click(details, R.id.iv_buy_collect);
		waitFor(() -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(server.favorites(me).isEmpty());
	}

	@Test
	public void closedReportIsNotShown() {
		// The open flag of 0 makes the car's report private, so tapping it only toasts and starts
		// nothing.
		int sale = server.addSale(newUser("123456"), VW, "open", "0");
		SaleCarDetailsActivity details = details(sale);
		click(details, R.id.rv_goto_report);
		assertEquals("车主未公开报告", ShadowToast.getTextOfLatestToast());
		// No activity was started by the tap.
		assertNull(shadowOf(details).getNextStartedActivity());
	}

	@Test
	public void sellerPageListsTheSellersCarsAndBuyRequests() {
		String seller = newUser("123456");
		// The other users' sale and request must not appear on this seller's page.
		int first = server.addSale(seller, VW), second = server.addSale(seller, TOYOTA);
		int seek = server.addSeek(seller, "全国");
		server.addSale(newUser("123456"), BMW);
		server.addSeek(newUser("123456"), "全国");
		login();
		SaleCarDetailsActivity details = details(first);
		click(details, R.id.lv_seller_info);
		SellerInfoActivity sellerPage = start(SellerInfoActivity.class, started(details, SellerInfoActivity.class));
		assertEquals(((TextView) details.findViewById(R.id.tv_seller_name)).getText().toString(),
				((TextView) sellerPage.findViewById(R.id.tv_seller_name)).getText().toString());
		// The seller's cars are listed newest first.
		shows(sellerPage.findViewById(R.id.listview_onsell), second, first);
		shows(sellerPage.findViewById(R.id.listview_trade), seek);
	}

	private static View askTrade(MainActivity main) {
		tab(main, R.id.activity_main_btn_vin_check).performClick(); // tab 0
		((ViewPager) main.findViewById(R.id.vehicle_condition_viewpager)).setCurrentItem(1);
		return page(main, AskTradeFragment.class).getView();
	}

	@Test
	public void buyRequestsOfAProvincePageByTwenty() {
		String buyer = newUser("123456");
		// 22 requests in all: one for another province and 21 within the tapped one.
		server.addSeek(buyer, "北京");
		for (int i = 0; i < 21; i++) {
			server.addSeek(buyer, i == 0 ? "广东" : "广州|上海"); // the whole province, or a city in it
		}
		View page = askTrade(startMain());
		ListView list = page.findViewById(R.id.vehicle_trade_listview);
		waitFor(() -> count(list) == 20);
		View cities = menu(page, R.id.rv_city_screen);
		tapRow(cities.findViewById(R.id.country_lvcountry), "广东");
		tap(cities, R.id.tv_all_province);
		// The province filter drops the other province's request, leaving 21, so the first page is
		// again full at 20 and the footer loads the 21st.
		waitFor(() -> count(list) == 20);
		list.findViewById(R.id.xlistview_footer_content).performClick();
		waitFor(() -> count(list) == 21);
	}

	@Test
	public void buyRequestFiltersNarrowTheList() {
		String buyer = newUser("123456");
		// Two requests with different brand, price, age and the mark field, so each filter below
		// keeps exactly one.
		int vw = server.addSeek(buyer, "全国", "brand_id", "1", "price_start", "5", "price_end", "8", "year", "2", "mark", "1");
		int bmw = server.addSeek(buyer, "全国", "brand_id", "4", "price_start", "40", "year", "6", "mark", "2");
		View page = askTrade(startMain());
		ListView list = page.findViewById(R.id.vehicle_trade_listview);
		shows(list, bmw, vw);

		tapRow(menu(page, R.id.rv_brand_screen).findViewById(R.id.listview_brand), "宝马");
		shows(list, bmw);
		tap(menu(page, R.id.rv_brand_screen), R.id.tv_all_brand);
		shows(list, bmw, vw);
		View other = menu(page, R.id.rv_other_screen);
		((ViewGroup) other.findViewById(R.id.tag_miles)).getChildAt(1).performClick(); // 国五
		tap(other, R.id.tv_commit);
		shows(list, vw);
		other = menu(page, R.id.rv_other_screen);
		((ViewGroup) other.findViewById(R.id.tag_miles)).getChildAt(0).performClick(); // 不限
		((ViewGroup) other.findViewById(R.id.tag_year_car)).getChildAt(5).performClick(); // 8年以上
		((ViewGroup) other.findViewById(R.id.tag_price)).getChildAt(5).performClick(); // 70万以上
		tap(other, R.id.tv_commit);
		shows(list, bmw);
	}

	@Test
	public void favouriteAndShareABuyRequest() {
		int seek = server.addSeek(newUser("123456"), "全国");
		MainActivity main = startMain();
		ListView list = askTrade(main).findViewById(R.id.vehicle_trade_listview);
		waitFor(() -> count(list) == 1);
		// Favouriting while logged out starts the login screen.
		rows(list).getView(0, null, list).findViewById(R.id.iv_favor).performClick();
		started(main, LoginActivity.class); // needs a login

		String me = login();
		main = startMain();
		ListView mine = askTrade(main).findViewById(R.id.vehicle_trade_listview);
		waitFor(() -> count(mine) == 1);
		View row = rows(mine).getView(0, null, mine);
		row.findViewById(R.id.iv_favor).performClick();
		// The row's label changes once the server accepts the favourite; the server's set then
		// holds only this request.
		waitFor(() -> "已收藏".equals(((TextView) row.findViewById(R.id.tv_favor)).getText().toString()));
		assertEquals(Collections.singleton(seek), server.favorites(me));
		row.findViewById(R.id.iv_favor).performClick();
		// A second tap removes the favourite, and the label and the server set both go back.
		waitFor(() -> "收藏".equals(((TextView) row.findViewById(R.id.tv_favor)).getText().toString()));
		assertTrue(server.favorites(me).isEmpty());

		row.findViewById(R.id.tv_share).performClick();
		// Idling lets the share dialog fragment be added before it is looked up by tag.
		ShadowLooper.idleMainLooper();
		ShareDialogFragment share = (ShareDialogFragment) main.getFragmentManager().findFragmentByTag("ShareDialog");
		assertTrue(share.getDialog().isShowing());
		// The share name is built from the request; one with no brand reads as any brand.
		assertEquals("求购 不限品牌", share.getName());
	}
}
