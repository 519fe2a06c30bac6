package com.velmenia.utracker.fragment;

import static com.velmenia.utracker.activity.goal.CreateGoalsTest.create;
import static com.velmenia.utracker.activity.goal.CreateGoalsTest.unique;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velmenia.utracker.Await;
import com.velmenia.utracker.DBHelper;
import com.velmenia.utracker.ErrorCode;
import com.velmenia.utracker.R;
import com.velmenia.utracker.activity.ChatActivityTest;
import com.velmenia.utracker.activity.HomepageActivity;
import com.velmenia.utracker.activity.MainActivity;
import com.velmenia.utracker.activity.OneGoalDetailsActivity;
import com.velmenia.utracker.activity.OneGoalReachedCommontActivity;
import com.velmenia.utracker.activity.goal.CreateGoalsTest;
import com.velmenia.utracker.dao.Goal;
import com.velmenia.utracker.dao.StepCounter;
import com.velmenia.utracker.events.StepCounterEvent;
import com.velmenia.utracker.goal.GoalFactory;
import com.velmenia.utracker.ui.item.GoalListItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import de.greenrobot.event.EventBus;
import utserver.Main;

/** The goals tab: the user's goals as cards in their order, moved to the top, checked in, quit. */
@RunWith(RobolectricTestRunner.class)
public class GoalsTabTest {

	private MainActivity main;
	/** The default goals' names in the user's order, as the first start leaves them. */
	private List<String> defaults = new ArrayList<>();

	@Before
	public void signIn() throws Exception {
		CreateGoalsTest.signInAsGuest();
		for (Goal goal : DBHelper.getInstance().getSortedGoals()) defaults.add(goal.getName());
	}

	/** The names given, then the default goals'. */
	private List<String> withDefaults(String... names) {
		List<String> all = new ArrayList<>(List.of(names));
		all.addAll(defaults);
		return all;
	}

	/** The card names on the main screen's goals tab, first row first. */
	public static List<String> cards(MainActivity main) {
		List<String> names = new ArrayList<>();
		ViewGroup rows = (ViewGroup) main.findViewById(R.id.goalAllLayout);
		for (int i = 0; i < rows.getChildCount(); i++) {
			ViewGroup row = (ViewGroup) rows.getChildAt(i);
			for (int j = 0; j < row.getChildCount(); j++) {
				names.add(((TextView) row.getChildAt(j).findViewById(R.id.tv_goal_name_1)).getText().toString());
			}
		}
		return names;
	}

	/** The card of that index in cards(main): the first row holds one, each further row two. */
	private View card(int index) {
		ViewGroup rows = (ViewGroup) main.findViewById(R.id.goalAllLayout);
		return ((ViewGroup) rows.getChildAt((index + 1) / 2)).getChildAt(index == 0 ? 0 : (index - 1) % 2).findViewById(R.id.goal_1);
	}

	/** The goals tab's badge: the goals not yet done today. */
	private String badge() {
		ViewGroup frame = (ViewGroup) ((ViewGroup) ((ViewGroup) main.findViewById(R.id.tabBar)).getChildAt(0)).getChildAt(0);
		TextView badge = (TextView) frame.getChildAt(1);
		return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
	}

	private String counter() {
		return ((TextView) main.findViewById(R.id.tv_total_goal)).getText().toString();
	}

	/** A finger held on the card as long as a long press takes, then lifted; then the item of the menu it opened. */
	private void chooseOnLongPress(View card, int item) {
		shadowOf(main).clearNextStartedActivities();
		ChatActivityTest.longPress(card);
		// The press opens the menu alone, not the goal's details as a tap does.
		assertNull(shadowOf(main).getNextStartedActivity());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void listsInOrderMovesToTopChecksInUntilAchievedAndQuits() throws Exception {
		final String punch = unique("打卡"), photo = unique("拍");
		create(3, punch, s -> ((EditText) s.findViewById(R.id.txt0)).setText("2"));
		Await.until(() -> DBHelper.getInstance().getGoalFromName(punch) != null);
		create(4, photo, s -> { });
		Await.until(() -> DBHelper.getInstance().getGoalFromName(photo) != null);
		final int punchId = DBHelper.getInstance().getGoalFromName(punch).getGoalId();
		final int photoId = DBHelper.getInstance().getGoalFromName(photo).getGoalId();

		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		main = screen.get();
		shadowOf(Looper.getMainLooper()).idle();
		// The newest goal comes first, in the large card; the default goals follow.
		assertEquals(withDefaults(photo, punch), cards(main));
		assertEquals("0/7", counter());
		assertEquals("7", badge());

		chooseOnLongPress(card(1), 0);
		assertEquals(withDefaults(punch, photo), cards(main));
		// A counted step still refreshes the default step goal's card, which the move left as it was.
		View steps = card(cards(main).indexOf("每天一万步"));
		EventBus.getDefault().post(new StepCounterEvent());
		assertNotNull(steps.getAnimation());

		// Tapping the punch card opens its details, where each tap on the ball is one check-in.
		card(0).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		OneGoalDetailsActivity details = Robolectric.buildActivity(OneGoalDetailsActivity.class, open).setup().get();
		View ball = details.findViewById(R.id.goal_view);
		ball.performClick();
		assertEquals("1次", GoalFactory.createGoalAchievement(DBHelper.getInstance().getGoalFromName(punch), new Date()).getBottomText());
		ball.performClick();
		// The last check-in asks for a comment, then records the achievement and sends it.
		Intent comment = shadowOf(details).getNextStartedActivity();
		assertEquals(OneGoalReachedCommontActivity.class.getName(), comment.getComponent().getClassName());
		shadowOf(details).receiveResult(comment, 11, new Intent().putExtra("commont", "今天打卡了"));
		Await.until(() -> DBHelper.getInstance().getGoalAchievementRecords().size() == 1
				&& DBHelper.getInstance().getNotSyncedGoalAchivementRecords().isEmpty());
		assertEquals(1, CreateGoalsTest.onServer(punchId).done);
		// Done for today: a further tap is refused.
		ball.performClick();
		assertEquals(ErrorCode.getCodeMsg(ErrorCode.MSG_TYPE_ERROR_107), ShadowToast.getTextOfLatestToast());
		assertEquals("1/7", counter());
		assertEquals("6", badge());

		chooseOnLongPress(card(1), 1);
		Await.until(() -> DBHelper.getInstance().getGoalFromName(photo) == null);
		assertEquals(withDefaults(punch), cards(main));
		assertEquals("1/6", counter());
		assertEquals("5", badge());
		assertFalse(CreateGoalsTest.onServer(photoId).joined);

		// Quit, and the screen left before the server answers: the goal still leaves this phone.
		synchronized (Main.shared()) {
			chooseOnLongPress(card(0), 1);
			screen.pause().stop().destroy();
		}
		Await.until(() -> DBHelper.getInstance().getGoalFromName(punch) == null);
		assertFalse(CreateGoalsTest.onServer(punchId).joined);
	}

	/** The GoalsFragments in the goals tab of the main screen that fm holds. */
	private static int goalsFragments(FragmentManager fm) {
		shadowOf(Looper.getMainLooper()).idle();
		int n = 0;
		for (Fragment child : fm.findFragmentByTag("tab0").getChildFragmentManager().getFragments()) {
			if (child instanceof GoalsFragment) n++;
		}
		return n;
	}

	@Test
	public void theGoalsViewsAreBuiltAgainOnTheSameFragmentsOrAfterARotation() throws Exception {
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		FragmentManager fm = screen.get().getSupportFragmentManager();
		Fragment list = GoalsListFragment.newInstance();
		fm.beginTransaction().add(R.id.main_content, list).commit();
		fm.executePendingTransactions();
		// Detached and attached again, as a pager or the back stack does: each view is built anew.
		for (Fragment fragment : new Fragment[] { fm.findFragmentByTag("tab0"), list }) {
			fm.beginTransaction().detach(fragment).commit();
			fm.executePendingTransactions();
			fm.beginTransaction().attach(fragment).commit();
			fm.executePendingTransactions();
		}
		assertEquals(1, goalsFragments(fm));
		screen.recreate();
		assertEquals(1, goalsFragments(screen.get().getSupportFragmentManager()));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aWalkGoalMetByStepsShowsItsBallAsANewTabDoes() throws Exception {
		final String walk = unique("走");
		create(1, walk, s -> s.findViewById(R.id.timeR2).performClick());
		Await.until(() -> DBHelper.getInstance().getGoalFromName(walk) != null);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// 1200 steps of the 1000 a day, as MainService stores and announces them
		DBHelper.getInstance().saveStepCounter(new StepCounter(null, new Date(), new Date(), 1200, false));
		EventBus.getDefault().post(new StepCounterEvent());
		Bitmap stepped = drawn(card(0));
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(stepped.sameAs(drawn(card(0))));
	}

	private static Bitmap drawn(View view) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** The row views of a list built from its adapter, past the list's own header. */
	private static View row(ListView list, int index) {
		return list.getAdapter().getView(list.getHeaderViewsCount() + index, null, list);
	}

	@Test
	public void onTheOwnPageAGoalIsHiddenButOneStaysShown() throws Exception {
		Intent own = new Intent().putExtra("uid", DBHelper.getInstance().getUser().getUserId().toString());
		HomepageActivity page = Robolectric.buildActivity(HomepageActivity.class, own).setup().get();
		final ListView list = (ListView) page.findViewById(R.id.t_listView);
		// The user's header, then the five default goals.
		Await.until(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 6);
		// Without the header, the goals alone.
		HomepageActivity bare = Robolectric.buildActivity(HomepageActivity.class, new Intent(own).putExtra("SHOW_HEADER", false)).setup().get();
		final ListView goals = (ListView) bare.findViewById(R.id.t_listView);
		Await.until(() -> goals.getAdapter().getCount() - goals.getHeaderViewsCount() - goals.getFooterViewsCount() == 5);

		// A long press is taken whole, so its release taps nothing: on a shown row it asks to quit
		// the goal, on a shown goal's eye it moves the goal to the top.
		shadowOf(Looper.getMainLooper()).idle();
		List<GoalListItem> shownRows = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++)
			if (list.getChildAt(i) instanceof GoalListItem) shownRows.add((GoalListItem) list.getChildAt(i));
		assertTrue(shownRows.get(0).performLongClick());
		assertEquals("退出目标", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		String second = ((TextView) shownRows.get(1).findViewById(R.id.title)).getText().toString();
		assertTrue(shownRows.get(1).findViewById(R.id.iv_show_icon).performLongClick());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(second, ((TextView) row(list, 1).findViewById(R.id.title)).getText().toString());

		for (int i = 1; i < 5; i++) {
			View eye = row(list, i).findViewById(R.id.iv_show_icon);
			eye.performClick();
			assertEquals(View.GONE, eye.getVisibility());
		}
		View last = row(list, 5);
		last.findViewById(R.id.iv_show_icon).performClick();
		assertEquals("必须保证有一个显示！", ShadowToast.getTextOfLatestToast());
		List<Goal> shown = DBHelper.getInstance().getShowGoals();
		assertEquals(1, shown.size());
		assertEquals(((TextView) last.findViewById(R.id.title)).getText().toString(), shown.get(0).getName());
	}
}
