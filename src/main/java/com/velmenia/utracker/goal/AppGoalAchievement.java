/*
 * Tracks a daily limit on time spent in a chosen set of apps. The constructor parses the goal's
 * extra JSON into the package list once. calculatePercent then sums each package's recorded usage
 * on the date, caches the total in whole minutes for the middle text, and returns that total as a
 * fraction of value2 minutes. Missing extra leaves the list null, which gives zero progress and a
 * prompt text.
 */
package com.velmenia.utracker.goal;

import android.graphics.Typeface;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.velmenia.utracker.DBHelper;
import com.velmenia.utracker.UConfig;
import com.velmenia.utracker.dao.AppStat;
import com.velmenia.utracker.dao.Goal;
import com.velmenia.utracker.utils.UUtils;
import com.velmenia.utracker.vo.PackageNameLabelVo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class AppGoalAchievement extends GoalAchievement {
	
	
	
	/**
	 * Whole minutes of usage on the date; -1 means calculatePercent has not run yet, so
	 * getMiddleProgressDescription runs it first.
	 */
	private long mMinutes = -1;
	private List<PackageNameLabelVo> mPackages;
	
	public AppGoalAchievement(Goal goal, Date date) {
		super(goal, date);
		
		init();
	}
	
	private void init() {
		
		try {
			// A parse failure is caught below and only printed, which leaves mPackages null.
			if (mGoal.getExtra() != null) {
				GsonBuilder builder = new GsonBuilder();
				Gson gson = builder.create();
				
		        PackageNameLabelVo[] apps = gson.fromJson(mGoal.getExtra(), PackageNameLabelVo[].class);
		        
		        if (apps != null) {
		        	mPackages = new ArrayList<PackageNameLabelVo>(Arrays.asList(apps));
		        }
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	@Override
	protected float calculatePercent() {
		// total usage time in seconds
		long minutes = 0l;
		
		if (mPackages == null) {
			mMinutes = 0l;
			return 0f;
		}
		
		for (PackageNameLabelVo label:mPackages) {
			List<AppStat> stats = DBHelper.getInstance().getStatsAtDate(label.packageName,  mDate);
			
			minutes += UUtils.calculateTotalTime(stats);
		}
		
		// Integer division drops leftover seconds, e.g. 3599 seconds gives 59.
		mMinutes = minutes/60;
		
		// Example: 5400 seconds against value2 of 120 gives 5400 / 7200 = 0.75; getCompletePercent
		// clamps anything above 1.
		return (float)minutes/(mGoal.getValue2()*60f);
	}

	@Override
	public String getAchievementDescription() {
		if (mPackages == null )
			return "貌似没有选择应用哦";
		
		return String.format("每天使用下列应用超过%d分钟" +
				"<br><font color='red'>提示:</font>此目" +
				"标为自动记录达成</br>", mGoal.getValue2());
	}
	
	@Override
	public int backgroundLogo() {
		return 0;
	}

	@Override
	public Typeface getMiddleTxtTypeface() {
		return UConfig.tf3;
	}
	
	@Override
	public String getMiddleProgressDescription() {
		if (mMinutes < 0)
			calculatePercent();
		return String.format("%d", (int)mMinutes);
	}
	
	@Override
	public String getDescription() {
		return "";
	}
	
	@Override
	public String getBottomText() {
		return "分钟";
	}
}
