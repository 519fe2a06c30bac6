/*
 * Shows one goal as a list row. setData takes a TargetVo, builds a GoalAchievement for its goal as
 * of the moment of binding, and puts the percent, HTML description, colour and logo into the
 * GoalProgressView and the two title views. A click on the row posts a message with what code 5
 * and the bound TargetVo to the Handler given through setCallHandler, so that Handler must be set
 * before the row can be clicked. Child views are found in init, which only the constructor taking
 * a boolean runs.
 */
package com.velmenia.utracker.ui.item;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velmenia.utracker.R;
import com.velmenia.utracker.goal.GoalAchievement;
import com.velmenia.utracker.goal.GoalFactory;
import com.velmenia.utracker.ui.view.GoalProgressView;
import com.velmenia.utracker.vo.IClickSlideView;
import com.velmenia.utracker.vo.IData;
import com.velmenia.utracker.vo.IVo;
import com.velmenia.utracker.vo.TargetVo;

import java.util.Date;

public class GoalListItemView extends RelativeLayout implements
		IData, IClickSlideView {

	private TextView title1,title2;
	private GoalProgressView mGoalProgress;
	private RelativeLayout mContainer;
	private Handler mHandler;
	private ProgressBar bar;
	private ImageView mShowIcon;

	private TargetVo data;
	private Context mContext;

	public GoalListItemView(Context context) {
		super(context);
		mContext = context;
	}

	/**
	 * Only this constructor inflates the layout and wires the click listener; the boolean
	 * parameter is not read.
	 */
	public GoalListItemView(Context context, AttributeSet attrs, boolean isSelf) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public GoalListItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	private void init() {
		// Because this view is passed as root, inflate attaches goal_list_item to it and returns
		// this view itself, so mContainer is the whole row and the click covers all of it.
		mContainer = (RelativeLayout) LayoutInflater.from(mContext).inflate(
				R.layout.goal_list_item, this);
		mGoalProgress = (GoalProgressView) findViewById(R.id.goal_progress);
		title1 = (TextView) findViewById(R.id.title);
		title2 = (TextView) findViewById(R.id.title1);
		bar = (ProgressBar) findViewById(R.id.progressBar);
		mShowIcon = (ImageView) findViewById(R.id.iv_show_icon);

		mContainer.setOnClickListener(sendPicClickListener);

	}

	private OnClickListener sendPicClickListener = new OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// 将item 的内容传递出去。
			Message msg = mHandler.obtainMessage();
			msg.what = 5;
			// The message carries whatever TargetVo setData stored last, so the receiver gets the
			// row's current data.
			msg.obj = data;
			mHandler.sendMessage(msg);
		}
	};

	/**
	 * 点击
	 */
	@Override
	public void onClickSlideViewHandler() {
	}

	@Override
	public void setData(IVo vo) {
		data = (TargetVo)vo;
		// 设置ui
		if (data.goal != null) {
			// The achievement is computed against the time of binding, so the percent is only as
			// current as the last setData call.
			GoalAchievement achievement = GoalFactory.createGoalAchievement(data.goal,new Date());
			float percent = achievement.getCompletePercent();
			mGoalProgress.setPercent(percent);
			title2.setText(Html.fromHtml(achievement.getAchievementDescription()));
			mGoalProgress.setColor(achievement.backgroundColor());
			mGoalProgress.setIncompleteLogo(achievement.backgroundLogo());
			title1.setText(data.goal.getName());
		}
	}

	@Override
	public void setCallHandler(Handler handler) {
		mHandler = handler;
	}

}
