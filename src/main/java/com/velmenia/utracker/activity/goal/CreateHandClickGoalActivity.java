/*
 * Creates a goal from a typed name and a typed number, which is stored as the goal's value1. The
 * name field may be prefilled from the launching intent's GOAL_NAME extra. The title bar's action
 * button validates both fields and asks for confirmation. It then builds a Goal of type
 * UConfig.GOAL_TYPE_MANUAL and sends it with RestHttpClient.createGoal while a non-cancelable
 * progress dialog is shown. On success the server id is set on the goal, which is coloured if
 * needed, stored through DBHelper and passed to UUtils.moveGoalToTop, while the screen returns to
 * MainActivity; on failure ErrorCode shows a message.
 */
package com.velmenia.utracker.activity.goal;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.tencent.stat.StatService;
import com.velmenia.utracker.DBHelper;
import com.velmenia.utracker.ErrorCode;
import com.velmenia.utracker.R;
import com.velmenia.utracker.RestHttpClient;
import com.velmenia.utracker.UConfig;
import com.velmenia.utracker.activity.MainActivity;
import com.velmenia.utracker.activity.NewCreateGoalActivity;
import com.velmenia.utracker.dao.Goal;
import com.velmenia.utracker.interfaces.OnJsonResultListener;
import com.velmenia.utracker.ui.view.TopTitleBarView;
import com.velmenia.utracker.utils.UUtils;

import java.util.Date;

public class CreateHandClickGoalActivity extends Activity{
	/**
	 * Assigned in onCreateAppGoal and read again by the createGoal success callback, which gives
	 * it the server id before it is stored locally.
	 */
	private Goal goal;
	private EditText goalNameTxt,txt0;
	private ProgressDialog loading = null;
	/**
	 * Holds the GOAL_NAME intent extra; when that is null or empty the name field keeps whatever
	 * the layout gives it.
	 */
	private String goalName = ""; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.create_hand_click_goal_main);
		init();
	}
	
	@Override
	protected void onStart() {
	   super.onStart();
	   StatService.trackBeginPage(this, "CreateHandClickGoalActivity");
	}

	@Override
	protected void onStop() {
	   super.onStop();
	   StatService.trackEndPage(this, "CreateHandClickGoalActivity");
	}
				
	private void init() {
		TopTitleBarView topbar = (TopTitleBarView)this.findViewById(R.id.top_bar);
		topbar.setTitle(getResources().getString(R.string.goal_type_name3));
		topbar.setActionName("创建");
		topbar.setActionButtonCallback(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onCreateAppGoalHandler();
			}
		});
		
		// Created once and reused for every request: shown before createGoal and hidden in both
		// callbacks.
		loading = new ProgressDialog(this);
		goalNameTxt = (EditText) findViewById(R.id.goalNameTxt);
		txt0 = (EditText) findViewById(R.id.txt0);
		
		goalName = getIntent().getStringExtra(NewCreateGoalActivity.GOAL_NAME);
		
		if(goalName != null && !goalName.equals(""))
			goalNameTxt.setText(goalName);
	}
	

	private void onCreateAppGoalHandler(){
		// The checks run in order, so an empty name is reported before an empty count, and the
		// confirmation dialog appears only when both fields have text.
		if(goalNameTxt.getText().toString().equals("")){
			Toast.makeText(this, "请输入目标名称!", Toast.LENGTH_LONG).show();
		}else if(txt0.getText().toString().equals("")){
			Toast.makeText(this, "请输入点击次数!", Toast.LENGTH_LONG).show();
		}else{
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			
			String message = "创建成功后无法再修改!确定要创建目标:"+goalNameTxt.getText().toString()+"吗?";
			
			dialog.setTitle("创建目标")
			  .setIcon(null)
			  .setMessage(message)
			  .setPositiveButton("确定",new DialogInterface.OnClickListener(){
				  @Override
				  public void onClick(DialogInterface dialog, int which) {
					  // The request starts from the positive button only; the negative button just
					  // closes the dialog and sends nothing.
					  onCreateAppGoal();
					  dialog.cancel();
				  }})
			  .setNegativeButton("取消",new DialogInterface.OnClickListener(){
				  @Override
				  public void onClick(DialogInterface dialog, int which) {
					  dialog.cancel();
				  }})
			  .create().show();
		}
	}
	
	private void onCreateAppGoal() {
		goal = new Goal();
		goal.setName(goalNameTxt.getText().toString());
		goal.setType(UConfig.GOAL_TYPE_MANUAL);		
		goal.setCreatedDate(new Date());
		
		// The count text becomes value1 as a long, so text "30" is stored as 30.
		goal.setValue1(Long.valueOf(txt0.getText().toString()));
		
		loading.setMessage("正在创建中...");
		// Non-cancelable, so the back key cannot dismiss the progress dialog while the request is
		// pending.
		loading.setCancelable(false);
		loading.show();
		RestHttpClient.createGoal(goal, new OnJsonResultListener<Integer>(){

			@Override
			public void onSuccess(Integer gid) {
				// Navigation is requested first: this activity finishes and MainActivity is
				// started with CLEAR_TOP, which removes activities above an existing MainActivity
				// instance; the local save still runs afterwards in the same callback.
				loading.hide();
				CreateHandClickGoalActivity.this.finish();
				Intent intent = new Intent(CreateHandClickGoalActivity.this, MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);	
				if(CreateHandClickGoalActivity.this.goal != null){
					goal.setGoalId(gid);
					// A colour of 0 counts as unset, so a random colour is assigned before the
					// goal is stored.
					if(goal.getColor() == 0)
						UUtils.randomGoalColor(goal);
		        	DBHelper.getInstance().addGoal(goal);
		        	UUtils.moveGoalToTop(goal);			         
		        }
			}

			@Override
			public void onFailure(int errorCode) {
				loading.hide();
				// The activity stays open on failure, so the user can press the action button
				// again.
				ErrorCode.showErrorMsg(CreateHandClickGoalActivity.this, errorCode);				
			}});
	}	
}
