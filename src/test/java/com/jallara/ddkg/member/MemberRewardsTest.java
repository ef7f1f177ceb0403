/*
 * Drives the member-centre screens under Robolectric against the harness's seeded tables: prize
 * history with paging, refresh, hand-out and the expiry tab, exchange rights, supplier offers
 * accepted or refused, referees, and barcode search. Lists fill asynchronously, so each helper
 * polls through app.waitFor until the ListView holds a different adapter from the one captured
 * before the action. Dialog buttons are reached through ShadowDialog's latest dialog. Results are
 * read from toasts, from fresh row views, or by posting straight to the endpoints the screens
 * call.
 */
package com.jallara.ddkg.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.jallara.ddkg.AppHarness;
import com.jallara.ddkg.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The member centre's prizes, exchange rights, supplier offers, referees and barcode trace. */
@RunWith(RobolectricTestRunner.class)
public class MemberRewardsTest {
	/**
	 * JUnit builds a new test instance, and so a new harness, for each test method; the harness
	 * supplies login, polling, the tables the tests edit and direct posts.
	 */
	@Rule
	public final AppHarness app = new AppHarness();

	@Before
	public void logIn() throws Exception {
		// The direct posts below pass storeId 101, the store this account acts as.
		app.logIn("13800000001", "abc123");
	}

	/** Opens a screen as MemberFragment does and waits for its list. */
	private <T extends Activity> ListView open(Class<T> screen, int list) {
		// setup() takes the activity through create, start and resume, so the screen's own
		// start-up code has run before the wait begins.
		ListView view = (ListView) Robolectric.buildActivity(screen).setup().get().findViewById(list);
		// A null baseline lets any adapter count, so this waits for the first load.
		listed(view, null);
		return view;
	}

	/** Waits for the list to get an adapter other than the one it had. */
	private ListAdapter listed(ListView list, ListAdapter before) {
		// The check is by identity, so it relies on each load installing a new adapter object; a
		// load that only refilled the old adapter would not end the wait.
		app.waitFor(() -> list.getAdapter() != null && list.getAdapter() != before);
		return list.getAdapter();
	}

	private static String text(ListView list, int row, int id) {
		// A null convertView makes the adapter inflate a fresh row, so rows beyond the visible
		// ones can be read too.
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
	}

	/** Taps a row, then a button of the dialog it opens. */
	private static void tap(ListView list, int row, int button) {
		// The dialog is read right after the click, so the row's click must show it synchronously;
		// getLatestDialog returns the most recent dialog shown, which could be an older one if
		// this row opens none.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
	}

	private void toast(String text) {
		// Only the latest toast is compared, so a toast with the same text left by an earlier step
		// satisfies the wait at once.
		app.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Scrolls the prize screen to its end and lifts the finger, which loads the next page. */
	private ListAdapter more(ListView list) {
		ScrollView scroll = ((Activity) list.getContext()).findViewById(R.id.goodList_scollView);
		// Scrolling to child height minus viewport height puts the content's bottom at the view's
		// bottom; for example, a 2000 px child in a 600 px view scrolls to y 1400.
		scroll.scrollTo(0, scroll.getChildAt(0).getHeight() - scroll.getHeight());
		ListAdapter before = list.getAdapter();
		// The adapter is captured before the ACTION_UP event, which has zero times and
		// coordinates, so the wait ends only when the page load replaces it.
		scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		return listed(list, before);
	}

	@Test
	public void handsOutAPrizeAndListsEveryPrizeOnce() throws Exception {
		// twelve older prizes besides the seed's three: two pages
		JsonArray prizes = app.table("prizes");
		// Adds ids 110 to 121 with winning times 2026-11-10 to 2026-11-21, all for store 101 with
		// flag 3.
		for (int day = 10; day < 22; day++) {
			prizes.add(JsonParser.parseString("{shakeMemberInfoId:" + (100 + day) + ",supplierShakeGoodsId:2,storeId:101,"
					+ "memberId:2,flag:3,winningTime:'2026-11-" + day + " 10:00:00',awardingTime:null}"));
		}
		ListView list = open(MemberPrizeHistoryActivity.class, R.id.prizeHistoryList);
		// Fifteen rows arrive as a first page of ten and then, after one scroll to the end, ten
		// plus five.
		assertEquals(10, list.getAdapter().getCount());
		assertEquals(15, more(list).getCount());
		ListAdapter refreshed = list.getAdapter();
		((Activity) list.getContext()).findViewById(R.id.order_update).performClick();
		// Refresh must drop back to the first page, and paging must then work again from there.
		assertEquals(10, listed(list, refreshed).getCount());
		assertEquals(15, more(list).getCount());
		// Row 0 is the prize won 2026-12-03, showing goods, store and winner's phone.
		assertEquals("抽纸", text(list, 0, R.id.shakeGoodsTl));
		assertEquals("锦城日化", text(list, 0, R.id.storeNameText));
		assertEquals("13800000002", text(list, 0, R.id.usernameText));
		assertEquals("中奖时间：2026-12-03 12:00:00", text(list, 0, R.id.winningTimeTime));

		ListAdapter before = list.getAdapter();
		// Hands out the prize in row 1; the list reloads from its first page, which holds ten of
		// the fourteen rows left.
		tap(list, 1, R.id.sure);
		toast("发放奖品成功");
		assertEquals(10, listed(list, before).getCount());
		// substring(5) strips the five-character label; the former row 2, won 2026-12-01, is now
		// row 1, so the handed-out prize is gone.
		assertEquals("2026-12-03 12:00:00", text(list, 0, R.id.winningTimeTime).substring(5));
		assertEquals("2026-12-01 10:00:00", text(list, 1, R.id.winningTimeTime).substring(5));
		// The stock figure is read straight from the endpoint, not from a screen.
		assertTrue(app.post("storeQueryMyNews", "storeId=101&flag=2").contains("\"storeSurplusGoodsSum\":47"));

		before = list.getAdapter();
		((Activity) list.getContext()).findViewById(R.id.already_expiry).performClick();
		// The already_expiry button swaps in a new adapter with two rows, whose time label reads
		// 兑奖时间 instead of 中奖时间 and whose delectToBackList view is hidden.
		listed(list, before);
		assertEquals(2, list.getAdapter().getCount());
		assertTrue(text(list, 0, R.id.winningTimeTime).startsWith("兑奖时间：20"));
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(View.GONE, row.findViewById(R.id.delectToBackList).getVisibility());
	}

	@Test
	public void listsExchangeRightsWithTotalAndRemaining() {
		ListView list = open(MemberExchangeActivity.class, R.id.detailedlist_goodsLidt);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("可乐", text(list, 0, R.id.detailedListGoodsName));
		assertEquals("提供方：蜀香食品批发", text(list, 0, R.id.suppliderName));
		assertEquals("总数量：50", text(list, 0, R.id.detailedListPrice));
		assertEquals("剩余数量：48", text(list, 0, R.id.detailedListNumxx));
	}

	@Test
	public void anAcceptedOfferBecomesAnExchangeRight() {
		ListView offers = open(MyPreffontActivity.class, R.id.preffontList);
		assertEquals(2, offers.getAdapter().getCount());
		assertEquals("川北粮油商行希望能向你的店铺提供菜籽油*10(数量)的兑奖权利！", text(offers, 0, R.id.preffontConText));
		assertEquals("2026-12-05 10:00:00", text(offers, 0, R.id.time));

		ListAdapter before = offers.getAdapter();
		// Accepting the first offer reloads the list with one offer left, the one dated
		// 2026-12-06; the rights screen then gains a third row whose remaining count equals the
		// offered quantity, 10.
		tap(offers, 0, R.id.sure);
		assertEquals(1, listed(offers, before).getCount());
		assertEquals("2026-12-06 10:00:00", text(offers, 0, R.id.time));

		ListView rights = open(MemberExchangeActivity.class, R.id.detailedlist_goodsLidt);
		assertEquals(3, rights.getAdapter().getCount());
		assertEquals("菜籽油", text(rights, 2, R.id.detailedListGoodsName));
		assertEquals("剩余数量：10", text(rights, 2, R.id.detailedListNumxx));
	}

	@Test
	public void listsRefereesAndShowsOne() {
		ListView list = open(MemberRefereeManagementActivity.class, R.id.RefereeManagementList);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("武侯好邻居", text(list, 1, R.id.RefereeManagementListName));

		// Robolectric records the started activity without launching it, so the intent is taken
		// from the shadow and used to build MemberRefereesActivity by hand.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent next = shadowOf((Activity) list.getContext()).getNextStartedActivity();
		assertEquals(MemberRefereesActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("images/qrcode/102.png", next.getStringExtra("codeImg"));
		Activity referee = Robolectric.buildActivity(MemberRefereesActivity.class, next).setup().get();
		assertEquals("被推荐人：锦江小超市", ((TextView) referee.findViewById(R.id.referees_name)).getText().toString());
		assertEquals("绑定时间：2026-10-08 14:20:00", ((TextView) referee.findViewById(R.id.referees_joinTime)).getText().toString());
	}

	private MemberSearchActivity search(String code) {
		MemberSearchActivity screen = Robolectric.buildActivity(MemberSearchActivity.class).setup().get();
		((EditText) screen.findViewById(R.id.reg_first_tel)).setText(code);
		screen.findViewById(R.id.reg_first_goto).performClick();
		// The wait ends when the search button is enabled, which assumes the screen disables it
		// while the lookup runs; otherwise the assertions could run before the result arrives.
		app.waitFor(() -> screen.findViewById(R.id.reg_first_goto).isEnabled());
		return screen;
	}

	@Test
	public void tracesABarcodeToItsSupplierAndTheCountysSubSuppliers() {
		MemberSearchActivity screen = search("6901234501007");
		assertEquals(View.VISIBLE, screen.findViewById(R.id.select_result).getVisibility());
		assertEquals("商品名：可乐", ((TextView) screen.findViewById(R.id.memberSearch_goodName)).getText().toString());
		assertEquals("供应商：蜀香食品批发", ((TextView) screen.findViewById(R.id.memberSearch_supplier)).getText().toString());
		ListView dealers = (ListView) screen.findViewById(R.id.memebrSearch_dealerList);
		assertEquals(2, dealers.getAdapter().getCount());
		assertEquals("浆洗街副食代理", text(dealers, 1, R.id.search_textHistory));
	}

	@Test
	public void aPrizeAlreadyHandedOutOrOutOfStockIsNotHandedOut() throws Exception {
		ListView list = open(MemberPrizeHistoryActivity.class, R.id.prizeHistoryList);
		// Hands out prize 2 through the endpoint, so row 1 on screen is stale when tapped and the
		// server refuses it.
		assertTrue(app.post("storeSure", "shakeMemberInfoId=2&storeId=101").contains("success"));
		tap(list, 1, R.id.sure);
		toast("该奖品已经被兑换");

		// Row 0 is still pending, but its stock is used up: prize 3 stays in the flag=3 list and
		// the stock figure reads 0.
		tap(list, 0, R.id.sure);
		toast("该奖品库存不足");
		String left = app.post("storeQueryShakeInfo", "storeId=101&flag=3&currentPage=1&pageSize=10");
		assertTrue(left.contains("\"shakeMemberInfoId\":3"));
		assertTrue(app.post("storeQueryMyNews", "storeId=101&flag=2").contains("\"storeSurplusGoodsSum\":0"));
	}

	@Test
	public void aRefusedOfferIsNeitherOfferNorRight() throws Exception {
		ListView offers = open(MyPreffontActivity.class, R.id.preffontList);
		ListAdapter before = offers.getAdapter();
		// Refusing reloads the offer list with one left; offer goods 3 then appears under neither
		// the flag=1 nor the flag=2 query.
		tap(offers, 0, R.id.no);
		assertEquals(1, listed(offers, before).getCount());
		assertFalse(app.post("storeQueryMyNews", "storeId=101&flag=1").contains("\"supplierShakeGoodsId\":3"));
		assertFalse(app.post("storeQueryMyNews", "storeId=101&flag=2").contains("\"supplierShakeGoodsId\":3"));
	}

	@Test
	public void anUnknownBarcodeIsReported() {
		// An unknown code shows a toast and keeps the result panel hidden.
		MemberSearchActivity screen = search("6900000000000");
		assertEquals("你查询的条形码不存在", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, screen.findViewById(R.id.select_result).getVisibility());
	}
}
