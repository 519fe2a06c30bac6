/*
 * A chat input bar with a text field, a send button and a picture button, which hands each
 * finished message to a Handler supplied through setSendMsgCallBackHandler as a MsgVo; until that
 * Handler is set, pressing send does nothing. A picture is picked from the dialog in
 * showChoosePicDialog as today's latest photo, a gallery pick or a camera shot. The result comes
 * back through onActivityResult, passes through CropImageActivity in startPhotoZoom, and is stored
 * as chooseUri by callChoosePic. On send with a picture, the upload token is fetched once and
 * cached in UConfig, the file goes up through the qiniu IO.putFile call, and the returned hash
 * becomes the picture URL given to sendMsg. Text-only messages skip the upload and are sent at
 * once.
 */
package com.velmenia.utracker.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.qiniu.auth.JSONObjectRet;
import com.qiniu.io.IO;
import com.qiniu.io.PutExtra;
import com.velmenia.utracker.ErrorCode;
import com.velmenia.utracker.R;
import com.velmenia.utracker.RestHttpClient;
import com.velmenia.utracker.UConfig;
import com.velmenia.utracker.activity.CropImageActivity;
import com.velmenia.utracker.interfaces.OnJsonResultListener;
import com.velmenia.utracker.manager.SoundManager;
import com.velmenia.utracker.ui.item.ProgressInfoItem;
import com.velmenia.utracker.ui.item.UImageView;
import com.velmenia.utracker.utils.ULog;
import com.velmenia.utracker.utils.UUtils;
import com.velmenia.utracker.vo.ImageInfoVo;
import com.velmenia.utracker.vo.MsgVo;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ChatBoxFragment extends Fragment {

    protected TextView sendBtn = null;
    protected ImageView picBtn = null;
    protected EditText msgTxt = null;
    protected Handler sendMsgCallBackHandler = null;

    /**
     * Cropped picture that will go out with the next message; null means the next send is text
     * only, and sendMsg or the dialog's delete option resets it to null.
     */
    protected Uri chooseUri = null;
    /**
     * File the camera writes its shot into; showChoosePicDialog gives it a fresh random name each
     * time the dialog opens.
     */
    protected Uri cameraUri = null;
    /**
     * File the cropper saves into, also renamed on each dialog opening; callChoosePic falls back
     * to it when no uri is given.
     */
    protected Uri photoUri = null;
    protected Context context;
    protected ProgressInfoItem progressBar;
    protected Fragment mFragment;

    protected View.OnClickListener onClickSendMsgHandler = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            onClickSendMsg();
        }
    };

    private View.OnClickListener onClickEditFocusListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
        }
    };

    protected View.OnClickListener onChoosePicHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showChoosePicDialog();
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.chat_component_item, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        context = getActivity();
        // The dialog's listeners start activities through mFragment, so their results arrive in
        // this fragment's onActivityResult and not only in the host activity.
        mFragment = this;

        sendBtn = (TextView) view.findViewById(R.id.sendBtn);
        msgTxt = (EditText) view.findViewById(R.id.msgTxt);
        picBtn = (ImageView) view.findViewById(R.id.menu_pic);

        sendBtn.setOnClickListener(onClickSendMsgHandler);
        picBtn.setOnClickListener(onChoosePicHandler);
        msgTxt.setOnClickListener(onClickEditFocusListener);

        progressBar = (ProgressInfoItem) view.findViewById(R.id.pbar);
        // The progress bar stays hidden with an empty message until a send starts.
        progressBar.setBarMsg("");
        progressBar.hide();
    }


    /**
     * The whole method does nothing while sendMsgCallBackHandler is null, because sendMsg posts to
     * that Handler without checking it.
     */
    public void onClickSendMsg() {

        if (sendMsgCallBackHandler != null) {
            String msg = msgTxt.getText().toString();
            // The blank check runs only for text without a picture and only when isMsgEmpty
            // returns false, as in this class; for example "   " trims to "", shows the chat hint
            // toast and returns before the button is disabled. The trimmed text is used only for
            // this check, because sendMsg reads the field again.
            if ((chooseUri == null) && !isMsgEmpty()) {
                msg = msg.trim();
                if (msg.equals("") || msg.length() <= 0) {
                    Toast.makeText(context, R.string.chat_hint, Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            Toast.makeText(context, "发布中...", Toast.LENGTH_SHORT).show();
            // Send stays unclickable until the token or upload callbacks enable it again.
            setSendButtonEnabled(false);
            progressBar.show();
            // The token is kept in static UConfig.QINIU_UPLOAD_TOKEN, so only the first picture
            // send pays for the token request and later sends upload straight away.
            if (chooseUri != null) {
                //send pic
                if (UConfig.QINIU_UPLOAD_TOKEN != null) {
                    uploadPictureFile(chooseUri);
                } else {
                    RestHttpClient.getUploadToken(new OnJsonResultListener<String>() {

                        @Override
                        public void onSuccess(String mdata) {
                            UConfig.QINIU_UPLOAD_TOKEN = mdata;
                            uploadPictureFile(chooseUri);
                        }

                        @Override
                        public void onFailure(int errorCode) {
                            // On a token failure the button and progress bar are restored and the
                            // error code is shown; chooseUri is kept, so a second press retries.
                            setSendButtonEnabled(true);
                            progressBar.hide();
                            ErrorCode.showErrorMsg(context, errorCode);
                        }

                    });

                }
            } else {
                // Text needs no network step here, so the bar is hidden and the button re-enabled
                // before sendMsg posts the message synchronously.
                progressBar.hide();
                setSendButtonEnabled(true);
                sendMsg(null);
            }
        }
    }


    /**
     * Hook for onClickSendMsg: false here means blank text is rejected, and a subclass that
     * returns true lets it through.
     */
    protected boolean isMsgEmpty() {
        return false;
    }

    public void setSendMsgCallBackHandler(Handler handler) {
        this.sendMsgCallBackHandler = handler;
    }


    /**
     * The file is uploaded under IO.UNDEFINED_KEY with empty extra params, and onProcess ignores
     * progress, so the bar shows no percentage.
     */
    protected void uploadPictureFile(Uri uri) {
        PutExtra extra = new PutExtra();
        extra.params = new HashMap<String, String>();
        IO.putFile(context, UConfig.QINIU_UPLOAD_TOKEN, IO.UNDEFINED_KEY, uri, extra,
            new JSONObjectRet() {
                @Override
                public void onProcess(long current, long total) {
                }

                @Override
                public void onSuccess(JSONObject resp) {
                    // If the response has no "hash" field the default is "", and the URL becomes
                    // just the fixed host prefix.
                    String hash = resp.optString("hash", "");
                    String fileUrl = "http://images.cdn.example/" + hash;
                    setSendButtonEnabled(true);
                    progressBar.hide();
                    sendMsg(fileUrl);
                }

                @Override
                public void onFailure(java.lang.Exception ex) {
                    // A failed upload skips sendMsg, so the typed text and chooseUri stay in place
                    // for another try.
                    setSendButtonEnabled(true);
                    progressBar.hide();
                    Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
                }

            });
    }

    public void setShowImage(int visibilty) {
        picBtn.setVisibility(visibilty);
    }

    /**
     * Callers must have checked sendMsgCallBackHandler for null first. The text is read before the
     * field is cleared, and picUrl goes into chooseIcon, null for a text-only message. Afterwards
     * chooseUri and the picture icon are reset, so the next message starts without a picture.
     */
    protected void sendMsg(String picUrl) {
        SoundManager.getInstance().playEffect(SoundManager.MESSAGE_SEND_EFFECT);
        ULog.log("sendMsg" + picUrl);
        String msg = msgTxt.getText().toString();
        msgTxt.getText().clear();
        Message sMsg = sendMsgCallBackHandler.obtainMessage();
        MsgVo vo = new MsgVo();
        vo.msg = msg;
        vo.shareToWeixin = false;
        vo.chooseIcon = picUrl;
        sMsg.obj = vo;
        sendMsgCallBackHandler.sendMessage(sMsg);
        UUtils.hideSoftInput(getActivity(), getView());
        sendBtn.setFocusable(true);
        chooseUri = null;
        picBtn.setImageResource(R.drawable.u_chat_pic_norm_bg);
        msgTxt.setText("");
    }

    public void showChoosePicDialog() {
        // Math.random() * 10000 is a double, so the names have a fractional part, as in
        // temp_1234.5678.png; photoUri inserts "100000" before the extension.
        cameraUri = Uri.fromFile(new File(Environment
            .getExternalStorageDirectory(), "temp_"
            + Math.random() * 10000 + ".png"));
        photoUri = Uri.fromFile(new File(Environment
            .getExternalStorageDirectory(), "temp_"
            + Math.random() * 10000 + "100000" + ".png"));

        CharSequence[] items;
        // The listener checks chooseUri again when an item is tapped, and the item index means the
        // position in whichever array was built here.
        if (chooseUri != null) {
            items = new CharSequence[]{"查看图片", "删除图片"};
        } else {
            items = new CharSequence[]{"最新照片", "相册", "拍照"};
        }

        AlertDialog dlg = new AlertDialog.Builder(context).setTitle("选择照片").setItems(items, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int item) {
                //这里item是根据选择的方式,
                if (chooseUri == null) {
                    switch (item) {
                        case 0:
                            //最新照片
                            List<ImageInfoVo> lists = UUtils.getImagesAtDay(context, new Date());
                            if (lists != null && lists.size() > 0) {
                                ImageInfoVo vo = lists.get(lists.size() - 1);
                                Uri uri = Uri.parse(UConfig.SRC_FILE_HEAD + vo.imagePath);
                                startPhotoZoom(uri);
                            } else {
                                Toast.makeText(context,
                                    ErrorCode.getCodeMsg(ErrorCode.MSG_TYPE_ERROR_102),
                                    Toast.LENGTH_SHORT).show();
                            }
                            break;
                        case 1:
                            // The gallery pick returns under RESULT_LOAD_IMAGE, and
                            // onActivityResult crops the uri it returns.
                            Intent intent = new Intent("android.intent.action.PICK", null);
                            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                            mFragment.startActivityForResult(intent, UConfig.RESULT_LOAD_IMAGE);
                            break;
                        case 2:
                            // 调用拍照
                            Intent cameraintent = new Intent(
                                "android.media.action.IMAGE_CAPTURE");
                            // The camera writes into cameraUri and not into the result Intent,
                            // which is why the RESULT_CAMERA_IMAGE branch passes null to
                            // startPhotoZoom.
                            cameraintent.putExtra(MediaStore.EXTRA_OUTPUT,
                                cameraUri);
                            mFragment.startActivityForResult(cameraintent, UConfig.RESULT_CAMERA_IMAGE);
                            break;

                    }
                } else {
                    switch (item) {
                        case 0:
                            // Opens the chosen picture in a UImageView using the path string from
                            // UUtils.formatUri.
                            UImageView view = new UImageView(context, null);
                            String formatUri = UUtils.formatUri(context, chooseUri);
                            view.show(null, formatUri);
                            break;
                        case 1:
                            //clear chooseUri
                            chooseUri = null;
                            picBtn.setImageResource(R.drawable.u_chat_pic_norm_bg);
                            break;
                    }
                }
            }
        }).create();
        dlg.show();
    }


    /**
     * A null uri falls back to cameraUri, which covers the camera path; if both are null no
     * cropper starts. The cropper gets the source as a path string and saves into photoUri, which
     * callChoosePic later reads.
     */
    public void startPhotoZoom(Uri uri) {
        if (uri == null) {
            uri = cameraUri;
        }
        if (uri != null) {
            Intent intent = new Intent(context, CropImageActivity.class);
            final String path = UUtils.formatUri(context, uri);
            intent.putExtra("path", path);
            intent.putExtra("save", photoUri);
            mFragment.startActivityForResult(intent, UConfig.RESULT_CLIP_IMAGE);
        }
    }

    /**
     * Only clickability changes, so the button does not look disabled while a send is in progress.
     */
    public void setSendButtonEnabled(boolean enabled) {
        sendBtn.setClickable(enabled);
    }

    /**
     * A null uri falls back to photoUri, the cropper's output; when both are null a no-picture
     * toast is shown and chooseUri keeps its old value.
     */
    public void callChoosePic(Uri uri) {
        if (uri == null) {
            uri = photoUri;
        }
        if (uri == null) {
            Toast.makeText(context, "没有图片", Toast.LENGTH_SHORT).show();
        } else {
            picBtn.setImageResource(R.drawable.u_chat_pic_selete_bg);
            chooseUri = uri;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Branches on requestCode and on whether data is present; resultCode is not read. Request
        // code 6709 is treated like a crop result with data, but with no toast when data is null.
        switch (requestCode) {
            case UConfig.RESULT_LOAD_IMAGE:
                // startPhotoZoom
                if (data != null && data.getData() != null) {
                    startPhotoZoom(data.getData());
                }
                break;
            case UConfig.RESULT_CAMERA_IMAGE:
                //camera
                startPhotoZoom(null);
                break;
            case UConfig.RESULT_CLIP_IMAGE:
                // The crop result's own data is not used, because callChoosePic(null) takes the
                // picture from photoUri.
                if (data != null) callChoosePic(null);
                else Toast.makeText(context, "图片丢失了:(", Toast.LENGTH_SHORT).show();
                break;
            case 6709: // 成功
                if (data != null) callChoosePic(null);
                break;
        }
    }

}
