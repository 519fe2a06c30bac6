/*
 * Builds a bedtime and wake-up goal from two times of day and sends it to the server. Tapping
 * either row opens a shared time dialog through setTime. Closing the dialog calls setTimeTxt,
 * which writes the row label and stores the time in time0 (bedtime) or time1 (wake-up) as minutes
 * after midnight. The create action validates the name and both times and asks for confirmation;
 * then onCreateAppGoal posts the goal and, once the server returns an id, saves it locally and
 * returns to MainActivity.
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
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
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

/**
 * 早睡早起目标创建
 * 
 */
public class CreateGetUpGoalActivity extends Activity {

	private EditText goalNameTxt;
	private ProgressDialog loading = null;
	private Goal goal;
	private String goalName = "";
	private TextView timeTxt0, timeTxt1;
	/**
	 * Minutes after midnight for bedtime and wake-up; 0 means unset, so a chosen 00:00 is also
	 * rejected by the create checks.
	 */
	private int time0, time1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_getup_goal_main);
		init();
	}

	@Override
	protected void onStart() {
		super.onStart();
		StatService.trackBeginPage(this, "CreateGetUpGoalActivity");
	}

	@Override
	protected void onStop() {
		super.onStop();
		StatService.trackEndPage(this, "CreateGetUpGoalActivity");
	}

	/**
	 * 初始化
	 */
	private void init() {
		TopTitleBarView topbar = (TopTitleBarView) findViewById(R.id.top_bar);
		topbar.setTitle(getResources().getString(R.string.goal_type_name2));
		topbar.setActionName("创建");
		topbar.setActionButtonCallback(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onCreateAppGoalHandler();
			}
		});
		loading = new ProgressDialog(this);
		goalNameTxt = (EditText) findViewById(R.id.goalNameTxt);
		timeTxt0 = (TextView) findViewById(R.id.txt0);
		timeTxt1 = (TextView) findViewById(R.id.txt1);
		goalName = getIntent().getStringExtra(NewCreateGoalActivity.GOAL_NAME);
		if (goalName != null && !goalName.equals("")) {
			goalNameTxt.setText(goalName);
		}

		findViewById(R.id.layout0).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the stored value so the dialog reopens at the last chosen time.
				setTime(0, time0);
			}
		});
		findViewById(R.id.layout1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setTime(1, time1);
			}
		});
	}

	/**
	 * 设置时间
	 * 
	 */
	private void setTime(final int timeIndex, int timeNum) {
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		View view = LayoutInflater.from(this).inflate(R.layout.choose_time_0,
				null);
		final TextView txt = (TextView) view.findViewById(R.id.txt);
		final TextView txt1 = (TextView) view.findViewById(R.id.txt1);
		final TimePicker timePicker = (TimePicker) view
				.findViewById(R.id.time_picker);
		timePicker.setIs24HourView(true);
		// An unset time opens at a default of 23:00 for bedtime or 06:00 for wake-up; otherwise
		// the stored minutes are split back, e.g. 390 becomes hour 6, minute 30.
		if (timeNum == 0) {
			if (timeIndex == 0) {
				timePicker.setCurrentHour(23);
				timePicker.setCurrentMinute(0);
			} else {
				timePicker.setCurrentHour(6);
				timePicker.setCurrentMinute(0);
			}
		} else {
			timePicker.setCurrentHour((int) Math.floor(timeNum / 60));
			timePicker.setCurrentMinute(timeNum % 60);
		}

		timePicker
				.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
					@Override
					public void onTimeChanged(TimePicker view, int hourOfDay,
							int minute) {
						// Updates the stored minutes while the picker moves, before the dialog
						// closes; the row label changes only in setTimeTxt.
						if (timeIndex == 0) {
							time0 = hourOfDay * 60 + minute;
						} else {
							time1 = hourOfDay * 60 + minute;
						}
					}
				});
		dlg.setContentView(view);
		// Cancelling with back-press still records the picker's current time through setTimeTxt,
		// as the close button does.
		dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				setTimeTxt(timeIndex, timePicker.getCurrentHour(),
						timePicker.getCurrentMinute());
			}
		});
		dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				setTimeTxt(timeIndex, timePicker.getCurrentHour(),
						timePicker.getCurrentMinute());
			}
		});
		view.findViewById(R.id.closeBtn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setTimeTxt(timeIndex, timePicker.getCurrentHour(),
								timePicker.getCurrentMinute());
						dlg.dismiss();
					}
				});
		// The shared layout's duration summary lines have no use for a time of day, so they are
		// hidden.
		txt.setVisibility(View.GONE);
		txt1.setVisibility(View.GONE);
	}

	/**
	 * Formats the row label from hour and minute with convertNumToTime and stores hour * 60 +
	 * minute; for example, 23:15 gives 1395.
	 */
	private void setTimeTxt(int timeIndex, int hour, int minute) {
		if (timeIndex == 0) {
			timeTxt0.setText("睡觉时间："
					+ UUtils.convertNumToTime(hour)
					+ ":" + UUtils.convertNumToTime(minute));
			time0 = hour * 60 + minute;
		} else {
			timeTxt1.setText("起床时间："
					+ UUtils.convertNumToTime(hour)
					+ ":" + UUtils.convertNumToTime(minute));
			time1 = hour * 60 + minute;
		}
	}

	/**
	 * 校验输入并确认创建目标
	 */
	private void onCreateAppGoalHandler() {
		if (goalNameTxt.getText().toString().equals("")) {
			Toast.makeText(this, "请输入目标名称!", Toast.LENGTH_LONG).show();
			return;
		}
		// Bedtime is checked before wake-up, so only the first missing time is reported.
		if (time0 <= 0) {
			Toast.makeText(this, "请设置睡觉时间!", Toast.LENGTH_LONG).show();
		} else {
			if (time1 <= 0) {
				Toast.makeText(this, "请设置起床时间!", Toast.LENGTH_LONG).show();
			} else {
				AlertDialog.Builder dialog = new AlertDialog.Builder(this);
				String str = "创建成功后无法再修改!确定要创建目标:"
						+ goalNameTxt.getText().toString() + "吗?";
				dialog.setTitle("创建目标").setIcon(null).setMessage(str)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								onCreateAppGoal();
								dialog.cancel();
							}
						})
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						}).create().show();
			}
		}
	}

	/**
	 * 创建早睡早起目标
	 */
	private void onCreateAppGoal() {
		goal = new Goal();
		goal.setName(goalNameTxt.getText().toString());
		goal.setType(UConfig.GOAL_TYPE_REST_GETUP);
		// Both times are stored with 10000 added; for example, a bedtime of 23:00 is 1380 minutes
		// and is sent as 11380.
		goal.setValue1(time0 + 10000L);
		goal.setValue2(time1 + 10000L);
		goal.setCreatedDate(new Date());
		loading.setMessage("正在创建中...");
		loading.setCancelable(false);
		// The progress dialog cannot be cancelled, so the screen stays blocked until a callback
		// hides it.
		loading.show();
		RestHttpClient.createGoal(goal, new OnJsonResultListener<Integer>() {
			@Override
			public void onSuccess(Integer gid) {
				// The screen closes and MainActivity is brought forward before the goal gets its
				// server id, a random colour if it has none, and its local database entry.
				loading.hide();
				finish();
				Intent myIntent = new Intent(CreateGetUpGoalActivity.this,
						MainActivity.class);
				myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				CreateGetUpGoalActivity.this.startActivity(myIntent);
				if (goal != null) {
					goal.setGoalId(gid);
					if (goal.getColor() == 0) {
						UUtils.randomGoalColor(goal);
					}
					DBHelper.getInstance().addGoal(goal);
					UUtils.moveGoalToTop(goal);
				}
			}

			@Override
			public void onFailure(int errorCode) {
				// On failure the inputs remain, so creation can be retried.
				loading.hide();
				ErrorCode.showErrorMsg(CreateGetUpGoalActivity.this, errorCode);
			}
		});
	}

}
