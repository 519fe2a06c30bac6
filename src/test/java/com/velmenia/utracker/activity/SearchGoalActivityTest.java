/*
 * Exercises goal search. Before each test two guest users are made, one of them creates a goal
 * with a unique name, and the first is logged back in to search for it. The tests check joining
 * and quitting in the row label, the local goal table and the server's joined flag. They check
 * that an unknown name hands on to goal creation. They also check that an exact name heads the
 * results above a more joined partial match, and that a blank field brings back recommendations.
 * Finally, a plaza category must open a titled list with the search bar hidden.
 */
package com.velmenia.utracker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velmenia.utracker.Accounts;
import com.velmenia.utracker.Await;
import com.velmenia.utracker.DBHelper;
import com.velmenia.utracker.R;
import com.velmenia.utracker.RestHttpClient;
import com.velmenia.utracker.UConfig;
import com.velmenia.utracker.dao.Goal;
import com.velmenia.utracker.dao.UserTable;
import com.velmenia.utracker.ui.item.SearchGoalItemView;
import com.velmenia.utracker.vo.GoalVo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import utserver.Main;

/** Searching goals from the plaza: joining, quitting and creating one under the searched name. */
@RunWith(RobolectricTestRunner.class)
public class SearchGoalActivityTest {

	/**
	 * me is the searching user; other owns the goal and later joins the popular one.
	 */
	private UserTable me, other;
	private String name;
	private int goalId;

	/** Another user's goal, searched for by this phone's user. */
	@Before
	public void anotherUsersGoal() throws Exception {
		Main.shared();
		me = Accounts.newGuest();
		other = Accounts.newGuest();
		// The remainder keeps the name short while varying it between runs: a nanoTime of
		// 123456789012 gives "Read789012".
		name = "Read" + System.nanoTime() % 1000000;
		goalId = create(name);
		// Logging back in as me makes the search, join and quit calls act for the searcher rather
		// than the goal's creator.
		Accounts.loginAs(me);
	}

	private static int create(String name) throws Exception {
		Goal goal = new Goal();
		goal.setName(name);
		goal.setType(4);
		goal.setExtra("");
		// The answer of createGoal is the new goal's id.
		return Accounts.answer(l -> RestHttpClient.createGoal(goal, l));
	}

	private static List<SearchGoalItemView> rows(SearchGoalActivity search) {
		ListView list = (ListView) search.findViewById(R.id.list_view);
		List<SearchGoalItemView> rows = new ArrayList<>();
		// Only SearchGoalItemView children are collected, so other views in the list are skipped.
		for (int i = 0; i < list.getChildCount(); i++)
			if (list.getChildAt(i) instanceof SearchGoalItemView) rows.add((SearchGoalItemView) list.getChildAt(i));
		return rows;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Types into the search field and waits for the list to head with that row. */
	private static SearchGoalItemView search(SearchGoalActivity search, String text, String firstRow) throws Exception {
		((EditText) search.findViewById(R.id.etInput)).setText(text);
		// Results arrive asynchronously, so this waits until the first row has the expected title,
		// not merely until rows exist.
		Await.until(() -> !rows(search).isEmpty() && text(rows(search).get(0), R.id.tvTitle).equals(firstRow));
		return rows(search).get(0);
	}

	private boolean joinedOnServer() throws Exception {
		// Asks the server whether the current user has joined the goal, independent of the
		// screen's state.
		return Accounts.<GoalVo>answer(l -> RestHttpClient.getGoalInfo(goalId, l)).joined;
	}

	@Test
	public void plazaSearchFindsJoinsQuitsAndCreatesGoals() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((ViewGroup) main.findViewById(R.id.tabBar)).getChildAt(2).performClick();
		// The search bar exists only once the plaza fragment's view has been built.
		Await.until(() -> main.findViewById(R.id.rl_search_bar) != null);
		main.findViewById(R.id.rl_search_bar).performClick();
		SearchGoalActivity search = Robolectric.buildActivity(SearchGoalActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();

		SearchGoalItemView found = search(search, name, name);
		assertEquals("+加入", text(found, R.id.tvAdd));
		found.findViewById(R.id.tvAdd).performClick();
		// Waiting for the toast ensures the join has finished before the label, the local table
		// and the server are checked.
		Await.until(() -> "加入目标成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("退出", text(found, R.id.tvAdd));
		assertNotNull(DBHelper.getInstance().getGoalFromId(goalId));
		assertTrue(joinedOnServer());

		found.findViewById(R.id.tvAdd).performClick();
		Await.until(() -> "退出目标成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("+加入", text(found, R.id.tvAdd));
		// Quitting removes the goal from the local table as well as from the server.
		assertNull(DBHelper.getInstance().getGoalFromId(goalId));
		assertFalse(joinedOnServer());

		// A name no goal has is offered as a new goal, whose creation starts with that name.
		String newName = name + "新";
		// For a name no goal has, the first row is titled with that name itself, and its add
		// button leads to creation.
		search(search, newName, newName).findViewById(R.id.tvAdd).performClick();
		Intent next = shadowOf(search).getNextStartedActivity();
		assertEquals(NewCreateGoalActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(newName, next.getStringExtra(NewCreateGoalActivity.GOAL_NAME));
		assertTrue(search.isFinishing());
	}

	@Test
	public void anExactNameLeadsTheResultsAndAnEmptyFieldShowsRecommendations() throws Exception {
		// A goal whose name holds the searched one and that has more people than the goal of that very name.
		int popular = create(name + "Club");
		Accounts.loginAs(other);
		// The other user joins the partial match so it has more people than the goal of the exact
		// name.
		Accounts.<GoalVo>answer(l -> RestHttpClient.joinGoal(popular, l));
		Accounts.loginAs(me);

		SearchGoalActivity search = Robolectric.buildActivity(SearchGoalActivity.class).setup().get();
		// A lowercase query still puts the exact-name goal first, so the match ignores case.
		search(search, name.toLowerCase(), name);
		assertEquals(name + "Club", text(rows(search).get(1), R.id.tvTitle));

		// A search still pending when the field is cleared does not take the list back.
		((EditText) search.findViewById(R.id.etInput)).setText(name + "C");
		// Spaces alone count as an empty field and bring back the recommendations.
		search(search, "  ", "早睡早起");
		assertEquals(View.INVISIBLE, search.findViewById(R.id.iv_del).getVisibility());
		// Awaiting a search answered by the server gives the pending search time to return before
		// the list is checked again.
		Accounts.<GoalVo[]>answer(l -> RestHttpClient.searchGoal(name, 0, l));
		assertEquals("早睡早起", text(rows(search).get(0), R.id.tvTitle));
	}

	@Test
	public void aPlazaCategoryListsItsGoals() throws Exception {
		// The screen width that SplashActivity notes at start (the plaza's category grid spans it).
		UConfig.screenWidth = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels;
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((ViewGroup) main.findViewById(R.id.tabBar)).getChildAt(2).performClick();
		// The category grid fills asynchronously.
		Await.until(() -> main.findViewById(R.id.gridview) != null && ((ViewGroup) main.findViewById(R.id.gridview)).getChildCount() > 0);
		((ViewGroup) main.findViewById(R.id.gridview)).getChildAt(0).performClick();

		SearchGoalActivity category = Robolectric.buildActivity(SearchGoalActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals("健康", ((TextView) category.findViewById(R.id.tv_title)).getText().toString());
		// In category mode the screen is titled with the category and hides the search bar.
		assertEquals(View.GONE, category.findViewById(R.id.search_bar).getVisibility());
		// Waiting for exactly two rows lets the order of the category's goals be checked.
		Await.until(() -> rows(category).size() == 2);
		assertEquals("早睡早起", text(rows(category).get(0), R.id.tvTitle));
		assertEquals("每天一万步", text(rows(category).get(1), R.id.tvTitle));
	}
}
