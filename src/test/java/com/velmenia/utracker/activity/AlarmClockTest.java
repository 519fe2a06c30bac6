/*
 * Exercises reminders through their list and setting screens. A test adds or edits a reminder on
 * the setting screen, returns to the list by running its lifecycle again, and reads the rows and
 * the alarms that Robolectric's AlarmManager shadow records. Each open reminder must leave one
 * scheduled alarm at its next hour and minute, repeating daily when asked, and deleting or turning
 * it off removes that alarm. One test broadcasts the alarm's intent and follows the notification
 * into the goal details.
 */
package com.velmenia.utracker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.velmenia.utracker.DBHelper;
import com.velmenia.utracker.R;
import com.velmenia.utracker.dao.Goal;
import com.velmenia.utracker.receiver.BootReceiver;
import com.velmenia.utracker.ui.list.XListView;
import com.velmenia.utracker.vo.GoalVo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;
import java.util.List;

import utserver.Main;

/** Reminders: the list, the setting screen, the alarm each open reminder sets, and what it shows. */
@RunWith(RobolectricTestRunner.class)
public class AlarmClockTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	private ActivityController<AlarmClockActivity> controller;
	private AlarmClockActivity list;

	@Before
	public void open() throws Exception {
		Main.shared();
		// Made visible so the list is laid out and its rows exist as children, which row() walks.
		controller = Robolectric.buildActivity(AlarmClockActivity.class).setup().visible();
		list = controller.get();
	}

	@Test
	public void addChangeAndDeleteAReminder() {
		list.findViewById(R.id.tv_image).performClick();
		// Hours two and three ahead keep each trigger at least an hour away, so its next time is
		// unambiguous.
		int first = hourAhead(2), second = hourAhead(3);
		save(shadowOf(list).getNextStartedActivity(), "起床", first, 30, true);
		// Hours and minutes show unpadded, as the ":5" further down shows.
		assertEquals(first + ":30", ((TextView) row(0).findViewById(R.id.timeTxt)).getText().toString());
		// no goal was picked: the reminder is for the get-up goal, 10000, which this phone has not joined
		assertEquals("此目标已不存在!", ((TextView) row(0).findViewById(R.id.goalTxt)).getText().toString());
		ScheduledAlarm alarm = onlyAlarm();
		assertNextTime(alarm, first, 30);
		// A repeating reminder repeats every day; the one saved without repeat below has interval
		// 0.
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
		Intent fired = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(BootReceiver.class.getName(), fired.getComponent().getClassName());

		// Tapping the row reopens that reminder; after saving, onlyAlarm checks that its alarm was
		// replaced rather than added.
		row(0).performClick();
		save(shadowOf(list).getNextStartedActivity(), "起床", second, 5, false);
		assertEquals(second + ":5", ((TextView) row(0).findViewById(R.id.timeTxt)).getText().toString());
		alarm = onlyAlarm();
		assertNextTime(alarm, second, 5);
		assertEquals(0, alarm.getIntervalMs());

		// a finger held on the row asks to delete it, and opens nothing when lifted
		ChatActivityTest.longPress(row(0));
		// The long press must not also count as a tap that opens the setting screen.
		assertNull(shadowOf(list).getNextStartedActivity());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the confirm button posted before the database and alarms are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(DBHelper.getInstance().getRemindeList().isEmpty());
		assertTrue(shadowOf(alarmManager).getScheduledAlarms().isEmpty());
	}

	@Test
	public void aReminderKeepsThePickedGoalAndItsAlarmOpensIt() {
		Goal punch = new Goal();
		punch.setGoalId(10077);
		punch.setName("每日打卡");
		punch.setType(4);
		punch.setValue1(1);
		// The goal exists only locally, so the picker can list it.
		DBHelper.getInstance().addGoal(punch);
		list.findViewById(R.id.tv_image).performClick();
		AlarmClockSettingActivity setting = setting(shadowOf(list).getNextStartedActivity());
		setting.findViewById(R.id.goalBtn).performClick();
		IntentForResult pick = shadowOf(setting).getNextStartedActivityForResult();
		GoalsListActivity goals = Robolectric.buildActivity(GoalsListActivity.class, pick.intent).setup().get();
		XListView rows = (XListView) goals.findViewById(R.id.t_listView);
		// The goal row is taken at adapter position 1, past position 0.
		rows.getAdapter().getView(1, null, rows).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Activities built separately pass no results to each other, so the picker's result is
		// handed to the setting screen here.
		shadowOf(setting).receiveResult(pick.intent, shadowOf(goals).getResultCode(), shadowOf(goals).getResultIntent());
		assertEquals("每日打卡", ((TextView) setting.findViewById(R.id.goalName)).getText().toString());
		save(setting, "早起喝水", 6, 0, true);
		assertEquals("每日打卡", ((TextView) row(0).findViewById(R.id.goalTxt)).getText().toString());
		// edited and saved again, it keeps its goal
		row(0).performClick();
		setting = setting(shadowOf(list).getNextStartedActivity());
		assertEquals("每日打卡", ((TextView) setting.findViewById(R.id.goalName)).getText().toString());
		save(setting, "早起喝水", 6, 0, true);
		// The picked goal is stored by id, as text.
		assertEquals("10077", DBHelper.getInstance().getRemindeList().get(0).getGoalList());

		// Broadcasting the alarm's saved intent does what the alarm does when it rings.
		context.sendBroadcast(shadowOf(onlyAlarm().operation).getSavedIntent());
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification shown = shadowOf(notifications).getNotification(10001);
		assertEquals("早起喝水", shadowOf(shown).getContentText().toString());

		Intent tapped = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals(OneGoalDetailsActivity.class.getName(), tapped.getComponent().getClassName());
		assertEquals(10077, ((GoalVo) tapped.getSerializableExtra("GOAL")).goalId);
		// Opening the goal from the notification clears that notification.
		Robolectric.buildActivity(OneGoalDetailsActivity.class, tapped).setup();
		assertNull(shadowOf(notifications).getNotification(10001));
	}

	@Test
	public void eachOpenReminderHasItsOwnAlarmAndOneTurnedOffHasNone() {
		list.findViewById(R.id.tv_image).performClick();
		int first = hourAhead(2);
		save(shadowOf(list).getNextStartedActivity(), "晨跑", first, 10, true);
		list.findViewById(R.id.tv_image).performClick();
		save(shadowOf(list).getNextStartedActivity(), "读书", hourAhead(5), 0, true);
		assertEquals(2, shadowOf(alarmManager).getScheduledAlarms().size());

		// Turning off the second reminder cancels only its alarm.
		row(1).findViewById(R.id.offBtn).performClick();
		assertEquals(0, DBHelper.getInstance().getRemindeList().get(1).getIsOpen());
		assertNextTime(onlyAlarm(), first, 10);
		// shown again (the list binds its rows anew), the reminder turned off stays without alarm
		controller.pause().stop().restart().start().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertNextTime(onlyAlarm(), first, 10);
	}

	/** The setting screen the list opened. */
	private static AlarmClockSettingActivity setting(Intent intent) {
		return Robolectric.buildActivity(AlarmClockSettingActivity.class, intent).setup().get();
	}

	private void save(Intent intent, String name, int hour, int minute, boolean repeat) {
		// Builds the setting screen from the intent the list started.
		save(setting(intent), name, hour, minute, repeat);
	}

	/** Fills the setting screen, saves, and comes back to the list. */
	private void save(AlarmClockSettingActivity setting, String name, int hour, int minute, boolean repeat) {
		((EditText) setting.findViewById(R.id.nameTxt)).setText(name);
		TimePicker picker = (TimePicker) setting.findViewById(R.id.time_picker);
		picker.setCurrentHour(hour);
		picker.setCurrentMinute(minute);
		((CheckBox) setting.findViewById(R.id.isRepeatBtn)).setChecked(repeat);
		// The header button saves and closes the screen.
		setting.findViewById(R.id.tv_image).performClick();
		assertTrue(setting.isFinishing());
		// Taking the list through restart to resume makes it reload the reminders, and idling runs
		// what it posted.
		controller.pause().stop().restart().start().resume();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The list's row of the i-th reminder. */
	private View row(int i) {
		ViewGroup rows = (ViewGroup) list.findViewById(R.id.slist);
		for (int k = 0; k < rows.getChildCount(); k++) {
			// Only children with an off button count as reminder rows, and i counts down to the
			// wanted one. For row(1), the first reminder child sees i at 1 and leaves it at 0; the
			// second sees 0 and is returned.
			if (rows.getChildAt(k).findViewById(R.id.offBtn) != null && i-- == 0) return rows.getChildAt(k);
		}
		throw new AssertionError("no row");
	}

	private ScheduledAlarm onlyAlarm() {
		List<ScheduledAlarm> alarms = shadowOf(alarmManager).getScheduledAlarms();
		// Fails unless exactly one alarm is scheduled.
		assertEquals(1, alarms.size());
		return alarms.get(0);
	}

	/** An hour of the day some hours from now, so that no alarm falls in the running minute. */
	private static int hourAhead(int hours) {
		// Wraps past midnight: at 23 o'clock, two hours ahead gives 1.
		return (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + hours) % 24;
	}

	/** The alarm rings at hour:minute, the next time that comes. */
	private static void assertNextTime(ScheduledAlarm alarm, int hour, int minute) {
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.getTriggerAtMs());
		assertEquals(hour, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(minute, at.get(Calendar.MINUTE));
		// The trigger must be in the future and no more than a day away, which makes it the next
		// occurrence, whether today or tomorrow.
		long ahead = alarm.getTriggerAtMs() - System.currentTimeMillis();
		assertTrue(ahead > 0 && ahead <= AlarmManager.INTERVAL_DAY);
	}
}
