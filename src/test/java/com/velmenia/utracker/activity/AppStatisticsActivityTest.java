/*
 * Checks the statistics screens that time-line rows open. Before each test TimeTab.record runs and
 * TimeTab.open gives the time line, and TimeTab.tap gives the intent a row starts. The helpers
 * build a statistics screen, find the page the pager shows, and read its header texts and, through
 * reflection, the week values of its chart.
 */
package com.velmenia.utracker.activity;

import static com.velmenia.utracker.fragment.TimeTab.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.velmenia.utracker.Await;
import com.velmenia.utracker.R;
import com.velmenia.utracker.fragment.TimeTab;
import com.velmenia.utracker.ui.item.OneRestView;
import com.velmenia.utracker.ui.list.XListView;
import com.velmenia.utracker.utils.DateUtil;
import com.velmenia.utracker.utils.UUtils;
import com.velmenia.utracker.vo.AppDateVo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import utserver.Main;

/** The statistics that the time line's rows open: one app by day with its week, a group of apps, the rests. */
@RunWith(RobolectricTestRunner.class)
public class AppStatisticsActivityTest {

	private XListView timeLine;

	@Before
	public void open() throws Exception {
		Main.shared();
		UUtils.getUUid();
		TimeTab.record();
		timeLine = TimeTab.open();
	}

	private static AppStatisticsActivity statistics(Intent intent) {
		AppStatisticsActivity activity = Robolectric.buildActivity(AppStatisticsActivity.class, intent).setup().visible().get();
		// Idled so the work posted during setup has run before the page is read.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** The shown page of the pager, its header built as its list shows it. */
	private static View page(AppStatisticsActivity activity) {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			// The pager's children are not kept in page order, so the shown page is the one whose
			// left edge equals the pager's scroll offset.
			if (page.getLeft() == pager.getScrollX()) {
				XListView list = (XListView) page.findViewById(R.id.listView);
				return list.getAdapter().getView(1, null, list);
			}
		}
		throw new AssertionError("no page " + pager.getCurrentItem());
	}

	private static List<Integer> week(View header) {
		// The chart keeps its lines in a private field, read here through reflection; the first
		// line holds the week.
		ArrayList<ArrayList<Integer>> lines = ReflectionHelpers.getField(header.findViewById(R.id.lineChart), "dataLists");
		return lines.get(0);
	}

	@Test
	public void anAppRowOpensItsDayAndWeekWithEarlierDaysBehind() throws Exception {
		AppStatisticsActivity activity = statistics(TimeTab.tap(timeLine, "09:00", false));
		View today = page(activity);
		// 20 of the day's 21.5 minutes, one of its three uses; 30 minutes in two uses in all
		assertEquals("今天 " + DateUtil.getWeekDayDescription(new Date()) + " 使用时长 20分 93% 使用次数 1次 33% 累计时长  30分 累计次数  2 ", texts(today));
		Integer[] week = {0, 0, 0, 0, 0, 0, 0};
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so index 0 is Sunday; 1200 is
		// today's 20 minutes in seconds.
		week[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1] = 1200;
		assertEquals(Arrays.asList(week), week(today));

		// a swipe back shows last Saturday, the last day of its week's chart
		((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(0, false);
		shadowOf(Looper.getMainLooper()).idle();
		// 600 seconds are the 10 minutes left of the 30 in all.
		assertEquals(Arrays.asList(0, 0, 0, 0, 0, 0, 600), week(page(activity)));

		// the calendar icon lists every app of all days, longest first
		activity.findViewById(R.id.tv_image).performClick();
		AllAppStatsActivity all = Robolectric.buildActivity(AllAppStatsActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		final XListView list = (XListView) all.findViewById(R.id.listView);
		// The list fills asynchronously, so the test waits for its count.
		Await.until(() -> list.getAdapter().getCount() == 5);
		assertEquals("com.example.reader 今日已使用：20分 总使用时间：30分 总使用次数：2次 ", texts(list.getAdapter().getView(1, null, list)));
		assertTrue(texts(list.getAdapter().getView(3, null, list)).startsWith("com.example.chat "));
	}

	@Test
	public void aGroupRowListsItsAppsLongestFirstAndOpensTheTappedOne() throws Exception {
		Intent group = TimeTab.tap(timeLine, "14:00", false);
		AllAppStatsActivity all = Robolectric.buildActivity(AllAppStatsActivity.class, group).setup().visible().get();
		final XListView list = (XListView) all.findViewById(R.id.listView);
		Await.until(() -> list.getAdapter().getCount() == 4);
		View first = list.getAdapter().getView(1, null, list);
		assertEquals("com.example.mail 今日已使用：1分 总使用时间：1分 总使用次数：1次 ", texts(first));
		View second = list.getAdapter().getView(2, null, list);
		assertEquals("com.example.chat 今日已使用：30秒 总使用时间：30秒 总使用次数：1次 ", texts(second));

		second.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent chat = shadowOf(all).getNextStartedActivity();
		assertEquals("com.example.chat", chat.getStringExtra("APP"));
		// The opened app keeps the group's time as its date, 14:00 today.
		assertEquals(TimeTab.at(0, 14, 0), chat.getSerializableExtra("DATE"));
		// The list closes itself once it has opened an app.
		assertTrue(all.isFinishing());
		assertEquals("今天 " + DateUtil.getWeekDayDescription(new Date()) + " 使用时长 30秒 2% 使用次数 1次 33% 累计时长  30秒 累计次数  1 ",
				texts(page(statistics(chat))));
	}

	@Test
	public void aRestRowOpensTheDaysRestWithItsAdvice() {
		View rest = page(statistics(TimeTab.tap(timeLine, "09:20", false)));
		String today = "今天 " + DateUtil.getWeekDayDescription(new Date()) + " 休息时长 休息次数 累计休息4小时40分 你的休息时间缺乏，请注意生活作息 ";
		assertEquals(today, texts(rest));

		// a rest day given without a date is today
		View page = rest;
		// Climbs from the header to the enclosing rest view, whose setData is called below.
		while (!(page instanceof OneRestView))
			page = (View) page.getParent();
		AppDateVo undated = new AppDateVo();
		undated.packageName = "NO_ACTIVITY_FAKE_PACKAGE_NAME";
		((OneRestView) page).setData(undated);
		// The text is unchanged, so the missing date was taken as today.
		assertEquals(today, texts(rest));
	}
}
