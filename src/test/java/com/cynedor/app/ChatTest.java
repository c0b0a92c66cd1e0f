/*
 * Drives the chat features through Robolectric against the test server and the JMessage client:
 * the conversation list, a chat opened from a car page or a buy request, the phone contacts page,
 * picking one's own car for a chat, and the share sheets. Each test creates users or logs in, then
 * starts each next activity from the intent the previous screen started. It waits with waitFor for
 * data loaded off the main thread before asserting on the text that list rows render. The receive
 * helper logs the chat client in as a peer to send, then logs it back in as the user.
 */
package com.cynedor.app;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.api.BasicCallback;

import com.cynedor.app.main.MainActivity;
import com.cynedor.app.main.discover.activity.IssueCarInfoActivity;
import com.cynedor.app.main.discover.activity.SaleCarDetailsActivity;
import com.cynedor.app.main.discover.fragment.AskTradeFragment;
import com.cynedor.app.main.message.activity.ChatActivity;
import com.cynedor.app.main.message.activity.ContactsMyActivity;
import com.cynedor.app.main.message.activity.MySellActivity;
import com.cynedor.app.main.message.fragment.ConversationListFragment;
import com.cynedor.app.main.report.WebActivity;
import com.cynedor.app.main.report.fragment.NewVehicleReportFragment;
import com.cynedor.app.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static com.cynedor.app.VinQueryTest.count;
import static com.cynedor.app.VinQueryTest.page;
import static com.cynedor.app.VinQueryTest.reports;
import static com.cynedor.app.VinQueryTest.rows;
import static com.cynedor.app.VinQueryTest.started;
import static com.cynedor.app.VinQueryTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Conversations, chat, contacts, my cars for a chat, share. */
public class ChatTest extends ProgramTestBase {

	/**
	 * VIN for every sale and report created in these tests; the car card text checked below is
	 * built from the sale made with it.
	 */
	static final String VW = "LSVAB218XE2123456";

	/** What the rows of a list show in the view with this id. */
	private static List<String> shown(ListView list, int id) {
		// Each row is built afresh through the list's adapter (rows), not read from attached
		// children, so rows scrolled out of view count too. A row without a TextView of this id
		// fails with a NullPointerException or ClassCastException.
		List<String> out = new ArrayList<>();
		for (int i = 0; i < rows(list).getCount(); i++) {
			out.add(((TextView) rows(list).getView(i, null, list).findViewById(id)).getText().toString());
		}
		return out;
	}

	private static List<String> messages(ChatActivity chat) {
		// The content text of each row of the chat's message list, in adapter order.
		return shown(chat.findViewById(R.id.chat_list), R.id.tv_chat_msg_content);
	}

	/** peer sends text to user from their own phone; then user's chat login comes back, as after a login. */
	private static void receive(String peer, String user, String text) {
		// Messages sent in the same millisecond could share a timestamp, so the helper first spins
		// until the clock has moved past this value.
		long before = System.currentTimeMillis();
		// The newest-first order asserted in conversationsNewestFirstOpenTheChat depends on the
		// two messages having distinct times.
		waitFor(() -> System.currentTimeMillis() > before); // later than the messages before
		// Results are ignored, so registering a peer that already exists, or any failed call, does
		// not stop the helper.
		BasicCallback none = new BasicCallback() {
			@Override
			public void gotResult(int status, String desc) {
			}
		};
		JMessageClient.register(peer, "654321", none);
		JMessageClient.login(peer, "654321", none);
		// Sent while logged in as the peer, so the message reaches the user as an incoming
		// message.
		JMessageClient.sendMessage(Conversation.createSingleConversation(user).createSendTextMessage(text));
		String invite = SharedPreferencesUtil.getInviteUrl(RuntimeEnvironment.getApplication()); // .../users/invite/<code>
		// The last path segment of the stored invite URL is the user's chat password; for
		// ".../users/invite/abc" it is "abc". Logging back in as the user leaves the client in the
		// session the app under test expects.
		JMessageClient.login(user, invite.substring(invite.lastIndexOf('/') + 1), none);
	}

	@Test
	public void conversationsNewestFirstOpenTheChat() {
		// Two peers each send one message, late after early, before the main screen is started.
		String me = login();
		String early = newUser("123456"), late = newUser("123456");
		receive(early, me, "还在卖吗");
		receive(late, me, "价格能谈吗");
		MainActivity main = startMain();
		tab(main, R.id.activity_main_btn_vehicle_report).performClick(); // tab 1
		ListView list = page(main, ConversationListFragment.class).getView().findViewById(R.id.conv_list_view);
		// The later conversation is listed first, by its peer's user name, with its last message
		// as the content line.
		assertEquals(Arrays.asList(late, early), shown(list, R.id.tv_conv_title));
		assertEquals(Arrays.asList("价格能谈吗", "还在卖吗"), shown(list, R.id.tv_conv_content));

		// Position 1 is the second row, which the assertions above show is early's conversation.
		list.performItemClick(null, 1, 1);
		// The chat is opened with the peer's user name as the targetId extra.
		Intent open = started(main, ChatActivity.class);
		assertEquals(early, open.getStringExtra("targetId"));
		// Starting the chat from that intent shows only early's message, not late's.
		assertEquals(Arrays.asList("还在卖吗"), messages(start(ChatActivity.class, open)));
	}

	@Test
	public void chatFromCarPageSendsTheCarTypedAndReceivedMessages() {
		String seller = newUser("123456");
		int sale = server.addSale(seller, VW);
		String me = login();
		// The car details are loaded by sale id; a non-empty seller name marks the end of the
		// load.
		SaleCarDetailsActivity details = start(SaleCarDetailsActivity.class, new Intent().putExtra("id", sale));
		waitFor(() -> ((TextView) details.findViewById(R.id.tv_seller_name)).length() > 0);
		click(details, R.id.tv_chat);
		// recreate() rebuilds the chat as after a configuration change; one message afterwards
		// shows that the car card sent on first creation was not sent again.
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, started(details, ChatActivity.class)).setup()
				.recreate().get(); // turned: the car is not sent again
		assertEquals(1, messages(chat).size());
		// The failing message text is passed as the assertion message so a mismatch shows what was
		// sent.
		assertTrue(messages(chat).get(0), messages(chat).get(0).matches("\\[车源\\] .*2015年 12.5万 3万公里 北京"));

		((EditText) chat.findViewById(R.id.chat_et_input)).setText("周末能看车吗");
		click(chat, R.id.chat_btn_send);
		receive(seller, me, "可以，周六上午");
		// subList(1, 3) skips the car card at index 0; the typed text comes before the received
		// reply.
		assertEquals(Arrays.asList("周末能看车吗", "可以，周六上午"), messages(chat).subList(1, 3));
	}

	@Test
	public void chatFromBuyRequestSendsTheRequest() {
		// One nationwide buy request from another user, so the list holds exactly one row.
		server.addSeek(newUser("123456"), "全国");
		login();
		MainActivity main = startMain();
		tab(main, R.id.activity_main_btn_vin_check).performClick(); // tab 0
		((ViewPager) main.findViewById(R.id.vehicle_condition_viewpager)).setCurrentItem(1);
		ListView list = page(main, AskTradeFragment.class).getView().findViewById(R.id.vehicle_trade_listview);
		waitFor(() -> count(list) == 1);
		// The chat button is clicked on a row built by the adapter, not on a child of the list.
		rows(list).getView(0, null, list).findViewById(R.id.tv_chat).performClick();
		ChatActivity chat = start(ChatActivity.class, started(main, ChatActivity.class));
		// The chat's only message is the request rendered as text.
		assertEquals(Arrays.asList("[求购] 不限品牌 不限 不限 不限 全国收车"), messages(chat));
	}

	/** The phone's contacts, as ContactHelper reads them. */
	public static class PhoneContacts extends ContentProvider {
		/**
		 * Answers every query with the same six rows, whatever the uri, selection or order. The
		 * projection becomes the column names, so the values are assumed to follow the order in
		 * the comment below; MatrixCursor.addRow throws IllegalArgumentException if the projection
		 * has other than four columns. The rows include an empty number and a name starting with a
		 * digit to test filtering and sorting.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(projection); // display_name, data1, photo_thumb_uri, sort_key
			cursor.addRow(new Object[]{"张三", "13800000001", null, "张三"});
			cursor.addRow(new Object[]{"Alice", "13800000002", null, "Alice"});
			cursor.addRow(new Object[]{"李四", "13800000003", null, "李四"});
			cursor.addRow(new Object[]{"没号码", "", null, "没号码"});
			cursor.addRow(new Object[]{"110报警", "110", null, "110报警"});
			cursor.addRow(new Object[]{"刘备", "13800000004", null, "刘备"});
			return cursor;
		}

		/**
		 * Returning true marks the provider as loaded; the other operations are no-ops because the
		 * tests only read.
		 */
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void contactsSortedAndIndexedByLetter() {
		// Registered under the contacts authority so the app's contact reads reach PhoneContacts.
		Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
		login();
		MainActivity main = startMain();
		tab(main, R.id.activity_main_btn_vehicle_report).performClick();
		click(main, R.id.titlebar_ib_left_first);
		ContactsMyActivity contacts = start(ContactsMyActivity.class, started(main, ContactsMyActivity.class));
		ListView list = contacts.findViewById(R.id.contacts_list);
		// The contact with an empty number is left out and the name starting with a digit sorts
		// first. A letter shows only on the first row of its group, so the second L row is blank.
		assertEquals(Arrays.asList("110报警", "Alice", "李四", "刘备", "张三"), shown(list, R.id.tv_contact_name));
		assertEquals(Arrays.asList("#", "A", "L", "", "Z"), shown(list, R.id.tv_contact_letter));

		View index = contacts.findViewById(R.id.sidebar); // #, A, L, Z from top to bottom
		// The index is treated as four equal bands; a touch at 3.5/4 of its height lands in the
		// fourth, Z. For a 400 pixel index y is 350, band 3. The list then selects row 4, the only
		// Z contact, and the letter popup shows Z.
		index.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, index.getHeight() * 3.5f / 4, 0));
		assertEquals(4, list.getSelectedItemPosition());
		assertEquals("Z", ((TextView) contacts.findViewById(R.id.contacts_letter_dialog)).getText().toString());
	}

	@Test
	public void myCarPickedForTheChatIsSent() {
		String buyer = newUser("123456");
		String me = login();
		server.addSale(me, VW);
		// The chat is opened directly, with the buyer as both title and target.
		ChatActivity chat = start(ChatActivity.class, new Intent().putExtra("convTitle", buyer).putExtra("targetId", buyer));
		click(chat, R.id.chat_btn_my_sell);
		// The chat starts the car picker for a result; pick holds the intent and request code used
		// to deliver it back.
		ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
		MySellActivity mySell = start(MySellActivity.class, pick.intent);
		ListView list = mySell.findViewById(R.id.listview_onsell);
		waitFor(() -> count(list) == 1);
		// Tapping the user's only car opens a confirm dialog; its commit button ends the picker.
		rows(list).getView(0, null, list).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.jmui_commit_btn).performClick();
		assertTrue(mySell.isFinishing());
		assertEquals(316, shadowOf(mySell).getResultCode());
		// The picker's result is handed back to the chat with that request code, and the chat
		// sends the picked car as one car card message.
		shadowOf(chat).receiveResult(pick.intent, 316, shadowOf(mySell).getResultIntent());
		assertEquals(1, messages(chat).size());
		assertTrue(messages(chat).get(0).startsWith("[车源] "));
	}

	/** Picks a target of a share sheet; returns the toast it gives, or null. */
	private static String pick(DialogFragment sheet, int id) {
		// Resetting first keeps a toast from an earlier pick from being returned; idling the main
		// looper lets posted work show its toast before reading it.
		ShadowToast.reset();
		sheet.getDialog().findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void inviteShareTargetsSayTheAppIsMissing() {
		String me = login();
		MainActivity main = startMain();
		tab(main, R.id.activity_main_btn_profile).performClick();
		// The profile is loaded once it shows the user's number.
		waitFor(() -> me.equals(((TextView) main.findViewById(R.id.tel_numb)).getText().toString()));
		click(main, R.id.fragment_profile_invite_friends);
		// The share sheet is found by its fragment tag.
		DialogFragment sheet = (DialogFragment) main.getFragmentManager().findFragmentByTag("ShareDialog");
		String noWechat = main.getString(R.string.toast_you_have_not_install_wechat);
		assertEquals(noWechat, pick(sheet, R.id.share_popup_window_tv_wechat));
		assertEquals(noWechat, pick(sheet, R.id.share_popup_window_tv_moment));
		assertEquals(null, pick(sheet, R.id.share_popup_window_tv_qq)); // the QQ answer is only logged
		assertEquals(main.getString(R.string.toast_you_have_not_install_weibo), pick(sheet, R.id.share_popup_window_tv_weibo));
		// The dialog is kept before cancelling because the fragment's getDialog may return null
		// once it is dismissed.
		Dialog dialog = sheet.getDialog();
		pick(sheet, R.id.share_popup_window_btn_cancel);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void reportShareOffersPublishingTheCar() {
		String me = login();
		// Report 101 of the user's car; reports() finds the report fragment by that number.
		server.addReport(me, VW, 101);
		MainActivity main = startMain();
		tab(main, R.id.activity_main_tab_discover).performClick(); // tab 3
		NewVehicleReportFragment done = reports(main, "101");
		ListView list = done.getView().findViewById(R.id.fragment_vehicle_report_listview);
		// Waits until the report row with its view button is loaded.
		waitFor(() -> list.findViewById(R.id.view_report) != null);
		list.findViewById(R.id.view_report).performClick();
		ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS); // the row turns over
		// The web page for the report is started from the intent the main screen started.
		WebActivity web = start(WebActivity.class, started(main, WebActivity.class));
		click(web, R.id.titlebar_ib_right_first);
		DialogFragment sheet = (DialogFragment) web.getFragmentManager().findFragmentByTag("ShareDialog");
		assertEquals(web.getString(R.string.toast_you_have_not_install_wechat), pick(sheet, R.id.share_popup_window_tv_wechat));
		assertEquals(web.getString(R.string.toast_you_have_not_install_wechat), pick(sheet, R.id.share_popup_window_tv_moment));
		assertEquals(null, pick(sheet, R.id.share_popup_window_tv_qq));
		// The in-app target starts car publishing with the report's VIN.
		pick(sheet, R.id.share_popup_window_tv_cynedor);
		assertEquals(VW, started(web, IssueCarInfoActivity.class).getStringExtra("VIN"));
	}
}
