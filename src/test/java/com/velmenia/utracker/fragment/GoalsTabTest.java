package com.velmenia.utracker.fragment;

import static com.velmenia.utracker.activity.goal.CreateGoalsTest.create;
import static com.velmenia.utracker.activity.goal.CreateGoalsTest.unique;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velmenia.utracker.Await;
import com.velmenia.utracker.DBHelper;
import com.velmenia.utracker.ErrorCode;
import com.velmenia.utracker.R;
import com.velmenia.utracker.activity.HomepageActivity;
import com.velmenia.utracker.activity.MainActivity;
import com.velmenia.utracker.activity.OneGoalDetailsActivity;
import com.velmenia.utracker.activity.OneGoalReachedCommontActivity;
import com.velmenia.utracker.activity.goal.CreateGoalsTest;
import com.velmenia.utracker.dao.Goal;
import com.velmenia.utracker.goal.GoalFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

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

	private View card(int index) {
		ViewGroup rows = (ViewGroup) main.findViewById(R.id.goalAllLayout);
		return index == 0 ? ((ViewGroup) rows.getChildAt(0)).getChildAt(0).findViewById(R.id.goal_1)
				: ((ViewGroup) rows.getChildAt(1)).getChildAt(index - 1).findViewById(R.id.goal_1);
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

	private void chooseOnLongPress(View card, int item) {
		card.performLongClick();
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

		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// The newest goal comes first, in the large card; the default goals follow.
		assertEquals(withDefaults(photo, punch), cards(main));
		assertEquals("0/7", counter());
		assertEquals("7", badge());

		chooseOnLongPress(card(1), 0);
		assertEquals(withDefaults(punch, photo), cards(main));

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
