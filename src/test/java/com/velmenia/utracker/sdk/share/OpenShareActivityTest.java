/*
 * Follows a post's share button to each share target. Setup publishes a post to goal 10077 and
 * keeps one fetched post for both tests. openFromPost clicks that post's share button and builds
 * OpenShareActivity from the Intent the click starts. The Weibo path leaves OpenShareActivity for
 * a second screen, SinaShareActivity, built from the Intent the finishing share screen starts. The
 * second test builds that compose screen directly, with no Weibo sign-in done first.
 */
package com.velmenia.utracker.sdk.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.velmenia.utracker.Accounts;
import com.velmenia.utracker.Await;
import com.velmenia.utracker.DBHelper;
import com.velmenia.utracker.R;
import com.velmenia.utracker.RestHttpClient;
import com.velmenia.utracker.ui.item.GoalPostItemView;
import com.velmenia.utracker.vo.GoalPostVo;
import com.velmenia.utracker.vo.ResultGoalPost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import utserver.Main;

/** Sharing a post from its share button: to QZone, and to Weibo after signing in to it. */
@RunWith(RobolectricTestRunner.class)
public class OpenShareActivityTest {

	private GoalPostVo post;

	@Before
	public void postSomething() throws Exception {
		Main.shared();
		Accounts.firstStart();
		Accounts.<ResultGoalPost>answer(l -> RestHttpClient.publishGoalPost(10077, "今天打卡了", null, null, l));
		// Element 0 of the fetched page becomes the post every test shares, so the POSTID check in
		// openFromPost and the expected Weibo link both use its postId.
		post = Accounts.<GoalPostVo[]>answer(l -> RestHttpClient.getGoalPosts(0, 3, 10077, l))[0];
	}

	/** The share screen as the post's share button opens it. */
	private OpenShareActivity openFromPost() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// A bare Activity hosts the item view so that the Intent the share click starts can be
		// read back from the host's shadow.
		GoalPostItemView item = new GoalPostItemView(host, null);
		item.setData(post);
		item.findViewById(R.id.btn_share).performClick();
		Intent open = shadowOf(host).getNextStartedActivity();
		// Using -1 as the default makes a missing POSTID extra fail this check instead of matching
		// by chance.
		assertEquals(post.postId, open.getIntExtra("POSTID", -1));
		return Robolectric.buildActivity(OpenShareActivity.class, open).setup().get();
	}

	@Test
	public void aPostIsSharedToQZoneAndToWeibo() throws Exception {
		OpenShareActivity share = openFromPost();
		// The popup's cancel button (android:onClick="closeThis") closes it.
		ViewGroup popup = (ViewGroup) ((ViewGroup) share.findViewById(android.R.id.content)).getChildAt(0);
		// The popup is taken as the first child of the content frame and its cancel button as the
		// popup's last child, so a change to that layout's child order breaks this step.
		popup.getChildAt(popup.getChildCount() - 1).performClick();
		assertTrue(share.isFinishing());

		share = openFromPost();
		share.findViewById(R.id.qqz_tencent_share).performClick();
		Await.until(() -> "分享成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(share.isFinishing());

		// Weibo: signing in first, then the compose screen with the post's link.
		share = openFromPost();
		share.findViewById(R.id.weibo_share).performClick();
		// The lambda below can only capture an effectively final local, and share is reassigned,
		// so this copy is what the wait watches.
		OpenShareActivity shown = share;
		Await.until(() -> shown.isFinishing());
		Intent compose = shadowOf(share).getNextStartedActivity();
		String nickname = DBHelper.getInstance().getUser().getNickname();
		// The link joins the utracker.api_url system property, /post/one/ and the post id; for
		// postId 7 it ends in /post/one/7.
		String link = System.getProperty("utracker.api_url") + "/post/one/" + post.postId;
		assertEquals(nickname + "  通过今日目标分享了一条内容  " + link, compose.getStringExtra("title"));
		assertNotNull(compose.getParcelableExtra("bitmap"));

		SinaShareActivity weibo = Robolectric.buildActivity(SinaShareActivity.class, compose).setup().get();
		((EditText) weibo.findViewById(R.id.share_txt)).setText("一起来");
		weibo.findViewById(R.id.btn_done).performClick();
		Await.until(() -> "微博分享成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(weibo.isFinishing());
	}

	@Test
	public void withoutAWeiboSignInTheComposeScreenSendsNothing() {
		// Only a title extra is supplied, so pressing done must stop at the toast and leave the
		// screen open, which the last assertion checks.
		Intent compose = new Intent().putExtra("title", "t");
		SinaShareActivity weibo = Robolectric.buildActivity(SinaShareActivity.class, compose).setup().get();
		weibo.findViewById(R.id.btn_done).performClick();
		assertEquals("请先登陆新浪微博账户", ShadowToast.getTextOfLatestToast());
		assertFalse(weibo.isFinishing());
	}
}
