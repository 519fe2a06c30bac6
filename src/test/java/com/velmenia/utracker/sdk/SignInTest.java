package com.velmenia.utracker.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.velmenia.utracker.Accounts;
import com.velmenia.utracker.Await;
import com.velmenia.utracker.DBHelper;
import com.velmenia.utracker.R;
import com.velmenia.utracker.RestHttpClient;
import com.velmenia.utracker.activity.LoginActivity;
import com.velmenia.utracker.activity.MainActivity;
import com.velmenia.utracker.activity.RegisterActivity;
import com.velmenia.utracker.activity.SplashActivity;
import com.velmenia.utracker.activity.WelcomeActivity;
import com.velmenia.utracker.dao.UserTable;
import com.velmenia.utracker.proxy.UserRegisterProxy;
import com.velmenia.utracker.sdk.tencent.TencentSdkLoginProxy;
import com.velmenia.utracker.sdk.xinlang.AccessTokenKeeper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;

import utserver.Main;

/**
 * Signing in with QQ and Weibo (their SDKs' stand-ins) from the welcome pages, and what the login
 * and register screens then make of the same accounts. Each SDK stand-in has one account on this
 * machine, so a first sign-in binds it to the guest and later ones log in to its owner: both end
 * signed in with it.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void guest() throws Exception {
		Main.shared();
		Robolectric.buildActivity(SplashActivity.class).setup();
		Await.until(() -> DBHelper.getInstance().getUser().getUserId() != null);
		shadowOf(app).clearNextStartedActivities();
	}

	/** Taps a button on the welcome pages' last page and answers the screen it leads to. */
	private Intent signInFromWelcome(int button) throws Exception {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		((ViewPager) welcome.findViewById(R.id.viewpager)).setCurrentItem(3, false);
		welcome.findViewById(button).performClick();
		Await.until(() -> shadowOf(app).peekNextStartedActivity() != null);
		return shadowOf(app).getNextStartedActivity();
	}

	/** The user id the server signs in with the given SDK login. */
	private static int serverUser(boolean sina, String uid) throws Exception {
		return Accounts.<UserTable>answer(l -> {
			if (sina) RestHttpClient.sinaLogin(uid, l);
			else RestHttpClient.tencentLogin(uid, l);
		}).getUserId();
	}

	/** Another phone's first start: a new guest. */
	private void anotherGuest() throws Exception {
		int before = DBHelper.getInstance().getUser().getUserId();
		new UserRegisterProxy().guestRegister(app, UUID.randomUUID().toString());
		Await.until(() -> DBHelper.getInstance().getUser().getUserId() != before);
	}

	private static void tap(Activity activity, int id, String toast) throws Exception {
		activity.findViewById(id).performClick();
		Await.until(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	private Activity switchAccountScreen() {
		Intent intent = new Intent(app, LoginActivity.class).putExtra(LoginActivity.LOGIN_TYPE, LoginActivity.TYPE_SWITCH);
		return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
	}

	@Test
	public void qqSignInFromWelcomeEndsSignedInWithTheQqAccount() throws Exception {
		assertEquals(MainActivity.class.getName(), signInFromWelcome(R.id.tv_qq_login).getComponent().getClassName());
		String openId = TencentSdkLoginProxy.mTencent.getOpenId();
		UserTable user = DBHelper.getInstance().getUser();
		assertEquals(openId, user.getTencentOpenId());
		assertEquals(1, user.getActive());
		assertEquals((int) user.getUserId(), serverUser(false, openId));

		// While QQ is signed in, its button signs QQ out.
		tap(switchAccountScreen(), R.id.login_tencent, "注销成功");

		// On another phone, a new guest cannot register with that QQ account.
		anotherGuest();
		tap(Robolectric.buildActivity(RegisterActivity.class).setup().get(), R.id.login_tencent, "改账号已被注册，可直接登陆！");
		assertEquals(0, DBHelper.getInstance().getUser().getActive());
	}

	@Test
	public void weiboSignInFromWelcomeEndsSignedInWithTheWeiboAccount() throws Exception {
		assertEquals(MainActivity.class.getName(), signInFromWelcome(R.id.tv_sina_login).getComponent().getClassName());
		String uid = AccessTokenKeeper.readAccessToken(app).getUid();
		UserTable user = DBHelper.getInstance().getUser();
		assertEquals(uid, user.getSinaUid());
		assertEquals(1, user.getActive());
		assertEquals((int) user.getUserId(), serverUser(true, uid));

		// Signing in again with the same Weibo account is a repeat.
		tap(switchAccountScreen(), R.id.login_sina, app.getString(R.string.repeat_login));

		// On another phone, a new guest cannot register with that Weibo account.
		anotherGuest();
		tap(Robolectric.buildActivity(RegisterActivity.class).setup().get(), R.id.login_sina, "绑定失败！该账号有可能已被绑定！");
		assertEquals(0, DBHelper.getInstance().getUser().getActive());
	}
}
