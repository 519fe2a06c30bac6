/*
 * Shows one goal as a list row with a progress ring, three text lines, and an icon whose role
 * depends on HomepageActivity.VIEW_TYPE. When another user's goals are shown, tapping the icon
 * pokes that goal over REST and long-pressing sends a private socket message. Otherwise, tapping
 * hides a shown goal or lifts a hidden one to the top, and long-pressing lifts it. A long press on
 * the row opens a quit dialog; confirming asks the server first and only then removes the goal
 * locally. Quit and move-to-top results go to the Handler given to setCallHandler, so it must be
 * set first. setData must run before the click handlers, which read data.goal.
 */
package com.velmenia.utracker.ui.item;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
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
import com.velmenia.utracker.ErrorCode;
import com.velmenia.utracker.R;
import com.velmenia.utracker.RestHttpClient;
import com.velmenia.utracker.USocket;
import com.velmenia.utracker.activity.HomepageActivity;
import com.velmenia.utracker.dao.Goal;
import com.velmenia.utracker.events.GoalSequenceChangedEvent;
import com.velmenia.utracker.goal.GoalAchievement;
import com.velmenia.utracker.goal.GoalFactory;
import com.velmenia.utracker.interfaces.OnJsonResultListener;
import com.velmenia.utracker.manager.SceneManager;
import com.velmenia.utracker.ui.view.ColorPickerDialogView;
import com.velmenia.utracker.ui.view.GoalProgressView;
import com.velmenia.utracker.utils.ULog;
import com.velmenia.utracker.utils.UUtils;
import com.velmenia.utracker.vo.IClickSlideView;
import com.velmenia.utracker.vo.IData;
import com.velmenia.utracker.vo.IVo;
import com.velmenia.utracker.vo.MsgVo;
import com.velmenia.utracker.vo.ResultNull;
import com.velmenia.utracker.vo.TargetVo;

import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.List;

public class GoalListItem extends RelativeLayout implements IData,IClickSlideView{
    private GoalProgressView mGoalProgress;
    private TextView title1, title2, title3;
    private ProgressBar bar;
    private TargetVo data;
    private RelativeLayout intentGo2Goal;
    private ColorPickerDialogView dialog;
    private ImageView mShowIcon;
    private RelativeLayout mContainer;
    /**
     * Only the constructor that takes a boolean changes this. True makes setData show this user's
     * own completion and streak; false shows the server's done flag and the achievement
     * description.
     */
    private boolean mIsSelf = true;

    private Context mContext;
    private Handler mHandler;

    public GoalListItem(Context context) {
        super(context);
        // initView runs before mContext is assigned. This works because its listeners read
        // mContext only when they fire.
        initView(context);
        mContext = context;
    }

    public GoalListItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
        mContext = context;
    }

    public GoalListItem(Context context, AttributeSet attrs,boolean bIsSelf) {
        super(context, attrs);
        initView(context);
        mContext = context;
        mIsSelf = bIsSelf;
    }

    private void initView(Context context) {
        mContainer = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.goal_list_item, this);
        mGoalProgress = (GoalProgressView) findViewById(R.id.goal_progress);

        title1 = (TextView) findViewById(R.id.title);
        title2 = (TextView) findViewById(R.id.title1);
        title3 = (TextView) findViewById(R.id.title2);
        bar = (ProgressBar) findViewById(R.id.progressBar);

        mShowIcon = (ImageView) findViewById(R.id.iv_show_icon);

        mContainer.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                SceneManager.gotoOneGoalActivity(mContext, data.goal);
            }
        });

        // VIEW_TYPE is read once, here. The quit long press therefore exists only on items built
        // while not viewing another user.
        if (HomepageActivity.VIEW_TYPE != HomepageActivity.VIEW_TYPE_OTHER) {
            setLongClickable(true);
            setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    openDiaogUi();
                    // The long press is consumed, so the release does not also open the goal.
                    return true;
                }
            });
        }

        mShowIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the row's long press, this checks VIEW_TYPE on every tap.
                if (HomepageActivity.VIEW_TYPE == HomepageActivity.VIEW_TYPE_OTHER) {
                    Toast.makeText(mContext, "你戳戳了别人", Toast.LENGTH_SHORT).show();
                    // poke the other user's goal
                    RestHttpClient.pukeUser(HomepageActivity.CURRENT_USER_ID, data.goal.getGoalId(), 0,
                            new OnJsonResultListener<ResultNull>() {
                                @Override
                                public void onSuccess(ResultNull v) {
                                    mShowIcon.setVisibility(View.INVISIBLE);
                                    // Setting puked lets a later setData keep the icon hidden for
                                    // this goal.
                                    data.puked = 1;
                                }

                                @Override
                                public void onFailure(int errorCode) {
                                }
                            });
                } else {
                    // A shown goal is hidden, subject to setGoalHide's minimum. A goal not shown
                    // gets the chuo drawable and is moved to the top, which also messages the
                    // handler.
                    if (data.goal.getShow()) {
                        setGoalHide();
                    } else {
                        mShowIcon.setImageResource(R.drawable.chuo);
                        doTopGoal();
                    }
                    // The goal is saved and the event posted even when setGoalHide refused the
                    // change.
                    DBHelper.getInstance().updateGoal(data.goal);
                    EventBus.getDefault().post(
                            new GoalSequenceChangedEvent(false, false, data.goal.getGoalId(), -1));
                }
            }
        });

        mShowIcon.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View view) {
                if (HomepageActivity.VIEW_TYPE == HomepageActivity.VIEW_TYPE_OTHER) {
                    String strGoal = data.goal.getName();
                    doSendMsg(HomepageActivity.CURRENT_USER_ID, "很努力的戳了 #" + strGoal + "# 一下。");
                    // Here the poke is a socket message only. The last setVisibility call wins, so
                    // the icon ends INVISIBLE and keeps its space.
                    mShowIcon.setLongClickable(false);
                    mShowIcon.setVisibility(GONE);
                    data.puked = 1;
                    mShowIcon.setVisibility(View.INVISIBLE);
                } else {
                    doTopGoal();
                }
                // The long press is consumed, so the icon click does not also run afterwards.
                return true;
            }
        });
    }

    public void setGoalHide() {
        // At least one goal must stay shown. With two shown goals this one is hidden; with one, a
        // toast refuses the change; a null list does nothing.
        List<Goal> goals = DBHelper.getInstance().getShowGoals();
        if (goals != null) {
            if (goals.size() <= 1) {
                Toast.makeText(mContext, "必须保证有一个显示！", Toast.LENGTH_SHORT).show();
            } else {
                mShowIcon.setVisibility(GONE);
                // The flag was true on this path, so the flip sets it to false.
                data.goal.setShow(!data.goal.getShow());
            }
        }
    }

    public void doSendMsg(int toId, String strMsg) {
        if (strMsg == null)
            strMsg = "";
        MsgVo msgVo = new MsgVo();
        msgVo.msg = strMsg;
        // The message is sent privately to toId through the shared socket and echoed to the user
        // as a toast.
        msgVo.c = "private";
        msgVo.toid = toId;
        USocket.getInstance().sendMsg(msgVo);
        Toast.makeText(mContext, strMsg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void setData(IVo vo) {
        data = (TargetVo) vo;

        if(data.goal != null) {
            // The achievement is evaluated for the current date.
            GoalAchievement achievement = GoalFactory.createGoalAchievement(data.goal, new Date());

            float percent = 0.0f;
            if (mIsSelf) {
                percent = achievement.getCompletePercent();
                title2.setText("连续达成");
                title3.setText(DBHelper.getInstance().getConsecutiveGoals(data.goal.getGoalId())+"天");
            } else {
                // For another user, progress is all or nothing: done 1 gives a full ring, and
                // anything else leaves 0.
                if (data.done == 1)
                    percent = 1.0f;

                title2.setText(Html.fromHtml(achievement.getAchievementDescription()));
            }

            mGoalProgress.setPercent(percent);
            mGoalProgress.setColor(achievement.backgroundColor());

            int color = mContext.getResources().getColor(achievement.backgroundColor());
            if (mIsSelf) {
                // The title switches to tips_color2 only at exactly full completion; otherwise it
                // takes the achievement's background color.
                if (achievement.getCompletePercent() == 1.0f) {
                    int c = getResources().getColor(R.color.tips_color2);
                    title1.setTextColor(c);
                }else{
                    title1.setTextColor(color);
                }
            }else{
                if (data.done == 1 ) {
                    int c = getResources().getColor(R.color.tips_color2);
                    title1.setTextColor(c);
                }else{
                    title1.setTextColor(color);
                }
            }

            if (HomepageActivity.VIEW_TYPE == HomepageActivity.VIEW_TYPE_OTHER) {
                // An unpoked goal shows the poke button; a poked one hides the icon but keeps its
                // space.
                if (data.puked == 0) {
                    mShowIcon.setImageResource(R.drawable.u_style_chuo_btn);
                }else{
                    mShowIcon.setVisibility(INVISIBLE);
                }
                // Taps on the progress view are disabled for other users' goals.
                mGoalProgress.setOnClickListener(null);
            }
            title1.setText(data.goal.getName());
        }
    }

    @Override
    public void setCallHandler(Handler handler) {
        mHandler = handler;
    }

    public void quitGoal() {
        // The goal is removed locally only after the server accepts the quit. On failure the error
        // code is shown and nothing else changes.
        RestHttpClient.quitGoal(data.goal.getGoalId(), new OnJsonResultListener<ResultNull>() {

            @Override
            public void onSuccess(ResultNull v) {
                doQuitGoal(data.goal);
            }

            @Override
            public void onFailure(int errorCode) {
                ErrorCode.showErrorMsg(mContext, errorCode);
            }
        });
    }

    private void doQuitGoal(Goal goal) {
        DBHelper.getInstance().removeGoal(goal);
        EventBus.getDefault().post(new GoalSequenceChangedEvent(false, true, goal.getGoalId(), -1));
        // Message what 1 hands the removed item's data to the handler.
        Message msg = mHandler.obtainMessage();
        msg.what = 1;
        msg.obj = data;
        mHandler.sendMessage(msg);
    }

    public void doTopGoal() {
        UUtils.moveGoalToTop(data.goal);
        ULog.log("DO TOP GOAL");
        // Message what 3 passes this item's data to the handler after the move.
        Message msg = mHandler.obtainMessage();
        msg.what = 3;
        msg.obj = data;
        mHandler.sendMessage(msg);
    }

    public boolean getShowStatus() {
        return data.goal.getShow();
    }

    public void doToggleShowStatus() {
        boolean bShow = false;

        if (!getShowStatus()) {
            // A shown goal becomes hidden and a hidden one becomes shown. A newly shown goal gets
            // Integer.MAX_VALUE as its position, the largest value an int can hold.
            bShow = true;
        }

        data.goal.setShow(bShow);
        if (bShow) {
            data.goal.setPosition(Integer.MAX_VALUE);
        }

        // Unlike the icon path, this toggle has no minimum-shown check before saving.
        DBHelper.getInstance().updateGoal(data.goal);
        EventBus.getDefault().post(
                new GoalSequenceChangedEvent(true, false, -1, -1));
    }

    // 点击进入对应的详情页
    @Override
    public void onClickSlideViewHandler() {
        SceneManager.gotoOneGoalActivity(mContext, data.goal);
    }

    private void openDiaogUi() {
        // Confirming calls quitGoal and closes the dialog; cancelling only closes it.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext())
                .setTitle("退出目标").setIcon(null)
                .setMessage("确定要退出此目标吗?")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        quitGoal();
                        dialog.cancel();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        alertDialog.create().show();
    }

}
