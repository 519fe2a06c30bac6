/*
 * Exercises static helpers in UUtils, DateUtil, TipsUtils and GoalTopHandClickCell against a
 * Robolectric application and the DBHelper singleton. Small factories build AppStat, AppLocation
 * and Goal rows, and times come from TimeTab.at(0, hour, minute). Some tests write goals or stats
 * through DBHelper before calling a helper. This is because getWeekStats, goal sorting, the goal
 * names on the time line and the goal tip take what they need from the database and not from their
 * arguments.
 */
package com.velmenia.utracker.utils;

import static org.junit.Assert.assertArrayEquals;
import static com.velmenia.utracker.fragment.TimeTab.at;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.velmenia.utracker.DBHelper;
import com.velmenia.utracker.UConfig;
import com.velmenia.utracker.dao.AppLocation;
import com.velmenia.utracker.dao.AppStat;
import com.velmenia.utracker.dao.Goal;
import com.velmenia.utracker.dao.GoalAchievementRecord;
import com.velmenia.utracker.dao.StepCounter;
import com.velmenia.utracker.ui.goal.GoalTopHandClickCell;
import com.velmenia.utracker.vo.GoalVo;
import com.velmenia.utracker.vo.IVo;
import com.velmenia.utracker.vo.ImageInfoVo;
import com.velmenia.utracker.vo.TimeLineVo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.IntStream;

/** The rules that the time line, the statistics, the goal screens and the log-in forms rest on. */
@RunWith(RobolectricTestRunner.class)
public class UUtilsTest {

	private final Context context = RuntimeEnvironment.getApplication();


	/**
	 * A null id and a sync flag of false describe a fresh row that has not been uploaded.
	 */
	private static AppStat stat(String pkg, Date start, long seconds) {
		return new AppStat(null, pkg, start, seconds, false);
	}

	private static AppLocation location(Date date, float lat, float lon) {
		return new AppLocation(null, date, lat, lon, "here", "gps", false);
	}

	private static Goal goal(int goalId, int position) {
		Goal g = new Goal();
		g.setGoalId(goalId);
		g.setPosition(position);
		g.setShow(true);
		return g;
	}

	// ------------------------------ the time line ------------------------------

	@Test
	public void theTimeLineSplitsUsesIntoSinglesGroupsAndRestsNewestFirst() {
		ImageInfoVo photo = new ImageInfoVo();
		photo.dateTaken = at(0, 9, 5).getTime();
		// The stats are given newest first: c alone at 14:00, b and a one minute apart, a
		// one-second noise use, and a 20-minute use from 9:00 that the 9:05 photo falls inside.
		List<AppStat> stats = Arrays.asList(stat("c", at(0, 14, 0), 60), stat("b", at(0, 9, 31), 60),
				stat("a", at(0, 9, 30), 30), stat("noise", at(0, 9, 25), 1), stat("long", at(0, 9, 0), 1200));
		Goal g = goal(5, 0);
		g.setName("early");
		DBHelper.getInstance().addGoal(g);
		List<GoalAchievementRecord> goals = Collections.singletonList(new GoalAchievementRecord(null, null, 5, true, at(0, 7, 0), null));
		List<StepCounter> steps = Collections.singletonList(new StepCounter(null, at(0, 8, 0), at(0, 8, 10), 900, false));

		// The achievement record carries only goal id 5, so its goalName has to come from the goal
		// named "early" that was added to the database above.
		List<IVo> items = UUtils.getSegmentedTimeLineItems(context, 2000, stats, new ArrayList<AppLocation>(),
				Collections.singletonList(photo), steps, goals);

		int[] types = new int[items.size()];
		for (int i = 0; i < types.length; i++) {
			types[i] = ((TimeLineVo) items.get(i)).type;
		}
		assertArrayEquals(new int[]{TimeLineVo.TYPE_SINGLE_APP, TimeLineVo.TYPE_NO_ACTIVITY, TimeLineVo.TYPE_GROUP_APP,
				TimeLineVo.TYPE_SINGLE_APP, TimeLineVo.TYPE_STEP_COUNTER, TimeLineVo.TYPE_ACHIEVEMENT}, types);
		TimeLineVo rest = (TimeLineVo) items.get(1);
		// The rest runs from b's end (9:31 plus 60 s, which is 9:32) to c's start at 14:00, giving
		// 4 h 28 min, or 16080 s.
		assertEquals(at(0, 9, 32), rest.startDate);
		assertEquals((4 * 60 + 28) * 60, rest.duration);
		// a, used from 9:30 for 30 s, and b, at 9:31, form one group. The one-second noise use
		// leaves no item in the list.
		assertEquals(Arrays.asList("a", "b"), ((TimeLineVo) items.get(2)).apps);
		TimeLineVo longUse = (TimeLineVo) items.get(3);
		assertEquals(TimeLineVo.FLAGS_MAX_DURATION, longUse.flags);
		assertSame(photo, longUse.images.get(0));
		// The walk's 600 s is its span from 8:00 to 8:10; it does not come from its 900 steps.
		assertEquals(600, ((TimeLineVo) items.get(4)).duration);
		assertEquals("early", ((TimeLineVo) items.get(5)).goalName);

		List<IVo> pictures = UUtils.getSegmentedTimeLineItems(context, 2002, stats, new ArrayList<AppLocation>(),
				Collections.singletonList(photo), new ArrayList<StepCounter>(), new ArrayList<GoalAchievementRecord>());
		// With 2002 in place of 2000 and no steps or goals, a single item comes back, starting
		// where the 20-minute use with the photo starts.
		assertEquals(longUse.startDate, ((TimeLineVo) pictures.get(0)).startDate);
		assertEquals(1, pictures.size());
		// With every input list empty, the result is not empty: its first item is random text.
		assertEquals(TimeLineVo.TYPE_RANDOM_TEXT, ((TimeLineVo) UUtils.getSegmentedTimeLineItems(context, 2000, new ArrayList<AppStat>(),
				new ArrayList<AppLocation>(), new ArrayList<ImageInfoVo>(), new ArrayList<StepCounter>(), new ArrayList<GoalAchievementRecord>()).get(0)).type);
	}

	@Test
	public void restCountsOnlyGapsOverThreeHoursAfterTheLatestEnd() {
		List<AppStat> stats = Arrays.asList(stat("a", at(0, 20, 0), 60), stat("b", at(0, 12, 0), 3 * 3600),
				stat("c", at(0, 11, 0), 600), stat("d", at(0, 8, 0), 60));
		// The total is 10800 + 60 + 600 + 60 = 11520 s, the plain sum of the four durations.
		assertEquals(3 * 3600 + 60 + 600 + 60, UUtils.calculateTotalTime(stats));
		// 8:01 to 11:00 is under three hours; 15:00 (b's end) to 20:00 is over
		assertEquals(1, UUtils.getNoActivityStatistics(stats).userCount);
		// Only the gap from 15:00 to 20:00 counts, and its 18000 s is the whole rest time; the gap
		// from 11:10 to 12:00 is also too short.
		assertEquals(5 * 3600, UUtils.getNoActivityStatistics(stats).userTimes);
	}

	@Test
	public void weekStatsAreSundayFirstWithTheWeekTotalLast() {
		// Sunday is the start of the current week, so Monday's uses at 9:00 and 14:00 fall in
		// index 1 of the result.
		Date sunday = DateUtil.getStartOfWeek(new Date());
		Calendar monday = Calendar.getInstance();
		monday.setTime(sunday);
		monday.add(Calendar.DATE, 1);
		monday.set(Calendar.HOUR_OF_DAY, 9);
		DBHelper h = DBHelper.getInstance();
		h.saveStat(stat("p", new Date(sunday.getTime() + 3600 * 1000), 120));
		h.saveStat(stat("p", monday.getTime(), 300));
		h.saveStat(stat("q", monday.getTime(), 50));
		monday.add(Calendar.HOUR_OF_DAY, 5);
		h.saveStat(stat("q", monday.getTime(), 50));

		// Index 0 holds Sunday's 120 s, index 1 Monday's 300 s and index 7 their total of 420 s;
		// q's rows do not count toward p.
		assertArrayEquals(new long[]{120, 300, 0, 0, 0, 0, 0, 420}, UUtils.getWeekStats("p", new Date()));
		long[] rest = UUtils.getWeekStats(UConfig.NO_ACTIVITY_FAKE_PACKAGE_NAME, new Date());
		// Monday's rest is the gap from p's end at 9:05 to q's use at 14:00, which is 5 h minus
		// 300 s, or 17700 s. q's first use ends at 9:00:50, inside p's use.
		assertEquals(5 * 3600 - 300, rest[1]);
		// The total equals Monday's value, so no other day has a gap that counts.
		assertEquals(rest[1], rest[7]);

		// Late December can lie in week 1 of the next year; its week still starts on the Sunday before.
		Calendar newYearsWeek = Calendar.getInstance();
		newYearsWeek.clear();
		// clear() zeroes every field not set afterwards, so the seconds and milliseconds of now do
		// not leak into the input or the expected midnight.
		newYearsWeek.set(2026, Calendar.DECEMBER, 29, 15, 0);
		Calendar expected = Calendar.getInstance();
		expected.clear();
		expected.set(2026, Calendar.DECEMBER, 27);
		assertEquals(expected.getTime(), DateUtil.getStartOfWeek(newYearsWeek.getTime()));
	}

	// ------------------------------ locations ------------------------------

	@Test
	public void uniqueLocationsDropPlacesWithin500MetresOfTheLastKept() {
		AppLocation home = location(at(0, 8, 0), 30f, 120f);
		AppLocation nearHome = location(at(0, 9, 0), 30.004f, 120f); // about 445 m north
		AppLocation work = location(at(0, 10, 0), 30.01f, 120f);
		// nearHome is within 500 m of home and is dropped; work is 0.01 degree, about 1.1 km,
		// north of home and is kept.
		assertEquals(Arrays.asList(home, work), UUtils.getUniqueLocations(Arrays.asList(home, nearHome, work)));
		// 111319.5 m equals one degree of arc on a sphere of radius 6378137 m, and the check
		// allows 1 m either way.
		assertEquals(111319.5, UUtils.getLocationDistance(120, 30, 120, 31), 1);
		assertEquals(0, UUtils.getLocationDistance(120, 30, 120, 30), 0);
		// closeEnough accepts a difference of 0.0001 but rejects one of 0.01.
		assertTrue(UUtils.closeEnough(0.9999f, 1));
		assertFalse(UUtils.closeEnough(0.99f, 1));
	}

	// ------------------------------ goal helpers ------------------------------

	@Test
	public void aJoinedGoalIsStoredShownColoredAndOnTop() {
		DBHelper h = DBHelper.getInstance();
		h.addGoal(goal(1, 0));
		h.addGoal(goal(2, 1));
		GoalVo vo = new GoalVo();
		vo.goalId = 3;
		vo.type = 4;
		vo.value1 = 2;
		vo.name = "read";
		UUtils.addThisDownloadedGoalToLocalDatabase(vo);

		Goal stored = h.getGoalFromId(3);
		assertEquals("read", stored.getName());
		assertEquals(2, stored.getValue1());
		assertTrue(stored.getShow());
		// The color is checked only to be one of UConfig.colors, not a particular one.
		assertTrue(IntStream.of(UConfig.colors).anyMatch(c -> c == stored.getColor()));
		List<Integer> order = new ArrayList<>();
		for (Goal g : h.getSortedGoals()) {
			order.add(g.getGoalId());
		}
		// The downloaded goal sorts ahead of the goals already stored at positions 0 and 1.
		assertEquals(Arrays.asList(3, 1, 2), order);
		UUtils.moveGoalToTop(h.getGoalFromId(2));
		assertEquals(2, h.getSortedGoals().get(0).getGoalId());
		// Goal 3, which was first before the move, now holds position 1.
		assertEquals(1, h.getGoalFromId(3).getPosition());
	}

	@Test
	public void aCheckInGoalIsDoneOnTheLastOfItsDailyTaps() {
		Goal g = goal(4, 0);
		g.setValue1(3);
		DBHelper.getInstance().addGoal(g);
		// With value1 set to 3, the first two taps return false and the third returns true.
		assertFalse(GoalTopHandClickCell.goalCheckOnce(g));
		assertFalse(GoalTopHandClickCell.goalCheckOnce(g));
		assertTrue(GoalTopHandClickCell.goalCheckOnce(g));
		Goal once = goal(6, 0);
		once.setValue1(1);
		assertTrue(GoalTopHandClickCell.goalCheckOnce(once));
		// A goal needing a single tap is done on that tap and leaves localExtra null; unlike g, it
		// is never added to the database.
		assertNull(once.getLocalExtra());
	}

	@Test
	public void todaysGoalTipCountsTheGoalsStillOpen() {
		for (int id = 1; id <= 10; id++) {
			DBHelper.getInstance().addGoal(goal(id, id));
		}
		for (int id = 1; id <= 4; id++) {
			DBHelper.getInstance().insertGoalAchievement(new GoalAchievementRecord(null, null, id, false, new Date(), null));
			// and yesterday's, which today's tip leaves out
			DBHelper.getInstance().insertGoalAchievement(new GoalAchievementRecord(null, null, id + 4, false, new Date(System.currentTimeMillis() - 24 * 3600 * 1000L), null));
		}
		// The counts in the expected tip are 4 done and 6 open out of 10; goals 5 to 8 were
		// achieved only yesterday and so count as open.
		assertEquals("已经完成4个目标，还有6个目标未完成，加油!", TipsUtils.getGoalTis(DateUtil.getStartOfDay(new Date())));
	}

	// ------------------------------ input checks ------------------------------

	@Test
	public void inputChecksAcceptWellFormedValuesAndRejectOthers() {
		assertTrue(UUtils.phoneFormat("13812345678"));
		// Ten digits fail the phone check that eleven digits pass.
		assertFalse(UUtils.phoneFormat("1381234567"));
		assertTrue(UUtils.pwFormat("abc123!#"));
		// A space fails the password check, while ! and # pass it.
		assertFalse(UUtils.pwFormat("abc 123"));
		assertTrue(UUtils.emailFormat("li.lei@mail.example.com"));
		// A domain with no dot fails the email check.
		assertFalse(UUtils.emailFormat("li.lei@example"));
		assertTrue(UUtils.judgeNumber("175"));
		assertFalse(UUtils.judgeNumber("17.5"));
		// judgeNumber rejects both a decimal point and an 11-digit number.
		assertFalse(UUtils.judgeNumber("12345678901"));
	}

	// ------------------------------ the first start ------------------------------

	@Test
	public void theFirstStartStoresOneGuestRowWithTheDeviceId() {
		String id = UUtils.getUUid();
		assertNotNull(id);
		assertEquals(id, DBHelper.getInstance().getUser().getUuid());
		assertNull(DBHelper.getInstance().getUser().getUserId());

		UConfig.UUID = null;
		// With UConfig.UUID cleared, getUUid still returns the same id, and the user table still
		// holds one row.
		assertEquals(id, UUtils.getUUid());
		assertEquals(1, DBHelper.daoSession.getUserTableDao().count());
	}
}
