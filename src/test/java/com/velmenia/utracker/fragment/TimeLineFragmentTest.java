/*
 * Drives the main screen's time tab under Robolectric over the records that TimeTab.record stores
 * before each test. The tests check today's rows in order, the steps filter, the page's EventBus
 * registration as the pager moves, a use saved by a running MainService, the pull-down day picker
 * and the day summary. Each test opens the tab through TimeTab.open, which waits for more than two
 * rows. It then compares TimeTab.rows, so each expected string is a row's visible texts, each
 * followed by a space, trimmed at the end. The main looper is idled, or Await.until polls,
 * wherever a click or a result makes the list load again.
 */
package com.velmenia.utracker.fragment;

import static com.velmenia.utracker.fragment.TimeTab.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velmenia.utracker.Await;
import com.velmenia.utracker.DBHelper;
import com.velmenia.utracker.R;
import com.velmenia.utracker.activity.DateSelectionActivity;
import com.velmenia.utracker.activity.DaySummaryActivity;
import com.velmenia.utracker.activity.MainActivity;
import com.velmenia.utracker.dao.Goal;
import com.velmenia.utracker.service.MainService;
import com.velmenia.utracker.ui.list.XListView;
import com.velmenia.utracker.utils.DateUtil;
import com.velmenia.utracker.utils.UUtils;
import com.velmenia.utracker.vo.UploadAppStatsVo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import de.greenrobot.event.EventBus;
import utserver.Main;

/** The time tab: a day's records as the time line shows them, its filters, the day picker and the day's summary. */
@RunWith(RobolectricTestRunner.class)
public class TimeLineFragmentTest {

	/**
	 * The day header's texts as rows() joins them: the today label, the weekday, then the tab
	 * labels, each ending in a space, so the header's next text follows straight on.
	 */
	private static final String TODAY = "今天  " + DateUtil.getWeekDayDescription(new Date()) + " 全部 目标 地点 照片 应用 步数 ";

	@Before
	public void open() throws Exception {
		Main.shared();
		UUtils.getUUid();
		// Runs before each test, so every list that TimeLineFragmentTest opens loads the same day
		// of records.
		TimeTab.record();
	}

	@Test
	public void theTimeTabShowsTheDaysRecordsNewestFirstAndFiltersThem() throws Exception {
		final XListView list = TimeTab.open();
		// Newest first. Mail at 14:00 (60 s) and chat at 14:01 (30 s) merge into one row of two
		// apps, about 1 minute. The 09:20 to 14:00 row is the gap from the reader's end (09:00
		// plus 1200 s) to the next use, 4 h 40 min. Saturday's reader use does not appear.
		assertEquals(Arrays.asList(TODAY + "记录经历，创建习惯，改变生活", "14:00 com.example.mail等2个应用 共计约1分", "12:00 南京路附近",
				"09:20 14:00 休息了4小时40分", "09:00 com.example.reader 约20分", "08:00 900  步 10分 42kCal", "07:30 人民广场附近",
				"07:00 达成目标 早起", "没有更多记录了"), rows(list));

		// the steps tab of the day's header keeps the walks alone and sums them up
		list.getAdapter().getView(1, null, list).findViewById(R.id.layout_setps).performClick();
		// Header, the walk and the end row: three rows once the filtered list has loaded.
		Await.until(() -> rows(list).size() == 3);
		// The header's sum equals the one walk's figures, 900 steps and 42 kCal.
		List<String> walks = Arrays.asList(TODAY + "累计步数900步，消耗热量42kCal", "08:00 900  步 10分 42kCal", "没有更多记录了");
		assertEquals(walks, rows(list));

		// the all tab, then the steps tab before the list has answered: the walks alone, once
		View header = list.getAdapter().getView(1, null, list);
		header.findViewById(R.id.layout_all).performClick();
		header.findViewById(R.id.layout_setps).performClick();
		// Runs both queued loads before checking, so a late answer from the all tab would show up
		// as extra rows.
		shadowOf(Looper.getMainLooper()).idle();
		Await.until(() -> rows(list).contains("没有更多记录了"));
		assertEquals(walks, rows(list));
	}

	@Test
	public void aDaysPageIsOnTheEventBusWhileItIsShownInThePager() throws Exception {
		XListView list = TimeTab.open();
		ViewPager pager = (ViewPager) ((MainActivity) list.getContext()).getSupportFragmentManager().findFragmentByTag("tab1").getView().findViewById(R.id.viewpager);
		// Today's page is item 4; item 0 is four days back.
		TimeLineFragment today = (TimeLineFragment) ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(4);
		// four days back, so far that the pager lets today's page go
		pager.setCurrentItem(0, false);
		shadowOf(Looper.getMainLooper()).idle();
		// Off-screen far enough that the page has left the bus.
		assertFalse(EventBus.getDefault().isRegistered(today));
		pager.setCurrentItem(4, false);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(EventBus.getDefault().isRegistered(today));
	}

	@Test
	public void aUseThatTheRecorderSavesJoinsTheOpenTimeLine() throws Exception {
		// the day's other uses go, so that no hour of the run groups the game's short use with them
		DBHelper.getInstance().saveToLocalAppStats(new UploadAppStatsVo[0]);
		final XListView list = TimeTab.open();
		Context context = list.getContext();
		ActivityManager.RunningTaskInfo game = new ActivityManager.RunningTaskInfo();
		game.topActivity = new ComponentName("com.example.game", "com.example.game.Main");
		// The recorder sees the game as the top task.
		shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(game));
		ServiceController<MainService> recorder = Robolectric.buildService(MainService.class).create().startCommand(0, 1);
		// The recorder runs 20 s of looper time with the game in front.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		// the screen goes off: the game's use ends and is saved
		shadowOf((PowerManager) context.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// The use comes out at about 21 s, within the 22 s the looper was moved on.
		Await.until(() -> rows(list).stream().anyMatch(row -> row.endsWith(" com.example.game 约21秒")));
		recorder.destroy();
	}

	@Test
	public void pullingTooFarOffersTheDaysWithRecordsAndShowsThePickedOne() throws Exception {
		final XListView list = TimeTab.open();
		// a finger drags the list 600 px down and lifts
		long t = SystemClock.uptimeMillis();
		// Down at y 20, six moves of 100 px each to y 620, then up after 2 s.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
		for (int i = 1; i <= 6; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 100, 20 + 100 * i, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 100, 620, 0));
		ShadowActivity main = shadowOf((Activity) list.getContext());
		// The pull started the day picker for a result.
		ShadowActivity.IntentForResult picker = main.getNextStartedActivityForResult();

		DateSelectionActivity days = Robolectric.buildActivity(DateSelectionActivity.class, picker.intent).setup().get();
		ViewGroup dayList = (ViewGroup) days.findViewById(R.id.dateView);
		// Two days hold records: last Saturday, where the reader was used, and today.
		assertEquals(2, dayList.getChildCount());
		View saturday = dayList.getChildAt(0);
		// lastSaturday goes back DAY_OF_WEEK days. On a Wednesday (4) that is four days back, the
		// Saturday before.
		assertEquals(DateUtil.getWeekDayDescription(TimeTab.lastSaturday(0, 0)), ((TextView) saturday.findViewById(R.id.tv_desc_2)).getText().toString());
		saturday.performClick();
		ShadowActivity picked = shadowOf(days);
		// The picker's result goes back to the main screen as if it had returned.
		main.receiveResult(picker.intent, picked.getResultCode(), picked.getResultIntent());
		Await.until(() -> rows(list).contains("10:00 com.example.reader 约10分"));
		// The header, Saturday's 10-minute read (600 s) and the end row.
		assertEquals(3, rows(list).size());
	}

	@Test
	public void theDayInTheHeaderOpensItsSummary() throws Exception {
		Goal run = new Goal();
		run.setGoalId(72);
		run.setName("跑步");
		// Goal 72 is added without setShow and without an achievement, next to the seeded goal 71.
		DBHelper.getInstance().addGoal(run);
		XListView list = TimeTab.open();
		list.getAdapter().getView(1, null, list).findViewById(R.id.tv_date).performClick();
		Intent summary = shadowOf((Activity) list.getContext()).getNextStartedActivity();
		DaySummaryActivity activity = Robolectric.buildActivity(DaySummaryActivity.class, summary).setup().get();
		// The summary counts one goal.
		assertEquals("1个目标^__^", ((TextView) activity.findViewById(R.id.txt0)).getText().toString());
		assertEquals("1个目标", ((TextView) activity.findViewById(R.id.txt1)).getText().toString());
		assertEquals("万事开头难，一定要努力坚持哦!", ((TextView) activity.findViewById(R.id.txt2)).getText().toString());
	}
}
