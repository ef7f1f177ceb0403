/*
 * Drives the order confirmation screen through Robolectric against the app's test harness,
 * checking what the screen shows, what reaches the server's orders table and what stays in the
 * shared cart in Contains.carVo. Each test logs in, fills the cart, then opens the screen through
 * open(), which waits for its loads before any click. The main test checks that the checked lines
 * become one order per supplier. The others check refusals that leave the cart and the table
 * untouched, and a server that cannot be reached.
 */
package com.jallara.ddkg.order;

import static com.jallara.ddkg.cart.CartFragmentTest.BISCUITS;
import static com.jallara.ddkg.cart.CartFragmentTest.RICE;
import static com.jallara.ddkg.cart.CartFragmentTest.SPECIAL;
import static com.jallara.ddkg.cart.CartFragmentTest.putInCart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jallara.ddkg.AppHarness;
import com.jallara.ddkg.MenuActivity;
import com.jallara.ddkg.R;
import com.jallara.ddkg.contains.Contains;
import com.jallara.ddkg.db.GoodsHistoryDao;


import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SureOrderActivityTest {
	@Rule
	public final AppHarness app = new AppHarness();

	/**
	 * Goods from supplier 203, unlike the biscuits and the special offer, so having it in the cart
	 * forces a second order; its price of 179.00 goes into the total below.
	 */
	static final String SHAMPOO = "{goodsbasicinfoId:1017,goodInfoName:'去屑洗发水',goodPic:'images/goods/1017.png',supplierId:203,uprice:'179.00',ucode:'750ml*6瓶'}";

	/** The server's orders table. */
	private JsonArray orders() throws Exception {
		return app.table("orders");
	}

	/**
	 * Waiting for both the address name and an enabled submit button means the screen's loads have
	 * finished, so no test clicks submit while it is still disabled.
	 */
	private SureOrderActivity open(String addressName) {
		SureOrderActivity order = Robolectric.buildActivity(SureOrderActivity.class).setup().get();
		TextView name = order.findViewById(R.id.sureOrderUserName);
		app.waitFor(() -> name.getText().toString().equals(addressName) && order.findViewById(R.id.sureOrderSubmit).isEnabled());
		return order;
	}

	/**
	 * Takes the latest dialog, so it must run right after the edit icon's click that opens the
	 * remark dialog.
	 */
	private void remark(SureOrderActivity order, String text) {
		order.findViewById(R.id.edit_img).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.alert_inputLocation)).setText(text);
		dialog.findViewById(R.id.alert_sure).performClick();
	}

	@Test
	public void placesTheCheckedLinesAsOneOrderPerSupplier() throws Exception {
		app.logIn("13800000001", "abc123");
		putInCart(BISCUITS, 2);
		putInCart(SPECIAL, 3);
		putInCart(SHAMPOO, 1);
		putInCart(RICE, 1);
		Contains.carVo.getGoodsList().get(3).setChecked(false);
		SureOrderActivity order = open("李娜");
		assertEquals("共计6件商品", ((TextView) order.findViewById(R.id.sureOrderGoodsNum)).getText().toString());
		// 6 is 2 + 3 + 1 checked items, with the rice left out; the total is 2 × 86.00 + 3 × 99.00
		// + 179.00 = 172 + 297 + 179 = 648.
		assertEquals("648.0", ((TextView) order.findViewById(R.id.sureOrderPriceConnt)).getText().toString());

		order.findViewById(R.id.sureOrderGoods).performClick();
		Intent listIntent = shadowOf(order).getNextStartedActivity();
		DetailedListFrament detailed = Robolectric.buildActivity(DetailedListFrament.class, listIntent).setup().get();
		ListView lines = detailed.findViewById(R.id.detailedlist_goodsLidt);
		app.waitFor(() -> lines.getChildCount() == 3);
		assertEquals("99.00", ((TextView) lines.getChildAt(1).findViewById(R.id.detailedListPrice)).getText().toString());

		remark(order, "请上午送货");
		int seeded = orders().size();
		order.findViewById(R.id.sureOrderSubmit).performClick();
		// A one-slot array lets the lambda keep the intent, because getNextStartedActivity removes
		// it from the queue and a second call would not find it.
		Intent[] next = new Intent[1];
		app.waitFor(() -> (next[0] = shadowOf(order).getNextStartedActivity()) != null);
		assertEquals(MenuActivity.class.getName(), next[0].getComponent().getClassName());
		assertEquals("order", next[0].getStringExtra("activityName"));
		assertEquals("下单成功", ShadowToast.getTextOfLatestToast());

		JsonArray placed = orders();
		// Two new rows, one per supplier, in this order: 201 for the biscuits and the special
		// offer, then 203 for the shampoo.
		assertEquals(seeded + 2, placed.size());
		JsonObject first = placed.get(seeded).getAsJsonObject();
		assertEquals(201, first.get("sellerId").getAsInt());
		assertEquals(101, first.get("buyerId").getAsInt());
		assertEquals(1, first.get("orderStatus").getAsInt());
		assertEquals("四川省 成都市 武侯区武侯祠大街8号 (李娜 收) 13900000001", first.get("address").getAsString());
		assertEquals("请上午送货", first.get("pay_message").getAsString());
		assertEquals("[{\"orderGoodsId\":34,\"goodsId\":1001,\"goodsSumCount\":2,\"goodsUprice\":86.00},"
				+ "{\"orderGoodsId\":35,\"goodsId\":1003,\"goodsSumCount\":3,\"goodsUprice\":99.00}]", first.get("lines").toString());
		assertEquals(203, placed.get(seeded + 1).getAsJsonObject().get("sellerId").getAsInt());

		// Ordered lines leave the cart; only the unchecked rice remains.
		assertEquals(1, Contains.carVo.getGoodsList().size());
		assertEquals("东北珍珠米", Contains.carVo.getGoodsList().get(0).getGoodInfoName());
		assertEquals(3, new GoodsHistoryDao(order).queryAllSearch().size());
	}

	@Test
	public void refusesLongRemarksAndASupplierThatBlacklistedTheStore() throws Exception {
		app.logIn("13800000003", "abc123");
		putInCart(BISCUITS, 1);
		putInCart(SHAMPOO, 1);
		SureOrderActivity order = open("王强");
		// 201 characters is one past the 200 limit, so confirming is refused and the dialog stays
		// open.
		remark(order, "长".repeat(201));
		assertEquals("附言字数不能超过200", ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		int before = orders().size();
		order.findViewById(R.id.sureOrderSubmit).performClick();
		// One refusal stops the whole submit: no row for either supplier, the cart unchanged, the
		// button enabled again and no screen started.
		app.waitFor(() -> "你与当前供应商存在拉黑关系".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(before, orders().size());
		assertEquals(2, Contains.carVo.getGoodsList().size());
		assertTrue(order.findViewById(R.id.sureOrderSubmit).isEnabled());
		assertNull(shadowOf(order).getNextStartedActivity());
	}

	@Test
	public void addressesThatGetNoAnswerSayTheServerCannotBeReached() throws Exception {
		app.logIn("13800000001", "abc123");
		putInCart(BISCUITS, 1);
		// Nothing listens on port 1 of the loopback address, so the screen's request fails and it
		// shows the connection error toast.
		Contains.baseUrl = "http://127.0.0.1:1/";
		Robolectric.buildActivity(SureOrderActivity.class).setup();
		app.waitFor(() -> "连接服务器失败".equals(ShadowToast.getTextOfLatestToast()));
	}
}
