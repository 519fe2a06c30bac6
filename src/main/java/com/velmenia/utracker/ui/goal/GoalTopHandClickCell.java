/*
 * A goal card for tap-to-count goals. Each tap on the inherited progress view adds one to today's
 * count, which is saved as JSON in the goal's local extra field. When the count reaches the goal's
 * target, the card posts a GoalFinishedEvent. Otherwise it redraws the progress from a fresh
 * GoalAchievement and posts a GoalSequenceChangedEvent. updateStatus redraws the card as complete
 * and shows the consecutive and total achievement counts from DBHelper.
 */
package com.velmenia.utracker.ui.goal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.velmenia.utracker.DBHelper;
import com.velmenia.utracker.ErrorCode;
import com.velmenia.utracker.R;
import com.velmenia.utracker.UConfig;
import com.velmenia.utracker.dao.Goal;
import com.velmenia.utracker.events.GoalFinishedEvent;
import com.velmenia.utracker.events.GoalSequenceChangedEvent;
import com.velmenia.utracker.goal.GoalAchievement;
import com.velmenia.utracker.goal.GoalFactory;
import com.velmenia.utracker.goal.PunchCardGoalAchievement;
import com.velmenia.utracker.manager.SoundManager;
import com.velmenia.utracker.utils.DateUtil;
import com.velmenia.utracker.vo.IVo;

import de.greenrobot.event.EventBus;

import java.util.Date;

public class GoalTopHandClickCell extends GoalTopBaseCell {

	public GoalTopHandClickCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}
	
	/**
	 * Called from the constructor after super, so the layout is inflated into this cell before
	 * setData looks up any views.
	 */
	protected void init() {
		//inflate main View
		LayoutInflater.from(mContext).inflate(R.layout.goal_top_hand_click_cell, this);
	}
	
	@Override
	public void setData(IVo vo) {
		if ( vo != null ) {
			// The listener is set after super.setData, so it replaces any click handling the base
			// cell put on the progress view. A null vo leaves the cell untouched.
			super.setData(vo);
			//change the click event
			mProgressView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					signInGoal();
				}
			});
		}
	}
	
	/**
	 * sign in click
	 */
	private void signInGoal() {
		// The checks run in order: a goal that is not joined shows error 106, and a goal already
		// achieved today shows error 107. Only after both pass is the sound played and the count
		// changed.
		if ( !isJoin ) {
			//check the join in goal
			ErrorCode.showErrorMsg(mContext, ErrorCode.MSG_TYPE_ERROR_106);
		} else {			
			Boolean result = DBHelper.getInstance().isThisGoalAchievedToday(goal.getGoalId(), new Date());
			if ( result ) {
				ErrorCode.showErrorMsg(mContext, ErrorCode.MSG_TYPE_ERROR_107);
			} else {
				SoundManager.getInstance().playEffect(SoundManager.GOAL_ONCLICK);
				Boolean isFinished = goalCheckOnce(goal);
				if ( isFinished ) {
					GoalFinishedEvent event = new GoalFinishedEvent(true, true);
					event.isCommont = true;
					EventBus.getDefault().post(event);
				} else {
					//算出完成百分比
					GoalAchievement ga = GoalFactory.createGoalAchievement(
							goal, new Date());
					float progress = ga.getCompletePercent();
					// Progress is taken from a GoalAchievement built for the current time, after
					// goalCheckOnce has saved the new count. invalidate forces the view to redraw.
					mProgressView.setPercent(progress);
					mProgressView.setMiddleText(ga.getMiddleProgressDescription());
					mProgressView.setBottomText(ga.getBottomText());
					mProgressView.invalidate();
					//刷新visibility
					EventBus.getDefault().post(
							new GoalSequenceChangedEvent(false,
									false, goal.getGoalId(), -1));
				}
			}
		}
	}
	
	/**
	 * 如果是今天的话，计数加1，但是如果<value1的话，还是提交事时停到value1
	 * @param g
	 * @return 如果达到了目标恶话返回為true
	 */
	public static boolean goalCheckOnce(Goal g) {
		// Example with value1 = 3: the first tap today stores num 1, the second stores num 2, and
		// the third computes num 3, stores 2 again and returns true. The saved count therefore
		// never passes value1 - 1.
		boolean isFinished = false;
		// A target of one or less finishes on the first tap and writes nothing to the goal or the
		// database.
		if ( g.getValue1() <= 1 ) {
			//如果规定是一次的目标直接返回为true，由外面自动去提交
			isFinished = true;
		} else {
			//如果存的内容为空要新建
			PunchCardGoalAchievement.LocalExtraData ed;
			String json = g.getLocalExtra();
			// The date format keeps only the day, so a stored date reads back as midnight. That is
			// enough for the isSameDay check below.
			Gson gs = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
			if ( json == null ) {
				ed = new PunchCardGoalAchievement.LocalExtraData();
				ed.num = 1;
				ed.date = new Date();
			} else { //如果不为空的话先读出来看看
				ed = gs.fromJson(json, PunchCardGoalAchievement.LocalExtraData.class);
				// An unparsable-to-null result or a count from an earlier day restarts at 1, dated
				// now.
				if ( ed == null || !DateUtil.isSameDay(ed.date, new Date()) ) {
					//如果不是今天要更新数据为1，日期为今天
					ed = new PunchCardGoalAchievement.LocalExtraData();
					ed.num = 1;
					ed.date = new Date();
				} else {
					//如果是今天
					ed.num = ed.num + 1;
					if ( ed.num == g.getValue1() ) {
						//如果等于目标量要提交，但保存的num是最大值
						ed.num = ed.num - 1;
						isFinished = true;
					}
				}
			}
			//存数入当前目标后返回
			g.setLocalExtra(gs.toJson(ed, PunchCardGoalAchievement.LocalExtraData.class));
			// The goal is written to the database on every call that reaches this branch,
			// including the call that finishes the goal.
			DBHelper.getInstance().updateGoal(g);
		}
		return isFinished;
	}

	@Override
	public void updateStatus(int goalStatus) {
		// Only the two joined states change the view. Any other status leaves the cell as it is.
		switch (goalStatus) {
		case UConfig.GOAL_STATE_JOIN_ACHIEVE:
		case UConfig.GOAL_STATE_JOIN_ACHIEVEING:
			//update the progress
			goalCheckOnce(goal);
			GoalAchievement ga = GoalFactory.createGoalAchievement(
					goal, new Date());
			mProgressView.setPercent(1F);
			mProgressView.setMiddleText(ga.getMiddleProgressDescription());
			mProgressView.setBottomText(ga.getBottomText());
			mProgressView.invalidate();
			// The consecutive count goes to achieveTxt1 and the total achievement count to
			// achieveTxt2, both converted to strings by concatenation.
			achieveTxt1.setText(DBHelper.getInstance().
					getConsecutiveGoals(goal.getGoalId()) + "");
			achieveTxt2.setText(DBHelper.getInstance().getGoalAchieveNum(goal.getGoalId()) + "");
			break;
		}
	}
}
