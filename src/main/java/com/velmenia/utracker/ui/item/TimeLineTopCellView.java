/*
 * Renders the timeline's header cell. It reads the stored goals and creates a default goal when
 * none exist. It then picks a two-goal or three-goal layout and fills up to three progress graphs
 * and name labels with each goal's completion for the date in the assigned TopCellVo. Taps on a
 * graph and a long press on the cell become Messages sent to the handler given through
 * setCallHandler, and nothing is sent until one is set. setData must run before refreshData, since
 * building the view reads data.date.
 */
package com.velmenia.utracker.ui.item;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velmenia.utracker.DBHelper;
import com.velmenia.utracker.R;
import com.velmenia.utracker.dao.Goal;
import com.velmenia.utracker.goal.GoalAchievement;
import com.velmenia.utracker.goal.GoalFactory;
import com.velmenia.utracker.ui.view.GoalProgressView;
import com.velmenia.utracker.vo.GoalVo;
import com.velmenia.utracker.vo.IData;
import com.velmenia.utracker.vo.IVo;
import com.velmenia.utracker.vo.TopCellVo;

import java.util.List;

public class TimeLineTopCellView extends RelativeLayout implements IData {

	private Context mContext;
	private TopCellVo data;
	private Handler mHandler;
	/**
	 * Codes placed in the what field of messages sent to the call handler; they run consecutively
	 * as 1000, 1001 and 1002.
	 */
	public static final int MESSAGE_GOTO_DATE_SELECTION = 1000;
	public static final int MESSAGE_GOTO_ONE_GOAL = MESSAGE_GOTO_DATE_SELECTION + 1;
	public static final int MESSAGE_GOTO_USER_PROFILE = MESSAGE_GOTO_ONE_GOAL + 1;// 进入个人资料页

	public TimeLineTopCellView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	/**
	 * Rebuilds the cell from scratch on every call, so children and listeners from an earlier
	 * build are dropped by removeAllViews before the layout is inflated again.
	 */
	private void initView() {
		List<Goal> goalList = DBHelper.getInstance().getGoals();
		// 默认目标
		if (goalList.size() == 0) {
			Goal dg = DBHelper.getInstance().addDefaultGoal();
			goalList.add(dg);
		}
		this.removeAllViews();
		// Two or fewer goals use the smaller layout and three or more use the three-slot one; with
		// five goals only the first three are shown.
		if (goalList.size() <= 2) {
			LayoutInflater.from(mContext).inflate(R.layout.timeline_top_cell, this);
		} else if (goalList.size() >= 3) {
			LayoutInflater.from(mContext).inflate(R.layout.timeline_top_cell_3, this);
		}

		GoalProgressView pieGraph1 = (GoalProgressView) findViewById(R.id.goal_1);
		GoalProgressView pieGraph2 = (GoalProgressView) findViewById(R.id.goal_2);
		GoalProgressView pieGraph3 = (GoalProgressView) findViewById(R.id.goal_3);
		TextView tvGoalName1 = (TextView) findViewById(R.id.tv_goal_name_1);
		TextView tvGoalName2 = (TextView) findViewById(R.id.tv_goal_name_2);
		TextView tvGoalName3 = (TextView) findViewById(R.id.tv_goal_name_3);
		final GoalProgressView[] graphs = new GoalProgressView[] { pieGraph1, pieGraph2, pieGraph3 };
		final TextView[] texts = new TextView[] { tvGoalName1, tvGoalName2, tvGoalName3 };
		// Each graph gets its Goal as its tag, so the listener reads the goal back from the
		// clicked view; the null check skips graph slots the inflated layout lacks.
		for (int i = 0; i < graphs.length && i < goalList.size(); i++) {
			if (graphs[i] != null) {
				graphs[i].setTag(goalList.get(i));
				graphs[i].setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Goal goal = (Goal) v.getTag();
						gotoOneGoalDetailsActivity(goal);
					}
				});
			}
		}
		// Exactly two goals reveal the second slot of the smaller layout; with one goal it keeps
		// the visibility the layout defines.
		if (goalList.size() == 2) {
			findViewById(R.id.ll_second_goal).setVisibility(View.VISIBLE);
		}

		// Completion is computed per goal for data.date; for example, two goals fill graphs 0 and
		// 1 and leave the third untouched.
		for (int i = 0; i < 3 && i < goalList.size(); i++) {
			GoalAchievement goal = GoalFactory.createGoalAchievement(goalList.get(i), data.date);
			float percent = goal.getCompletePercent();
			GoalProgressView graph = graphs[i];
			graph.setPercent(percent);
			texts[i].setText(goal.getName());
		}

		setLongClickable(true);
		this.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				gotoUserProfile();
				// Returning false leaves the long press unconsumed after the profile message is
				// sent.
				return false;
			}
		});
	}

	public void refreshData() {
		initView();
	}

	@Override
	public void setData(IVo v) {
		data = (TopCellVo) v;
		initView();
	}

	@Override
	public void setCallHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}

	private void gotoUserProfile() {
		if (mHandler != null) {
			Message m = mHandler.obtainMessage();
			m.what = MESSAGE_GOTO_USER_PROFILE;
			mHandler.sendMessage(m);
		}
	}

	private void gotoDateSelectionActivity() {
		if (mHandler != null) {
			Message m = mHandler.obtainMessage();
			m.what = MESSAGE_GOTO_DATE_SELECTION;
			mHandler.sendMessage(m);
		}
	}

	/**
	 * The goal's id and name are copied into a GoalVo, which travels to the handler as the
	 * message's obj.
	 */
	private void gotoOneGoalDetailsActivity(Goal goal) {
		GoalVo vo = new GoalVo();
		vo.goalId = goal.getGoalId();
		vo.name = goal.getName();
		if (mHandler != null) {
			Message m = mHandler.obtainMessage();
			m.what = MESSAGE_GOTO_ONE_GOAL;
			m.obj = vo;
			mHandler.sendMessage(m);
		}
	}

}
