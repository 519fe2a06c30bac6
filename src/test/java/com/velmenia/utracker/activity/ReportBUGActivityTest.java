/*
 * Opens the feedback screen from the settings button before each test. The helper send types text
 * and presses send. The helper received then searches the operators' inbox on the server for an
 * entry holding that text and this user's id. Valid feedback must thank the user, finish the
 * screen and arrive. Empty or short text must show an error in the screen and never be sent.
 */
package com.velmenia.utracker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.velmenia.utracker.Accounts;
import com.velmenia.utracker.Await;
import com.velmenia.utracker.DBHelper;
import com.velmenia.utracker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import utserver.Main;
import utserver.Operators;
import utserver.Server;

/** Feedback, written from the settings' feedback button. */
@RunWith(RobolectricTestRunner.class)
public class ReportBUGActivityTest {

	/**
	 * Kept so that received can read this server's operator inbox.
	 */
	private Server server;
	private ReportBUGActivity feedback;

	@Before
	public void openFromSettings() throws Exception {
		server = Main.shared();
		Accounts.firstStart();
		UserSettingActivity settings = Robolectric.buildActivity(UserSettingActivity.class).setup().get();
		settings.findViewById(R.id.r_send_bug).performClick();
		Intent open = shadowOf(settings).getNextStartedActivity();
		feedback = Robolectric.buildActivity(ReportBUGActivity.class, open).setup().get();
	}

	/**
	 * Returns the error label's text, so the validation message can be asserted after a failed
	 * send.
	 */
	private String send(String text) {
		((EditText) feedback.findViewById(R.id.ed_bug)).setText(text);
		feedback.findViewById(R.id.tv_btn).performClick();
		return ((TextView) feedback.findViewById(R.id.bugErrorTxt)).getText().toString();
	}

	private boolean received(String text) {
		// Matching on this user's id keeps entries sent by users from other tests from counting.
		String mine = "by=" + DBHelper.getInstance().getUser().getUserId();
		List<Object> inbox = Operators.inbox(server);
		return inbox.stream().anyMatch(o -> o.toString().contains("bug=" + text) && o.toString().contains(mine));
	}

	@Test
	public void feedbackReachesTheOperators() throws Exception {
		// nanoTime makes the text unique, so a match in the inbox can only come from this send.
		String text = "打卡之后列表没有刷新 " + System.nanoTime();
		send(text);
		assertEquals("谢谢您提出的宝贵意见，我们将及时做出处理。", ShadowToast.getTextOfLatestToast());
		assertTrue(feedback.isFinishing());
		Await.until(() -> received(text));
	}

	@Test
	public void emptyOrShortFeedbackIsNotSent() throws Exception {
		assertEquals("内容不能为空!", send(""));
		assertEquals("内容不能少于10字!", send("太短了"));
		assertFalse(feedback.isFinishing());
		// Gives a wrongly sent message time to reach the inbox before checking it is absent; this
		// only covers 300 ms.
		Thread.sleep(300);
		assertFalse(received("太短了"));
	}
}
