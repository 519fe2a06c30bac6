/*
 * Shows one user's profile header and goals, fetched from the server and narrowed to goals that
 * are also stored locally. The "uid", "SHOW_HEADER" and "SHOW_TOPBAR" extras decide whose data is
 * shown, the title bar and whether the first row is a header. onCreate also sets the static
 * VIEW_TYPE and CURRENT_USER_ID so that other classes can read them. Rows are built by
 * UXlistAdapter; their handler deletes a goal or moves it to the top, and updateUser rebuilds the
 * header from the local user table.
 */
package com.velmenia.utracker.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.velmenia.utracker.DBHelper;
import com.velmenia.utracker.R;
import com.velmenia.utracker.RestHttpClient;
import com.velmenia.utracker.adapter.UBaseListAdapter;
import com.velmenia.utracker.dao.Goal;
import com.velmenia.utracker.dao.UserTable;
import com.velmenia.utracker.goal.GoalAchievement;
import com.velmenia.utracker.goal.GoalFactory;
import com.velmenia.utracker.interfaces.OnJsonResultListener;
import com.velmenia.utracker.ui.item.GoalListItem;
import com.velmenia.utracker.ui.item.UserInfoTopItem;
import com.velmenia.utracker.ui.list.ChatListItemView;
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

public class HomepageActivity extends Activity {

	private static final String TAG = "MainActivity";

	public static final int UPDATE_USER = 10;
	public static final int VIEW_TYPE_SELF = 0;
	public static final int VIEW_TYPE_OTHER = 1;
	public static final int VIEW_TYPE_GOAL = 2;

	/**
	 * These are static, so their values outlast this activity and are shared across instances.
	 */
	public static int VIEW_TYPE = VIEW_TYPE_SELF;
	public static int CURRENT_USER_ID = 0;

	private XListView commentList;// 目标列表
	private UXlistAdapter commentAdapter = null;// 列表的适配器
	private TopTitleBarView topBar;
	private UserTable userTable;
	private UserVo uv;
	private String uid = null;
	private UserInfoTopItem userView;

	/**
	 * The header defaults to shown and the top bar to hidden when the extras are missing.
	 */
	private boolean mShowHeader;
	private boolean mShowTopbar;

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

		// This is read once here; getView uses it to decide whether the rows belong to the local
		// user.
		userTable = DBHelper.getInstance().getUser();

		Intent intent = getIntent();
		uid = intent.getStringExtra("uid");
		
		mShowHeader = intent.getBooleanExtra("SHOW_HEADER", true);
		mShowTopbar = intent.getBooleanExtra("SHOW_TOPBAR", false);


		init();

		topBar = (TopTitleBarView) findViewById(R.id.top_bar);
		
		// Without a header the title still changes, but the bar is made visible only when
		// SHOW_TOPBAR is set.
		if(mShowHeader){
			topBar.setTitle("详细信息");
			topBar.setVisibility(View.VISIBLE);
		}else{
			topBar.setTitle("目标列表");
		}
		
		if(mShowTopbar)
			topBar.setVisibility(View.VISIBLE);

		// This whole block needs a local user with an id; otherwise VIEW_TYPE and CURRENT_USER_ID
		// keep their earlier static values.
		if (DBHelper.getInstance().getUser() != null&&DBHelper.getInstance().getUser().getUserId()!=null) {
			int muid = DBHelper.getInstance().getUser().getUserId();
			int yuid = 0;
			if (uid != null) {
				// uid must be a decimal number string, or Integer.valueOf throws
				// NumberFormatException.
				yuid = Integer.valueOf(uid).intValue();
				CURRENT_USER_ID = yuid;
			}else{
				CURRENT_USER_ID = -1;	//非法
			}
			// For example, with local id 5: uid "7" gives VIEW_TYPE_OTHER and clears the action;
			// uid null or "5" with a header gives VIEW_TYPE_GOAL and a search button; uid "5"
			// without a header leaves VIEW_TYPE unchanged.
			if (uid != null && muid != yuid) {
				VIEW_TYPE = VIEW_TYPE_OTHER;
				topBar.setActionName("");
			} else if(mShowHeader){
				VIEW_TYPE = VIEW_TYPE_GOAL;
				topBar.setActionImageCallback(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						Intent intent = new Intent(HomepageActivity.this, SearchGoalActivity.class);
						startActivity(intent);

					}
				}, R.drawable.search_selete);
			}
		}
	}

	/**
	 * 初始化
	 */
	private void init() {
		commentList = (XListView) findViewById(R.id.t_listView);
		commentList.setPullLoadEnable(false);

		commentList.setPullRefreshEnable(false);

		commentAdapter = new UXlistAdapter(this);

		loaddata();

		commentList.setAdapter(commentAdapter);
	}

	/**
	 * 将Goal转换为TargetVo
	 * @param goal
	 * @return
	 */
	private TargetVo getTargetVoFromGoal(Goal goal) {
		TargetVo tv = new TargetVo();
		tv.title = goal.getName();
		tv.int1 = (int) goal.getValue1();

		GoalAchievement goalInfo = GoalFactory.createGoalAchievement(goal, new Date());

		float percent = goalInfo.getCompletePercent();
		tv.int2 = (int) (percent * 100);

		tv.goal = goal;

		return tv;
	}

	/**
	 * 加载 单个 列表的数据
	 */
	private void loaddata() {

		RestHttpClient.getUserInfo(uid, new OnJsonResultListener<UserInfoVo>() {

			@Override
			public void onSuccess(UserInfoVo item) {
				// setData replaces the rows, and the header is inserted afterwards at index 0, so
				// goal rows start at index 1 when a header is shown.
				commentAdapter.setData(compareGoal(item.goals));
				if (mShowHeader) {
					commentAdapter.addData(0, item);
					topBar.setTitle(item.user.getNickname());
				}
			}

			@Override
			public void onFailure(int code) {
				Toast.makeText(HomepageActivity.this, "读取用户信息错误，请稍后重试!", Toast.LENGTH_LONG)
						.show();
			}

		});
	}

	/**
	 * 只保留本地也存在的目标，并转换为TargetVo
	 * @param goalVos
	 * @return
	 */
	private List<IVo> compareGoal(GoalVo goalVos[]) {
		// The result follows the server's order. A server goal with no local match is dropped, and
		// break stops each server goal from adding more than one row.
		List<Goal> goals = DBHelper.getInstance().getGoals();
		List<IVo> goalsList = new ArrayList<IVo>();
		for (int j = 0; j < goalVos.length; j++) {
			for (int i = 0; i < goals.size(); i++) {
				if (goals.get(i).getGoalId() == goalVos[j].goalId) {
					TargetVo targetVo = getTargetVoFromGoal(goals.get(i));
					// done and puked come from the server, and every other field comes from the
					// local goal.
					targetVo.done = goalVos[j].done;
					targetVo.puked = goalVos[j].puked;
					goalsList.add(targetVo);
					break;
				}
			}
		}
		goalsList.size();
		return goalsList;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 4 has no break, so it falls through into the UPDATE_USER case.
		switch (requestCode) {
			case 4:
				updateUser();
			case UPDATE_USER:
				updateUser();
				break;
		}
	}

	/**
	 * 更新用户信息
	 */
	public void updateUser() {
		// Index 0 holds the header only when mShowHeader is set, so the header is replaced only
		// then, using the current local user table.
		if (mShowHeader) {
			userTable = DBHelper.getInstance().getUser();
			commentAdapter.remoeData(0);
			uv = new UserVo();
			uv.nickname = userTable.getNickname();
			uv.active = userTable.getActive();
			uv.image = userTable.getImage();
			uv.gender = userTable.getGender();
			uv.userId = userTable.getUserId();
			commentAdapter.addData(0, uv);
		}
	}

	private class UXlistAdapter extends UBaseListAdapter {

		public UXlistAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View mView = convertView;
			IVo vo = getItem(position);
			if (vo != null) {
				if (vo instanceof TargetVo) {
					// The static edit state is cleared whenever a goal row is built.
					ChatListItemView.deleStatus = 0; // 刷新list的时候全部设为未编辑状态
					// The third argument is true when no uid was passed or it equals the local
					// user's id, and false for another user's goals or with no local user id.
					if (uid != null&&(userTable == null || !Integer.valueOf(uid).equals(userTable.getUserId()))) {
						mView = new GoalListItem(HomepageActivity.this, null, false);
					}else{
						mView = new GoalListItem(HomepageActivity.this, null, true);
					}
				} else if (vo instanceof UserInfoVo) {
					// userView always keeps the most recently built header view.
					userView = new UserInfoTopItem(HomepageActivity.this, null);
					mView = userView;
				}
				((IData) mView).setData(vo);
				((IData) mView).setCallHandler(callBackHandler);
			}
			return mView;
		}

		protected Handler callBackHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					// CALL_DELETE removes the row. CALL_TOP moves it to the first goal position,
					// which is 1 below the header or 0 without one.
					case CALL_DELETE: {
						IVo voTar = (IVo) msg.obj;
						removeData(voTar);
					}
						break;

					case CALL_TOP: {
						
						// Moving a goal to the top places it at index 1 so it stays below the
						// header.
						if (mShowHeader) {
							IVo voTar = (IVo) msg.obj;
							removeData(voTar);
							addData(1, voTar);
						} else {
							IVo voTar = (IVo) msg.obj;
							removeData(voTar);
							addData(0, voTar);
						}
					}
						break;
				}
			}
		};
	}
}
