/*
 * Treats a daily photo goal as done or not done. Progress is 1 when an achievement is recorded for
 * the goal on the date, otherwise 0. The middle text is empty, and the bottom text prompts a tap
 * to send a photo.
 */
package com.velmenia.utracker.goal;

import com.velmenia.utracker.DBHelper;
import com.velmenia.utracker.R;
import com.velmenia.utracker.dao.Goal;

import java.util.Date;

public class PicGoalAchievement extends GoalAchievement {

    public PicGoalAchievement(Goal goal, Date date) {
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
        return "每天发一张照片" +
                "<br><font color='red'>提示:</font>点击目标球发送照片达成</br>";
    }

    @Override
    public int backgroundLogo() {
        // Returns a real drawable id, where several other goal types return 0.
        return R.drawable.goal_logo_pic;
    }

    @Override
    public String getMiddleProgressDescription() {
        if (this.mPercent < 0.0f)
            this.calculatePercent();
        return "";
    }

    @Override
    public String getBottomText() {
        return "点击发图";
    }
}
