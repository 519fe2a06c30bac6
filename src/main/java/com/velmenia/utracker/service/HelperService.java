package com.velmenia.utracker.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.velmenia.utracker.DBHelper;
import com.velmenia.utracker.R;
import com.velmenia.utracker.RestHttpClient;
import com.velmenia.utracker.UConfig;
import com.velmenia.utracker.USocket;
import com.velmenia.utracker.activity.ChatActivity;
import com.velmenia.utracker.dao.UserTable;
import com.velmenia.utracker.interfaces.OnSocketListener;
import com.velmenia.utracker.manager.SoundManager;
import com.velmenia.utracker.utils.ULog;
import com.velmenia.utracker.utils.UUtils;
import com.velmenia.utracker.vo.MsgVo;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class HelperService extends Service {

    private Runnable mRunnable;
    private ScheduledExecutorService mThreadPool;

    private OnSocketListener mReceiveMessageCallback = new OnSocketListener() {

			@Override
			public boolean onMessage(String message) {

				boolean passOn = true;

				GsonBuilder gsonb = new GsonBuilder();
				Gson gson = gsonb.create();
				MsgVo msgVo = gson.fromJson(message, MsgVo.class);

				ULog.log("RECV MESSAGE: " + msgVo.msg);
				if (msgVo.c != null) {
					if (msgVo.c.equals("private")) {
						// from other user

						UserTable user = DBHelper.getInstance().getUser();
						if (user.getUserId() == msgVo.userId) {
							// from self->so do nothing and just return;
						} else {
							// 有其他成员要与本地用户进行私聊(有人要和你私聊)

							// play sound
							SoundManager.getInstance().playEffect(SoundManager.SYS_BROADCAST_EFFECT);

							NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
									getApplicationContext())
									.setSmallIcon(R.drawable.ic_launcher)
									.setContentTitle("有人要和你私聊")
									.setContentText(
											msgVo.nickName + "说：" + msgVo.msg);
							Intent resultIntent = new Intent(HelperService.this,
									ChatActivity.class);
							resultIntent.putExtra("uid", msgVo.userId);
							resultIntent.putExtra("nickname", msgVo.nickName);
							resultIntent.putExtra("NOTIFICATION", true);

							// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and
							// overwrites its extras, so tapping opens the chat with the latest
							// sender.
							PendingIntent resultPendingIntent = PendingIntent
									.getActivity(getApplicationContext(), 0,
											resultIntent,
											PendingIntent.FLAG_UPDATE_CURRENT);
							mBuilder.setContentIntent(resultPendingIntent);
							NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

							// The fixed id 10000 makes each new private message replace the
							// previous notification instead of adding another.
							mNotificationManager.notify(
									UConfig.NOTIFICATION_CHAT_MESSAGE_ID,
									mBuilder.build());
						}
					} else if (msgVo.c.equals("need/login")) {

						// need login again!!!
						MsgVo loginMsg = new MsgVo();
						loginMsg.c = "login";
						UserTable user = DBHelper.getInstance().getUser();
						loginMsg.userId = user.getUserId();
						loginMsg.token = user.getSessionToken();
						USocket.getInstance().sendMsg(loginMsg);
					}
					// Any message carrying a command, even one not handled above, makes the
					// callback return false; only a message with no command returns true.
					passOn = false;
				}
				return passOn;
			}

	};
    private boolean mIsStart = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // One thread, so upload runs never overlap.
        mThreadPool = Executors.newScheduledThreadPool(1);
        mRunnable = new Runnable() {
            @Override
            public void run() {
                uploadStatsInfo();
            }
        };
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        // onStartCommand runs on every startService call, so without this flag the listener and
        // the upload schedule would be added again each time. The first upload runs at once, then
        // every 300000 ms; if a run throws, later runs stop.
        if (!mIsStart) {
            // start once, no matter how many times the function runs
            mIsStart = true;

            // listen to socket, involve this service to manage socket session
            USocket.getInstance().addListen(mReceiveMessageCallback);

            // upload stats every 5 minutes
            mThreadPool.scheduleAtFixedRate(mRunnable, 0, UConfig.UPLOAD_STATS_INTERVAL,
                    TimeUnit.MILLISECONDS);
        }

        // START_STICKY asks the system to recreate the service after it is killed; a new instance
        // starts with the flag false and registers again.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        USocket.getInstance().removeListen(mReceiveMessageCallback);
        mThreadPool.shutdown();
        super.onDestroy();
    }

    private void uploadStatsInfo() {
        // Off Wi-Fi nothing is uploaded; unsynced records wait for a later tick.
        if (UUtils.isWifi(getApplicationContext())) {
            // upload when connected to wifi
            RestHttpClient.uploadGameStat(DBHelper.getInstance()
                    .getNotSyncedAppStats());
            RestHttpClient
                    .uploadGoalAchievementRecords(DBHelper.getInstance()
                            .getNotSyncedGoalAchivementRecords());
            RestHttpClient.uploadLocationStat(DBHelper.getInstance()
                    .getNotSyncedLocationStats());
            RestHttpClient.uploadStepData(DBHelper.getInstance()
                    .getNotSyncedStepCounter());
        }
    }
}
