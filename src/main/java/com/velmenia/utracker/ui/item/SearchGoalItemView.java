/*
 * Shows one search-result row for a goal and lets the user join it, leave it or create it. setData
 * must run first, because it inflates the row and caches the TextViews that the click handlers
 * use. A negative goalId marks a row with no existing goal, and its button opens goal creation.
 * Otherwise the button calls joinGoal or quitGoal, and each success updates the item, the local
 * database and the button, then posts EventBus events.
 */
package com.velmenia.utracker.ui.item;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velmenia.utracker.DBHelper;
import com.velmenia.utracker.ErrorCode;
import com.velmenia.utracker.R;
import com.velmenia.utracker.RestHttpClient;
import com.velmenia.utracker.activity.NewCreateGoalActivity;
import com.velmenia.utracker.activity.SearchGoalActivity;
import com.velmenia.utracker.dao.Goal;
import com.velmenia.utracker.events.GoalSequenceChangedEvent;
import com.velmenia.utracker.events.GoalsListFragmentUpdateEvent;
import com.velmenia.utracker.goal.GoalAchievement;
import com.velmenia.utracker.goal.GoalFactory;
import com.velmenia.utracker.interfaces.OnJsonResultListener;
import com.velmenia.utracker.manager.GoalCreationStateManager;
import com.velmenia.utracker.utils.UUtils;
import com.velmenia.utracker.vo.GoalVo;
import com.velmenia.utracker.vo.IData;
import com.velmenia.utracker.vo.IVo;
import com.velmenia.utracker.vo.ResultNull;

import de.greenrobot.event.EventBus;

import java.util.Date;

public class SearchGoalItemView extends RelativeLayout implements IData {
	
	/**
	 * Value put in Message.what when a row tap asks the handler from setCallHandler to open one
	 * goal; msg.obj then holds a GoalVo.
	 */
	public static final int MESSAGE_GOTO_ONE_GOAL = 2000;

	private Context mContext;;
	private SearchGoalActivity.ItemVo data;
	private TextView mAdd;
	private TextView mCount;
	/**
	 * Null until setCallHandler runs; while it is null, tapping the row does nothing.
	 */
	private Handler mHandler;
	private String name_join = "+加入"; 
	private String name_exit = "退出";

	public SearchGoalItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}
	
	private void incrementPeopleCount() {
		data.peopleInvolved++;
		refreshPeopleCount();
	}
	
	/**
	 * Clamps at zero so the label never shows a negative count.
	 */
	private void decrementPeopleCount() {
		data.peopleInvolved--;
		if (data.peopleInvolved < 0) {
			data.peopleInvolved = 0;
		}
		refreshPeopleCount();
	}
	
	private void refreshPeopleCount() {
		// Counts under 4000 show a fixed label instead of the number: 3999 gets the fixed text,
		// while 4500 is shown as 4500 followed by the suffix.
		if (data.peopleInvolved < 4000) {
			mCount.setText("少于4000人参与");
		} else {
			mCount.setText(Integer.toString(data.peopleInvolved) + "人参与");
		}
	}
	@Override
	public void setData(IVo data) {
		this.data = (SearchGoalActivity.ItemVo) data;
		// Inflates the row layout into this view; every findViewById below depends on it, so
		// mCount and mAdd stay null until setData has run.
		LayoutInflater.from(mContext).inflate( R.layout.search_item_view, this);
		TextView tvTitle = (TextView) this.findViewById(R.id.tvTitle);
		tvTitle.setText(this.data.goalName);
		tvTitle.setTextColor(this.getResources().getColor(UUtils.colorResIdFromGoalType(this.data.goalType)));
		mCount = (TextView) this.findViewById(R.id.tvCount);
		refreshPeopleCount();
		mAdd = (TextView) this.findViewById(R.id.tvAdd);
		
		TextView tvDesc = (TextView) this.findViewById(R.id.infoTxt);
		
		// This branch only hides the description and count; the button text and style are not set
		// here.
		if (this.data.goalId < 0) {
			tvDesc.setVisibility(View.GONE);
			mCount.setVisibility(View.GONE);
		}
		else {
			tvDesc.setVisibility(View.VISIBLE);
			mCount.setVisibility(View.VISIBLE);
		    if (this.data.joined) {
		    	mAdd.setText(name_exit);
		    	mAdd.setTextColor(this.getResources().getColor(R.color.txt_color8));
		    	mAdd.setBackgroundResource(R.drawable.shape_gray_rect);
		    } else {
				mAdd.setText(name_join);
				mAdd.setTextColor(this.getResources().getColor(R.color.bottom_bar_color));
		    	mAdd.setBackgroundResource(R.drawable.shape_plus_sign);
		    }
		    
			// Builds a Goal from the item fields only to get today's achievement text from
			// GoalFactory, which is HTML and so goes through Html.fromHtml.
			Goal goal = new Goal();
			goal.setGoalId(this.data.goalId);
			goal.setName(this.data.goalName);
			goal.setType(this.data.goalType);
			goal.setValue1(this.data.goalValue1);
			goal.setValue2(this.data.goalValue2);
			goal.setExtra(this.data.goalExtra);
			
			Date today = new Date();
			GoalAchievement goalAchieve = GoalFactory.createGoalAchievement(goal, today);
			tvDesc.setText(Html.fromHtml(goalAchieve.getAchievementDescription()));
		}
		
		mAdd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				onButtonClicked();
			}
		});
		
		this.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				onCellClicked();
			}
		});
	}

	@Override
	public void setCallHandler(Handler handler) {
		this.mHandler = handler;
	}
	
	private void onCellClicked() {
		if (data.goalId >= 0) {
			// go to goal detail
			if (mHandler != null) {
				GoalVo goal = new GoalVo();
				goal.goalId = data.goalId;
				goal.name = data.goalName;
				
				Message msg = mHandler.obtainMessage();
				msg.what = MESSAGE_GOTO_ONE_GOAL;
				msg.obj = goal;
				mHandler.sendMessage(msg);
			}
		}
	}
	
	private void onButtonClicked() {
		// Resets the shared creation state and passes the row's name both to it and to the intent,
		// then finishes the host; mContext must be an Activity here.
		if(data.goalId < 0) {
			GoalCreationStateManager.getInstance().reset();
			GoalCreationStateManager.getInstance().setName(data.goalName);
			Intent intent = new Intent(mContext, NewCreateGoalActivity.class);
			intent.putExtra(NewCreateGoalActivity.GOAL_NAME, data.goalName);
			mContext.startActivity(intent);
			((Activity) mContext).finish();
		} 
		
		else {
			if(!data.joined){
				// The item and button change only after the server confirms; on failure an error
				// is shown and the row stays as it was.
				RestHttpClient.joinGoal(data.goalId, new OnJsonResultListener<GoalVo>() {

					@Override
					public void onSuccess(GoalVo goal) {
						
						// Saves the server's goal locally, then raises the count and switches the
						// button to its leave style before posting the events.
						UUtils.addThisDownloadedGoalToLocalDatabase(goal);
						incrementPeopleCount();
						data.joined = true;
						mAdd.setText(name_exit);
						mAdd.setTextColor(getResources().getColor(R.color.txt_color8));
				    	mAdd.setBackgroundResource(R.drawable.shape_gray_rect);
						EventBus.getDefault().post(new GoalSequenceChangedEvent(false, false, -1, -1));
						EventBus.getDefault().post(new GoalsListFragmentUpdateEvent());
						Toast.makeText(mContext, "加入目标成功！", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onFailure(int errCode) {
						ErrorCode.showErrorMsg(mContext, errCode);
					}
				});
			} else {
				RestHttpClient.quitGoal(data.goalId, new OnJsonResultListener<ResultNull>() {

					@Override
					public void onSuccess(ResultNull result) {
						// Clears the flag and restores the join style, then looks up the local
						// goal by id, removes it and posts its id in the sequence event.
						data.joined = false;
						
						mAdd.setText(name_join);
						mAdd.setTextColor(getResources().getColor(R.color.bottom_bar_color));
						mAdd.setBackgroundResource(R.drawable.shape_plus_sign);
						
						//将目标从本地删除
						Goal goal = DBHelper.getInstance().getGoalFromId(data.goalId);
						DBHelper.getInstance().removeGoal(goal);
						EventBus.getDefault().post(new GoalSequenceChangedEvent(false, true,goal.getGoalId(),-1));
						Toast.makeText(mContext, "退出目标成功！", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onFailure(int errCode) {
						ErrorCode.showErrorMsg(mContext, errCode);
					}
				});
			}	
		}
	}
}
