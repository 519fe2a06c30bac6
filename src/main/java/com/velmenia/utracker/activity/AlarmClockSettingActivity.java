/*
 * A form for creating or editing a reminder: name, time on a 24-hour picker, repeat flag and goal.
 * When started with a "cId" of 0 or more, it loads that reminder into the form. Otherwise the
 * picker starts at the current time. A goal is chosen through GoalsListActivity, which returns
 * "gid" to onActivityResult. The top-bar done button saves the form through DBHelper.addReminder
 * and finishes. AlarmClockActivity then reloads its list in onRestart.
 */
package com.velmenia.utracker.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.velmenia.utracker.DBHelper;
import com.velmenia.utracker.R;
import com.velmenia.utracker.UConfig;
import com.velmenia.utracker.dao.Goal;
import com.velmenia.utracker.dao.Reminder;
import com.velmenia.utracker.ui.view.TopTitleBarView;

import java.util.Calendar;

public class AlarmClockSettingActivity extends Activity {

	private TimePicker timePicker;
	private LinearLayout dayLayout;
	private CheckBox isRepeatBtn;
	
	private View soundBtn;
	private TextView soundName;
	
	private View goalBtn;
	private TextView goalName;
	private TextView nameTxt;
	
	/**
	 * Null for a new reminder. When editing, it holds the loaded reminder, so saving writes back
	 * that same object.
	 */
	private Reminder vo;
	
	/**
	 * -1 means no goal has been picked. setGoal changes it, either for the loaded reminder or for
	 * a picked goal.
	 */
	private long goalId = -1;
	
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
		this.setContentView(R.layout.alarm_clock_setting_main);
		
		initTopBar ();
		
		init ();
	}

	private void init () {
		nameTxt = (TextView)findViewById(R.id.nameTxt);
		timePicker = (TimePicker)findViewById(R.id.time_picker);
		timePicker.setIs24HourView(true);
		
		dayLayout = (LinearLayout)findViewById(R.id.dayLayout);
		isRepeatBtn = (CheckBox)findViewById(R.id.isRepeatBtn);
		
		soundBtn = findViewById(R.id.soundBtn);
		soundName = (TextView)findViewById(R.id.soundName); 
		
		goalBtn = findViewById(R.id.goalBtn);
		goalName = (TextView)findViewById(R.id.goalName);
		
		
		soundBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		goalBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AlarmClockSettingActivity.this, GoalsListActivity.class);
				intent.putExtra("type", GoalsListActivity.TYPE_CHOOSE_GOAL);
				startActivityForResult(intent, UConfig.RESULT_CHOOSE_GOAL);
			}
		});
		
		Calendar c = Calendar.getInstance();
		int nowH = c.get(Calendar.HOUR_OF_DAY); 
	    int nowM = c.get(Calendar.MINUTE);
	    timePicker.setCurrentHour(nowH);
	    timePicker.setCurrentMinute(nowM);
	    
	    // A missing extra gives -1, which means a new reminder. An id of 0 counts as an existing
	    // one.
	    long cId = getIntent().getLongExtra("cId", -1);
	    
	    if (cId >= 0) {
	    	vo = DBHelper.getInstance().getRemindeById(cId);
	    	if (vo != null) {
	    		nameTxt.setText(vo.getName());
	    		timePicker.setCurrentHour(vo.getHours());
	    		timePicker.setCurrentMinute(vo.getMinutes());
	        	isRepeatBtn.setChecked(vo.getIsRepeat() != 0);
	        	// Only the first id in the comma list is used, and an empty first item is skipped.
	        	String first = vo.getGoalList().split(",")[0];
	        	if (!first.equals("")) {
	        		setGoal(Integer.parseInt(first));
	        	}
	    	}
	    }
	}

	
	private void initTopBar () {
		TopTitleBarView topBar = (TopTitleBarView)findViewById(R.id.top_bar);
		topBar.setTitle("设置");
		topBar.setActionImageCallback(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				createAlarmClock ();
			}
		}, R.drawable.crop__ic_done);
		
	}
	
	/**
	 * goalId is updated even when the lookup finds nothing. The label changes only when the goal
	 * exists.
	 */
	private void setGoal (int gid) {
		goalId = gid;
		Goal goal = DBHelper.getInstance().getGoalFromId(gid);
		if (goal != null) {
			goalName.setText(goal.getName());
		}
	}
	
	/**
	 * Always saves the reminder as open, with sound 0 and an empty repeat-day string. The goal
	 * list becomes "10000" when no goal was picked and the picked goal's id otherwise.
	 */
	private void createAlarmClock () {
		
		// When editing, the loaded reminder is reused, so its other fields are kept.
		if (vo == null) {
			vo = new Reminder();
		}
		
		vo.setName(nameTxt.getText().toString());
		vo.setIsRepeat(isRepeatBtn.isChecked()?1:0);
		vo.setIsOpen(1);
		vo.setHours(timePicker.getCurrentHour());
		vo.setMinutes(timePicker.getCurrentMinute());
		vo.setSoundId(0);
		vo.setRepeatDay("");
		// A picked goal 5 is stored as "5". When no goal was picked, this is overwritten just
		// below.
		vo.setGoalList(String.valueOf(goalId));
		
		if (goalId == -1) {
			vo.setGoalList("10000");
		} 
		
		DBHelper.getInstance().addReminder(vo);
		// The list screen shows the saved reminder when it reloads in onRestart.
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) {
		case UConfig.RESULT_CHOOSE_GOAL:
			if (data != null) {
				// The result code is not checked, only whether data came back. A missing "gid"
				// gives -1, which resets goalId to "no goal" and leaves the label unchanged.
				setGoal((int) data.getLongExtra("gid", -1));
			}
			break;

		default:
			break;
		}
	}
}
