/*
 * Walks the registration, store binding and password recovery screens through Robolectric against
 * the app's test harness, following each screen to the next by the intent it starts. The helpers
 * chain the steps. codeScreen types a phone and asks for a code, passCode types that code back and
 * moves on, passwordScreen fills the password form, and logIn tries an account. Registration and
 * recovery share the phone and code screens, and an activityName extra of "changePass" switches
 * them to recovery. Failure cases check the toast or alert text and check that no screen was
 * started.
 */
package com.jallara.ddkg.reg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.jallara.ddkg.AppHarness;
import com.jallara.ddkg.MenuActivity;
import com.jallara.ddkg.R;
import com.jallara.ddkg.codescan.MipcaActivityCapture;
import com.jallara.ddkg.contains.Contains;
import com.jallara.ddkg.login.LoginActivity;
import com.jallara.ddkg.member.ChangePassActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RegisterAndRecoverTest {
	@Rule
	public final AppHarness app = new AppHarness();

	/**
	 * getNextStartedActivity removes the intent it returns, so each started screen can be read
	 * only once.
	 */
	private Intent nextStarted(Activity activity, Class<?> expected) {
		Intent[] next = new Intent[1];
		app.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		assertEquals(expected.getName(), next[0].getComponent().getClassName());
		return next[0];
	}

	private <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private String alertMessage() {
		app.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		// Resetting makes the next call wait for a new alert instead of returning this one again.
		ShadowAlertDialog.reset();
		return message;
	}

	private String toastAfter(Runnable action) {
		// Cleared first, so the wait ends on the toast this action produced and not on one left by
		// an earlier step.
		ShadowToast.reset();
		action.run();
		app.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Types the phone on the first screen and goes on to the code screen. */
	private RegOneGetCardActivity codeScreen(Intent first, String phone) {
		RegFirstSetupActivity setup = open(RegFirstSetupActivity.class, first);
		type(setup, R.id.reg_first_tel, phone);
		setup.findViewById(R.id.reg_first_goto).performClick();
		RegOneGetCardActivity card = open(RegOneGetCardActivity.class, nextStarted(setup, RegOneGetCardActivity.class));
		card.findViewById(R.id.reg_one_card).performClick();
		// The code request is asynchronous; once randCode is set, passCode can type it back.
		app.waitFor(() -> ReflectionHelpers.getField(card, "randCode") != null);
		return card;
	}

	/** Types the code the server sent and goes on. */
	private Intent passCode(RegOneGetCardActivity card, Class<?> next) {
		type(card, R.id.reg_one_cardIn, ReflectionHelpers.getField(card, "randCode"));
		card.findViewById(R.id.reg_one_goto).performClick();
		return nextStarted(card, next);
	}

	private LoginActivity logIn(String user, String pass) {
		LoginActivity login = open(LoginActivity.class, new Intent());
		type(login, R.id.login_user, user);
		type(login, R.id.login_pass, pass);
		login.findViewById(R.id.login_bt).performClick();
		return login;
	}

	/**
	 * The agree box is a parameter so that a test can check the refusal when it is left unticked.
	 */
	private RegTwoOkActivity passwordScreen(Intent intent, String pass, String repeat, boolean agree) {
		RegTwoOkActivity two = open(RegTwoOkActivity.class, intent);
		type(two, R.id.reg_two_pass, pass);
		type(two, R.id.reg_two_passRe, repeat);
		((CheckBox) two.findViewById(R.id.reg_angree)).setChecked(agree);
		return two;
	}

	private static Intent phone(String memberTell) {
		return new Intent().putExtra("memberTell", memberTell);
	}

	@Test
	public void registersBindsTheStoreAndLogsInWithTheNewAccount() {
		LoginActivity start = open(LoginActivity.class, new Intent());
		start.findViewById(R.id.login_toReg).performClick();
		RegOneGetCardActivity card = codeScreen(nextStarted(start, RegFirstSetupActivity.class), "13900000009");
		assertEquals("13900000009", card.getIntent().getStringExtra("memberTell"));

		RegTwoOkActivity two = passwordScreen(passCode(card, RegTwoOkActivity.class), "newshop1", "newshop1", true);
		two.findViewById(R.id.referrerId_getTo).performClick();
		Intent scan = nextStarted(two, MipcaActivityCapture.class);
		// The scan result carries a "refer:" prefix, which the screen strips before it fills the
		// referrer field.
		shadowOf(two).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "refer:13800000001"));
		assertEquals("13800000001", ((EditText) two.findViewById(R.id.referrerIdText)).getText().toString());
		two.findViewById(R.id.reg_two_bt).performClick();

		Intent bind = nextStarted(two, RegFinishActicity.class);
		// The new member's id from registration is passed to the binding screen as a string extra.
		assertEquals("4", bind.getStringExtra("memberId"));
		RegFinishActicity finish = open(RegFinishActicity.class, bind);
		type(finish, R.id.soleCode, "ST0103");
		// Binding ST0103 gives the new member a store; the server answers a login with store
		// details only for members who have a store, so the login below needs this step.
		assertEquals("注册成功", toastAfter(() -> finish.findViewById(R.id.reg_first_goto).performClick()));
		nextStarted(finish, LoginActivity.class);

		// The new account logs in with its chosen password and lands on the menu, with the store
		// bound above.
		nextStarted(logIn("13900000009", "newshop1"), MenuActivity.class);
		assertEquals("武侯好邻居", Contains.stvo.getStoreName());
	}

	@Test
	public void recoversAPasswordSoOnlyTheNewOneLogsIn() {
		LoginActivity start = open(LoginActivity.class, new Intent());
		// The forgotten-password link opens the same first screen as registration, in recovery
		// mode, and the code screen shows that mode in its title.
		start.findViewById(R.id.login_forgetPass).performClick();
		RegOneGetCardActivity card = codeScreen(nextStarted(start, RegFirstSetupActivity.class), "13800000001");
		assertEquals("找回密码", ((TextView) card.findViewById(R.id.reg_one_activityTitle)).getText().toString());

		ChangePassActivity change = open(ChangePassActivity.class, passCode(card, ChangePassActivity.class));
		type(change, R.id.changePass_pass, "fresh_99");
		type(change, R.id.changePass_passRe, "fresh_99");
		assertEquals("成功找回密码", toastAfter(() -> change.findViewById(R.id.changePass_bt).performClick()));
		nextStarted(change, LoginActivity.class);

		// The old password must now be refused, and that message comes as an alert, not a toast.
		logIn("13800000001", "abc123");
		assertEquals("账号或者密码有误", alertMessage());
		nextStarted(logIn("13800000001", "fresh_99"), MenuActivity.class);
		assertEquals("城南便利店", Contains.stvo.getStoreName());
	}

	@Test
	public void phoneNumbersMustBeWellFormedNewToRegisterAndKnownToRecover() {
		RegFirstSetupActivity reg = open(RegFirstSetupActivity.class, new Intent());
		// Eleven digits but a "12" prefix, so the format check rejects it.
		type(reg, R.id.reg_first_tel, "12345678901");
		reg.findViewById(R.id.reg_first_goto).performClick();
		assertEquals("12345678901手机号码格式不正确！", ShadowToast.getTextOfLatestToast());

		type(reg, R.id.reg_first_tel, "13800000002");
		reg.findViewById(R.id.reg_first_goto).performClick();
		assertEquals("该手机号已被注册", alertMessage());

		// The changePass extra reverses the check: recovery needs a number that is already
		// registered, so an unknown one is refused.
		RegFirstSetupActivity recover = open(RegFirstSetupActivity.class, new Intent().putExtra("activityName", "changePass"));
		type(recover, R.id.reg_first_tel, "13900000009");
		recover.findViewById(R.id.reg_first_goto).performClick();
		assertEquals("该手机号还未注册", alertMessage());
		assertNull(shadowOf(reg).getNextStartedActivity());
		assertNull(shadowOf(recover).getNextStartedActivity());
	}

	@Test
	public void aNumberStartingWith16Or19CanRegister() {
		// The format rule must let a 19 prefix through to the code screen.
		RegOneGetCardActivity card = codeScreen(new Intent(), "19912345678");
		assertEquals("19912345678", card.getIntent().getStringExtra("memberTell"));
	}

	@Test
	public void aScanTooShortForTheReferrerPrefixLeavesTheFieldAsItWas() {
		RegTwoOkActivity two = passwordScreen(phone("13900000009"), "newshop1", "newshop1", true);
		two.findViewById(R.id.referrerId_getTo).performClick();
		Intent scan = nextStarted(two, MipcaActivityCapture.class);
		// "12345" is shorter than the six-character "refer:" prefix, so the result is ignored and
		// the field stays empty.
		shadowOf(two).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "12345"));
		assertEquals("", ((EditText) two.findViewById(R.id.referrerIdText)).getText().toString());
	}

	@Test
	public void aWrongCodeStopsOnTheCodeScreen() {
		RegOneGetCardActivity card = codeScreen(new Intent(), "13900000009");
		String code = ReflectionHelpers.getField(card, "randCode");
		// Picks a six-digit code that always differs from the real one: "000000", or "000001" when
		// the real code is "000000".
		type(card, R.id.reg_one_cardIn, code.equals("000000") ? "000001" : "000000");
		card.findViewById(R.id.reg_one_goto).performClick();
		assertEquals("验证码有误", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(card).getNextStartedActivity());
	}

	@Test
	public void aCodeRequestThatGetsNoAnswerSaysTheServerCannotBeReached() {
		Contains.baseUrl = "http://127.0.0.1:1/";
		RegOneGetCardActivity card = open(RegOneGetCardActivity.class, phone("13900000009"));
		assertEquals("连接服务器失败", toastAfter(() -> card.findViewById(R.id.reg_one_card).performClick()));
	}

	@Test
	public void passwordsFollowTheRulesOnRegistrationAndRecovery() {
		// Each case holds a password, its repeat and the expected toast. Five characters is under
		// the 6–16 length, a hyphen breaks the format, and a different repeat fails the match. The
		// registration and recovery forms must give the same message.
		String[][] cases = { { "abc12", "abc12", "密码的长度必须是6-16位" }, { "abc-123", "abc-123", "密码的格式不正确" },
				{ "abc123", "abc124", "重复密码和密码不相同" } };
		for (String[] c : cases) {
			RegTwoOkActivity two = passwordScreen(phone("13900000009"), c[0], c[1], true);
			two.findViewById(R.id.reg_two_bt).performClick();
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());

			ChangePassActivity change = open(ChangePassActivity.class,
					phone("13800000001").putExtra("activityName", "changePass"));
			type(change, R.id.changePass_pass, c[0]);
			type(change, R.id.changePass_passRe, c[1]);
			change.findViewById(R.id.changePass_bt).performClick();
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
			// The latest dialog must be closed, so a refused form leaves no dialog open.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		}
		RegTwoOkActivity unticked = passwordScreen(phone("13900000009"), "abc123", "abc123", false);
		unticked.findViewById(R.id.reg_two_bt).performClick();
		assertEquals("您必须同意用户协议", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(unticked).getNextStartedActivity());

		// 13800000002 already has an account, so the server refuses the registration and the
		// screen shows an alert.
		passwordScreen(phone("13800000002"), "abc123", "abc123", true).findViewById(R.id.reg_two_bt).performClick();
		assertEquals("该用户名已经存在!", alertMessage());

		ChangePassActivity unknown = open(ChangePassActivity.class,
				phone("13900000009").putExtra("activityName", "changePass"));
		type(unknown, R.id.changePass_pass, "abc123");
		type(unknown, R.id.changePass_passRe, "abc123");
		// The form passes its own checks, but the server has no member with this phone, so
		// recovery fails.
		assertEquals("找回密码失败", toastAfter(() -> unknown.findViewById(R.id.changePass_bt).performClick()));
	}

	@Test
	public void storeCodesMustBeGivenKnownAndUnbound() {
		// Three refusals in a row: an empty code, ST9999, which matches no store, and ST0101,
		// whose store already has a member. None of them starts another screen.
		RegFinishActicity finish = open(RegFinishActicity.class, new Intent().putExtra("memberId", "2"));
		finish.findViewById(R.id.reg_first_goto).performClick();
		assertEquals("唯一标识码不能为空", ShadowToast.getTextOfLatestToast());
		type(finish, R.id.soleCode, "ST9999");
		assertEquals("唯一标识码不存在", toastAfter(() -> finish.findViewById(R.id.reg_first_goto).performClick()));
		type(finish, R.id.soleCode, "ST0101");
		assertEquals("唯一标识码已经被绑定", toastAfter(() -> finish.findViewById(R.id.reg_first_goto).performClick()));
		assertNull(shadowOf(finish).getNextStartedActivity());
	}
}
