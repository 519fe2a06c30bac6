/*
 * Checks that HelperService keeps unsynced app stats and goal achievements on the phone while the
 * active network is mobile, and uploads them once it is Wi-Fi. The test registers a guest, joins
 * goal 10077 on the server and stores one row of each kind locally. It then starts the service
 * twice, switching the network shadow between the runs, and confirms the upload from the server's
 * achievement list.
 */
package com.velmenia.utracker.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.velmenia.utracker.Accounts;
import com.velmenia.utracker.Await;
import com.velmenia.utracker.DBHelper;
import com.velmenia.utracker.RestHttpClient;
import com.velmenia.utracker.dao.AppStat;
import com.velmenia.utracker.dao.GoalAchievementRecord;
import com.velmenia.utracker.proxy.UserRegisterProxy;
import com.velmenia.utracker.utils.UUtils;
import com.velmenia.utracker.vo.GoalSyncVo;
import com.velmenia.utracker.vo.GoalVo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Date;

import utserver.Main;

/** HelperService's upload round, which leaves the records on the phone until it is on Wi-Fi. */
@RunWith(RobolectricTestRunner.class)
public class HelperServiceTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Replaces the ConnectivityManager's active network with a connected one of the given type;
	 * this is the only input that differs between the two service runs.
	 */
	private void network(int type) {
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	@Test
	public void offWifiTheRecordsWaitAndOnWifiAnAchievementGoesUpToo() throws Exception {
		Main.shared();
		new UserRegisterProxy().guestRegister(context, UUtils.getUUid());
		Await.until(() -> DBHelper.getInstance().getUser().getUserId() != null);
		Accounts.<GoalVo>answer(l -> RestHttpClient.joinGoal(10077, l));
		DBHelper.getInstance().saveStat(new AppStat(null, "com.example.reader", new Date(), 60, false));
		DBHelper.getInstance().insertGoalAchievement(new GoalAchievementRecord(null, null, 10077, false, new Date(), null));

		network(ConnectivityManager.TYPE_MOBILE);
		// startCommand(0, 1) calls onStartCommand with no flags and start id 1.
		Robolectric.buildService(HelperService.class).create().startCommand(0, 1);
		// The check below expects the counts to stay unchanged, so it has no condition to wait on;
		// a fixed pause followed by an idle main looper gives the service's work time to finish
		// first.
		Thread.sleep(2000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, DBHelper.getInstance().getNotSyncedAppStats().size());
		assertEquals(1, DBHelper.getInstance().getNotSyncedGoalAchivementRecords().size());

		// on Wi-Fi, the service that the system starts again sends them
		network(ConnectivityManager.TYPE_WIFI);
		Robolectric.buildService(HelperService.class).create().startCommand(0, 1);
		Await.until(() -> DBHelper.getInstance().getNotSyncedAppStats().isEmpty()
				&& DBHelper.getInstance().getNotSyncedGoalAchivementRecords().isEmpty());
		// Exactly one achievement on the server, for goal 10077, shows that the local record
		// reached it and was not only marked as synced.
		GoalSyncVo[] past = Accounts.answer(l -> RestHttpClient.getAchievements(l));
		assertEquals(1, past.length);
		assertEquals(10077, past[0].goalId);
	}
}
