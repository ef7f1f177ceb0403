/*
 * Checks the store's own orders tab in MenuActivity and the order details screen: status tabs,
 * paging, quantity changes, receipt confirmation and address parsing. The static helpers open a
 * tab, wait for a list, read a cell and tap a row, and RobOrdersTest reuses them. Because the
 * screens update asynchronously, the tests read stored state back from
 * queryOrderInfo4AndroidByorderId, parsed with Gson.
 */
package com.jallara.ddkg.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.jallara.ddkg.AppHarness;
import com.jallara.ddkg.MenuActivity;
import com.jallara.ddkg.R;
import com.jallara.ddkg.entity.OrderInfoEntity;

import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyOrdersTest {
	@Rule
	public final AppHarness app = new AppHarness();

	/** A tab of MenuActivity, logged in as store 101. */
	static MenuActivity openTab(AppHarness app, String name) throws IOException {
		app.logIn("13800000001", "abc123");
		// The activityName extra selects which tab MenuActivity shows.
		return Robolectric.buildActivity(MenuActivity.class, new Intent().putExtra("activityName", name)).setup().get();
	}

	/** The list once it shows rows. */
	static ListView rows(AppHarness app, Activity activity, int id) {
		ListView list = (ListView) activity.findViewById(id);
		// A list that is still hidden does not pass, even if it already has an adapter.
		app.waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null);
		return list;
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static String cell(ListView list, int position, int id) {
		return text(list.getAdapter().getView(position, null, list), id);
	}

	/** Taps a row and returns what that started. */
	static Intent tap(Activity activity, ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
		// Returns null if the tap started nothing; reading the intent also removes it from the
		// shadow's queue.
		return shadowOf(activity).getNextStartedActivity();
	}

	private OrderInfoEntity order(int id) throws IOException {
		return new Gson().fromJson(app.post("queryOrderInfo4AndroidByorderId", "orderinfoId=" + id), OrderInfoEntity.class);
	}

	private OrderDetailsActivity details(Intent intent) {
		OrderDetailsActivity details = Robolectric.buildActivity(OrderDetailsActivity.class, intent).setup().get();
		// A non-empty order number is taken as the sign that the details have loaded.
		app.waitFor(() -> !text(details.getWindow().getDecorView(), R.id.orderDetailsOrderNum).isEmpty());
		return details;
	}

	@Test
	public void listsOrdersByStatusChangesAQuantityAndConfirmsReceipt() throws IOException {
		MenuActivity menu = openTab(app, "order");
		ListView list = rows(app, menu, R.id.orderList);
		assertEquals("DD202503120012", cell(list, 0, R.id.orderList_num));
		assertEquals("锦城日化", cell(list, 0, R.id.orderList_storeName));
		assertEquals("共计6件商品", cell(list, 0, R.id.OrderListGoodsNum));
		assertEquals("575.00", cell(list, 0, R.id.order_List_price));

		// Row 0 is order 12, not yet shipped; its details split the stored address into name,
		// phone and text, and show both messages.
		OrderDetailsActivity details = details(tap(menu, list, 0));
		View screen = details.getWindow().getDecorView();
		assertEquals("未发货", text(screen, R.id.orderDetailsOrderCate));
		assertEquals("李明", text(screen, R.id.sureOrderUserName));
		assertEquals("13800000001", text(screen, R.id.sureOrderUserTell));
		assertEquals("四川省成都市武侯区科华北路65号 (李明 收)", text(screen, R.id.sureOrderAdressInfo));
		assertEquals("请尽快发货", text(screen, R.id.buyer_storeMessageText));
		assertEquals("没有附言", text(screen, R.id.order_storeMessageText));
		// Tapping the phone area starts a dial intent, not a call.
		screen.findViewById(R.id.Order_tellWrap).performClick();
		Intent dial = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:02886660203", dial.getDataString());

		ListView goods = (ListView) screen.findViewById(R.id.orderGoodList);
		assertEquals("洗衣粉", cell(goods, 0, R.id.detailedListGoodsName));
		// The goods dialog starts at 1, and one tap on cart_Add makes 2; the order total rises
		// from 575.00 to 667.00, so this line's unit price is 92.00.
		goods.performItemClick(goods.getAdapter().getView(0, null, goods), 0, 0);
		Dialog change = ShadowDialog.getLatestDialog();
		change.findViewById(R.id.cart_Add).performClick();
		assertEquals("2", ((EditText) change.findViewById(R.id.cart_goods_Num)).getText().toString());
		change.findViewById(R.id.sureOut).performClick();
		app.waitFor(() -> "修改订单成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, (int) order(12).getListAndroid().get(0).getGoodsSumCount());
		assertEquals("667.00", order(12).getOrderPrice());

		// On the yifahuo tab, row 0 is order 14.
		menu.findViewById(R.id.yifahuo).performClick();
		list = rows(app, menu, R.id.orderList);
		assertEquals("DD202503140014", cell(list, 0, R.id.orderList_num));
		details = details(tap(menu, list, 0));
		assertEquals("已发货", text(details.getWindow().getDecorView(), R.id.orderDetailsOrderCate));
		// Drained so that the wait below sees only the intent the confirm starts.
		while (shadowOf(details).getNextStartedActivity() != null) {
			// the orders tab the quantity change reopened
		}
		details.findViewById(R.id.cart_submit).performClick();
		// details is reassigned above, so it is not effectively final; a final copy and a one-slot
		// array let the lambda use it.
		Intent[] next = new Intent[1];
		OrderDetailsActivity shipped = details;
		app.waitFor(() -> (next[0] = shadowOf(shipped).getNextStartedActivity()) != null);
		assertEquals("order", next[0].getStringExtra("activityName"));
		// Confirming sends the screen back to the orders tab and sets the order's status to 3.
		assertEquals(3, (int) order(14).getOrderStatus());
	}

	@Test
	public void pagesTenAtATimeAndListsOnlyThisStoresOrders() throws IOException {
		MenuActivity menu = openTab(app, "order");
		ListView list = rows(app, menu, R.id.orderList);
		// Twelve orders arrive as a page of ten, then the load-more row fetches the last two,
		// ending with DD202503010001.
		assertEquals(10, list.getAdapter().getCount());
		View more = menu.findViewById(R.id.index_loadMoreWrap);
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		app.waitFor(() -> list.getAdapter().getCount() == 12);
		assertEquals("DD202503010001", cell(list, 11, R.id.orderList_num));

		// The finished tab has only two orders, so load-more is hidden.
		menu.findViewById(R.id.order_finished).performClick();
		ListView done = rows(app, menu, R.id.orderList);
		assertEquals(2, done.getAdapter().getCount());
		assertEquals(View.GONE, more.getVisibility());
		// The server refuses a quantity change on order 16.
		assertEquals("{\"success\":\"failds\"}", app.post("updateGoodsNumForOrder", "orderId=16&goodsId=1009&num=5&goodsPrice=1"));
	}

	@Test
	public void refreshAndLoadMoreKeepTheTabsOffUntilTheirPageArrives() throws IOException {
		MenuActivity menu = openTab(app, "order");
		ListView list = rows(app, menu, R.id.orderList);
		View refresh = menu.findViewById(R.id.order_update);
		View shipped = menu.findViewById(R.id.yifahuo);
		// The other tabs stay disabled until the refreshed page arrives.
		refresh.performClick();
		assertFalse(shipped.isEnabled());
		app.waitFor(shipped::isEnabled);
		assertEquals(10, list.getAdapter().getCount());

		View more = menu.findViewById(R.id.index_loadMoreWrap);
		more.performClick();
		// A second tap while the first is loading must not fetch page two twice: the count is 10 +
		// 2 = 12, not 14.
		more.performClick();
		assertFalse(refresh.isEnabled());
		app.waitFor(refresh::isEnabled);
		assertEquals(12, list.getAdapter().getCount());
		assertEquals("DD202503010001", cell(list, 11, R.id.orderList_num));
	}

	@Test
	public void anAddressWithoutAPhoneShowsTheOrder() throws Exception {
		app.logIn("13800000001", "abc123");
		// Rewrites order 12's address with a bracketed name but no phone; the name is still parsed
		// and the phone shows empty.
		for (JsonElement order : app.table("orders")) {
			if (order.getAsJsonObject().get("orderinfoId").getAsInt() == 12) {
				order.getAsJsonObject().addProperty("address", "四川省成都市武侯区科华北路65号 (李明 收)");
			}
		}
		View screen = details(new Intent().putExtra("orderId", "12")).getWindow().getDecorView();
		assertEquals("李明", text(screen, R.id.sureOrderUserName));
		assertEquals("", text(screen, R.id.sureOrderUserTell));
		assertEquals("四川省成都市武侯区科华北路65号 (李明 收)", text(screen, R.id.sureOrderAdressInfo));
	}
}
