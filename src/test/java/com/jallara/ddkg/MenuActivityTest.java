/*
 * Tests the bottom-menu screen under Robolectric with a store logged in before each test. Each
 * check builds the screen through open(), which can pass an "activityName" extra. It then clicks
 * tabs or presses back and reads the result through assertOnTab(), which checks the fragment in
 * the container and the label colours. The three tab arrays are parallel and indexed by tab
 * position 0 to 4, so a row in each must stay in the same order.
 */
package com.jallara.ddkg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.jallara.ddkg.cart.CartFragment;
import com.jallara.ddkg.contains.Contains;
import com.jallara.ddkg.index.IndexFragment;
import com.jallara.ddkg.login.LoginActivity;
import com.jallara.ddkg.member.MemberFragment;
import com.jallara.ddkg.order.OrderListFrament;
import com.jallara.ddkg.order.RobOrderFrament;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {
	/**
	 * A new harness is made for each test, so logins and cart state are not carried between tests.
	 */
	@Rule
	public final AppHarness app = new AppHarness();

	/**
	 * Clickable tab views, ordered like TEXTS and FRAGMENTS.
	 */
	private static final int[] TABS = { R.id.indexBottom_index, R.id.indexBottom_robOrder, R.id.indexBottom_order,
			R.id.indexBottom_cart, R.id.indexBottom_member };
	private static final int[] TEXTS = { R.id.btMenu_indexText, R.id.btMenu_irobOrderText, R.id.btMenu_orderText,
			R.id.btMenu_cartText, R.id.btMenu_memberText };
	private static final Class<?>[] FRAGMENTS = { IndexFragment.class, RobOrderFrament.class, OrderListFrament.class,
			CartFragment.class, MemberFragment.class };

	/**
	 * Runs before each test, so every screen here starts logged in unless a test clears the store
	 * itself.
	 */
	@Before
	public void logIn() throws Exception {
		app.logIn("13800000001", "abc123");
	}

	/**
	 * A null name leaves the extra out, which the tests expect to open the home tab (index 0).
	 */
	private MenuActivity open(String activityName) {
		Intent intent = new Intent();
		if (activityName != null) {
			intent.putExtra("activityName", activityName);
		}
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, intent).setup().get();
		// Runs work posted to the main thread during setup, such as fragment transactions, before
		// any assertion reads the screen.
		shadowOf(Looper.getMainLooper()).idle();
		return menu;
	}

	/** The tab shows its fragment, its text is white and every other tab's text is grey. */
	private void assertOnTab(MenuActivity menu, int tab) {
		// Idles again because a tab click may post its fragment change rather than apply it at
		// once.
		shadowOf(Looper.getMainLooper()).idle();
		Fragment shown = menu.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		assertEquals(FRAGMENTS[tab], shown.getClass());
		for (int i = 0; i < TEXTS.length; i++) {
			int color = ((TextView) menu.findViewById(TEXTS[i])).getCurrentTextColor();
			// Index i is the one tab expected in white; all four others must be grey, so a label
			// left highlighted from a previous tab fails here.
			assertEquals(menu.getResources().getColor(i == tab ? R.color.white : R.color.color_666666), color);
		}
	}

	/**
	 * Returns the exit dialog, found by its confirm button among the dialogs shown, or null once
	 * it is no longer showing.
	 */
	private Dialog outDialog() {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && dialog.findViewById(R.id.sureOut) != null) {
				return dialog;
			}
		}
		return null;
	}

	@Test
	public void switchesTabsReturnsHomeOnBackAndLeavesFromHome() {
		// Built before the menu so the final assertion can show that confirming the exit also
		// finishes other open screens.
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		MenuActivity menu = open(null);
		assertOnTab(menu, 0);
		for (int tab : new int[] { 1, 2, 3, 4 }) {
			menu.findViewById(TABS[tab]).performClick();
			assertOnTab(menu, tab);
			// NOW_FRAGMENT counts from 1, so tab index 1 gives 2 and tab 4 gives 5.
			assertEquals(tab + 1, MenuActivity.NOW_FRAGMENT);
		}
		// Clicking the current tab again must leave it shown with the same colours.
		menu.findViewById(TABS[4]).performClick();
		assertOnTab(menu, 4);
		menu.findViewById(TABS[2]).performClick();
		assertEquals(View.VISIBLE, menu.findViewById(R.id.return_top).getVisibility());

		// Back from a tab other than home returns to home rather than leaving, and hides the
		// return-to-top button.
		menu.onBackPressed();
		assertOnTab(menu, 0);
		assertEquals(View.GONE, menu.findViewById(R.id.return_top).getVisibility());

		// Back on home opens the exit dialog instead of finishing; declining closes it and keeps
		// the screen.
		menu.onBackPressed();
		outDialog().findViewById(R.id.noOut).performClick();
		assertNull(outDialog());
		assertFalse(menu.isFinishing());
		menu.onBackPressed();
		outDialog().findViewById(R.id.sureOut).performClick();
		assertTrue(menu.isFinishing());
		assertTrue(search.isFinishing());
	}

	@Test
	public void startsOnTheNamedTabAndSendsALoggedOutStoreToLogIn() {
		// Each extra value maps to its tab: "cart" 3, "order" 2, "member" 4, "toRobOrder" 1.
		assertOnTab(open("cart"), 3);
		assertOnTab(open("order"), 2);
		assertOnTab(open("member"), 4);
		assertOnTab(open("toRobOrder"), 1);

		MenuActivity menu = open(null);
		// Clearing the stored store info makes the app treat the user as logged out.
		Contains.stvo = null;
		menu.findViewById(R.id.indexBottom_order).performClick();
		Intent next = shadowOf(menu).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// The order tab passes its own name on, so the login screen knows where to return; the
		// menu stays on the home fragment.
		assertEquals("order", next.getStringExtra("activityName"));
		assertEquals(IndexFragment.class,
				menu.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getClass());
	}
}
