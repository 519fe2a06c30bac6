package com.velmenia.utracker.activity;

import static com.velmenia.utracker.fragment.TimeTab.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.velmenia.utracker.Accounts;
import com.velmenia.utracker.Await;
import com.velmenia.utracker.DBHelper;
import com.velmenia.utracker.R;
import com.velmenia.utracker.RestHttpClient;
import com.velmenia.utracker.UConfig;
import com.velmenia.utracker.dao.Goal;
import com.velmenia.utracker.fragment.TimeTab;
import com.velmenia.utracker.proxy.UserRegisterProxy;
import com.velmenia.utracker.ui.list.XListView;
import com.velmenia.utracker.utils.UUtils;
import com.velmenia.utracker.vo.GoalPostVo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import utserver.Main;

/** A photo of the time line posted to one of the user's goals. */
@RunWith(RobolectricTestRunner.class)
public class GoalsListActivityTest {

	@Test
	public void aLongPressOnAPhotoOfTheTimeLinePostsItToTheChosenGoal() throws Exception {
		Main.shared();
		// a user of the server with the default goals (拍照记录生活 among them) and an upload token, as the first start and the log-in leave it
		new UserRegisterProxy().guestRegister(RuntimeEnvironment.getApplication(), UUtils.getUUid());
		Await.until(Accounts::onlyDefaultGoals);
		UConfig.QINIU_UPLOAD_TOKEN = Accounts.answer(l -> RestHttpClient.getUploadToken(l));
		TimeTab.record();
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "IMG_0905.jpg");
		Files.write(picture.toPath(), new byte[]{1, 2, 3});
		TimeTab.photo(picture, TimeTab.at(0, 9, 5));

		// the reading during which the photo was taken shows it, and a long press offers the goals as stored
		Intent send = TimeTab.tap(TimeTab.open(), "09:00 com.example.reader 约20分(1张图片)", true);
		GoalsListActivity goals = Robolectric.buildActivity(GoalsListActivity.class, send).setup().get();
		XListView list = (XListView) goals.findViewById(R.id.t_listView);
		List<Goal> stored = DBHelper.getInstance().getGoals();
		assertEquals("早起", stored.get(5).getName());
		View photoGoal = null;
		for (int i = 0; i < stored.size(); i++) {
			View row = list.getAdapter().getView(1 + i, null, list);
			assertTrue(texts(row).startsWith(stored.get(i).getName() + " "));
			if (stored.get(i).getGoalId() == 10182) photoGoal = row;
		}

		// the goal sends the photo to be cropped, then uploads the crop and posts it
		photoGoal.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.IntentForResult crop = shadowOf(goals).getNextStartedActivityForResult();
		assertEquals(picture.getPath(), crop.intent.getStringExtra("path"));
		Uri cropped = crop.intent.getParcelableExtra("save");
		Files.write(new File(cropped.getPath()).toPath(), new byte[]{4, 5, 6});
		shadowOf(goals).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
		Await.until(goals::isFinishing);
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());

		GoalPostVo[] posts = Accounts.answer(l -> RestHttpClient.getGoalPosts(0, 2, 10182, l));
		assertEquals(DBHelper.getInstance().getUser().getUserId().intValue(), posts[0].userId);
		assertTrue(posts[0].img, posts[0].img.startsWith("http://cdn.example/"));
	}
}
