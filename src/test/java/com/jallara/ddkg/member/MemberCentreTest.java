/*
 * Robolectric tests cover the member tab of MenuActivity and the screens it opens, all against the
 * AppHarness backend. memberTab() opens MenuActivity on the member tab and waits for the referrer
 * line; enter() clicks an entry there, checks which activity it starts and builds that activity
 * from the same intent; scanAndConfirm() feeds a scanner result back and accepts the confirmation
 * dialog. Many tests end by querying the server with app.post, or reading a page with get(), to
 * show a change was stored and not only displayed. Orders are placed through putInCart and
 * SureOrderActivity, or posted straight to the server.
 */
package com.jallara.ddkg.member;

import static com.jallara.ddkg.cart.CartFragmentTest.BISCUITS;
import static com.jallara.ddkg.cart.CartFragmentTest.RICE;
import static com.jallara.ddkg.cart.CartFragmentTest.putInCart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.jallara.ddkg.AppHarness;
import com.jallara.ddkg.MenuActivity;
import com.jallara.ddkg.R;
import com.jallara.ddkg.codescan.MipcaActivityCapture;
import com.jallara.ddkg.contains.Contains;
import com.jallara.ddkg.db.DBAdapter;
import com.jallara.ddkg.db.GoodsHistoryDao;
import com.jallara.ddkg.goods.GoodsDetailsActivity;
import com.jallara.ddkg.login.LoginActivity;
import com.jallara.ddkg.order.SureOrderActivity;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The member tab, settings, blacklist, purchase history, monthly bills and wallet. */
@RunWith(RobolectricTestRunner.class)
public class MemberCentreTest {
	@Rule
	public final AppHarness app = new AppHarness();

	/** The member tab, once it shows the store's referrer (or the hint to scan one). */
	private MenuActivity memberTab() {
		// The activityName extra set to member makes MenuActivity open on the member tab.
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, new Intent().putExtra("activityName", "member")).setup().get();
		// The referrer line is filled from a server reply, so empty text means the tab has not
		// finished loading.
		app.waitFor(() -> text(menu, R.id.already_referrer).length() > 0);
		return menu;
	}

	/** Opens a screen through its entry on the member tab. */
	private <T extends Activity> T enter(int entry, Class<T> screen) {
		MenuActivity menu = memberTab();
		menu.findViewById(entry).performClick();
		Intent next = shadowOf(menu).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		// Building from the captured intent hands its extras to the new screen.
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static String text(ListView list, int row, int id) {
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/** Scans a QR code from the member tab and confirms it as the referrer. */
	private void scanAndConfirm(MenuActivity menu, String code, String name) {
		menu.findViewById(R.id.member_scanWrap).performClick();
		Intent scan = shadowOf(menu).getNextStartedActivity();
		assertEquals(MipcaActivityCapture.class.getName(), scan.getComponent().getClassName());
		// Delivers the code as though the scanner had returned it with RESULT_OK under the result
		// extra.
		shadowOf(menu).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", code));
		Dialog confirm = ShadowDialog.getLatestDialog();
		// The confirmation names the store carried by the code and warns that the choice cannot be
		// changed later.
		assertEquals("你确定把" + name + "作为你的推荐人么，一旦设定之后将不能再修改！", text(confirm, R.id.cantPositions));
		confirm.findViewById(R.id.sure).performClick();
	}

	private static String get(String url) throws Exception {
		// Reads the whole response as UTF-8; try-with-resources closes the stream on success and
		// on failure.
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void showsTheStoreItsQrCodeItsReferrerAndDialsCustomerService() throws Exception {
		app.logIn("13800000003", "abc123");
		MenuActivity menu = memberTab();
		assertEquals("锦江小超市", text(menu, R.id.member_userName));
		assertEquals("推荐我的人：城南便利店", text(menu, R.id.already_referrer));
		ImageView qr = menu.findViewById(R.id.member_headerImgWrap);
		app.waitFor(() -> qr.getDrawable().getIntrinsicWidth() == 64); // the server's image, not the layout's

		menu.findViewById(R.id.Customer_serviceWrap).performClick();
		Intent dial = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The dial intent uses the number shown on the tab, so the two cannot drift apart.
		assertEquals("tel:" + text(menu, R.id.Customer_serviceTell), dial.getDataString());
	}

	@Test
	public void bindsTheReferrerOfAScannedCode() throws Exception {
		app.logIn("13800000001", "abc123");
		MenuActivity menu = memberTab();
		assertEquals("扫一扫二维码绑定推荐人", text(menu, R.id.already_referrer));
		scanAndConfirm(menu, "ST0102-锦江小超市", "锦江小超市");
		app.waitFor(() -> "添加成功-推荐人：锦江小超市".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("推荐我的人：锦江小超市", text(menu, R.id.already_referrer));
		// The server now reports the new referrer for store 101, so the binding was stored.
		assertEquals("{\"success\":\"锦江小超市\"}", app.post("queryMyRecommended", "storeId=101"));
	}

	@Test
	public void aStoreWithAReferrerCannotBindAnother() throws Exception {
		app.logIn("13800000003", "abc123");
		MenuActivity menu = memberTab();
		scanAndConfirm(menu, "ST0103-武侯好邻居", "武侯好邻居");
		// Store 102 already has a referrer, so the server refuses and both the tab and the server
		// keep the old one.
		app.waitFor(() -> "已经存在推荐人".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("推荐我的人：城南便利店", text(menu, R.id.already_referrer));
		assertEquals("{\"success\":\"城南便利店\"}", app.post("queryMyRecommended", "storeId=102"));
	}

	@Test
	public void logsOutDeletingTheSavedLoginAndTheCart() throws Exception {
		// Logs in through the screen instead of app.logIn so a login row is saved in the database
		// for logout to delete.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_user)).setText("13800000001");
		((EditText) login.findViewById(R.id.login_pass)).setText("abc123");
		login.findViewById(R.id.login_bt).performClick();
		// The login screen finishes once it is done, so waiting on it puts the cart step after the
		// login.
		app.waitFor(() -> login.isFinishing());
		putInCart(BISCUITS, 1);

		MenuActivity menu = memberTab();
		menu.findViewById(R.id.outLogin).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		assertNull(Contains.stvo);
		assertNull(Contains.carVo);
		DBAdapter db = new DBAdapter(menu).open();
		// Logout empties the saved-login table, so the next launch cannot log in by itself.
		assertEquals(0, db.getAllContacts().getCount());
		db.close();
	}

	@Test
	public void showsTheVersionItsUpdateAboutUsAndExits() throws Exception {
		app.logIn("13800000001", "abc123");
		MemberOtherActivity settings = enter(R.id.member_other, MemberOtherActivity.class);
		// The version label gains its suffix only after the server's answer, hence the wait.
		app.waitFor(() -> text(settings, R.id.member_current_version).equals("当前版本：1.0(有新版本了)"));
		settings.findViewById(R.id.member_updateWrap).performClick();
		Dialog update = ShadowDialog.getLatestDialog();
		assertEquals("又出新版本啦，更新内容如下：\n新增抢单提醒\n修复购物车数量显示\n", text(update, R.id.cantPositions));
		// This dialog offers a way to decline the update.
		assertEquals(View.VISIBLE, update.findViewById(R.id.noOut).getVisibility());
		update.findViewById(R.id.sureOut).performClick();
		// Accepting opens the download in a viewer over https and closes the dialog.
		Intent download = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("https", download.getData().getScheme());
		assertFalse(update.isShowing());

		settings.findViewById(R.id.member_about_usWrap).performClick();
		Intent about = shadowOf(settings).getNextStartedActivity();
		// The about page, built from its intent, shows the same version as the settings screen.
		assertEquals("版本号：1.0", text(Robolectric.buildActivity(MemberAboutUs.class, about).setup().get(), R.id.about_version_code));

		settings.findViewById(R.id.out_theApp).performClick();
		// Exiting needs the dialog's confirmation; its sureOut button finishes the settings
		// screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.sureOut).performClick();
		assertTrue(settings.isFinishing());
	}

	@Test
	public void takesBlacklistedMembersOffTheList() throws Exception {
		app.logIn("13800000001", "abc123");
		MemberBackListActivity screen = enter(R.id.member_hmdWrap, MemberBackListActivity.class);
		ListView list = screen.findViewById(R.id.backList);
		app.waitFor(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("13800000002", text(list, 0, R.id.storeNameText));
		assertEquals("拉黑时间：2026-11-20 18:30:00", text(list, 0, R.id.joinBackListReasonTime));
		assertEquals("拉黑理由：下单后拒绝收货", text(list, 0, R.id.joinBackListReason));

		// A fresh view for row 0 is built to reach its remove button.
		list.getAdapter().getView(0, null, list).findViewById(R.id.delectToBackList).performClick();
		app.waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("13800000003", text(list, 0, R.id.storeNameText));
		assertEquals(View.GONE, screen.findViewById(R.id.backListIsNullLips).getVisibility());
		// The server list for puller 101 no longer holds pulleredId 2; the trailing comma keeps
		// the match off longer ids such as 20.
		assertFalse(app.post("queryPullTheBlack4Android", "pullerId=101&pullType=3").contains("\"pulleredId\":2,"));

		list.getAdapter().getView(0, null, list).findViewById(R.id.delectToBackList).performClick();
		app.waitFor(() -> list.getAdapter().getCount() == 0);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.backListIsNullLips).getVisibility());
		// Removing the last entry shows the hint and leaves the server list empty.
		assertEquals("[]", app.post("queryPullTheBlack4Android", "pullerId=101&pullType=3"));
	}

	@Test
	public void anEmptyBlacklistShowsItsHintAndAGoneEntryIsNotRemovedTwice() throws Exception {
		app.logIn("13800000003", "abc123");
		MemberBackListActivity empty = enter(R.id.member_hmdWrap, MemberBackListActivity.class);
		// Store 102 has no blacklisted members, so the hint replaces the list.
		app.waitFor(() -> empty.findViewById(R.id.backListIsNullLips).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, empty.findViewById(R.id.backList).getVisibility());

		app.logIn("13800000001", "abc123");
		MemberBackListActivity screen = enter(R.id.member_hmdWrap, MemberBackListActivity.class);
		ListView list = screen.findViewById(R.id.backList);
		app.waitFor(() -> list.getAdapter() != null);
		// Removing the entry on the server first makes the screen's own removal fail.
		app.post("removePullTheBlackForAndroid", "pullerId=101&pulleredId=2&pullType=3");
		list.getAdapter().getView(0, null, list).findViewById(R.id.delectToBackList).performClick();
		app.waitFor(() -> "取消拉黑失败".equals(ShadowToast.getTextOfLatestToast()));
		// A failed removal keeps both rows.
		assertEquals(2, list.getAdapter().getCount());
	}

	@Test
	public void twoMembersTakenOffBeforeEitherReplyAreBothRemoved() throws Exception {
		app.logIn("13800000001", "abc123");
		MemberBackListActivity screen = enter(R.id.member_hmdWrap, MemberBackListActivity.class);
		ListView list = screen.findViewById(R.id.backList);
		app.waitFor(() -> list.getAdapter() != null);
		// Both buttons are taken before any click, since rows built after the first removal would
		// be shifted.
		View first = list.getAdapter().getView(0, null, list).findViewById(R.id.delectToBackList);
		View second = list.getAdapter().getView(1, null, list).findViewById(R.id.delectToBackList);
		first.performClick();
		// The second click comes before the first reply, so each removal has to act on its own
		// entry.
		second.performClick();
		app.waitFor(() -> list.getAdapter().getCount() == 0);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.backListIsNullLips).getVisibility());
		assertEquals("[]", app.post("queryPullTheBlack4Android", "pullerId=101&pullType=3"));
	}

	@Test
	public void aBlacklistAnswerThatIsNoListShowsTheFailure() throws Exception {
		app.logIn("13800000001", "abc123");
		// The blacklist query answers a JSON object instead of an array.
		app.wrap("queryPullTheBlack4Android", answer -> params -> JsonParser.parseString("{success:'error'}"));
		MemberBackListActivity screen = enter(R.id.member_hmdWrap, MemberBackListActivity.class);
		app.waitFor(() -> "无法连接到服务器!".equals(ShadowToast.getTextOfLatestToast()));
		// After the failure toast the screen falls back to the empty hint.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.backListIsNullLips).getVisibility());
	}

	@Test
	public void listsThePurchaseHistoryOfPlacedOrdersAndClearsIt() throws Exception {
		app.logIn("13800000001", "abc123");
		putInCart(BISCUITS, 2);
		putInCart(RICE, 1);
		SureOrderActivity order = Robolectric.buildActivity(SureOrderActivity.class).setup().get();
		// Waits until the receiver's name shows and submit is enabled before ordering.
		app.waitFor(() -> text(order, R.id.sureOrderUserName).equals("李娜") && order.findViewById(R.id.sureOrderSubmit).isEnabled());
		order.findViewById(R.id.sureOrderSubmit).performClick();
		// The next screen starting shows the order was accepted; the history below then holds its
		// two goods.
		app.waitFor(() -> shadowOf(order).getNextStartedActivity() != null);

		MemberFavoritesActivity history = enter(R.id.member_FavoritesWrap, MemberFavoritesActivity.class);
		ListView list = history.findViewById(R.id.goodsList);
		app.waitFor(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("奶香苏打饼干", text(list, 0, R.id.recommendListName));
		// The label is 7 characters and the date 11, so substring(0, 18) keeps exactly the label
		// and today's date and drops the rest.
		assertEquals("上次购买时间：" + new SimpleDateFormat("yyyy年MM月dd日").format(new Date()), text(list, 1, R.id.recommendPrice).substring(0, 18));

		// A goods of the history, opened and kept as a favourite: clearing the history leaves the favourites.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
		Intent details = shadowOf(history).getNextStartedActivity();
		assertEquals("1009", details.getStringExtra("goodId"));
		assertEquals("202", details.getStringExtra("gysId"));
		GoodsDetailsActivity goods = Robolectric.buildActivity(GoodsDetailsActivity.class, details).setup().get();
		app.waitFor(() -> text(goods, R.id.goodsDetailsNames).equals("东北珍珠米"));
		goods.findViewById(R.id.goodsDetailsJoinFa).performClick();
		// Adding to favourites puts the goods into Contains.favorites.
		assertEquals(1, Contains.favorites.size());

		history.findViewById(R.id.cart_edit).performClick();
		// Clearing asks for confirmation first.
		ShadowDialog.getLatestDialog().findViewById(R.id.sureOut).performClick();
		assertEquals(View.GONE, list.getVisibility());
		assertEquals(View.VISIBLE, history.findViewById(R.id.favorites_lips).getVisibility());
		// The history table itself is emptied, not only the screen.
		assertTrue(new GoodsHistoryDao(history).queryAllSearch().isEmpty());
	}

	@Test
	public void sumsThePlacedOrdersPerMonth() throws Exception {
		app.logIn("13800000003", "abc123");
		// Posts an order directly: two units at 86.00 add 172.00 to the current month; the goods
		// list is passed through AppHarness.enc before going into the form.
		app.post("storeOrderForAndroid", "storeId=102&detailAddress=x&shippName=y&phoneNumber=1&pay_message=&goodsList="
				+ AppHarness.enc("[{goodsbasicinfoId:1001,supplierId:201,goodsSumCount:'2',uprice:'86.00',isChecked:true}]"));
		IntegralBillsActivity bills = enter(R.id.member_sellGoodsWrap, IntegralBillsActivity.class);
		ListView list = bills.findViewById(R.id.integralBillsList);
		app.waitFor(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(new SimpleDateFormat("yyyy年M月").format(new Date()), text(list, 0, R.id.transactionAction));
		// Rows run newest first, so the month just ordered in is row 0.
		assertEquals("￥172.00", text(list, 0, R.id.transactionNum));
		assertEquals("2025年3月", text(list, 1, R.id.transactionAction));
		assertEquals("￥979.00", text(list, 1, R.id.transactionNum));
		// The total adds both months, 172.00 + 979.00 = 1151.00, shown without the currency sign.
		assertEquals("1151.00", text(bills, R.id.integralBills));
	}

	@Test
	public void theWalletLoadsTheTurnoverPageOfTheStoresDeliveredOrders() throws Exception {
		app.logIn("13800000001", "abc123");
		MyPurseActivity wallet = enter(R.id.member_purseWrap, MyPurseActivity.class);
		String year = new SimpleDateFormat("yyyy").format(new Date());
		// The wallet is a WebView; the last URL it loaded names store 101 and the current year.
		String url = shadowOf(wallet.webView).getLastLoadedUrl();
		assertEquals(Contains.baseUrl + "front/turnoverChart.xhtml?sellerId=101&yearsTime=" + year, url);
		// Before any delivery the year's total is 0.00.
		assertTrue(get(url).contains("<tr><td>合计</td><td>0.00</td></tr>"));

		// Confirming delivery of order 5005 adds its 52.80 to this month and to the year's total.
		app.post("storeConfirmDelivergoods", "orderinfoId=5005&postscript=");
		String page = get(url);
		assertTrue(page.contains("<tr><td>" + new SimpleDateFormat("M月").format(new Date()) + "</td><td>52.80</td></tr>"));
		assertTrue(page.contains("<tr><td>合计</td><td>52.80</td></tr>"));
		// Changing yearsTime to another year shows that year's monthly figures from the seed data.
		assertTrue(get(url.replace("yearsTime=" + year, "yearsTime=2025")).contains("<tr><td>3月</td><td>748.00</td></tr>"));
	}
}
