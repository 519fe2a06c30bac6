/*
 * Drives the main screen and the goal-type chooser under Robolectric. The first test clicks every
 * tab button and checks that exactly one visible fragment sits in the main content container, and
 * that it is of that tab's expected class. The second test opens the chooser with a goal name. It
 * checks that each type row shows its type-name string and starts the matching creation activity.
 * It then checks that the started screen shows that type name as its title and the passed name in
 * its name field.
 */
package com.velmenia.utracker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.velmenia.utracker.R;
import com.velmenia.utracker.activity.goal.CreateAppGoalActivity;
import com.velmenia.utracker.activity.goal.CreateGetUpGoalActivity;
import com.velmenia.utracker.activity.goal.CreateHandClickGoalActivity;
import com.velmenia.utracker.activity.goal.CreateImageGoalActivity;
import com.velmenia.utracker.activity.goal.CreateWalkGoalActivity;
import com.velmenia.utracker.fragment.ChatFragment;
import com.velmenia.utracker.fragment.GoalsTabFragment;
import com.velmenia.utracker.fragment.MyselfFrament;
import com.velmenia.utracker.fragment.PlazaFragment;
import com.velmenia.utracker.fragment.TimePageFrament;
import com.velmenia.utracker.utils.UUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import utserver.Main;

/** The main screen's tabs, and the goal-type chooser that leads to the creation screens. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Application context, used only to build the chooser's start intent.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void open() throws Exception {
		// The utserver server is obtained before any activity is built, so the screens' requests
		// have somewhere to go.
		Main.shared();
		// The user row that the first start stores (the time line heads its list with it).
		UUtils.getUUid();
	}

	@Test
	public void eachTabShowsItsFragment() {
		Class<?>[] expected = { GoalsTabFragment.class, TimePageFrament.class, PlazaFragment.class,
				ChatFragment.class, MyselfFrament.class };
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewGroup tabBar = (ViewGroup) activity.findViewById(R.id.tabBar);
		// Last to first, so the goals tab, shown at start, is also shown again after being hidden.
		for (int i = expected.length - 1; i >= 0; i--) {
			// Index i of the tab bar must line up with index i of expected, so reordering the tabs
			// means reordering the array.
			tabBar.getChildAt(i).performClick();
			// Idling the main looper runs the fragment work queued by the click before the visible
			// fragments are counted.
			shadowOf(Looper.getMainLooper()).idle();
			List<Fragment> shown = new ArrayList<>();
			for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
				// Null entries in the list are skipped, and only fragments in the main content
				// container count, so fragments hosted elsewhere are ignored.
				if (fragment != null && fragment.isVisible() && fragment.getId() == R.id.main_content) {
					shown.add(fragment);
				}
			}
			// Exactly one must be visible, so a tab whose fragment is left shown when another is
			// chosen fails here.
			assertEquals(1, shown.size());
			assertTrue(expected[i].isInstance(shown.get(0)));
		}
	}

	@Test
	public void eachGoalTypeOpensItsCreationScreenWithTheName() {
		Class<?>[] expected = { CreateAppGoalActivity.class, CreateWalkGoalActivity.class,
				CreateGetUpGoalActivity.class, CreateHandClickGoalActivity.class, CreateImageGoalActivity.class };
		// The name put in GOAL_NAME is the text every creation screen is later expected to show.
		Intent start = new Intent(context, NewCreateGoalActivity.class).putExtra(NewCreateGoalActivity.GOAL_NAME, "早起");
		NewCreateGoalActivity chooser = Robolectric.buildActivity(NewCreateGoalActivity.class, start).setup().get();
		ViewGroup types = (ViewGroup) chooser.findViewById(R.id.goalTypeLayout);
		for (int i = 0; i < expected.length; i++) {
			// The label is looked up by building the resource name, goal_type_name0 to
			// goal_type_name4. Row i, string i and expected[i] are therefore tied together, and
			// adding a type needs all three.
			String typeName = chooser.getString(chooser.getResources().getIdentifier("goal_type_name" + i, "string", chooser.getPackageName()));
			assertEquals(typeName, ((TextView) types.getChildAt(i)).getText().toString());
			types.getChildAt(i).performClick();
			// getNextStartedActivity consumes the recorded intent, so each pass sees only the
			// start caused by its own click.
			Intent next = shadowOf(chooser).getNextStartedActivity();
			assertEquals(expected[i].getName(), next.getComponent().getClassName());
			// The creation screen titles itself with its type's name and shows the name handed on.
			android.app.Activity created = Robolectric.buildActivity(expected[i].asSubclass(android.app.Activity.class), next).setup().get();
			assertEquals(typeName, ((TextView) created.findViewById(R.id.tv_title)).getText().toString());
			assertEquals("早起", ((EditText) created.findViewById(R.id.goalNameTxt)).getText().toString());
		}
	}
}
