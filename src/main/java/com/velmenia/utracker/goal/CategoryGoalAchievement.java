/*
 * Describes a daily category usage goal whose calculatePercent returns 0, so its progress and
 * middle count stay at zero.
 */
package com.velmenia.utracker.goal;

import com.velmenia.utracker.dao.Goal;

import java.util.Date;

public class CategoryGoalAchievement extends GoalAchievement {

	public CategoryGoalAchievement(Goal goal, Date date) {
		super(goal, date);
	}

	@Override
	protected float calculatePercent() {
		return 0.0f;
	}

	@Override
	public String getAchievementDescription() {
		return String.format("每天分类应用使用超过%d分钟", mGoal.getValue1());
	}
	
	
	@Override
	public int backgroundLogo() {
		return 0;
	}

	
	@Override
	public String getMiddleProgressDescription() {
		// mPercent is -1 until getCompletePercent has stored it, so the first call fills it here.
		if (mPercent < 0)
			mPercent = calculatePercent();
		
		return String.format("%d/%d分钟", (int)(mPercent*100f), mGoal.getValue1());
	}
}
