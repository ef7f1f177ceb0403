/*
 * Tests the cart tab of the menu screen. Goods are seeded straight into the cart through
 * Util.setGoodsBasicInfoVoInCat, the same path the goods screens use, before the screen opens. The
 * tests then click row buttons and read the total, the row fields and Contains.carVo. openCart()
 * records the window's root view in the root field, which text() then reads, so text() only works
 * after openCart(). Totals are shown as a double string: "290.0" is 86.00 × 2 biscuits plus 118.00
 * × 1 rice.
 */
package com.jallara.ddkg.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jallara.ddkg.AppHarness;
import com.jallara.ddkg.MenuActivity;
import com.jallara.ddkg.R;
import com.jallara.ddkg.contains.Contains;
import com.jallara.ddkg.entity.GoodsBasicInfoVo;
import com.jallara.ddkg.login.LoginActivity;
import com.jallara.ddkg.order.SureOrderActivity;
import com.jallara.ddkg.util.Util;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CartFragmentTest {
	@Rule
	public final AppHarness app = new AppHarness();

	/** Seed goods as the goods screens put them in the cart. */
	public static final String BISCUITS = "{goodsbasicinfoId:1001,goodInfoName:'奶香苏打饼干',goodPic:'images/goods/1001.png',supplierId:201,uprice:'86.00',ucode:'400g*12袋'}";
	/**
	 * Carries a preferential price of 99.00 and an eachCount of 5, which the cart treats as the
	 * most that can be bought at the offer.
	 */
	public static final String SPECIAL = "{goodsbasicinfoId:1003,goodInfoName:'原味瓜子',goodPic:'images/goods/1003.png',supplierId:201,uprice:'120.00',ucode:'500g*20袋',prefertialPrice:'99.00',eachCount:'5'}";
	public static final String RICE = "{goodsbasicinfoId:1009,goodInfoName:'东北珍珠米',goodPic:'images/goods/1009.png',supplierId:202,uprice:'118.00',ucode:'10kg*2袋'}";

	/**
	 * Public and static so other tests can fill the cart; it sets the shared context first, as the
	 * cart code needs one and it may be unset in a fresh test.
	 */
	public static void putInCart(String goods, int n) {
		if (Contains.context == null) {
			Contains.context = RuntimeEnvironment.getApplication();
		}
		Util.setGoodsBasicInfoVoInCat(new Gson().fromJson(goods, GoodsBasicInfoVo.class), n);
	}

	/**
	 * Waits until the list has drawn the expected number of rows, as the cart loads after setup
	 * returns.
	 */
	private ListView openCart(int rows) {
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, new Intent().putExtra("activityName", "cart")).setup().get();
		root = menu.getWindow().getDecorView();
		ListView list = menu.findViewById(R.id.cartGoodList);
		app.waitFor(() -> list.getChildCount() == rows);
		return list;
	}

	private View root;

	private String text(int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Clicks a view of a cart line and lets the list redraw. */
	private void click(ListView list, int row, int id) {
		// Rows are looked up by position among the list's children, so row 0 is the first goods
		// seeded.
		list.getChildAt(row).findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void changesQuantityAndTotalAndChecksOut() throws Exception {
		app.logIn("13800000001", "abc123");
		putInCart(BISCUITS, 2);
		putInCart(RICE, 1);
		ListView list = openCart(2);
		// 86.00 × 2 + 118.00 × 1 = 290.0.
		assertEquals("290.0", text(R.id.cartPriceConnt));
		assertEquals("商品规格：400g*12袋", ((TextView) list.getChildAt(0).findViewById(R.id.retail_gg)).getText().toString());

		click(list, 0, R.id.cart_Add);
		// One more biscuit gives 86.00 × 3 + 118.00 = 376.0.
		assertEquals("376.0", text(R.id.cartPriceConnt));
		assertEquals("3", ((TextView) list.getChildAt(0).findViewById(R.id.cart_goods_Num)).getText().toString());
		click(list, 1, R.id.cartIsSelect);
		// Unchecking the rice line drops it from the total: 86.00 × 3 = 258.0.
		assertEquals("258.0", text(R.id.cartPriceConnt));

		root.findViewById(R.id.cart_submit).performClick();
		Intent next = shadowOf((MenuActivity) list.getContext()).getNextStartedActivity();
		assertEquals(SureOrderActivity.class.getName(), next.getComponent().getClassName());
		// The checkout counts 3 goods, the three checked biscuits, without the unchecked rice.
		assertEquals(3, Contains.carVo.getTatalGoods());
	}

	@Test
	public void capsSpecialOffersAndKeepsAtLeastOne() throws Exception {
		app.logIn("13800000001", "abc123");
		putInCart(SPECIAL, 4);
		putInCart(RICE, 1);
		ListView list = openCart(2);
		View special = list.getChildAt(0);
		assertEquals("(特价商品)原味瓜子", ((TextView) special.findViewById(R.id.cartListGoodsName)).getText().toString());
		assertEquals("99.00", ((TextView) special.findViewById(R.id.cartListPrice)).getText().toString());
		assertEquals(View.VISIBLE, special.findViewById(R.id.SpecialOfferIcon).getVisibility());
		assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.SpecialOfferIcon).getVisibility());

		click(list, 0, R.id.cart_Add);
		assertEquals("613.0", text(R.id.cartPriceConnt));
		click(list, 0, R.id.cart_Add);
		// A sixth offer goods is refused with a long toast and the count stays at 5.
		assertEquals("该特价商品购买已达上限", ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
		assertEquals("5", Contains.carVo.getGoodsList().get(0).getGoodsSumCount());
		// Adding from outside the cart screen is capped too, with a different message and the same
		// unchanged count.
		putInCart(SPECIAL, 1);
		assertEquals("购买数量超出上限", ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
		assertEquals("5", Contains.carVo.getGoodsList().get(0).getGoodsSumCount());

		// Reducing a line that is already at 1 leaves it at 1, so the total is unchanged.
		click(list, 1, R.id.cartOut);
		assertEquals("1", Contains.carVo.getGoodsList().get(1).getGoodsSumCount());
		assertEquals("613.0", text(R.id.cartPriceConnt));
	}

	@Test
	public void offerWithoutLimitRisesWithoutCap() throws Exception {
		app.logIn("13800000001", "abc123");
		putInCart(BISCUITS.replace("}", ",prefertialPrice:'80.00'}"), 9);
		ListView list = openCart(1);
		click(list, 0, R.id.cart_Add);
		assertEquals("10", Contains.carVo.getGoodsList().get(0).getGoodsSumCount());
	}

	@Test
	public void emptyCartLoggedOutNothingCheckedAndEditMode() throws Exception {
		// This flag is set before building the screen; the test depends on the value it holds
		// here.
		Contains.isKill = "no";
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, new Intent().putExtra("activityName", "cart")).setup().get();
		// With no goods and no login, the empty-cart and log-in hints show, and the bottom bar and
		// edit button are hidden.
		assertEquals(View.VISIBLE, menu.findViewById(R.id.cartIsNullLips).getVisibility());
		assertEquals(View.GONE, menu.findViewById(R.id.cart_bottom).getVisibility());
		assertEquals(View.GONE, menu.findViewById(R.id.cart_edit).getVisibility());
		assertEquals(View.VISIBLE, menu.findViewById(R.id.cart_loginLips).getVisibility());
		menu.findViewById(R.id.cartIsNullGo).performClick();
		assertEquals(MenuActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());

		putInCart(BISCUITS, 1);
		putInCart(RICE, 2);
		ListView list = openCart(2);
		// Checking out while logged out starts the login screen instead of the order screen.
		root.findViewById(R.id.cart_submit).performClick();
		MenuActivity cart = (MenuActivity) list.getContext();
		assertEquals(LoginActivity.class.getName(), shadowOf(cart).getNextStartedActivity().getComponent().getClassName());

		app.logIn("13800000001", "abc123");
		root.findViewById(R.id.cart_edit).performClick();
		assertEquals("完成", text(R.id.cart_edit));
		assertEquals(View.VISIBLE, root.findViewById(R.id.cart_editWrap).getVisibility());
		// Edit mode starts with every line checked, so the all-select box is checked; unchecking
		// the rice line clears it.
		assertTrue(((CheckBox) root.findViewById(R.id.cartIsAllSelect)).isChecked());
		click(list, 1, R.id.cartIsSelect);
		assertFalse(((CheckBox) root.findViewById(R.id.cartIsAllSelect)).isChecked());
		// Delete removes the checked lines, here the biscuits, leaving only the rice.
		root.findViewById(R.id.cart_delete).performClick();
		app.waitFor(() -> list.getChildCount() == 1);
		assertEquals("东北珍珠米", Contains.carVo.getGoodsList().get(0).getGoodInfoName());

		root.findViewById(R.id.cart_edit).performClick();
		// Leaving edit mode shows a total of "0" because the remaining rice line is unchecked;
		// checkout then shows a toast and starts nothing.
		assertEquals("0", text(R.id.cartPriceConnt));
		root.findViewById(R.id.cart_submit).performClick();
		assertEquals("订单不能为空", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(cart).getNextStartedActivity());
	}
}
