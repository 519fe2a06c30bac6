/*
 * Lists the stored reminders and keeps one AlarmManager alarm per reminder in step with its open
 * flag. The list is loaded from DBHelper on create and again in onRestart. getView schedules the
 * alarm for each open reminder it shows. Turning a row's toggle saves the flag and then schedules
 * or cancels the alarm. Tapping a row or the top-bar action opens AlarmClockSettingActivity, with
 * the reminder's id or without one. A long press asks before deleting the reminder. Each alarm is
 * a broadcast to BootReceiver with action ALARM_ACTION, carrying the reminder id as "cId".
 */
package com.velmenia.utracker.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.velmenia.utracker.DBHelper;
import com.velmenia.utracker.R;
import com.velmenia.utracker.adapter.UBaseListAdapter;
import com.velmenia.utracker.dao.Goal;
import com.velmenia.utracker.dao.Reminder;
import com.velmenia.utracker.receiver.BootReceiver;
import com.velmenia.utracker.ui.list.XListView;
import com.velmenia.utracker.ui.view.TopTitleBarView;
import com.velmenia.utracker.vo.IVo;

import java.util.Calendar;
import java.util.List;

public class AlarmClockActivity extends Activity {

	/**
	 * Set on both the scheduling intent and the cancelling intent. The two must match, or cancel
	 * will not find the scheduled alarm.
	 */
	static public String ALARM_ACTION = "ALARM_ACTION";
	private XListView mListView;
	private UListAdapter mListAdapter;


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
		this.setContentView(R.layout.alarm_clock_main);
		
		initTopBar ();
		init ();
	}

	private void init () {
		mListAdapter = new UListAdapter(this);
		mListView	= (XListView)findViewById(R.id.slist);
		mListView.setAdapter(mListAdapter);
		
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(false);

		addAlarmClock();
	}

	
	private void initTopBar () {
		TopTitleBarView topBar = (TopTitleBarView)findViewById(R.id.top_bar);
		topBar.setTitle("提醒管理");
		topBar.setActionImageCallback(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openToSetting(null);
			}
		}, R.drawable.icon_create_goal_blue);
	}
	
	private void addAlarmClock(){
		List<Reminder> list = DBHelper.getInstance().getRemindeList();
		mListAdapter.setData(list);
	}
	
	/**
	 * Cancels any earlier alarm first. The target is today at the reminder's hour and minute, with
	 * seconds and milliseconds taken from now. If that time has already passed, a day is added. At
	 * 14:30:20, a 9:00 reminder fires tomorrow at 09:00:20, and a 15:00 reminder fires today at
	 * 15:00:20.
	 */
	private void startAlarmClock(final Reminder vo) {
		
		stopAlarmClock(vo);
		
		AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
		
		Calendar c = Calendar.getInstance();
		int nowH = c.get(Calendar.HOUR_OF_DAY); 
	    int nowM = c.get(Calendar.MINUTE);
	    
	    Calendar alarmC = Calendar.getInstance();
	    alarmC.set(Calendar.HOUR_OF_DAY,  vo.getHours());
	    alarmC.set(Calendar.MINUTE, vo.getMinutes());

	    long aramNum = 0;
	    // The test is strict, and alarmC is built just after c, so a reminder for the current
	    // minute gets a time that is not earlier than now. It is scheduled for today and fires
	    // almost at once.
	    if(c.getTime().getTime() > alarmC.getTime().getTime()) {
	    	aramNum = alarmC.getTime().getTime() + 24 * 3600 * 1000;
	    } else {
	        aramNum = alarmC.getTime().getTime();
	    }
	    Intent intent = new Intent(AlarmClockActivity.this, BootReceiver.class);
		intent.setAction(ALARM_ACTION);
		intent.putExtra("cId", vo.getId());
	    // Each reminder's id is its request code, so each has its own alarm.
	    PendingIntent sender = PendingIntent.getBroadcast(AlarmClockActivity.this, vo.getId().intValue(), intent, 0);
	    
	    // A reminder that does not repeat gets a one-shot alarm.
	    if (vo.getIsRepeat() == 1) {
	    	// repeat once a day
	    	am.setRepeating(AlarmManager.RTC_WAKEUP, aramNum, 24 * 3600 * 1000, sender);
	    } else {
	    	am.set(AlarmManager.RTC_WAKEUP, aramNum, sender);
	    }
	}
	/**
	 * Uses the same target class, action and request code as startAlarmClock. PendingIntent
	 * matching ignores extras, so this finds and cancels the alarm that was scheduled.
	 */
	private void stopAlarmClock(final Reminder vo) {
		Intent intent = new Intent(AlarmClockActivity.this, BootReceiver.class);
		intent.setAction(ALARM_ACTION);
		intent.putExtra("cId", vo.getId());
		AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
		am.cancel(PendingIntent.getBroadcast(AlarmClockActivity.this, vo.getId().intValue(), intent, 0));
	}
	
	/**
	 * On confirm, the alarm is cancelled, the row is deleted from the database, and the item is
	 * removed from the adapter, in that order.
	 */
	private void removeAlarmClock(final Reminder vo) {
		new AlertDialog.Builder(this).setTitle("确定").setIcon(null).setMessage("确定要删除此该提醒吗?")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				stopAlarmClock (vo);
				DBHelper.getInstance().removeReminderById(vo.getId());
				mListAdapter.removeData(vo);
				dialog.cancel();
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		}).create().show();
	}
	
	/**
	 * A null reminder opens an empty form for a new reminder. Otherwise the form gets the
	 * reminder's id as "cId" and loads it.
	 */
	private void openToSetting (Reminder reminderVo)
	{
		Intent intent = new Intent(this, AlarmClockSettingActivity.class);
		
		if (reminderVo != null){
			intent.putExtra("cId", reminderVo.getId());
		}
		startActivity(intent);
	}


	/**
	 * Inflates a new row for each Reminder item instead of reusing convertView.
	 */
	private class UListAdapter extends UBaseListAdapter {

		public UListAdapter(Context mContext) {
			super(mContext);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View itemView = convertView;
			IVo vo = getItem(position);
			if (vo != null) {
				if (vo instanceof Reminder) {
					itemView = LayoutInflater.from(AlarmClockActivity.this)
									.inflate(R.layout.alarm_clock_item, null);
				}
				
				final Reminder avo = (Reminder) vo;
				// The row and its toggle both carry the Reminder as their tag, so the listeners
				// act on the item that is shown.
				itemView.setTag(avo);
				itemView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Reminder s = (Reminder)v.getTag();
						openToSetting(s);
					}
				});
				
				itemView.setLongClickable(true);
				itemView.setOnLongClickListener(new View.OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View view) {
						removeAlarmClock((Reminder)view.getTag());
						// Consumed, so lifting the finger does not also click the row open.
						return true;
					}
				});
				
				final ToggleButton offBtn = (ToggleButton)itemView.findViewById(R.id.offBtn);
				TextView timeTxt = (TextView)itemView.findViewById(R.id.timeTxt);
				TextView nameTxt = (TextView)itemView.findViewById(R.id.nameTxt);
				TextView goalTxt = (TextView)itemView.findViewById(R.id.goalTxt);
				
				// The goal is looked up from the first id in the reminder's comma-separated goal
				// list.
				Goal gvo = getGoal(avo.getGoalList());
				if (gvo == null) {
					goalTxt.setText("此目标已不存在!");
					// Cancels any pending alarm for this reminder.
					stopAlarmClock(avo);
				} else {
					goalTxt.setText(gvo.getName());
				}
				
				// Showing a row schedules its alarm, so each redraw schedules it again.
				// startAlarmClock cancels first, so the alarm is replaced rather than added.
				if (avo.getIsOpen() == 1) {
					// The row view is new and has no change listener yet, since one is attached
					// below. So this setChecked call writes nothing to the database.
					offBtn.setChecked(true);
					startAlarmClock(avo);
				} else {
					offBtn.setChecked(false);
				}
				
				// Minutes are not zero-padded, so 9:05 is shown as "9:5".
				timeTxt.setText(((Reminder) vo).getHours() + ":" + ((Reminder) vo).getMinutes());
				nameTxt.setText(((Reminder) vo).getName());
				
				offBtn.setTag(avo);
				offBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
						Reminder vo = (Reminder)offBtn.getTag();
						vo.setIsOpen(offBtn.isChecked() ?1:0);
						DBHelper.getInstance().updateReminder(vo);
						
						if (vo.getIsOpen() == 1) {
							startAlarmClock(vo);
						} else {
							stopAlarmClock(vo);
						}
						
					}
				});
			}
			return itemView;
		}
	}
	
	/**
	 * Returns null for an empty list. Otherwise it parses the first comma-separated item as an
	 * int, so "3,7" looks up goal 3 and "10000" looks up goal 10000. A first item that is not a
	 * number throws NumberFormatException.
	 */
	private Goal  getGoal (String goalList) {
		Goal gvo = null;
		if (!goalList.equals("")) {
			String[] glist = goalList.split(",");
			if (glist != null && glist.length > 0) {
				int gid = Integer.parseInt(glist[0]);
				gvo = DBHelper.getInstance().getGoalFromId(gid);
			}
		}
		return gvo;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}


	/**
	 * Reloads the list when coming back from another screen, such as the setting screen, so new
	 * and edited reminders appear.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		addAlarmClock();
	}
}
