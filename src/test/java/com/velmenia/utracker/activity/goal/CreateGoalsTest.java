/*
 * Robolectric tests that create each goal kind through the goal-type chooser and compare what
 * lands in the local database with what the shared server returns. create opens row n of the
 * chooser's goalTypeLayout and builds whichever screen its intent names. It then types the name,
 * runs a Fill for the kind's own inputs, taps the action and confirms the dialog. Other tests
 * reuse create, unique, onServer and signInAsGuest. Every test starts from the guest holding only
 * the default goals.
 */
package com.velmenia.utracker.activity.goal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.velmenia.utracker.Accounts;
import com.velmenia.utracker.Await;
import com.velmenia.utracker.DBHelper;
import com.velmenia.utracker.ErrorCode;
import com.velmenia.utracker.R;
import com.velmenia.utracker.RestHttpClient;
import com.velmenia.utracker.UConfig;
import com.velmenia.utracker.activity.MainActivity;
import com.velmenia.utracker.activity.NewCreateGoalActivity;
import com.velmenia.utracker.dao.Goal;
import com.velmenia.utracker.utils.UUtils;
import com.velmenia.utracker.vo.GoalVo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import utserver.Main;

/** Each goal kind created through its screen, reached from the goal-type chooser. */
@RunWith(RobolectricTestRunner.class)
public class CreateGoalsTest {

	/**
	 * Fill sets a kind's own inputs after the name is typed and before the action button is
	 * tapped.
	 */
	public interface Fill {
		void into(Activity screen);
	}

	/** The guest account that the first start registers, with the default goals it joins. */
	@Before
	public void signIn() throws Exception {
		signInAsGuest();
	}

	/**
	 * The order matters: the server comes first, then the first start, then the wait until the
	 * first start's joins leave only the default goals.
	 */
	public static void signInAsGuest() throws Exception {
		Main.shared();
		Accounts.firstStart();
		Await.until(Accounts::onlyDefaultGoals);
	}

	/** A goal name no other test has used on the shared server. */
	public static String unique(String prefix) {
		// The nanoTime remainder below 100000000 is written in base 36, so at most six characters
		// are added; for example, 12345678 gives "7clzi".
		return prefix + Long.toString(System.nanoTime() % 100000000L, 36);
	}

	/** Opens the type's screen from the chooser, fills it in, and confirms creation. */
	public static Activity create(int row, String name, Fill fill) {
		NewCreateGoalActivity chooser = Robolectric.buildActivity(NewCreateGoalActivity.class).setup().get();
		((ViewGroup) chooser.findViewById(R.id.goalTypeLayout)).getChildAt(row).performClick();
		Intent next = shadowOf(chooser).getNextStartedActivity();
		Activity screen;
		try {
			// The chooser row decides the screen class, so the class is loaded by the name in the
			// intent. A missing class becomes an AssertionError, so callers need not declare the
			// checked exception.
			screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
		((EditText) screen.findViewById(R.id.goalNameTxt)).setText(name);
		fill.into(screen);
		screen.findViewById(R.id.tv_action).performClick();
		// The positive button of the latest dialog confirms creation, and idling the main looper
		// runs the work that the click posts.
		confirm();
		return screen;
	}

	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static GoalVo onServer(int goalId) throws Exception {
		return Accounts.answer(l -> RestHttpClient.getGoalInfo(goalId, l));
	}

	@Test
	public void eachKindIsSavedOnTheServerAndLocally() throws Exception {
		final String app = RuntimeEnvironment.getApplication().getPackageName();
		// Fills are indexed by chooser row, matching types and values below: 0 picks an app, 1
		// sets steps, 2 sets the sleep times, 3 types 3 into txt0, and 4 adds nothing.
		Fill[] fills = {
				s -> {
					// The app chooser answers with result code 10 and the picked packages.
					s.findViewById(R.id.chooseAppLayout).performClick();
					Intent picked = new Intent().putStringArrayListExtra("apps", new ArrayList<>(Arrays.asList(app)));
					shadowOf(s).receiveResult(shadowOf(s).getNextStartedActivity(), 10, picked);
					s.findViewById(R.id.timeR1).performClick();
				},
				s -> {
					// steps unchecked is kilometres, and kilometres unchecked steps again
					s.findViewById(R.id.typeBtn0).performClick();
					assertEquals("5公里", ((TextView) s.findViewById(R.id.timeR2)).getText().toString());
					s.findViewById(R.id.typeBtn1).performClick();
					// typeBtn1 brings back steps, so timeR2 now means 1000 steps, the value1
					// expected for row 1.
					s.findViewById(R.id.timeR2).performClick();
					assertEquals("每天步行超过1000步", ((TextView) s.findViewById(R.id.goalInfoTxt)).getText().toString());
				},
				s -> {
					// Each time dialog, closed untouched, keeps its default: 23:00 to bed, 06:00 up.
					for (int layout : new int[] { R.id.layout0, R.id.layout1 }) {
						s.findViewById(layout).performClick();
						ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.closeBtn).performClick();
					}
				},
				s -> ((EditText) s.findViewById(R.id.txt0)).setText("3"),
				s -> { } };
		int[] types = { 0, 3, 11, 4, 5 };
		// Sleep times are stored as 10000 plus minutes after midnight: 23:00 is 10000 + 1380 =
		// 11380, and 06:00 is 10000 + 360 = 10360.
		long[][] values = { { 0, 60 }, { 1000, 0 }, { 10000 + 23 * 60, 10000 + 6 * 60 }, { 3, 0 }, { 0, 0 } };
		for (int i = 0; i < fills.length; i++) {
			final String name = unique("建" + i);
			Activity screen = create(i, name, fills[i]);
			// Creation is answered asynchronously, so the local row is awaited by its name.
			Await.until(() -> DBHelper.getInstance().getGoalFromName(name) != null);
			Goal local = DBHelper.getInstance().getGoalFromName(name);
			assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
			// The new goal goes first in the user's order.
			assertEquals(local.getGoalId(), DBHelper.getInstance().getSortedGoals().get(0).getGoalId());
			GoalVo sent = onServer(local.getGoalId());
			// The same name, type and two values must match on the server and in the local row.
			assertEquals(Arrays.asList(name, types[i], values[i][0], values[i][1]),
					Arrays.asList(sent.name, sent.type, sent.value1, sent.value2));
			assertEquals(Arrays.asList(types[i], values[i][0], values[i][1]),
					Arrays.asList(local.getType(), local.getValue1(), local.getValue2()));
		}
		// Each new goal is put first, so after five creations index 4 holds row 0's app goal,
		// whose extra is the JSON list of the picked package and its label.
		assertEquals("[{\"packageName\":\"" + app + "\",\"labelName\":\""
				+ UUtils.getPackageLabel(app, RuntimeEnvironment.getApplication()) + "\"}]",
				onServer(DBHelper.getInstance().getSortedGoals().get(4).getGoalId()).extra);
	}

	@Test
	public void aTakenNameOrATwentyFirstGoalIsRefusedAndNothingIsStored() throws Exception {
		String taken = unique("重");
		create(4, taken, s -> { });
		Await.until(() -> DBHelper.getInstance().getGoalFromName(taken) != null);
		// The second goal with the taken name must bring the duplicate-name message.
		create(4, taken, s -> { });
		Await.until(() -> ErrorCode.getCodeMsg(ErrorCode.DUPLICATE_GOAL_NAME).equals(ShadowToast.getTextOfLatestToast()));
		// Only the first goal with that name is stored locally beside the default goals.
		assertEquals(1 + UConfig.defaultGoals.length, DBHelper.getInstance().getGoals().size());

		// The server tracks at most 20 goals a user: with the five default goals, 14 more fill the room, the next is refused.
		for (int i = 0; i < 14; i++) {
			Goal goal = new Goal();
			goal.setName(unique("满" + i));
			// These go straight to the server through RestHttpClient.createGoal, so no local rows
			// are written for them.
			Accounts.<Integer>answer(l -> RestHttpClient.createGoal(goal, l));
		}
		String over = unique("超");
		create(4, over, s -> { });
		Await.until(() -> ErrorCode.getCodeMsg(ErrorCode.MSG_TYPE_ERROR_1005).equals(ShadowToast.getTextOfLatestToast()));
		// The refused goal leaves no local row under its name.
		assertNull(DBHelper.getInstance().getGoalFromName(over));
	}
}
