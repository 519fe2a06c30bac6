/*
 * Static navigation helpers that start other screens from a given context. Each passes its data as
 * one Intent extra under a fixed key: GOALID, POSTID or LINK for the share screen, GOAL for goal
 * details, and pid for comments. Every goal detail overload takes or builds a GoalVo and then
 * applies a fade-in, fade-out transition. That step needs fromContext to be an Activity: any other
 * context throws ClassCastException after the screen has already started.
 */
package com.velmenia.utracker.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.velmenia.utracker.activity.OneGoalDetailsActivity;
import com.velmenia.utracker.activity.UserCommentActivity;
import com.velmenia.utracker.dao.Goal;
import com.velmenia.utracker.sdk.share.OpenShareActivity;
import com.velmenia.utracker.vo.GoalPostVo;
import com.velmenia.utracker.vo.GoalVo;

import java.util.Date;

public class SceneManager {

	/**
	 * Each share helper sets just one of the three share keys.
	 */
	public static void gotoShareActivityWithGoalId(Context fromContext, int goalId) {
		Intent in = new Intent(fromContext, OpenShareActivity.class);
		in.putExtra("GOALID", goalId);
		fromContext.startActivity(in);
	}

	public static void gotoShareActivityWithPostId(Context fromContext, int postId) {
		Intent in = new Intent(fromContext, OpenShareActivity.class);
		in.putExtra("POSTID", postId);
		fromContext.startActivity(in);
	}
	
	public static void gotoShareActivityWithLink(Context fromContext, String link) {
		Intent in = new Intent(fromContext, OpenShareActivity.class);
		in.putExtra("LINK", link);
		fromContext.startActivity(in);
	}
	
	public static void gotoBreakStatisticsActivity(Context fromContext, Date startDate) {
	}

	public static void gotoOneGoalActivity(Context fromContext, GoalVo vo) {
		Intent in = new Intent(fromContext, OneGoalDetailsActivity.class);
		in.putExtra("GOAL", vo);
		// The transition override that follows must come right after startActivity to apply to
		// this launch.
		fromContext.startActivity(in);
		((Activity) fromContext).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	/**
	 * Copies only goalId, name, extra and type; every other GoalVo field keeps its default.
	 */
	public static void gotoOneGoalActivity(Context fromContext, Goal goal) {
		GoalVo gvo = new GoalVo();
		gvo.goalId = goal.getGoalId();
		gvo.name = goal.getName();
		gvo.extra = goal.getExtra();
		gvo.type = goal.getType();
		Intent in = new Intent(fromContext, OneGoalDetailsActivity.class);
		in.putExtra("GOAL", gvo);
		fromContext.startActivity(in);
		((Activity) fromContext).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
	
	/**
	 * Copies only the goal id and name, leaving extra and type at their defaults.
	 */
	public static void gotoOneGoalActivity(Context fromContext, GoalPostVo postVo) {
		GoalVo gvo = new GoalVo();
		gvo.goalId = postVo.goalId;
		gvo.name = postVo.goalName;
		Intent in = new Intent(fromContext, OneGoalDetailsActivity.class);
		in.putExtra("GOAL", gvo);
		fromContext.startActivity(in);
		((Activity) fromContext).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
	
	public static void gotoOneGoalActivity(Context fromContext, int goalId, String gname) {
		GoalVo gvo = new GoalVo();
		gvo.goalId = goalId;
		gvo.name = gname;
		Intent in = new Intent(fromContext, OneGoalDetailsActivity.class);
		in.putExtra("GOAL", gvo);
		fromContext.startActivity(in);
		((Activity) fromContext).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
	
	public static void gotoOnePostWithComments(Context fromContext, int postId) {
		Intent in = new Intent(fromContext, UserCommentActivity.class);
		in.putExtra("pid", postId);
		fromContext.startActivity(in);
	}
}
