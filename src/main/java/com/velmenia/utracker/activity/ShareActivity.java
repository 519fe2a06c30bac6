/*
 * Builds a shareable card for one goal, loaded from the local database by the goalId intent extra.
 * The card shows the user name and icon, today's date, the goal name, two counts from DBHelper,
 * type-dependent colours and backgrounds, a random caption and a progress view for today. Tapping
 * the card layout cycles the user figure. ShareCommonFrament receives this activity as its IShare,
 * and getShareBm records a statistics event and renders the card layout to a Bitmap.
 */
package com.velmenia.utracker.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.stat.StatService;
import com.velmenia.utracker.DBHelper;
import com.velmenia.utracker.R;
import com.velmenia.utracker.UConfig;
import com.velmenia.utracker.dao.Goal;
import com.velmenia.utracker.dao.UserTable;
import com.velmenia.utracker.goal.GoalAchievement;
import com.velmenia.utracker.goal.GoalFactory;
import com.velmenia.utracker.ui.item.ShareCommonFrament;
import com.velmenia.utracker.ui.view.GoalProgressView;
import com.velmenia.utracker.utils.DateUtil;
import com.velmenia.utracker.utils.UUtils;

import java.util.Date;
import java.util.Properties;

public class ShareActivity extends FragmentActivity implements ShareCommonFrament.IShare {


	private ImageView userImage;
	private int userIndex = 0;
	private Integer[] userImageList = {R.drawable.user_boy_0,R.drawable.user_boy_1,
			R.drawable.user_girl_0,R.drawable.user_girl_1};
	private RelativeLayout shareLayout;
	private int goalid;
	private int goalType;
	private Goal goal;
	private Context mContext;

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		mContext = this;
		// A missing extra gives id 0; if no goal is found for the id, init() is skipped and the
		// views stay as the layout defines them.
		goalid = getIntent().getIntExtra("goalId", 0);
		goal = DBHelper.getInstance().getGoalFromId(goalid);
		if(goal != null) {
			init();
		}
	}
	
	private void init() {
		shareLayout = (RelativeLayout) findViewById(R.id.shareLayout);
		GoalProgressView mProgressView = (GoalProgressView) this.findViewById(R.id.goldView);
		TextView userName = (TextView) findViewById(R.id.userName);
		ImageView userIcon = (ImageView) findViewById(R.id.userIcon);
		TextView timeTxt = (TextView) findViewById(R.id.timeTxt);
		TextView goalNameTxt = (TextView) findViewById(R.id.goalNameTxt);
		TextView aTxt0 = (TextView) findViewById(R.id.aTxt0);
		TextView aTxt1 = (TextView) findViewById(R.id.aTxt1);
		ImageView titleBg = (ImageView) findViewById(R.id.titleBg);
		ImageView bottomBg = (ImageView) findViewById(R.id.bottomBg);
		userImage = (ImageView) findViewById(R.id.userImage);
		TextView infoTxt0 = (TextView) findViewById(R.id.infoTxt0);
		TextView infoTxt1 = (TextView) findViewById(R.id.infoTxt1);
		
		// The goal type picks the text colour through UUtils and the top and bottom backgrounds
		// through getTopBg and getBottomBg.
		goalType = goal.getType();
		UserTable uvo = DBHelper.getInstance().getUser();
		userName.setText(uvo.getNickname());
		UUtils.setUserIcon(this, userIcon, uvo.getImage());
		goalNameTxt.setTextColor(getResources().getColor(UUtils.colorResIdFromGoalType(goalType)));
		goalNameTxt.setText(goal.getName());
		timeTxt.setTextColor(getResources().getColor(UUtils.colorResIdFromGoalType(goalType)));
	    timeTxt.setTypeface(UConfig.tf1);
		timeTxt.setText(DateUtil.formatDate2(new Date()));
		aTxt0.setTextColor(getResources().getColor(UUtils.colorResIdFromGoalType(goalType)));
		aTxt0.setTypeface(UConfig.tf2);
		// The first count comes from getConsecutiveGoals and the second from getGoalAchieveNum,
		// both keyed by the goal's goalId.
		aTxt0.setText(""+DBHelper.getInstance().getConsecutiveGoals(goal.getGoalId()));
		aTxt1.setTextColor(getResources().getColor(UUtils.colorResIdFromGoalType(goalType)));
		aTxt1.setTypeface(UConfig.tf2);
		aTxt1.setText(""+DBHelper.getInstance().getGoalAchieveNum(goal.getGoalId()));
		titleBg.setImageResource(getTopBg(goalType));
		bottomBg.setImageResource(getBottomBg(goalType));
		
		// Picks a starting figure from the four images; for example, random 0.6 gives 0.6*4-1 =
		// 1.4, rounded up to index 2.
		userIndex = (int)Math.ceil((Math.random()*userImageList.length-1));
		userImage.setImageResource(userImageList[userIndex]);
		
		String[] infos = getInfo();
		infoTxt0.setText(infos[0]);
		infoTxt1.setText(infos[1]);
		
		// Progress is computed for the current date; invalidate() below makes the view redraw with
		// the new values.
		GoalAchievement achievement = GoalFactory.createGoalAchievement(goal, new Date());
		float percent = achievement.getCompletePercent();
		mProgressView.setMiddleTxtTypeface(achievement.getMiddleTxtTypeface());
		mProgressView.setColor(achievement.backgroundColor());
		mProgressView.setIncompleteLogo(achievement.backgroundLogo());
		mProgressView.setPercent(percent);
		mProgressView.setMiddleText(achievement.getMiddleProgressDescription());
		mProgressView.setBottomText(achievement.getBottomText());
		mProgressView.invalidate();
		
		ShareCommonFrament share = (ShareCommonFrament)this.getSupportFragmentManager().findFragmentById(R.id.shareFragment);
		// Registers this activity with the fragment, which then reaches getShareBm through the
		// IShare interface.
		share.setShareClass(this);
		
		Toast.makeText(this, "点击可切换用户形象哦！", Toast.LENGTH_SHORT).show();
		shareLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setUserImage();
			}
		});
		findViewById(R.id.closeBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Manual and distance goals share the fifth background; any type not listed gets the sixth.
	 */
	private int getTopBg(int type) {
		int resId;
		switch(type) {
		case UConfig.GOAL_TYPE_APP:
			resId = R.drawable.share_title_bg_4;
			break;
		case UConfig.GOAL_TYPE_STEPS:
			resId = R.drawable.share_title_bg_1;
			break;
		case UConfig.GOAL_TYPE_MANUAL:
			resId = R.drawable.share_title_bg_5;
			break;
		case UConfig.GOAL_TYPE_DISTANCE:
			resId = R.drawable.share_title_bg_5;
			break;
		case UConfig.GOAL_TYPE_REST_GETUP:
			resId = R.drawable.share_title_bg_3;
			break;
		default:
			resId = R.drawable.share_title_bg_6;
			break;
		}
		return resId;
	}
	
	/**
	 * Mirrors getTopBg for the bottom image, with the same pairing of types to background numbers.
	 */
	private int getBottomBg(int type) {
		int resId;
		switch(type) {
		case UConfig.GOAL_TYPE_APP:
			resId = R.drawable.share_botton_bg_4;
			break;
		case UConfig.GOAL_TYPE_STEPS:
			resId = R.drawable.share_botton_bg_1;
			break;
		case UConfig.GOAL_TYPE_MANUAL:
			resId = R.drawable.share_botton_bg_5;
			break;
		case UConfig.GOAL_TYPE_DISTANCE:
			resId = R.drawable.share_botton_bg_5;
			break;
		case UConfig.GOAL_TYPE_REST_GETUP:
			resId = R.drawable.share_botton_bg_3;
			break;
		default:
			resId = R.drawable.share_botton_bg_6;
			break;
		}
		return resId;
	}
	
	private void setUserImage() {
		// Wraps to the first image after the last: from index 3, the step to 4 reaches the array
		// length and resets to 0.
		userIndex++;
		if(userIndex >= userImageList.length) {
			userIndex = 0;
		}
		userImage.setImageResource(userImageList[userIndex]);
	}
	
	private String[] getInfo(){
		
		String[] infos = new String[2];
		// Math.random() is below 1, so the product is below 3 and rounding up gives 1 to 3 unless
		// the product is exactly 0; for example, 0.5 gives 1.5, then 2, the third caption pair.
		int choice = (int)Math.ceil(Math.random()*3);
		
		switch(choice){
		case 0:
			infos[0] = "哎呦喂";
			infos[1] = "今天不小心又达成了";
			break;
		case 1:
			infos[0] = "分享每一天";
			infos[1] = "快乐一整天";
			break;
		case 2:
			infos[0] = "时间啊";
			infos[1] = "都去哪儿了撒";
			break;
		case 3:
			infos[0] = "今日目标";
			infos[1] = "今日达成";
			break;
		default:
			infos[0] = "哎呦喂";
			infos[1] = "今天不小心又达成了";
		}
		
		return infos;
	}
	
	@Override
	public Bitmap getShareBm() {
		// Records a goalShareClick event with the goal's id and name each time a bitmap is
		// requested; the bitmap is drawn from shareLayout as currently shown, chosen figure
		// included.
		if(goal != null) {
			Properties prop = new Properties();
			prop.setProperty("id", ""+goal.getId());
			prop.setProperty("name", goal.getName());
			StatService.trackCustomKVEvent(mContext, "goalShareClick", prop);
		}
		return UUtils.viewToBitmap(shareLayout);
	}

}
