/*
 * Robolectric tests drive the login screen against the AppHarness backend and the app's SQLite
 * store. typeAndLogIn() fills both fields and taps the button, and nextStarted() polls until a
 * screen starts its next activity. The tests cover a login that saves its row so the next launch
 * logs in by itself, the refusal messages for a wrong password, a member without a store and an
 * empty field, and a saved login kept through the upgrade of a version-3 database.
 */
package com.jallara.ddkg.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;

import com.jallara.ddkg.AppHarness;
import com.jallara.ddkg.MenuActivity;
import com.jallara.ddkg.R;
import com.jallara.ddkg.contains.Contains;
import com.jallara.ddkg.db.DBAdapter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	@Rule
	public final AppHarness app = new AppHarness();

	private LoginActivity typeAndLogIn(String user, String pass) {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.login_user)).setText(user);
		((EditText) activity.findViewById(R.id.login_pass)).setText(pass);
		activity.findViewById(R.id.login_bt).performClick();
		return activity;
	}

	private Intent nextStarted(Activity activity) {
		// A one-element array lets the lambda keep the intent, since getNextStartedActivity
		// removes it from the queue and a second call would return null.
		Intent[] next = new Intent[1];
		app.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	@Test
	public void logsInSavesTheRowAndLogsInByItselfNextTime() {
		LoginActivity activity = typeAndLogIn("13800000001", "abc123");

		assertEquals(MenuActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
		// Login fills the static Contains.stvo with the store's name and county id.
		assertEquals("城南便利店", Contains.stvo.getStoreName());
		assertEquals(510107, Contains.stvo.getCountyId());
		DBAdapter db = new DBAdapter(activity).open();
		Cursor rows = db.getAllContacts();
		rows.moveToFirst();
		// In the ddkg_store layout written out in the upgrade test, counting id as 0, index 7 is
		// storePass and index 8 userName.
		assertEquals("13800000001", rows.getString(8));
		assertEquals("abc123", rows.getString(7));
		db.close();

		// Clearing the session leaves only the saved row, so the second screen can only log in
		// from the database.
		Contains.stvo = null;
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(MenuActivity.class.getName(), nextStarted(again).getComponent().getClassName());
		assertEquals("城南便利店", Contains.stvo.getStoreName());
	}

	@Test
	public void refusesWrongPasswordsMembersWithoutStoreAndEmptyFields() {
		typeAndLogIn("13800000001", "wrong1");
		// The refusal arrives as an alert once the server replies, hence the wait.
		app.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("账号或者密码有误", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// Reset so the next wait sees the second alert instead of the first.
		ShadowAlertDialog.reset();
		typeAndLogIn("13800000002", "abc123");
		app.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("该账号不是店铺账号", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		LoginActivity empty = typeAndLogIn("13800000001", "");
		// Empty fields are refused before any request, so the toast is there without waiting and
		// nothing is started.
		assertEquals("账号密码不能为空", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(empty).getNextStartedActivity());
	}

	@Test
	public void anUpdateKeepsTheSavedLoginOfAnOlderDatabase() {
		// Writes a version-3 database holding the login table and one row before the app opens it,
		// so the app's helper has to upgrade it.
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(
				RuntimeEnvironment.getApplication().getDatabasePath("ddkg_store.db"), null);
		old.execSQL("create table ddkg_store(id integer primary key autoincrement, storeName text not null,storeId text not null,province text not null,city text not null,county text not null,storeFlagCode text not null,storePass text not null,userName text not null);");
		old.execSQL("create table search_list(id integer primary key autoincrement,search_con text not null);");
		old.execSQL("insert into ddkg_store(storeName,storeId,province,city,county,storeFlagCode,storePass,userName) values ('城南便利店','101','四川省','成都市','武侯区','ST0101','abc123','13800000001')");
		old.setVersion(3);
		old.close();

		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Logging in by itself shows that the row survived the upgrade.
		assertEquals(MenuActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
		assertEquals("城南便利店", Contains.stvo.getStoreName());
	}
}
