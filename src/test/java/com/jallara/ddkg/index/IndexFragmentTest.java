/*
 * Robolectric tests run the home page inside MenuActivity against the AppHarness backend, after
 * logIn() in @Before signs in one store. The helpers read grid sizes and item texts by asking
 * adapters for views directly, find a showing dialog by a view it contains, and simulate a
 * pull-down with touch events on the page's scroll view. The tests cover the first load and
 * load-more of hot goods, the version check and promotion on the first view after login, the https
 * download link, the scroll check's lifetime, a pull racing a load-more, and a pull that finds no
 * goods. Several assertions read the shared static Contains.goodList, which the page fills as it
 * loads.
 */
package com.jallara.ddkg.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.jallara.ddkg.AppHarness;
import com.jallara.ddkg.MenuActivity;
import com.jallara.ddkg.R;
import com.jallara.ddkg.contains.Contains;
import com.jallara.ddkg.goods.GoodListActivityTest;
import com.jallara.ddkg.goods.GoodsDetailsActivity;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class IndexFragmentTest {
	@Rule
	public final AppHarness app = new AppHarness();

	@Before
	public void logIn() throws Exception {
		app.logIn("13800000001", "abc123");
	}

	private static int count(MenuActivity activity, int id) {
		GridView grid = (GridView) activity.findViewById(id);
		// A grid without an adapter counts as empty, so waitFor can poll before the first reply
		// arrives.
		return grid.getAdapter() == null ? 0 : grid.getAdapter().getCount();
	}

	/** The text a grid shows in one of its items. */
	private static String text(MenuActivity activity, int grid, int position, int id) {
		GridView view = (GridView) activity.findViewById(grid);
		// Builds a fresh item view from the adapter instead of reading a laid-out child, which
		// works for positions that are not on screen.
		return ((TextView) view.getAdapter().getView(position, null, view).findViewById(id)).getText().toString();
	}

	private static Dialog shown(int id) {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// ShadowDialog remembers dismissed dialogs too, so only a showing one is returned;
			// null when none matches.
			if (dialog.isShowing() && dialog.findViewById(id) != null) {
				return dialog;
			}
		}
		return null;
	}

	@Test
	public void showsTheCountysCategoriesSpecialsAndHotGoodsAndLoadsMore() {
		MenuActivity activity = Robolectric.buildActivity(MenuActivity.class).setup().get();
		// The four parts load independently, so the test waits for every one before asserting.
		app.waitFor(() -> count(activity, R.id.indexCategory) == 3 && count(activity, R.id.special_goodsList) == 3
				&& count(activity, R.id.index_goodsList) == 10
				&& ((ViewPager) activity.findViewById(R.id.viewPager)).getAdapter() != null);

		assertEquals(2, ((ViewPager) activity.findViewById(R.id.viewPager)).getAdapter().getCount());
		assertEquals("武侯区", ((TextView) activity.findViewById(R.id.index_gps)).getText().toString());
		assertEquals("食品饮料", text(activity, R.id.indexCategory, 0, R.id.IndexCateText_1));
		assertEquals("￥99.00", text(activity, R.id.special_goodsList, 0, R.id.newPrice));
		// The old-price slot holds the difference with one decimal: with the offer at 99.00 and
		// 120.00 as in the offers test, that is 21.0.
		assertEquals("可省￥21.0", text(activity, R.id.special_goodsList, 0, R.id.oldPrice));
		assertEquals("气泡水/480ml*15瓶", text(activity, R.id.index_goodsList, 0, R.id.indexGoodsTl));
		assertEquals("￥55.00", text(activity, R.id.index_goodsList, 0, R.id.indexGoodsPrice));
		assertEquals(View.GONE, activity.findViewById(R.id.hootBanner).getVisibility());

		// Load more appends a second page of ten, so the grid grows from 10 to 20.
		activity.findViewById(R.id.index_loadMoreWrap).performClick();
		app.waitFor(() -> count(activity, R.id.index_goodsList) == 20);
		assertEquals("洗衣粉/1.5kg*8袋", text(activity, R.id.index_goodsList, 10, R.id.indexGoodsTl));

		GridView goods = (GridView) activity.findViewById(R.id.index_goodsList);
		// Item 12 lies in the appended page, so its ids come from the second reply.
		goods.performItemClick(goods.getAdapter().getView(12, null, goods), 12, 0);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(GoodsDetailsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1019", next.getStringExtra("goodId"));
		assertEquals("203", next.getStringExtra("gysId"));

		// pulling the page down reloads the first page
		View scroll = activity.findViewById(R.id.index_scroll);
		// Moving from y 100 to 400 is a 300-pixel drag downward, and the up event ends it; the
		// refresh then replaces the 20 goods with the first 10.
		scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 100, 0));
		scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 400, 0));
		scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 400, 0));
		app.waitFor(() -> count(activity, R.id.index_goodsList) == 10);

		// after a refresh, an ordinary scroll keeps what "load more" added
		activity.findViewById(R.id.index_loadMoreWrap).performClick();
		app.waitFor(() -> count(activity, R.id.index_goodsList) == 20);
		// Moving from y 400 to 300 is an upward drag, the opposite of the pull above.
		scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 400, 0));
		scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 300, 0));
		scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 300, 0));
		assertEquals(20, Contains.goodList.size());
	}

	@Test
	public void firstViewAfterLogInChecksTheVersionAndShowsThePromotion() {
		// Setting Contains.isOne makes the page run its first-view checks; the assertions below
		// show the flag is cleared afterwards.
		Contains.isOne = true;
		MenuActivity activity = Robolectric.buildActivity(MenuActivity.class).setup().get();
		app.waitFor(() -> shown(R.id.sure) != null && shown(R.id.alert_tl) != null);

		Dialog update = shown(R.id.sure);
		assertEquals("又出新版本啦，更新内容如下：\n新增抢单提醒\n修复购物车数量显示\n",
				((TextView) update.findViewById(R.id.cantPositions)).getText().toString());
		Dialog promotion = shown(R.id.alert_tl);
		assertEquals("年货节促销", ((TextView) promotion.findViewById(R.id.alert_tl)).getText().toString());
		assertEquals("年货节期间特价商品每单限购，先到先得。",
				((TextView) promotion.findViewById(R.id.cantPositions)).getText().toString());
		// Declining the update closes only the dialog; the activity keeps running.
		update.findViewById(R.id.no).performClick();
		assertFalse(update.isShowing());
		assertFalse(activity.isFinishing());
		assertFalse(Contains.isOne);

		// a current app hears "isexist" and shows no update
		ShadowDialog.reset();
		// Raising the installed versionCode to 2 makes the server answer isexist; the reset just
		// before keeps the first screen's dialogs out of shown().
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(activity.getPackageName()).versionCode = 2;
		Contains.isOne = true;
		MenuActivity current = Robolectric.buildActivity(MenuActivity.class).setup().get();
		IndexFragment index = (IndexFragment) current.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		// rvo holds the version reply; waiting for it as well as the promotion means the missing
		// update dialog is checked after the reply was handled.
		app.waitFor(() -> index.rvo != null && shown(R.id.alert_tl) != null);
		assertEquals("isexist", index.rvo.getSuccess());
		assertNull(shown(R.id.sure));
	}

	/** Pulls the page down far enough to refresh it. */
	private static void pull(MenuActivity activity) {
		View scroll = activity.findViewById(R.id.index_scroll);
		// Same 300-pixel downward drag as in the first test.
		scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 100, 0));
		scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 400, 0));
		scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 400, 0));
	}

	@Test
	public void acceptingTheUpdateFetchesThePackageOverHttps() {
		Contains.isOne = true;
		MenuActivity activity = Robolectric.buildActivity(MenuActivity.class).setup().get();
		app.waitFor(() -> shown(R.id.sure) != null);
		// shown() finds the dialog by its confirm button, which is then clicked.
		shown(R.id.sure).findViewById(R.id.sure).performClick();
		assertEquals("https://www.appstore.example/apk/android_store.apk",
				shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void oneScrollCheckRunsAndStopsWithTheScreen() {
		ActivityController<MenuActivity> screen = Robolectric.buildActivity(MenuActivity.class).setup();
		MenuActivity activity = screen.get();
		app.waitFor(() -> count(activity, R.id.index_goodsList) == 10);
		// Load more runs first so the check under test has been started before the queued
		// callbacks are counted.
		activity.findViewById(R.id.index_loadMoreWrap).performClick();
		app.waitFor(() -> count(activity, R.id.index_goodsList) == 20);
		IndexFragment index = (IndexFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		// Exactly one callback sits on timeAddNum, and destroy leaves none.
		assertEquals(1, AppHarness.queued(index.timeAddNum));
		screen.destroy();
		assertEquals(0, AppHarness.queued(index.timeAddNum));
	}

	@Test
	public void aPullWhileMoreGoodsLoadShowsTheFirstPageOnly() throws Exception {
		MenuActivity activity = Robolectric.buildActivity(MenuActivity.class).setup().get();
		app.waitFor(() -> count(activity, R.id.index_goodsList) == 10);
		// Holds the reply for page 2 of the hot goods: latch 0 opens when the request arrives,
		// latch 1 lets the reply through.
		CountDownLatch[] page2 = GoodListActivityTest.hold(app, "queryGoodsForAndroidIndexForStore", "2");
		activity.findViewById(R.id.index_loadMoreWrap).performClick();
		assertTrue(page2[0].await(10, TimeUnit.SECONDS));
		// The pull starts a first-page reload while page 2 is still held.
		pull(activity);
		// Page 2 answers only after the pull, as a late reply would.
		page2[1].countDown();
		// The spinner gone and at least ten goods shown means both replies have been handled.
		app.waitFor(() -> activity.findViewById(R.id.progressBar1).getVisibility() == View.GONE
				&& count(activity, R.id.index_goodsList) >= 10);
		assertEquals("气泡水/480ml*15瓶", text(activity, R.id.index_goodsList, 0, R.id.indexGoodsTl));
		// Ten goods starting with the first page's first item means the late page 2 was not
		// appended to the refreshed list.
		assertEquals(10, Contains.goodList.size());
	}

	@Test
	public void aPullThatFindsNoHotGoodsSaysSoAndShowsNone() throws Exception {
		MenuActivity activity = Robolectric.buildActivity(MenuActivity.class).setup().get();
		app.waitFor(() -> count(activity, R.id.index_goodsList) == 10);
		// From here every hot-goods query answers an empty array.
		app.wrap("queryGoodsForAndroidIndexForStore", answer -> params -> new JsonArray());
		pull(activity);
		app.waitFor(() -> ShadowToast.showedToast("该城市没有热门商品"));
		// The grid is emptied rather than keeping the ten goods from before the pull.
		assertEquals(0, count(activity, R.id.index_goodsList));
	}
}
