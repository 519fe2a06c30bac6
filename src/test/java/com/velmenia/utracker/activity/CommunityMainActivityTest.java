package com.velmenia.utracker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velmenia.utracker.Accounts;
import com.velmenia.utracker.Await;
import com.velmenia.utracker.R;
import com.velmenia.utracker.ui.item.GoalPostItemView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import utserver.Main;

/**
 * The community main screen (what the splash screen opens in the community edition): the
 * community goal's posts with a picture on the first page, text posts on the second, and the box
 * that posts to it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommunityMainActivityTest {

	private CommunityMainActivity community;

	@Before
	public void open() throws Exception {
		Main.shared();
		Accounts.firstStart();
		community = Robolectric.buildActivity(CommunityMainActivity.class).setup().get();
	}

	/** The row of page (0 or 1) that shows the post with this text, or null. */
	private GoalPostItemView row(int page, String text) {
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup list = (ViewGroup) ((ViewGroup) community.findViewById(R.id.viewpager)).getChildAt(page).findViewById(R.id.list_view);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (row instanceof GoalPostItemView && text.equals(((TextView) row.findViewById(R.id.tv_action)).getText().toString())) {
				return (GoalPostItemView) row;
			}
		}
		return null;
	}

	private void type(String text) {
		((EditText) community.findViewById(R.id.msgTxt)).setText(text);
	}

	@Test
	public void textAndPicturePostsShowOnTheirPages() throws Exception {
		String text = "今天的社区真热闹 " + System.nanoTime();
		type(text);
		community.findViewById(R.id.sendBtn).performClick();
		Await.until(() -> row(1, text) != null);
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		assertNull(row(0, text));

		// A picture from the gallery, cropped, then sent with a line of text.
		community.findViewById(R.id.menu_pic).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 相册
		Intent pick = shadowOf(community).getNextStartedActivity();
		assertEquals("image/*", pick.getType());
		File picked = PhotosTest.photo("d.jpg", Color.GREEN, "Pixel 8");
		shadowOf(community).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		Intent cropping = shadowOf(community).getNextStartedActivity();
		CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropping).setup().get();
		crop.findViewById(R.id.btn_done).performClick();
		Await.until(crop::isFinishing);
		shadowOf(community).receiveResult(cropping, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

		String caption = "晚霞 " + System.nanoTime();
		type(caption);
		// Without the server there is no upload token: the box can be sent again.
		String api = System.getProperty("utracker.api_url");
		System.setProperty("utracker.api_url", "http://127.0.0.1:1/api");
		try {
			community.findViewById(R.id.sendBtn).performClick();
			Await.until(() -> community.findViewById(R.id.sendBtn).isClickable() && community.findViewById(R.id.chat_box).findViewById(R.id.pbar).getVisibility() == View.GONE);
		} finally {
			System.setProperty("utracker.api_url", api);
		}
		community.findViewById(R.id.sendBtn).performClick();
		Await.until(() -> row(0, caption) != null);
		// The uploaded picture is fetched by its URL and shown in the row.
		ImageView image = (ImageView) row(0, caption).findViewById(R.id.iv_image);
		Await.until(() -> image.getDrawable() instanceof BitmapDrawable);
		Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
		assertTrue(Color.green(shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2)) > 200);
	}

	@Test
	public void anEmptyPostIsNotSent() {
		type("   ");
		community.findViewById(R.id.sendBtn).performClick();
		assertEquals(community.getString(R.string.chat_hint), ShadowToast.getTextOfLatestToast());
		assertTrue(community.findViewById(R.id.sendBtn).isClickable());
	}
}
