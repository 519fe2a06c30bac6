/*
 * Scores a sleep schedule from app usage records. value1 is the sleep time and value2 the getup
 * time, each either a whole hour or 10000 plus minutes of the day. A sleep hour of 12 or later
 * selects the cross-day check. That check gives half credit for no use between the sleep time and
 * midnight, and half for a first use after 3:00 and before the getup time plus five minutes.
 * Otherwise the same-day check gives all or nothing.
 */
package com.velmenia.utracker.goal;

import com.velmenia.utracker.DBHelper;
import com.velmenia.utracker.R;
import com.velmenia.utracker.dao.AppStat;
import com.velmenia.utracker.dao.Goal;
import com.velmenia.utracker.utils.UUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class RestGetupGoalAchievement extends GoalAchievement {

	public RestGetupGoalAchievement(Goal goal, Date date) {
		super(goal, date);
	}

	@Override
	protected float calculatePercent() {
		
		if (isCrossDay()) {
			return calculateCrossDayPercent();
		}
		else {
			return calculateSameDayPercent();
		}
	}
	
	// values below 10000 are whole hours, otherwise 10000 + minutes of the day
	private String timeDescription(int val) {
		String descr;
		
		
		if (val < 10000) {
			// Example: 7 gives "7点", while 10450 gives 450 minutes, shown as hour 7 and minute 30.
			descr = String.format("%s点", val);
		}
		else {
			int v = val-10000;
			descr = String.format("%s:%s", UUtils.convertNumToTime(v/60), UUtils.convertNumToTime(v%60));
		}
		
		return descr;
	}
	
	private int getHour(int val) {
		if (val < 10000)
			return val;
		
		// Example: 11350 decodes to hour 22 here and to minute 30 in getMinute.
		return (val-10000)/60;
	}
	
	private int getMinute(int val) {
		if (val < 10000)
			return 0;
		
		return (val-10000)%60;
	}

	@Override
	public String getAchievementDescription() {
		if (isCrossDay()) {
			return String.format("晚上%s睡，早上%s起" +
					"<br><font color='red'>提示:</font>此目" +
					"标为自动记录达成</br>", timeDescription((int) mGoal.getValue1()), timeDescription((int) mGoal.getValue2()));
		}
		else {
			return String.format("凌晨%s睡，%s起床" +
					"<br><font color='red'>提示:</font>此目" +
					"标为自动记录达成</br>", timeDescription((int) mGoal.getValue1()), timeDescription((int) mGoal.getValue2()));
		}
	}

	@Override
	public String getMiddleProgressDescription() {
		return "";
	}
	
	private boolean isCrossDay() {
		
		long time = mGoal.getValue1();
		if (time >= 10000) {
			// A sleep time of 10000 + 22*60 = 11320 gives hour 22, so the cross-day check is used;
			// a value of 1 stays same-day.
			time = (time-10000)/60;
		}
		
		return (time >= 12);
	}

	private float calculateCrossDayPercent() {
		// sleep period starts at the sleep time of the previous day
		Calendar gc = Calendar.getInstance();
		gc.setTime(mDate);
		gc.add(Calendar.DATE, -1);
		gc.set(Calendar.HOUR_OF_DAY, getHour((int) mGoal.getValue1()));
		gc.set(Calendar.MINUTE, getMinute((int) mGoal.getValue1()));
		gc.set(Calendar.SECOND, 0);
		gc.set(Calendar.MILLISECOND, 0);
		Date from = gc.getTime();
		
		gc.setTime(mDate);
		gc.set(Calendar.HOUR_OF_DAY, 0);
		gc.set(Calendar.MINUTE, 0);
		gc.set(Calendar.SECOND, 0);
		gc.set(Calendar.MILLISECOND, 0);
		Date to = gc.getTime();
		
		// A null or empty result means no use in the window, e.g. from 23:00 the previous day to
		// 00:00.
		List<AppStat> stats = DBHelper.getInstance().getStatBetweenDay(from, to);
		
		boolean rest = (stats == null || stats.size() == 0);
		
		
		// gc still holds midnight of mDate here, so this finds the first use of the day.
		AppStat firstStat = DBHelper.getInstance().getFirstStatAfterDate(gc.getTime());
		
		boolean getup = false;
		if (firstStat != null) {
			
			gc.set(Calendar.HOUR_OF_DAY, getHour((int) mGoal.getValue2()));
			int minute = getMinute((int) mGoal.getValue2());
			// The five-minute grace is capped within the hour, e.g. a getup minute of 57 gives 59,
			// not the next hour.
			if (minute + 5 >= 60)
				minute = 59;
			else
				minute += 5;
			
			gc.set(Calendar.MINUTE, minute);
			
			Calendar before3AM = Calendar.getInstance();
			before3AM.setTime(mDate);
			// first use must be after 3 AM to count as getting up
			before3AM.set(Calendar.MINUTE,0);
			before3AM.set(Calendar.SECOND,0);
			before3AM.set(Calendar.MILLISECOND,0);
			
			before3AM.set(Calendar.HOUR_OF_DAY,3);
			
			getup = ( firstStat.getStart().before(gc.getTime()) && firstStat.getStart().after(before3AM.getTime()));
		}
			
		if (rest && getup) {
			return 1.0f;
		}
		else {
			if (rest || getup) {
				return 0.5f;
			}
			else {
				return 0.0f;
			}
		}
	}
	
	private float calculateSameDayPercent() {
		float percent = 0f;
		
		int getupHour = getHour((int) mGoal.getValue2());
		int sleepHour = getHour((int) mGoal.getValue1());

		// Example: sleep 1 and getup 8 pass; sleep 6 and getup 7 give 0 without querying.
		if (getupHour - sleepHour >= 2) {
			Calendar cal = Calendar.getInstance();
			cal.setTime(mDate);
			cal.set(Calendar.HOUR_OF_DAY, sleepHour);
			cal.set(Calendar.MINUTE, getMinute((int) mGoal.getValue1()));
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND,0);
			
			// Example: sleep 1:00 and getup 8:00. A first use at 7:30 scores 1, while one at 3:00
			// or 8:10 scores 0.
			AppStat firstStat = DBHelper.getInstance().getFirstStatAfterDate(cal.getTime());
			if (firstStat != null) {
				Calendar calNow = Calendar.getInstance();
				calNow.setTime(mDate);
				calNow.set(Calendar.HOUR_OF_DAY, getupHour);
				
				int minute = getMinute((int) mGoal.getValue2());
				if (minute + 5 >= 60)
					minute = 59;
				else
					minute += 5;
				
				calNow.set(Calendar.MINUTE, minute);
				calNow.set(Calendar.SECOND,0);
				calNow.set(Calendar.MILLISECOND,0);
				
				// first use must not be later than the getup time
				if (!firstStat.getStart().after(calNow.getTime())) {
					// sleepHour is below 12 here, so +3 stays within the same day.
					cal.set(Calendar.HOUR_OF_DAY, sleepHour + 3);
					// and at least three hours after the sleep time
					if (firstStat.getStart().after(cal.getTime())) {
						percent = 1.0f;
					}
				}
			}
		}
		
		return percent;
	}

	@Override
	public int backgroundLogo() {
		return R.drawable.goal_logo_rest;
	}
}
