package com.velmenia.utracker.goal;

import com.velmenia.utracker.DBHelper;
import com.velmenia.utracker.dao.AppStat;
import com.velmenia.utracker.dao.Goal;
import com.velmenia.utracker.utils.UUtils;

import java.util.Date;
import java.util.List;

public class PhoneTimesGoalAchievement extends GoalAchievement {

    public PhoneTimesGoalAchievement(Goal goal, Date date) {
        super(goal, date);
    }

    @Override
    protected float calculatePercent() {
        List<AppStat> stats = DBHelper.getInstance().getStatsAtDate(this.mDate);
        // total usage time in seconds
        long minutes = UUtils.calculateTotalTime(stats);
        // value2 is the target in minutes. Example: 3600 seconds with value2 = 120 gives 0.5.
        return (float) minutes / (this.mGoal.getValue2() * 60f);
    }

    @Override
    public String getAchievementDescription() {
        return String.format("每天使用手机超过%d分钟", this.mGoal.getValue1());
    }

    @Override
    public String getMiddleProgressDescription() {
        if (this.mPercent < 0.0f) {
            this.calculatePercent();
        }
        // Shows the stored fraction scaled by 100, e.g. 0.5 shows 50.
        return String.format("%d分钟", (int) (this.mPercent * 100f));
    }

    @Override
    public int backgroundLogo() {
        return 0;
    }
}
