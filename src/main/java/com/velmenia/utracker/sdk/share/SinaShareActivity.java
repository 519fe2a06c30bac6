/*
 * A Sina Weibo compose screen takes a bitmap and title from its intent and shows them. On the done
 * button it posts the title plus the user's typed text through SinaShare, together with the image
 * when one was passed. SinaShare reports back through the handler, which hides the progress
 * dialog, shows a toast and finishes the activity, on success and on failure alike. The access
 * token is read once in onCreate. Without a valid session, the done button only shows a toast.
 */
package com.velmenia.utracker.sdk.share;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.velmenia.utracker.R;
import com.velmenia.utracker.sdk.xinlang.AccessTokenKeeper;
import com.velmenia.utracker.sdk.xinlang.SinaShare;

public class SinaShareActivity extends Activity {

    private ImageView shareImage;
    private TextView shareTitle;
    private EditText editText;
    private String title;

    private Bitmap bitmap;
    private Intent intent;
    private FrameLayout canceltn, doneBtn;

    private Oauth2AccessToken mAccessToken;
    private ProgressDialog loading = null;

    /**
     * Message codes other than the two below are ignored. The loading dialog must already exist,
     * since it is created in onCreate.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SinaShare.SHARE_FAIL:
                    loading.hide();
                    Toast.makeText(SinaShareActivity.this, "亲~分享失败了！", Toast.LENGTH_LONG).show();
                    closeThis(null);
                    break;
                case SinaShare.SHARE_SUCCESS:
                    loading.hide();
                    Toast.makeText(SinaShareActivity.this, "微博分享成功！", Toast.LENGTH_LONG).show();
                    closeThis(null);
                    break;
            }
        }
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sina_share);
		// The token is not read again later, so authorizing elsewhere while this screen is open
		// has no effect here.
		mAccessToken = AccessTokenKeeper.readAccessToken(this);
		shareImage = (ImageView) findViewById(R.id.share_image);
		shareTitle = (TextView)findViewById(R.id.tv_context);
		editText = (EditText) findViewById(R.id.share_txt);
        loading = new ProgressDialog(this);


		intent = getIntent();
		if (intent != null) {
            // Without a "bitmap" extra this is null, setImageBitmap clears the view, and sending
            // takes the text-only branch.
            bitmap = (Bitmap) intent.getParcelableExtra("bitmap");
            title = intent.getStringExtra("title");
            shareImage.setImageBitmap(bitmap);
		}
        // A missing title leaves null, which TextView shows as empty text.
        shareTitle.setText(title);
		shareImage.setOnClickListener(showIamge);
		canceltn = (FrameLayout) findViewById(R.id.btn_cancel);
        doneBtn = (FrameLayout) findViewById(R.id.btn_done);
        doneBtn.setOnClickListener(new View.OnClickListener() {    //发送分享按钮
            @Override
            public void onClick(View v) {
                if (mAccessToken != null&&mAccessToken.isSessionValid()) {
                    loading.setMessage("分享中...");
                    loading.show();

                    SinaShare sinaShare=new SinaShare();
                    // The handler is attached before sending, so both result codes reach it.
                    sinaShare.sinaShareCallHandler = handler;
                    // With an image, the text gets a leading space. For example, title "A" and
                    // text "B" give " A   B", while text only gives "A   B"; without a title, " B"
                    // and "B".
                    if(bitmap != null){
                        sinaShare.share(mAccessToken," " + (title == null ? "" : title + "   ") + editText.getText().toString(),bitmap);
                    } else {
                        // The two nulls are passed as SinaShare.shareText's second and third
                        // arguments. Only the combined text is given.
                        sinaShare.shareText(mAccessToken, null, null, (title == null ? "" : title + "   ") + editText.getText().toString());
                    }

                } else {
                    Toast.makeText(SinaShareActivity.this,"请先登陆新浪微博账户",Toast.LENGTH_LONG).show();
                }
            }
        });
        canceltn.setOnClickListener(new View.OnClickListener() {    //取消按钮
			@Override
			public void onClick(View v) {
				closeThis(null);
			}
		});
	}
	private View.OnClickListener showIamge = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};

	
	/**
	 * 关闭当前页面
	 * @param v
	 */
	public void closeThis(View v){
		// Callers here pass null. The parameter is not read.
		finish();
	}
}
