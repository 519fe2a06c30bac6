package com.velmenia.utracker.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.velmenia.utracker.R;
import com.velmenia.utracker.fragment.NewsPageFragment;

/**
 * Shows the goal feed of the user in the "uid" extra. If the extra is missing, -1 is passed to the
 * fragment as it is.
 */
public class UserGoalListActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_goal_main);
		init();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	private void init() {
		NewsPageFragment fragment = new NewsPageFragment();
		fragment.setUid(getIntent().getIntExtra("uid", -1));
		fragment.setShowBack(true);
		// After a rotation the new fragment takes the place of the one the fragment manager
		// restored (which knows no uid), before that one shows or loads anything.
		getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout, fragment).commit();
		getSupportFragmentManager().executePendingTransactions();
	}
}
