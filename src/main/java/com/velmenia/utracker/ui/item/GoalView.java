/*
 * Shows a goal's name and completion. setData copies the GoalVo fields into a new Goal, builds a
 * GoalAchievement for the current time from it, inflates goal_view and fills the name and percent
 * texts. The Handler passed to setCallHandler is ignored.
 */
package com.velmenia.utracker.ui.item;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velmenia.utracker.R;
import com.velmenia.utracker.dao.Goal;
import com.velmenia.utracker.goal.GoalAchievement;
import com.velmenia.utracker.goal.GoalFactory;
import com.velmenia.utracker.vo.GoalVo;
import com.velmenia.utracker.vo.IData;
import com.velmenia.utracker.vo.IVo;

import java.util.Date;

public class GoalView extends RelativeLayout implements IData {

	private GoalVo data;
	private Context mContext;
	private GoalAchievement mGoal;
	
	public GoalView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}
	@Override
	public void setData(IVo vo) {
		data = (GoalVo) vo;

		// This Goal only serves as input to GoalFactory and is not kept after setData.
		Goal dbGoal = new Goal();
		dbGoal.setType(data.type);
		dbGoal.setModifier(data.modifier); 
		dbGoal.setName(data.name);
		dbGoal.setValue1(data.value1);
		dbGoal.setValue2(data.value2);
		dbGoal.setExtra(data.extra); 
		mGoal = GoalFactory.createGoalAchievement(dbGoal,new Date());
		//配置ui
		LayoutInflater.from(mContext).inflate(
				R.layout.goal_view, this);
		
		TextView nameText = (TextView) findViewById(R.id.tv_name);
		nameText.setText(mGoal.getName());
		
		TextView completeText = (TextView) findViewById(R.id.tv_complete);
		// The achievement's percent is multiplied by 100 and shown with one decimal, e.g. 0.456
		// gives "完成45.6%".
		String complete = String.format("完成%.1f%%",mGoal.getCompletePercent()*100f);
		completeText.setText(complete);

	}

	@Override
	public void setCallHandler(Handler handler) {
	}
}
