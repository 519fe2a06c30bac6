/*
 * Drives the account screens against a running server. Each test starts from a guest that the
 * splash screen creates. It then registers a phone with the SMS code the server holds, logs in
 * from the welcome pages or switches accounts from the settings, and checks the user row that
 * DBHelper keeps. The helpers type into fields, read the shown error, register a phone and switch
 * accounts, and each one waits with Await for the asynchronous reply before it asserts. One test
 * points the API address at a closed port and puts it back afterwards, so later tests still reach
 * the server.
 */
package com.velmenia.utracker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.velmenia.utracker.Accounts;
import com.velmenia.utracker.Await;
import com.velmenia.utracker.DBHelper;
import com.velmenia.utracker.R;
import com.velmenia.utracker.RestHttpClient;
import com.velmenia.utracker.dao.GoalAchievementRecord;
import com.velmenia.utracker.dao.UserTable;
import com.velmenia.utracker.interfaces.OnJsonResultListener;
import com.velmenia.utracker.proxy.UserRegisterProxy;
import com.velmenia.utracker.vo.GoalVo;
import com.velmenia.utracker.vo.ResultNull;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.UUID;

import utserver.Main;
import utserver.Server;

/** Registering the guest with a phone and password, logging in from the welcome page or by switching accounts, and their refusals. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * Counts the numbers handed out in this run; being static, it keeps growing across test
	 * instances.
	 */
	private static int phones;
	private Server server;

	@Before
	public void guest() throws Exception {
		// The server is kept to read the SMS codes it issues for a phone.
		server = Main.shared();
		// The first start registers the guest, who joins the default goals.
		Robolectric.buildActivity(SplashActivity.class).setup();
		// Tests build on this settled state, comparing goals to the defaults or reading the
		// guest's user id, so setup waits for it.
		Await.until(Accounts::onlyDefaultGoals);
	}

	/** A phone number that no other test uses. */
	private static String newPhone() {
		// Seconds since the epoch times 100, plus the counter, kept to nine digits after "13". For
		// example, 1,700,000,123,456 ms gives 1,700,000,123 s; times 100 that is 170,000,012,300;
		// plus counter 0 and modulo 10^9 it is 12,300, so the number is 13000012300. Within one
		// run both terms only grow, so a number repeats only when the modulus wraps.
		return String.format("13%09d", (System.currentTimeMillis() / 1000 * 100 + phones++) % 1000000000L);
	}

	private static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	private static String shownError(Activity activity) {
		// Only one error line is read: the user-name one when its layout is visible, otherwise the
		// password one, where the cases expect their password and code messages.
		int layout = activity.findViewById(R.id.userErrorLayout).getVisibility() == View.VISIBLE ? R.id.userErrorTxt : R.id.pwErrorTxt;
		return ((TextView) activity.findViewById(layout)).getText().toString();
	}

	@Test
	public void guestRegistersWithAPhoneThenSwitchesAccountsByPassword() throws Exception {
		String phone = newPhone();
		ActivityController<UserSettingActivity> settings = Robolectric.buildActivity(UserSettingActivity.class).setup();
		// The click only starts the register screen; the test builds that screen itself from the
		// intent the shadow recorded.
		settings.get().findViewById(R.id.user_req).performClick();
		register(shadowOf(settings.get()).getNextStartedActivity(), phone);
		UserTable user = DBHelper.getInstance().getUser();
		// Registering makes the guest an active account (1), while a guest reads 0, as the later
		// tests check.
		assertEquals(1, user.getActive());
		assertEquals("secret1", user.getPassword());
		int registered = user.getUserId();

		// Back on the settings, which now offer to switch accounts.
		settings.pause().stop().restart().start().resume();
		assertEquals(View.GONE, settings.get().findViewById(R.id.user_req).getVisibility());
		assertEquals("切换账号", ((TextView) settings.get().findViewById(R.id.user_quit)).getText().toString());

		// Switching to an account by e-mail (the operators' helper in seed.json) brings its goals along.
		switchAccount(settings.get(), "helper@utracker.example", "change-me");
		assertEquals(361, (int) DBHelper.getInstance().getUser().getUserId());
		// 社区 is the helper's goal and not one of the default goals.
		Await.until(() -> DBHelper.getInstance().getGoalFromName("社区") != null);

		// And back to the registered account by its phone, with the default goals it joined as a guest.
		switchAccount(settings.get(), phone, "secret1");
		// Switching back restores the user id the phone got at registration rather than a new one.
		assertEquals(registered, (int) DBHelper.getInstance().getUser().getUserId());
		Await.until(Accounts::onlyDefaultGoals);
	}

	/** Binds this phone's guest to the phone number with the password secret1, on the register screen the intent opens. */
	private void register(Intent intent, String phone) throws Exception {
		// The intent may be null, as in the welcome-page test, which builds the register screen on
		// its own.
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
		type(register, R.id.login_user_edit, phone);
		register.findViewById(R.id.codeBtn).performClick();
		// The code is requested asynchronously, and the server's copy for this phone is the only
		// place the test can read it, so it waits for it to exist.
		Await.until(() -> server.smsCode(phone) != null);
		type(register, R.id.login_passwd_edit, "secret1");
		type(register, R.id.codeTxt, server.smsCode(phone));
		register.findViewById(R.id.login_btn).performClick();
		// The screen finishes itself only after the server accepted the registration, so this wait
		// marks the reply.
		Await.until(register::isFinishing);
		assertEquals("注册成功!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aNewPhoneLogsIntoAnAccountFromTheWelcomePage() throws Exception {
		// an account with a phone and password, bound on another phone, that joined 社区 besides the default goals
		String phone = newPhone();
		// Registering binds the current guest, and newGuest then replaces it with a fresh guest,
		// so the welcome pages see a phone with no active account.
		register(null, phone);
		int registered = DBHelper.getInstance().getUser().getUserId();
		// The join is made while the registered account is still the current user, so the goal is
		// its own and comes back at login.
		Accounts.answer((OnJsonResultListener<GoalVo> l) -> RestHttpClient.joinGoal(1000, l));
		Accounts.newGuest();

		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		ViewPager pager = (ViewPager) welcome.findViewById(R.id.viewpager);
		pager.setCurrentItem(3, false);
		View page = null;
		// The pager's children are not kept in page order, so the page is found by the view it
		// holds; if none holds it, page stays null and the click below throws.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).findViewById(R.id.tv_time_login) != null) page = pager.getChildAt(i);
		}
		page.findViewById(R.id.tv_time_login).performClick();
		Intent intent = shadowOf(welcome).getNextStartedActivity();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		type(login, R.id.login_user_edit, phone);
		// a wrong password logs nothing in
		type(login, R.id.login_passwd_edit, "secret2");
		login.findViewById(R.id.login_btn).performClick();
		// The login shows a progress dialog while it asks; once the dialog closes the refusal has
		// arrived, and the screen must still be open with the user still a guest (active 0).
		Await.until(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(login.isFinishing());
		assertEquals(0, DBHelper.getInstance().getUser().getActive());

		type(login, R.id.login_passwd_edit, "secret1");
		login.findViewById(R.id.login_btn).performClick();
		Await.until(login::isFinishing);
		assertEquals("账号登录成功!", ShadowToast.getTextOfLatestToast());
		UserTable user = DBHelper.getInstance().getUser();
		assertEquals(registered, (int) user.getUserId());
		assertEquals(phone, user.getPhone());
		Await.until(() -> DBHelper.getInstance().getGoalFromName("社区") != null);
		// With an account now logged in, the start button goes to the main screen.
		page.findViewById(R.id.tv_start_btn).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());

		// now that an active account is logged in, the login screen refuses
		login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		type(login, R.id.login_user_edit, phone);
		type(login, R.id.login_passwd_edit, "secret1");
		login.findViewById(R.id.login_btn).performClick();
		assertEquals("当前账号已登录，无须重复登录!", ShadowToast.getTextOfLatestToast());
	}

	private static void switchAccount(Activity settings, String name, String password) throws Exception {
		settings.findViewById(R.id.user_quit).performClick();
		Intent intent = shadowOf(settings).getNextStartedActivity();
		// The settings open the login in switch mode; getIntExtra falls back to 0 when the extra
		// is missing.
		assertEquals(LoginActivity.TYPE_SWITCH, intent.getIntExtra(LoginActivity.LOGIN_TYPE, 0));
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		type(login, R.id.login_user_edit, name);
		type(login, R.id.login_passwd_edit, password);
		login.findViewById(R.id.login_btn).performClick();
		Await.until(login::isFinishing);
		assertEquals("账号登录成功!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void registerChecksItsInputBeforeAsking() {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		String phone = newPhone();
		// Each case is phone, password, code and the expected message, with one field wrong per
		// case: the second phone has ten digits, the fourth password five characters, the fifth a
		// space.
		String[][] cases = {
				{ "", "secret1", "1234", "手机号码不能为空!" },
				{ "1380013800", "secret1", "1234", "手机号码格式不正确!" },
				{ phone, "", "1234", "密码不能为空!" },
				{ phone, "abc12", "1234", "密码长度必须大于6位!" },
				{ phone, "abc 123", "1234", "密码中含有非法字符，请重新输入!" },
				{ phone, "secret1", "", "验证码不能为空!" } };
		for (String[] c : cases) {
			type(register, R.id.login_user_edit, c[0]);
			type(register, R.id.login_passwd_edit, c[1]);
			type(register, R.id.codeTxt, c[2]);
			register.findViewById(R.id.login_btn).performClick();
			// Read without waiting, because the checks run synchronously on the click, before any
			// request.
			assertEquals(c[3], shownError(register));
		}
		// Asking for a code checks the phone number the same way.
		type(register, R.id.login_user_edit, "");
		register.findViewById(R.id.codeBtn).performClick();
		assertEquals("手机号码不能为空!", shownError(register));
		// Nothing was sent: the code button stays enabled and no dialog has been shown during this
		// test.
		assertTrue(register.findViewById(R.id.codeBtn).isEnabled());
		assertEquals(null, ShadowDialog.getLatestDialog());
	}

	@Test
	public void registerShowsTheServersRefusals() throws Exception {
		// Another phone's guest has bound this number already.
		String taken = newPhone();
		// The current guest asks for a code for the number and then confirms it, which binds the
		// number to this guest.
		Accounts.<Boolean>answer(l -> RestHttpClient.phoneVerifyStep1(taken, l));
		Await.until(() -> server.smsCode(taken) != null);
		Accounts.<ResultNull>answer(l -> RestHttpClient.phoneVerifyStep2(server.smsCode(taken), l));
		// The server no longer holds the code once the confirmation has used it.
		Await.until(() -> server.smsCode(taken) == null);
		int other = DBHelper.getInstance().getUser().getUserId();
		// A new guest with a random device id replaces the user; waiting for a different user id
		// ensures the register screen below belongs to another guest than the one holding the
		// number.
		new UserRegisterProxy().guestRegister(RuntimeEnvironment.getApplication(), UUID.randomUUID().toString());
		Await.until(() -> DBHelper.getInstance().getUser().getUserId() != other);

		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(register, R.id.login_user_edit, taken);
		register.findViewById(R.id.codeBtn).performClick();
		Await.until(() -> "该手机号已经被绑定".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(register.findViewById(R.id.codeBtn).isEnabled());

		// A wrong code binds nothing.
		String phone = newPhone();
		type(register, R.id.login_user_edit, phone);
		register.findViewById(R.id.codeBtn).performClick();
		Await.until(() -> server.smsCode(phone) != null);
		type(register, R.id.login_passwd_edit, "secret1");
		// Appending a digit makes the code wrong while the phone stays valid.
		type(register, R.id.codeTxt, server.smsCode(phone) + "9");
		register.findViewById(R.id.login_btn).performClick();
		Await.until(() -> "手机还没有验证".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(register.isFinishing());
		assertEquals(0, DBHelper.getInstance().getUser().getActive());
	}

	@Test
	public void switchAccountRefusesAWrongPassword() throws Exception {
		// Kept to check that the failed switch leaves the same user in place.
		int guest = DBHelper.getInstance().getUser().getUserId();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra(LoginActivity.LOGIN_TYPE, LoginActivity.TYPE_SWITCH);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		type(login, R.id.login_user_edit, "helper@utracker.example");
		type(login, R.id.login_passwd_edit, "wrong-password");
		login.findViewById(R.id.login_btn).performClick();
		// The progress dialog appears on the click itself, before any reply.
		assertNotNull(ShadowDialog.getLatestDialog());
		Await.until(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(login.isFinishing());
		assertEquals(guest, (int) DBHelper.getInstance().getUser().getUserId());
	}

	@Test
	public void theAchievementsStayWhenOnlyTheirFetchAfterALoginFails() throws Exception {
		// Marks goal 10077 achieved today and then clears all goals, so the fetch below must bring
		// the goals back while the achievement must survive.
		DBHelper.getInstance().insertGoalAchievement(new GoalAchievementRecord(null, null, 10077, true, new Date(), null));
		DBHelper.getInstance().removeAllGoal();
		String api = System.getProperty("utracker.api_url");
		new UserRegisterProxy().getUserMoreData(RuntimeEnvironment.getApplication());
		// the user's goals come; the achievements, asked for next, find no server
		System.setProperty("utracker.api_url", "http://127.0.0.1:1/api");
		try {
			Await.until(Accounts::onlyDefaultGoals);
			assertTrue(DBHelper.getInstance().isThisGoalAchievedToday(10077, new Date()));
		} finally {
			// Restored even when the wait fails, so later tests in the run reach the server.
			System.setProperty("utracker.api_url", api);
		}
	}
}
