/*
 * Marks a QR check-in goal as complete when an achievement is recorded for it on the date, and as
 * 0 otherwise. isAutomatic returns false, and the middle text asks the user to scan the code on
 * site.
 */
package com.velmenia.utracker.goal;

import com.velmenia.utracker.DBHelper;
import com.velmenia.utracker.dao.Goal;

import java.util.Date;

public class QRGoalAchievement extends GoalAchievement {

    public QRGoalAchievement(Goal goal, Date date) {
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
        return "二维码签到";
    }

    @Override
    public int backgroundLogo() {
        return 0;
    }

    @Override
    public boolean isAutomatic() {
        return false;
    }

    @Override
    public String getMiddleProgressDescription() {
        return "现场扫二维码";
    }
}
