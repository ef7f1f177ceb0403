/*
 * Tests the goods details screen, opened for a goods id and supplier id after logging in. The
 * "activityName" extra tells where the screen was opened from, and that choice changes the price
 * and the purchase cap. The tests step the quantity counter, add to the cart and check
 * Contains.carVo. They also check the picture dialog, the cart and search links, and the favourite
 * toggle. open() waits until the goods name is shown, as the details load after setup returns.
 */
package com.jallara.ddkg.goods;

import static com.jallara.ddkg.goods.GoodListActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;
import android.widget.Toast;

import com.jallara.ddkg.AppHarness;
import com.jallara.ddkg.MenuActivity;
import com.jallara.ddkg.R;
import com.jallara.ddkg.SearchActivity;
import com.jallara.ddkg.contains.Contains;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GoodsDetailsActivityTest {
	@Rule
	public final AppHarness app = new AppHarness();

	/**
	 * Logs in again on each call, so a test can open the screen more than once with the same
	 * store.
	 */
	private GoodsDetailsActivity open(String goodId, String gysId, String from, String name) throws Exception {
		app.logIn("13800000001", "abc123");
		Intent intent = new Intent().putExtra("goodId", goodId).putExtra("gysId", gysId).putExtra("activityName", from);
		GoodsDetailsActivity activity = Robolectric.buildActivity(GoodsDetailsActivity.class, intent).setup().get();
		app.waitFor(() -> text(activity, R.id.goodsDetailsNames).equals(name));
		return activity;
	}

	@Test
	public void showsTheGoodsCountsAddsToCartAndLinksOn() throws Exception {
		GoodsDetailsActivity screen = open("1005", "201", "goodList", "天然饮用水");
		assertEquals("￥28.80", text(screen, R.id.goodsDetailsPrices));
		assertEquals("零售价：￥36.00", text(screen, R.id.retailPrices));
		assertEquals("550ml*24瓶", text(screen, R.id.goodsDetailsGuigCo));
		assertEquals("6901234501005", text(screen, R.id.goodsDetailsCode));
		assertEquals("天然饮用水，550ml*24瓶，整箱批发。", text(screen, R.id.goodsRemarkCo));
		assertEquals("整箱起订", text(screen, R.id.goodsDetailsRemark));

		// The counter starts at 1: two adds give 3, then one subtraction gives 2.
		screen.findViewById(R.id.goodsDetailsAdd).performClick();
		screen.findViewById(R.id.goodsDetailsAdd).performClick();
		screen.findViewById(R.id.goodsDetailsOut).performClick();
		assertEquals("2", text(screen, R.id.goodsDetailsNum));
		screen.findViewById(R.id.goodsDetailsJoinCart).performClick();
		// The cart total and the badge both show the 2 goods added.
		assertEquals(2, Contains.carVo.getTatalGoods());
		assertEquals("2", text(screen, R.id.goodsDetalsNum));

		screen.findViewById(R.id.goodsDetailsImgs).performClick();
		Dialog big = ShadowDialog.getLatestDialog();
		big.findViewById(R.id.close_img).performClick();
		assertFalse(big.isShowing());

		screen.findViewById(R.id.goodsDetals_cart).performClick();
		Intent cart = shadowOf(screen).getNextStartedActivity();
		assertEquals(MenuActivity.class.getName(), cart.getComponent().getClassName());
		assertEquals("cart", cart.getStringExtra("activityName"));
		// The cart link names this screen as the one to return to.
		assertEquals("goodDetails", cart.getStringExtra("nextActivityName"));
		screen.findViewById(R.id.goodsDetals_search).performClick();
		assertEquals(SearchActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void specialGoodsAreCappedByEachCountInTheCounterAndTheCart() throws Exception {
		// Opened from the special-offers screen, this goods shows its offer price of 229.00 and
		// its purchase cap of 2.
		GoodsDetailsActivity screen = open("1011", "202", "SpecialOfferActivity", "菜籽油");
		assertEquals("￥229.00", text(screen, R.id.goodsDetailsPrices));
		// typed over the cap into an empty cart: refused, and no cart appears
		((TextView) screen.findViewById(R.id.goodsDetailsNum)).setText("3");
		// A typed quantity over the cap is refused before any cart exists, so carVo stays null.
		screen.findViewById(R.id.goodsDetailsJoinCart).performClick();
		assertEquals("购买数量超出上限", ShadowToast.getTextOfLatestToast());
		assertNull(Contains.carVo);
		((TextView) screen.findViewById(R.id.goodsDetailsNum)).setText("1");
		screen.findViewById(R.id.goodsDetailsAdd).performClick();
		screen.findViewById(R.id.goodsDetailsAdd).performClick();
		// Adding past the cap shows a long toast and the counter stays at 2.
		assertEquals("特价商品购买超出上限", ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
		assertEquals("2", text(screen, R.id.goodsDetailsNum));
		screen.findViewById(R.id.goodsDetailsJoinCart).performClick();
		// A second add of 2 would make 4 in the cart, over the cap, so it is refused and the total
		// stays 2.
		screen.findViewById(R.id.goodsDetailsJoinCart).performClick();
		assertEquals("购买数量超出上限", ShadowToast.getTextOfLatestToast());
		assertEquals(2, Contains.carVo.getTatalGoods());

		// Outside the special offers the same goods has its own price and no cap.
		GoodsDetailsActivity plain = open("1011", "202", "goodList", "菜籽油");
		// Opened from the goods list, it shows the plain price; adding 3 more raises the cart to 2
		// + 3 = 5 with no cap.
		assertEquals("￥256.00", text(plain, R.id.goodsDetailsPrices));
		plain.findViewById(R.id.goodsDetailsAdd).performClick();
		plain.findViewById(R.id.goodsDetailsAdd).performClick();
		assertEquals("3", text(plain, R.id.goodsDetailsNum));
		plain.findViewById(R.id.goodsDetailsJoinCart).performClick();
		assertEquals(5, Contains.carVo.getTatalGoods());
	}

	@Test
	public void favouriteTogglesOnAndOffAcrossVisits() throws Exception {
		// The favourite state is kept between visits: the first tap on a new screen adds it and
		// the second removes it.
		open("1005", "201", "goodList", "天然饮用水").findViewById(R.id.goodsDetailsJoinFa).performClick();
		assertEquals("成功收藏该商品", ShadowToast.getTextOfLatestToast());
		assertEquals(1, Contains.favorites.size());

		open("1005", "201", "goodList", "天然饮用水").findViewById(R.id.goodsDetailsJoinFa).performClick();
		assertEquals("取消收藏该商品", ShadowToast.getTextOfLatestToast());
		assertTrue(Contains.favorites.isEmpty());
	}

	@Test
	public void aClearedQuantityCountsAsNone() throws Exception {
		GoodsDetailsActivity screen = open("1005", "201", "goodList", "天然饮用水");
		((TextView) screen.findViewById(R.id.goodsDetailsNum)).setText("");
		screen.findViewById(R.id.goodsDetailsOut).performClick();
		screen.findViewById(R.id.goodsDetailsJoinCart).performClick();
		assertNull(Contains.carVo);
		screen.findViewById(R.id.goodsDetailsAdd).performClick();
		assertEquals("1", text(screen, R.id.goodsDetailsNum));
	}
}
