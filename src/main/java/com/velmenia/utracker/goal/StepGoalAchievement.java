/*
 * Works out progress for a daily step goal. If the goal is already recorded as achieved for mDate
 * it reports full completion; otherwise it divides that day's counted steps by the goal's value1
 * target. The step total is kept in mSteps for the middle progress text.
 */
package com.velmenia.utracker.goal;

import com.velmenia.utracker.DBHelper;
import com.velmenia.utracker.dao.Goal;
import com.velmenia.utracker.utils.UUtils;

import java.util.Date;

/**
 * 步数目标，自动计步达成
 */
public class StepGoalAchievement extends GoalAchievement {

	/**
	 * Set only on the not-yet-achieved path of calculatePercent, so it reads 0 before that runs
	 * and keeps its last value once the goal counts as achieved.
	 */
	private long mSteps;

	public StepGoalAchievement(Goal goal, Date date) {
		super(goal, date);
	}

	@Override
	protected float calculatePercent() {
		Boolean achieved = DBHelper.getInstance().isThisGoalAchievedToday(mGoal.getGoalId(), mDate);
		float percent = 0;
		if (achieved) {
			percent = 1.0f;
		} else {
			mSteps = UUtils.calculateTotalStepsAtDate(mDate);
			// The float division is not capped: 12000 steps against a 10000 target gives 1.2, and
			// a zero target gives Infinity or NaN.
			percent = ((float) mSteps) / mGoal.getValue1();
		}

		return percent;
	}

	@Override
	public String getAchievementDescription() {
		return String.format("每天步行超过%d步<br><font color=\'red\'>提示:</font>自动记录移动步数,也可以点击目标球手动达成！</br>", mGoal.getValue1());
	}

	@Override
	public String getMiddleProgressDescription() {
		return String.format("%d", (int) mSteps);
	}

	@Override
	public int backgroundLogo() {
		return 0;
	}

	@Override
	public String getBottomText() {
		return "步";
	}

}
