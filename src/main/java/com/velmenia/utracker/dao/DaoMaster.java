/*
 * Fixes the database schema version and the steps that create, drop and upgrade the thirteen
 * greenDAO tables. createAllTables and dropAllTables forward to each DAO's static table method in
 * one fixed order. OpenHelper reports SCHEMA_VERSION to SQLiteOpenHelper, so Android calls
 * onCreate for a new database and onUpgrade for an older one, and DevOpenHelper carries out that
 * upgrade. The constructor registers the same thirteen DAO classes, and newSession passes their
 * configs to a DaoSession.
 */
package com.velmenia.utracker.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * 在此设置greenDao数据库版本和数据升级差异
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Android stores this number in the database and, when it is raised, calls onUpgrade with the
     * stored value as oldVersion. If onUpgrade has no step for that oldVersion, the database is
     * simply stamped with the new number and keeps its old tables.
     */
    public static final int SCHEMA_VERSION = 24;

    /**
     * Creates underlying database table using DAOs. //greenDao 接口中提供的方法创建表
     */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        UserTableDao.createTable(db, ifNotExists);
        AppInfoDao.createTable(db, ifNotExists);
        AppStatDao.createTable(db, ifNotExists);
        AppCategoryRelationDao.createTable(db, ifNotExists);
        AppLocationDao.createTable(db, ifNotExists);
        CategoryDao.createTable(db, ifNotExists);
        AppLabelDao.createTable(db, ifNotExists);
        StepCounterDao.createTable(db, ifNotExists);
        GoalDao.createTable(db, ifNotExists);
        PicTagDao.createTable(db, ifNotExists);
        GoalAchievementRecordDao.createTable(db, ifNotExists);
        InstallRecordDao.createTable(db, ifNotExists);
        ReminderDao.createTable(db, ifNotExists);
    }

    /**
     * Drops underlying database table using DAOs. //greenDao 接口中提供的方法删除表
     */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        UserTableDao.dropTable(db, ifExists);
        AppInfoDao.dropTable(db, ifExists);
        AppStatDao.dropTable(db, ifExists);
        AppCategoryRelationDao.dropTable(db, ifExists);
        AppLocationDao.dropTable(db, ifExists);
        CategoryDao.dropTable(db, ifExists);
        AppLabelDao.dropTable(db, ifExists);
        StepCounterDao.dropTable(db, ifExists);
        GoalDao.dropTable(db, ifExists);
        PicTagDao.dropTable(db, ifExists);
        GoalAchievementRecordDao.dropTable(db, ifExists);
        InstallRecordDao.dropTable(db, ifExists);
        ReminderDao.dropTable(db, ifExists);
    }

    /**
     * Abstract because it supplies only onCreate; the subclass must supply SQLiteOpenHelper's
     * onUpgrade.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // This runs for a database that does not exist yet, or whose tables onUpgrade dropped.
            // Passing false means CREATE fails if any table is already present.
            createAllTables(db, false);
        }
    }

    /**
     * Upgrades the schema step by step, keeping existing data. A database older than version 23,
     * for which no step is kept, gets its tables made anew, empty.
     */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any version before 23 loses all its data: every table is dropped with IF EXISTS, and
            // onCreate rebuilds them empty at the current layout, which already includes COMMENT.
            if (oldVersion < 23) {
                dropAllTables(db, true);
                onCreate(db);
                return;
            }
            // Version 23 to 24 adds the COMMENT column that GoalAchievementRecordDao reads at
            // offset 5. Existing rows get NULL there, and readEntity maps that NULL to a null
            // comment.
            if (oldVersion == 23) {
                db.execSQL("ALTER TABLE goal_achievement_record_table ADD COLUMN COMMENT TEXT");
                oldVersion++;
            }
        }
    }

    /**
     * The base class builds one DaoConfig per registered class into daoConfigMap. DaoSession looks
     * up each of these same classes in that map, so a class left out here would make its lookup
     * return null.
     */
    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(UserTableDao.class);
        registerDaoClass(AppInfoDao.class);
        registerDaoClass(AppStatDao.class);
        registerDaoClass(AppCategoryRelationDao.class);
        registerDaoClass(AppLocationDao.class);
        registerDaoClass(CategoryDao.class);
        registerDaoClass(AppLabelDao.class);
        registerDaoClass(StepCounterDao.class);
        registerDaoClass(GoalDao.class);
        registerDaoClass(PicTagDao.class);
        registerDaoClass(GoalAchievementRecordDao.class);
        registerDaoClass(InstallRecordDao.class);
        registerDaoClass(ReminderDao.class);
    }

    /**
     * Uses Session identity scope, so within the returned session a loaded row maps to one cached
     * object.
     */
    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    /**
     * The type passed here is handed to every DAO config the session clones, so all of that
     * session's DAOs use the same identity scope type.
     */
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

}
