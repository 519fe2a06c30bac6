/*
 * Builds a poll for one goal and posts it to the server, optionally with a picture. The goal id
 * comes from the launching intent's "gid" extra, and the send button runs a chain: isSendPoll
 * validates the fields, sendPollPic either uploads the chosen picture first or goes straight on,
 * and sendPollMsg publishes the poll. When a picture is uploaded, sendPicCallHandler receives the
 * upload result and calls sendPollMsg with it. Picture picking and cropping are handed to
 * ChoosePictureProxy, which onActivityResult drives as the gallery, camera and crop screens
 * return.
 */
package com.velmenia.utracker.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.soundcloud.android.crop.Crop;
import com.velmenia.utracker.DBHelper;
import com.velmenia.utracker.R;
import com.velmenia.utracker.RestHttpClient;
import com.velmenia.utracker.UConfig;
import com.velmenia.utracker.dao.GoalAchievementRecord;
import com.velmenia.utracker.interfaces.OnJsonResultListener;
import com.velmenia.utracker.proxy.ChoosePictureProxy;
import com.velmenia.utracker.ui.item.ProgressInfoItem;
import com.velmenia.utracker.vo.ResultGoalPost;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Screen that collects a poll title, two to four options and an optional image, then finishes with
 * RESULT_UPDATE_POST once the server accepts the poll.
 */
public class PollActivity extends Activity {
    private TextView sendBtn;
    private EditText pollTitleTxt;
    private EditText optionTxt1;
    private EditText optionTxt2;
    private EditText optionTxt3;
    private EditText optionTxt4;
    private ImageView picBtn;
    /**
     * Goal the poll is posted to; init sets it from the intent, where -1 marks a missing extra.
     */
    private int toGid = 0;

    /**
     * For choose photo and resize
     */
    private ChoosePictureProxy choosePictureProxy;

    /**
     * Shown while the upload and publish are running, and hidden again on either outcome of the
     * publish call.
     */
    private ProgressInfoItem progressBar;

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
        this.setContentView(R.layout.poll_main);
        init();
    }

    /**
     * Init UI.
     */
    private void init() {
        // A negative id makes init return before any view is looked up or any listener set, so the
        // button and picture handlers are never attached.
        toGid = this.getIntent().getIntExtra("gid", -1);
        if (toGid < 0) {
            return;
        }

        pollTitleTxt = (EditText) findViewById(R.id.pollTitleTxt);
        optionTxt1 = (EditText) findViewById(R.id.optionTxt1);
        optionTxt2 = (EditText) findViewById(R.id.optionTxt2);
        optionTxt3 = (EditText) findViewById(R.id.optionTxt3);
        optionTxt4 = (EditText) findViewById(R.id.optionTxt4);
        picBtn = (ImageView) findViewById(R.id.menu_pic);
        sendBtn = (TextView) findViewById(R.id.sendBtn);

        // The proxy gets the picture button and the root layout so it can run the choose, crop and
        // preview steps itself and keep the chosen image in chooseUri.
        choosePictureProxy = new ChoosePictureProxy(this, picBtn, (ViewGroup) findViewById(R.id.mianLayout));

        progressBar = (ProgressInfoItem) this.findViewById(R.id.pbar);
        // Starts with an empty message and hidden, so the bar only appears once sending begins.
        progressBar.setBarMsg("");
        progressBar.hide();

        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is sent unless validation passes; each failure has already shown its own
                // toast.
                if (isSendPoll()) {
                    sendPollPic();
                }
            }
        });

        // The proxy's handler opens the picture chooser, whose results come back through
        // onActivityResult.
        picBtn.setOnClickListener(choosePictureProxy.onChoosePicHandler);
    }

    /**
     * Checks fields in order and stops at the first problem: title, first option, second option,
     * then the gap rule for options three and four.
     */
    private Boolean isSendPoll() {
        if (pollTitleTxt.getText().toString().equals("")) { // 标题不能为空
            Toast.makeText(PollActivity.this, "还是写个投票的主题吧！",
                    Toast.LENGTH_SHORT).show();
            return false;
        } else if (optionTxt1.getText().toString().equals("")) { // 第一项不能为空
            Toast.makeText(PollActivity.this, "第一个选项不能为空！",
                    Toast.LENGTH_SHORT).show();
            return false;
        } else if (optionTxt2.getText().toString().equals("")) { // 第二项不能为空
            Toast.makeText(PollActivity.this, "第二个选项不能为空！",
                    Toast.LENGTH_SHORT).show();
            return false;
        } else if (optionTxt3.getText().toString().equals("") && !optionTxt4.getText().toString().equals("")) {
            Toast.makeText(PollActivity.this, "第三个选项不能为空！",
                    Toast.LENGTH_SHORT).show();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Call this method to send poll picture files to server.
     */
    private void sendPollPic() {
        // A chosen picture is uploaded first, and the poll is published later from
        // sendPicCallHandler; without a picture the poll is published at once with a null picture.
        if (choosePictureProxy.chooseUri != null) {
            sendBtn.setEnabled(false);
            progressBar.show();
            Toast.makeText(this, "消息正在发送中...", Toast.LENGTH_SHORT).show();
            choosePictureProxy.uploadPictureFileToQiniu(choosePictureProxy.chooseUri, sendPicCallHandler);
        } else { // call send message to RestServer.
            sendBtn.setEnabled(false);
            progressBar.show();
            Toast.makeText(this, "消息正在发送中...", Toast.LENGTH_SHORT).show();
            sendPollMsg(null);
        }
    }

    /**
     * 调用库发送投票
     */
    private void sendPollMsg(String picStr) {
        // The first two options are always included and options three and four only when
        // non-empty, so the list has two to four entries, e.g. ["x","y","z"] when only option four
        // is blank.
        List<String> optionList = new ArrayList<String>();
        optionList.add(optionTxt1.getText().toString());
        optionList.add(optionTxt2.getText().toString());
        if (!optionTxt3.getText().toString().equals("")) {
            optionList.add(optionTxt3.getText().toString());
        }
        if (!optionTxt4.getText().toString().equals("")) {
            optionList.add(optionTxt4.getText().toString());
        }
        // Sends the goal id, title, picture result string (null without a picture) and the
        // options; the listener restores the button and bar in both outcomes.
        RestHttpClient.publishGoalPost(toGid, pollTitleTxt.getText().toString(), picStr, optionList, new OnJsonResultListener<ResultGoalPost>() {
            @Override
            public void onSuccess(ResultGoalPost input) {
                sendBtn.setEnabled(true);
                progressBar.hide();
                Toast.makeText(PollActivity.this, "创建投票成功！", Toast.LENGTH_SHORT).show();
                sendBtn.setEnabled(true);

                //插入目标完成记录,标记为未同步
                if (input.done) {
                    // A local achievement row with local id 0, today's date and sync false is
                    // stored only when the server reports the goal as done.
                    GoalAchievementRecord record = new GoalAchievementRecord();
                    record.setLocalGoalId(0L);
                    record.setGoalId(toGid);
                    record.setFinishDate(new Date());
                    record.setSync(false);
                    DBHelper.getInstance().insertGoalAchievement(record);
                }

                // The caller receives the "done" flag together with RESULT_UPDATE_POST, and the
                // activity closes only on success.
                Intent intent = new Intent();
                intent.putExtra("done", input.done);
                PollActivity.this.setResult(UConfig.RESULT_UPDATE_POST, intent);
                finish();
            }

            @Override
            public void onFailure(int errorCode) {
                // On failure the screen stays open with its input kept, and the send button works
                // again for a retry.
                sendBtn.setEnabled(true);
                progressBar.hide();
                Toast.makeText(PollActivity.this, "创建投票失败，请稍后重试！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Receives the picture upload result; only UPLOAD_PIC_SUCCESS is acted on, and its string
     * payload becomes the picture argument of sendPollMsg.
     */
    private Handler sendPicCallHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ChoosePictureProxy.UPLOAD_PIC_SUCCESS:
                    String qiniuRetStr = (String) msg.obj;
                    sendPollMsg(qiniuRetStr);
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Routes returning picker screens back into the proxy: a gallery pick or camera shot goes
        // on to zooming, and a finished clip or crop goes on to callChoosePic.
        switch (requestCode) {
            case UConfig.RESULT_LOAD_IMAGE:
                if (data != null && data.getData() != null) {
                    choosePictureProxy.startPhotoZoom(data.getData());
                }
                break;
            case UConfig.RESULT_CAMERA_IMAGE:
                // The camera result carries no URI here, so the proxy is called with null.
                choosePictureProxy.startPhotoZoom(null);
                break;
            case UConfig.RESULT_CLIP_IMAGE:
                // A clip result without data means the image was not returned, and the user is
                // told so instead of the preview being updated.
                if (data != null) {
                    choosePictureProxy.callChoosePic(null);
                } else {
                    Toast.makeText(this, "图片丢失了:(", Toast.LENGTH_SHORT).show();
                }
                break;
            case Crop.REQUEST_CROP:
                if (data != null) {
                    choosePictureProxy.callChoosePic(null);
                }
                break;
        }
    }
}
