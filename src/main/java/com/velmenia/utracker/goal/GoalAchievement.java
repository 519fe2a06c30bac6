/*
 * Base for each goal type's daily progress view. Subclasses supply calculatePercent and the texts.
 * getCompletePercent runs the calculation, clamps it and stores it in mPercent, which several
 * subclasses read for their middle text.
 */
package com.velmenia.utracker.goal;

import android.graphics.Typeface;

import com.velmenia.utracker.UConfig;
import com.velmenia.utracker.dao.Goal;
import com.velmenia.utracker.utils.UUtils;

import java.util.Date;

public abstract class GoalAchievement {
    protected Goal mGoal;
    protected Date mDate;
    /**
     * Last clamped progress; -1 until getCompletePercent has run.
     */
    protected float mPercent;

    public GoalAchievement(Goal goal, Date date) {
        this.mGoal = goal;
        this.mDate = date;
        this.mPercent = -1;
    }

    public String getName() {
        return this.mGoal.getName();
    }

    public float getCompletePercent() {
        if (this.mGoal == null) {
            return 0.0f;
        }

        // Each call recalculates rather than reusing mPercent.
        float f = this.calculatePercent();
        // Clamps to 0..1, e.g. 1.3 becomes 1.0 and -0.2 becomes 0.
        f = Math.min(Math.max(f, 0.0f), 1.0f);
        this.mPercent = f;
        return f;
    }

    protected abstract float calculatePercent();

    public abstract String getAchievementDescription();

    public abstract String getMiddleProgressDescription();

    public Typeface getMiddleTxtTypeface() {
        return UConfig.tf2;
    }

    public int backgroundColor() {
        return UUtils.colorResIdFromGoalType(this.mGoal.getType());
    }

    public String getBottomText() {
        return null;
    }

    public boolean isAutomatic() {
        return true;
    }

    public String getDescription() {
        return "";
    }

    public abstract int backgroundLogo();
}
