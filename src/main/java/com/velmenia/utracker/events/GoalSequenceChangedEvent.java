/*
 * Carries update and delete flags plus two goal ids; the ids default to -1 and the constructor
 * sets all four values, so a null Boolean passed in stays null.
 */
package com.velmenia.utracker.events;

public class GoalSequenceChangedEvent {
    public Boolean isUpdate = false;
    public Boolean isDelete = false;
    public int oneGoalId = -1;
    public int twoGoalId = -1;

    public GoalSequenceChangedEvent(Boolean update, Boolean isDelete, int oneGoalId, int twoGoalId) {
        this.isUpdate = update;
        this.isDelete = isDelete;
        this.oneGoalId = oneGoalId;
        this.twoGoalId = twoGoalId;
    }
}
