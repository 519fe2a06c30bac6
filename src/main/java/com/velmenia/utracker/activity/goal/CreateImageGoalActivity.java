/*
 * Creates a goal that has only a name, which may be prefilled from the launching intent's
 * GOAL_NAME extra. The title bar's action button checks that the name is not empty and asks for
 * confirmation. It then builds a Goal of type UConfig.GOAL_TYPE_PIC with no value1 and sends it
 * through RestHttpClient.createGoal while a non-cancelable progress dialog is shown. On success
 * the server id is set on the goal, which is coloured if needed, stored through DBHelper and
 * passed to UUtils.moveGoalToTop, while the screen returns to MainActivity. On failure ErrorCode
 * shows a message for the returned code.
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

public class CreateImageGoalActivity extends Activity{
	/**
	 * Assigned in onCreateAppGoal and read again by the success callback, which sets the server id
	 * on it before the local save.
	 */
	private Goal goal;
	private EditText goalNameTxt;
	private ProgressDialog loading = null;
	/**
	 * Receives the GOAL_NAME extra; null or empty leaves the name field as the layout sets it.
	 */
	private String goalName = ""; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.create_image_goal_main);
		init();
	}
	
	@Override
	protected void onStart() {
	   super.onStart();
	   StatService.trackBeginPage(this, "CreateImageGoalActivity");
	}

	@Override
	protected void onStop() {
	   super.onStop();
	   StatService.trackEndPage(this, "CreateImageGoalActivity");
	}
				
	private void init() {
		TopTitleBarView topbar = (TopTitleBarView)this.findViewById(R.id.top_bar);
		topbar.setTitle(getResources().getString(R.string.goal_type_name4));
		topbar.setActionName("创建");
		topbar.setActionButtonCallback(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onCreateAppGoalHandler();
			}
		});
		
		// Created once and reused for each request, shown before createGoal and hidden in both
		// callbacks.
		loading = new ProgressDialog(this);
		goalNameTxt = (EditText) findViewById(R.id.goalNameTxt);
		
		goalName = getIntent().getStringExtra(NewCreateGoalActivity.GOAL_NAME);
		
		if(goalName != null && !goalName.equals(""))
			goalNameTxt.setText(goalName);
	}
	

	private void onCreateAppGoalHandler(){
		// The name is the only required input here; any non-empty text leads to the confirmation
		// dialog.
		if(goalNameTxt.getText().toString().equals("")){
			Toast.makeText(this, "请输入目标名称!", Toast.LENGTH_LONG).show();
		}else{
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			
			String message = "创建成功后无法再修改!确定要创建目标:"+goalNameTxt.getText().toString()+"吗?";
			
			dialog.setTitle("创建目标")
			  .setIcon(null)
			  .setMessage(message)
			  .setPositiveButton("确定",new DialogInterface.OnClickListener(){
				  @Override
				  public void onClick(DialogInterface dialog, int which) {
					  // Only the positive button starts the request; cancelling sends nothing.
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
		// No target value is set, unlike the other creation screens: the type alone distinguishes
		// this goal.
		goal.setType(UConfig.GOAL_TYPE_PIC);		
		goal.setCreatedDate(new Date());		
		
		loading.setMessage("正在创建中...");
		// Non-cancelable, so back cannot close the progress dialog while the request is pending.
		loading.setCancelable(false);
		loading.show();
		RestHttpClient.createGoal(goal, new OnJsonResultListener<Integer>(){

			@Override
			public void onSuccess(Integer gid) {
				// The activity finishes and MainActivity is started with CLEAR_TOP before the goal
				// is saved, and both steps happen inside this callback.
				loading.hide();
				CreateImageGoalActivity.this.finish();
				Intent intent = new Intent(CreateImageGoalActivity.this, MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);	
				if(CreateImageGoalActivity.this.goal != null){
					goal.setGoalId(gid);
					// A colour of 0 counts as unset, so a random colour is chosen before DBHelper
					// stores the goal.
					if(goal.getColor() == 0)
						UUtils.randomGoalColor(goal);
		        	DBHelper.getInstance().addGoal(goal);
		        	UUtils.moveGoalToTop(goal);			         
		        }
			}

			@Override
			public void onFailure(int errorCode) {
				loading.hide();
				// The screen stays open after a failure, so the user can try again.
				ErrorCode.showErrorMsg(CreateImageGoalActivity.this, errorCode);				
			}});
	}	
}
