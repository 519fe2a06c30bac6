package com.velmenia.utracker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velmenia.utracker.Await;
import com.velmenia.utracker.DBHelper;
import com.velmenia.utracker.R;
import com.velmenia.utracker.RestHttpClient;
import com.velmenia.utracker.dao.Goal;
import com.velmenia.utracker.interfaces.OnJsonResultListener;
import com.velmenia.utracker.proxy.UserRegisterProxy;
import com.velmenia.utracker.ui.item.GoalPostItemView;
import com.velmenia.utracker.ui.item.PollPostItemView;
import com.velmenia.utracker.utils.UUtils;
import com.velmenia.utracker.vo.GoalVo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

import utserver.Main;

/** A goal's details: joining, posts and polls in its news, check-ins and its statistics. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GoalDetailsTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void start() throws Exception {
		Main.shared();
		// the first start's guest registration, as SplashActivity makes it
		UUtils.getUUid();
		new UserRegisterProxy().userLogin(context, null, false);
		Await.until(() -> DBHelper.getInstance().getUser().getUserId() != null);
	}

	@Test
	public void openAJoinedGoalPostTextAndAPictureAndSeeThemInItsNews() throws Exception {
		join(10077, "每日打卡");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.goal_1).performClick();
		OneGoalDetailsActivity details = Robolectric.buildActivity(OneGoalDetailsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals("退出目标", ((Button) details.findViewById(R.id.jionBtn)).getText().toString());

		details.findViewById(R.id.newsLayout).performClick();
		OneGoalNewsActivity news = Robolectric.buildActivity(OneGoalNewsActivity.class, shadowOf(details).getNextStartedActivity()).setup().visible().get();
		((EditText) news.findViewById(R.id.msgTxt)).setText("今天打卡了");
		news.findViewById(R.id.sendBtn).performClick();
		Await.until(() -> post(news, "今天打卡了") != null);

		// a picture from the gallery, cropped, and sent without text
		news.findViewById(R.id.menu_pic).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		shadowOf(news).receiveResult(shadowOf(news).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picture(Color.BLUE)));
		Intent cropping = shadowOf(news).getNextStartedActivity();
		CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropping).setup().visible().get();
		crop.findViewById(R.id.btn_done).performClick();
		Await.until(crop::isFinishing);
		shadowOf(news).receiveResult(cropping, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
		news.findViewById(R.id.sendBtn).performClick();
		Await.until(() -> post(news, "") != null);
		// the uploaded picture, fetched from its address
		ImageView image = (ImageView) post(news, "").findViewById(R.id.iv_image);
		Await.until(() -> {
			Drawable shown = image.getDrawable();
			return shown instanceof BitmapDrawable && ((BitmapDrawable) shown).getBitmap().getPixel(0, 0) == Color.BLUE;
		});
	}

	/** The goal's details, from its id and name as a search result or a post hands them on, after joining it. */
	private OneGoalDetailsActivity join(int goalId, String name) throws Exception {
		GoalVo goal = new GoalVo();
		goal.goalId = goalId;
		goal.name = name;
		OneGoalDetailsActivity details = Robolectric.buildActivity(OneGoalDetailsActivity.class,
				new Intent(context, OneGoalDetailsActivity.class).putExtra("GOAL", goal)).setup().visible().get();
		Await.until(() -> ((ViewGroup) details.findViewById(R.id.topCellLayout)).getChildCount() == 1);
		details.findViewById(R.id.jionBtn).performClick();
		Await.until(() -> DBHelper.getInstance().getGoalFromId(goalId) != null);
		return details;
	}

	/** A PNG of one colour in the app's cache, as the gallery would hand it. */
	private Uri picture(int color) throws Exception {
		File file = new File(context.getCacheDir(), "picture" + color + ".png");
		Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return Uri.fromFile(file);
	}

	/** The shown row of the discussion tab with a post of this text (empty: a post with no text), or null. */
	private static View post(OneGoalNewsActivity news, String text) {
		ViewPager pager = (ViewPager) news.findViewById(R.id.news_viewpager);
		ListView list = (ListView) pager.getChildAt(1).findViewById(R.id.list_view);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (row instanceof GoalPostItemView && text.equals(((TextView) row.findViewById(R.id.tv_action)).getText().toString())) return row;
		}
		return null;
	}
}
