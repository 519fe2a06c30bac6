/*
 * Authorizes with Weibo through the SDK's SSO flow and links the Weibo account to this app's
 * server account. Each outcome goes to loginSinaCallHandler as a Message whose what is a STATE_
 * constant. bindSina gathers profile, fan and follow data and then binds, sinaAccredit only stores
 * the token, and sinaLogin logs in to the server by uid. The bind path is a callback chain
 * getUserInfo, getFansIds, getFollows, sinaBindToServer, each step filling the sina fields that
 * the last one sends. Successful authorizations save the token through AccessTokenKeeper, and
 * loginOut clears it once the server confirms.
 */
package com.velmenia.utracker.sdk.xinlang;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.velmenia.utracker.DBHelper;
import com.velmenia.utracker.R;
import com.velmenia.utracker.RestHttpClient;
import com.velmenia.utracker.dao.UserTable;
import com.velmenia.utracker.interfaces.OnJsonResultListener;
import com.velmenia.utracker.proxy.UserRegisterProxy;
import com.velmenia.utracker.sdk.xinlang.openapi.LogoutAPI;
import com.velmenia.utracker.sdk.xinlang.openapi.UsersAPI;
import com.velmenia.utracker.sdk.xinlang.openapi.models.FansList;
import com.velmenia.utracker.sdk.xinlang.openapi.models.User;
import com.velmenia.utracker.utils.ULog;

import org.json.JSONException;
import org.json.JSONObject;

public class XinlangSdkLoginProxy {
	public static final int STATE_SINABIND_SUCCESS =10;
	public static final int STATE_SINABIND_FAIL =11;

	public static final int STATE_SINALOGIN_SUCCESS =12;
	public static final int STATE_SINALOGIN_FAIL =13;
	public static final int STATE_SINALOGIN_REPEAT =15;


	public static final int STATE_SINAAUTH_SUCCESS =17;
	public static final int STATE_SINAAUTH_FAIL =18;
	/**
	 * Public so hosting code can reach the handler of the latest authorization; each entry point
	 * replaces it.
	 */
	public SsoHandler mSsoHandler;
	/**
	 * Token from the latest successful authorization; the bind chain and the login fallback read
	 * its uid, so an authorization must complete first.
	 */
	private Oauth2AccessToken mAccessToken;
	/** 微博用户信息接口 */
	private UsersAPI mUsersAPI;

	public Handler loginSinaCallHandler = null;
	
	/**
	 * Filled by getUserInfo, getFansIds and getFollows and sent by sinaBindToServer; fans and
	 * follows stay unchanged when their request fails or parses to null.
	 */
	private String sinaUid;
	private String sinaNickname;
	private String sinaImageUrl;
	private String sinaFans;
	private String sinaFollows;

	public void bindSina(final Context context,  Activity activity) {
		WeiboAuth mWeiboAuth = new WeiboAuth(context, Constants.APP_KEY, Constants.REDIRECT_URL, Constants.SCOPE);
		mSsoHandler = new SsoHandler(activity, mWeiboAuth);
		mSsoHandler.authorize(new WeiboAuthListener() {
			@Override
			public void onComplete(Bundle values) {
				Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(values);
				// A missing or invalid token posts no state message at all, here and in the other
				// two entry points.
				if (accessToken != null && accessToken.isSessionValid()) {
					ULog.log("新浪授权成功！");
					mAccessToken = accessToken;
					AccessTokenKeeper.writeAccessToken(context, mAccessToken);
					mUsersAPI = new UsersAPI(mAccessToken);
					long uid = Long.parseLong(mAccessToken.getUid());
					// Starts the bind chain; success is reported only later, by sinaBindToServer.
					getUserInfo(uid);
				}
			}

			@Override
			public void onWeiboException(WeiboException e) {
				Toast.makeText(context, R.string.no_network, Toast.LENGTH_SHORT).show();
				onCallBackHandler(STATE_SINABIND_FAIL);
			}

			@Override
			public void onCancel() {
				Toast.makeText(context, R.string.sina_authorize, Toast.LENGTH_SHORT).show();
				onCallBackHandler(STATE_SINABIND_FAIL);
			}
		});
	}

	public void sinaAccredit(final Context context, Activity activity) {
		WeiboAuth mWeiboAuth = new WeiboAuth(context, Constants.APP_KEY, Constants.REDIRECT_URL, Constants.SCOPE);
		mSsoHandler = new SsoHandler(activity, mWeiboAuth);
		mSsoHandler.authorize(new WeiboAuthListener() {
			@Override
			public void onComplete(Bundle values) {
				Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(values);
				if (accessToken != null && accessToken.isSessionValid()) {
					ULog.log("新浪授权成功！");
					mAccessToken = accessToken;
					AccessTokenKeeper.writeAccessToken(context, mAccessToken);
					// Only the token is stored here; no server call follows.
					onCallBackHandler(STATE_SINAAUTH_SUCCESS);
				}
			}

			@Override
			public void onWeiboException(WeiboException e) {
				Toast.makeText(context, R.string.no_network, Toast.LENGTH_SHORT).show();
				onCallBackHandler(STATE_SINAAUTH_FAIL);
			}

			@Override
			public void onCancel() {
				Toast.makeText(context, R.string.sina_authorize, Toast.LENGTH_SHORT).show();
				onCallBackHandler(STATE_SINAAUTH_FAIL);
			}
		});
	}

	public void sinaLogin(final Context context, Activity activity) {
		WeiboAuth mWeiboAuth = new WeiboAuth(context, Constants.APP_KEY, Constants.REDIRECT_URL, Constants.SCOPE);
		mSsoHandler = new SsoHandler(activity, mWeiboAuth);
		mSsoHandler.authorize(new WeiboAuthListener() {
			@Override
			public void onComplete(Bundle values) {
				Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(values);
				if (accessToken != null && accessToken.isSessionValid()) {
					ULog.log("新浪授权成功！");
					mAccessToken = accessToken;
					AccessTokenKeeper.writeAccessToken(context, mAccessToken);
					UserTable ut = DBHelper.getInstance().getUser();
					// If the authorized uid matches the Weibo uid already stored for the local
					// user, report STATE_SINALOGIN_REPEAT instead of logging in again.
					if(mAccessToken.getUid().equalsIgnoreCase(ut.getSinaUid())){
						onCallBackHandler(STATE_SINALOGIN_REPEAT);
					}else{
						sinaLoginToServer(mAccessToken.getUid());
					}
				}
			}

			@Override
			public void onWeiboException(WeiboException e) {
				Toast.makeText(context, R.string.no_network, Toast.LENGTH_SHORT).show();
				onCallBackHandler(STATE_SINALOGIN_FAIL);
			}

			@Override
			public void onCancel() {
				Toast.makeText(context, R.string.sina_authorize, Toast.LENGTH_SHORT).show();
				onCallBackHandler(STATE_SINALOGIN_FAIL);
			}
		});
	}
	
	private void sinaLoginToServer(String uid) {
		RestHttpClient.sinaLogin(uid, new OnJsonResultListener<UserTable>() {
			@Override
			public void onSuccess(UserTable wrapper) {
				// Hands the server's user record to UserRegisterProxy.userLoginSuccess before
				// reporting success.
				new UserRegisterProxy().userLoginSuccess(wrapper, UserRegisterProxy.STATE_LOGIN_SUCCESS);
				onCallBackHandler(STATE_SINALOGIN_SUCCESS);
			}
			@Override
			public void onFailure(int errorCode) {
				UserTable ut = DBHelper.getInstance().getUser();
				// A rejected login with an active local user (active equal to 1) fails; otherwise
				// the flow falls back to the bind chain, which ends with a bind message rather
				// than a login one.
				if(ut.getActive()==1){
					onCallBackHandler(STATE_SINALOGIN_FAIL);
				}else{
					mUsersAPI = new UsersAPI(mAccessToken);
					getUserInfo(Long.parseLong(mAccessToken.getUid()));
				}
			}
		});
	}
	private void sinaBindToServer() {
		RestHttpClient.sinaBind(sinaUid, sinaNickname, sinaImageUrl, sinaFans, sinaFollows, new OnJsonResultListener<UserTable>() {		
			@Override
			public void onSuccess(UserTable wrapper) {
				// The saved record gets encrypt set to 1 and the current local user's id.
				wrapper.setEncrypt(1);
				wrapper.setId(DBHelper.getInstance().getUser().getId());
				DBHelper.getInstance().saveUserVo(wrapper);
				onCallBackHandler(STATE_SINABIND_SUCCESS);
			}

			@Override
			public void onFailure(int errorCode) {
				// Every failure, whatever the errorCode, reports STATE_SINABIND_FAIL.
				ULog.log("已经绑定...");
				onCallBackHandler(STATE_SINABIND_FAIL);
			}
		});
	}


	/**
	 *注销
	 * @param context
	 */
	public void loginOut(final Context context,Oauth2AccessToken mAccessToken) {
		// Uses the token passed in, not mAccessToken; network errors are ignored and the stored
		// token kept.
		LogoutAPI mLogoutAPI = new LogoutAPI(mAccessToken);
		mLogoutAPI.logout(new RequestListener() {
			@Override
			public void onComplete(String response) {
				if (!TextUtils.isEmpty(response)) {
					try {
						JSONObject obj = new JSONObject(response);
						String value = obj.getString("result");

						// Only a result field equal to "true" in any case clears the saved token;
						// a missing result field throws JSONException, which is only printed.
						if ("true".equalsIgnoreCase(value)) {
                            AccessTokenKeeper.clear(context);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			@Override
			public void onWeiboException(WeiboException e) {
			}
		});
	}
	/** 用于获取用户信息接口 */
	public void getUserInfo(long uid) {
		// Without a UsersAPI from an earlier authorization the chain cannot start, so binding
		// fails at once.
		if (null == mUsersAPI) {
			onCallBackHandler(STATE_SINABIND_FAIL);
			return;
		}
		// 通过 UID 接口获取用户信息
		mUsersAPI.show(uid, new RequestListener() {			
			@Override
			public void onComplete(final String response) {
				if (!TextUtils.isEmpty(response)) {
					User user = User.parse(response);
				    // An empty response or a null parse ends the chain without any message.
				    if(user != null){
				    	sinaUid = user.idstr;
				    	sinaNickname = user.screen_name;
				    	sinaImageUrl = user.profile_image_url;	
							// Fans are looked up by the authorized uid from the token, not by
							// user.idstr.
							long[] uids = {Long.parseLong(mAccessToken.getUid())};
							getFansIds(uids);
				    }
				}
			}
			@Override
			public void onWeiboException(WeiboException e) {
				onCallBackHandler(STATE_SINABIND_FAIL);
			}
		});
	}
	/** 用于获取用户的粉丝列表 */
	public void getFansIds(long[] mUids) {
		mUsersAPI.getFansUId(mUids, new RequestListener() {
			
			@Override
			public void onWeiboException(WeiboException e) {
				// A failed fan lookup still moves on to follows.
				long[] uids = {Long.parseLong(mAccessToken.getUid())};
				getFollows(uids);
			}
			
			@Override
			public void onComplete(final String response) {
				if (!TextUtils.isEmpty(response)) {
					FansList fs = FansList.parse(response);
					if(fs != null){
						sinaFans = fs.ids;
					}
					// An empty response ends the chain here without a message.
					long[] uids = {Long.parseLong(mAccessToken.getUid())};
					getFollows(uids);
				}
			}
		});
	}
	/** 用于获取用户的关注列表 */
	public void getFollows(long[] mUids) {
		mUsersAPI.getAttention(mUids, new RequestListener() {			
			@Override
			public void onWeiboException(WeiboException e) {
				// A failed follow lookup still binds with whatever data was gathered.
				sinaBindToServer();
			}
			
			@Override
			public void onComplete(final String response) {
				if (!TextUtils.isEmpty(response)) {
					FansList fs = FansList.parse(response);
					if(fs != null){
						sinaFollows = fs.ids;
					}
					// As with fans, an empty response stops the chain with no message.
					sinaBindToServer();
				}
			}
		});
	}

	 /**
	  * Posts to the handler's thread, so receivers run asynchronously; with no handler set the
	  * state is dropped.
	  */
	 private void onCallBackHandler(int state){
	    	if(loginSinaCallHandler != null){
	    		Message msg = loginSinaCallHandler.obtainMessage();
	    		msg.what = state;
	    		loginSinaCallHandler.sendMessage(msg);
	    	}
	    }
	
	
}
