/*
 * Builds one DAO per table for a single session, all working on the database passed in. For each
 * of the thirteen DAOs, the constructor clones the master's config, gives the clone its own
 * identity scope of the requested type, builds the DAO on it, and registers the DAO with the base
 * session under its entity class. Because the configs are clones, each session's identity scopes
 * are its own, and clear empties them without touching any table. The getters hand out the same
 * DAO instances for the whole life of the session.
 */
package com.velmenia.utracker.dao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * Session of the DAO master: holds all DAOs.
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * The per-session config clones are kept as fields so that clear can reach each DAO's identity
     * scope after construction.
     */
    private final DaoConfig userTableDaoConfig;
    private final DaoConfig appInfoDaoConfig;
    private final DaoConfig appStatDaoConfig;
    private final DaoConfig appCategoryRelationDaoConfig;
    private final DaoConfig appLocationDaoConfig;
    private final DaoConfig categoryDaoConfig;
    private final DaoConfig appLabelDaoConfig;
    private final DaoConfig stepCounterDaoConfig;
    private final DaoConfig goalDaoConfig;
    private final DaoConfig picTagDaoConfig;
    private final DaoConfig goalAchievementRecordDaoConfig;
    private final DaoConfig installRecordDaoConfig;
    private final DaoConfig reminderDaoConfig;

    /**
     * Each DAO is created once in the constructor and never replaced.
     */
    private final UserTableDao userTableDao;
    private final AppInfoDao appInfoDao;
    private final AppStatDao appStatDao;
    private final AppCategoryRelationDao appCategoryRelationDao;
    private final AppLocationDao appLocationDao;
    private final CategoryDao categoryDao;
    private final AppLabelDao appLabelDao;
    private final StepCounterDao stepCounterDao;
    private final GoalDao goalDao;
    private final PicTagDao picTagDao;
    private final GoalAchievementRecordDao goalAchievementRecordDao;
    private final InstallRecordDao installRecordDao;
    private final ReminderDao reminderDao;

    /**
     * daoConfigMap must hold an entry for every one of the thirteen DAO classes; otherwise get
     * returns null and the clone call on it throws a NullPointerException.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning comes before initIdentityScope, so the master's shared config stays untouched
        // and the new scope belongs to this session alone.
        userTableDaoConfig = daoConfigMap.get(UserTableDao.class).clone();
        userTableDaoConfig.initIdentityScope(type);

        appInfoDaoConfig = daoConfigMap.get(AppInfoDao.class).clone();
        appInfoDaoConfig.initIdentityScope(type);

        appStatDaoConfig = daoConfigMap.get(AppStatDao.class).clone();
        appStatDaoConfig.initIdentityScope(type);

        appCategoryRelationDaoConfig = daoConfigMap.get(AppCategoryRelationDao.class).clone();
        appCategoryRelationDaoConfig.initIdentityScope(type);

        appLocationDaoConfig = daoConfigMap.get(AppLocationDao.class).clone();
        appLocationDaoConfig.initIdentityScope(type);

        categoryDaoConfig = daoConfigMap.get(CategoryDao.class).clone();
        categoryDaoConfig.initIdentityScope(type);

        appLabelDaoConfig = daoConfigMap.get(AppLabelDao.class).clone();
        appLabelDaoConfig.initIdentityScope(type);

        stepCounterDaoConfig = daoConfigMap.get(StepCounterDao.class).clone();
        stepCounterDaoConfig.initIdentityScope(type);

        goalDaoConfig = daoConfigMap.get(GoalDao.class).clone();
        goalDaoConfig.initIdentityScope(type);

        picTagDaoConfig = daoConfigMap.get(PicTagDao.class).clone();
        picTagDaoConfig.initIdentityScope(type);

        goalAchievementRecordDaoConfig = daoConfigMap.get(GoalAchievementRecordDao.class).clone();
        goalAchievementRecordDaoConfig.initIdentityScope(type);

        installRecordDaoConfig = daoConfigMap.get(InstallRecordDao.class).clone();
        installRecordDaoConfig.initIdentityScope(type);

        reminderDaoConfig = daoConfigMap.get(ReminderDao.class).clone();
        reminderDaoConfig.initIdentityScope(type);

        // The DAOs are built only after every config has its identity scope, and each receives
        // this session.
        userTableDao = new UserTableDao(userTableDaoConfig, this);
        appInfoDao = new AppInfoDao(appInfoDaoConfig, this);
        appStatDao = new AppStatDao(appStatDaoConfig, this);
        appCategoryRelationDao = new AppCategoryRelationDao(appCategoryRelationDaoConfig, this);
        appLocationDao = new AppLocationDao(appLocationDaoConfig, this);
        categoryDao = new CategoryDao(categoryDaoConfig, this);
        appLabelDao = new AppLabelDao(appLabelDaoConfig, this);
        stepCounterDao = new StepCounterDao(stepCounterDaoConfig, this);
        goalDao = new GoalDao(goalDaoConfig, this);
        picTagDao = new PicTagDao(picTagDaoConfig, this);
        goalAchievementRecordDao = new GoalAchievementRecordDao(goalAchievementRecordDaoConfig, this);
        installRecordDao = new InstallRecordDao(installRecordDaoConfig, this);
        reminderDao = new ReminderDao(reminderDaoConfig, this);

        // This registration lets the base session's generic calls, such as insert(entity) or
        // load(Class, key), find the right DAO from the entity's class.
        registerDao(UserTable.class, userTableDao);
        registerDao(AppInfo.class, appInfoDao);
        registerDao(AppStat.class, appStatDao);
        registerDao(AppCategoryRelation.class, appCategoryRelationDao);
        registerDao(AppLocation.class, appLocationDao);
        registerDao(Category.class, categoryDao);
        registerDao(AppLabel.class, appLabelDao);
        registerDao(StepCounter.class, stepCounterDao);
        registerDao(Goal.class, goalDao);
        registerDao(PicTag.class, picTagDao);
        registerDao(GoalAchievementRecord.class, goalAchievementRecordDao);
        registerDao(InstallRecord.class, installRecordDao);
        registerDao(Reminder.class, reminderDao);
    }

    /**
     * After clearing, loads go back to the database and return new objects instead of instances
     * cached earlier in the session. Rows in the database are not changed.
     */
    public void clear() {
        userTableDaoConfig.getIdentityScope().clear();
        appInfoDaoConfig.getIdentityScope().clear();
        appStatDaoConfig.getIdentityScope().clear();
        appCategoryRelationDaoConfig.getIdentityScope().clear();
        appLocationDaoConfig.getIdentityScope().clear();
        categoryDaoConfig.getIdentityScope().clear();
        appLabelDaoConfig.getIdentityScope().clear();
        stepCounterDaoConfig.getIdentityScope().clear();
        goalDaoConfig.getIdentityScope().clear();
        picTagDaoConfig.getIdentityScope().clear();
        goalAchievementRecordDaoConfig.getIdentityScope().clear();
        installRecordDaoConfig.getIdentityScope().clear();
        reminderDaoConfig.getIdentityScope().clear();
    }

    /**
     * Returns the same instance on every call for this session.
     */
    public UserTableDao getUserTableDao() {
        return userTableDao;
    }

    public AppInfoDao getAppInfoDao() {
        return appInfoDao;
    }

    public AppStatDao getAppStatDao() {
        return appStatDao;
    }

    public AppCategoryRelationDao getAppCategoryRelationDao() {
        return appCategoryRelationDao;
    }

    public AppLocationDao getAppLocationDao() {
        return appLocationDao;
    }

    public CategoryDao getCategoryDao() {
        return categoryDao;
    }

    public AppLabelDao getAppLabelDao() {
        return appLabelDao;
    }

    public StepCounterDao getStepCounterDao() {
        return stepCounterDao;
    }

    public GoalDao getGoalDao() {
        return goalDao;
    }

    public PicTagDao getPicTagDao() {
        return picTagDao;
    }

    public GoalAchievementRecordDao getGoalAchievementRecordDao() {
        return goalAchievementRecordDao;
    }

    public InstallRecordDao getInstallRecordDao() {
        return installRecordDao;
    }

    public ReminderDao getReminderDao() {
        return reminderDao;
    }

}
