/*
 * Shows another user's homepage as a list whose first row is that user's info and whose remaining
 * rows are the user's goals. onCreate takes the uid extra, stores it in a static field and starts
 * an asynchronous user-info request. The success callback turns the server's goal list into rows
 * by matching it against goals stored locally, then inserts the user info row at position 0. The
 * adapter picks each row view from the item's class and passes that view the item and the
 * inherited callBackHandler.
 */
package com.velmenia.utracker.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.velmenia.utracker.DBHelper;
import com.velmenia.utracker.R;
import com.velmenia.utracker.RestHttpClient;
import com.velmenia.utracker.adapter.UBaseListAdapter;
import com.velmenia.utracker.dao.Goal;
import com.velmenia.utracker.dao.UserTable;
import com.velmenia.utracker.goal.GoalAchievement;
import com.velmenia.utracker.goal.GoalFactory;
import com.velmenia.utracker.interfaces.OnJsonResultListener;
import com.velmenia.utracker.ui.item.OtherGoalListItem;
import com.velmenia.utracker.ui.item.UserInfoTopItem;
import com.velmenia.utracker.ui.list.XListView;
import com.velmenia.utracker.ui.view.TopTitleBarView;
import com.velmenia.utracker.vo.GoalVo;
import com.velmenia.utracker.vo.IData;
import com.velmenia.utracker.vo.IVo;
import com.velmenia.utracker.vo.TargetVo;
import com.velmenia.utracker.vo.UserInfoVo;
import com.velmenia.utracker.vo.UserVo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 他人主页界面。
 */
public class OtherHomepageActivity extends Activity {
	private UserTable userTable;
	private TopTitleBarView topBar;
	private UserInfoTopItem userView;
	private UserVo uv;
	private String uid = null;
	/**
	 * Static, so it holds the uid of the most recently created homepage and is shared by every
	 * instance.
	 */
	public static int OTHER_CURRENT_USER_ID = 0;

	private XListView commentList = null;
	private UXlistAdapter commentAdapter = null;

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onStop() {

		super.onStop();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_homepage);

		userTable = DBHelper.getInstance().getUser();

		uid = getIntent().getStringExtra("uid");
		// The uid extra must be a decimal integer string; a missing or non-numeric value makes
		// Integer.valueOf throw, and creation fails.
		OTHER_CURRENT_USER_ID = Integer.valueOf(uid);

		init();

		topBar = (TopTitleBarView) findViewById(R.id.top_bar);
		topBar.setTitle("他人主页");
	}

	private void init() {
		commentList = (XListView) findViewById(R.id.t_listView);
		commentList.setPullLoadEnable(false);
		commentList.setPullRefreshEnable(false);

		commentAdapter = new UXlistAdapter(this);
		loaddata();

		commentList.setAdapter(commentAdapter);
	}

	private class UXlistAdapter extends UBaseListAdapter {
		public UXlistAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A fresh row view is created for each TargetVo or UserInfoVo item. convertView is
			// kept only for a null item or an item of another type.
			View view = convertView;
			IVo item = getItem(position);
			if (item != null) {

				if (item instanceof TargetVo) {
					view = new OtherGoalListItem(OtherHomepageActivity.this,
							null, false);
				} else if (item instanceof UserInfoVo) {
					userView = new UserInfoTopItem(OtherHomepageActivity.this,
							null);
					view = userView;
				}
				((IData) view).setData(item);
				((IData) view).setCallHandler(callBackHandler);
			}
			return view;
		}
	}

	/**
	 * Builds a goal row in which int1 is value1 truncated to int and int2 is today's completion as
	 * a whole percent; for example, a completion of 0.756 gives 75.
	 */
	private TargetVo getTargetVoFromGoal(Goal g) {
		TargetVo tv = new TargetVo();
		tv.title = g.getName();
		tv.int1 = (int) g.getValue1();
		GoalAchievement gc = GoalFactory.createGoalAchievement(g, new Date());
		float percent = gc.getCompletePercent();
		tv.int2 = (int) (percent * 100);
		tv.goal = g;
		return tv;
	}

	private void loaddata() {
		RestHttpClient.getUserInfo(uid,
				new OnJsonResultListener<UserInfoVo>() {

					@Override
					public void onSuccess(UserInfoVo item) {

						// setData replaces the rows with the matched goals, and the user info item
						// is then added at index 0 so it heads the list.
						commentAdapter.setData(compareGoal(item.goals));
						uv = new UserVo();
						uv.nickname = item.user.getNickname();
						uv.active = item.user.getActive();
						uv.image = item.user.getImage();
						uv.gender = item.user.getGender();
						uv.userId = item.user.getUserId();
						commentAdapter.addData(0, item);
					}

					@Override
					public void onFailure(int errorCode) {
					}
				});

	}

	/**
	 * 用户的数据对比
	 */
	private List<IVo> compareGoal(GoalVo[] goalVos) {
		List<Goal> goals = DBHelper.getInstance().getGoals();
		List<IVo> goalsList = new ArrayList<IVo>();
		int i = 0;
		int len = 0;
		// For each server goal, scans the local goals for the first one with the same id. Server
		// goals absent locally are dropped, and the row order follows the server array; for
		// example, server ids 3 and 7 with only 7 stored locally give one row, for 7.
		for (int j = 0; j < goalVos.length; j++) {
			for (i = 0, len = goals.size(); i < len; i++) {
				if (goals.get(i).getGoalId() != goalVos[j].goalId) {
					continue;
				}
				TargetVo targerVo = getTargetVoFromGoal(goals.get(i));
				targerVo.done = goalVos[j].done;
				targerVo.puked = goalVos[j].puked;
				goalsList.add(targerVo);
				break;
			}
		}
		goalsList.size();
		return goalsList;
	}
}
