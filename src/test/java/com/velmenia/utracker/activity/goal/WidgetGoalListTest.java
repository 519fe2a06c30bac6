/*
 * Checks the screen a home-screen widget host opens to have a goal picked. `configure` builds the
 * launch intent with widget id 42, which must come back in the result. One test seeds two goals
 * and taps the second row, expecting the screen to finish with RESULT_OK. The other launches with
 * a different action and expects a cancelled result with no list built.
 */
package com.velmenia.utracker.activity.goal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velmenia.utracker.DBHelper;
import com.velmenia.utracker.R;
import com.velmenia.utracker.utils.UUtils;
import com.velmenia.utracker.vo.GoalVo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The home-screen widget's configuration: the host opens it to have one of the user's goals picked. */
@RunWith(RobolectricTestRunner.class)
public class WidgetGoalListTest {

	/**
	 * Both tests launch through this intent, differing only in action; the pick test reads id 42
	 * back from the result intent.
	 */
	private static Intent configure(String action) {
		return new Intent(action).setClass(RuntimeEnvironment.getApplication(), WidgetGoalListActivity.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 42);
	}

	@Test
	public void pickingAGoalReturnsTheWidgetIdAndTheGoal() {
		DBHelper.getInstance().addDefaultGoal();
		GoalVo joined = new GoalVo();
		joined.goalId = 321;
		joined.type = 4;
		joined.name = "早睡";
		UUtils.addThisDownloadedGoalToLocalDatabase(joined);

		WidgetGoalListActivity screen = Robolectric.buildActivity(WidgetGoalListActivity.class,
				configure(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.t_listView);
		// Adapter positions include the ListView's own header and footer rows, so they are
		// subtracted to count goal rows only. The two are the default goal and the joined one.
		assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		// The header count shifts adapter positions, so the second goal row is one past the last
		// header.
		int row = list.getHeaderViewsCount() + 1;
		View item = list.getAdapter().getView(row, null, list);
		assertEquals("早睡", ((TextView) item.findViewById(R.id.title)).getText().toString());
		item.performClick();
		// Runs what the click posted to the main looper, so the result and finish are set before
		// the asserts.
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		Intent result = shadowOf(screen).getResultIntent();
		assertEquals(42, result.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
		assertEquals(321, result.getIntExtra("gid", 0));
	}

	@Test
	public void anotherActionIsCancelledWithoutAList() {
		// ACTION_MAIN is not the configure action, so the screen is expected to cancel before
		// giving the list an adapter.
		WidgetGoalListActivity screen = Robolectric.buildActivity(WidgetGoalListActivity.class, configure(Intent.ACTION_MAIN)).setup().get();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
		assertEquals(null, ((ListView) screen.findViewById(R.id.t_listView)).getAdapter());
	}
}
