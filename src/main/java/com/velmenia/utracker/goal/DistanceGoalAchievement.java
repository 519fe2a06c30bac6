/*
 * Measures daily travel distance against a target of value1 km. Progress is the day's distance
 * over the unique stored locations divided by value1. A recorded achievement for the goal on the
 * date forces full progress whatever the distance is. The middle text shows the whole kilometres
 * travelled.
 */
package com.velmenia.utracker.goal;

import com.velmenia.utracker.DBHelper;
import com.velmenia.utracker.dao.AppLocation;
import com.velmenia.utracker.dao.Goal;
import com.velmenia.utracker.utils.UUtils;

import java.util.Date;
import java.util.List;

public class DistanceGoalAchievement extends GoalAchievement {

	public DistanceGoalAchievement(Goal goal, Date date) {
		super(goal, date);
	}

	@Override
	protected float calculatePercent() {
		
		// A recorded achievement on the day counts as complete whatever the distance is.
		Boolean achieved = DBHelper.getInstance().isThisGoalAchievedToday(mGoal.getGoalId(), mDate);
		
		if (achieved) {
			return 1.0f;
		}
		else {

			double distance = getDistance();

			// Example: 3.5 km against value1 of 5 gives 0.7.
			return (float)distance/mGoal.getValue1();
		}
	}

	@Override
	public String getAchievementDescription() {
		return String.format("每天移动超过%d公里" +
				"<br><font color='red'>提示:</font>自动记录移动的距离," +
				"也可以点击目标球手动达成</br>", mGoal.getValue1());
	}

	@Override
	public String getMiddleProgressDescription() {
		// The value is truncated, e.g. 2.7 km shows "2".
		return String.format("%d", (int)getDistance());
	}
	
	@Override
	public String getBottomText() {
		return "km";
	}
	
	
	// total distance in km between consecutive unique locations of the day
	private double getDistance() {
		List<AppLocation> locations = UUtils.getUniqueLocations(DBHelper.getInstance().getLocationsAtDay(mDate));
		
		if (locations.size() > 0) {
			AppLocation prev = locations.get(0);
			double totalM = 0;
			
			// The first pass compares the first location with itself and adds nothing. Each later
			// location adds its distance from the one before, so points A, B, C give AB + BC.
			for(AppLocation loc:locations) {
				
				if (prev != loc) {
					double m = UUtils.getLocationDistance(prev.getLontitude(), prev.getLatitude(), loc.getLontitude(), loc.getLatitude());
					
					totalM += m;
					
					prev = loc;
				}
			}
	
			return totalM/1000;
		}
		else {
			return 0;
		}
	}
	
	@Override
	public int backgroundLogo() {
		return 0;
	}
}
