/*
 * A goal card whose tap finishes the goal at once. After the same join and already-achieved-today
 * checks as the other cards, it posts a GoalFinishedEvent flagged for comment, leaving any further
 * handling to the event's subscribers. It inflates the base cell layout rather than its own.
 */
package com.velmenia.utracker.ui.goal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.velmenia.utracker.DBHelper;
import com.velmenia.utracker.ErrorCode;
import com.velmenia.utracker.R;
import com.velmenia.utracker.events.GoalFinishedEvent;
import com.velmenia.utracker.vo.IVo;

import de.greenrobot.event.EventBus;

import java.util.Date;

public class GoalTopImageCell extends GoalTopBaseCell {

	public GoalTopImageCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}
	
	protected void init() {
		//inflate main View
		LayoutInflater.from(mContext).inflate(R.layout.goal_top_base_cell, this);
	}
	
	@Override
	public void setData(IVo vo) {
		if ( vo != null ) {
			// The base cell is filled first, then its progress-view click is replaced. A null vo
			// does nothing.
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
	
	/**
	 * posts the goal finished event if the goal was not yet achieved today
	 */
	private void showImageDialog() {
		// Not joined shows error 106, and already achieved today shows error 107. No confirmation
		// is asked before the event is posted.
		if ( !isJoin ) {
			//check the join in goal
			ErrorCode.showErrorMsg(mContext, ErrorCode.MSG_TYPE_ERROR_106);
		} else {
			Boolean result = DBHelper.getInstance().isThisGoalAchievedToday(goal.getGoalId(), new Date());
			if ( result ) {
				ErrorCode.showErrorMsg(mContext, ErrorCode.MSG_TYPE_ERROR_107);
			} else {
				GoalFinishedEvent event = new GoalFinishedEvent(true, true);
	    		event.isCommont = true;
	    		EventBus.getDefault().post(event);
			}
		}
	}
}
