/*
 * Binds one poll post to a feed row: author, time, text, an optional square image and up to four
 * vote options, each drawn as a bar with its share of all votes. setData must run first, since
 * every other method reads the post it stores. It resets all four option rows, shows the first
 * voteChoiceNumber of them and, for a post already voted on, fills the bars and checks the saved
 * choice. Tapping an option either sends a vote or, once voted, opens the voter list for that
 * option. After a successful vote the local count is raised and the bars animate, and a confirmed
 * delete is reported through the handler given to setCallHandler.
 */
package com.velmenia.utracker.ui.item;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.velmenia.utracker.DBHelper;
import com.velmenia.utracker.R;
import com.velmenia.utracker.RestHttpClient;
import com.velmenia.utracker.UConfig;
import com.velmenia.utracker.activity.UserPollListActivity;
import com.velmenia.utracker.dao.GoalAchievementRecord;
import com.velmenia.utracker.events.GoalFinishedEvent;
import com.velmenia.utracker.interfaces.OnJsonResultListener;
import com.velmenia.utracker.manager.SceneManager;
import com.velmenia.utracker.utils.IntervalUtil;
import com.velmenia.utracker.utils.ULog;
import com.velmenia.utracker.utils.UUtils;
import com.velmenia.utracker.vo.GoalPostVo;
import com.velmenia.utracker.vo.IData;
import com.velmenia.utracker.vo.IVo;
import com.velmenia.utracker.vo.ResultGoalPost;
import com.velmenia.utracker.vo.ResultNull;

import de.greenrobot.event.EventBus;

import java.util.Date;

public class PollPostItemView extends RelativeLayout implements IData {
    /**
     * Post bound by setData. The click listeners read this field when they fire, so they act on
     * whichever post is bound at click time.
     */
    protected GoalPostVo data;
    private ImageView userIcon;
    private TextView contentView;
    private RelativeLayout rUserInfo;
    private Context mContext;
    /**
     * Set through setCallHandler; while it is null, a successful delete sends no message.
     */
    private Handler mHandler;
    /**
     * Must be set before setData: when true, the content is prefixed with the goal name, wrapped
     * in # signs and coloured.
     */
    public Boolean isPlaze = false;

    public PollPostItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        // Inflates the row layout into this view, so every findViewById below searches its
        // children.
        LayoutInflater.from(mContext).inflate(R.layout.poll_post_item, this);

    }

    @Override
    public void setData(IVo vo) {
        data = (GoalPostVo) vo;

        TextView userNameView = (TextView) findViewById(R.id.tv_user_name);
        ImageView imageView = (ImageView) findViewById(R.id.iv_image);

        contentView = (TextView) findViewById(R.id.tv_action);
        userIcon = (ImageView) findViewById(R.id.iv_user_icon);

        // Null or empty content hides the text view, so no text from an earlier binding is left
        // showing.
        if (data.content != null && !data.content.equals("")) {
            contentView.setVisibility(View.VISIBLE);
            if (isPlaze) {
                contentView.setText(Html.fromHtml("<font color='#5c8eb3'>#" + data.goalName + "#</font> " + data.content));
            } else {
                contentView.setText(data.content);
            }
        } else {
            contentView.setVisibility(View.GONE);
        }
        userNameView.setText(data.userName);

        if (data.img != null && !data.img.equals("")) {
            imageView.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams lp;
            lp = imageView.getLayoutParams();
            // Width and height both take the screen width, so the image area is a square as wide
            // as the screen.
            lp.width = UConfig.screenWidth;
            lp.height = UConfig.screenWidth;
            imageView.setLayoutParams(lp);
            String url = data.img;
            // relative image paths are served from the image host
            if (!data.img.contains("http:"))
                url = "http://img.host.example" + url;

            ImageLoader.getInstance().displayImage(url, imageView, UConfig.attachedImgLoaderOptions);
        } else {
            imageView.setVisibility(View.GONE);
        }

        UUtils.setUserIcon(mContext, userIcon, data.userLogo);
        rUserInfo = (RelativeLayout) findViewById(R.id.r_user_info);
        // Tapping the author area opens that user's home page.
        rUserInfo.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                UUtils.changeToUserHomeActivity(mContext, data.userId);

            }
        });

        TextView timeV = (TextView) findViewById(R.id.tv_time);
        timeV.setText(IntervalUtil.getInterval(data.timestamp));

        // Every option row starts hidden, with an empty bar, no share and no check, so a row bound
        // again shows only this post's options and vote.
        int[][] options = {{R.id.optionLyout1, R.id.optionBar1, R.id.optionLvTxt1, R.id.optionChec1},
                {R.id.optionLyout2, R.id.optionBar2, R.id.optionLvTxt2, R.id.optionChec2},
                {R.id.optionLyout3, R.id.optionBar3, R.id.optionLvTxt3, R.id.optionChec3},
                {R.id.optionLyout4, R.id.optionBar4, R.id.optionLvTxt4, R.id.optionChec4}};
        for (int[] option : options) {
            findViewById(option[0]).setVisibility(GONE);
            ((ProgressBar) findViewById(option[1])).setProgress(0);
            ((TextView) findViewById(option[2])).setText("");
            ((RadioButton) findViewById(option[3])).setChecked(false);
        }

        // Each option row is made visible here, for indexes 1 through voteChoiceNumber. The
        // click passes the zero-based option index and that option's current count.
        if (data.voteChoiceNumber >= 1) {
            View optionLyout = findViewById(R.id.optionLyout1);
            ProgressBar optionBar = (ProgressBar) findViewById(R.id.optionBar1);
            TextView optionTxt = (TextView) findViewById(R.id.optionTxt1);
            optionLyout.setVisibility(VISIBLE);
            optionTxt.setText(data.vote1Name);
            optionBar.setMinimumWidth(optionTxt.getHeight());
            optionLyout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    voll(0, data.vote1Number, data.vote1Name);
                }
            });
        }
        if (data.voteChoiceNumber >= 2) {
            View optionLyout = findViewById(R.id.optionLyout2);
            ProgressBar optionBar = (ProgressBar) findViewById(R.id.optionBar2);
            TextView optionTxt = (TextView) findViewById(R.id.optionTxt2);
            optionLyout.setVisibility(VISIBLE);
            optionTxt.setText(data.vote2Name);
            optionLyout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    voll(1, data.vote2Number, data.vote2Name);
                }
            });
        }

        if (data.voteChoiceNumber >= 3) {
            View optionLyout = findViewById(R.id.optionLyout3);
            ProgressBar optionBar = (ProgressBar) findViewById(R.id.optionBar3);
            TextView optionTxt = (TextView) findViewById(R.id.optionTxt3);
            optionLyout.setVisibility(VISIBLE);
            optionTxt.setText(data.vote3Name);
            optionLyout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    voll(2, data.vote3Number, data.vote3Name);
                }
            });

        }

        if (data.voteChoiceNumber >= 4) {
            View optionLyout = findViewById(R.id.optionLyout4);
            ProgressBar optionBar = (ProgressBar) findViewById(R.id.optionBar4);
            TextView optionTxt = (TextView) findViewById(R.id.optionTxt4);
            optionLyout.setVisibility(VISIBLE);
            optionTxt.setText(data.vote4Name);
            optionLyout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    voll(3, data.vote4Number, data.vote4Name);
                }
            });
        }

        // A post already voted on gets its bars filled at once, without animation, and its saved
        // choice checked. Otherwise every row stays empty from the reset above.
        if (data.voted) {
            updateAllProgressBar(false);
            setChoosePollIndex(data.votedIndex);
        }

        // Long press to delete is offered to the admin and unico roles and to the post's own
        // author.
        if (UConfig.ROLE_STRING.equals("admin") || UConfig.ROLE_STRING.equals("unico") || DBHelper.getInstance().getUser().getUserId() == data.userId) {
            this.setLongClickable(true);
            this.setOnLongClickListener(new OnLongClickListener() {

                @Override
                public boolean onLongClick(View arg0) {
                    openDiaogUi();
                    return true;
                }
            });
        } else {
            // Clears both the listener and the flag, because a row rebound to someone else's post
            // would otherwise keep the delete action.
            setOnLongClickListener(null);
            setLongClickable(false);
        }

    }

    /**
     * Stores the handler that delePost notifies after a successful delete.
     */
    @Override
    public void setCallHandler(Handler h) {
        mHandler = h;
    }

    /**
     * Optional and separate from setData: makes a tap on the whole row open the goal screen for
     * the bound post.
     */
    public void setOnClickToGoal() {
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                SceneManager.gotoOneGoalActivity(mContext, data);
            }
        });
    }

    /**
     * Refreshes all four bars from the counts stored in data, including the bars of hidden rows.
     */
    public void updateAllProgressBar(boolean isAnim) {
        updateProgressBar(data.vote1Number, 0, isAnim);
        updateProgressBar(data.vote2Number, 1, isAnim);
        updateProgressBar(data.vote3Number, 2, isAnim);
        updateProgressBar(data.vote4Number, 3, isAnim);
    }

    /**
     * The switch picks the bar and label for index, and the percentage comes from that option's
     * own count in data, through getLv. With animation the bar grows from 0 to the value over 800
     * ms; otherwise it is set directly. The label is written only when the share is above zero, so
     * an option with no votes keeps the empty text set during setData.
     */
    public void updateProgressBar(float l, int index, boolean isAnim) {
        if (data == null) return;
        TextView tvTxt = null;
        ProgressBar optionBar = null;
        float n = 0;
        switch (index) {
            case 0: {
                n = getLv(data.vote1Number);
                optionBar = (ProgressBar) findViewById(R.id.optionBar1);
                RadioButton button = (RadioButton) findViewById(R.id.optionChec1);
                tvTxt = (TextView) findViewById(R.id.optionLvTxt1);
                break;
            }
            case 1: {
                n = getLv(data.vote2Number);
                optionBar = (ProgressBar) findViewById(R.id.optionBar2);
                RadioButton button = (RadioButton) findViewById(R.id.optionChec2);
                tvTxt = (TextView) findViewById(R.id.optionLvTxt2);
                break;
            }
            case 2: {
                n = getLv(data.vote3Number);
                optionBar = (ProgressBar) findViewById(R.id.optionBar3);
                RadioButton button = (RadioButton) findViewById(R.id.optionChec3);
                tvTxt = (TextView) findViewById(R.id.optionLvTxt3);
                break;
            }
            case 3: {
                n = getLv(data.vote4Number);
                optionBar = (ProgressBar) findViewById(R.id.optionBar4);
                RadioButton button = (RadioButton) findViewById(R.id.optionChec4);
                tvTxt = (TextView) findViewById(R.id.optionLvTxt4);
                break;
            }
        }
        if (isAnim) {
            ObjectAnimator anim = ObjectAnimator.ofInt(optionBar, "progress", 0, (int) n);
            anim.setDuration(800);
            anim.start();
        } else {
            optionBar.setProgress((int) n);
        }
        if (n > 0) {
            tvTxt.setText((int) n + "%");
        }
    }

    /**
     * Adds one local vote to the option at index, so getLv reflects the accepted vote without a
     * reload. An index outside 0 to 3 changes nothing.
     */
    public void updateVollNum(int index) {
        switch (index) {
            case 0:
                data.vote1Number++;
                break;
            case 1:
                data.vote2Number++;
                break;
            case 2:
                data.vote3Number++;
                break;
            case 3:
                data.vote4Number++;
                break;
        }
    }

    /**
     * Checks the radio button of the given option, and any index outside 0 to 3 falls back to the
     * first one, so 7 checks option one. Buttons are only ever checked here; the reset in setData
     * is what clears them.
     */
    public void setChoosePollIndex(int index) {
        RadioButton cbox = null;
        switch (index) {
            case 0: {
                cbox = (RadioButton) findViewById(R.id.optionChec1);
                break;
            }
            case 1: {
                cbox = (RadioButton) findViewById(R.id.optionChec2);
                break;
            }
            case 2: {
                cbox = (RadioButton) findViewById(R.id.optionChec3);
                break;
            }
            case 3: {
                cbox = (RadioButton) findViewById(R.id.optionChec4);
                break;
            }
            default: {
                cbox = (RadioButton) findViewById(R.id.optionChec1);
                break;
            }
        }
        cbox.setChecked(true);
    }

    /**
     * Handles a tap on an option. After voting, a tap opens the voter list only for options with
     * at least one vote, passing the post id, the option's percentage, its name and its index.
     * Before voting, the choice is sent to the server, and the view changes only in the callback.
     */
    public void voll(int index, int vollNum, String vollName) {
        if (data == null) return;
        if (data.voted) {
            if (vollNum > 0) {
                Intent intent = new Intent(mContext, UserPollListActivity.class);
                intent.putExtra("pid", data.postId);
                intent.putExtra("pnum", (int) getLv(vollNum));
                intent.putExtra("pname", vollName);
                intent.putExtra("pIndex", index);
                mContext.startActivity(intent);
            }
        } else
            RestHttpClient.vote(data.postId, index, new OnJsonResultListener<ResultGoalPost>() {
                @Override
                public void onSuccess(ResultGoalPost input) {
                    // The server's voteIndex, not the tapped index, decides which count is raised
                    // and which button is checked.
                    data.voted = true;
                    data.votedIndex = input.voteIndex;
                    updateVollNum(input.voteIndex);
                    setChoosePollIndex(input.voteIndex);
                    updateAllProgressBar(true);
                    // When the server reports done, a local achievement record with the goal id
                    // and the current date is stored unsynced, and a GoalFinishedEvent is posted
                    // on the default EventBus.
                    if (input.done) {
                        GoalAchievementRecord record = new GoalAchievementRecord();
                        record.setLocalGoalId(0L);
                        record.setGoalId(data.goalId);
                        record.setFinishDate(new Date());
                        record.setSync(false);
                        DBHelper.getInstance().insertGoalAchievement(record);

                        EventBus.getDefault().post(new GoalFinishedEvent(true, false));
                    }
                    Toast.makeText(mContext, "恭喜你，投票成功！！", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFailure(int errorCode) {
                    // On failure nothing in data changes, so the post stays unvoted and can be
                    // tapped again.
                    Toast.makeText(mContext, "投票失败，请稍后重试！", Toast.LENGTH_SHORT).show();
                }
            });

    }

    // percentage of all votes that the given count represents
    public float getLv(float l) {
        // Example: counts of 3, 1, 0 and 0 give a total of 4, so a count of 3 returns 75 and a
        // count of 1 returns 25. Callers truncate the result to int.
        if (data == null) return 0;
        int maxN = data.vote1Number + data.vote2Number + data.vote3Number + data.vote4Number;
        return ((l / maxN) * 100);
    }

    /**
     * Asks for confirmation first: only the positive button calls delePost, and both buttons
     * dismiss the dialog.
     */
    private void openDiaogUi() {
        new AlertDialog.Builder(getContext())
                .setTitle("删除帖子纪录")
                .setIcon(null)
                .setMessage("确定要删除这条帖子吗?")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        delePost();
                        dialog.cancel();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).create().show();
    }

    private void delePost() {

        // On success the handler receives a message with what set to 1 and the deleted post as
        // obj. A failure is only logged, and the row is left as it is.
        RestHttpClient.deletePost(data.postId, new OnJsonResultListener<ResultNull>() {
            @Override
            public void onSuccess(ResultNull input) {
                if (mHandler != null) {
                    Message message = mHandler.obtainMessage();
                    message.what = 1;
                    message.obj = data;
                    mHandler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(int errorCode) {
                ULog.log("error");
            }
        });
    }

}
