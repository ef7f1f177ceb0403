package com.jallara.ddkg.goods;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jallara.ddkg.AppHarness;
import com.jallara.ddkg.CategoryActivityTest;
import com.jallara.ddkg.MenuActivity;
import com.jallara.ddkg.R;
import com.jallara.ddkg.SearchActivity;
import com.jallara.ddkg.contains.Contains;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GoodListActivityTest {
	@Rule
	public final AppHarness app = new AppHarness();

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private GoodListActivity open(String extra, String value, String shown) {
		GoodListActivity activity = Robolectric.buildActivity(GoodListActivity.class,
				new Intent().putExtra(extra, value).putExtra("cateName", value)).setup().get();
		app.waitFor(() -> text(activity, R.id.now_goodsNum).equals(shown));
		return activity;
	}

	@Test
	public void listsACategorysGoodsAddsARowToTheCartAndOpensDetailsAndCart() throws Exception {
		app.logIn("13800000001", "abc123");
		GoodListActivity activity = open("cateId", "121", "9/9");
		ListView list = activity.findViewById(R.id.goodsList);
		assertEquals("天然饮用水", CategoryActivityTest.row(list, 0, R.id.recommendListName));
		assertEquals("￥28.80", CategoryActivityTest.row(list, 0, R.id.recommendPrice));
		assertEquals(View.GONE, activity.findViewById(R.id.index_loadMoreWrap).getVisibility());

		list.getAdapter().getView(1, null, list).findViewById(R.id.cate_joinCart).performClick();
		assertEquals("矿泉水", Contains.carVo.getGoodsList().get(0).getGoodInfoName());
		assertEquals("1", text(activity, R.id.goodsDetalsNum));

		// the search icon leaves the rows' goods in place for the way back
		activity.findViewById(R.id.goodsList_search).performClick();
		assertEquals(SearchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		CategoryActivityTest.tap(list, 1);
		Intent details = shadowOf(activity).getNextStartedActivity();
		assertEquals(GoodsDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("1006", details.getStringExtra("goodId"));
		assertEquals("201", details.getStringExtra("gysId"));

		activity.findViewById(R.id.goodsDetals_cart).performClick();
		Intent cart = shadowOf(activity).getNextStartedActivity();
		assertEquals(MenuActivity.class.getName(), cart.getComponent().getClassName());
		assertEquals("cart", cart.getStringExtra("activityName"));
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
		assertEquals("气泡水", CategoryActivityTest.row(activity.findViewById(R.id.goodsList), 10, R.id.recommendListName));

		more.performClick();
		assertEquals("已经木有更多的商品了", ShadowToast.getTextOfLatestToast());
		assertEquals(11, Contains.goodsList.size());
	}

	@Test
	public void findsOnlyGoodsOnSaleInTheStoresCounty() throws Exception {
		app.logIn("13800000003", "abc123");
		GoodListActivity activity = Robolectric.buildActivity(GoodListActivity.class,
				new Intent().putExtra("seachCon", "米")).setup().get();
		app.waitFor(() -> activity.findViewById(R.id.goodListIsNull).getVisibility() == View.VISIBLE);
		assertEquals("该分类没有商品", ShadowToast.getTextOfLatestToast());
		app.logIn("13800000001", "abc123");
		open("seachCon", "米", "2/2");
	}
}
