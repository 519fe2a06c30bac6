/*
 * Lets the user attach one picture through a dialog shown when the picture button is clicked.
 * Before a picture is chosen, the dialog offers today's last image, the gallery or the camera;
 * after one is chosen, it offers view or delete. The gallery, camera and crop screens are started
 * with startActivityForResult and UConfig request codes on the hosting Activity. startPhotoZoom
 * sends an image to the crop screen, which saves into photoUri, and callChoosePic records the
 * final image in chooseUri. uploadPictureFileToQiniu gets an upload token if none is cached,
 * uploads the file and reports the outcome as a Message to the caller's Handler.
 */
package com.velmenia.utracker.proxy;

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
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.velmenia.utracker.ui.item.UImageView;
import com.velmenia.utracker.utils.UUtils;
import com.velmenia.utracker.vo.ImageInfoVo;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ChoosePictureProxy {

    private Context context;

    private ViewGroup parent;

    private ImageView picBtn = null;

    /**
     * Non-null once a picture has been chosen; it decides which menu the dialog shows, and the
     * delete option clears it.
     */
    public Uri chooseUri = null;

    /**
     * Target file for the camera app; it is regenerated on each click, so it only refers to the
     * capture started from the latest dialog.
     */
    public Uri cameraUri = null;

    /**
     * File the crop screen is told to save into; callChoosePic falls back to it when given null.
     */
    public Uri photoUri = null;

    /**
     * Message.what values sent to the caller's Handler after an upload attempt; on success msg.obj
     * carries the image URL string.
     */
    public static final int UPLOAD_PIC_SUCCESS = 1;

    public static final int UPLOAD_PIC_ERROR = -1;

    /**
     * context is cast to Activity whenever a picker or the crop screen is started, so it must be
     * an Activity; callChoosePic requires btn to be non-null, while group may be null.
     */
    public ChoosePictureProxy(Context context, ImageView btn, ViewGroup group) {
        this.context = context;
        this.picBtn = btn;
        this.parent = group;
        init();
    }

    private void init() {
    }



    public View.OnClickListener onChoosePicHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Each name comes from Math.random() scaled to 0..10000 and printed as a double; a
            // draw of 1234.5678 gives temp_1234.5678.png here and temp_1234.5678100000.png below,
            // so the two names differ even when both draws are equal.
            cameraUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp_" + Math.random() * 10000.0 + ".png"));
            photoUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp_" + Math.random() * 10000.0 + "100000" + ".png"));

            // Two options when a picture is already chosen (view, delete), otherwise three (latest
            // photo, gallery, camera); the tapped index is matched against whichever list was
            // shown.
            CharSequence[] chooseWays = null;
            if (chooseUri != null) {
                chooseWays = new CharSequence[] {
                        "查看图片",
                        "删除图片"
                };
            } else {
                chooseWays = new CharSequence[]{
                        "最新照片",
                        "相册",
                        "拍照"
                };
            }

            AlertDialog dlg = new AlertDialog.Builder(context)
                    .setTitle("选择照片")
                    .setItems(chooseWays, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int item) {
                            if (chooseUri == null) {
                                switch (item) {
                                    case 0: {
                                        //检查本地是否有拍照的图片
                                        List<ImageInfoVo> listData = UUtils.getImagesAtDay(context, new Date());
                                        // Takes the last entry of today's image list and sends it
                                        // straight to cropping; with no image for today only an
                                        // error toast is shown.
                                        if (listData != null && listData.size() > 0) {
                                            ImageInfoVo imageVo = listData.get(listData.size() - 1);
                                            startPhotoZoom(Uri.parse(UConfig.SRC_FILE_HEAD + imageVo.imagePath));
                                        } else {
                                            Toast.makeText(context, ErrorCode.getCodeMsg(ErrorCode.MSG_TYPE_ERROR_102), Toast.LENGTH_SHORT).show();
                                        }
                                        break;
                                    }
                                    case 1: {
                                        // The picked image comes back to the Activity with
                                        // UConfig.RESULT_LOAD_IMAGE; nothing is stored here.
                                        Intent intent = new Intent(Intent.ACTION_PICK, null);
                                        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                                        ((Activity) context).startActivityForResult(intent, UConfig.RESULT_LOAD_IMAGE);
                                        break;
                                    }
                                    case 2: {
                                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                        // EXTRA_OUTPUT makes the camera write its photo to
                                        // cameraUri, which startPhotoZoom uses when it is passed
                                        // null.
                                        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                                        ((Activity) context).startActivityForResult(intent, UConfig.RESULT_CAMERA_IMAGE);
                                        break;
                                    }
                                }
                            } else {
                                switch (item) {
                                    case 0: {
                                        if (parent != null) {
                                            // Shows the chosen picture over parent; nothing
                                            // happens when no parent was given.
                                            UImageView v = new UImageView(context, null);
                                            String path = UUtils.formatUri(context, chooseUri);
                                            v.show(parent, path);
                                        }
                                    }
                                    break;
                                    case 1: {
                                        // Clearing chooseUri makes the next click show the pick
                                        // menu again, and the button returns to its default icon.
                                        chooseUri = null;
                                        if (picBtn != null) {
                                            picBtn.setImageResource(R.drawable.u_chat_pic_norm_bg);
                                        }
                                    }
                                    break;
                                }
                            }
                        }
                    })
                    .create();
            dlg.show();
        }
    };

    /**
     * Passes the image to CropImageActivity as a path string, with photoUri as the save target; a
     * null uri means the camera capture, and if that is null too nothing is started.
     */
    public void startPhotoZoom(Uri uri) {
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
     * A null uri falls back to photoUri, the crop output; on success the button shows the selected
     * icon and chooseUri switches the dialog to view/delete mode.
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

    /**
     * The token is cached in UConfig.QINIU_UPLOAD_TOKEN; when it is missing it is fetched, stored
     * and then used for the upload, and a failed fetch reports UPLOAD_PIC_ERROR. With a null
     * Handler every result is dropped.
     */
    public void uploadPictureFileToQiniu(final Uri uri, final Handler callbackHandler) {
        if (UConfig.QINIU_UPLOAD_TOKEN != null) {
            uploadPictureFile(uri, callbackHandler);
        } else { //先获取uploadToken
            RestHttpClient.getUploadToken(new OnJsonResultListener<String>() {
                @Override
                public void onSuccess(String input) {
                    UConfig.QINIU_UPLOAD_TOKEN = input;
                    uploadPictureFile(uri, callbackHandler);
                }

                @Override
                public void onFailure(int errorCode) {
                    if (callbackHandler != null) {
                        Message msg = callbackHandler.obtainMessage();
                        msg.what = UPLOAD_PIC_ERROR;
                        callbackHandler.sendMessage(msg);
                    }
                }
            });
        }
    }

    private void uploadPictureFile(final Uri uri, final Handler callbackHandler) {
        // An empty params map is sent with the file, and IO.UNDEFINED_KEY means no key is chosen
        // here.
        PutExtra extra = new PutExtra();
        extra.params= new HashMap<String, String>();
        IO.putFile(context, UConfig.QINIU_UPLOAD_TOKEN, IO.UNDEFINED_KEY, uri, extra, new JSONObjectRet() {
            @Override
            public void onProcess(long current, long total) {

            }

            @Override
            public void onSuccess(JSONObject resp) {
                // The returned hash is appended to a fixed base URL to form msg.obj; a missing
                // hash yields the bare base URL.
                String hash = resp.optString("hash", "");
                String result = "http://images.example/" + hash;

                if (callbackHandler != null) {
                    Message msg = callbackHandler.obtainMessage();
                    msg.what = UPLOAD_PIC_SUCCESS;
                    msg.obj = result;
                    callbackHandler.sendMessage(msg);
                }
            }

            @Override
            public void onFailure(Exception ex) {
                if (callbackHandler != null) {
                    Message msg = callbackHandler.obtainMessage();
                    msg.what = UPLOAD_PIC_ERROR;
                    callbackHandler.sendMessage(msg);
                }
            }
        });
    }

}
