/*
 * A share popup reads a goal id, post id and link from its intent. When a button is tapped, it
 * fetches a ShareVo from the server and passes it to QZone, WeChat or Sina Weibo. getShareLink
 * chooses the request, and each button supplies an OnPublishShareLink callback that runs only when
 * the fetch succeeds. Sina sharing needs a valid access token. Without one, authorization starts,
 * and mHandler repeats the share once the proxy reports success, while onActivityResult passes the
 * authorization result to the proxy's SSO handler. A touch that no view consumes closes the popup.
 */
package com.velmenia.utracker.sdk.share;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.velmenia.utracker.DBHelper;
import com.velmenia.utracker.R;
import com.velmenia.utracker.RestHttpClient;
import com.velmenia.utracker.dao.UserTable;
import com.velmenia.utracker.interfaces.OnJsonResultListener;
import com.velmenia.utracker.sdk.tencent.QZoneShareProxy;
import com.velmenia.utracker.sdk.xinlang.AccessTokenKeeper;
import com.velmenia.utracker.sdk.xinlang.XinlangSdkLoginProxy;
import com.velmenia.utracker.utils.WeiXinUtil;
import com.velmenia.utracker.vo.ShareVo;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class OpenShareActivity extends Activity {
	private ImageView sinaShare, weixinShare,qqz;
	private ImageView weixinFriendsShare;

    private Bitmap bitmap;

    private ProgressDialog mLoadingDialog = null;

    /**
     * -1 means no id was given. getShareLink treats any value of 0 or more as set.
     */
    private int mGoalId = -1;

    /**
     * getShareLink treats 0 as a valid post id, but doSinaShare picks post wording only for values
     * above 0.
     */
    private int mPostId = -1;
    /**
     * The link is only checked for null in getShareLink and is never sent.
     */
    private String mShareUrl = null;

    private UserTable userVo;
    private String shareText;
    private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.popup_share);
        mLoadingDialog = new ProgressDialog(this);
		sinaShare = (ImageView) findViewById(R.id.weibo_share);
		weixinShare = (ImageView) findViewById(R.id.webchat_share);
        qqz= (ImageView) findViewById(R.id.qqz_tencent_share);
        mContext = this;

        Intent intent = getIntent();
        if (intent != null) {
            // Both ids default to -1 when the extras are absent.
            mGoalId = intent.getIntExtra("GOALID", -1);
            mPostId = intent.getIntExtra("POSTID", -1);
            mShareUrl = intent.getStringExtra("LINK");
        }

        // The user is loaded once, and the nickname is prefixed to every shared title.
        userVo = DBHelper.getInstance().getUser();
        qqz.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getShareLink(new OnPublishShareLink() {
                    @Override
                    public void onPublishShareLink(final ShareVo input) {
                        // The popup is finished only after the link arrives. The QZone call still
                        // passes this activity as its context.
                        closeThis(null);
                        QZoneShareProxy qsp=new QZoneShareProxy();
                        // The title becomes the nickname, two spaces, then the server's title. A
                        // fixed site URL is passed as the fourth argument.
                        qsp.QZShare(userVo.getNickname()+"  "+input.title,input.description,input.url,"http://app-site.example/cn",OpenShareActivity.this);
                    }
                });
            }
        });

        // The token is read once here and is read again only in mHandler after authorization
        // succeeds.
        mAccessToken = AccessTokenKeeper.readAccessToken(this);

        sinaShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                doSinaShare();
            }
        });

        weixinShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // finish() is called before the link is requested, so the WeChat send runs in the
                // callback after the popup has begun closing, using the mContext captured in
                // onCreate.
                closeThis(null);

                getShareLink(new OnPublishShareLink() {
                    @Override
                    public void onPublishShareLink(final ShareVo input) {
                        WeiXinUtil.sendWebpage(mContext,input.url, 0, userVo.getNickname()+"  "+input.title,input.description);

                    }
                });

            }
        });

        weixinFriendsShare = (ImageView) findViewById(R.id.weixin_friends_share);
        weixinFriendsShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                closeThis(null);
                getShareLink(new OnPublishShareLink() {
                    @Override
                    public void onPublishShareLink(final ShareVo input) {
                        // This call differs from the other WeChat button's only in passing 1
                        // instead of 0.
                        WeiXinUtil.sendWebpage(mContext,input.url, 1, userVo.getNickname()+"  "+input.title,input.description);

                    }
                });

            }
        });
	}

    private String title = null;
    private String desc = null;

    private interface OnPublishShareLink {
        public void onPublishShareLink(ShareVo input);
    }

    /**
     * 获取分享链接
     * @param listener
     */
    private void getShareLink(final OnPublishShareLink listener) {

        // With no link and neither id set, nothing is requested and the listener is never called.
        if (mShareUrl == null && mGoalId < 0 && mPostId < 0) {
            return;
        }

        // The goal id wins over the post id. For example, goal 5 with post 9 fetches the goal
        // link. The post id is used only when there is no goal, and the general share only when
        // there is neither, even if a link was passed.
        if (mGoalId >= 0) {
            RestHttpClient.getGoalShareLink(mGoalId, new OnJsonResultListener<ShareVo>() {
                @Override
                public void onSuccess(ShareVo input) {

                    mLoadingDialog.hide();
                    listener.onPublishShareLink(input);
                }

                @Override
                public void onFailure(int errorCode) {
                    // On failure the dialog is hidden, the listener is not called, and no share
                    // happens.
                    mLoadingDialog.hide();
                }
            });
        } else if (mPostId >= 0){
            RestHttpClient.getPostShareLink(mPostId, new OnJsonResultListener<ShareVo>() {
                @Override
                public void onSuccess(ShareVo input) {
                    mLoadingDialog.hide();
                    listener.onPublishShareLink(input);
                }

                @Override
                public void onFailure(int errorCode) {
                    mLoadingDialog.hide();
                }
            });
        } else {
            RestHttpClient.getMoreShare(new OnJsonResultListener<ShareVo>() {
                @Override
                public void onSuccess(ShareVo input) {
                    mLoadingDialog.hide();
                    listener.onPublishShareLink(input);
                }

                // This failure branch does nothing, so the dialog is not hidden here.
                @Override
                public void onFailure(int errorCode) {

                }
            });
        }




    }

    /**
     * 关闭当前页面
     * @param v
     */
	public void closeThis(View v){
		// The View parameter matches the signature of an XML onClick handler. Callers here pass
		// null.
		finish();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Android calls this only for touches that no view consumed, so tapping outside the
		// buttons closes the popup.
		finish();
		return true;
	}

    private void doSinaShare() {

        getShareLink(new OnPublishShareLink() {
            @Override
            public void onPublishShareLink(final ShareVo input) {
                // With a valid session the compose screen opens. Otherwise authorization starts,
                // and this method runs again from mHandler once it succeeds.
                if (mAccessToken != null && mAccessToken.isSessionValid()) {
                    Intent i=new Intent(OpenShareActivity.this,SinaShareActivity.class);
                    if(bitmap==null){
                        // Without a bitmap, the launcher icon is sent as the image.
                        Bitmap mBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
                        i.putExtra("bitmap",mBitmap);
                    } else {
                        i.putExtra("bitmap",bitmap);
                    }

                    // Post wording needs an id above 0. Otherwise the habit wording is used,
                    // including for goal shares and post id 0.
                    if (mPostId > 0) {
                        title = userVo.getNickname() + "  通过今日目标分享了一条内容";
                        desc = "这个内容太有意思了，忍不住转下。";

                    } else {
                        title = userVo.getNickname() + "正在使用今日目标培养自己的习惯";
                        desc = "今日目标已经帮助大家达成了数以万记的目标，赶快来看看吧";
                    }

                    // The title and URL are joined with two spaces. For example, nickname "N" and
                    // URL "u" give "N正在使用今日目标培养自己的习惯  u".
                    i.putExtra("title", title + "  " + input.url);
                    startActivity(i);
                    closeThis(null);
                } else {
                    // The dialog stays up during authorization and is hidden by mHandler on either
                    // result.
                    mLoadingDialog.setMessage("新浪授权中...");
                    mLoadingDialog.show();
                    sinaProxy = new XinlangSdkLoginProxy();
                    sinaProxy.loginSinaCallHandler = mHandler;
                    sinaProxy.sinaAccredit(mContext,OpenShareActivity.this);
                }
            }
        });
    }

	//新浪相关
	private Oauth2AccessToken mAccessToken;
    XinlangSdkLoginProxy sinaProxy;
    /**
     * On success, the saved token is read again and doSinaShare runs once more. It fetches the
     * link again and now takes the valid-session branch. Failure only hides the dialog.
     */
    private Handler mHandler=new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case XinlangSdkLoginProxy.STATE_SINAAUTH_SUCCESS:
				mLoadingDialog.hide();
				mAccessToken = AccessTokenKeeper.readAccessToken(OpenShareActivity.this);
				Toast.makeText(OpenShareActivity.this, "授权成功！", Toast.LENGTH_SHORT).show();
				doSinaShare();
				break;
			case XinlangSdkLoginProxy.STATE_SINAAUTH_FAIL:
				mLoadingDialog.hide();
				break;
			}
		}
	};

	/**
	 * Downloads and decodes an image synchronously. It returns null for a malformed URL, an
	 * IOException or an undecodable stream. Network calls like this must not run on Android's main
	 * thread.
	 */
	public static Bitmap returnBitMap(String url) {
		URL myFileUrl = null;
		Bitmap bitmap = null;
		try {
			myFileUrl = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		if (myFileUrl == null) {
			return null;
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result goes to the SSO handler so that the authorization begun in sinaAccredit can
		// finish and notify mHandler.
		if (sinaProxy != null && sinaProxy.mSsoHandler != null) {
			sinaProxy.mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
}
