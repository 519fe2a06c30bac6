package com.velmenia.utracker.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.velmenia.utracker.R;
import com.velmenia.utracker.activity.goal.CreateAppGoalActivity;
import com.velmenia.utracker.activity.goal.CreateGetUpGoalActivity;
import com.velmenia.utracker.activity.goal.CreateHandClickGoalActivity;
import com.velmenia.utracker.activity.goal.CreateImageGoalActivity;
import com.velmenia.utracker.activity.goal.CreateWalkGoalActivity;
import com.velmenia.utracker.manager.GoalCreationStateManager;
import com.velmenia.utracker.ui.view.TopTitleBarView;

/**
 * Goal type chooser. Each row (goal_type_name0..4) opens that type's creation screen, which is
 * handed the GOAL_NAME this screen got (from the goal search), or none.
 */
public class NewCreateGoalActivity extends Activity {
	public static final String GOAL_NAME = "GOAL_NAME";
	/** The creation screens, in the order of the rows. */
	private static final Class<?>[] CREATE_SCREENS = { CreateAppGoalActivity.class, CreateWalkGoalActivity.class,
			CreateGetUpGoalActivity.class, CreateHandClickGoalActivity.class, CreateImageGoalActivity.class };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_create_goal_main);

		TopTitleBarView topBar = (TopTitleBarView) findViewById(R.id.top_bar);
		topBar.setTitle("创建目标");
		topBar.hideActionTxt();

		final String goalName = getIntent().getStringExtra(GOAL_NAME);
		// The search screen resets the goal in progress and names it before coming here; from
		// anywhere else a new, unnamed goal is begun.
		if (goalName == null) {
			GoalCreationStateManager.getInstance().reset();
		}

		ViewGroup typeLayout = (ViewGroup) findViewById(R.id.goalTypeLayout);
		for (int i = 0; i < CREATE_SCREENS.length; i++) {
			final Class<?> screen = CREATE_SCREENS[i];
			typeLayout.getChildAt(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(NewCreateGoalActivity.this, screen);
					intent.putExtra(GOAL_NAME, goalName);
					startActivity(intent);
				}
			});
		}
	}
}
