/*
 * Robolectric tests drive the special-offer screen against the AppHarness backend. open() logs in,
 * loads the first-level categories into Contains.CategoryList and waits for the offer list's
 * adapter, and three tests build on it. They check that a category picked while a tab's reload is
 * held back wins over that reload, that a failed load-more page is asked for again, and that the
 * screen's timeAddNum callback is queued once and removed on destroy. The last test sets up the
 * same way inline, then lists offers, filters by a category and opens an offer's details.
 */
package com.jallara.ddkg.goods;

import static com.jallara.ddkg.CategoryActivityTest.row;
import static com.jallara.ddkg.CategoryActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.jallara.ddkg.AppHarness;
import com.jallara.ddkg.R;
import com.jallara.ddkg.contains.Contains;
import com.jallara.ddkg.entity.GoodsCategoryEntity;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SpecialOfferActivityTest {
	@Rule
	public final AppHarness app = new AppHarness();

	/** Opens the offers once the first-level categories are there, as the home page leaves them. */
	private ActivityController<SpecialOfferActivity> open() throws Exception {
		app.logIn("13800000001", "abc123");
		// The screen reads the categories from this static field, so it must be filled before the
		// activity is built; the reply is parsed as a JSON list of GoodsCategoryEntity.
		Contains.CategoryList = new Gson().fromJson(app.post("queryCategory4Android", "goodsCategoryId=0"),
				new TypeToken<List<GoodsCategoryEntity>>() {
				}.getType());
		ActivityController<SpecialOfferActivity> screen = Robolectric.buildActivity(SpecialOfferActivity.class).setup();
		// setup() returns before the first page arrives, so callers wait here until the list has
		// an adapter.
		app.waitFor(() -> ((ListView) screen.get().findViewById(R.id.goodsList)).getAdapter() != null);
		return screen;
	}

	@Test
	public void aCategoryPickedWhileATabReloadsShowsThatCategoryOnly() throws Exception {
		SpecialOfferActivity activity = open().get();
		ListView list = activity.findViewById(R.id.goodsList);
		// Holds the page-1 reply of the offer query: the first latch opens when that request
		// arrives, and the reply stays back until the second latch is counted down.
		CountDownLatch[] reload = GoodListActivityTest.hold(app, "queryPreferentialAndGoods4Store", "1");
		activity.findViewById(R.id.goodList_price).performClick();
		// The tab reload must be in flight before the category is picked, otherwise the race this
		// test is about never happens.
		assertTrue(reload[0].await(10, TimeUnit.SECONDS));
		activity.findViewById(R.id.category).performClick();
		tap((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.cateList), 1);
		// Releases the held tab reload only after the category's own query has gone out, so the
		// stale reply arrives last.
		reload[1].countDown();
		// Waiting for either count lets a stale unfiltered reply show up as a failed assertion
		// below rather than as a timeout.
		app.waitFor(() -> list.getVisibility() == View.VISIBLE && (list.getAdapter().getCount() == 1 || list.getAdapter().getCount() == 5));
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("菜籽油", row(list, 0, R.id.recommendListName));
	}

	@Test
	public void aFailedLoadMoreAsksForTheSamePageAgain() throws Exception {
		// With the four offers the unfiltered list shows in the last test, eight copies give 12,
		// more than the first page holds.
		JsonArray specials = app.table("specials");
		for (int i = 0; i < 8; i++) {
			// deepCopy keeps each added row independent of row 0.
			specials.add(specials.get(0).deepCopy());
		}
		AtomicInteger later = new AtomicInteger();
		app.wrap("queryPreferentialAndGoods4Store", answer -> params -> {
			// Only the first request for a page other than 1 fails; every later call, the retry
			// included, reaches the real answer.
			if (!"1".equals(params.get("currentPage")) && later.incrementAndGet() == 1) {
				throw new IllegalStateException("down");
			}
			return answer.answer(params);
		});
		SpecialOfferActivity activity = open().get();
		ListView list = activity.findViewById(R.id.goodsList);
		View more = activity.findViewById(R.id.index_loadMoreWrap);
		View loading = activity.findViewById(R.id.progressBar2);
		more.performClick();
		// Waits until the failure has been handled, seen as the spinner going away, before tapping
		// again.
		app.waitFor(() -> later.get() == 1 && loading.getVisibility() == View.GONE);
		more.performClick();
		app.waitFor(() -> later.get() == 2 && loading.getVisibility() == View.GONE);
		// 12 rows means the retry fetched the page that failed; had the page number moved past it,
		// those offers would be missing.
		assertEquals(12, list.getAdapter().getCount());
	}

	@Test
	public void oneTopButtonCheckRunsAndStopsWithTheScreen() throws Exception {
		ActivityController<SpecialOfferActivity> screen = open();
		ListView list = screen.get().findViewById(R.id.goodsList);
		screen.get().findViewById(R.id.goodList_new).performClick();
		app.waitFor(() -> list.getVisibility() == View.VISIBLE);
		// While the screen lives, exactly one callback sits queued on timeAddNum.
		assertEquals(1, AppHarness.queued(screen.get().timeAddNum));
		screen.destroy();
		// After destroy nothing stays queued, so no callback is left to run on the dead screen.
		assertEquals(0, AppHarness.queued(screen.get().timeAddNum));
	}

	@Test
	public void listsOffersFiltersByAFirstLevelCategoryAndOpensSpecialDetails() throws Exception {
		app.logIn("13800000001", "abc123");
		// The first-level categories, as the home page leaves them.
		Contains.CategoryList = new Gson().fromJson(app.post("queryCategory4Android", "goodsCategoryId=0"),
				new TypeToken<List<GoodsCategoryEntity>>() {
				}.getType());
		SpecialOfferActivity activity = Robolectric.buildActivity(SpecialOfferActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.goodsList);
		app.waitFor(() -> list.getAdapter() != null);
		// The unfiltered list shows four offers, and row 0 shows its new price next to its old
		// one.
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("原味瓜子", row(list, 0, R.id.recommendListName));
		assertEquals("￥99.00", row(list, 0, R.id.recommendPrice));
		assertEquals("￥120.00", row(list, 0, R.id.oldPrice));

		activity.findViewById(R.id.category).performClick();
		// Picks the dialog's second entry (index 1); the title then joins the section name and
		// that category.
		tap((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.cateList), 1);
		assertEquals("特价专区/粮油调味", ((TextView) activity.findViewById(R.id.goodsList_tl)).getText().toString());
		// Only one offer belongs to the chosen category.
		app.waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("菜籽油", row(list, 0, R.id.recommendListName));

		tap(list, 0);
		// The details intent carries the tapped row's goods and supplier ids and names this screen
		// as its caller.
		Intent details = shadowOf(activity).getNextStartedActivity();
		assertEquals(GoodsDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("1011", details.getStringExtra("goodId"));
		assertEquals("202", details.getStringExtra("gysId"));
		assertEquals("SpecialOfferActivity", details.getStringExtra("activityName"));
	}
}
