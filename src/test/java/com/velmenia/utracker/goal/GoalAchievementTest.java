/*
 * Builds goals of several types with GoalFactory.createGoalAchievement for a chosen day and checks
 * each rule's percent and texts against app uses, step counts, locations, achievements and
 * check-ins stored through DBHelper. All stored times fall on one fixed past day or its
 * neighbours, except the check-in and step-achievement cases, which use the real today. Every goal
 * is stored by goal(), so the rules see it by id as well.
 */
package com.velmenia.utracker.goal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velmenia.utracker.DBHelper;
import com.velmenia.utracker.dao.AppLocation;
import com.velmenia.utracker.dao.AppStat;
import com.velmenia.utracker.dao.Goal;
import com.velmenia.utracker.dao.GoalAchievementRecord;
import com.velmenia.utracker.dao.StepCounter;
import com.velmenia.utracker.ui.goal.GoalTopHandClickCell;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Date;

/** When each kind of goal counts as done on a day (GoalFactory picks the rule from the type). */
@RunWith(RobolectricTestRunner.class)
public class GoalAchievementTest {

	private final DBHelper db = DBHelper.getInstance();

	/** A day in the past, at hour:minute; dayOffset moves it by days. */
	private static Date at(int dayOffset, int hour, int minute) {
		Calendar c = Calendar.getInstance();
		// Calendar is lenient, so an offset past either end of the month rolls into the next or
		// previous month.
		c.set(2024, Calendar.MARCH, 12 + dayOffset, hour, minute, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	private static Goal goal(int id, int type, long value1, long value2, String extra) {
		Goal goal = new Goal();
		goal.setGoalId(id);
		goal.setType(type);
		goal.setValue1(value1);
		goal.setValue2(value2);
		goal.setExtra(extra);
		// Stores the goal and returns the same object the test keeps using.
		DBHelper.getInstance().addGoal(goal);
		return goal;
	}

	private void use(String app, Date start, long minutes) {
		// AppStat takes the length in seconds, so minutes are multiplied by 60.
		db.saveStat(new AppStat(null, app, start, minutes * 60, false));
	}

	private void achieve(int goalId, Date when) {
		GoalAchievementRecord record = new GoalAchievementRecord();
		record.setGoalId(goalId);
		record.setFinishDate(when);
		db.insertGoalAchievement(record);
	}

	private static GoalAchievement on(Goal goal, Date day) {
		return GoalFactory.createGoalAchievement(goal, day);
	}

	@Test
	public void appGoalCountsOnlyTheChosenAppsOnThatDay() {
		Goal app = goal(1, 0, 0, 60, "[{\"packageName\":\"a.reader\",\"labelName\":\"Reader\"}]");
		use("a.reader", at(0, 9, 0), 30);
		use("a.reader", at(0, 20, 0), 15);
		use("a.game", at(0, 10, 0), 60);
		use("a.reader", at(-1, 9, 0), 60);
		// Only a.reader on day 0 counts: 30 + 15 = 45 of the 60 in value2, so 0.75. The game and
		// the previous day's hour are left out.
		GoalAchievement rule = on(app, at(0, 23, 0));
		assertEquals(0.75f, rule.getCompletePercent(), 0.001f);
		assertEquals("45", rule.getMiddleProgressDescription());
		use("a.reader", at(0, 21, 0), 30);
		// 45 + 30 = 75 of 60 gives exactly 1, so the percent is capped.
		assertEquals(1f, on(app, at(0, 23, 0)).getCompletePercent(), 0f);
	}

	@Test
	public void getUpGoalWantsNoUseAfterBedtimeAndAFirstUseByTheWakeTime() {
		// To bed at 23:00, up at 06:30, stored as 10000 + minutes of the day.
		Goal night = goal(2, 11, 10000 + 23 * 60, 10000 + 6 * 60 + 30, null);
		use("a.clock", at(0, 6, 20), 5);
		// The first use, at 06:20, falls before 06:30, with no use after bedtime: both halves.
		assertEquals(1f, on(night, at(0, 12, 0)).getCompletePercent(), 0f);
		use("a.game", at(-1, 23, 30), 10);
		// A use at 23:30 the night before breaks the bedtime half.
		assertEquals(0.5f, on(night, at(0, 12, 0)).getCompletePercent(), 0f);
		// Up after 06:35 as well: neither half.
		assertEquals(0f, on(goal(3, 11, 10000 + 23 * 60, 10000 + 5 * 60, null), at(0, 12, 0)).getCompletePercent(), 0f);
		// To bed after midnight (01:00), up by 07:00: the first use must fall 3 h after bedtime.
		assertEquals(1f, on(goal(4, 11, 10000 + 60, 10000 + 7 * 60, null), at(0, 12, 0)).getCompletePercent(), 0f);
		// From a 04:00 bedtime to the 06:20 use is only 2 h 20 min.
		assertEquals(0f, on(goal(5, 11, 10000 + 4 * 60, 10000 + 7 * 60, null), at(0, 12, 0)).getCompletePercent(), 0f);
	}

	@Test
	public void punchCardCountsTodaysCheckInsUpToItsTarget() {
		Goal card = goal(6, 4, 3, 0, null);
		assertFalse(GoalTopHandClickCell.goalCheckOnce(card));
		assertFalse(GoalTopHandClickCell.goalCheckOnce(card));
		// The rule reads the goal back by id after the check-ins, not from card.
		GoalAchievement rule = on(db.getGoalFromId(6), new Date());
		assertEquals(2f / 3, rule.getCompletePercent(), 0.001f);
		assertEquals("2次", rule.getBottomText());
		// The third one reaches the target; the count stays below it until the achievement is recorded.
		assertTrue(GoalTopHandClickCell.goalCheckOnce(card));
		// The count stays at 2 until the achievement is stored.
		assertEquals("2次", on(db.getGoalFromId(6), new Date()).getBottomText());
		achieve(6, new Date());
		assertEquals("3次", on(db.getGoalFromId(6), new Date()).getBottomText());
		// A single check-in goal is reached at once; yesterday's count is not today's.
		assertTrue(GoalTopHandClickCell.goalCheckOnce(goal(7, 4, 1, 0, null)));
		Goal stale = goal(8, 4, 3, 0, null);
		stale.setLocalExtra("{\"date\":\"2024-03-11\",\"num\":2}");
		// The stored count belongs to another day, so today starts from zero.
		assertEquals(0f, on(stale, new Date()).getCompletePercent(), 0f);
		assertFalse(GoalTopHandClickCell.goalCheckOnce(stale));
		// A check-in on the stale goal counts from 1 again.
		assertEquals("1次", on(stale, new Date()).getBottomText());
	}

	@Test
	public void photoGoalIsDoneByAnAchievementOfThatDayAlone() {
		Goal photo = goal(9, 5, 0, 0, null);
		achieve(9, at(0, 8, 0));
		assertEquals(1f, on(photo, at(0, 22, 0)).getCompletePercent(), 0f);
		// The day after the achievement gets nothing.
		assertEquals(0f, on(photo, at(1, 8, 0)).getCompletePercent(), 0f);
	}

	@Test
	public void stepAndDistanceGoalsMeasureTheDaysWalking() {
		// Both checked off today, not on the day shown.
		achieve(10, new Date());
		achieve(11, new Date());
		db.saveStepCounter(new StepCounter(null, at(0, 8, 0), at(0, 8, 30), 400, false));
		db.saveStepCounter(new StepCounter(null, at(0, 18, 0), at(0, 18, 10), 200, false));
		db.saveStepCounter(new StepCounter(null, at(-1, 18, 0), at(-1, 18, 10), 900, false));
		GoalAchievement steps = on(goal(10, 3, 1000, 0, null), at(0, 23, 0));
		// Day 0 steps are 400 + 200 = 600 of 1000, so 0.6. The previous day's 900 is left out.
		assertEquals(0.6f, steps.getCompletePercent(), 0.001f);
		assertEquals("600", steps.getMiddleProgressDescription());

		// About 1 km north, then 11 m on (the same place, left out), against 2 km.
		db.insertLocationInfo(new AppLocation(null, at(0, 9, 0), 30f, 120f, "", "gps", false));
		// 0.009° of latitude is about 1 km, at about 111 km a degree. The next 0.0001° is the 11 m
		// in the comment above.
		db.insertLocationInfo(new AppLocation(null, at(0, 10, 0), 30.009f, 120f, "", "gps", false));
		db.insertLocationInfo(new AppLocation(null, at(0, 11, 0), 30.0091f, 120f, "", "gps", false));
		GoalAchievement km = on(goal(11, 6, 2, 0, null), at(0, 23, 0));
		assertEquals(0.5f, km.getCompletePercent(), 0.01f);
		// About 1 km of 2 km is 0.5. The text shows the whole kilometres.
		assertEquals("1", km.getMiddleProgressDescription());
	}

	@Test
	public void theMiddleTextShowsTheDaysFiguresBeforeThePercentToo() {
		use("a.reader", at(0, 9, 0), 120);
		GoalAchievement phone = on(goal(12, 9, 0, 240, null), at(0, 23, 0));
		assertEquals("120分钟", phone.getMiddleProgressDescription());
		assertEquals(0.5f, phone.getCompletePercent(), 0.001f);
		// Asking for the percent leaves the middle text unchanged.
		assertEquals("120分钟", phone.getMiddleProgressDescription());
		// With no data, the other types show 0 over their value1 target and a unit.
		assertEquals("0/30分钟", on(goal(13, 1, 30, 0, null), at(0, 23, 0)).getMiddleProgressDescription());
		assertEquals("0/3个", on(goal(14, 2, 3, 0, null), at(0, 23, 0)).getMiddleProgressDescription());
		assertEquals("0/2个", on(goal(15, 8, 2, 0, null), at(0, 23, 0)).getMiddleProgressDescription());
	}
}
