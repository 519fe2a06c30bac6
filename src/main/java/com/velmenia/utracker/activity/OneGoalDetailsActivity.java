/*
 * Shows one goal's details and lets the user join or quit it, driving the whole screen from a goal
 * state. onCreate reads the serialized goal from the intent and derives the state from the local
 * database with getGoalState. init then wires the views; for a goal not stored locally, the full
 * goal is fetched from the server before the top cell is built. setGoalState is the central step:
 * it runs each state's effects, rebinds the join button and refreshes the top cell. It runs again
 * after joining, quitting, results from child screens and EventBus events.
 */
package com.velmenia.utracker.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velmenia.utracker.DBHelper;
import com.velmenia.utracker.ErrorCode;
import com.velmenia.utracker.R;
import com.velmenia.utracker.RestHttpClient;
import com.velmenia.utracker.UConfig;
import com.velmenia.utracker.dao.Goal;
import com.velmenia.utracker.dao.GoalAchievementRecord;
import com.velmenia.utracker.events.GoalFinishedEvent;
import com.velmenia.utracker.events.GoalSequenceChangedEvent;
import com.velmenia.utracker.events.GoalTopViewDisplayEvent;
import com.velmenia.utracker.events.StepCounterEvent;
import com.velmenia.utracker.interfaces.OnJsonResultListener;
import com.velmenia.utracker.manager.SoundManager;
import com.velmenia.utracker.ui.goal.GoalTopCellFactory;
import com.velmenia.utracker.ui.goal.IGoalTopCell;
import com.velmenia.utracker.ui.item.GoalPostItemView;
import com.velmenia.utracker.ui.item.ProgressInfoItem;
import com.velmenia.utracker.ui.view.TopTitleBarView;
import com.velmenia.utracker.ui.view.UToast;
import com.velmenia.utracker.utils.UUtils;
import com.velmenia.utracker.vo.AchievableGoalVo;
import com.velmenia.utracker.vo.GoalPostVo;
import com.velmenia.utracker.vo.GoalVo;
import com.velmenia.utracker.vo.IData;
import com.velmenia.utracker.vo.ResultNull;

import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class OneGoalDetailsActivity extends Activity {

	/**
	 * Set to this in onCreate so anonymous listeners and network callbacks can reach the activity.
	 */
	private Context mContext;

	/**
	 * Comes from the "GOAL" intent extra; downloadGoalInfo replaces it whole, while joinGoal
	 * overwrites some of its fields in place.
	 */
	private GoalVo mGoalVo;
	private LinearLayout goalTopCellLayout;
	private TopTitleBarView barView;
	/**
	 * Built once by addTopCell; the factory result is cast both to IData and to View, so every
	 * cell it returns must be both.
	 */
	private IGoalTopCell mTopCellView;
	private ProgressInfoItem progressBar;
	private Button joinBtn;
	private LinearLayout tipsLayout;
	/**
	 * Set from GoalFinishedEvent; decides whether finishing the goal opens the comment screen or
	 * records the result at once.
	 */
	private Boolean isComment = false;
	/**
	 * Holds whatever getGoalState returns, so only NO_JOIN, JOIN_UNACHIEVE or JOIN_ACHIEVE; the
	 * JOINING and ACHIEVEING states are passed to setGoalState but never stored here.
	 */
	public int goalCurrentState = 0; // 0 未加入, 1 新加入, 2 已加入,还未完成, 3 已完成

	public static final int REFRESH_GOAL_LIST = 1000;

	@Override
	protected void onStart() {
		super.onStart();
		// Registered in onStart and unregistered in onStop, so the onEventMainThread handlers only
		// run while the screen is visible.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onStop() {
		EventBus.getDefault().unregister(this);
		super.onStop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back finishes with a fade transition and consumes the key, so the default back
			// handling does not run.
			finish();
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	protected void onRestart() {
		super.onRestart();
		// On return from another screen, the top cell is rebound to mGoalVo, which child screens
		// or events may have changed meanwhile.
		if (this.mTopCellView != null) {
			((IData) this.mTopCellView).setData(mGoalVo);
			((View) this.mTopCellView).invalidate();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_one_goal_details);

		mContext = this;
		Intent data = this.getIntent();
		mGoalVo = (GoalVo) data.getSerializableExtra("GOAL");
		// Without a goal the method stops before setTitleBar and init, so no view is bound and no
		// listener is set.
		if (mGoalVo == null) {
			return;
		}

		boolean fromNotification = data.getBooleanExtra("NOTIFICATION", false);
		// When launched from a notification, that notification is cleared by its fixed id.
		if (fromNotification) {
			NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			nMgr.cancel(UConfig.NOTIFICATION_GOAL_MESSAGE_ID);
		}

		// The state must be known before init, which uses it to choose between downloading the
		// goal and building the top cell locally.
		goalCurrentState = getGoalState();

		setTitleBar();
		init();
	}

	private void setTitleBar() {
		barView = (TopTitleBarView) findViewById(R.id.top_bar);
		barView.setTitle(mGoalVo.name);
		barView.hideActionTxt();
	}

	private void init() {
		goalTopCellLayout = (LinearLayout) findViewById(R.id.topCellLayout);
		progressBar = (ProgressInfoItem) findViewById(R.id.goalProgressBar);
		joinBtn = (Button) findViewById(R.id.jionBtn);
		tipsLayout = (LinearLayout) findViewById(R.id.tipsLayout);

		if (mTopCellView == null) {
			// A goal not yet joined has no local row, so the intent's goal may be partial;
			// downloadGoalInfo replaces it and builds the top cell in its callback. Otherwise
			// getGoalState has already copied the type that addTopCell needs.
			if (goalCurrentState == UConfig.GOAL_STATE_NO_JOIN) {
				downloadGoalInfo();
			} else {
				addTopCell();
			}
		}

		// Runs at once with the intent's goal even while a download is pending; the download
		// callback calls setGoalState again with the full data.
		setGoalState(goalCurrentState);
		addAchievableNews();

		// 达成状况
		findViewById(R.id.newsLayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mGoalVo != null) {
					Intent itNews = new Intent(mContext, OneGoalNewsActivity.class);
					itNews.putExtra("goalId", mGoalVo.goalId);
					itNews.putExtra("GOALNAME", mGoalVo.name);
					startActivity(itNews);
				}
			}
		});
		// 图表
		findViewById(R.id.statisticsLayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mGoalVo != null) {
					if (goalCurrentState == UConfig.GOAL_STATE_NO_JOIN) {
						Toast.makeText(mContext, "你还未加入此目标，无法查看统计数据！",
								Toast.LENGTH_SHORT).show();
					} else {
						Intent itStatistics = new Intent(
								OneGoalDetailsActivity.this,
								GoalStatisticsActivity.class);
						itStatistics.putExtra("goalId", mGoalVo.goalId);
						itStatistics.putExtra("GOALNAME", mGoalVo.name);
						// The request code used here is not what onActivityResult checks; it
						// switches on the result code the statistics screen returns.
						startActivityForResult(itStatistics, UConfig.RESULT_DELETE_GOAL);
					}
				}
			}
		});
		// 炫耀
		findViewById(R.id.shareLayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mGoalVo != null) {
					if (goalCurrentState == UConfig.GOAL_STATE_NO_JOIN) {
						Toast.makeText(mContext, "加入此目标后才能向好友炫耀哦！",
								Toast.LENGTH_SHORT).show();
					} else {
						Intent itShare = new Intent(OneGoalDetailsActivity.this,
								ShareActivity.class);
						itShare.putExtra("goalId", mGoalVo.goalId);
						startActivity(itShare);
					}
				}
			}
		});
		// 补签
		findViewById(R.id.repairLayout).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Toast.makeText(mContext, "补签功能敬请期待！",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * A local row means the goal is joined; its absence means not joined. As a side effect the
	 * stored type is copied into mGoalVo. Example: a stored goal with an achievement dated today
	 * gives JOIN_ACHIEVE, and without one it gives JOIN_UNACHIEVE.
	 */
	private int getGoalState() {
		int result = 0;
		Goal goal = DBHelper.getInstance().getGoalFromId(mGoalVo.goalId);
		if (goal == null) {
			result = UConfig.GOAL_STATE_NO_JOIN;
		} else {
			mGoalVo.type = goal.getType();
			Boolean isAchievedToday = DBHelper
					.getInstance()
					.isThisGoalAchievedToday(goal.getGoalId(), new Date());
			if(isAchievedToday){
				result = UConfig.GOAL_STATE_JOIN_ACHIEVE;
			}
			else{
				result = UConfig.GOAL_STATE_JOIN_UNACHIEVE;
			}
		}

		return result;
	}

	/**
	 * Any state other than NO_JOIN, the transient ones included, shows the quit button; each call
	 * replaces the previous click listener.
	 */
	private void setJoinBtnState(int value) {
		if (mGoalVo != null) {
			if (value == UConfig.GOAL_STATE_NO_JOIN) {
				joinBtn.setBackgroundResource(R.drawable.u_shape_color_4);
				joinBtn.setText("加入目标");
				joinBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						joinGoal();
					}
				});
			} else {
				joinBtn.setBackgroundResource(R.drawable.u_shape_color_3);
				joinBtn.setText("退出目标");
				joinBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openExitGoalDiaogUi();
					}
				});
			}
		}
	}

	public void setGoalState(int state) {
		// Read before the switch; it is null when the goal has no local row.
		Goal goal = DBHelper.getInstance().getGoalFromId(mGoalVo.goalId);

		switch (state) {
		case UConfig.GOAL_STATE_NO_JOIN: // Not join
			tipsLayout.setVisibility(View.GONE);
			break;
		case UConfig.GOAL_STATE_JOINING: // New join
			showJoinGoalTips();
			UUtils.vibrate(this);
			break;
		case UConfig.GOAL_STATE_JOIN_UNACHIEVE: // Joined, not completed
			tipsLayout.setVisibility(View.GONE);
			break;
		case UConfig.GOAL_STATE_JOIN_ACHIEVE: // Completed
			tipsLayout.setVisibility(View.GONE);
			break;
		case UConfig.GOAL_STATE_JOIN_ACHIEVEING: // Completed now
			// The record is stored as already synced with local id 0, so nothing in this branch
			// uploads it.
			GoalAchievementRecord record = new GoalAchievementRecord();
			record.setLocalGoalId(0L);
			record.setGoalId(mGoalVo.goalId);
			record.setFinishDate(new Date());
			record.setSync(true);
			DBHelper.getInstance().insertGoalAchievement(record);
			updateGoalCompleteStatus();
			break;
		}

		// The state test comes first, so goal, which is null for an unjoined goal, is only
		// dereferenced for joined states; only vote goals get the poll action.
		if(state != UConfig.GOAL_STATE_NO_JOIN && goal.getType() == UConfig.GOAL_TYPE_VOTE){
			// 发起投票: PollActivity answers 9 with "done"
			barView.setActionImageCallback(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent itPoll = new Intent(mContext, PollActivity.class);
					itPoll.putExtra("gid", mGoalVo.goalId);
					startActivityForResult(itPoll, UConfig.RESULT_UPDATE_POST);
				}
			}, R.drawable.icon_create_goal_blue);
		}

		// The button is rebound after the state effects so its label and action match the new
		// state.
		setJoinBtnState(state);

		if (this.mTopCellView != null) {
			((IData) this.mTopCellView).setData(mGoalVo);
			((View) this.mTopCellView).invalidate();
		}
	}

	private void addTopCell() {
		if (mTopCellView == null) {
			// The factory chooses the cell by mGoalVo.type, so the type must already be set; the
			// title is reset because a downloaded goal may carry a different name.
			mTopCellView = GoalTopCellFactory.getGoalTopCell(this,
					mGoalVo.type);
			goalTopCellLayout.addView((View) mTopCellView);
			barView.setTitle(mGoalVo.name);
		}
	}

	private void addAchievableNews() {
		RestHttpClient.getGoalPosts(0, 1, mGoalVo.goalId,
				new OnJsonResultListener<GoalPostVo[]>() {
			@Override
			public void onSuccess(GoalPostVo[] input) {
				LinearLayout goalListLayout = (LinearLayout) findViewById(R.id.achievableLayout);
				// Cleared first so that calling this again does not duplicate the post views.
				goalListLayout.removeAllViews();

				int len = input.length;
				// An empty result keeps the progress bar visible with a message instead; for
				// example, seven posts give four item views.
				if (len > 0) {
					progressBar.hide();

					// 最多只显示4条动态
					len = len > 4 ? 4 : len;

					for (int i = 0; i < len; i++) {
						GoalPostVo pvo = input[i];

						GoalPostItemView postItemView = new GoalPostItemView(
								mContext, null);
						postItemView.setData(pvo);
						goalListLayout.addView(postItemView);
					}
				} else {
					progressBar.setMsg("你将成为第一个达成此目标的哦~！");
				}
			}

			@Override
			public void onFailure(int errorCode) {
				// On failure only the progress bar is hidden, leaving the post list empty.
				progressBar.hide();
			}
		});
	}

	/**
	 * 加入目标
	 */
	private void joinGoal() {
		if (mGoalVo != null) {
			// Disabled while the request is in flight so repeated taps cannot send duplicate
			// joins; both callbacks enable it again.
			joinBtn.setEnabled(false);

			RestHttpClient.joinGoal(mGoalVo.goalId,
					new OnJsonResultListener<GoalVo>() {
						@Override
						public void onSuccess(GoalVo goalVo) {
							// Only these fields are copied into the existing object, so the name
							// and id already shown stay in place.
							mGoalVo.type = goalVo.type;
							mGoalVo.value1 = goalVo.value1;
							mGoalVo.value2 = goalVo.value2;
							mGoalVo.extra = goalVo.extra;

							// Stored locally before getGoalState runs, so that call can find the
							// new row; the event lets other screens refresh their goal lists.
							UUtils.addThisDownloadedGoalToLocalDatabase(goalVo);
							EventBus.getDefault().post(
									new GoalSequenceChangedEvent(false, false,
											-1, -1));

							goalCurrentState = getGoalState();
							// The stored state comes from the database, while JOINING is passed
							// only to show the welcome tips and vibrate.
							setGoalState(UConfig.GOAL_STATE_JOINING);

							joinBtn.setEnabled(true);
						}

						@Override
						public void onFailure(int errorCode) {
							ErrorCode.showErrorMsg(mContext, errorCode);
							joinBtn.setEnabled(true);
						}
					});

		}
	}

	/**
	 * 退出目标弹出框
	 */
	private void openExitGoalDiaogUi() {
		new AlertDialog.Builder(this)
		.setTitle("退出目标")
		.setIcon(null)
		.setMessage("确定要退出此目标吗?")
		.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// quitGoal is asynchronous, so the dialog closes before the server answers.
				quitGoal();
				dialog.cancel();
			}
		})
		.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		}).create().show();
	}

	/**
	 * 退出目标
	 */
	public void quitGoal() {

		RestHttpClient.quitGoal(mGoalVo.goalId,
				new OnJsonResultListener<ResultNull>() {

					@Override
					public void onSuccess(ResultNull resultNull) {
						// The local row is removed only after the server confirms; with no local
						// row, nothing changes and no toast appears.
						Goal goal = DBHelper.getInstance().getGoalFromId(
								mGoalVo.goalId);
						if (goal != null) {
							DBHelper.getInstance().removeGoal(goal);
							EventBus.getDefault().post(
									new GoalSequenceChangedEvent(false, true,
											goal.getGoalId(), -1));
							// After the row is removed, getGoalState recomputes NO_JOIN, matching
							// the state just applied.
							setGoalState(UConfig.GOAL_STATE_NO_JOIN);
							goalCurrentState = getGoalState();
							Toast.makeText(mContext, "已成功退出目标！",Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(int errorCode) {
						// A failure shows both the generic error message and a quit-specific
						// toast.
						ErrorCode.showErrorMsg(OneGoalDetailsActivity.this, errorCode);
						Toast.makeText(mContext, "网络问题，无法进行删除，请稍后再试",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * 更新目标完成状态
	 */
	private void updateGoalCompleteStatus() {
		
		// With comments on, the comment screen's result reaches onActivityResult as
		// RESULT_GOAL_ADD_COMMON, which then records the achievement; otherwise only the sound and
		// the list event happen here.
		if (isComment) {
			Intent iia = new Intent(mContext, OneGoalReachedCommontActivity.class);
			startActivityForResult(iia, UConfig.RESULT_GOAL_ADD_COMMON);
		} else {
			SoundManager.getInstance().playEffect(SoundManager.GOAL_ACHIEVE_EFFECT);
			EventBus.getDefault().post(
					new GoalSequenceChangedEvent(false, false, mGoalVo.goalId, -1));
		}
	}

	/**
	 * 显示加入目标提示
	 */
	private void showJoinGoalTips() {
		final TextView tipsTxt1 = (TextView) findViewById(R.id.tipsTxt1);
		final TextView tipsTxt2 = (TextView) findViewById(R.id.tipsTxt2);
		final TextView tipsBtn1 = (TextView) findViewById(R.id.tipsBtn1);

		// The tips panel is shown and slides in before its texts are filled.
		tipsLayout.setVisibility(View.VISIBLE);
		// 定义动画
		Animation inAnim = AnimationUtils.loadAnimation(this,
				R.anim.push_bottom_in);
		// 显示动画
		tipsLayout.startAnimation(inAnim);

		tipsTxt1.setText(Html.fromHtml("欢迎加入<font color='#f3bb00'>" + mGoalVo.name
				+ "</font>"));
		tipsTxt2.setText(Html.fromHtml("此目标完成方式为<font color='#f3bb00'>"
				+ UUtils.getGoalTypeStr(mGoalVo.type) + "</font>"));

		tipsBtn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tipsLayout.setVisibility(View.GONE);
			}
		});

		// A one-element array lets the inner Runnable change a captured final value. Ticks start
		// after one second and repeat every second: the button shows 4, 3, 2, 1, then 0, when the
		// exit animation starts.
		final int[] countdown = new int[] { 5 };
		final Timer timer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				// TimerTask runs on the timer's own thread, so view updates are posted to the UI
				// thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						--countdown[0];
						tipsBtn1.setText("知道了(" + countdown[0] + ")");
						if (countdown[0] <= 0) {
							// 退出动画
							Animation out = AnimationUtils.loadAnimation(
									mContext, R.anim.push_bottom_out);

							tipsLayout.startAnimation(out);
							// When the exit animation ends, the panel is set to GONE so it stops
							// taking space in the layout.
							out.setAnimationListener(new Animation.AnimationListener() {
								@Override
								public void onAnimationStart(Animation animation) {
								}

								@Override
								public void onAnimationEnd(Animation animation) {
									// 隐藏提示
									tipsLayout.setVisibility(View.GONE);
								}

								@Override
								public void onAnimationRepeat(
										Animation animation) {
								}
							});
							// Cancelling stops further ticks; tapping the button hides the panel
							// sooner but leaves the timer counting until it reaches zero.
							timer.cancel();
						}
					}
				});
			}
		};
		timer.schedule(task, 1000, 1000);

	}

	/**
	 * Download goal info when goal state is not join.
	 */
	private void downloadGoalInfo() {
		RestHttpClient.getGoalInfo(mGoalVo.goalId,
				new OnJsonResultListener<GoalVo>() {
					@Override
					public void onSuccess(GoalVo one) {
						// The downloaded goal replaces the intent's copy before the top cell is
						// built, so the factory sees the server's type.
						OneGoalDetailsActivity.this.mGoalVo = one;
						addTopCell();
						setGoalState(goalCurrentState);
					}

					@Override
					public void onFailure(int errorCode) {
						// On failure the top cell is never added and the state stays as set from
						// init.
						ErrorCode.showErrorMsg(mContext, errorCode);
					}
				});
	}

	/**
	 * Sync Goal Achievement Record to local database and sync one row to the
	 * service database.
	 */
	private void syncGoalAchievementRecord(String commont, String imageStr) {
		// A null comment becomes an empty string for storage and upload; imageStr is passed on
		// unchanged.
		if(commont == null){
			commont = "";
		}
		
		
		final GoalAchievementRecord record = new GoalAchievementRecord();
		record.setLocalGoalId(0L);
		record.setGoalId(mGoalVo.goalId);
		record.setFinishDate(new Date());
		// Stored as unsynced first; only a successful upload flips the flag and updates the row,
		// so a failed upload leaves it unsynced.
		record.setSync(false);
		record.setComment(commont);
		DBHelper.getInstance().insertGoalAchievement(record);
		SoundManager.getInstance().playEffect(SoundManager.GOAL_ACHIEVE_EFFECT);
		EventBus.getDefault().post(
				new GoalSequenceChangedEvent(false, false, mGoalVo.goalId, -1));

		if (mTopCellView != null) {
			// The top cell shows the goal as achieved at once, without waiting for the server.
			mTopCellView.updateStatus(UConfig.GOAL_STATE_JOIN_ACHIEVE);
		}

		// 上传到服务器
		RestHttpClient.achieveGoal(mGoalVo.goalId,commont, imageStr,new OnJsonResultListener<AchievableGoalVo>() {
			@Override
			public void onSuccess(AchievableGoalVo avo) {
				record.setSync(true);
				DBHelper.getInstance().updateGoalAchievement(record);
				// The response may be null; the reward toast is shown only when it is present.
				if (avo != null) {
					UToast.showAddMoneyPointToast(mContext, avo);
				}
			}

			@Override
			public void onFailure(int errorCode) {
				Toast.makeText(mContext, "数据同步到服务端失败，网络正常后会自动再同步！",
						Toast.LENGTH_SHORT).show();
			}
		});

	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switching on the result code means each case reacts to the code a child screen returns,
		// whichever request launched it; for example, a poll returning RESULT_UPDATE_POST with
		// done true completes the goal.
		switch (resultCode) {
		case UConfig.RESULT_DELETE_GOAL:
			goalCurrentState = getGoalState();
			setGoalState(goalCurrentState);
			break;
		case UConfig.RESULT_UPDATE_POST:
			if (data != null) {
				boolean done = data.getBooleanExtra("done", false);
				if (done) {
					updateGoalCompleteStatus();
				}
			}
			break;
		// 评论后上传到服务器
		case UConfig.RESULT_GOAL_ADD_COMMON:
			if (data != null) {
				String commont = data.getStringExtra("commont");
				String imageStr = data.getStringExtra("image");
				syncGoalAchievementRecord(commont, imageStr);
			}
			else{
				// Returning without data still records the achievement, with an empty comment and
				// no image.
				syncGoalAchievementRecord(null, null);
			}

			break;
		default:
			break;
		}

	}

	public void onEventMainThread(GoalFinishedEvent event) {
		// Only finished events count; isComment is set first because updateGoalCompleteStatus
		// reads it.
		if (event.done) {
			isComment = event.isCommont;
			updateGoalCompleteStatus();
		}
	}

	public void onEventMainThread(GoalTopViewDisplayEvent event) {
		if (event.shouldShow) {
			// Visibility is only changed when it differs, which avoids a needless layout pass.
			if (goalTopCellLayout.getVisibility() != View.VISIBLE) {
				goalTopCellLayout.setVisibility(View.VISIBLE);
			}
		} else {
			if (goalTopCellLayout.getVisibility() != View.GONE) {
				goalTopCellLayout.setVisibility(View.GONE);
			}
		}
	}

	public void onEventMainThread(StepCounterEvent stepCounterEvent) {
		// Step updates go to the top cell only once it exists.
		if (mTopCellView != null) {
			mTopCellView.updateStep();
		}
	}
}
