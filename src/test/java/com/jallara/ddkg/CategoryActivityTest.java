/*
 * Drives CategoryActivity through Robolectric against AppHarness's fresh server, checking the
 * level-by-level browsing and one failed third-level request. Each test waits with waitFor, since
 * the lists fill from server answers handled on the main looper.
 */
package com.jallara.ddkg;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AbsListView;
import android.widget.TextView;

import com.jallara.ddkg.goods.GoodListActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CategoryActivityTest {
	@Rule
	public final AppHarness app = new AppHarness();

	/** The text a list's row shows in the view with that id. */
	public static String row(AbsListView list, int position, int id) {
		// Builds a fresh row view from the adapter rather than reading the one on screen.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	/** A tap on a list's row. */
	public static void tap(AbsListView list, int position) {
		// Passes the position as both position and id, with a freshly built row as the clicked
		// view.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	@Test
	public void aFailedThirdLevelLoadSaysSoAndShowsNoItems() throws Exception {
		app.wrap("queryCategory4Android", answer -> params -> {
			// Only the request for category 12 fails; the others get the server's normal answer,
			// so the screen's first load still succeeds.
			if ("12".equals(params.get("goodsCategoryId"))) {
				throw new IllegalStateException("down");
			}
			return answer.answer(params);
		});
		CategoryActivity activity = Robolectric.buildActivity(CategoryActivity.class,
				new Intent().putExtra("cateId", "1").putExtra("cateName", "食品饮料")).setup().get();
		AbsListView two = activity.findViewById(R.id.cate_cateTwo);
		AbsListView three = activity.findViewById(R.id.indexCategory);
		app.waitFor(() -> three.getAdapter() != null);
		tap(two, 1);
		// The test treats the third-level list becoming visible as the sign that the failed answer
		// was handled.
		app.waitFor(() -> three.getVisibility() == android.view.View.VISIBLE);
		assertEquals("请检查你的网络是否正常", ShadowToast.getTextOfLatestToast());
		assertEquals(0, three.getAdapter().getCount());
	}

	@Test
	public void showsSecondLevelThenTheTappedOnesThirdLevelAndOpensItsGoods() {
		Intent intent = new Intent().putExtra("cateId", "1").putExtra("cateName", "食品饮料");
		CategoryActivity activity = Robolectric.buildActivity(CategoryActivity.class, intent).setup().get();
		AbsListView two = activity.findViewById(R.id.cate_cateTwo);
		AbsListView three = activity.findViewById(R.id.indexCategory);
		// A non-null third-level adapter marks the first load as done; before any tap, that list
		// already holds items.
		app.waitFor(() -> three.getAdapter() != null);
		assertEquals("食品饮料", ((TextView) activity.findViewById(R.id.category_tl)).getText().toString());
		assertEquals(2, two.getAdapter().getCount());
		assertEquals("酒水饮料", row(two, 1, R.id.cateTwo_name));
		assertEquals("坚果炒货", row(three, 1, R.id.IndexCateText_1));

		tap(two, 1);
		// Waits on the text rather than the adapter, which is already set, to see the new third
		// level arrive.
		app.waitFor(() -> row(three, 0, R.id.IndexCateText_1).equals("饮用水"));
		tap(three, 0);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(GoodListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("121", next.getStringExtra("cateId"));
		assertEquals("饮用水", next.getStringExtra("cateName"));
	}
}
