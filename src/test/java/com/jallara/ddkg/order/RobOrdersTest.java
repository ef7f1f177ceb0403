/*
 * Covers the grab-order tab of MenuActivity and RobOrderDetails: grabbing an open order, shipping
 * it with a remark, blacklisting a buyer from history, loading one list at a time, and orders that
 * fail to load, are taken or have vanished. It borrows MyOrdersTest's helpers to open tabs and tap
 * rows, and builds each details screen from the intent a tap started. Seller, flags and postscript
 * are checked by reading the order back through the server endpoint.
 */
package com.jallara.ddkg.order;

import static com.jallara.ddkg.order.MyOrdersTest.cell;
import static com.jallara.ddkg.order.MyOrdersTest.openTab;
import static com.jallara.ddkg.order.MyOrdersTest.rows;
import static com.jallara.ddkg.order.MyOrdersTest.tap;
import static com.jallara.ddkg.order.MyOrdersTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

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
public class RobOrdersTest {
	@Rule
	public final AppHarness app = new AppHarness();

	private OrderInfoEntity order(int id) throws IOException {
		// Reads the order back from the server, so assertions see stored state rather than screen
		// text.
		return new Gson().fromJson(app.post("queryOrderInfo4AndroidByorderId", "orderinfoId=" + id), OrderInfoEntity.class);
	}

	private RobOrderDetails details(Intent intent) {
		RobOrderDetails details = Robolectric.buildActivity(RobOrderDetails.class, intent).setup().get();
		// A non-empty time field is taken as the sign that the order has loaded.
		app.waitFor(() -> !text(details.getWindow().getDecorView(), R.id.robOrderTimeText).isEmpty());
		return details;
	}

	/** Types into the latest dialog's text box and confirms it. */
	private void answerDialog(String text) {
		// Assumes the last action showed a dialog with alert_inputLocation; the typed text is what
		// the confirm submits.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.alert_inputLocation)).setText(text);
		dialog.findViewById(R.id.alert_sure).performClick();
	}

	private void waitForToast(String text) {
		// Compares against the latest toast only.
		app.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void grabsAnOpenOrderDeliversItWithARemarkAndBlacklistsABuyer() throws IOException {
		MenuActivity menu = openTab(app, "toRobOrder");
		ListView list = rows(app, menu, R.id.robOrderList);
		assertEquals(3, list.getAdapter().getCount());
		// Three open orders; row 2 is order 5001, priced 166.80 with 5.00 shown in brackets.
		assertEquals("四川省成都市武侯区人民南路四段11号", cell(list, 2, R.id.robOrder_address));
		assertEquals("166.80(+5.00)", cell(list, 2, R.id.order_List_price));
		Intent open = tap(menu, list, 2);
		assertEquals("5001", open.getStringExtra("orderId"));
		RobOrderDetails details = details(open);
		// Before the order is grabbed, the phone shows only its first three digits.
		assertEquals("139********", text(details.getWindow().getDecorView(), R.id.robOrderTelText));
		assertEquals("送到店门口", text(details.getWindow().getDecorView(), R.id.robOrder_buyerText));
		// Grabbing sets the seller to store 101 and robflag to 2.
		details.findViewById(R.id.robOrder).performClick();
		waitForToast("抢单成功,请在规定时间内送达");
		assertEquals(101, (int) order(5001).getSellerId());
		assertEquals(2, (int) order(5001).getRobflag());

		menu.findViewById(R.id.robOrder_already).performClick();
		list = rows(app, menu, R.id.robOrderList);
		details = details(tap(menu, list, 0));
		// edit_img opens the remark dialog; shipping then sets robflag to 3 and stores the remark
		// as postscript.
		details.findViewById(R.id.edit_img).performClick();
		answerDialog("放在店门口");
		details.findViewById(R.id.sendGoods_submit).performClick();
		waitForToast("发货成功");
		assertEquals(3, (int) order(5001).getRobflag());
		assertEquals("放在店门口", order(5001).getPostscript());

		menu.findViewById(R.id.robOrder_history).performClick();
		list = rows(app, menu, R.id.robOrderList);
		Intent history = tap(menu, list, 0);
		// History row 0 is order 5007, whose buyer can be blacklisted.
		assertEquals("5007", history.getStringExtra("orderId"));
		details = details(history);
		View blacklist = details.findViewById(R.id.joinBackList_submit);
		assertEquals(View.VISIBLE, blacklist.getVisibility());
		blacklist.performClick();
		answerDialog("多次拒收");
		RobOrderDetails done = details;
		// The label turns to 已拉黑 once the blacklist is saved; a second post for buyer 303 with
		// pullType 3, its reason encoded through AppHarness.enc, reports isexist.
		app.waitFor(() -> text(done.getWindow().getDecorView(), R.id.joinBackList_submit).equals("已拉黑"));
		assertEquals("{\"success\":\"isexist\"}", app.post("pullTheBlackForAndroid",
				"pullerId=101&pulleredId=303&pullType=3&reason=" + AppHarness.enc("再次")));
		// Order 5003 must then be absent from the open list for store code ST0101.
		assertFalse(app.post("queryRobFor1OrderForList", "storeFlagCode=ST0101").contains("5003"));
	}

	@Test
	public void loadsOneListAtATimeAndSaysWhenALoadFails() throws IOException {
		MenuActivity menu = openTab(app, "toRobOrder");
		ListView list = rows(app, menu, R.id.robOrderList);
		View booked = menu.findViewById(R.id.robOrder_already);
		menu.findViewById(R.id.robOrder_update).performClick();
		// A refresh disables the other tabs until its page is in, so only one list loads at a
		// time.
		assertFalse(booked.isEnabled());
		app.waitFor(booked::isEnabled);
		assertEquals(3, list.getAdapter().getCount());

		// With the harness server stopped, switching tabs shows the failure toast.
		app.server.stop();
		booked.performClick();
		waitForToast("获取服务器数据失败");
	}

	@Test
	public void anOpenOrderWithoutAPhoneShowsItsDetails() throws Exception {
		// Removes the phone from order 5001's address; the phone field then shows only asterisks.
		for (JsonElement order : app.table("customerOrders")) {
			if (order.getAsJsonObject().get("orderinfoId").getAsInt() == 5001) {
				order.getAsJsonObject().addProperty("address", "四川省成都市武侯区人民南路四段11号 (张伟 收)");
			}
		}
		app.logIn("13800000001", "abc123");
		RobOrderDetails details = details(new Intent().putExtra("orderId", "5001").putExtra("robOrderCategory", "1"));
		assertEquals("********", text(details.getWindow().getDecorView(), R.id.robOrderTelText));
	}

	@Test
	public void anOrderAnotherStoreGrabbedIsRefused() throws IOException {
		// Store 103 grabs order 5002 first; store 101's later attempt is refused, and the seller
		// stays 103.
		assertEquals("{\"success\":\"success\"}", app.post("robOrderByStore4Android", "orderId=5002&storeId=103"));
		app.logIn("13800000001", "abc123");
		RobOrderDetails details = details(new Intent().putExtra("orderId", "5002").putExtra("robOrderCategory", "1"));
		details.findViewById(R.id.cart_submit).performClick();
		waitForToast("该订单已经被抢");
		assertEquals(103, (int) order(5002).getSellerId());
	}

	@Test
	public void aVanishedOrderSendsBackToTheList() throws IOException {
		app.logIn("13800000001", "abc123");
		// Order 9999 does not exist: the grab screen shows a toast, starts MenuActivity on the
		// toRobOrder tab and finishes, while OrderDetailsActivity shows its own failure toast.
		RobOrderDetails details = Robolectric.buildActivity(RobOrderDetails.class,
				new Intent().putExtra("orderId", "9999").putExtra("robOrderCategory", "1")).setup().get();
		waitForToast("该订单已不存在");
		assertEquals("toRobOrder", shadowOf(details).getNextStartedActivity().getStringExtra("activityName"));
		assertTrue(details.isFinishing());

		Robolectric.buildActivity(OrderDetailsActivity.class, new Intent().putExtra("orderId", "9999")).setup();
		waitForToast("服务器获取数据失败");
	}
}
