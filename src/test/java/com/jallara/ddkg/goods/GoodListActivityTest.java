/*
 * Tests the goods list screen for a search term or a category. It covers paging with "load more",
 * the sort buttons, the empty result, the cart and details links, and the top-button check that
 * runs while the screen lives. The count label "shown/total" is the signal the tests wait on.
 * hold() lets a test stop the server's answer for one page so it can tap during a load and then
 * release it. Goods totals come from the harness's tables: the 11 goods found for the search term
 * give "10/11" after the first page of 10.
 */
package com.jallara.ddkg.goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import com.jallara.ddkg.AppHarness;
import com.jallara.ddkg.CategoryActivityTest;
import com.jallara.ddkg.MenuActivity;
import com.jallara.ddkg.R;
import com.jallara.ddkg.SearchActivity;
import com.jallara.ddkg.contains.Contains;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GoodListActivityTest {
	@Rule
	public final AppHarness app = new AppHarness();

	/**
	 * Static and package-visible so GoodsDetailsActivityTest can read labels the same way.
	 */
	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * The value is also passed as "cateName", and the screen counts as open only when the count
	 * label reads the expected text.
	 */
	private GoodListActivity open(String extra, String value, String shown) {
		GoodListActivity activity = Robolectric.buildActivity(GoodListActivity.class,
				new Intent().putExtra(extra, value).putExtra("cateName", value)).setup().get();
		app.waitFor(() -> text(activity, R.id.now_goodsNum).equals(shown));
		return activity;
	}

	/**
	 * Has the server hold its first answer to name's requests for the page until the second latch
	 * opens; the first latch opens when that request has come.
	 */
	public static CountDownLatch[] hold(AppHarness app, String name, String page) throws Exception {
		// came tells the test the held request has reached the server; open lets the answer go.
		CountDownLatch came = new CountDownLatch(1), open = new CountDownLatch(1);
		app.wrap(name, answer -> params -> {
			// Every request for that page is held while open is still closed, not only the first;
			// once open is counted down, later requests pass straight through.
			if (page.equals(params.get("currentPage")) && open.getCount() > 0) {
				came.countDown();
				try {
					// The wait gives up after 10 seconds, so a test that never releases cannot
					// hang the server forever.
					open.await(10, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					throw new IllegalStateException(e);
				}
			}
			// The original answer is still returned, so the held page brings its normal rows.
			return answer.answer(params);
		});
		return new CountDownLatch[] { came, open };
	}

	/** Waits until the count of goods is shown again and is one of the given ones. */
	private void waitForCount(GoodListActivity activity, String... counts) {
		// Both conditions are needed: the label is hidden during a load and may still hold an old
		// count.
		app.waitFor(() -> activity.findViewById(R.id.now_goodsNum).getVisibility() == View.VISIBLE
				&& java.util.Arrays.asList(counts).contains(text(activity, R.id.now_goodsNum)));
	}

	@Test
	public void aSecondLoadMoreTapWhileAPageLoadsAsksForNoFurtherPage() throws Exception {
		app.logIn("13800000001", "abc123");
		// The 12 copies of the goods at index 24 get new ids 2000 to 2011, raising the search's 11
		// matches to 23.
		JsonArray goods = app.table("goods");
		for (int i = 0; i < 12; i++) {
			JsonObject water = goods.get(24).getAsJsonObject().deepCopy();
			water.addProperty("goodsbasicinfoId", 2000 + i);
			goods.add(water);
		}
		GoodListActivity activity = open("seachCon", "水", "10/23");
		CountDownLatch[] page2 = hold(app, "searchGoodsInterfaceForStore", "2");
		View more = activity.findViewById(R.id.index_loadMoreWrap);
		more.performClick();
		// A second tap is made only once page 2 is known to be in flight.
		assertTrue(page2[0].await(10, TimeUnit.SECONDS));
		more.performClick();
		page2[1].countDown();
		// 23/23 is also accepted so that a wrong extra page fails on the next assertion instead of
		// timing out.
		waitForCount(activity, "20/23", "23/23");
		assertEquals("20/23", text(activity, R.id.now_goodsNum));
		more.performClick();
		// A tap after the load finishes still fetches the last page: 23/23.
		waitForCount(activity, "23/23");
	}

	@Test
	public void aSortTapWhileAPageLoadsShowsTheFirstPageOnly() throws Exception {
		app.logIn("13800000001", "abc123");
		GoodListActivity activity = open("seachCon", "水", "10/11");
		CountDownLatch[] page2 = hold(app, "searchGoodsInterfaceForStore", "2");
		activity.findViewById(R.id.index_loadMoreWrap).performClick();
		assertTrue(page2[0].await(10, TimeUnit.SECONDS));
		// The sort restarts from page 1, so the late page 2 must not be appended: 10 rows, not 11.
		activity.findViewById(R.id.goodList_num).performClick();
		page2[1].countDown();
		waitForCount(activity, "10/11", "11/11");
		assertEquals("10/11", text(activity, R.id.now_goodsNum));
		assertEquals(10, Contains.goodsList.size());
	}

	@Test
	public void aSortReloadThatFindsNothingLeavesNoOldRows() throws Exception {
		app.logIn("13800000001", "abc123");
		GoodListActivity activity = open("seachCon", "水", "10/11");
		// From here every search answer is an empty array, so the sort reload finds nothing.
		app.wrap("searchGoodsInterfaceForStore", answer -> params -> new JsonArray());
		activity.findViewById(R.id.goodList_new).performClick();
		app.waitFor(() -> activity.findViewById(R.id.goodListIsNull).getVisibility() == View.VISIBLE);
		// The empty hint shows and the list is hidden, so rows from the earlier load are not left
		// on screen.
		assertEquals(View.GONE, activity.findViewById(R.id.goodsList).getVisibility());
	}

	@Test
	public void liftingAtTheBottomDuringASortReloadWaitsForIt() throws Exception {
		app.logIn("13800000001", "abc123");
		GoodListActivity activity = open("seachCon", "水", "10/11");
		ScrollView scroll = activity.findViewById(R.id.goodList_scollView);
		// Scrolls to the bottom so that lifting a finger there can ask for the next page while the
		// price sort is reloading.
		scroll.scrollTo(0, scroll.getChildAt(0).getHeight() - scroll.getHeight());
		activity.findViewById(R.id.goodList_price).performClick();
		scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		waitForCount(activity, "10/11");
	}

	@Test
	public void oneTopButtonCheckRunsAndStopsWithTheScreen() throws Exception {
		app.logIn("13800000001", "abc123");
		ActivityController<GoodListActivity> screen = Robolectric.buildActivity(GoodListActivity.class,
				new Intent().putExtra("seachCon", "水")).setup();
		GoodListActivity activity = screen.get();
		waitForCount(activity, "10/11");
		activity.findViewById(R.id.index_loadMoreWrap).performClick();
		waitForCount(activity, "11/11");
		// After two loads there is exactly one queued entry for timeAddNum, and none once the
		// screen is destroyed.
		assertEquals(1, AppHarness.queued(activity.timeAddNum));
		screen.destroy();
		assertEquals(0, AppHarness.queued(activity.timeAddNum));
	}

	@Test
	public void listsACategorysGoodsAddsARowToTheCartAndOpensDetailsAndCart() throws Exception {
		app.logIn("13800000001", "abc123");
		// Category 121 has 9 goods, all on one page, so load more is hidden.
		GoodListActivity activity = open("cateId", "121", "9/9");
		ListView list = activity.findViewById(R.id.goodsList);
		assertEquals("天然饮用水", CategoryActivityTest.row(list, 0, R.id.recommendListName));
		assertEquals("￥28.80", CategoryActivityTest.row(list, 0, R.id.recommendPrice));
		assertEquals(View.GONE, activity.findViewById(R.id.index_loadMoreWrap).getVisibility());

		// Builds row 1 through the adapter, as the test does not rely on the list having laid that
		// row out.
		list.getAdapter().getView(1, null, list).findViewById(R.id.cate_joinCart).performClick();
		assertEquals("矿泉水", Contains.carVo.getGoodsList().get(0).getGoodInfoName());
		// The cart badge on this screen shows the new cart count.
		assertEquals("1", text(activity, R.id.goodsDetalsNum));

		// the search icon leaves the rows' goods in place for the way back
		activity.findViewById(R.id.goodsList_search).performClick();
		assertEquals(SearchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		CategoryActivityTest.tap(list, 1);
		Intent details = shadowOf(activity).getNextStartedActivity();
		assertEquals(GoodsDetailsActivity.class.getName(), details.getComponent().getClassName());
		// Row 1's goods id and supplier id go to the details screen as string extras.
		assertEquals("1006", details.getStringExtra("goodId"));
		assertEquals("201", details.getStringExtra("gysId"));

		activity.findViewById(R.id.goodsDetals_cart).performClick();
		Intent cart = shadowOf(activity).getNextStartedActivity();
		assertEquals(MenuActivity.class.getName(), cart.getComponent().getClassName());
		assertEquals("cart", cart.getStringExtra("activityName"));
		// The cart link opens the menu on the cart tab and names this screen as the one to return
		// to.
		assertEquals("goodList", cart.getStringExtra("nextActivityName"));
	}

	@Test
	public void searchLoadsMorePagesUntilSearchCountIsShown() throws Exception {
		app.logIn("13800000001", "abc123");
		GoodListActivity activity = open("seachCon", "水", "10/11");
		View more = activity.findViewById(R.id.index_loadMoreWrap);
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		app.waitFor(() -> text(activity, R.id.now_goodsNum).equals("11/11"));
		// Page 2 brings the single remaining goods as row index 10.
		assertEquals("气泡水", CategoryActivityTest.row(activity.findViewById(R.id.goodsList), 10, R.id.recommendListName));

		more.performClick();
		// With all 11 shown, another tap only shows a toast and keeps the 11 loaded goods.
		assertEquals("已经木有更多的商品了", ShadowToast.getTextOfLatestToast());
		assertEquals(11, Contains.goodsList.size());
	}

	@Test
	public void findsOnlyGoodsOnSaleInTheStoresCounty() throws Exception {
		// This store finds no goods for the term; the same search by the first store finds 2, as
		// only goods on sale in the store's county are found.
		app.logIn("13800000003", "abc123");
		GoodListActivity activity = Robolectric.buildActivity(GoodListActivity.class,
				new Intent().putExtra("seachCon", "米")).setup().get();
		app.waitFor(() -> activity.findViewById(R.id.goodListIsNull).getVisibility() == View.VISIBLE);
		assertEquals("该分类没有商品", ShadowToast.getTextOfLatestToast());
		app.logIn("13800000001", "abc123");
		open("seachCon", "米", "2/2");
	}
}
