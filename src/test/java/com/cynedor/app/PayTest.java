/*
 * Covers paying for VIN queries under Robolectric. It follows the lack-balance dialog into
 * PayActivity, the package, count and voucher that set the shown total, then an unpaid and a paid
 * submit. It also checks that PurchaseActivity passes the chosen package to PayActivity, and
 * exercises the home fragment's banner and buttons. Screens the app starts are captured with
 * helpers imported from VinQueryTest and then started by the test. Results travel back by hand
 * through receiveResult, and result code 19 after a paid order is what the starting screens react
 * to.
 */
package com.cynedor.app;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cynedor.app.main.MainActivity;
import com.cynedor.app.main.home.HomeFragment;
import com.cynedor.app.main.home.PayActivity;
import com.cynedor.app.main.home.PurchaseActivity;
import com.cynedor.app.main.home.VouchersActivity;
import com.cynedor.app.main.home.entity.PurchasePackageEntity;
import com.cynedor.app.main.report.WebActivity;
import com.cynedor.app.view.dialog.LackBalanceDialog;
import com.cynedor.app.view.dialog.ShowBrandNameDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import billing.Billing;

import static com.cynedor.app.VinQueryTest.BMW;
import static com.cynedor.app.VinQueryTest.count;
import static com.cynedor.app.VinQueryTest.currentTab;
import static com.cynedor.app.VinQueryTest.queryVin;
import static com.cynedor.app.VinQueryTest.shown;
import static com.cynedor.app.VinQueryTest.started;
import static com.cynedor.app.VinQueryTest.vinPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Paying for queries, buying a package and the home banner. */
public class PayTest extends ProgramTestBase {

	/**
	 * Reads text under a root view such as a decor view rather than an activity.
	 */
	private static String text(View screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void payTakesPackageCountAndVoucherAndCountsOnlyOncePaid() {
		MainActivity main = startMain();
		String phone = login();
		// The coupon added here is the one voucher that VouchersActivity lists below.
		server.addCoupon(phone, 10);
		queryVin(main, BMW);
		waitFor(() -> shown(LackBalanceDialog.class) != null);
		shown(LackBalanceDialog.class).findViewById(R.id.go_payment).performClick();
		Intent payIntent = started(main, PayActivity.class);
		PayActivity pay = start(PayActivity.class, payIntent);
		View screen = pay.getWindow().getDecorView();
		GridView grid = pay.findViewById(R.id.pay_package_grid);
		waitFor(() -> grid.getAdapter().getCount() == 3);
		grid.performItemClick(null, 1, 1); // 5次套餐 68元
		// The plus button raises the count to 2, so the total is 2 × 68 = 136.
		click(pay, R.id.pay_count_plus);
		assertEquals("合计：136元", text(screen, R.id.pay_total));

		click(pay, R.id.pay_voucher_row);
		Intent pick = started(pay, VouchersActivity.class);
		VouchersActivity vouchers = start(VouchersActivity.class, pick);
		ListView list = vouchers.findViewById(R.id.listview_vouchers);
		waitFor(() -> count(list) == 1);
		list.getAdapter().getView(0, null, list).performClick();
		click(vouchers, R.id.cv_voucher_use);
		// Feeds the voucher screen's result into PayActivity the way the framework would on
		// return.
		shadowOf(pay).receiveResult(pick, shadowOf(vouchers).getResultCode(), shadowOf(vouchers).getResultIntent());
		// The voucher takes 10 off the total: 136 − 10 = 126.
		assertEquals("合计：126元", text(screen, R.id.pay_total));

		// 支付服务答未付：没有结果，也没有次数
		click(pay, R.id.pay_submit);
		waitFor(() -> "支付未完成".equals(ShadowToast.getTextOfLatestToast()));
		// The unpaid order is still recorded with its full amount of 126, but the balance stays at
		// 0 and the screen stays open.
		String order = server.lastOrderId(phone);
		assertEquals(126, server.orderAmount(order), 0);
		assertFalse(pay.isFinishing());
		assertEquals(0, server.balance(phone));

		// The second submit has both the server order and the Billing stub report the payment as
		// paid.
		server.markOrderPaid(order);
		Billing.setPaidForTest(true);
		click(pay, R.id.pay_submit);
		waitFor(pay::isFinishing);
		assertEquals(19, shadowOf(pay).getResultCode());
		// Passing code 19 to the main screen lets it carry on with the query, which then shows the
		// brand dialog; two 5-query packages give 10 queries.
		shadowOf(main).receiveResult(payIntent, 19, null);
		waitFor(() -> shown(ShowBrandNameDialog.class) != null);
		assertEquals("剩余查询次数：10次", text(vinPage(main), R.id.new_vin_tv_overage));
		assertEquals(10, server.balance(phone));
	}

	@Test
	public void purchasePassesThePackageToPayAndPaymentBack() {
		login();
		PurchaseActivity purchase = start(PurchaseActivity.class, new Intent());
		GridView grid = purchase.findViewById(R.id.gview);
		waitFor(() -> grid.getAdapter().getCount() == 2); // 单次查询另有按钮
		click(purchase, R.id.purchase_single_query);
		Intent single = started(purchase, PayActivity.class);
		// The single-query button sends a package whose quantity is 1 under the EmissionEntity
		// extra.
		assertEquals(1, ((PurchasePackageEntity) single.getSerializableExtra("EmissionEntity")).getQuantity());

		grid.performItemClick(null, 1, 1);
		click(purchase, R.id.activity_purchase_tv_purchase);
		Intent chosen = started(purchase, PayActivity.class);
		// The package at grid position 1 holds 20 queries, which PayActivity totals as 240.
		assertEquals(20, ((PurchasePackageEntity) chosen.getSerializableExtra("EmissionEntity")).getQuantity());
		PayActivity pay = start(PayActivity.class, chosen);
		waitFor(() -> "合计：240元".equals(text(pay.getWindow().getDecorView(), R.id.pay_total)));

		// Code 19 from PayActivity makes PurchaseActivity finish with the same code, passing the
		// payment on to its own caller.
		shadowOf(purchase).receiveResult(chosen, 19, null);
		assertTrue(purchase.isFinishing());
		assertEquals(19, shadowOf(purchase).getResultCode());
	}

	@Test
	public void homeBannerAndButtonsWhenHosted() {
		MainActivity main = startMain();
		login();
		HomeFragment home = new HomeFragment();
		// commitNow runs the transaction at once, so the fragment's view exists on the next line.
		main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();
		// The banner's ViewPager is the first child of the infinite banner view.
		ViewPager banner = (ViewPager) ((ViewGroup) home.getView().findViewById(R.id.fragment_home_infinite)).getChildAt(0);
		waitFor(() -> banner.getAdapter().getCount() > 2); // 两个广告，循环翻页
		banner.setCurrentItem(banner.getCurrentItem() + 1, false); // 第2个：网页广告
		// Idling the main looper for 50 ms lets the page switch finish, so the scroll offset
		// matches the new page.
		ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		shownPage(banner).performClick();
		assertTrue(started(main, WebActivity.class).getStringExtra("url").endsWith("/ads/3"));

		home.getView().findViewById(R.id.fragment_home_tv_purchase_package).performClick();
		assertNotNull(started(main, PurchaseActivity.class));
		home.getView().findViewById(R.id.fragment_home_tv_check).performClick();
		// The check button switches the main screen to tab index 2.
		assertEquals(2, currentTab(main));
	}

	/** The banner page on screen. */
	private static View shownPage(ViewPager banner) {
		// The page on screen is the child whose left edge equals the pager's scroll offset; if
		// none matches, for example before layout, the helper fails.
		for (int i = 0; i < banner.getChildCount(); i++) {
			if (banner.getChildAt(i).getLeft() == banner.getScrollX()) {
				return banner.getChildAt(i);
			}
		}
		throw new AssertionError("no page shown");
	}
}
