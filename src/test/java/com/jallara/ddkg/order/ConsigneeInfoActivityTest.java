/*
 * Tests the store's shipping-address screens under Robolectric: the address list, the add and edit
 * form, the three-level region picker, and the order screen's address view. Robolectric records
 * started activities without launching them. Each test therefore takes the intent a screen started
 * from its shadow, builds the next activity from it, and hands picker results back by hand. Server
 * state is checked by posting to the address endpoint for store 101. Waits poll through the
 * harness because loads finish asynchronously.
 */
package com.jallara.ddkg.order;

import static com.jallara.ddkg.cart.CartFragmentTest.RICE;
import static com.jallara.ddkg.cart.CartFragmentTest.putInCart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.JsonArray;
import com.jallara.ddkg.AppHarness;
import com.jallara.ddkg.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConsigneeInfoActivityTest {
	@Rule
	public final AppHarness app = new AppHarness();

	private Intent next(Activity activity) {
		// A one-slot array lets the lambda store the intent; getNextStartedActivity removes what
		// it returns, so each call consumes one started intent.
		Intent[] next = new Intent[1];
		app.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	private ConsigneeInfoActivity openList(int rows) {
		ConsigneeInfoActivity list = Robolectric.buildActivity(ConsigneeInfoActivity.class).setup().get();
		ListView view = list.findViewById(R.id.consigneeInfo_list);
		// getChildCount counts only laid-out rows, so this expects every row to be on screen.
		app.waitFor(() -> view.getChildCount() == rows);
		return list;
	}

	/** Taps a row of one of the address lists. */
	private static void tap(Activity activity, int listId, int row) {
		ListView list = activity.findViewById(listId);
		// getChildAt(row) matches the adapter position only while the list is scrolled to the top.
		list.performItemClick(list.getChildAt(row), row, 0);
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private String addresses() throws Exception {
		return app.post("queryStoreShippAddressforAndroid", "storeId=101");
	}

	@Test
	public void addsEditsChoosesAndDeletesAnAddress() throws Exception {
		app.logIn("13800000001", "abc123");
		ConsigneeInfoActivity list = openList(2);
		list.findViewById(R.id.new_consigneeInfo).performClick();
		AddAddressActivity add = Robolectric.buildActivity(AddAddressActivity.class, next(list)).setup().get();
		add.findViewById(R.id.addAddress_address).performClick();
		// The region field starts the picker for a result with request code 1.
		ShadowActivity.IntentForResult picker = shadowOf(add).getNextStartedActivityForResult();
		shadowOf(add).getNextStartedActivity(); // the picker's start, so that next() waits for what the submit starts
		assertEquals(1, picker.requestCode);
		AddressSelectorActivity selector = Robolectric.buildActivity(AddressSelectorActivity.class, picker.intent).setup().get();
		ListView regions = selector.findViewById(R.id.addressList);
		// Each level reloads the list; the wait checks that the first row names the expected
		// region before tapping it, so a tap never lands on the previous level's rows.
		for (String region : new String[] { "四川省", "成都市", "武侯区" }) {
			app.waitFor(() -> regions.getChildCount() > 0
					&& ((TextView) regions.getChildAt(0).findViewById(R.id.addressList_address)).getText().toString().equals(region));
			tap(selector, R.id.addressList, 0);
		}
		// Hands the selector's result code and intent back to the form as if the picker had
		// finished.
		shadowOf(add).receiveResult(picker.intent, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
		// Each chosen level is appended followed by a space, which is why the text ends with one.
		assertEquals("四川省 成都市 武侯区 ", ((TextView) add.findViewById(R.id.addAddress_address)).getText().toString());
		type(add, R.id.addAddress_name, "赵敏");
		type(add, R.id.addAddress_addressInfo, "高升桥路9号");
		type(add, R.id.addAddress_tell, "13700000009");
		((ToggleButton) add.findViewById(R.id.addAddressDefaultOk)).setChecked(true);
		// Submitting returns to the list; with the toggle checked, the new address comes back as
		// id 4 and is the only one with defaultFlag 1.
		add.findViewById(R.id.addAddressSubmit).performClick();
		assertEquals(ConsigneeInfoActivity.class.getName(), next(add).getComponent().getClassName());
		assertEquals("[{\"shippAddressId\":1,\"province\":\"四川省\",\"city\":\"成都市\",\"county\":\"武侯区\",\"detailAddress\":\"科华北路12号\",\"shippName\":\"张伟\",\"phoneNumber\":\"13800000001\",\"defaultFlag\":2},"
				+ "{\"shippAddressId\":2,\"province\":\"四川省\",\"city\":\"成都市\",\"county\":\"武侯区\",\"detailAddress\":\"武侯祠大街8号\",\"shippName\":\"李娜\",\"phoneNumber\":\"13900000001\",\"defaultFlag\":2},"
				+ "{\"shippAddressId\":4,\"province\":\"四川省\",\"city\":\"成都市\",\"county\":\"武侯区\",\"detailAddress\":\"高升桥路9号\",\"shippName\":\"赵敏\",\"phoneNumber\":\"13700000009\",\"defaultFlag\":1}]", addresses());

		list = openList(3);
		// In edit mode a row tap opens the form, titled 编辑, for that address instead of choosing
		// it.
		list.findViewById(R.id.consigneeInfo_edit).performClick();
		tap(list, R.id.consigneeInfo_list, 2);
		AddAddressActivity edit = Robolectric.buildActivity(AddAddressActivity.class, next(list)).setup().get();
		assertEquals("编辑", ((TextView) edit.findViewById(R.id.addAddress_tl)).getText().toString());
		type(edit, R.id.addAddress_name, "赵敏敏");
		edit.findViewById(R.id.addAddressSubmit).performClick();
		// Waiting for the form's next intent lets the update finish before the toast is read.
		next(edit);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

		list = openList(3);
		tap(list, R.id.consigneeInfo_list, 2);
		// Outside edit mode a tap starts the order screen; rice goes into the cart before that
		// screen is built from the intent, and the screen shows the edited name.
		putInCart(RICE, 1);
		SureOrderActivity order = Robolectric.buildActivity(SureOrderActivity.class, next(list)).setup().get();
		assertEquals("赵敏敏", ((TextView) order.findViewById(R.id.sureOrderUserName)).getText().toString());
		assertEquals("高升桥路9号", ((TextView) order.findViewById(R.id.sureOrderAdressInfo)).getText().toString());

		list = openList(3);
		list.findViewById(R.id.consigneeInfo_edit).performClick();
		// Deleting goes through the separate consigneeInfo_editList; afterwards the row is gone
		// from the screen and, since indexOf also matches 赵敏敏, from the server.
		tap(list, R.id.consigneeInfo_editList, 2);
		app.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, ((ListView) list.findViewById(R.id.consigneeInfo_list)).getAdapter().getCount());
		assertEquals(-1, addresses().indexOf("赵敏"));
	}

	@Test
	public void aFailedDeleteShowsTheServersAddressesAgain() throws Exception {
		app.logIn("13800000001", "abc123");
		ConsigneeInfoActivity list = openList(2);
		// Address 2 is deleted on the server first, so the screen still shows it and its delete
		// fails; the screen then reloads, leaving only 张伟.
		app.post("deleteStoreShippAddressforAndroid", "shippAddressId=2");
		list.findViewById(R.id.consigneeInfo_edit).performClick();
		tap(list, R.id.consigneeInfo_editList, 1);
		app.waitFor(() -> "删除失败".equals(ShadowToast.getTextOfLatestToast()));
		ListView rows = list.findViewById(R.id.consigneeInfo_list);
		app.waitFor(() -> rows.getAdapter().getCount() == 1);
		assertEquals("张伟", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.InfoListName)).getText().toString());
	}

	@Test
	public void tapsOnARegionLevelThatFailedToLoadAreIgnored() throws Exception {
		JsonArray regions = app.table("regions");
		// Runs backwards so that removing an element does not shift the ones still to be checked;
		// every region whose pid is 510000 is removed.
		for (int i = regions.size() - 1; i >= 0; i--) {
			if (regions.get(i).getAsJsonObject().get("pid").getAsInt() == 510000) {
				regions.remove(i);
			}
		}
		AddressSelectorActivity selector = Robolectric.buildActivity(AddressSelectorActivity.class).setup().get();
		ListView rows = selector.findViewById(R.id.addressList);
		app.waitFor(() -> rows.getChildCount() == 2);
		// The tap on row 0 asks for a level with no rows and gets a toast; the later tap on row 1
		// is still recorded in nowSelect, and the selector stays open.
		tap(selector, R.id.addressList, 0);
		app.waitFor(() -> "无法获取地址信息".equals(ShadowToast.getTextOfLatestToast()));
		tap(selector, R.id.addressList, 1);
		assertEquals("当前选择：四川省 ", ((TextView) selector.findViewById(R.id.nowSelect)).getText().toString());
		assertFalse(selector.isFinishing());
	}

	@Test
	public void refusesBadFormsAndOffersToAddWhenThereIsNoAddress() throws Exception {
		// Uses another account for the form checks and the no-address case.
		app.logIn("13800000003", "abc123");
		AddAddressActivity add = Robolectric.buildActivity(AddAddressActivity.class).setup().get();
		type(add, R.id.addAddress_name, "王强");
		type(add, R.id.addAddress_addressInfo, "红星路1号");
		// A phone starting with 12 is refused, and so is the short street 红星路 once the phone is
		// fixed: two toasts and no navigation.
		type(add, R.id.addAddress_tell, "12800000003");
		add.findViewById(R.id.addAddressSubmit).performClick();
		assertEquals("对不起您输入的内容有误!", ShadowToast.getTextOfLatestToast());
		type(add, R.id.addAddress_tell, "13800000003");
		type(add, R.id.addAddress_addressInfo, "红星路");
		add.findViewById(R.id.addAddressSubmit).performClick();
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals("对不起您输入的内容有误!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(add).getNextStartedActivity());

		// With address 3 deleted, the order screen shows its no-address view and keeps submit
		// disabled, and tapping that view opens the add form.
		app.post("deleteStoreShippAddressforAndroid", "shippAddressId=3");
		putInCart(RICE, 1);
		SureOrderActivity order = Robolectric.buildActivity(SureOrderActivity.class).setup().get();
		View none = order.findViewById(R.id.sureOrderNoAdress);
		app.waitFor(() -> none.getVisibility() == View.VISIBLE);
		assertEquals(false, order.findViewById(R.id.sureOrderSubmit).isEnabled());
		none.performClick();
		assertEquals(AddAddressActivity.class.getName(), shadowOf(order).getNextStartedActivity().getComponent().getClassName());
	}
}
