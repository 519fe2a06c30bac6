/*
 * Drives a goal's screens end to end against a server started in-process: each test registers a
 * guest with its default goals, then joins, quits, posts, polls, votes or checks in through the
 * real activities. Robolectric does not launch started activities, so each test builds the next
 * activity from the captured intent and feeds its result back with receiveResult. Shared helpers
 * open a goal's details (waiting until its top cell loads), join or quit it, create goals of a
 * given type on the server, and choose a cropped single-colour picture through the gallery. Server
 * calls complete asynchronously, so Await.until polls for their effects.
 */
package com.velmenia.utracker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.RadioButton;
import android.widget.TextView;

import com.velmenia.utracker.Accounts;
import com.velmenia.utracker.Await;
import com.velmenia.utracker.DBHelper;
import com.velmenia.utracker.OtherPhone;
import com.velmenia.utracker.R;
import com.velmenia.utracker.UConfig;
import com.velmenia.utracker.USocket;
import com.google.zxing.ui.CaptureActivity;
import com.velmenia.utracker.RestHttpClient;
import com.velmenia.utracker.dao.Goal;
import com.velmenia.utracker.interfaces.OnJsonResultListener;
import com.velmenia.utracker.service.HelperService;
import com.velmenia.utracker.ui.item.GoalPostItemView;
import com.velmenia.utracker.ui.item.PollPostItemView;
import com.velmenia.utracker.vo.GoalVo;
import com.velmenia.utracker.vo.ResultGoalPost;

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
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;

import utserver.Main;

/** A goal's details: joining, posts and polls in its news, check-ins and its statistics. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GoalDetailsTest {

	/**
	 * The Robolectric application, used to build intents and reach the cache directory and system
	 * services.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void start() throws Exception {
		Main.shared();
		// the first start's guest registration, as SplashActivity makes it, with the default goals it joins
		Accounts.firstStart();
		// Later tests assume a fresh account holding just the default goals, so setup waits until
		// registration has joined them.
		Await.until(Accounts::onlyDefaultGoals);
	}

	@Test
	public void openAJoinedGoalPostTextAndAPictureAndSeeThemInItsNews() throws Exception {
		join(createGoal(4), "打卡");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.goal_1).performClick();
		OneGoalDetailsActivity details = Robolectric.buildActivity(OneGoalDetailsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// The button reads "quit goal", which shows the details screen treats the goal as already
		// joined.
		assertEquals("退出目标", ((Button) details.findViewById(R.id.jionBtn)).getText().toString());

		details.findViewById(R.id.newsLayout).performClick();
		OneGoalNewsActivity news = Robolectric.buildActivity(OneGoalNewsActivity.class, shadowOf(details).getNextStartedActivity()).setup().visible().get();
		type(news, R.id.msgTxt, "今天打卡了");
		news.findViewById(R.id.sendBtn).performClick();
		Await.until(() -> post(news, "今天打卡了") != null);

		// a picture, sent without text; the upload token's request failing, then the upload's,
		// leaves the box ready to send it again each time
		choosePicture(news, Color.BLUE);
		View box = news.getSupportFragmentManager().findFragmentById(R.id.chatBox).getView();
		// Each pass appends a path to one address so that first the upload-token request and then
		// the upload itself fails; both failures must hide the progress bar and make the send
		// button clickable again.
		for (String setting : new String[] { "utracker.api_url", "qiniu.upload_url" }) {
			System.setProperty(setting, System.getProperty(setting) + "/gone");
			box.findViewById(R.id.sendBtn).performClick();
			Await.until(() -> box.findViewById(R.id.sendBtn).isClickable());
			assertEquals(View.GONE, box.findViewById(R.id.pbar).getVisibility());
			Main.shared();
		}
		news.findViewById(R.id.sendBtn).performClick();
		// An empty text matches the picture post, which was sent without a caption.
		Await.until(() -> post(news, "") != null);
		// the uploaded picture, fetched from its address
		ImageView image = (ImageView) post(news, "").findViewById(R.id.iv_image);
		// The pixel check makes sure the row shows the blue picture that was sent, not a
		// placeholder.
		Await.until(() -> {
			Drawable shown = image.getDrawable();
			return shown instanceof BitmapDrawable && ((BitmapDrawable) shown).getBitmap().getPixel(0, 0) == Color.BLUE;
		});
	}

	@Test
	public void checkInWithACommentAndSeeTheAchievedDayInTheStatistics() throws Exception {
		// 每天读书, one of the default goals
		OneGoalDetailsActivity details = details(10065, "每天读书");
		details.findViewById(R.id.goal_view).performClick();
		Intent commenting = shadowOf(details).getNextStartedActivity();
		OneGoalReachedCommontActivity comment = Robolectric.buildActivity(OneGoalReachedCommontActivity.class, commenting).setup().get();
		type(comment, R.id.msgTxt, "读完一章");
		comment.findViewById(R.id.sendBtn).performClick();
		// Runs the posted main-thread work so the comment screen sets its result before the test
		// reads it.
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(details).receiveResult(commenting, shadowOf(comment).getResultCode(), shadowOf(comment).getResultIntent());
		// Waits for the check-in to reach the server: none of the local achievement records remain
		// unsynced.
		Await.until(() -> DBHelper.getInstance().getNotSyncedGoalAchivementRecords().isEmpty());
		assertTrue(DBHelper.getInstance().isThisGoalAchievedToday(10065, new Date()));

		details.findViewById(R.id.statisticsLayout).performClick();
		GoalStatisticsActivity statistics = Robolectric.buildActivity(GoalStatisticsActivity.class, shadowOf(details).getNextStartedActivity()).setup().get();
		// One check-in today gives a total of 1 and a streak of 1 day.
		assertEquals("一共达成1次  已连续达成1天", ((TextView) statistics.findViewById(R.id.infoTxt)).getText().toString());
		// the details, opened again, show the achievement with its comment
		OneGoalDetailsActivity again = Robolectric.buildActivity(OneGoalDetailsActivity.class, details.getIntent()).setup().get();
		ViewGroup achieved = (ViewGroup) again.findViewById(R.id.achievableLayout);
		// A fresh details screen loads the achievements again, so exactly one row appears for
		// today's check-in.
		Await.until(() -> achieved.getChildCount() == 1);
		assertEquals("读完一章", ((TextView) achieved.getChildAt(0).findViewById(R.id.commontTxt)).getText().toString());

		// a second check-in the same day is refused and records nothing
		details.findViewById(R.id.goal_view).performClick();
		// The refusal toast reads "goal already achieved today", and the achievement count stays
		// at 1.
		assertEquals("今天已经达成该目标啦！！", ShadowToast.getTextOfLatestToast());
		assertEquals(1, DBHelper.getInstance().getGoalAchieveNum(10065));
	}

	@Test
	public void createAPollInAVoteGoalThenVoteAndSeeTheCounts() throws Exception {
		int goalId = createGoal(14);
		OneGoalDetailsActivity details = join(goalId, "投票");
		details.findViewById(R.id.tv_image).performClick();
		Intent polling = shadowOf(details).getNextStartedActivity();
		PollActivity poll = Robolectric.buildActivity(PollActivity.class, polling).setup().get();
		type(poll, R.id.pollTitleTxt, "周末去哪");
		type(poll, R.id.optionTxt1, "爬山");
		type(poll, R.id.optionTxt2, "看电影");
		type(poll, R.id.optionTxt3, "在家");
		choosePicture(poll, Color.GREEN);
		poll.findViewById(R.id.sendBtn).performClick();
		// Sending a poll finishes PollActivity once the server has answered.
		Await.until(poll::isFinishing);
		// a poll is what achieves a vote goal
		assertTrue(shadowOf(poll).getResultIntent().getBooleanExtra("done", false));
		assertTrue(DBHelper.getInstance().isThisGoalAchievedToday(goalId, new Date()));
		shadowOf(details).receiveResult(polling, shadowOf(poll).getResultCode(), shadowOf(poll).getResultIntent());

		details.findViewById(R.id.newsLayout).performClick();
		OneGoalNewsActivity news = Robolectric.buildActivity(OneGoalNewsActivity.class, shadowOf(details).getNextStartedActivity()).setup().visible().get();
		Await.until(() -> poll(news) != null);
		PollPostItemView row = poll(news);
		assertEquals("周末去哪", ((TextView) row.findViewById(R.id.tv_action)).getText().toString());
		// Only three options were filled, so the fourth option's layout stays hidden; the picture
		// view is shown because a picture was attached.
		assertEquals(View.GONE, row.findViewById(R.id.optionLyout4).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.iv_image).getVisibility());
		row.findViewById(R.id.optionLyout2).performClick();
		// This user is the only voter, so the chosen second option reaches 100% while the first
		// option shows no percentage.
		Await.until(() -> "100%".equals(((TextView) row.findViewById(R.id.optionLvTxt2)).getText().toString()));
		assertTrue(((RadioButton) row.findViewById(R.id.optionChec2)).isChecked());
		assertEquals("", ((TextView) row.findViewById(R.id.optionLvTxt1)).getText().toString());
	}

	@Test
	public void aPollVotedOnceShowsTheVoteAndItsVotersInsteadOfVotingAgain() throws Exception {
		int goalId = createGoal(14);
		// Publishes a two-option poll straight through the REST client, skipping the poll screen.
		Accounts.answer((OnJsonResultListener<ResultGoalPost> to) -> RestHttpClient.publishGoalPost(goalId, "午饭", "", Arrays.asList("面", "饭"), to));
		OneGoalNewsActivity news = Robolectric.buildActivity(OneGoalNewsActivity.class,
				new Intent(context, OneGoalNewsActivity.class).putExtra("goalId", goalId).putExtra("GOALNAME", "投票")).setup().visible().get();
		Await.until(() -> poll(news) != null);
		poll(news).findViewById(R.id.optionLyout1).performClick();
		Await.until(() -> ((RadioButton) poll(news).findViewById(R.id.optionChec1)).isChecked());

		// shown anew, the poll keeps the vote: the other option, with no votes, does nothing
		OneGoalNewsActivity again = Robolectric.buildActivity(OneGoalNewsActivity.class, news.getIntent()).setup().visible().get();
		Await.until(() -> poll(again) != null);
		PollPostItemView row = poll(again);
		assertTrue(((RadioButton) row.findViewById(R.id.optionChec1)).isChecked());
		assertEquals("100%", ((TextView) row.findViewById(R.id.optionLvTxt1)).getText().toString());
		row.findViewById(R.id.optionLyout2).performClick();
		// Tapping an option with no votes after voting starts no activity.
		assertNull(shadowOf(again).getNextStartedActivity());
		// the voted option lists its voters
		row.findViewById(R.id.optionLyout1).performClick();
		UserPollListActivity voters = Robolectric.buildActivity(UserPollListActivity.class, shadowOf(again).getNextStartedActivity()).setup().visible().get();
		assertEquals("100%", ((TextView) voters.findViewById(R.id.optionLvTxt1)).getText().toString());
		ListView list = (ListView) voters.findViewById(R.id.slist);
		String me = DBHelper.getInstance().getUser().getNickname();
		// The voter list has three adapter positions, with this user's nickname in the row at
		// position 1.
		Await.until(() -> list.getAdapter().getCount() == 3 && me.equals(((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.to_user_name)).getText().toString()));
		// its author's long press offers the delete, taken whole, so its release taps nothing
		assertTrue(row.performLongClick());
		// The dialog title reads "delete post record", and performLongClick returning true shows
		// the press was consumed.
		assertEquals("删除帖子纪录", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void aMemberOfAQrGoalChecksInByScanningTheCodeItsLeaderShows() throws Exception {
		// the leader, who made the goal, shows its code, asked for while the socket still connects
		Robolectric.buildService(HelperService.class).create().startCommand(0, 1);
		// Starting HelperService first lets the leader's QR request be made while the socket is
		// still connecting.
		int goalId = createGoal(10);
		OneGoalDetailsActivity leader = join(goalId, "扫码签到");
		ImageView qr = (ImageView) leader.findViewById(R.id.iv_qr_image);
		Await.until(() -> qr.getVisibility() == View.VISIBLE);
		// The leader's QR bitmap is saved as a file URI so the scanner can later be handed it as a
		// gallery pick.
		Uri code = save(((BitmapDrawable) qr.getDrawable()).getBitmap());
		// the code's page leaves other messages to HelperService, which tells of them
		new OtherPhone().say(DBHelper.getInstance().getUser().getUserId(), "到了");
		NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// A message from another client must surface as a notification from HelperService while
		// the leader's QR page is open.
		Await.until(() -> shadowOf(notifications).getNotification(10000) != null);

		// another user on this phone: a new guest (the goals the other joined leave the phone); the
		// socket, closed on purpose, stays closed until the next message, and then logs in again
		Accounts.newGuest();
		USocket.getInstance().onClose();
		Await.until(() -> USocket.getInstance().isClose());
		// Advancing the main looper by the reconnect gap and then sleeping a real second checks
		// that no timed reconnect reopens a deliberately closed socket.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(UConfig.RECONNECT_GAP));
		Thread.sleep(1000);
		assertTrue(USocket.getInstance().isClose());
		// The new guest joins the same goal, so its check-in needs the leader's code.
		OneGoalDetailsActivity details = join(goalId, "扫码签到");
		details.findViewById(R.id.goal_view).performClick();
		Intent scanning = shadowOf(details).getNextStartedActivity();
		CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, scanning).setup().get();
		// The scanner itself starts an activity to pick an image; answering that with the saved
		// code lets the scanner produce its result.
		shadowOf(scanner).receiveResult(shadowOf(scanner).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(code));
		shadowOf(details).receiveResult(scanning, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
		assertTrue(DBHelper.getInstance().isThisGoalAchievedToday(goalId, new Date()));
		Await.until(() -> DBHelper.getInstance().getNotSyncedGoalAchivementRecords().isEmpty());
		// A member who checked in by scanning sees no QR image of their own.
		assertEquals(View.GONE, details.findViewById(R.id.iv_qr_image).getVisibility());
	}

	@Test
	public void aPollNeedsATitleAndTwoOptionsFilledInOrder() {
		// Checks the poll form's validation order: title first, then the second option, then a gap
		// at the third option; the send button stays enabled through each refusal.
		PollActivity poll = Robolectric.buildActivity(PollActivity.class, new Intent(context, PollActivity.class).putExtra("gid", 10077)).setup().get();
		poll.findViewById(R.id.sendBtn).performClick();
		assertEquals("还是写个投票的主题吧！", ShadowToast.getTextOfLatestToast());
		type(poll, R.id.pollTitleTxt, "周末去哪");
		type(poll, R.id.optionTxt1, "爬山");
		poll.findViewById(R.id.sendBtn).performClick();
		assertEquals("第二个选项不能为空！", ShadowToast.getTextOfLatestToast());
		type(poll, R.id.optionTxt2, "看电影");
		// The fourth option is filled while the third is empty, so options must be filled without
		// gaps.
		type(poll, R.id.optionTxt4, "在家");
		poll.findViewById(R.id.sendBtn).performClick();
		assertEquals("第三个选项不能为空！", ShadowToast.getTextOfLatestToast());
		assertTrue(poll.findViewById(R.id.sendBtn).isEnabled());
	}

	@Test
	public void statisticsAndShowingOffNeedTheGoalJoinedAgainOnceQuit() throws Exception {
		OneGoalDetailsActivity details = quit(10000, "早睡早起");
		// Quitting removes the goal from the local database.
		assertNull(DBHelper.getInstance().getGoalFromId(10000));

		details.findViewById(R.id.statisticsLayout).performClick();
		assertEquals("你还未加入此目标，无法查看统计数据！", ShadowToast.getTextOfLatestToast());
		details.findViewById(R.id.shareLayout).performClick();
		assertEquals("加入此目标后才能向好友炫耀哦！", ShadowToast.getTextOfLatestToast());
		// Neither refusal starts an activity.
		assertNull(shadowOf(details).getNextStartedActivity());
	}

	@Test
	public void aPictureAchievesAPhotoGoalOnlyOnceJoinedAndTextAloneNever() throws Exception {
		quit(10182, "拍照记录生活");
		Intent open = new Intent(context, OneGoalNewsActivity.class).putExtra("goalId", 10182).putExtra("GOALNAME", "拍照记录生活");
		OneGoalNewsActivity news = Robolectric.buildActivity(OneGoalNewsActivity.class, open).setup().visible().get();
		// doUpload is called directly with an image address and a caption; while the goal is not
		// joined, a picture post still appears but achieves nothing.
		news.doUpload("http://images.example/sky", "天空");
		Await.until(() -> post(news, "天空") != null);
		assertFalse(DBHelper.getInstance().isThisGoalAchievedToday(10182, new Date()));

		join(10182, "拍照记录生活");
		OneGoalNewsActivity joined = Robolectric.buildActivity(OneGoalNewsActivity.class, open).setup().visible().get();
		// An empty image address makes a text-only post, which never achieves a photo goal.
		joined.doUpload("", "只有文字");
		Await.until(() -> post(joined, "只有文字") != null);
		assertFalse(DBHelper.getInstance().isThisGoalAchievedToday(10182, new Date()));
		joined.doUpload("http://images.example/sea", "大海");
		Await.until(() -> post(joined, "大海") != null);
		assertTrue(DBHelper.getInstance().isThisGoalAchievedToday(10182, new Date()));
	}

	/** The goal's details, from its id and name as a search result or a post hands them on. */
	private OneGoalDetailsActivity details(int goalId, String name) throws Exception {
		// Only the id and name are set; the details screen loads the rest from the server.
		GoalVo goal = new GoalVo();
		goal.goalId = goalId;
		goal.name = name;
		OneGoalDetailsActivity details = Robolectric.buildActivity(OneGoalDetailsActivity.class,
				new Intent(context, OneGoalDetailsActivity.class).putExtra("GOAL", goal)).setup().visible().get();
		// The top cell getting its single child marks the goal's data as loaded.
		Await.until(() -> ((ViewGroup) details.findViewById(R.id.topCellLayout)).getChildCount() == 1);
		return details;
	}

	/** The goal's details after joining it there. */
	private OneGoalDetailsActivity join(int goalId, String name) throws Exception {
		OneGoalDetailsActivity details = details(goalId, name);
		details.findViewById(R.id.jionBtn).performClick();
		// Joining is confirmed by the goal appearing in the local database.
		Await.until(() -> DBHelper.getInstance().getGoalFromId(goalId) != null);
		return details;
	}

	/** The details of a joined goal after quitting it there. */
	private OneGoalDetailsActivity quit(int goalId, String name) throws Exception {
		OneGoalDetailsActivity details = details(goalId, name);
		Button joined = (Button) details.findViewById(R.id.jionBtn);
		joined.performClick();
		// On a joined goal the button quits, which first asks for confirmation in a dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The button text turns to "join goal" once the quit has gone through.
		Await.until(() -> "加入目标".equals(joined.getText().toString()));
		return details;
	}

	/** A new goal of this type on the server, made by this user, as goal creation sends it. */
	private static int createGoal(int type) throws Exception {
		Goal goal = new Goal();
		goal.setType(type);
		// The nanoTime suffix, kept to at most eight digits, gives each created goal a different
		// name.
		goal.setName("目标" + System.nanoTime() % 100000000);
		goal.setExtra("");
		// Accounts.answer hands the lambda a listener and returns the Integer that listener
		// receives.
		return Accounts.answer((OnJsonResultListener<Integer> to) -> RestHttpClient.createGoal(goal, to));
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Through the screen's picture button: a picture of one colour from the gallery, cropped. */
	private void choosePicture(Activity activity, int color) throws Exception {
		// A 400 by 300 bitmap of one colour lets the tests later check the shown picture by a
		// single pixel.
		Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		activity.findViewById(R.id.menu_pic).performClick();
		// Item 1 of the source dialog is the album, which starts a pick intent rather than the
		// camera.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = shadowOf(activity).getNextStartedActivity();
		// the album offers pictures of any type
		assertEquals("image/*", pick.getType());
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(save(bitmap)));
		Intent cropping = shadowOf(activity).getNextStartedActivity();
		CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropping).setup().visible().get();
		crop.findViewById(R.id.btn_done).performClick();
		Await.until(crop::isFinishing);
		// The crop screen's result is what hands the picture to the calling screen.
		shadowOf(activity).receiveResult(cropping, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
	}

	/** The picture as a PNG in the app's cache, as the gallery would hand it. */
	private Uri save(Bitmap bitmap) throws Exception {
		// PNG is lossless, so the colour survives the round trip exactly; the quality argument is
		// ignored for PNG.
		File file = File.createTempFile("picture", ".png", context.getCacheDir());
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return Uri.fromFile(file);
	}

	/** The shown row of the discussion tab with a post of this text (empty: a post with no text), or null. */
	private static View post(OneGoalNewsActivity news, String text) {
		ViewPager pager = (ViewPager) news.findViewById(R.id.news_viewpager);
		// Page 1 of the pager is the discussion tab; only rows currently laid out as list children
		// are searched.
		ListView list = (ListView) pager.getChildAt(1).findViewById(R.id.list_view);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (row instanceof GoalPostItemView && text.equals(((TextView) row.findViewById(R.id.tv_action)).getText().toString())) return row;
		}
		return null;
	}

	/** The shown poll of the discussion tab, or null. */
	private static PollPostItemView poll(OneGoalNewsActivity news) {
		// Returns the first laid-out poll row of the discussion tab, since each test shows at most
		// one poll there.
		ListView list = (ListView) ((ViewPager) news.findViewById(R.id.news_viewpager)).getChildAt(1).findViewById(R.id.list_view);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (list.getChildAt(i) instanceof PollPostItemView) return (PollPostItemView) list.getChildAt(i);
		}
		return null;
	}
}
