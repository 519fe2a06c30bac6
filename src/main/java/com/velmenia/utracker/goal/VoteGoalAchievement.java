/*
 * Progress for a goal reached by voting, which is all or nothing: 1 when the goal is recorded as
 * achieved for mDate and 0 otherwise, with no partial count. It shows the vote drawable as
 * background and returns null rather than text for the middle progress description.
 */
package com.velmenia.utracker.goal;

import com.velmenia.utracker.DBHelper;
import com.velmenia.utracker.R;
import com.velmenia.utracker.dao.Goal;

import java.util.Date;

/**
 * 投票目标
 */
public class VoteGoalAchievement extends GoalAchievement {

	public VoteGoalAchievement(Goal goal, Date date) {
		super(goal, date);
	}

	@Override
	protected float calculatePercent() {
		Boolean achieved = DBHelper.getInstance().isThisGoalAchievedToday(mGoal.getGoalId(), mDate);
		float percent = 0f;
		if (achieved) {
			percent = 1.0f;
		} else {
			percent = 0f;
		}

		return percent;
	}

	@Override
	public String getAchievementDescription() {
		return "通过投票达成";
	}

	@Override
	public String getMiddleProgressDescription() {
		return null;
	}

	@Override
	public int backgroundLogo() {
		return R.drawable.goal_logo_vote;
	}

	@Override
	public String getBottomText() {
		if (mPercent < 0) {
			calculatePercent();
		}
		return "来投票吧";
	}

}
