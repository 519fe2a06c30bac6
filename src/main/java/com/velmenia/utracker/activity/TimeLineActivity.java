package com.velmenia.utracker.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.velmenia.utracker.R;
import com.velmenia.utracker.fragment.TimePageFrament;

/**
 * The "timeline" flavour's main screen: the day-by-day time line (TimePageFrament) alone.
 */
public class TimeLineActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_goal_main);
		// A recreated activity gets its fragment back from the saved state.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.frameLayout, new TimePageFrament()).commit();
		}
	}
}
