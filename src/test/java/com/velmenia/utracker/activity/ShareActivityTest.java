package com.velmenia.utracker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.velmenia.utracker.Await;
import com.velmenia.utracker.DBHelper;
import com.velmenia.utracker.R;
import com.velmenia.utracker.UConfig;
import com.velmenia.utracker.dao.GoalAchievementRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Date;

import utserver.Main;

/** The goal's share card, opened from the goal's statistics. */
@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

	@Before
	public void signIn() throws Exception {
		Main.shared();
		// The app's start: the splash screen registers WeChat, signs the guest in and moves on.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Await.until(() -> UConfig.isLogin && splash.isFinishing());
		shadowOf(splash).getNextStartedActivity();
	}

	private GoalStatisticsActivity statistics(int goalId) {
		Intent start = new Intent().putExtra("goalId", goalId).putExtra("GOALNAME", "每日打卡");
		return Robolectric.buildActivity(GoalStatisticsActivity.class, start).setup().get();
	}

	@Test
	public void aJoinedGoalsCardShowsItsRecordAndIsShared() throws Exception {
		// 每日打卡 is one of the default goals that the first start joins.
		Await.until(() -> DBHelper.getInstance().getGoalFromId(10077) != null);
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DATE, -1);
		DBHelper.getInstance().insertGoalAchievement(new GoalAchievementRecord(null, 0L, 10077, true, yesterday.getTime(), null));
		DBHelper.getInstance().insertGoalAchievement(new GoalAchievementRecord(null, 0L, 10077, true, new Date(), null));

		GoalStatisticsActivity from = statistics(10077);
		from.findViewById(R.id.tv_image).performClick();
		Intent open = shadowOf(from).getNextStartedActivity();
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class, open).setup().get();
		assertEquals("每日打卡", ((TextView) share.findViewById(R.id.goalNameTxt)).getText().toString());
		assertEquals("2", ((TextView) share.findViewById(R.id.aTxt0)).getText().toString());
		assertEquals("2", ((TextView) share.findViewById(R.id.aTxt1)).getText().toString());

		// Tapping the card changes the figure on it.
		ImageView figure = (ImageView) share.findViewById(R.id.userImage);
		int before = shadowOf(figure.getDrawable()).getCreatedFromResId();
		share.findViewById(R.id.shareLayout).performClick();
		assertNotEquals(before, shadowOf(figure.getDrawable()).getCreatedFromResId());

		// The card's picture goes to WeChat; Weibo asks to sign in on the first tap.
		share.findViewById(R.id.weixin_share).performClick();
		share.findViewById(R.id.weixin_friends_share).performClick();
		share.findViewById(R.id.sina_share).performClick();
		Await.until(() -> "授权成功！".equals(ShadowToast.getTextOfLatestToast()));
		share.findViewById(R.id.sina_share).performClick();
	}

	@Test
	public void aGoalNotJoinedHasNoCard() {
		// 社区 is a goal of the server's but not one of the default goals.
		GoalStatisticsActivity from = statistics(1000);
		from.findViewById(R.id.tv_image).performClick();
		assertEquals("请先加入此目标！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(from).getNextStartedActivity());
	}
}
