/*
 * Lists the goals stored in the local database. Each Goal row is copied into a GoalVo, and the
 * list is filled once in init, with no paging or refresh.
 */
package com.velmenia.utracker.activity;

import android.app.Activity;
import android.os.Bundle;

import com.velmenia.utracker.DBHelper;
import com.velmenia.utracker.R;
import com.velmenia.utracker.adapter.UBaseListAdapter;
import com.velmenia.utracker.dao.Goal;
import com.velmenia.utracker.ui.list.XListView;
import com.velmenia.utracker.utils.ULog;
import com.velmenia.utracker.vo.GoalVo;
import com.velmenia.utracker.vo.IVo;

import java.util.ArrayList;
import java.util.List;

public class ViewGoalsActivity extends Activity {

	private XListView mListView;
	private UBaseListAdapter mListAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_goals);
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
		mListView = (XListView) findViewById(R.id.list_view);
		mListAdapter = new UBaseListAdapter(this);
		mListView.setAdapter(mListAdapter);
		mListView.setPullRefreshEnable(false);
		mListView.setPullLoadEnable(false);

		List<IVo> items = getVos();
		mListAdapter.setData(items);
	}

	private List<IVo> getVos() {
		// Reads every goal from the database helper singleton.
		List<Goal> goals = DBHelper.getInstance().getGoals();
		List<IVo> result = new ArrayList<IVo>();
		for (Goal goal : goals) {
			GoalVo vo = new GoalVo();
			// A goal whose copy throws is logged and skipped. Because the add comes last, a
			// half-filled GoalVo is never put in the list.
			try {
				vo.goalId = goal.getGoalId();
				vo.type = goal.getType();
				vo.modifier = goal.getModifier();
				vo.value1 = goal.getValue1();
				vo.value2 = goal.getValue2();
				vo.name = goal.getName();
				vo.extra = goal.getExtra();
				result.add(vo);
			} catch (Exception e) {
				ULog.log("get vos error");
			}
		}
		return result;
	}

}
