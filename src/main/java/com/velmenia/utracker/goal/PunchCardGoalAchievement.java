/*
 * Counts manual check-ins toward a daily target of value1. A recorded achievement for the date
 * means complete. Otherwise the goal's local extra JSON holds the latest check-in date and count,
 * which counts only when that date is the same day as mDate. The bottom text refreshes the count
 * through calculatePercent, and isAutomatic reports false.
 */
package com.velmenia.utracker.goal;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.velmenia.utracker.DBHelper;
import com.velmenia.utracker.R;
import com.velmenia.utracker.dao.Goal;
import com.velmenia.utracker.utils.DateUtil;

import java.util.Date;

public class PunchCardGoalAchievement extends GoalAchievement {
    /**
     * Check-ins found by the last calculatePercent; starts at 0 and is left unchanged when no
     * same-day record exists.
     */
    private int mNum = 0;

    public PunchCardGoalAchievement(Goal goal, Date date) {
        super(goal, date);
    }

//    local extra is stored as the following JSON
//
//    {
//        "date" : "yyyy-MM-dd",
//        "num" : 3
//    }

    @Override
    protected float calculatePercent() {
        float percent = 0f;

        if (DBHelper.getInstance().isThisGoalAchievedToday(this.mGoal.getGoalId(), this.mDate)) {
            this.mNum = (int) this.mGoal.getValue1();
            percent = 1f;
        } else {
            String extra = this.mGoal.getLocalExtra();
            if (extra != null) {
                final GsonBuilder builder = new GsonBuilder()
                        .setDateFormat("yyyy-MM-dd");
                final Gson gson = builder.create();
                LocalExtraData data = gson.fromJson(extra, LocalExtraData.class);
                if (data != null && DateUtil.isSameDay(data.date, this.mDate)) {
                    this.mNum = data.num;
                    // Example: num 2 against value1 of 3 gives about 0.67.
                    percent = (float) data.num / this.mGoal.getValue1();
                }
            }
        }

        return percent;
    }


    @Override
    public String getAchievementDescription() {

        return (this.mGoal.getValue1() > 1) ? String.format("点击目标球签到%d次", (int) this.mGoal.getValue1()) : "点击目标球签到";
    }

    @Override
    public int backgroundLogo() {
        return R.drawable.goal_logo_check;
    }

    @Override
    public boolean isAutomatic() {
        return false;
    }

    @Override
    public String getMiddleProgressDescription() {
        return "";
    }

    @Override
    public String getBottomText() {
        calculatePercent();

        // Targets of 1 or less show a fixed text; larger ones show the count, e.g. "2次".
        return ((int) this.mGoal.getValue1() <= 1) ? "未完成" : String.format("%d次", mNum);
    }

    /**
     * Gson fills these fields by name from the "date" and "num" keys.
     */
    public static class LocalExtraData {
        public Date date;
        public int num;
    }
}
