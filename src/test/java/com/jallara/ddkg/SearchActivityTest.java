/*
 * Tests the search screen. It types a term, taps search and checks three things: the goods list
 * screen is started with the term, the term is saved through SearchListDao, and the history list
 * shows past terms, searches again from a row and clears. open() waits for the search button's
 * click listener because the screen sets it up after setup returns.
 */
package com.jallara.ddkg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.jallara.ddkg.db.SearchListDao;
import com.jallara.ddkg.goods.GoodListActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
	@Rule
	public final AppHarness app = new AppHarness();

	private SearchActivity open() {
		SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
		View search = activity.findViewById(R.id.search_search);
		// Clicking before the listener exists would start nothing and make the next started
		// activity null.
		app.waitFor(() -> shadowOf(search).getOnClickListener() != null);
		return activity;
	}

	private Intent search(String term) {
		SearchActivity activity = open();
		((EditText) activity.findViewById(R.id.search_activityTitle)).setText(term);
		// The started intent is read right after the click; each call builds a new screen, so a
		// test can search several times.
		activity.findViewById(R.id.search_search).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void savesTheTermAndOpensItsGoods() {
		Intent next = search("水");
		assertEquals(GoodListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("水", next.getStringExtra("seachCon"));
		// With one search in this test, the saved history holds only this term at index 0.
		assertEquals("水", new SearchListDao(RuntimeEnvironment.getApplication()).queryAllSearch().get(0).getSearch_con());
	}

	@Test
	public void historyListsPastTermsSearchesAgainAndClears() {
		search("水");
		search("可乐");
		SearchActivity activity = open();
		ListView history = activity.findViewById(R.id.search_history);
		// Two searches give two rows, and the clear button is shown while history exists.
		assertEquals(2, history.getAdapter().getCount());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.clearHistory).getVisibility());

		// Row 1 holds the second term searched, so tapping it searches for that term again.
		CategoryActivityTest.tap(history, 1);
		assertEquals("可乐", shadowOf(activity).getNextStartedActivity().getStringExtra("seachCon"));

		activity.findViewById(R.id.clearHistory).performClick();
		assertTrue(new SearchListDao(activity).queryAllSearch().isEmpty());
		// Clearing empties the saved history and hides the list view itself, not just its rows.
		assertEquals(View.GONE, history.getVisibility());
	}
}
