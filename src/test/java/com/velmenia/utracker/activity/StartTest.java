package com.velmenia.utracker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.velmenia.utracker.Accounts;
import com.velmenia.utracker.Await;
import com.velmenia.utracker.DBHelper;
import com.velmenia.utracker.R;
import com.velmenia.utracker.dao.UserTable;
import com.velmenia.utracker.fragment.GoalsTabTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

import utserver.Main;

/** The start: splash, guest registration, welcome pages on a first run, then the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void server() throws Exception {
		Main.shared();
	}

	/** Runs the splash until it opens the next screen, and answers that screen's intent. */
	private Intent splash() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Await.until(() -> shadowOf(app).peekNextStartedActivity() != null);
		assertTrue(splash.isFinishing());
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void firstStartRegistersTheGuestThenWelcomeLeadsToMain() throws Exception {
		Intent next = splash();
		assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
		UserTable guest = DBHelper.getInstance().getUser();
		assertNotNull(guest.getUserId());
		assertEquals(guest.getUuid(), guest.getAccount());
		assertEquals(0, guest.getActive());

		// A guest swipes through four pages; the last one's start button leads to the main screen.
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, next).setup().get();
		ViewPager pager = (ViewPager) welcome.findViewById(R.id.viewpager);
		assertEquals(4, pager.getAdapter().getCount());
		pager.setCurrentItem(3, false);
		for (int i = 0; i < pager.getChildCount(); i++) {
			View start = pager.getChildAt(i).findViewById(R.id.tv_start_btn);
			if (start != null && start.isShown()) start.performClick();
		}
		Intent main = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertTrue(welcome.isFinishing());

		// Its goals tab shows the default goals, once the first start's joins are answered.
		Await.until(Accounts::onlyDefaultGoals);
		List<String> cards = GoalsTabTest.cards(Robolectric.buildActivity(MainActivity.class, main).setup().get());
		Collections.sort(cards);
		assertEquals(List.of("拍照记录生活", "早睡早起", "每天一万步", "每天读书", "每日打卡"), cards);

		// The next start logs the guest in with the account the server gave and skips the welcome.
		assertEquals(MainActivity.class.getName(), splash().getComponent().getClassName());
		Await.until(() -> app.getSharedPreferences("login", 0).getBoolean("islogin", false));
		assertEquals((int) guest.getUserId(), app.getSharedPreferences("login", 0).getInt("sloginid", -1));
	}

	@Test
	public void withoutTheServerTheSplashStillMovesOn() throws Exception {
		String api = System.getProperty("utracker.api_url");
		System.setProperty("utracker.api_url", "http://127.0.0.1:1/api");
		try {
			assertEquals(WelcomeActivity.class.getName(), splash().getComponent().getClassName());
			assertNull(DBHelper.getInstance().getUser().getUserId());
		} finally {
			System.setProperty("utracker.api_url", api);
		}
	}
}
