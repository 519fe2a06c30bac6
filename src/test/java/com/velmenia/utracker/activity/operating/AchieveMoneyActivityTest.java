/*
 * Drives the money-activity screens against the in-process server from `Main.shared()`, signed in
 * afresh by `Accounts.firstStart()` before each test. Most tests open the list the way a user
 * does: a tap on the goals tab's button in MainActivity, then the started intent built into an
 * `AchieveMoneyActivity`. Cells are then found by their name text. Applying goes through the
 * cell's button and the cost dialog. The server's replies decide each cell's texts and toasts.
 * Points must be earned and a phone bound through `RestHttpClient` before an application succeeds.
 * Server-side setup through `Operators` (copied activities, earlier applications) is undone or
 * scoped per test.
 */
package com.velmenia.utracker.activity.operating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.webkit.WebView;

import com.velmenia.utracker.Accounts;
import com.velmenia.utracker.Await;
import com.velmenia.utracker.DBHelper;
import com.velmenia.utracker.ErrorCode;
import com.velmenia.utracker.R;
import com.velmenia.utracker.RestHttpClient;
import com.velmenia.utracker.activity.MainActivity;
import com.velmenia.utracker.activity.MoreStuffActivity;
import com.velmenia.utracker.activity.RegisterActivity;
import com.velmenia.utracker.ui.operation.AchieveMoneyCellItem;
import com.velmenia.utracker.utils.UUtils;
import com.velmenia.utracker.vo.AchievableGoalVo;
import com.velmenia.utracker.vo.ActivityVo;
import com.velmenia.utracker.vo.GoalVo;
import com.velmenia.utracker.vo.ResultNull;
import com.velmenia.utracker.vo.UserStatVo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import utserver.Main;
import utserver.Operators;
import utserver.Server;

/** Money activities: the list opened from the goals tab, applying with points, the statistics of one running. */
@RunWith(RobolectricTestRunner.class)
public class AchieveMoneyActivityTest {

	/**
	 * Set before each test. Used for the SMS code and the `Operators` calls that change the
	 * server's activities.
	 */
	private Server server;

	@Before
	public void signIn() throws Exception {
		server = Main.shared();
		Accounts.firstStart();
	}

	/** The list as the goals tab's activity button opens it, once its answer is shown. */
	private AchieveMoneyActivity openFromGoalsTab() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.iv_image_2).performClick();
		// The tap may start more than one activity, so started intents are taken in order until
		// the one for the money list.
		Intent open = shadowOf(main).getNextStartedActivity();
		while (!AchieveMoneyActivity.class.getName().equals(open.getComponent().getClassName())) {
			open = shadowOf(main).getNextStartedActivity();
		}
		AchieveMoneyActivity list = Robolectric.buildActivity(AchieveMoneyActivity.class, open).setup().get();
		// The cells appear only once the server's answer is bound, so the presence of the 万步走 cell
		// marks the list as loaded.
		Await.until(() -> cell(list, "万步走") != null);
		return list;
	}

	private static AchieveMoneyCellItem cell(AchieveMoneyActivity list, String name) {
		// Idling first lets polling callers such as `Await.until` see rows added by posted
		// callbacks. Only the child views currently laid out are scanned, and null comes back when
		// no cell has that name.
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup rows = (ViewGroup) list.findViewById(R.id.slist);
		for (int i = 0; i < rows.getChildCount(); i++) {
			View row = rows.getChildAt(i);
			if (row instanceof AchieveMoneyCellItem && name.equals(text(row, R.id.anameTxt))) {
				return (AchieveMoneyCellItem) row;
			}
		}
		return null;
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Taps the cell's apply button and confirms the cost in the dialog. */
	private static void apply(AchieveMoneyCellItem cell) throws Exception {
		cell.findViewById(R.id.applyBtn).performClick();
		// The cost is confirmed with the dialog's negative button, clicked once the dialog shows.
		Await.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
	}

	/** Binds a phone number of the user's own to the account, with the code the server "sent by SMS". */
	private void bindPhone() throws Exception {
		// Derived from the user id, so each signed-in user gets a different number. For example,
		// user id 5 gives 10000005 and the number "13910000005".
		String phone = "139" + (10000000 + DBHelper.getInstance().getUser().getUserId());
		// Step one makes the server issue a code for the number. Step two must come after it,
		// sending the code read back from the server for that same number.
		Accounts.<Boolean>answer(l -> RestHttpClient.phoneVerifyStep1(phone, l));
		Accounts.<ResultNull>answer(l -> RestHttpClient.phoneVerifyStep2(server.smsCode(phone), l));
	}

	private int points() throws Exception {
		// The user's points are taken from the `moneypoint` field of the server's user statistics.
		return Accounts.<UserStatVo>answer(l -> RestHttpClient.getUserStat(l)).moneypoint;
	}

	@Test
	public void pointsPayForAnActivityJoinedOnlyOnce() throws Exception {
		// The phone is bound first; the second test shows an application is refused without one.
		bindPhone();
		// Ten points from a check-in.
		Accounts.<GoalVo>answer(l -> RestHttpClient.joinGoal(10077, l));
		Accounts.<AchievableGoalVo>answer(l -> RestHttpClient.achieveGoal(10077, null, null, l));

		AchieveMoneyActivity list = openFromGoalsTab();
		AchieveMoneyCellItem early = cell(list, "早起挑战赛");
		assertEquals("赶紧报名参加挣积分活动吧！", text(early, R.id.infotxt));
		// Kept as "count/100" to check that the applied count rises by one.
		String before = text(early, R.id.appNumTxt);
		apply(early);
		// The activity's goal is joined first, then the application is paid.
		Await.until(() -> "报名成功！敬请等待活动开始!".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(DBHelper.getInstance().getGoalFromId(10000) != null);
		assertEquals("您已报名成功，请静待活动开始！", text(early, R.id.infotxt));
		// The part before "/" is the applied count. For example, "7/100" before the application
		// must read "8/100" after it.
		assertEquals(Integer.parseInt(before.split("/")[0]) + 1 + "/100", text(early, R.id.appNumTxt));
		assertEquals(View.GONE, early.findViewById(R.id.applyBtn).getVisibility());
		// The points from the check-in are gone once the application is paid.
		assertEquals(0, points());

		// Opened again, the list shows it joined, with nothing to apply to.
		AchieveMoneyCellItem again = cell(openFromGoalsTab(), "早起挑战赛");
		assertEquals("您已报名成功，请静待活动开始！", text(again, R.id.infotxt));
		assertEquals(View.GONE, again.findViewById(R.id.applyBtn).getVisibility());

		// Its rules open in the web page screen.
		again.findViewById(R.id.ruleBtn).performClick();
		Intent rules = shadowOf(list).getNextStartedActivity();
		MoreStuffActivity page = Robolectric.buildActivity(MoreStuffActivity.class, rules).setup().get();
		assertEquals("活动说明", text(page.getWindow().getDecorView(), R.id.tv_title));
		// The web view must have loaded exactly the link passed to it in the intent's "LINK"
		// extra.
		assertEquals(rules.getStringExtra("LINK"), shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	@Test
	public void anApplicationWithoutAPhoneOrPointsIsRefused() throws Exception {
		// No phone has been bound in this test, so the first confirmed application must be
		// refused.
		AchieveMoneyActivity list = openFromGoalsTab();
		AchieveMoneyCellItem early = cell(list, "早起挑战赛");
		// The cost dialog left with back applies nothing and leaves the button to tap again.
		early.findViewById(R.id.applyBtn).performClick();
		Await.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		// Backing out of the dialog must not disable the button or send an application.
		assertTrue(early.findViewById(R.id.applyBtn).isEnabled());
		apply(early);
		Await.until(() -> "为了账号安全，请先绑定手机号!".equals(ShadowToast.getTextOfLatestToast()));
		// The refusal also opens RegisterActivity, where a phone can be bound.
		assertEquals(RegisterActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		assertTrue(early.findViewById(R.id.applyBtn).isEnabled());

		bindPhone();
		apply(early);
		// With a phone but no points, the server refuses with ACTIVITY_NO_MONEY. The latest toast
		// names the account, and that account is put on the clipboard. `showedToast` checks the
		// earlier error toast among all toasts shown.
		Await.until(() -> ShadowToast.getTextOfLatestToast().startsWith("公众号demo_account"));
		assertTrue(ShadowToast.showedToast(ErrorCode.getCodeMsg(ErrorCode.ACTIVITY_NO_MONEY)));
		ClipboardManager clipboard = (ClipboardManager) list.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("demo_account", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		// A refused application leaves the cell's prompt as it was before.
		assertEquals("赶紧报名参加挣积分活动吧！", text(early, R.id.infotxt));
	}

	@Test
	public void onceItsApplicationsCloseAnActivityTakesNoMore() throws Exception {
		// 早起挑战赛 as the list gets it the day after its applications closed, the day before it starts
		ActivityVo early = Accounts.<ActivityVo[]>answer(l -> RestHttpClient.getAchieveMoneyActivities(l))[0];
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// One day in milliseconds is 86,400,000; the long literal keeps the products such as 2 *
		// day in long arithmetic.
		long now = System.currentTimeMillis(), day = 24 * 3600 * 1000L;
		// Relative to now T: applications ran from T−2d to T−1d, and the activity runs from T+1d
		// to T+2d. With the server time set to T, the cell sees applications closed but the
		// activity not yet started.
		early.applyStartTime = format.format(new Date(now - 2 * day));
		early.applyEndTime = format.format(new Date(now - day));
		early.startTime = format.format(new Date(now + day));
		early.endTime = format.format(new Date(now + 2 * day));
		early.serverTime = format.format(new Date(now));
		// The cell is built without a list, so `setData` alone must produce the
		// closed-applications text and the hidden button.
		AchieveMoneyCellItem cell = new AchieveMoneyCellItem(RuntimeEnvironment.getApplication(), null);
		cell.setData(early);
		assertEquals("报名已结束", text(cell, R.id.txt0));
		assertEquals(View.GONE, cell.findViewById(R.id.applyBtn).getVisibility());
	}

	@Test
	public void activitiesOpenToApplyComeFirstAndEachPartKeepsTheServersOrder() throws Exception {
		// a second activity whose applications have closed, listed after 万步走 by the server
		int copy = Operators.copyActivity(server, 2, "万步走二");
		try {
			ListView rows = (ListView) openFromGoalsTab().findViewById(R.id.slist);
			List<String> names = new ArrayList<>();
			// Positions between the header and footer rows are the activities; each row's item is
			// the ActivityVo it shows.
			for (int i = rows.getHeaderViewsCount(); i < rows.getCount() - rows.getFooterViewsCount(); i++) {
				names.add(((ActivityVo) rows.getItemAtPosition(i)).aName);
			}
			assertEquals(Arrays.asList("早起挑战赛", "万步走", "万步走二"), names);
		} finally {
			Operators.removeActivity(server, copy);
		}
	}

	@Test
	public void aRunningActivityShowsTheDaysAchieved() throws Exception {
		int me = DBHelper.getInstance().getUser().getUserId();
		// The server records this user as having applied to activity 2 earlier, so its cell shows
		// the running state instead of an apply button.
		Operators.appliedEarlier(server, 2, me);
		UUtils.addThisDownloadedGoalToLocalDatabase(Accounts.<GoalVo>answer(l -> RestHttpClient.joinGoal(10080, l)));
		// One achievement of the joined goal, which the statistics screen should count as one day.
		Accounts.<AchievableGoalVo>answer(l -> RestHttpClient.achieveGoal(10080, null, null, l));

		AchieveMoneyActivity list = openFromGoalsTab();
		AchieveMoneyCellItem walk = cell(list, "万步走");
		assertEquals("活动正在火热进行中...！", text(walk, R.id.infotxt));
		walk.findViewById(R.id.stateBtn).performClick();
		Intent open = shadowOf(list).getNextStartedActivity();
		MoneyStatusActivity status = Robolectric.buildActivity(MoneyStatusActivity.class, open).setup().get();
		// The statistics arrive from the server after the screen opens, so the test waits for the
		// days text rather than reading it at once.
		Await.until(() -> "1天".equals(text(status.getWindow().getDecorView(), R.id.achieveTxt5)));
		assertEquals("活动 已连续达成", text(status.getWindow().getDecorView(), R.id.achieveTxt4));
		assertEquals(View.VISIBLE, status.findViewById(R.id.dateLayout).getVisibility());
	}
}
