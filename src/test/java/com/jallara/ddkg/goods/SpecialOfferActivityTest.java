package com.jallara.ddkg.goods;

import static com.jallara.ddkg.CategoryActivityTest.row;
import static com.jallara.ddkg.CategoryActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jallara.ddkg.AppHarness;
import com.jallara.ddkg.R;
import com.jallara.ddkg.contains.Contains;
import com.jallara.ddkg.entity.GoodsCategoryEntity;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SpecialOfferActivityTest {
	@Rule
	public final AppHarness app = new AppHarness();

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
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("原味瓜子", row(list, 0, R.id.recommendListName));
		assertEquals("￥99.00", row(list, 0, R.id.recommendPrice));
		assertEquals("￥120.00", row(list, 0, R.id.oldPrice));

		activity.findViewById(R.id.category).performClick();
		tap((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.cateList), 1);
		assertEquals("特价专区/粮油调味", ((TextView) activity.findViewById(R.id.goodsList_tl)).getText().toString());
		app.waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("菜籽油", row(list, 0, R.id.recommendListName));

		tap(list, 0);
		Intent details = shadowOf(activity).getNextStartedActivity();
		assertEquals(GoodsDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("1011", details.getStringExtra("goodId"));
		assertEquals("202", details.getStringExtra("gysId"));
		assertEquals("SpecialOfferActivity", details.getStringExtra("activityName"));
	}
}
