package com.velmenia.utracker.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velmenia.utracker.DBHelper;
import com.velmenia.utracker.R;
import com.velmenia.utracker.RestHttpClient;
import com.velmenia.utracker.UConfig;
import com.velmenia.utracker.dao.Goal;
import com.velmenia.utracker.events.BadgeDisplayEvent;
import com.velmenia.utracker.events.GoalNumberChangedEvent;
import com.velmenia.utracker.events.GoalSequenceChangedEvent;
import com.velmenia.utracker.events.UnreadMailEvent;
import com.velmenia.utracker.fragment.ChatFragment;
import com.velmenia.utracker.fragment.GoalsTabFragment;
import com.velmenia.utracker.fragment.MyselfFrament;
import com.velmenia.utracker.fragment.PlazaFragment;
import com.velmenia.utracker.fragment.TimePageFrament;
import com.velmenia.utracker.interfaces.OnJsonResultListener;
import com.velmenia.utracker.ui.widget.BadgeView;
import com.velmenia.utracker.utils.UUtils;

import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.List;

/**
 * The main screen: goals, time line, plaza, chat and profile as tabs. A tab's fragment is added
 * the first time the tab is chosen and only hidden when another is chosen. The goals tab carries
 * the number of goals not yet finished today, the chat tab the number of unread chats.
 */
public class MainActivity extends FragmentActivity {
	/** The tabs' fragments, in the order of the tab bar's cells. */
	private static final Class<?>[] TABS = { GoalsTabFragment.class, TimePageFrament.class,
			PlazaFragment.class, ChatFragment.class, MyselfFrament.class };
	private static final int TAB_GOALS = 0;
	private static final int TAB_CHAT = 3;

	private TextView[] tabTxts = new TextView[TABS.length];
	private BadgeView goalBadge, chatBadge;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		ViewGroup tabBar = (ViewGroup) findViewById(R.id.tabBar);
		for (int i = 0; i < TABS.length; i++) {
			final int index = i;
			ViewGroup cell = (ViewGroup) tabBar.getChildAt(i);
			tabTxts[i] = (TextView) cell.getChildAt(0);
			cell.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switchTab(index);
				}
			});
		}
		// Made after the labels are kept: a badge wraps its target in a frame of its own.
		goalBadge = new BadgeView(this, tabTxts[TAB_GOALS]);
		chatBadge = new BadgeView(this, tabTxts[TAB_CHAT]);

		switchTab(TAB_GOALS);
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		showUnfinishedGoals();
		// The unread counts are asked again each time the user comes back to this screen.
		RestHttpClient.getUnreadMailsCount(new OnJsonResultListener<Integer>() {
			@Override
			public void onSuccess(Integer count) {
				UConfig.showMsgTag = count > 0;
				EventBus.getDefault().post(new UnreadMailEvent(count));
			}

			@Override
			public void onFailure(int errorCode) {
			}
		});
		RestHttpClient.getUnReadChats(new OnJsonResultListener<Integer>() {
			@Override
			public void onSuccess(Integer count) {
				EventBus.getDefault().post(new BadgeDisplayEvent(count));
			}

			@Override
			public void onFailure(int errorCode) {
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Highlights the tab and shows its fragment (tagged "tab" + index), adding it on first use,
	 * and hides the others.
	 */
	private void switchTab(int index) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		for (int i = 0; i < TABS.length; i++) {
			tabTxts[i].setTextColor(getResources().getColor(i == index ? R.color.add_goal_bottom : R.color.light_grey));
			Fragment fragment = fm.findFragmentByTag("tab" + i);
			if (i == index && fragment == null) {
				ft.add(R.id.main_content, Fragment.instantiate(this, TABS[i].getName()), "tab" + i);
			} else if (i == index) {
				ft.show(fragment);
			} else if (fragment != null) {
				ft.hide(fragment);
			}
		}
		ft.commit();
	}

	private void showUnfinishedGoals() {
		List<Goal> goals = DBHelper.getInstance().getGoals();
		showBadge(goalBadge, goals.size() - UUtils.getGoalFinished(goals, new Date()).size());
	}

	/** A count above 0 shows on the badge; 0 or less hides it. */
	private void showBadge(BadgeView badge, int count) {
		if (count > 0) {
			badge.setText(Integer.toString(count));
			badge.show();
		} else {
			badge.hide();
		}
	}

	// This method will be called when a GoalNumberChangedEvent is posted
	public void onEventMainThread(GoalNumberChangedEvent event) {
		showUnfinishedGoals();
	}

	// Posted whenever a goal is added, quit, reordered or achieved, so the count may have changed.
	public void onEventMainThread(GoalSequenceChangedEvent event) {
		showUnfinishedGoals();
	}

	// This method will be called when a BadgeDisplayEvent is posted
	public void onEventMainThread(BadgeDisplayEvent event) {
		showBadge(chatBadge, event.number);
	}
}
