/*
 * Runs QQ login through the Tencent SDK and turns each outcome into a message code posted on
 * loginTencentCallHandler. tencentLogin logs in when there is no valid session and logs out when
 * there is one. After login, BaseUiListener stores the openId and, unless the type is auth-only,
 * updateUserInfo fetches the nickname, avatar and gender into fields. saveTencentUser then uses
 * loginType to either bind the QQ account to the local user or log in on the server; when the
 * server login fails it falls back to tencentBind. mQQAuth and mTencent are static, so ready() and
 * other classes read the session from the latest tencentLogin call.
 */
package com.velmenia.utracker.sdk.tencent;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.velmenia.utracker.DBHelper;
import com.velmenia.utracker.R;
import com.velmenia.utracker.RestHttpClient;
import com.velmenia.utracker.activity.LoginActivity;
import com.velmenia.utracker.dao.UserTable;
import com.velmenia.utracker.interfaces.OnJsonResultListener;
import com.velmenia.utracker.proxy.UserRegisterProxy;
import com.velmenia.utracker.utils.ULog;

import org.json.JSONException;
import org.json.JSONObject;

public class TencentSdkLoginProxy {
    /**
     * Each code is delivered as Message.what on loginTencentCallHandler, so the receiving handler
     * tells the outcomes apart by these values.
     */
    public static final int TENCENT_SINABIAN_SUCCESS = 21;// 发送绑定成功
    public static final int TENCENT_SINALOGIN_SUCCESS = 20;// 发送登陆成功
    public static final int TENCENT_SINABIND_DEFAULT = 22;// 绑定失败
    public static final int TENCENT_AUTH_SUCCESS = 23; // 授权成功，进行后续操作
    public static final int TENCENT_AGAIN = 26;//该账号已在本地登录
    public static final int TENCENT_REG_ERROR = 27;//绑定账号的过程中远程服务器失败
    public static final int TENCENT_LOGINOUT = 24;//直接退出登陆
    public static final int TENCENT_SINALOGIN_DEFAULT = 25;//发送登陆失败
    public static final String APP_ID = "YOUR_QQ_APP_ID";
    public static final String APP_S = "YOUR_QQ_APP_SECRET";
    public static Tencent mTencent;
    public static QQAuth mQQAuth;
    /**
     * The caller must set this before the async callbacks fire; while it is null,
     * onCallBackHandler drops every result without notice.
     */
    public Handler loginTencentCallHandler = null;
    private String tNikename = "";
    private String tImageUrl = "";
    private String tGender = "";
    private String tOpenId = "";
    public Context context;
    /**
     * Copied from the type argument and read later in async callbacks, so calling tencentLogin
     * again before they fire changes which save branch runs.
     */
    private int loginType = 0;
    private static UserInfo mInfo;
    /**
     * QQ登录；已登录时退出登录
     * @param imgBtn
     */
    public void tencentLogin(Context context, View imgBtn, Activity thisContext,int type) {
        loginType = type;
        // Both SDK objects are recreated on every call and kept in static fields that other
        // classes read.
        mQQAuth = QQAuth.createInstance(APP_ID, context);
        mTencent = Tencent.createInstance(APP_ID, thisContext.getApplicationContext());
        this.context = context;
        Animation shake = AnimationUtils.loadAnimation(context, R.anim.shake);
        // The session state decides the action: no valid session starts a login, and a valid one
        // means this tap logs out.
        if (!mQQAuth.isSessionValid()) {
            IUiListener listener = new BaseUiListener() {
                @Override
                protected void doComplete(JSONObject values) {
                    // Auth-only mode reports success right after the SDK login and skips fetching
                    // the profile.
                    if(loginType == LoginActivity.TYPE_AUTH) {
                        onCallBackHandler(TENCENT_AUTH_SUCCESS);
                    }else {
                        updateUserInfo();
                    }
                }
            };
            mTencent.login(thisContext, "all", listener);
        } else {
            // After logout the session is no longer valid, so the updateUserInfo call below makes
            // no request, and only TENCENT_LOGINOUT is posted.
            mQQAuth.logout(context);
            updateUserInfo();
            onCallBackHandler(TENCENT_LOGINOUT);
        }
        imgBtn.startAnimation(shake);
    }
    //更新用户信息
    private void updateUserInfo() {
        // Without a valid session nothing is requested and no callback code is posted.
        if (mQQAuth != null && mQQAuth.isSessionValid()) {
            IUiListener listener = new IUiListener() {

                @Override
                public void onError(UiError e) {
                    onCallBackHandler(TENCENT_SINALOGIN_DEFAULT);
                }

                @Override
                public void onComplete(final Object response) {
                    JSONObject json = (JSONObject) response;
                    // The check is on "figureurl" but the value is read from "figureurl_qq_2";
                    // when only the first key exists, getString throws, the exception is printed,
                    // and tImageUrl keeps its earlier value.
                    if(json.has("figureurl")){
                        try {
                            tImageUrl =  json.getString("figureurl_qq_2");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if(json.has("nickname")){
                        try {
                            tNikename = json.getString("nickname");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if(json.has("gender")){
                        try {
                            // Only the exact string "女" maps to "female"; any other value,
                            // including an empty one, maps to "male".
                            if("女".equals(json.getString("gender"))){
                                tGender = "female";
                            }else{
                                tGender = "male";
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    ULog.log("\n" +tImageUrl +"\n"+tNikename+"\n"+tGender);
                    // The profile fields are filled before saving; tOpenId was set by
                    // BaseUiListener.onComplete, which ran before this profile callback.
                    saveTencentUser(loginType);
                }

                @Override
                public void onCancel() {
                }
            };
            mInfo = new UserInfo(context, mQQAuth.getQQToken());
            mInfo.getUserInfo(listener);
        }
    }
    /**
     * Returns true only when a session exists and has an openId; otherwise it shows a toast,
     * except when mQQAuth was never created, where it returns false without one.
     */
    public static boolean ready(Context context) {
        if (mQQAuth == null) {
            return false;
        }
        boolean ready = mQQAuth.isSessionValid() && mQQAuth.getQQToken().getOpenId() != null;
        if (!ready) {
            Toast.makeText(context, "login and get openId first, please!", Toast.LENGTH_SHORT).show();
        }
        return ready;
    }
    /**
     * 不同的回调处理
     */
    private void onCallBackHandler(int state) {
        // With no handler attached, the state is dropped.
        if(loginTencentCallHandler!=null){
            Message msg = loginTencentCallHandler.obtainMessage();
            msg.what = state;
            loginTencentCallHandler.sendMessage(msg);
        }
    }

    private void saveTencentUser(int type){
        // TYPE_ACTIVE binds the QQ account to the current local user, and TYPE_LOGIN and
        // TYPE_SWITCH log in on the server; any other type saves nothing and posts no code.
        if(type == LoginActivity.TYPE_ACTIVE) {
            RestHttpClient.tencentBind(tOpenId,tNikename, tImageUrl, new OnJsonResultListener<UserTable>() {
                @Override
                public void onSuccess(UserTable input) {
                    // The local user is read again when the request succeeds, then takes the
                    // server's avatar and nickname, is marked encrypt=1 and active=1, and is
                    // saved.
                    UserTable u = DBHelper.getInstance().getUser();
                    u.setTencentOpenId(input.getTencentOpenId());
                    u.setImage(input.getImage());
                    u.setNickname(input.getNickname());
                    u.setEncrypt(1);
                    u.setActive(1);
                    // This second assignment overrides the server's openId set above, so the saved
                    // value is the locally obtained tOpenId.
                    u.setTencentOpenId(tOpenId);
                    DBHelper.getInstance().saveUserVo(u);
                    onCallBackHandler(TENCENT_SINABIAN_SUCCESS);
                }

                @Override
                public void onFailure(int errorCode) {
                    onCallBackHandler(TENCENT_REG_ERROR);
                }
            });
        }else if(type == LoginActivity.TYPE_LOGIN|| type==LoginActivity.TYPE_SWITCH) {
            // The local user is read before the request so success can compare openIds: a match
            // means this QQ account is already the local login (TENCENT_AGAIN), otherwise the
            // server user becomes the logged-in user.
            final UserTable ut = DBHelper.getInstance().getUser();
            RestHttpClient.tencentLogin(tOpenId, new OnJsonResultListener<UserTable>() {
                @Override
                public void onSuccess(UserTable userTable) {
                    if (tOpenId.equals(ut.getTencentOpenId())) {
                        onCallBackHandler(TENCENT_AGAIN);
                    } else {
                       new UserRegisterProxy().userLoginSuccess(userTable, UserRegisterProxy.STATE_LOGIN_SUCCESS);
                       onCallBackHandler(TENCENT_SINALOGIN_SUCCESS);// 登陆成功
                    }
                }

                @Override
                public void onFailure(int errorCode) {
                    // Every server login failure, whatever its errorCode, falls back to binding.
                    tencentBind();
                }
            });
        }
    }

    /**
     * 登录失败时，若本地用户未激活，则绑定到本地用户
     */
    private void tencentBind() {
        final UserTable u = DBHelper.getInstance().getUser();
        // A local user that is already active is not bound again, so the login is reported as
        // failed.
        if(u.getActive() == 1){
            onCallBackHandler(TENCENT_SINALOGIN_DEFAULT);
        }else {
            RestHttpClient.tencentBind(tOpenId,tNikename, tImageUrl, new OnJsonResultListener<UserTable>() {
                @Override
                public void onSuccess(UserTable input) {
                    // Unlike the TYPE_ACTIVE branch, this updates the user object read before the
                    // request instead of reading it again.
                    u.setTencentOpenId(input.getTencentOpenId());
                    u.setImage(input.getImage());
                    u.setNickname(input.getNickname());
                    u.setEncrypt(1);
                    u.setActive(1);
                    u.setTencentOpenId(tOpenId);
                    DBHelper.getInstance().saveUserVo(u);
                    onCallBackHandler(TENCENT_SINABIAN_SUCCESS);
                }
                @Override
                public void onFailure(int errorCode) {
                    onCallBackHandler(TENCENT_SINALOGIN_DEFAULT);
                }
            });
        }
    }
    /**
     * 获取Tencent
     * @return
     */
    public Tencent getmTencent(){
        return mTencent;
    }

    /**
     * Subclasses override doComplete; error and cancel only dismiss the progress dialog and post
     * no handler code, so the caller gets no message for them.
     */
    private class BaseUiListener implements IUiListener {

        public void onComplete(Object response) {
            doComplete((JSONObject)response);
            // Runs after doComplete has returned, so the profile request has already started;
            // tOpenId is read later, when that request's callback reaches saveTencentUser.
            tOpenId = mTencent.getOpenId();
        }

        protected void doComplete(JSONObject values) {

        }

        @Override
        public void onError(UiError e) {
            Util.dismissDialog();
        }

        @Override
        public void onCancel() {
            Util.dismissDialog();
        }

    }
}
