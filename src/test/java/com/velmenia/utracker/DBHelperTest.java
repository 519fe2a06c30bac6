/*
 * Checks DBHelper against the database session that the application opened at start. Most tests
 * take the singleton through open(), insert rows with the helper's own methods, and then check the
 * counts, orders and filters it returns. Where a value must be shown to come from disk, a test
 * clears the session cache first. The two migration tests instead build an old-schema file by hand
 * and set its version. They then reopen it through DaoMaster.DevOpenHelper and swap the static
 * session, so that DBHelper reads the upgraded file.
 */
package com.velmenia.utracker;

import static com.velmenia.utracker.fragment.TimeTab.at;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.velmenia.utracker.dao.AppLocation;
import com.velmenia.utracker.dao.AppStat;
import com.velmenia.utracker.dao.DaoMaster;
import com.velmenia.utracker.dao.Goal;
import com.velmenia.utracker.dao.GoalAchievementRecord;
import com.velmenia.utracker.dao.Reminder;
import com.velmenia.utracker.dao.StepCounter;
import com.velmenia.utracker.dao.UserTable;
import com.velmenia.utracker.utils.DateUtil;
import com.velmenia.utracker.vo.CategoryStatVo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** DBHelper's rules on a real database, opened the way UTrackerApplication opens it. */
@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

	/**
	 * The migration tests delete and rebuild the database file under this name before reopening
	 * it.
	 */
	private static final String DB_NAME = "data_info_new";
	private final Context context = RuntimeEnvironment.getApplication();

	/** The helper over the database that UTrackerApplication opened at start. */
	private DBHelper open() {
		return DBHelper.getInstance();
	}


	/**
	 * The name comes from the id, so goal(1, …) is called "g1". The duplicate-goal test relies on
	 * that name.
	 */
	private static Goal goal(int goalId, int position, boolean show) {
		Goal g = new Goal();
		g.setGoalId(goalId);
		g.setPosition(position);
		g.setShow(show);
		g.setName("g" + goalId);
		return g;
	}

	/**
	 * Keeps the list order, so assertions on the ids also check the sort.
	 */
	private static List<Integer> goalIds(List<Goal> goals) {
		List<Integer> ids = new ArrayList<>();
		for (Goal g : goals) {
			ids.add(g.getGoalId());
		}
		return ids;
	}

	private static GoalAchievementRecord record(int goalId, Date finishDate, boolean sync) {
		// The table built in the migration test has the columns key, LOCAL_GOAL_ID, GOAL_ID, SYNC
		// and FINISH_DATE. Matching that order, the nulls here leave the key, the local goal id
		// and the trailing comment unset.
		return new GoalAchievementRecord(null, null, goalId, sync, finishDate, null);
	}

	@Test
	public void theUserTableHoldsOneRowThatIsSavedInPlace() {
		DBHelper h = open();
		// A fresh database has no user row yet, so getUser returns null.
		assertNull(h.getUser());
		UserTable first = new UserTable();
		first.setUuid("first");
		h.createNewUserVo(first);
		UserTable guest = new UserTable();
		guest.setUuid("second");
		// The second create replaces the first: later only one row is counted, and its uuid is
		// "second".
		h.createNewUserVo(guest);

		UserTable user = h.getUser();
		assertEquals("second", user.getUuid());
		assertNull(user.getUserId());
		// The new row has no userId. Setting it with the height and saving must change the same
		// row.
		user.setUserId(42);
		user.setHeight(170);
		h.saveUserVo(user);

		// Clearing the session drops cached entities, so the reads below come from the table.
		DBHelper.daoSession.clear();
		// A count of 1 shows that saveUserVo updated the row instead of adding one.
		assertEquals(1, DBHelper.daoSession.getUserTableDao().count());
		assertEquals(Integer.valueOf(42), h.getUser().getUserId());
		assertEquals(Integer.valueOf(170), h.getUser().getHeight());
		assertNull(h.getUser().getWeight());
	}

	@Test
	public void goalsAreUniqueByGoalIdSortedByPositionAndFilteredByShow() {
		DBHelper h = open();
		h.addGoal(goal(1, 5, true));
		h.addGoal(goal(2, 1, false));
		h.addGoal(goal(3, 3, true));
		// Goal 1 is added again with position 0 and a new name. addGoal keeps the stored goal, so
		// its name stays "g1" and its position stays 5.
		Goal again = goal(1, 0, true);
		again.setName("again");
		h.addGoal(again);

		assertEquals("g1", h.getGoalFromId(1).getName());
		// Sorted by position: goal 2 at 1, goal 3 at 3, goal 1 at 5. The show filter then drops
		// goal 2, leaving 1 and 3.
		assertEquals(Arrays.asList(2, 3, 1), goalIds(h.getSortedGoals()));
		assertEquals(Arrays.asList(1, 3), goalIds(h.getShowGoals()));
		h.removeGoal(h.getGoalFromId(3));
		assertNull(h.getGoalFromId(3));
		assertEquals(Arrays.asList(2, 1), goalIds(h.getSortedGoals()));
	}

	@Test
	public void achievementsCountByDayByWeekAndAsAStreakFromToday() {
		DBHelper h = open();
		Date now = new Date();
		// Goal 7 is done today, one day ago and three days ago. Goal 8 is done only two days ago.
		// Goal 9 is done today and one millisecond before the week began. Only the first record is
		// unsynced.
		h.insertGoalAchievement(record(7, now, false));
		h.insertGoalAchievement(record(7, at(1, 12, 0), true));
		h.insertGoalAchievement(record(7, at(3, 12, 0), true));
		h.insertGoalAchievement(record(8, at(2, 12, 0), true));
		h.insertGoalAchievement(record(9, now, true));
		h.insertGoalAchievement(record(9, new Date(DateUtil.getStartOfWeek(now).getTime() - 1), true));

		assertTrue(h.isThisGoalAchievedToday(7, now));
		// Two days ago holds no record for goal 7.
		assertFalse(h.isThisGoalAchievedToday(7, at(2, 12, 0)));
		// The streak counts today and yesterday, then stops at the empty day two, giving 2. Goal 8
		// has nothing today, so its streak is 0.
		assertEquals(2, h.getConsecutiveGoals(7));
		assertEquals(0, h.getConsecutiveGoals(8));
		// The record one millisecond before the start of the week falls outside it, so only
		// today's counts.
		assertEquals(1, h.getAchievedCountThisWeek(9));
		List<GoalAchievementRecord> notSynced = h.getNotSyncedGoalAchivementRecords();
		assertEquals(1, notSynced.size());
		assertEquals(now, notSynced.get(0).getFinishDate());
	}

	private static AppStat stat(String pkg, Date start, long duration) {
		AppStat s = new AppStat();
		s.setPackagename(pkg);
		s.setStart(start);
		s.setDuration(duration);
		s.setSync(false);
		return s;
	}

	private static StepCounter steps(Date start, Date end, long count) {
		StepCounter sc = new StepCounter();
		sc.setStart(start);
		sc.setEnd(end);
		sc.setSteps(count);
		return sc;
	}

	@Test
	public void statsLocationsAndStepsAreReadByCalendarDay() {
		DBHelper h = open();
		Date noon = at(0, 12, 0);
		// Today: a at 11:00 for 60 s, b at noon for 30 s, c at noon for 0 s. Yesterday: a for 10
		// s, and b for 5 s already synced.
		h.saveStat(stat("a", at(0, 11, 0), 60));
		h.saveStat(stat("b", noon, 30));
		h.saveStat(stat("c", noon, 0));
		h.saveStat(stat("a", at(1, 12, 0), 10));
		AppStat synced = stat("b", at(1, 11, 0), 5);
		synced.setSync(true);
		h.saveStat(synced);

		List<AppStat> day = h.getStatsAtDate(noon);
		// Only today's rows with a nonzero duration are returned: a and b, with b listed first. c
		// and yesterday's rows are left out.
		assertEquals(2, day.size());
		assertEquals("b", day.get(0).getPackagename());
		assertEquals(1, h.getStatsAtDate("a", noon).size());
		// Four rows are pending: a, b, c and yesterday's a. The zero-length c counts here, and the
		// synced b does not.
		assertEquals(4, h.getNotSyncedAppStats().size());
		h.changeAppCategoryTo("a", 2);
		List<CategoryStatVo> cats = h.getCategoryStatAtDate(noon);
		assertEquals(2, cats.size());
		// After a moves to category 2, that category totals a's 60 s and comes first. b's
		// category, 8, comes second.
		assertEquals(2, cats.get(0).categoryId);
		assertEquals(60L, cats.get(0).totalTime);
		assertEquals(8, cats.get(1).categoryId);

		AppLocation unsynced = new AppLocation();
		unsynced.setDate(noon);
		h.insertLocationInfo(unsynced);
		AppLocation sent = new AppLocation();
		sent.setDate(noon);
		sent.setSync(true);
		h.insertLocationInfo(sent);
		// Both locations of the day are read whether synced or not. Only the unsynced one is
		// pending.
		assertEquals(2, h.getLocationsAtDay(noon).size());
		assertEquals(1, h.getNotSyncedLocationStats().size());

		h.saveStepCounter(steps(at(0, 10, 0), at(0, 10, 30), 500));
		h.saveStepCounter(steps(at(0, 11, 0), at(0, 11, 10), 100));
		// This row runs from 23:50 yesterday to 00:10 today.
		h.saveStepCounter(steps(at(1, 23, 50), at(0, 0, 10), 300));
		// The flag changes which of the three rows are returned: one row with true, two with
		// false, and the 100-step row comes first.
		assertEquals(1, h.getSteps(noon, true).size());
		List<StepCounter> all = h.getSteps(noon, false);
		assertEquals(2, all.size());
		assertEquals(100, all.get(0).getSteps());
	}

	@Test
	public void aReminderIsInsertedOnceThenUpdatedAndRemovedById() {
		DBHelper h = open();
		Reminder r = new Reminder();
		r.setName("run");
		r.setHours(7);
		r.setMinutes(30);
		r.setIsOpen(1);
		h.addReminder(r);
		r.setIsOpen(0);
		// Saving the same object again updates its row instead of adding a second reminder.
		h.addReminder(r);

		assertEquals(1, h.getRemindeList().size());
		DBHelper.daoSession.clear();
		Reminder stored = h.getRemindeById(r.getId());
		// The value is read after a cache clear, so the update reached the table.
		assertEquals(0, stored.getIsOpen());
		assertEquals(Integer.valueOf(30), stored.getMinutes());
		h.removeReminderById(r.getId());
		assertTrue(h.getRemindeList().isEmpty());
	}

	@Test
	public void aVersion23DatabaseKeepsItsRecordsAndGainsComments() {
		context.deleteDatabase(DB_NAME);
		SQLiteDatabase old = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
		// Builds every current table, then swaps the achievement table for the version-23 layout,
		// which has no COMMENT column.
		DaoMaster.createAllTables(old, false);
		old.execSQL("DROP TABLE goal_achievement_record_table");
		old.execSQL("CREATE TABLE goal_achievement_record_table (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " LOCAL_GOAL_ID INTEGER, GOAL_ID INTEGER NOT NULL, SYNC INTEGER NOT NULL, FINISH_DATE INTEGER NOT NULL)");
		// The record is dated a second ago, so isThisGoalAchievedToday should find it after the
		// upgrade.
		old.execSQL("INSERT INTO goal_achievement_record_table (GOAL_ID, SYNC, FINISH_DATE) VALUES (?, ?, ?)",
				new Object[] {7, 1, System.currentTimeMillis() - 1000});
		old.setVersion(23);
		old.close();

		// The next start opens it as UTrackerApplication does.
		SQLiteDatabase db = new DaoMaster.DevOpenHelper(context, DB_NAME, null).getWritableDatabase();
		// DBHelper reads the static session, so it must point at the reopened database before
		// getInstance.
		DBHelper.daoSession = new DaoMaster(db).newSession();
		DBHelper h = DBHelper.getInstance();
		assertEquals(DaoMaster.SCHEMA_VERSION, db.getVersion());
		assertTrue(h.isThisGoalAchievedToday(7, new Date()));
		// The upgrade keeps the old record, and its new comment column starts out null.
		assertNull(h.getGoalAchievementRecords().get(0).getComment());
		GoalAchievementRecord commented = record(7, new Date(), false);
		commented.setComment("done");
		h.insertGoalAchievement(commented);
		DBHelper.daoSession.clear();
		// Looks up the record by goal id and finish date, after a cache clear, to prove the
		// comment was stored.
		assertEquals("done", h.getGoalAchievementRecordById(7, commented.getFinishDate()).getComment());
	}

	@Test
	public void anOlderDatabaseGetsItsTablesMadeAnew() {
		context.deleteDatabase(DB_NAME);
		SQLiteDatabase old = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
		DaoMaster.createAllTables(old, false);
		old.execSQL("DROP TABLE goal_achievement_record_table");
		old.execSQL("CREATE TABLE goal_achievement_record_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, GOAL_ID INTEGER NOT NULL)");
		// Version 22 is older than the version-23 file kept in the other test. An insert into the
		// full current schema succeeding shows the tables were made anew.
		old.setVersion(22);
		old.close();

		SQLiteDatabase db = new DaoMaster.DevOpenHelper(context, DB_NAME, null).getWritableDatabase();
		DBHelper.daoSession = new DaoMaster(db).newSession();
		assertEquals(DaoMaster.SCHEMA_VERSION, db.getVersion());
		DBHelper.getInstance().insertGoalAchievement(record(7, new Date(), false));
		assertTrue(DBHelper.getInstance().isThisGoalAchievedToday(7, new Date()));
	}
}
