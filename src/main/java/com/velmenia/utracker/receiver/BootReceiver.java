/*
 * When a broadcast arrives, MainService and HelperService are started, whatever its action. When
 * the action equals AlarmClockActivity.ALARM_ACTION, a notification is posted first for the
 * reminder whose id is in the "cId" long extra. Tapping that notification opens the goal details
 * screen for the first goal id in the reminder's comma-separated goal list, or AlarmClockActivity
 * when that first entry is empty. Every reminder is posted under the same notification id, so a
 * newer one replaces the one shown.
 */
package com.velmenia.utracker.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.velmenia.utracker.DBHelper;
import com.velmenia.utracker.R;
import com.velmenia.utracker.UConfig;
import com.velmenia.utracker.activity.AlarmClockActivity;
import com.velmenia.utracker.activity.OneGoalDetailsActivity;
import com.velmenia.utracker.dao.Goal;
import com.velmenia.utracker.dao.Reminder;
import com.velmenia.utracker.service.HelperService;
import com.velmenia.utracker.service.MainService;
import com.velmenia.utracker.vo.GoalVo;

/**
 * Any broadcast delivered here starts both MainService and HelperService; a reminder's alarm
 * (AlarmClockActivity.ALARM_ACTION) also shows the reminder.
 */
public class BootReceiver extends BroadcastReceiver {

    private static final String TAG = "BootReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // The alarm is handled before the services start. A missing "cId" extra reads as -1.
        if (AlarmClockActivity.ALARM_ACTION.equals(intent.getAction())) {
            showReminder(context, DBHelper.getInstance().getRemindeById(intent.getLongExtra("cId", -1)));
        }
        // This runs for every action, including the alarm, so an alarm also brings both services
        // up.
        startMainService(context);
    }

    private void startMainService(Context context){
        Log.i(TAG, "start main service");
        Intent in = new Intent(context, MainService.class);

        // Each service gets its own explicit intent and is started independently of the other.
        context.startService(in);

        in = new Intent(context, HelperService.class);

        context.startService(in);
    }

    /**
     * The goal notification: it opens the reminder's goal (the first of its goal list), whose
     * screen takes the notification down, or the reminders when the list names none.
     */
    private void showReminder(Context context, Reminder reminder) {
        Intent open = new Intent(context, AlarmClockActivity.class);
        // Only the first entry counts. "3,7" gives "3". An empty list or one starting with a comma
        // gives "", because split returns a single empty element for "".
        String first = reminder.getGoalList().split(",")[0];
        if (!first.equals("")) {
            GoalVo goal = new GoalVo();
            // A non-empty first entry must be a decimal integer, or parseInt throws.
            goal.goalId = Integer.parseInt(first);
            Goal stored = DBHelper.getInstance().getGoalFromId(goal.goalId);
            // If the goal is not in the database, the reminder's own name is used as the goal
            // name.
            goal.name = stored == null ? reminder.getName() : stored.getName();
            open = new Intent(context, OneGoalDetailsActivity.class);
            open.putExtra("GOAL", goal);
            open.putExtra("NOTIFICATION", true);
        }
        // The receiver's context has no task of its own, so the activity needs a new task to start
        // from the notification.
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The time is concatenated as returned, with no zero padding added here. Auto-cancel
        // removes the notification on tap. Request code 0 with FLAG_UPDATE_CURRENT means later
        // reminders reuse one PendingIntent and overwrite its extras.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle("提醒 " + reminder.getHours() + ":" + reminder.getMinutes())
                .setContentText(reminder.getName())
                .setDefaults(Notification.DEFAULT_SOUND)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_UPDATE_CURRENT));
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(UConfig.NOTIFICATION_GOAL_MESSAGE_ID, builder.build());
    }
}
