/*
 * Shows one goal of another user as a list row: its name, an achievement description and a
 * progress ring that is either full or empty. setData casts the item to TargetVo and fills the
 * row, and it also supplies the goal that the click handlers read later. Tapping the show icon
 * sends a remote poke request and hides the icon once the request succeeds. A long press on the
 * other-user view sends a private socket message instead. doToggleShowStatus flips the goal's show
 * flag and saves the goal through DBHelper.
 */
package com.velmenia.utracker.ui.item;

import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velmenia.utracker.DBHelper;
import com.velmenia.utracker.R;
import com.velmenia.utracker.RestHttpClient;
import com.velmenia.utracker.USocket;
import com.velmenia.utracker.activity.HomepageActivity;
import com.velmenia.utracker.activity.OtherHomepageActivity;
import com.velmenia.utracker.goal.GoalAchievement;
import com.velmenia.utracker.goal.GoalFactory;
import com.velmenia.utracker.interfaces.OnJsonResultListener;
import com.velmenia.utracker.manager.SceneManager;
import com.velmenia.utracker.ui.view.ColorPickerDialogView;
import com.velmenia.utracker.ui.view.GoalProgressView;
import com.velmenia.utracker.vo.IClickSlideView;
import com.velmenia.utracker.vo.IData;
import com.velmenia.utracker.vo.IVo;
import com.velmenia.utracker.vo.MsgVo;
import com.velmenia.utracker.vo.ResultNull;
import com.velmenia.utracker.vo.TargetVo;

import java.util.Date;

public class OtherGoalListItem extends RelativeLayout implements IData, IClickSlideView {

	private GoalProgressView mGoalProgress;
	private RelativeLayout mContainer;

	private ProgressBar bar;
	private ColorPickerDialogView dialog;
	private TextView title1, title2;

	/**
	 * 是否是显示自己
	 */
	private boolean mIsSelf = true;
	private Context mContext;
	private TargetVo data;
	private Handler mHandler;
	private ImageView mShowIcon;

	public OtherGoalListItem(Context context) {
		super(context);
		initView(context);
	}

	/**
	 * Only this constructor stores the context and the self flag; the toasts and navigation use
	 * the stored context.
	 */
	public OtherGoalListItem(Context context, AttributeSet attrs, boolean isSelf) {
		super(context, attrs);
		initView(context);
		mContext = context;
		mIsSelf = isSelf;

	}

	public OtherGoalListItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		// The layout is inflated with this view as root, so mContainer refers to this view itself.
		mContainer = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.goal_list_item, this);
		mGoalProgress = (GoalProgressView) findViewById(R.id.goal_progress);
		title1 = (TextView) findViewById(R.id.title);
		title2 = (TextView) findViewById(R.id.title1);
		bar = (ProgressBar) findViewById(R.id.progressBar);

		mShowIcon = (ImageView) findViewById(R.id.iv_show_icon);
		// The handler reads data, so it needs setData to have run first.
		mShowIcon.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Toast.makeText(mContext, "你戳戳了别人", Toast.LENGTH_SHORT).show();
				// Sends the other user's id and this goal's id with a fixed 0. On success the icon
				// is hidden so it cannot be tapped again; a failure is ignored and the icon stays.
				RestHttpClient.pukeUser(OtherHomepageActivity.OTHER_CURRENT_USER_ID, data.goal.getGoalId(), 0, new OnJsonResultListener<ResultNull>() {

					@Override
					public void onSuccess(ResultNull input) {
						mShowIcon.setVisibility(View.INVISIBLE);
					}

					@Override
					public void onFailure(int errorCode) {
					}
				});
			}
		});
		mShowIcon.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Only acts when the homepage shows another user. Otherwise it returns false, so
				// the long press is not consumed.
				if (HomepageActivity.VIEW_TYPE == HomepageActivity.VIEW_TYPE_OTHER) {
					String gname = data.goal.getName();
					doSendMsg(HomepageActivity.CURRENT_USER_ID, "很努力的戳了 #" + gname + "# 一下。");
					// Long clicks are turned off and the icon removed, so each row can send this
					// message at most once.
					mShowIcon.setLongClickable(false);
					mShowIcon.setVisibility(View.GONE);
					return true;
				}
				return false;
			}
		});
	}
	
	/**
	 * Sends msg as a private socket message to toid and echoes it in a toast; a null msg becomes
	 * an empty string.
	 */
	public void doSendMsg(int toid, String msg) {
		if (msg == null) {
			msg = "";
		}
		MsgVo msgVo = new MsgVo();
		msgVo.msg = msg;
		msgVo.c = "private";
		msgVo.toid = toid;
		USocket.getInstance().sendMsg(msgVo);
		Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
	}

	public void setData(IVo vo) {

		// The item must be a TargetVo; if its goal is null the row is left as it was.
		data = (TargetVo) vo;
		if (data.goal != null) {
			GoalAchievement mGoalAchievement = GoalFactory
					.createGoalAchievement(data.goal, new Date());
			float percent = 0;
			// Progress is all or nothing: done == 1 gives a full ring, and any other value gives
			// an empty one.
			if (data.done == 1) {
				percent = 1;
			}

			mGoalProgress.setPercent(percent / 1);
			// 设置描述
			title2.setText(Html.fromHtml(mGoalAchievement
					.getAchievementDescription()));

			int color = 0;
			if (data.done == 1) {
				color = R.color.top_bar_color_blue;
			} else {
				color = R.color.date_picker_text_normal;
			}

			if (color != 0) {
				mGoalProgress.setColor(color);
			}
			// A hidden goal sets the icon to GONE; nothing here makes it visible again.
			if (data.goal.getShow()) {
				mShowIcon.setImageResource(R.drawable.u_style_chuo_btn);
			} else {
				mShowIcon.setVisibility(View.GONE);
			}
			title1.setText(data.goal.getName());
		}

	}

	public void setCallHandler(Handler handler) {
		mHandler = handler;
	}

	public boolean getShowStatus() {
		return data.goal.getShow();
	}

	/**
	 * The new flag is written to the goal in memory before the goal is saved through DBHelper.
	 */
	public void doToggleShowStatus() {
		boolean showStatus = !getShowStatus();
		data.goal.setShow(showStatus);
		if (showStatus) {
			// 如果选中则将其位置设置为 Integer.MAX_VALUE
			data.goal.setPosition(Integer.MAX_VALUE);
		}
		DBHelper.getInstance().updateGoal(data.goal);
	}

	@Override
	public void onClickSlideViewHandler() {
		SceneManager.gotoOneGoalActivity(mContext, data.goal);
	}
}
