package com.velmenia.utracker.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.velmenia.utracker.R;
import com.velmenia.utracker.fragment.MessagePageFragment;

/**
 * The message list: MessagePageFragment filling the screen.
 */
public class MessageActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_goal_main);
		// A recreated activity gets its fragment back from the saved state.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.frameLayout, new MessagePageFragment()).commit();
		}
	}
}
