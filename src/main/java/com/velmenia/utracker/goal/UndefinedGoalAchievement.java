/*
 * Fallback progress for a goal with no matching type handler: always 0 percent, a fixed notice as
 * its description, an empty middle text and logo id 0.
 */
package com.velmenia.utracker.goal;

import com.velmenia.utracker.dao.Goal;

import java.util.Date;

public class UndefinedGoalAchievement extends GoalAchievement {

	public UndefinedGoalAchievement(Goal goal, Date date) {
		super(goal, date);
	}

	@Override
	protected float calculatePercent() {
		return 0;
	}

	@Override
	public String getAchievementDescription() {
		return "该版本不支持本目标，请升级软件版本再试";
	}

	@Override
	public String getMiddleProgressDescription() {
		return "";
	}

	@Override
	public int backgroundLogo() {
		return 0;
	}

}
