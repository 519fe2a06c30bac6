/*
 * Screen that shows a bitmap and text passed in its Intent and posts the text as a Tencent Weibo
 * message, using the QQ session kept statically in TencentSdkLoginProxy. The done button sends the
 * text with Weibo.sendText once ready() confirms the session. TQQApiListener parses the reply and
 * stores the new tweet id; on success it posts to mHandler, which shows a titled dialog and
 * finishes the activity. The picture path (gallery picker, onActivityResult, doSendPicWeibo) sends
 * a picture tweet through the same listener.
 */
package com.velmenia.utracker.sdk.tencent.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.t.Weibo;
import com.tencent.utils.SystemUtils;
import com.velmenia.utracker.R;
import com.velmenia.utracker.sdk.tencent.BaseUIListener;
import com.velmenia.utracker.sdk.tencent.TencentSdkLoginProxy;
import com.velmenia.utracker.sdk.tencent.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class TencentShareActivity extends Activity{
    //图片原文路径
    private String imagePath;
    private TextView shareTtxt;
    private View shareExiBtn,shareBtn;
    private ImageView shareImage;
    private Intent intent;
    private Bitmap bitmap;
    private String shareText;
    private String mLastAddTweetId = null;
    private Weibo mWeibo=null;
    private static final int REQUEST_ADD_PIC_T = 1001;
    //用户打开activity
    //加载分享图片和内容
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Weibo instance created next reads the static TencentSdkLoginProxy.mQQAuth, so
        // tencentLogin must have run before this activity starts, or that line throws
        // NullPointerException.
        setContentView(R.layout.activity_sina_share);
        //使用QQ授权创建腾讯微博实例
        mWeibo=new Weibo(this,TencentSdkLoginProxy.mQQAuth.getQQToken());

        shareImage = (ImageView)findViewById(R.id.share_image);
        shareTtxt = (TextView)findViewById(R.id.share_txt);
        shareExiBtn = findViewById(R.id.btn_cancel);
        shareBtn = findViewById(R.id.btn_done);
        intent = getIntent();
        if (intent!=null){
            //获取传递过来的图片
            bitmap = (Bitmap) intent.getParcelableExtra("bitmap");
            // A missing extra gives null, which leaves the text empty or shows no image.
            shareText = intent.getStringExtra("shareText");
            imagePath = intent.getStringExtra("imagePath");
            shareTtxt.setText(shareText);
            shareImage.setImageBitmap(bitmap);
        }
        //取消分享
        shareExiBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeThis(null);
            }
        });
        //发送分享
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches act the same way: empty text shows a toast, otherwise only the
                // text is sent, so the bitmap chooses a branch but is not attached to the tweet.
                if (bitmap!=null) {
                    if (shareTtxt.getText().toString().isEmpty()) {
                        Toast.makeText(TencentShareActivity.this, "请大侠留下笔墨!", Toast.LENGTH_LONG).show();
                    } else {
                       onClickAddTweet(shareTtxt.getText().toString());
                    }
                } else {

                    if (shareTtxt.getText().toString().isEmpty()) {
                        Toast.makeText(TencentShareActivity.this, "请大侠留下笔墨!", Toast.LENGTH_LONG).show();
                    } else {
                        onClickAddTweet(shareTtxt.getText().toString());
                    }
                }
            }
        });
    }
    /**
     * 选择图片，发送带图片的微博
     */
    private void onClickAddPicUrlTweet() {
        // Opens the picker only when the session has an openId; otherwise ready() has already
        // shown a toast.
        if (TencentSdkLoginProxy.ready(this)) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            startActivityForResult(intent, REQUEST_ADD_PIC_T);
        }
    }
    /**
     *获取图片路径
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Uri uri = null;
        // The result code is not checked, so any result that carries data for this request code
        // sends the picked image.
        if (data != null) {
            if (requestCode == REQUEST_ADD_PIC_T) {
                uri = data.getData();
                doSendPicWeibo(uri);
            }
        }
    }

    /**
     * 上传图片
     * @param uri
     */
    private void doSendPicWeibo(Uri uri) {
        // The Uri is turned into a file path for the upload, and the tweet text is a fixed string,
        // not what the user typed.
        String file = SystemUtils.getRealPathFromUri(this, uri);
        mWeibo.sendPicText("互联sdk测试发送微博", file, new TQQApiListener("add_t", false, this));
        Util.showProgressDialog(this, null, null);
    }

    /**
     *发微博
     * @param uri
     */
    private void sharePicWeibo(Uri uri) {
        String file = SystemUtils.getRealPathFromUri(this, uri);
        mWeibo.sendPicText("互联sdk测试发送微博", file, new TQQApiListener("add_t", false, this));
        Util.showProgressDialog(this, null, null);
    }
    /**
     * 添加一条微博
     */
    private void onClickAddTweet(String text) {
        // The progress dialog shown after sending is dismissed in TQQApiListener.onComplete.
        if (TencentSdkLoginProxy.ready(this)) {
            mWeibo.sendText(text, new TQQApiListener("add_t", false, this));
            Util.showProgressDialog(this, null, null);
        }
    }

    /**
     * 取消
     * @param view
     */
    public void closeThis(View view){
        finish();
    }
    /**
     * The scope chooses the dialog title in mHandler; needReAuth allows re-authorization when ret
     * equals 100030, and every shown call passes false.
     */
    private class TQQApiListener extends BaseUIListener {

        private String mScope = "all";
        private Boolean mNeedReAuth = false;
        private Activity mActivity;

        public TQQApiListener(String scope, boolean needReAuth, Activity activity) {
            super(activity);
            mScope = scope;
            mNeedReAuth = needReAuth;
            mActivity = activity;
        }

        @Override
        public void onComplete(Object response) {
            Activity activity  = TencentShareActivity.this;

            try {
                JSONObject json = (JSONObject)response;
                // A missing "ret" throws JSONException, which is caught and shown as a toast
                // together with the raw response.
                int ret = json.getInt("ret");
                if (json.has("data")) {
                    JSONObject data = json.getJSONObject("data");
                    if (data.has("id")) {
                        mLastAddTweetId = data.getString("id");
                    }
                }
                // Only ret 0 reaches mHandler; any other code only dismisses the progress dialog.
                if (ret == 0) {
                    Message msg = mHandler.obtainMessage(0, mScope);
                    Bundle data = new Bundle();
                    data.putString("response", response.toString());
                    msg.setData(data);
                    mHandler.sendMessage(msg);
                } else if (ret == 100030 && mNeedReAuth) {
                    Runnable r = new Runnable() {
                        public void run() {
                            TencentSdkLoginProxy.mQQAuth.reAuth(activity, mScope, new BaseUIListener(TencentShareActivity.this));
                        }
                    };
                    TencentShareActivity.this.runOnUiThread(r);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Util.toastMessage(TencentShareActivity.this, "onComplete() JSONException: " + response.toString());
            }
            // Reached after both the parsed and the exception path, so the progress dialog always
            // closes once a reply arrives.
            Util.dismissDialog();
        }
    }
    /**
     * Created as a field when the activity is built, so handleMessage runs on that thread and can
     * show the dialog.
     */
    private Handler mHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            Context context = TencentShareActivity.this;
            // The scope comes from msg.obj: "add_t" gives the success title, and a scope that
            // matches no branch leaves the dialog without a title.
            String scope = msg.obj.toString();
            String response = msg.getData().getString("response");
            if(response != null){
                response.replace(",", "\r\n");
            }
            AlertDialog dialog = new AlertDialog.Builder(context)
                    .setMessage("")
                    .setNegativeButton("知道啦", null).create();
            if(scope.equals("get_info")){
                dialog.setTitle("用户资料");
            }else if (scope.equals("add_t")) {
                dialog.setTitle("微博分享成功！");
            }else if (scope.equals("add_pic_t")) {
                dialog.setTitle("发送带图微博");
            }else if (scope.equals("del_t")) {
                dialog.setTitle("删除微博");
            }

            // The dialog is shown and the activity finishes right after.
            dialog.show();
            finish();
        }
    };

}
