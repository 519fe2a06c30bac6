/*
 * A goal card for step goals. Tapping the progress view asks for confirmation before posting a
 * GoalFinishedEvent, after the join and already-achieved-today checks. updateStep redraws the
 * progress from a new GoalAchievement and plays the view's pop animation, but only for a joined
 * goal.
 */
package com.velmenia.utracker.ui.goal;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.velmenia.utracker.DBHelper;
import com.velmenia.utracker.ErrorCode;
import com.velmenia.utracker.R;
import com.velmenia.utracker.events.GoalFinishedEvent;
import com.velmenia.utracker.goal.GoalAchievement;
import com.velmenia.utracker.goal.GoalFactory;
import com.velmenia.utracker.vo.IVo;

import de.greenrobot.event.EventBus;

import java.util.Date;

public class GoalTopWalkCell extends GoalTopBaseCell {

	public GoalTopWalkCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}
	
	protected void init() {
		//inflate main View
		LayoutInflater.from(mContext).inflate(R.layout.goal_top_step_cell, this);
	}
	
	@Override
	public void setData(IVo vo) {
		if ( vo != null ) {
			super.setData(vo);

			//change the click event
			mProgressView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showImageDialog();
				}
			});
		}
	}
	
	@Override
	public void updateStep() {
		// When the goal is not joined the call does nothing, so the progress view is not touched.
		if ( isJoin ) {
			//get the achievement number
			GoalAchievement ga = GoalFactory.createGoalAchievement(
					goal, new Date());
			float progress = ga.getCompletePercent();
			mProgressView.setPercent(progress);
			mProgressView.setMiddleText(ga.getMiddleProgressDescription());
			mProgressView.setBottomText(ga.getBottomText());
			mProgressView.invalidate();
			// The animation is started after invalidate, so it plays on the updated percent and
			// texts.
			mProgressView.showPopAnimation();
		}
	}
	
	/**
	 * asks the user to confirm that the goal was achieved today
	 */
	private void showImageDialog() {
		if ( !isJoin ) {
			//check the join in goal
			ErrorCode.showErrorMsg(mContext, ErrorCode.MSG_TYPE_ERROR_106);
		} else {
			Boolean result = DBHelper.getInstance().isThisGoalAchievedToday(goal.getGoalId(), new Date());
			if ( result ) {
				ErrorCode.showErrorMsg(mContext, ErrorCode.MSG_TYPE_ERROR_107);
			} else {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext); 
				// The dialog cannot be cancelled, so only the positive button posts the event, and
				// the neutral button simply closes it.
				alertDialog.setCancelable(false);
				alertDialog.setTitle("系统提示").setMessage("你确定今天达成了此目标吗?").setPositiveButton("确定",new DialogInterface.OnClickListener() {      
					public void onClick(DialogInterface dialog, int which) { 
						GoalFinishedEvent event = new GoalFinishedEvent(true, true);
			    		event.isCommont = true;
			    		EventBus.getDefault().post(event);
			    	}
				}).setNeutralButton("取消", new DialogInterface.OnClickListener() {   
					public void onClick(DialogInterface dialog, int which) { 

					}   
				}).show();
			}
		}
	}
}
