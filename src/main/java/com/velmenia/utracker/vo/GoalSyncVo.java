/*
 * Pairs a goal id with the finish date string used for syncing.
 */
package com.velmenia.utracker.vo;

public class GoalSyncVo {

    public String finishDate;
    public int goalId;
}
