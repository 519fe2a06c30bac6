/*
 * Shows the top cell of a goal's detail screen. For a goal stored in DBHelper it shows a progress
 * ring, a description and this week's count; for a goal known only from its GoalVo it shows a logo
 * and a description. setData builds a GoalAchievement for today and keeps it in mAchievement,
 * which updateStatus reads again, so setData must run before updateStatus, refreshData or a click
 * on the ring. If the goal is not automatic, a click on the ring either opens QR scanning or saves
 * a check-in locally and then reports it through RestHttpClient. For QR-code goals, messages from
 * the shared USocket are parsed and passed to socketCallHandler, and a "qr/change" message swaps
 * the ring for a generated QR image.
 */
package com.velmenia.utracker.ui.goal;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.ui.CaptureActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.velmenia.utracker.DBHelper;
import com.velmenia.utracker.ErrorCode;
import com.velmenia.utracker.R;
import com.velmenia.utracker.RestHttpClient;
import com.velmenia.utracker.UConfig;
import com.velmenia.utracker.USocket;
import com.velmenia.utracker.activity.OneGoalDetailsActivity;
import com.velmenia.utracker.dao.Goal;
import com.velmenia.utracker.dao.GoalAchievementRecord;
import com.velmenia.utracker.events.GoalFinishedEvent;
import com.velmenia.utracker.events.GoalSequenceChangedEvent;
import com.velmenia.utracker.goal.GoalAchievement;
import com.velmenia.utracker.goal.GoalFactory;
import com.velmenia.utracker.interfaces.OnJsonResultListener;
import com.velmenia.utracker.interfaces.OnSocketListener;
import com.velmenia.utracker.ui.view.ColorPickerDialogView;
import com.velmenia.utracker.ui.view.GoalProgressView;
import com.velmenia.utracker.utils.ULog;
import com.velmenia.utracker.utils.UUtils;
import com.velmenia.utracker.vo.AchievableGoalVo;
import com.velmenia.utracker.vo.GoalVo;
import com.velmenia.utracker.vo.IData;
import com.velmenia.utracker.vo.IVo;
import com.velmenia.utracker.vo.MsgVo;
import com.velmenia.utracker.vo.PackageNameLabelVo;
import com.velmenia.utracker.vo.ResultNull;

import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.Hashtable;

/**
 * GoalTopCellFactory returns this view for every goal type that has no cell of its own, so it
 * implements IGoalTopCell as well as IData.
 */
public class GoalDetailsTopCellItemView extends RelativeLayout implements IData, IGoalTopCell {
    /**
     * Set by setData; refreshData, updateStatus and the ring click read its goalId, so setData
     * must come first.
     */
    private GoalVo data;

    private Handler mHandler;

    private TextView mDescription;
    private GoalProgressView mProgressView;

    private ImageView mLogo;

    private RelativeLayout mWeekStats;

    /**
     * Built by setData for the date of that call and reused, not rebuilt, by updateStatus.
     */
    private GoalAchievement mAchievement;
    private ColorPickerDialogView dialog;
    private Context mContext;
    /**
     * The socket listener of a type 10 goal, replaced on each setData and removed when the view
     * leaves its window.
     */
    private OnSocketListener socketListener;

    /**
     * The no-argument Handler constructor binds to the looper of the thread that created this
     * view, so handleMessage shows the Toast and changes the views on that thread.
     */
    private Handler socketCallHandler = new Handler() {
        public void handleMessage(Message msg) {
            MsgVo vo = (MsgVo) msg.obj;
            // Only "qr/change" does anything here, and its msg field is the text to encode.
            if (vo.c.equals("qr/change")) {
                Toast.makeText(mContext, "generating... ", Toast.LENGTH_SHORT).show();
                generateQrCodeImage(vo.msg);
            }
        }
    };

    public GoalDetailsTopCellItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    private void init() {
        final LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        // Attaching the layout to this view is what lets the findViewById calls below find its
        // children.
        layoutInflater.inflate(R.layout.one_goal_details_top_cell, this);
        mProgressView = (GoalProgressView) findViewById(R.id.goal_view);
        mLogo = (ImageView) findViewById(R.id.iv_goal_logo);
        mWeekStats = (RelativeLayout) findViewById(R.id.ll_week_stats);
        mDescription = (TextView) findViewById(R.id.tv_description);
    }

    @Override
    public void setData(final IVo vo) {
        if (vo != null) {
            // The cast expects a GoalVo; any other IVo throws ClassCastException.
            data = (GoalVo) vo;
            // A goal found locally takes this branch; a null result means the goal is known only
            // from data and goes to the else branch.
            final Goal goal = DBHelper.getInstance().getGoalFromId(data.goalId);
            if (goal != null) {
                mAchievement = GoalFactory.createGoalAchievement(goal, new Date());
                float percent = mAchievement.getCompletePercent();

                mProgressView.setPercent(percent);
                mProgressView.setColor(mAchievement.backgroundColor());
                mProgressView.setIncompleteLogo(mAchievement.backgroundLogo());
                mProgressView.setMiddleText(mAchievement.getMiddleProgressDescription());
                mProgressView.setBottomText(mAchievement.getBottomText());
                mDescription.setText(Html.fromHtml(mAchievement.getAchievementDescription()));
                if (goal.getType() == UConfig.GOAL_TYPE_STEPS) {
                    float step = goal.getValue1() * percent;
                    Float f = new Float(step);
                    int stepValue = f.intValue();
                }

                // Only goals that are not automatic get a click on the ring that checks them in by
                // hand.
                if (!mAchievement.isAutomatic()) {
                    mProgressView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onClickGoalProgressIfNotAutomatic("我今天完成啦");
                        }
                    });
                    // The listener is added before the "leader" request is sent, so a reply that
                    // arrives at once is not lost. Each setData call on a type 10 goal replaces
                    // the listener it added before.
                    if (goal.getType() == UConfig.GOAL_TYPE_QR_CODE) {
                        USocket.getInstance().removeListen(socketListener);
                        socketListener = new OnSocketListener() {
                            @Override
                            public boolean onMessage(String dataJson) {
                                GsonBuilder builder = new GsonBuilder();
                                final Gson gson = builder.create();
                                // Every JSON message is parsed and posted to socketCallHandler,
                                // whatever its command.
                                MsgVo vo = gson.fromJson(dataJson, MsgVo.class);
                                Message msg = new Message();
                                msg.obj = vo;
                                socketCallHandler.sendMessage(msg);
                                // Only "qr/change" is taken here; the other listeners are
                                // asked for any other message.
                                return !"qr/change".equals(vo.c);
                            }
                        };
                        USocket.getInstance().addListen(socketListener);
                        // The leader request names this goal in toid.
                        MsgVo msgVo = new MsgVo();
                        msgVo.c = "leader";
                        msgVo.toid = data.goalId;
                        ULog.log("sending.. leader request");
                        USocket.getInstance().sendMsg(msgVo);
                    }
                }
                // This runs after mAchievement is set, which updateStatus needs.
                updateStatus(UConfig.GOAL_STATE_JOIN_ACHIEVE);
                // The goal's extra is read as a JSON array of PackageNameLabelVo, and its label
                // names are shown in a long Toast; any parse or null error is caught and only
                // printed.
                mDescription.setOnClickListener(new OnClickListener() {
                    public void onClick(View view) {
                        try {
                            GsonBuilder builder = new GsonBuilder();
                            final Gson gson = builder.create();
                            PackageNameLabelVo[] wrapper = gson.fromJson(goal.getExtra(), PackageNameLabelVo[].class);
                            String output = "";
                            // Each label is followed by a space, so the labels "A" and "B" give
                            // the text "A B ".
                            for (PackageNameLabelVo vo : wrapper) {
                                output += vo.labelName + " ";
                            }
                            Toast.makeText(mContext, output, Toast.LENGTH_LONG).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                // Without a local goal, week stats are hidden and the logo loads only for a
                // non-empty URL; mAchievement stays unset on this path.
                mWeekStats.setVisibility(View.GONE);
                if (data.logo != null && !data.logo.equals("")) {
                    ImageLoader.getInstance().displayImage(data.logo, mLogo, UConfig.attachedImgLoaderOptions);
                }
                GoalAchievement achievement = GoalFactory.createGoalAchievement(UUtils.convertGoalVoToGoal(data), new Date());
                mDescription.setText(Html.fromHtml(achievement.getAchievementDescription()));
            }
        }
    }

    @Override
    public void setCallHandler(Handler handler) {
        mHandler = handler;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removing the listener stops USocket from calling into this view once it has left its
        // window.
        if (socketListener != null) {
            USocket.getInstance().removeListen(socketListener);
        }
    }

    /**
     * Saves an achievement for now that is already marked as synced, with no server call, and then
     * refreshes the ring and the count.
     */
    public void refreshData() {
        GoalAchievementRecord record = new GoalAchievementRecord();
        record.setLocalGoalId(0L);
        record.setGoalId(data.goalId);
        record.setFinishDate(new Date());
        record.setSync(true);
        DBHelper.getInstance().insertGoalAchievement(record);
        updateStatus(UConfig.GOAL_STATE_JOIN_ACHIEVE);
    }

    /**
     * Encodes url as a square QR matrix 480dp wide, paints set modules black and the rest white,
     * then shows the image and hides the progress block; an empty url changes nothing.
     */
    private void generateQrCodeImage(String url) {
        try {
            if (url == null || "".equals(url) || url.length() < 1) {
                return;
            }
            int QR_WIDTH = UUtils.dip2px(mContext, 480), QR_HEIGHT = UUtils.dip2px(mContext, 480);
            QRCodeWriter writer = new QRCodeWriter();
            // 把输入的文本转为二维码
            Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
            // A UTF-8 character set lets non-ASCII text be encoded.
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            BitMatrix matrix = writer.encode(url, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);
            // 使用 ARGB_8888 图像质量最高
            Bitmap mBitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT, Bitmap.Config.ARGB_8888);
            // The pixels are stored row by row to match the QR_WIDTH stride passed to setPixels;
            // if QR_WIDTH were 960, x=3, y=2 would land at index 2*960+3 = 1923.
            int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
            for (int y = 0; y < QR_HEIGHT; y++) {
                for (int x = 0; x < QR_WIDTH; x++) {
                    if (matrix.get(x, y)) {
                        pixels[y * QR_WIDTH + x] = 0xff000000;
                    } else {
                        pixels[y * QR_WIDTH + x] = 0xffffffff;
                    }
                }
            }
            mBitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
            ImageView imageView = (ImageView) findViewById(R.id.iv_qr_image);
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageBitmap(mBitmap);
            RelativeLayout rl_progress = (RelativeLayout) findViewById(R.id.rl_goal_progress);
            rl_progress.setVisibility(View.GONE);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks the goal in by hand: it stops if the goal was already achieved today, opens the
     * scanner for QR goals, and otherwise saves a record and reports it to the server.
     */
    private void onClickGoalProgressIfNotAutomatic(String comment) {
        final int goalId = data.goalId;
        //check if this goal is achieved today
        if (DBHelper.getInstance().isThisGoalAchievedToday(goalId, new Date())) {
            Toast.makeText(mContext, "已经完成了，不用再签到了哦", Toast.LENGTH_SHORT).show();
        } else {
            final Goal goal = DBHelper.getInstance().getGoalFromId(data.goalId);
            // The cast needs mContext to be a OneGoalDetailsActivity; the scan is started for the
            // result code RESULT_QR_CODE, and no record is written here.
            if (goal.getType() == UConfig.GOAL_TYPE_QR_CODE) {
                //开启二维码拍照扫描
                OneGoalDetailsActivity activity = (OneGoalDetailsActivity) mContext;
                Intent intent = new Intent(mContext, CaptureActivity.class);
                activity.startActivityForResult(intent, UConfig.RESULT_QR_CODE);
                return;
            } else {
                // When goalCheckOnce returns false, only the display is refreshed and no record is
                // saved.
                boolean done = GoalTopHandClickCell.goalCheckOnce(goal);
                if (!done) {
                    updateStatus(UConfig.GOAL_STATE_JOIN_ACHIEVE);
                    return;
                }
            }
            // The record is saved as unsynced before the request, so the check-in stays in the
            // local store even if the request never succeeds.
            final GoalAchievementRecord record = new GoalAchievementRecord();
            record.setLocalGoalId(0L);
            record.setGoalId(goal.getGoalId());
            record.setFinishDate(new Date());
            record.setComment(comment);
            record.setSync(false);
            DBHelper.getInstance().insertGoalAchievement(record);
            // A to-do goal is removed once it has been checked in.
            if (goal.getType() == UConfig.GOAL_TYPE_TODO) {
                removeTodoGoal(goal);
            }
            RestHttpClient.achieveGoal(goalId, comment, "", new OnJsonResultListener<AchievableGoalVo>() {
                @Override
                public void onSuccess(AchievableGoalVo avo) {
                    // Only a successful reply marks the stored record as synced and refreshes the
                    // cell.
                    record.setSync(true);
                    DBHelper.getInstance().updateGoalAchievement(record);
                    updateStatus(UConfig.GOAL_STATE_JOIN_ACHIEVE);
                    refreshPosts();
                    EventBus.getDefault().post(new GoalFinishedEvent(true, false));
                }

                @Override
                public void onFailure(int errorCode) {
                }
            });
        }
    }

    /**
     * Deletes the goal locally first, then quits it on the server; a failed request shows an
     * error, but the local deletion stands.
     */
    public void removeTodoGoal(final Goal goal) {
        DBHelper.getInstance().removeGoal(goal);
        final int goalId = goal.getGoalId();
        RestHttpClient.quitGoal(goalId, new OnJsonResultListener<ResultNull>() {
            @Override
            public void onSuccess(ResultNull resultNull) {
                EventBus.getDefault().post(new GoalSequenceChangedEvent(false, true, goalId, -1));
            }

            @Override
            public void onFailure(int errorCode) {
                ErrorCode.showErrorMsg(mContext, errorCode);
            }
        });
    }

    private void refreshPosts() {
    }


    /**
     * goalStatus is not used here. This needs data and mAchievement set by setData for a locally stored
     * goal.
     */
    @Override
    public void updateStatus(int goalStatus) {
        // Zero achievements this week shows a text message instead of "0"; any other count is
        // shown as a number.
        int goalId = data.goalId;
        int count = DBHelper.getInstance().getAchievedCountThisWeek(goalId);
        TextView descriptionCount = (TextView) findViewById(R.id.tv_complete_count);
        if (count == 0) {
            descriptionCount.setText("本周还没有完成任务，努力哦~");
        } else {
            descriptionCount.setText(Integer.toString(count));
        }
        float percent = mAchievement.getCompletePercent();
        mProgressView.setPercent(percent);
        mProgressView.setMiddleText(mAchievement.getMiddleProgressDescription());
        mProgressView.setBottomText(mAchievement.getBottomText());
        mProgressView.invalidate();
        // Posts the sequence event with this goal's id after every refresh.
        EventBus.getDefault().post(new GoalSequenceChangedEvent(false, false, goalId, -1));
    }

    @Override
    public void updateStep() {
    }
}
