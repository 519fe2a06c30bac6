/*
 * A serializable bean for one goal completion, with the local row key, the goal's ids, a sync
 * flag, the finish date and a comment. GoalAchievementRecordDao stores it and reads it back column
 * by column.
 */
package com.velmenia.utracker.dao;

import java.io.Serializable;
import java.util.Date;

/**
 * 目标管理--目标完成记录
 */
public class GoalAchievementRecord implements Serializable {

    /**
     * Stays null until GoalAchievementRecordDao.updateKeyAfterInsert writes the new row id into
     * it.
     */
    private Long id;
    //本地数据库对应的Goal的id
    private Long localGoalId;
    //云端数据库对应的Goal的id
    private int goalId;
    //对应的Goal有无同步到服务器的标识符
    private boolean sync;

    /**
     * 完成目标的日期
     */
    private Date finishDate;

    /**
     * May be null; it is kept in the COMMENT column, which exists from schema version 24.
     */
    private String comment;

    public GoalAchievementRecord() {
    }

    public GoalAchievementRecord(Long id) {
        this.id = id;
    }

    /**
     * Parameters follow the column order, and readEntity relies on that order when it builds the
     * object from offsets 0 to 5.
     */
    public GoalAchievementRecord(Long id, Long localGoalId, int goalId, boolean sync, Date finishDate, String comment) {
        this.id = id;
        this.localGoalId = localGoalId;
        this.goalId = goalId;
        this.sync = sync;
        this.finishDate = finishDate;
        this.comment = comment;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getLocalGoalId() {
        return localGoalId;
    }

    public void setLocalGoalId(Long localGoalId) {
        this.localGoalId = localGoalId;
    }

    public int getGoalId() {
        return goalId;
    }

    public void setGoalId(int goalId) {
        this.goalId = goalId;
    }

    public boolean getSync() {
        return sync;
    }

    public void setSync(boolean sync) {
        this.sync = sync;
    }

    public Date getFinishDate() {
        return finishDate;
    }

    public void setFinishDate(Date finishDate) {
        this.finishDate = finishDate;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
