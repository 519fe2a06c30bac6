/*
 * Wraps a greenDAO session in a process-wide object that stores and queries app usage stats,
 * locations, step counts, app categories, goals and their achievement records, pic tags, install
 * records and reminders. init must run once before getInstance is used, because it creates the
 * single instance and fetches the shared DaoSession that every method reads through the static
 * daoSession field. Most day queries truncate a date to local midnight and use a half-open range
 * up to the next midnight, so a record at exactly 00:00 belongs to the new day only. Several
 * helpers, such as the category totals, the streak counter and the weekly history, build on the
 * simpler single-table queries defined here.
 */
package com.velmenia.utracker;

import android.content.Context;
import android.util.SparseArray;

import com.velmenia.utracker.dao.AppCategoryRelation;
import com.velmenia.utracker.dao.AppCategoryRelationDao;
import com.velmenia.utracker.dao.AppLabel;
import com.velmenia.utracker.dao.AppLabelDao;
import com.velmenia.utracker.dao.AppLocation;
import com.velmenia.utracker.dao.AppLocationDao;
import com.velmenia.utracker.dao.AppStat;
import com.velmenia.utracker.dao.AppStatDao;
import com.velmenia.utracker.dao.DaoSession;
import com.velmenia.utracker.dao.Goal;
import com.velmenia.utracker.dao.GoalAchievementRecord;
import com.velmenia.utracker.dao.GoalAchievementRecordDao;
import com.velmenia.utracker.dao.GoalDao;
import com.velmenia.utracker.dao.InstallRecord;
import com.velmenia.utracker.dao.PicTag;
import com.velmenia.utracker.dao.PicTagDao;
import com.velmenia.utracker.dao.Reminder;
import com.velmenia.utracker.dao.ReminderDao;
import com.velmenia.utracker.dao.StepCounter;
import com.velmenia.utracker.dao.StepCounterDao;
import com.velmenia.utracker.dao.UserTable;
import com.velmenia.utracker.utils.DateUtil;
import com.velmenia.utracker.utils.ULog;
import com.velmenia.utracker.utils.UUtils;
import com.velmenia.utracker.vo.AppDateVo;
import com.velmenia.utracker.vo.CategoryStatVo;
import com.velmenia.utracker.vo.UploadAppStatsVo;

import de.greenrobot.dao.query.QueryBuilder;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class DBHelper {
    /**
     * Kept from the first init call that passed it, and never replaced afterwards.
     */
    public static Context mContext = null;
    /**
     * Stays null until init runs, so getInstance returns null before then.
     */
    public static DBHelper instance = null;
    /**
     * Shared by every instance method; it is assigned only together with the instance, so both are
     * set or both are null.
     */
    public static DaoSession daoSession = null;

    public static void init(Context c) {
        // The instance and the session are created together, only on the first call; later calls
        // with another context do not rebuild the session.
        if (instance == null) {
            instance = new DBHelper();
            daoSession = UTrackerApplication.getDaoSession(c);
        }

        if (mContext == null) {
            mContext = c;
        }
    }

    public static DBHelper getInstance() {
        return instance;
    }

    public void saveStat(AppStat appStat) {
        daoSession.getAppStatDao().insert(appStat);
    }

    /**
     * Returns the first row the query yields, or null when the user table is empty.
     */
    public UserTable getUser() {
        QueryBuilder<UserTable> QB = daoSession.getUserTableDao().queryBuilder();
        List<UserTable> items = QB.list();
        if (items != null && items.size() > 0) {
            return QB.list().get(0);
        }
        return null;
    }

    public void createNewUserVo(UserTable item) {
        // Clearing the table before inserting leaves exactly one user row after this call, so
        // getUser always finds this item.
        daoSession.getUserTableDao().deleteAll();
        daoSession.getUserTableDao().insert(item);
    }

    public void saveUserVo(UserTable item) {
        daoSession.getUserTableDao().update(item);
    }

    /**
     * Covers the local calendar day that contains date; for 14:30 on some day the range is [00:00
     * that day, 00:00 the next day), rows with zero duration are dropped, and the newest start
     * comes first.
     */
    public List<AppStat> getStatsAtDate(Date date) {
        Calendar fromCal = Calendar.getInstance();
        fromCal.setTime(date);
        fromCal.set(Calendar.HOUR_OF_DAY, 0);
        fromCal.set(Calendar.MINUTE, 0);
        fromCal.set(Calendar.SECOND, 0);
        fromCal.set(Calendar.MILLISECOND, 0);

        Calendar toCal = Calendar.getInstance();
        toCal.setTime(date);
        toCal.set(Calendar.HOUR_OF_DAY, 0);
        toCal.set(Calendar.MINUTE, 0);
        toCal.set(Calendar.SECOND, 0);
        toCal.set(Calendar.MILLISECOND, 0);
        // The day is added after the time is truncated, so month and year ends roll over
        // correctly, for example the 31st of January gives 1 February as the upper bound.
        toCal.add(Calendar.DAY_OF_MONTH, 1);

        return daoSession.getAppStatDao().queryBuilder().where(AppStatDao.Properties.Duration.notEq(0)).
                where(AppStatDao.Properties.Start.ge(fromCal.getTime())).where(AppStatDao.Properties.Start.lt(toCal.getTime())).orderDesc(AppStatDao.Properties.Start).list();
    }

    /**
     * Same day window and filters as the one-argument version, limited to a single package.
     */
    public List<AppStat> getStatsAtDate(String packagename, Date date) {
        Calendar fromCal = Calendar.getInstance();
        fromCal.setTime(date);
        fromCal.set(Calendar.HOUR_OF_DAY, 0);
        fromCal.set(Calendar.MINUTE, 0);
        fromCal.set(Calendar.SECOND, 0);
        fromCal.set(Calendar.MILLISECOND, 0);

        Calendar toCal = Calendar.getInstance();
        toCal.setTime(date);
        toCal.set(Calendar.HOUR_OF_DAY, 0);
        toCal.set(Calendar.MINUTE, 0);
        toCal.set(Calendar.SECOND, 0);
        toCal.set(Calendar.MILLISECOND, 0);
        toCal.add(Calendar.DAY_OF_MONTH, 1);

        return daoSession.getAppStatDao().queryBuilder().where(AppStatDao.Properties.Packagename.eq(packagename)).where(AppStatDao.Properties.Duration.notEq(0)).
                where(AppStatDao.Properties.Start.ge(fromCal.getTime())).where(AppStatDao.Properties.Start.lt(toCal.getTime())).orderDesc(AppStatDao.Properties.Start).list();
    }

    /**
     * Half-open range [fromD, toD) on start time, with no ordering and no duration filter, so
     * zero-duration rows are included here.
     */
    public List<AppStat> getStatBetweenDay(String packageName, Date fromD, Date toD) {
        return daoSession.getAppStatDao().queryBuilder().where(AppStatDao.Properties.Packagename.eq(packageName)).where(AppStatDao.Properties.Start.ge(fromD)).
                where(AppStatDao.Properties.Start.lt(toD)).list();
    }

    /**
     * Same half-open range over all packages; callers that need a whole week pass the starts of
     * two consecutive weeks.
     */
    public List<AppStat> getStatBetweenDay(Date fromD, Date toD) {
        return daoSession.getAppStatDao().queryBuilder().where(AppStatDao.Properties.Start.ge(fromD)).where(AppStatDao.Properties.Start.lt(toD)).list();
    }

    /**
     * Ascending order with limit 1 yields the earliest stat starting at or after fromD, or null
     * when none exists.
     */
    public AppStat getFirstStatAfterDate(Date fromD) {
        List<AppStat> appStats = daoSession.getAppStatDao().queryBuilder().where(AppStatDao.Properties.Start.ge(fromD)).orderAsc(AppStatDao.Properties.Start).limit(1).list();
        if (appStats == null || appStats.size() == 0) {
            return null;
        }
        return appStats.get(0);
    }

    /**
     * Sums durations per category, looking up each stat's category with a separate query; packages
     * with no category row fall under the default category returned by getAppCategory.
     */
    private List<CategoryStatVo> calculateCategoryStatFromAppStat(List<AppStat> appStatList) {
        SparseArray<Long> catSpareArray = new SparseArray<>();
        for (AppStat item : appStatList) {
            int catId = getAppCategory(item.getPackagename());

            // First sighting of a category seeds its total; later ones add to it, so stats of 60
            // and 40 in the same category give a total of 100.
            if (catSpareArray.get(catId) == null) {
                catSpareArray.put(catId, item.getDuration());
            } else {
                catSpareArray.put(catId, item.getDuration() + catSpareArray.get(catId));
            }
        }

        List<CategoryStatVo> resultList = new ArrayList<>();

        // SparseArray keeps its keys sorted, so the result is ordered by category id ascending; an
        // empty input gives an empty list.
        for (int i = 0; i < catSpareArray.size(); i++) {
            CategoryStatVo vo = new CategoryStatVo();
            vo.categoryId = catSpareArray.keyAt(i);
            vo.totalTime = catSpareArray.valueAt(i);
            resultList.add(vo);
        }

        return resultList;
    }

    /**
     * Zero-duration stats are already excluded by getStatsAtDate, so only entries with time spent
     * are summed.
     */
    public List<CategoryStatVo> getCategoryStatAtDate(Date date) {
        return calculateCategoryStatFromAppStat(getStatsAtDate(date));
    }

    /**
     * Covers [start of the week, start of the next week) as computed by DateUtil for the given
     * date.
     */
    public List<CategoryStatVo> getCategoryAtWeek(Date d) {
        Date startOfWeek = DateUtil.getStartOfWeek(d);
        Date startOfNextWeek = DateUtil.getStartOfNextWeek(d);

        return calculateCategoryStatFromAppStat(getStatBetweenDay(startOfWeek, startOfNextWeek));
    }

    public List<AppStat> getNotSyncedAppStats() {
        // Filters in SQL on a stored sync value of 0; saveToLocalAppStats writes true, so
        // downloaded rows never appear here.
        return daoSession.getAppStatDao().queryBuilder().where(AppStatDao.Properties.Sync.eq(0)).list();
    }

    public List<AppLocation> getNotSyncedLocationStats() {
        // Loads the whole location table and filters in memory, treating a null sync flag the same
        // as false.
        List<AppLocation> result = new ArrayList<>();
        List<AppLocation> list = daoSession.getAppLocationDao().loadAll();
        for (AppLocation appLocation : list) {
            if (appLocation.getSync() != null && appLocation.getSync()) {
                continue;
            }
            result.add(appLocation);
        }
        return result;
    }

    public List<StepCounter> getNotSyncedStepCounter() {
        // Same in-memory filter as for locations: only rows whose sync flag is exactly true are
        // skipped.
        List<StepCounter> result = new ArrayList<>();
        List<StepCounter> list = daoSession.getStepCounterDao().loadAll();
        for (StepCounter sc : list) {
            if (sc.getSync() != null && sc.getSync()) {
                continue;
            }
            result.add(sc);
        }
        return result;
    }

    public Date getFirstDay() {
        // Earliest start time over all stats, or null when no stats are stored.
        List<AppStat> list = daoSession.getAppStatDao().queryBuilder().orderAsc(AppStatDao.Properties.Start).limit(1).list();
        if (list != null && list.size() >= 1) {
            return list.get(0).getStart();
        }
        return null;
    }

    public List<AppStat> getAllStats() {
        return daoSession.getAppStatDao().loadAll();
    }

    public List<AppStat> getAllStatsWithPackage(String packageName) {
        return daoSession.getAppStatDao().queryBuilder().where(AppStatDao.Properties.Packagename.eq(packageName)).list();
    }

    /**
     * Half-open [fromD, toD) on the location date, newest first.
     */
    public List<AppLocation> getLocationsBetweenDay(Date fromD, Date toD) {
        return daoSession.getAppLocationDao().queryBuilder().
                where(AppLocationDao.Properties.Date.ge(fromD)).where(AppLocationDao.Properties.Date.lt(toD)).orderDesc(AppLocationDao.Properties.Date).list();
    }

    /**
     * Builds the local-midnight window of the given day and delegates to getLocationsBetweenDay,
     * so ordering is newest first as well.
     */
    public List<AppLocation> getLocationsAtDay(Date date) {
        Calendar fromCal = Calendar.getInstance();
        fromCal.setTime(date);
        fromCal.set(Calendar.HOUR_OF_DAY, 0);
        fromCal.set(Calendar.MINUTE, 0);
        fromCal.set(Calendar.SECOND, 0);
        fromCal.set(Calendar.MILLISECOND, 0);

        Calendar toCal = Calendar.getInstance();
        toCal.setTime(date);
        toCal.set(Calendar.HOUR_OF_DAY, 0);
        toCal.set(Calendar.MINUTE, 0);
        toCal.set(Calendar.SECOND, 0);
        toCal.set(Calendar.MILLISECOND, 0);
        toCal.add(Calendar.DAY_OF_MONTH, 1);


        return getLocationsBetweenDay(fromCal.getTime(), toCal.getTime());

    }

    /*---------------------------- App Category Relation Start----------------------------------*/

    public int getAppCategory(String packageName) {
        // Only the first matching relation row counts if a package somehow has several.
        List<AppCategoryRelation> list = daoSession.getAppCategoryRelationDao().queryBuilder().where(AppCategoryRelationDao.Properties.PackageName.eq(packageName)).list();
        if (list == null || list.size() < 1) {
            // default category when the app has no category record
            return UConfig.APP_TYPE_OTHER;
        } else {
            return list.get(0).getCategoryId();
        }
    }

    /**
     * Change the category of an app
     * It will change app's category if the category record already exist
     * It will add an category record if the category record for the app does not exist.
     *
     * @param packageName
     * @param categId
     */
    public void changeAppCategoryTo(String packageName, int categId) {
        // Acts as an upsert keyed by package name: a new relation row is inserted when none
        // exists, otherwise the first existing row gets the new category id.
        List<AppCategoryRelation> list = daoSession.getAppCategoryRelationDao().queryBuilder().where(AppCategoryRelationDao.Properties.PackageName.eq(packageName)).list();

        if (list == null || list.size() < 1) {
            AppCategoryRelation relation = new AppCategoryRelation();
            relation.setPackageName(packageName);
            relation.setCategoryId(categId);

            daoSession.getAppCategoryRelationDao().insert(relation);
        } else {
            AppCategoryRelation relation = list.get(0);
            relation.setCategoryId(categId);
            daoSession.getAppCategoryRelationDao().update(relation);
        }
    }

    /*---------------------------- App Category Relation End-----------------------------------*/


    /*---------------------------- App Location Relation Start---------------------------------*/
    public void insertLocationInfo(AppLocation appLocation) {
        daoSession.getAppLocationDao().insert(appLocation);
    }

    /*---------------------------- App Location Relation End----------------------------------*/


    /***************************
     * Update App Stat
     ***********************************/
    public void updateAppStat(AppStat appStat) {
        // Requires a stat that was already stored, since update works by the entity's key.
        daoSession.getAppStatDao().update(appStat);
    }

    public void updateLocationStat(AppLocation appLocation) {
        daoSession.getAppLocationDao().update(appLocation);
    }

    /*****************************
     * Operation on AppLabel Table
     ******************************/

    public void saveAppLabel(AppLabel appLabel) {
        // Inserts unconditionally; getAppLabel returns only the first row per package if this is
        // called twice for one package.
        daoSession.getAppLabelDao().insert(appLabel);
    }

    public AppLabel getAppLabel(String packageName) {
        List<AppLabel> appLabelList = daoSession.getAppLabelDao().queryBuilder().where(AppLabelDao.Properties.PackageName.eq(packageName)).list();
        if (appLabelList != null && appLabelList.size() > 0) {
            return appLabelList.get(0);
        }
        return null;
    }

    /**********************************
     * Steps
     *************************************/
    public void saveStepCounter(StepCounter stepCounter) {
        daoSession.getStepCounterDao().insert(stepCounter);
    }

    public void updateStepCounter(StepCounter sc) {
        daoSession.getStepCounterDao().update(sc);
    }

    /**
     * Both ends must fall inside the local day: start at or after midnight and end before the next
     * midnight, so a counter that spans midnight is returned for neither day.
     */
    public List<StepCounter> getSteps(Date date, boolean removeSmallValues) {
        Calendar fromCal = Calendar.getInstance();
        fromCal.setTime(date);
        fromCal.set(Calendar.HOUR_OF_DAY, 0);
        fromCal.set(Calendar.MINUTE, 0);
        fromCal.set(Calendar.SECOND, 0);
        fromCal.set(Calendar.MILLISECOND, 0);

        Calendar toCal = Calendar.getInstance();
        toCal.setTime(date);
        toCal.set(Calendar.HOUR_OF_DAY, 0);
        toCal.set(Calendar.MINUTE, 0);
        toCal.set(Calendar.SECOND, 0);
        toCal.set(Calendar.MILLISECOND, 0);
        toCal.add(Calendar.DAY_OF_MONTH, 1);

        List<StepCounter> list;
        // With removeSmallValues only rows with strictly more than 100 steps are kept, so a row of
        // exactly 100 is dropped; both branches sort by end time, newest first.
        if (removeSmallValues) {
            list = daoSession.getStepCounterDao().queryBuilder().where(StepCounterDao.Properties.Start.ge(fromCal.getTime())).where(StepCounterDao.Properties.End.lt(toCal.getTime())).where(StepCounterDao.Properties.Steps.gt(100L)).orderDesc(StepCounterDao.Properties.End).list();
        } else {
            list = daoSession.getStepCounterDao().queryBuilder().where(StepCounterDao.Properties.Start.ge(fromCal.getTime())).where(StepCounterDao.Properties.End.lt(toCal.getTime())).orderDesc(StepCounterDao.Properties.End).list();
        }

        return list;
    }

    /**
     * Replaces the local app stats with app stats downloaded from the server.
     */

    public void saveToLocalAppStats(UploadAppStatsVo[] arr) {
        //clear local app stats.
        daoSession.getAppStatDao().deleteAll();

        for (UploadAppStatsVo vo : arr) {
            AppStat stat = new AppStat();
            stat.setPackagename(vo.packageName);
            // vo.start is used as milliseconds since the epoch by the Date(long) constructor.
            stat.setStart(new Date(vo.start));
            // Marked synced so getNotSyncedAppStats does not send these rows back.
            stat.setSync(true);
            stat.setDuration(vo.duration);
            ULog.log("downloaded: " + vo.packageName + " " + DateFormat.getInstance().format(new Date(vo.start)) + " " + vo.duration);

            // Goes through getInstance, so init must have run before this call.
            DBHelper.getInstance().saveStat(stat);
        }

    }

    /*---------------------------------------start for daily goal----------------------------------------*/


    public void addGoal(Goal goal) {
        // Inserts only when no goal with the same goalId exists; an existing goal is left
        // unchanged and the passed object is not saved.
        Goal goal1 = getGoalFromId(goal.getGoalId());
        if (goal1 == null) {
            daoSession.getGoalDao().insert(goal);
        }
    }

    public void updateGoal(Goal g) {
        daoSession.getGoalDao().update(g);
    }

    public List<Goal> getGoals() {
        return daoSession.getGoalDao().loadAll();
    }

    /**
     * Returns null only when getGoals does; otherwise a new list holding the goals whose show flag
     * is true, in load order.
     */
    public List<Goal> getShowGoals() {
        List<Goal> glist = getGoals();

        List<Goal> showlist = null;
        if (glist == null) {
            return null;
        } else {
            showlist = new ArrayList<>();

            for (int i = 0; i < glist.size(); i++) {
                Goal vo = glist.get(i);
                if (vo.getShow()) {
                    showlist.add(vo);
                }
            }
        }
        return showlist;
    }

    public List<Goal> getSortedGoals() {
        // Sorts the loaded list in place by ascending position; Collections.sort is stable, so
        // goals with equal positions keep their load order.
        List<Goal> list = getGoals();
        Collections.sort(list, new Comparator<Goal>() {
            @Override
            public int compare(Goal goal, Goal goal2) {
                return goal.getPosition() < goal2.getPosition() ? -1 : goal.getPosition() > goal2.getPosition() ? 1 : 0;
            }
        });
        return list;
    }

    public Goal getGoalFromId(int id) {
        // First goal with this goalId, or null; addGoal relies on this to avoid duplicate ids.
        List<Goal> list = daoSession.getGoalDao().queryBuilder().where(GoalDao.Properties.GoalId.eq(id)).list();
        if (list != null && list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    public Goal getGoalFromName(String name) {
        // Matches the name exactly and returns the first hit, or null.
        List<Goal> list = daoSession.getGoalDao().queryBuilder().where(GoalDao.Properties.Name.eq(name)).list();
        if (list != null && list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    public void removeGoal(Goal g) {
        daoSession.getGoalDao().delete(g);
    }

    public void removeAllGoal() {
        daoSession.getGoalDao().deleteAll();
    }

    public void insertGoalAchievement(GoalAchievementRecord g) {
        daoSession.getGoalAchievementRecordDao().insert(g);
    }

    public void updateGoalAchievement(GoalAchievementRecord g) {
        daoSession.getGoalAchievementRecordDao().update(g);
    }

    public List<GoalAchievementRecord> getGoalAchievementRecords() {
        return daoSession.getGoalAchievementRecordDao().loadAll();
    }

    public GoalAchievementRecord getGoalAchievementRecordById(int goalId, Date finishDate) {
        // FinishDate is compared for equality, so finishDate must match the stored value to the
        // millisecond, not just the same day.
        List<GoalAchievementRecord> list = daoSession.getGoalAchievementRecordDao().queryBuilder().where(GoalAchievementRecordDao.Properties.GoalId.eq(goalId)).where(GoalAchievementRecordDao.Properties.FinishDate.eq(finishDate)).list();
        if (list != null && list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    public void removeAllGoalAchievement() {
        daoSession.getGoalAchievementRecordDao().deleteAll();
    }

    /**
     * Records whose finish date falls in the local day containing date, newest first.
     */
    public List<GoalAchievementRecord> getGoalAchievementRecordsAtDate(Date date) {
        Calendar fromCal = Calendar.getInstance();
        fromCal.setTime(date);
        fromCal.set(Calendar.HOUR_OF_DAY, 0);
        fromCal.set(Calendar.MINUTE, 0);
        fromCal.set(Calendar.SECOND, 0);
        fromCal.set(Calendar.MILLISECOND, 0);

        Calendar toCal = Calendar.getInstance();
        toCal.setTime(date);
        toCal.set(Calendar.HOUR_OF_DAY, 0);
        toCal.set(Calendar.MINUTE, 0);
        toCal.set(Calendar.SECOND, 0);
        toCal.set(Calendar.MILLISECOND, 0);
        toCal.add(Calendar.DAY_OF_MONTH, 1);

        return daoSession.getGoalAchievementRecordDao().queryBuilder().
                where(GoalAchievementRecordDao.Properties.FinishDate.ge(fromCal.getTime())).
                where(GoalAchievementRecordDao.Properties.FinishDate.lt(toCal.getTime())).
                orderDesc(GoalAchievementRecordDao.Properties.FinishDate).list();
    }

    public List<GoalAchievementRecord> getNotSyncedGoalAchivementRecords() {
        // Selects records whose sync column equals false.
        return daoSession.getGoalAchievementRecordDao().queryBuilder().where(GoalAchievementRecordDao.Properties.Sync.eq(false)).list();
    }

    /**
     * Despite the name, checks the local day containing date, not necessarily today; any record
     * for the goal in [midnight, next midnight) counts as achieved.
     */
    public boolean isThisGoalAchievedToday(int goalId, Date date) {
        Calendar fromCal = Calendar.getInstance();
        fromCal.setTime(date);
        fromCal.set(Calendar.HOUR_OF_DAY, 0);
        fromCal.set(Calendar.MINUTE, 0);
        fromCal.set(Calendar.SECOND, 0);
        fromCal.set(Calendar.MILLISECOND, 0);

        Calendar toCal = Calendar.getInstance();
        toCal.setTime(date);
        toCal.set(Calendar.HOUR_OF_DAY, 0);
        toCal.set(Calendar.MINUTE, 0);
        toCal.set(Calendar.SECOND, 0);
        toCal.set(Calendar.MILLISECOND, 0);
        toCal.add(Calendar.DAY_OF_MONTH, 1);

        List<GoalAchievementRecord> list = daoSession.getGoalAchievementRecordDao().queryBuilder().where(GoalAchievementRecordDao.Properties.GoalId.eq(goalId)).
                where(GoalAchievementRecordDao.Properties.FinishDate.ge(fromCal.getTime())).
                where(GoalAchievementRecordDao.Properties.FinishDate.lt(toCal.getTime())).list();
        if (list == null || list.size() == 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Every finish date of the goal in query order, with no sorting and one entry per record.
     */
    public List<Date> getGoalAchievedDates(int goalId) {
        List<Date> dates = new ArrayList<>();
        List<GoalAchievementRecord> list = daoSession.getGoalAchievementRecordDao().queryBuilder().where(GoalAchievementRecordDao.Properties.GoalId.eq(goalId)).list();
        for (GoalAchievementRecord record : list) {
            dates.add(record.getFinishDate());
        }

        return dates;
    }

    public List<Date> getGoalAchievedDatesInMonth(int goalId) {
        List<Date> dates = new ArrayList<>();
        List<GoalAchievementRecord> list = daoSession.getGoalAchievementRecordDao().queryBuilder().where(GoalAchievementRecordDao.Properties.GoalId.eq(goalId)).list();

        // One entry per calendar month: the key is year × 10000 + month × 100, with Calendar.MONTH
        // counted from 0, so March 2024 gives 20240200.
        HashMap<Integer, Date> monthRecord = new HashMap<>();
        Calendar cal = Calendar.getInstance();
        for (GoalAchievementRecord record : list) {
            cal.setTime(record.getFinishDate());
            Integer key = cal.get(Calendar.YEAR) * 10000 + cal.get(Calendar.MONTH) * 100;
            // The first record met for a month wins; as the query is unordered, that is not
            // necessarily the earliest day of the month.
            if (!monthRecord.containsKey(key)) {
                monthRecord.put(key, record.getFinishDate());
            }
        }

        for (Date dt: monthRecord.values()) {
            dates.add(dt);
        }

        // The map's values come in no fixed order, so sorting gives ascending dates, one per month
        // that has any achievement.
        Collections.sort(dates);

        return dates;
    }



    //获取一周的完成目标天数
    public int getAchievedCountThisWeek(int goalId) {
        // Counts records, not distinct days, in the current week; it gives the same result as
        // getAchievedGoalInWeek called with the current time.
        Date date = new Date();
        Date startDay = DateUtil.getStartOfWeek(date);
        Date nextDay = DateUtil.getStartOfNextWeek(date);
        List gl = daoSession.getGoalAchievementRecordDao().queryBuilder().where(GoalAchievementRecordDao.Properties.GoalId.eq(goalId)).
                where(GoalAchievementRecordDao.Properties.FinishDate.ge(startDay)).
                where(GoalAchievementRecordDao.Properties.FinishDate.lt(nextDay)).list();
        if (gl != null) {
            return gl.size();
        }
        return 0;
    }

    /**
     * Counts records of the goal in [start of week, start of next week) for the week containing
     * date.
     */
    public int getAchievedGoalInWeek(int goalId, Date date) {
        Date startDayOfWeek = DateUtil.getStartOfWeek(date);
        Date nextDayOfWeek = DateUtil.getStartOfNextWeek(date);
        List gl = daoSession.getGoalAchievementRecordDao().queryBuilder().where(GoalAchievementRecordDao.Properties.GoalId.eq(goalId)).
                where(GoalAchievementRecordDao.Properties.FinishDate.ge(startDayOfWeek)).
                where(GoalAchievementRecordDao.Properties.FinishDate.lt(nextDayOfWeek)).list();
        if (gl != null) {
            return gl.size();
        }
        return 0;
    }

    /**
     * Builds five weekly counts, for the week containing date and the four before it, each
     * labelled with its week start.
     */
    public List<AppDateVo> getAchievedGoalInPreviousWeeks(int goalId, Date date) {

        Date startDaysOfWeek = DateUtil.getStartOfWeek(date);
        Calendar cal = Calendar.getInstance();
        cal.setTime(startDaysOfWeek);

        List<AppDateVo> result = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            AppDateVo vo = new AppDateVo();
            vo.userCount = getAchievedGoalInWeek(goalId, cal.getTime());
            vo.date = cal.getTime();
            result.add(vo);
            // Stepping back 7 days from the week start lands in the previous week, so with a week
            // starting on day 0 the entries are for days 0, -7, -14, -21 and -28.
            cal.add(Calendar.DAY_OF_MONTH, -7);
        }
        // Reversed so the oldest week comes first and the current week last.
        Collections.reverse(result);
        return result;
    }

    /**
     * Range is [first day of the month at 00:00, first day of the next month at 00:00) in local
     * time.
     */
    public List<Date> getAchievedDatesInMonth(int goalid, Date date) {
        List<Date> dateList = new ArrayList<Date>();
        Calendar fromCal = Calendar.getInstance();
        fromCal.setTime(date);
        fromCal.set(Calendar.DAY_OF_MONTH, 1);
        fromCal.set(Calendar.HOUR_OF_DAY, 0);
        fromCal.set(Calendar.MINUTE, 0);
        fromCal.set(Calendar.SECOND, 0);
        fromCal.set(Calendar.MILLISECOND, 0);

        Calendar toCal = Calendar.getInstance();
        toCal.setTime(date);
        // The month is added before the day is set to 1; when adding to the 31st of January,
        // Calendar clamps to the end of February, and setting day 1 then gives 1 February.
        toCal.add(Calendar.MONTH, 1);
        toCal.set(Calendar.DAY_OF_MONTH, 1);
        toCal.set(Calendar.HOUR_OF_DAY, 0);
        toCal.set(Calendar.MINUTE, 0);
        toCal.set(Calendar.SECOND, 0);
        toCal.set(Calendar.MILLISECOND, 0);

        List<GoalAchievementRecord> list = daoSession.getGoalAchievementRecordDao().queryBuilder().where(GoalAchievementRecordDao.Properties.GoalId.eq(goalid)).
                where(GoalAchievementRecordDao.Properties.FinishDate.ge(fromCal.getTime())).
                where(GoalAchievementRecordDao.Properties.FinishDate.lt(toCal.getTime())).list();
        for (GoalAchievementRecord g : list) {
            dateList.add(g.getFinishDate());
        }
        return dateList;
    }

    public Goal addDefaultGoal() {
        //add a default motivation
        Goal goal = new Goal();
        // Steps goal with value1 of 100 for every day, fixed goalId 10000 and position 0.
        goal.setType(UConfig.GOAL_TYPE_STEPS);
        goal.setModifier(UConfig.GOAL_MODIFIER_EVERY_DAY);
        goal.setValue1(100L);
        goal.setValue2((long) 0);
        goal.setName("\u65e5\u884c\u767e\u6b65");
        goal.setGoalId(10000);
        goal.setPause(false);
        goal.setCondStartSeconds(0);
        goal.setCondEndSeconds(0);
        goal.setPosition(0);
        goal.setColor(0);
        goal.setShow(true);
        goal.setCreatedDate(new Date());
        // The colour is left to UUtils.randomGoalColor after the explicit zero above.
        UUtils.randomGoalColor(goal);
        // addGoal skips the insert when goal 10000 already exists, yet this method still returns
        // the new unsaved object in that case.
        DBHelper.getInstance().addGoal(goal);
        return goal;
    }

    /**
     * ************************************Start for PicTag***************************************
     */
    public PicTag getPicTagVo(int imageId) {
        // First tag for the image id, or null when there is none.
        List<PicTag> list = daoSession.getPicTagDao().queryBuilder().where(PicTagDao.Properties.ImageId.eq(imageId)).list();
        if (list == null || list.isEmpty()) {
            return null;
        } else {
            return list.get(0);
        }
    }

    public void savePicTagVo(PicTag vo) {
        // Upsert keyed by image id: the stored row's primary key is copied onto vo, so the update
        // overwrites that row instead of failing on a missing key.
        PicTag svo = getPicTagVo(vo.getImageId());
        if (svo == null) {
            daoSession.getPicTagDao().insert(vo);
        } else {
            vo.setId(svo.getId());
            daoSession.getPicTagDao().update(vo);
        }
    }

    /*************************************End for PicTag*****************************************/

    /**
     * ***********************************Start for install record********************************
     */
    public void insertInstallRecord(InstallRecord record) {
        daoSession.getInstallRecordDao().insert(record);
    }

    /**********************************End for install record*************************************/

    /*********************************Start for Reminder*******************************************/

    public void addReminder(Reminder vo) {
        // A non-null id means the reminder is already stored, so it is updated; a null id lets
        // insert assign a new key.
        if(vo.getId() != null){
            updateReminder(vo);
        }else{
            daoSession.getReminderDao().insert(vo);
        }
    }
    public void removeReminderById(long id){
        // Deletes by primary key.
        daoSession.getReminderDao().deleteByKey(id);
    }

    public void updateReminder(Reminder vo){
        daoSession.getReminderDao().update(vo);
    }

    public List<Reminder> getRemindeList(){
        return daoSession.getReminderDao().loadAll();
    }

    public Reminder getRemindeById(long id){
        // The caller must pass an existing id: get(0) on an empty result throws
        // IndexOutOfBoundsException.
        return daoSession.getReminderDao().queryBuilder().where(ReminderDao.Properties.Id.eq(id)).list().get(0);
    }

    /*********************************End for Reminder***********************************************/
    public int getConsecutiveGoals(int goalId){
        // Counts the streak ending today: it walks back one day at a time while each day has a
        // record, so achievements today and yesterday but not the day before give 2, and a day
        // without one today gives 0.
        int res = 0;
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());

        // One query per day walked, so a long streak costs as many queries as its length.
        while(getInstance().isThisGoalAchievedToday(goalId, cal.getTime())){
            cal.add(Calendar.DATE, -1);
            res++;
        }

        return res;
    }

    public List[] getConsecutiveGoals(int goalId, Date startDate, Date endDate){
        // Splits the days from startDate into achieved and not achieved; each date keeps
        // startDate's time of day, which does not matter because each check uses the whole local
        // day.
        List<Date> achieveList = new ArrayList<Date>();
        List<Date> notAchievedList = new ArrayList<Date>();

        // The number of days checked comes from DateUtil.getGapCount; a count of zero or less
        // gives two empty lists.
        int day = DateUtil.getGapCount(startDate,endDate);

        Calendar cal = Calendar.getInstance();
        cal.setTime(startDate);

        for(int i = 0; i < day; i++){
            if(getInstance().isThisGoalAchievedToday(goalId, cal.getTime())){
                achieveList.add(cal.getTime());
            }else{
                notAchievedList.add(cal.getTime());
            }

            cal.add(Calendar.DATE, 1);
        }

        // Index 0 holds achieved dates and index 1 the missed ones, both in ascending order.
        List[] fl = {achieveList, notAchievedList};
        return fl;

    }

    public int getGoalAchieveNum(int goalId){
        // Total number of achievement records for the goal, counting every record rather than
        // distinct days.
        List<GoalAchievementRecord> list = daoSession.getGoalAchievementRecordDao().queryBuilder().where(GoalAchievementRecordDao.Properties.GoalId.eq(goalId)).list();
        if(list != null){
            return list.size();
        }else{
            return 0;
        }
    }
}
