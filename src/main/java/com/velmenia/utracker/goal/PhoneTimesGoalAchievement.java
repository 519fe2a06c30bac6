/*
 * Tracks total phone usage on the date across all apps. calculatePercent sums the day's recorded
 * usage, caches it as whole minutes for the middle text, and returns the fraction of value2
 * minutes reached.
 */
package com.velmenia.utracker.goal;

import com.velmenia.utracker.DBHelper;
import com.velmenia.utracker.dao.AppStat;
import com.velmenia.utracker.dao.Goal;
import com.velmenia.utracker.utils.UUtils;

import java.util.Date;
import java.util.List;

public class PhoneTimesGoalAchievement extends GoalAchievement {

    /**
     * -1 until calculatePercent has counted the minutes used on the day.
     */
    private long mMinutes = -1;

    public PhoneTimesGoalAchievement(Goal goal, Date date) {
        super(goal, date);
    }

    @Override
    protected float calculatePercent() {
        List<AppStat> stats = DBHelper.getInstance().getStatsAtDate(this.mDate);
        // total usage time in seconds
        long minutes = UUtils.calculateTotalTime(stats);
        this.mMinutes = minutes / 60;
        // Example: 5400 seconds with value2 of 120 gives 0.75 and sets mMinutes to 90.
        return (float) minutes / (this.mGoal.getValue2() * 60f);
    }

    @Override
    public String getAchievementDescription() {
        return String.format("每天使用手机超过%d分钟", this.mGoal.getValue1());
    }

    @Override
    public String getMiddleProgressDescription() {
        // calculatePercent also runs through getCompletePercent, which refreshes mMinutes on each
        // call.
        if (this.mMinutes < 0) {
            this.calculatePercent();
        }
        // The minutes used on the day, e.g. 7200 seconds show 120.
        return String.format("%d分钟", (int) this.mMinutes);
    }

    @Override
    public int backgroundLogo() {
        return 0;
    }
}
