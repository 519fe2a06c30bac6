/*
 * Computes progress for a daily goal that the user checks in by hand. An achieved record for mDate
 * counts as complete. Otherwise the goal's local extra JSON, which holds a date and a check-in
 * count, is read, and the count is divided by the value1 target only when that date falls on the
 * same day as mDate. The count is kept in mNum, so the middle text can show it or a tap prompt.
 */
package com.velmenia.utracker.goal;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.velmenia.utracker.DBHelper;
import com.velmenia.utracker.dao.Goal;
import com.velmenia.utracker.utils.DateUtil;

import java.util.Date;

/**
 * 日常目标，手动达成
 */
public class TodoGoalAchievement extends GoalAchievement {

	private int mNum = 0;

	public TodoGoalAchievement(Goal goal, Date date) {
		super(goal, date);
	}

	@Override
	protected float calculatePercent() {
		float percent = 0;

		Boolean achieved = DBHelper.getInstance().isThisGoalAchievedToday(mGoal.getGoalId(), mDate);
		if (achieved) {
			percent = 1.0f;
		} else {
			String data = mGoal.getLocalExtra();
			if (data != null) {
				// Dates in the JSON are parsed only as yyyy-MM-dd. A count stored for another day
				// leaves progress at 0, so counts start over each day without the data being
				// cleared.
				Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
				LocalExtraData extraData = gson.fromJson(data, LocalExtraData.class);
				if (extraData != null) {
					if (DateUtil.isSameDay(extraData.date, mDate)) {
						mNum = extraData.num;
						// For example, 2 check-ins against a target of 3 give about 0.67.
						percent = ((float) extraData.num) / mGoal.getValue1();
					}
				}
			}
		}

		return percent;
	}

	@Override
	public boolean isAutomatic() {
		return false;
	}

	@Override
	public int backgroundLogo() {
		return 0;
	}

	@Override
	public String getAchievementDescription() {
		return mGoal.getValue1() <= 1 ? "TODO签到" : String.format("TODO签到%d次", (int) mGoal.getValue1());
	}

	@Override
	public String getMiddleProgressDescription() {
		return mNum == 0 ? "点击签到" : String.format("%d次", mNum);
	}

	/**
	 * Shape of the local extra JSON: the day the count belongs to and the number of check-ins made
	 * on it.
	 */
	public static class LocalExtraData {
		public Date date;
		public int num;
	}

}
