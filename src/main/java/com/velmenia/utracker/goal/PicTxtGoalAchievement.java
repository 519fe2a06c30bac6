/*
 * Treats a photo-or-text goal as done or not done. Progress is 1 when an achievement is recorded
 * for the goal on the date, otherwise 0. It shows a text logo and an empty middle text.
 */
package com.velmenia.utracker.goal;

import com.velmenia.utracker.DBHelper;
import com.velmenia.utracker.R;
import com.velmenia.utracker.dao.Goal;

import java.util.Date;

public class PicTxtGoalAchievement extends GoalAchievement {

    public PicTxtGoalAchievement(Goal goal, Date date) {
        super(goal, date);

    }

    @Override
    protected float calculatePercent() {
        Boolean result = DBHelper.getInstance().isThisGoalAchievedToday(this.mGoal.getGoalId(), this.mDate);
        if (result) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public String getAchievementDescription() {
        return "发图或者文字";
    }

    @Override
    public int backgroundLogo() {
        return R.drawable.goal_logo_text;
    }

    @Override
    public String getMiddleProgressDescription() {
        if (this.mPercent < 0.0f)
            this.calculatePercent();
        return "";
    }
}
