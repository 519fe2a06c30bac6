/*
 * Checks mail using OtherPhone, a second client that calls the server as another user. A poke sent
 * to this user's goal 10000 must raise the main screen's mail tag and appear as one formatted mail
 * line. A like on this user's post must appear as a mail row whose long press opens the delete
 * dialog without starting any screen. The list helpers text and longPress come from
 * ChatActivityTest.
 */
package com.velmenia.utracker.activity;

import static com.velmenia.utracker.activity.ChatActivityTest.longPress;
import static com.velmenia.utracker.activity.ChatActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.velmenia.utracker.Accounts;
import com.velmenia.utracker.Await;
import com.velmenia.utracker.OtherPhone;
import com.velmenia.utracker.R;
import com.velmenia.utracker.RestHttpClient;
import com.velmenia.utracker.ui.view.MailItemView;
import com.velmenia.utracker.vo.GoalPostVo;
import com.velmenia.utracker.vo.ResultGoalPost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import utserver.Main;

/** Mails: what the server tells the user of others' doings. */
@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {

	@Test
	public void aPokeShowsAsMailFromTheGoalsTab() throws Exception {
		Main.shared();
		// The id of this phone's user addresses the poke to it.
		int me = Accounts.firstStart().getUserId();
		OtherPhone other = new OtherPhone();
		// The goal id here is the goal that the expected mail text names.
		other.call("POST", "/goals/puke", "user_id=" + me + "&goal_id=10000&type=0");

		// The goals tab tells of the unread mail; a tap opens the message screen.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View tag = main.findViewById(R.id.mailTag);
		// The tag becomes visible only some time after the screen is built, so it is polled
		// instead of checked at once.
		Await.until(() -> tag.getVisibility() == View.VISIBLE);
		tag.performClick();
		assertEquals(View.GONE, tag.getVisibility());
		// The message screen is built from the intent the tap actually started, so it gets
		// whatever extras the tap put.
		MessageActivity messages = Robolectric.buildActivity(MessageActivity.class, shadowOf(main).getNextStartedActivity()).setup().visible().get();
		ListView mails = (ListView) messages.findViewById(R.id.t_listView);
		// The exact line ties the mail to the other user's nickname and the goal poked.
		Await.until(() -> mails != null && text(mails, R.id.content).equals("[" + other.nickname + " 戳了你一下：该完成「早睡早起」啦]"));
	}

	@Test
	public void aLongPressOnTheMailOfALikeOffersToDeleteItAndOpensNothing() throws Exception {
		Main.shared();
		Accounts.firstStart();
		// A post is published on goal 10000, and the first post read back for that goal supplies
		// the id the other user likes.
		Accounts.<ResultGoalPost>answer(l -> RestHttpClient.publishGoalPost(10000, "早起了", null, null, l));
		int post = Accounts.<GoalPostVo[]>answer(l -> RestHttpClient.getGoalPosts(0, 0, 10000, l))[0].postId;
		new OtherPhone().call("POST", "/digg/do/" + post, "");

		MessageActivity messages = Robolectric.buildActivity(MessageActivity.class).setup().visible().get();
		ListView mails = (ListView) messages.findViewById(R.id.t_listView);
		// Rows arrive asynchronously; the child at index getHeaderViewsCount() is the first row
		// after any header views.
		Await.until(() -> mails.getChildAt(mails.getHeaderViewsCount()) instanceof MailItemView);
		longPress(mails.getChildAt(mails.getHeaderViewsCount()));
		assertEquals("删除消息纪录", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// No started activity means the long press did not also act as a tap on the mail.
		assertNull(shadowOf(messages).getNextStartedActivity());
	}
}
