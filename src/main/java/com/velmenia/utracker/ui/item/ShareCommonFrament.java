/*
 * Shows three share buttons: two send a bitmap through WeChat with a last sendImage argument of 1
 * or 0, and one posts to Sina Weibo. Each click takes the image from the IShare given to
 * setShareClass, so that must be set before any tap. Weibo needs a valid stored token. Without
 * one, the tap starts authorization through XinlangSdkLoginProxy and shows a progress dialog, and
 * the proxy reports back through mHandler.
 */
package com.velmenia.utracker.ui.item;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.velmenia.utracker.R;
import com.velmenia.utracker.sdk.xinlang.AccessTokenKeeper;
import com.velmenia.utracker.sdk.xinlang.SinaShare;
import com.velmenia.utracker.sdk.xinlang.XinlangSdkLoginProxy;
import com.velmenia.utracker.utils.WeiXinUtil;

public class ShareCommonFrament extends Fragment {

	private ImageView weiXinfriends,weiXin,sinaShare;
	private Oauth2AccessToken mAccessToken;
	private IShare shareClass;
	private XinlangSdkLoginProxy sinaProxy;
	/**
	 * Caption sent with shares; it stays empty until a WeChat button sets it, and the Weibo button
	 * sends whatever it holds at that moment.
	 */
	private String desc = "";
	private ProgressDialog mLoadingDialog = null;

	/**
	 * Implemented by the host to supply the image at click time.
	 */
	public static interface IShare {
		public Bitmap getShareBm();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.share_common_item_view, container, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		init(view);
	}

	private void init(View v) {
		mLoadingDialog = new ProgressDialog(getActivity());
		// The token is read once here; after this only a success message in mHandler reads it
		// again.
		mAccessToken = AccessTokenKeeper.readAccessToken(getActivity());
		weiXinfriends = (ImageView) v.findViewById(R.id.weixin_friends_share);
		weiXin = (ImageView) v.findViewById(R.id.weixin_share);
		sinaShare = (ImageView) v.findViewById(R.id.sina_share);
		share();

	}

	private void share() {
		//微信朋友圈
		weiXinfriends.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				desc = "《今日目标》已经帮助大家达成了数以万记的目标，赶快来看看吧";
				WeiXinUtil.sendImage(shareClass.getShareBm(), desc, 1);
			}
		});
		//微信
		weiXin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				desc = "《今日目标》已经帮助大家达成了数以万记的目标，赶快来看看吧";
				WeiXinUtil.sendImage(shareClass.getShareBm(), desc, 0);
			}
		});

		// 微博
		sinaShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no token or an expired session, the tap only authorizes, and the user must
				// tap again to share.
				if (mAccessToken != null && mAccessToken.isSessionValid()) {
					SinaShare share = new SinaShare();
					share.share(mAccessToken, desc, shareClass.getShareBm());
				} else {
					mLoadingDialog.setMessage("新浪授权中...");
					mLoadingDialog.show();
					sinaProxy = new XinlangSdkLoginProxy();
					sinaProxy.loginSinaCallHandler = mHandler;
					sinaProxy.sinaAccredit(getActivity(), getActivity());
				}

			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// SSO 授权回调
		if (sinaProxy != null && sinaProxy.mSsoHandler != null) {
			sinaProxy.mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}

	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Both outcomes hide the dialog; only success reloads the token and shows a message.
			switch (msg.what) {
			case XinlangSdkLoginProxy.STATE_SINAAUTH_SUCCESS: // Sina login succeeded
				mLoadingDialog.hide();
				mAccessToken = AccessTokenKeeper.readAccessToken(getActivity());
				Toast.makeText(getActivity(), "授权成功！", Toast.LENGTH_SHORT).show();
				break;
			case XinlangSdkLoginProxy.STATE_SINAAUTH_FAIL: // Sina login failed
				mLoadingDialog.hide();
				break;
			}

		}
	};

	public void setShareClass(IShare shareClass) {
		this.shareClass = shareClass;
	}

}
