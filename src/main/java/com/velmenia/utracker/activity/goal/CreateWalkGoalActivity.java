/*
 * Creates a goal whose target is a daily number of steps or of kilometres. Two check boxes act as
 * a mutually exclusive unit switch, and each switch relabels the radio group and clears any
 * earlier choice. The radio group has five preset targets plus a sixth "more" button that opens a
 * dialog for a custom number. The selected index, the custom number and the unit together drive
 * the summary text and the goal's value1. The title bar's action button requires a name and a
 * choice, asks for confirmation, then sends the goal with RestHttpClient.createGoal. On success
 * the goal gets the server id, a colour if it has none, is stored through DBHelper, and
 * MainActivity is brought forward.
 */
package com.velmenia.utracker.activity.goal;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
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

public class CreateWalkGoalActivity extends Activity{
	private Goal goal;
	private TextView goalInfoTxt;
	private EditText goalNameTxt;
	private RadioGroup stepGropuBtn;
	private RadioButton moreStepBtn;
	
	/**
	 * chooseTimeIndex is -1 while nothing is chosen, 0 to 4 for a preset, and 5 for the custom
	 * button; chooseStepNum holds the custom number, or 0 before one is entered.
	 */
	private int chooseTimeIndex = -1,chooseStepNum = 0;
	/**
	 * Both arrays run parallel to the first five radio buttons, so index 2 means 1000 steps or 5
	 * kilometres depending on curentType.
	 */
	private int[] defaultTimes={200,500,1000,5000,10000};
	private int[] defaultKms={1,2,5,10,30};
	private final int moreTimeIndex = 5;//默认6个目标,5表示用户自定义
	private final int defalutStepNum = 20000;
	private final int defalutKmNum = 50;
	
	private ProgressDialog loading = null;
	
	private String goalName = ""; 
	// 3: steps, 6: kilometres
	private int curentType = UConfig.GOAL_TYPE_STEPS;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.create_walk_goal_main);
		init();
	}
	
	@Override
	protected void onStart() {
	   super.onStart();
	   StatService.trackBeginPage(this, "CreateWalkGoalActivity");
	}

	@Override
	protected void onStop() {
	   super.onStop();
	   StatService.trackEndPage(this, "CreateWalkGoalActivity");
	}
				
	private void init() {
		TopTitleBarView topbar = (TopTitleBarView)this.findViewById(R.id.top_bar);
		topbar.setTitle(getResources().getString(R.string.goal_type_name1));
		topbar.setActionName("创建");
		topbar.setActionButtonCallback(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onCreateAppGoalHandler();
			}
		});
		
		loading = new ProgressDialog(this);
		goalNameTxt = (EditText) findViewById(R.id.goalNameTxt);
		goalInfoTxt = (TextView) findViewById(R.id.goalInfoTxt);
		stepGropuBtn = (RadioGroup) findViewById(R.id.rGropu);
		// The custom button is taken by position, so the layout must keep it as the sixth child of
		// the group, after the five presets.
		moreStepBtn = (RadioButton) stepGropuBtn.getChildAt(moreTimeIndex);
		
		final CheckBox checkBox0 = (CheckBox) findViewById(R.id.typeBtn0);
		final CheckBox checkBox1 = (CheckBox) findViewById(R.id.typeBtn1);
		
		goalName = getIntent().getStringExtra(NewCreateGoalActivity.GOAL_NAME);
		
		if(goalName != null && !goalName.equals(""))
			goalNameTxt.setText(goalName);
		
		stepGropuBtn.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				
				// Each preset id maps to its array index, and setConditionInfo reads that index
				// straight away.
				switch (checkedId) {
				case R.id.timeR0:
					chooseTimeIndex = 0;
					setConditionInfo();
					break;
				case R.id.timeR1:
					chooseTimeIndex = 1;
					setConditionInfo();
					break;
				case R.id.timeR2:
					chooseTimeIndex = 2;
					setConditionInfo();
					break;
				case R.id.timeR3:
					chooseTimeIndex = 3;
					setConditionInfo();
					break;
				case R.id.timeR4:
					chooseTimeIndex = 4;
					setConditionInfo();
					break;
				case R.id.timeR5:
					// The custom case acts only while the button is actually checked. The summary
					// shows the current chooseStepNum (0 the first time) until the dialog closes
					// and setCustomStep refreshes it.
					if(moreStepBtn.isChecked()){
						chooseTimeIndex = 5;
						setConditionInfo();
						openStepNumView();
					}				
					break;
				// Reached with id -1 when setRadioButtonText calls clearCheck, so a reset leaves
				// the index it has just set untouched.
				default:
					break;
				}
				
			}
		});
		
		checkBox0.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				// The unit follows the box as the tap left it: unchecking steps chooses kilometres.
				curentType = checkBox0.isChecked() ? UConfig.GOAL_TYPE_STEPS : UConfig.GOAL_TYPE_DISTANCE;
				checkBox1.setChecked(!checkBox0.isChecked());
				setRadioButtonText();
			}
		});
		
		checkBox1.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				// Mirrors the first box: the tapped box decides the unit and the other is set to
				// the opposite state, so exactly one stays checked.
				curentType = checkBox1.isChecked() ? UConfig.GOAL_TYPE_DISTANCE : UConfig.GOAL_TYPE_STEPS;
				checkBox0.setChecked(!checkBox1.isChecked());
				setRadioButtonText();
			}
		});
		
		// Labels the buttons in the starting unit, steps, before any user input.
		setRadioButtonText();
	}
	
	private void openStepNumView(){
		LayoutInflater factory = LayoutInflater.from(this);
        final View view = factory.inflate(R.layout.choose_step_0, null);
        TextView titleTxt = (TextView)view.findViewById(R.id.titleTxt);
        final EditText numTxt = (EditText)view.findViewById(R.id.numTxt);
        
        // A custom number entered earlier is prefilled; otherwise the unit's default appears only
        // as a hint, for example 20000 for steps.
        if(chooseStepNum > 0)
        	numTxt.setText(""+chooseStepNum);
        if(curentType == UConfig.GOAL_TYPE_STEPS){
			titleTxt.setText("设置步数");
			numTxt.setHint(""+defalutStepNum);
		}else if(curentType == UConfig.GOAL_TYPE_DISTANCE){
			titleTxt.setText("设置公里数");
			numTxt.setHint(""+defalutKmNum);
		}
        new AlertDialog.Builder(this)
            .setView(view)                         
            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {                                            	
                	setCustomStep(numTxt.getText().toString());                                    	
                }
            }).setOnCancelListener(new DialogInterface.OnCancelListener(){
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				setCustomStep(numTxt.getText().toString()); 
			}		        	
		    })
            .show();
	}
	
	private void setCustomStep(String stepText){
		// Empty input falls back to the unit default: 20000 for steps or 50 for kilometres.
		// Otherwise the text is parsed, so "12" with kilometres labels the button "12公里".
		if(stepText == null || stepText.equals(""))
		{
			if(curentType == UConfig.GOAL_TYPE_STEPS)
				chooseStepNum = defalutStepNum;
			else if(curentType == UConfig.GOAL_TYPE_DISTANCE)
				chooseStepNum = defalutKmNum;
		}
		else
			chooseStepNum = Integer.parseInt(stepText);
		
		if(curentType == UConfig.GOAL_TYPE_STEPS)
			moreStepBtn.setText(chooseStepNum+"步");
		else if(curentType == UConfig.GOAL_TYPE_DISTANCE)
			moreStepBtn.setText(chooseStepNum+"公里");
		setConditionInfo();
		
	}
	
	/**
	 * For example "每天步行超过5000步" with type 3, or "每天移动超过12公里" for a custom 12 with type 6.
	 */
	private void setConditionInfo()
	{
		// Must run only after an index from 0 to 5 is set, because -1 would index the arrays out
		// of range; for kilometres with index 2, num is defaultKms[2] = 5.
		int num = chooseTimeIndex == moreTimeIndex ? chooseStepNum
				: (curentType == UConfig.GOAL_TYPE_STEPS ? defaultTimes : defaultKms)[chooseTimeIndex];
		if(curentType == UConfig.GOAL_TYPE_STEPS)
			goalInfoTxt.setText("每天步行超过"+num+"步");
		else if(curentType == UConfig.GOAL_TYPE_DISTANCE)
			goalInfoTxt.setText("每天移动超过"+num+"公里");
	}
	
	private void setRadioButtonText()
	{
		// A unit change invalidates the old choice, so the check, custom number, index and summary
		// are all reset before relabelling.
		stepGropuBtn.clearCheck();
		chooseStepNum = 0;
		chooseTimeIndex = -1;
		goalInfoTxt.setText("");
		String unit = "";
		if(curentType == UConfig.GOAL_TYPE_STEPS)
			unit = "步";
		else if(curentType == UConfig.GOAL_TYPE_DISTANCE)
			unit = "公里";
		
		for(int i=0;i<stepGropuBtn.getChildCount();i++){
			RadioButton btn = (RadioButton)stepGropuBtn.getChildAt(i);
			if(i == moreTimeIndex){
				// chooseStepNum was zeroed a few lines above, so on every call the custom button
				// returns to its "more" label here.
				if(chooseStepNum > 0)
					moreStepBtn.setText(chooseStepNum+unit);
				else
					moreStepBtn.setText("更多...");
			}
			else
			{
				// Preset labels come from the array for the current unit, so the second button
				// reads "500步" for steps or "2公里" for kilometres.
				if(curentType == UConfig.GOAL_TYPE_STEPS)
					btn.setText(defaultTimes[i]+unit);
				else if(curentType == UConfig.GOAL_TYPE_DISTANCE)
					btn.setText(defaultKms[i]+unit);
			}
		}
	}

	private void onCreateAppGoalHandler(){
		if(goalNameTxt.getText().toString().equals("")){
			Toast.makeText(this, "请输入目标名称!", Toast.LENGTH_LONG).show();
		}else if(chooseTimeIndex < 0){
			Toast.makeText(this, "请选择步数!", Toast.LENGTH_LONG).show();
		}else{
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			
			String message = "创建成功后无法再修改!确定要创建目标:"+goalNameTxt.getText().toString()+"吗?";
			
			dialog.setTitle("创建目标")
			  .setIcon(null)
			  .setMessage(message)
			  .setPositiveButton("确定",new DialogInterface.OnClickListener(){
				  @Override
				  public void onClick(DialogInterface dialog, int which) {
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
		goal.setType(curentType);
		goal.setCreatedDate(new Date());
		
		// The custom button stores the typed number; a preset stores its array value, so
		// kilometres at index 4 gives value1 30.
		if(chooseTimeIndex == moreTimeIndex)
			goal.setValue1(chooseStepNum);
		else{
			if(curentType == UConfig.GOAL_TYPE_STEPS)
				goal.setValue1(defaultTimes[chooseTimeIndex]);
			else if(curentType == UConfig.GOAL_TYPE_DISTANCE)
				goal.setValue1(defaultKms[chooseTimeIndex]);
		}
		loading.setMessage("正在创建中...");
		loading.setCancelable(false);
		loading.show();
		RestHttpClient.createGoal(goal, new OnJsonResultListener<Integer>(){

			@Override
			public void onSuccess(Integer gid) {
				loading.hide();
				// The screen is left and MainActivity started with CLEAR_TOP before the goal is
				// saved, all inside this callback.
				CreateWalkGoalActivity.this.finish();
				Intent intent = new Intent(CreateWalkGoalActivity.this, MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);	
				if(CreateWalkGoalActivity.this.goal != null){
					goal.setGoalId(gid);
					// A colour of 0 counts as unset, so a random colour is assigned before
					// DBHelper stores the goal with its server id.
					if(goal.getColor() == 0)
						UUtils.randomGoalColor(goal);
		        	DBHelper.getInstance().addGoal(goal);
		        	UUtils.moveGoalToTop(goal);			         
		        }
			}

			@Override
			public void onFailure(int errorCode) {
				loading.hide();
				// The activity stays open after a failure, and the current choice remains, so the
				// user can retry.
				ErrorCode.showErrorMsg(CreateWalkGoalActivity.this, errorCode);				
			}});
	}	
}
