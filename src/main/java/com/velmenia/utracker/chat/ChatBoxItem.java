/*
 * Chat input bar that collects text and an optional picture and hands the finished message to a
 * caller-supplied handler. A send click checks the text, then either posts at once or, when a
 * picture is pending, gets an upload token if none is cached, uploads the file and posts once the
 * upload returns. Picking a picture runs through a dialog that starts gallery, camera and crop
 * activities on the hosting Activity, whose result handling must call startPhotoZoom and then
 * callChoosePic. The pending picture lives in chooseUri, which decides the dialog's menu, whether
 * empty text is allowed and whether sending uploads first.
 */
package com.velmenia.utracker.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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

/**
 * 信息编辑聊天框组件
 */
public class ChatBoxItem extends RelativeLayout {
    /**
     * Cast to Activity to start the gallery, camera and crop screens, so this view must sit in an
     * Activity.
     */
    protected Context context;

    /**
     * 发送按钮
     */
    private TextView sendBtn = null;

    /**
     * 选择图片入口
     */
    private ImageView picBtn = null;

    /**
     * 输入框
     */
    private EditText msgTxt = null;

    /**
     * 发送消息回调句柄
     */
    private Handler sendMsgCallBackHandler = null;

    /**
     * 处理中的进度条
     */
    private ProgressInfoItem progressBar;

    /**
     * 选择的图片地址
     */
    private Uri chooseUri = null;
    /**
     * 拍摄后的图片地址
     */
    private Uri cameraUri = null;

    /**
     * 保存的照片地址
     */
    private Uri photoUri = null;


    /**
     * init looks up views by id in the inflated layout, so it has to run after inflation.
     */
    public ChatBoxItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.chat_component_item, this);
        init();
    }

    /**
     * Until this is set, send clicks do nothing; sendMsg posts a MsgVo to this handler.
     */
    public void setSendMsgCallBackHandler(Handler callBackHandler) {
        this.sendMsgCallBackHandler = callBackHandler;
    }

    public void setHint(String hint) {
        msgTxt.setHint(hint);
    }

    private void init() {
        sendBtn = (TextView) findViewById(R.id.sendBtn);
        this.msgTxt = (EditText) findViewById(R.id.msgTxt);
        picBtn = (ImageView) findViewById(R.id.menu_pic);

        sendBtn.setOnClickListener(this.onClickSendMsg);
        picBtn.setOnClickListener(this.onChoosePicHandler);
        msgTxt.setOnClickListener(this.onClickEditFocusListener);

        progressBar = (ProgressInfoItem) findViewById(R.id.pbar);
        progressBar.setBarMsg("");
        progressBar.hide();
    }


    /**
     * Text is required only when no picture is pending, so a picture can go out with an empty
     * caption. Example: an entry of three spaces trims to empty, shows the hint toast and returns
     * before the button is disabled.
     */
    private View.OnClickListener onClickSendMsg = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (sendMsgCallBackHandler != null) {
                String msg = msgTxt.getText().toString();
                if (chooseUri == null) {
                    msg = msg.trim();
                    if (msg.equals("") || msg.length() <= 0) {
                        Toast.makeText(context, R.string.chat_hint, Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                Toast.makeText(context, "发布中...", Toast.LENGTH_SHORT).show();
                // While the picture uploads, the button stays unclickable and the bar stays
                // visible. Upload success, upload failure and token failure each restore both.
                setSendButtonEnabled(false);
                progressBar.show();

                if (chooseUri != null) {
                    // The token is kept in a static UConfig field, so only the first picture
                    // upload in the process fetches one; later uploads reuse it.
                    if (UConfig.QINIU_UPLOAD_TOKEN != null) {
                        uploadPictureFile(chooseUri);
                    } else {
                        RestHttpClient.getUploadToken(new OnJsonResultListener<String>() {
                            @Override
                            public void onSuccess(String result) {
                                // Stored before uploading because uploadPictureFile reads the
                                // token from UConfig, not from this callback.
                                UConfig.QINIU_UPLOAD_TOKEN = result;
                                uploadPictureFile(chooseUri);
                            }

                            @Override
                            public void onFailure(int code) {
                                setSendButtonEnabled(true);
                                progressBar.hide();
                            }
                        });
                    }
                } else {

                    // Text-only messages need no network step here, so the button and bar are
                    // restored at once and the message is posted synchronously.
                    progressBar.hide();
                    setSendButtonEnabled(true);
                    sendMsg(null);
                }

            }
        }
    };


    /**
     * 编辑输入框焦点操作监听
     */
    private View.OnClickListener onClickEditFocusListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    /**
     * 图片点击方法句柄
     */
    private View.OnClickListener onChoosePicHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showChoosePicDialog();
        }
    };


    /**
     * 上传图片地址
     */
    private void uploadPictureFile(final Uri uri) {
        // Uploads without a chosen key, so the storage service names the file; the returned hash
        // appended to a fixed address prefix becomes the picture address passed to sendMsg. On
        // failure nothing is posted and chooseUri is kept, so pressing send again retries the
        // upload.
        PutExtra extra = new PutExtra();
        extra.params = new HashMap<String, String>();

        IO.putFile(context, UConfig.QINIU_UPLOAD_TOKEN, IO.UNDEFINED_KEY, uri, extra, new JSONObjectRet() {
            @Override
            public void onProcess(long current, long total) {

            }

            @Override
            public void onSuccess(JSONObject resp) {
                String hash = resp.optString("hash", "");
                String choosePhoto = "http://images.example/" + hash;

                setSendButtonEnabled(true);
                progressBar.hide();

                sendMsg(choosePhoto);

            }

            @Override
            public void onFailure(Exception ex) {
                setSendButtonEnabled(true);
                progressBar.hide();
            }
        });
    }

    /**
     * Takes a View visibility constant such as View.GONE to hide the picture entry.
     */
    public void setShowImage(int visiable) {
        picBtn.setVisibility(visiable);
    }

    /**
     * 发送消息
     */
    private void sendMsg(String photo) {
        // Reads the text before clearing it, so the posted MsgVo holds what was typed; photo is
        // null for text-only messages. Afterwards chooseUri and the picture icon are reset, so the
        // next send is text-only unless a new picture is chosen.
        SoundManager.getInstance().playEffect(SoundManager.MESSAGE_SEND_EFFECT);
        ULog.log("sendMsg" + photo);
        String msg = ChatBoxItem.this.msgTxt.getText().toString();
        ChatBoxItem.this.msgTxt.getText().clear();
        Message sMsg = sendMsgCallBackHandler.obtainMessage();

        MsgVo vo = new MsgVo();
        vo.msg = msg;
        vo.shareToWeixin = false;
        vo.chooseIcon = photo;
        sMsg.obj = vo;
        sendMsgCallBackHandler.sendMessage(sMsg);

        UUtils.hideSoftInput(context, ChatBoxItem.this);
        sendBtn.setFocusable(true);

        chooseUri = null;
        picBtn.setImageResource(R.drawable.u_chat_pic_norm_bg);
        msgTxt.setText("");
    }


    public void showChoosePicDialog() {
        // Each opening picks new random temp file names on external storage: cameraUri is where
        // the camera writes its photo and photoUri is where the crop screen saves its result.
        cameraUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp_" + Math.random() * 10000 + ".png"));
        photoUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp_" + Math.random() * 10000 + "100000" + ".png"));


        // The menu depends on whether a picture is pending, and the click handler below tests
        // chooseUri again so that which is read against the same item order.
        CharSequence[] items = null;
        if (chooseUri != null) {
            items = new CharSequence[]{"查看图片", "删除图片"};
        } else {
            items = new CharSequence[]{"最新照片", "相册", "拍照"};
        }
        AlertDialog dlg = new AlertDialog.Builder(context).setTitle("选择照片").setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (chooseUri == null) {
                    switch (which) {
                        case 0: {
                            // Takes the last entry of today's image list and sends it straight to
                            // cropping; with no image today, an error toast is shown instead.
                            List<ImageInfoVo> vo = UUtils.getImagesAtDay(context, new Date());
                            if (vo != null && vo.size() > 0) {
                                ImageInfoVo imageVo = vo.get(vo.size() - 1);
                                startPhotoZoom(Uri.parse(UConfig.SRC_FILE_HEAD + imageVo.imagePath));
                            } else {
                                Toast.makeText(context, ErrorCode.getCodeMsg(ErrorCode.MSG_TYPE_ERROR_102), Toast.LENGTH_SHORT).show();
                            }
                            break;
                        }
                        case 1: {
                            // Gallery and camera results arrive in the hosting Activity under
                            // these request codes; it has to pass them on to startPhotoZoom for
                            // cropping.
                            Intent i = new Intent(Intent.ACTION_PICK, null);
                            i.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                            ((Activity) context).startActivityForResult(i, UConfig.RESULT_LOAD_IMAGE);
                            break;
                        }
                        case 2: {
                            Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            //指定照片保存路径（SD卡）
                            it.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                            ((Activity) context).startActivityForResult(it, UConfig.RESULT_CAMERA_IMAGE);
                            break;
                        }
                    }
                } else {
                    switch (which) {
                        case 0: {
                            // Shows the pending picture over the parent view, using a file path
                            // resolved from chooseUri.
                            UImageView imageView = new UImageView(context, null);
                            String path = UUtils.formatUri(context, chooseUri);
                            imageView.show((View) ChatBoxItem.this.getParent(), path);
                            break;
                        }
                        case 1: {
                            // Drops the pending picture and restores the normal icon, so the next
                            // send again needs text.
                            chooseUri = null;
                            picBtn.setImageResource(R.drawable.u_chat_pic_norm_bg);
                            break;
                        }
                    }
                }
            }
        }).create();
        dlg.show();
    }

    /**
     * 启动照片裁剪界面
     */
    public void startPhotoZoom(Uri uri) {
        // A null uri is treated as a camera result, since the camera wrote to cameraUri through
        // EXTRA_OUTPUT. The crop screen gets the source path plus photoUri as its save target, and
        // its result returns under RESULT_CLIP_IMAGE.
        if (uri == null) {
            uri = cameraUri;
        }

        if (uri != null) {
            Intent intent = new Intent(context, CropImageActivity.class);
            intent.putExtra("path", UUtils.formatUri(context, uri));
            intent.putExtra("save", photoUri);
            ((Activity) context).startActivityForResult(intent, UConfig.RESULT_CLIP_IMAGE);
        }
    }

    /**
     * 图片选择完成后回调方法
     *
     * @param photoUri 图片地址
     */
    public void callChoosePic(Uri photoUri) {
        // A null argument falls back to photoUri, the crop save target set when the dialog opened.
        // Setting chooseUri switches the dialog to view and delete and makes the next send upload
        // first.
        if (photoUri == null) {
            photoUri = this.photoUri;
        }

        if (photoUri == null) {
            Toast.makeText(context, "没有图片", Toast.LENGTH_SHORT).show();
        } else {
            picBtn.setImageResource(R.drawable.u_chat_pic_selete_bg);
            chooseUri = photoUri;
        }
    }

    /**
     * 设置发送按钮是否可以点击
     *
     * @param flag true是可点击
     */
    public void setSendButtonEnabled(boolean flag) {
        // Changes only clickability; the button's look stays the same while disabled.
        this.sendBtn.setClickable(flag);
    }

}
