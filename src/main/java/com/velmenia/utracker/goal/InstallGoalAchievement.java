/*
 * Describes a daily app-install count goal whose calculatePercent returns 0, so its progress stays
 * at zero.
 */
package com.velmenia.utracker.goal;

import com.velmenia.utracker.dao.Goal;

import java.util.Date;

public class InstallGoalAchievement extends GoalAchievement {

    public InstallGoalAchievement(Goal goal, Date date) {
        super(goal, date);
    }

    @Override
    protected float calculatePercent() {
        return 0;
    }

    @Override
    public String getAchievementDescription() {
        return String.format("每天安装应用超过%d个", this.mGoal.getValue1());
    }

    @Override
    public String getMiddleProgressDescription() {
        // mPercent is negative until getCompletePercent has stored it, so then it is stored here.
        if (this.mPercent < 0.0f) {
            this.mPercent = this.calculatePercent();
        }
        // mPercent is scaled by 100 and truncated, so a stored 0 prints "0/", then value1 and 个.
        return String.format("%d/%d个", (int) (this.mPercent * 100F), this.mGoal.getValue1());
    }

    @Override
    public int backgroundLogo() {
        return 0;
    }
}
