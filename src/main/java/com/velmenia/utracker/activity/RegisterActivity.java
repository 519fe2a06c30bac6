/*
 * Runs phone-number registration and phone binding, plus sign-up through the Sina Weibo and
 * Tencent SDK proxies. setState reads the stored user once to pick one of three modes, and that
 * mode decides which fields are shown, which checks onRegister applies and what registerPhone does
 * after the SMS code is accepted. getAuthCode requests the SMS code and smsCountDown locks its
 * button until a timer runs out. Results from the user, Sina and Tencent proxies come back as
 * Message codes to three Handler fields, which close the shared progress dialog and either finish
 * the screen or show a toast.
 */
package com.velmenia.utracker.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velmenia.utracker.DBHelper;
import com.velmenia.utracker.ErrorCode;
import com.velmenia.utracker.R;
import com.velmenia.utracker.RestHttpClient;
import com.velmenia.utracker.UConfig;
import com.velmenia.utracker.dao.UserTable;
import com.velmenia.utracker.interfaces.OnJsonResultListener;
import com.velmenia.utracker.proxy.UserRegisterProxy;
import com.velmenia.utracker.sdk.tencent.TencentSdkLoginProxy;
import com.velmenia.utracker.sdk.xinlang.XinlangSdkLoginProxy;
import com.velmenia.utracker.ui.view.TopTitleBarView;
import com.velmenia.utracker.utils.UUtils;
import com.velmenia.utracker.vo.ResultNull;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Registration screen whose behaviour is set by currentState; a successful registration or binding
 * closes it through backClick.
 */
public class RegisterActivity extends FragmentActivity {
    public static int TYPE_REGISTER = 1; //正常注册
    public static int TYPE_BIND = 2; //绑定设备用户,未激活
    public static int TYPE_BIND_PHONE = 3; //绑定用户,激活状态,需要绑定手机

    /**
     * Set only in setState from the stored user, and read by onRegister and by the success branch
     * of registerPhone.
     */
    private int currentState;
    private TopTitleBarView topBar;
    private LinearLayout pwLayout;
    private LinearLayout sdkLayout;
    private EditText mUser;
    private LinearLayout userErrorLayout;
    private TextView userErrorTxt;
    private LinearLayout pwErrorTxtLayout;
    private TextView pwErrorTxt;
    private EditText mPassword;
    private Button loginBtn;
    private TextView codeTimeTxt;
    private EditText codeTxt;
    private Button codeBtn;
    /**
     * One progress dialog shared by every path, so each success or failure branch must close it.
     */
    private ProgressDialog loading = null;

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.register_main);
        init();
    }

    private void init() {
        topBar = (TopTitleBarView) findViewById(R.id.top_bar);
        // The title bar action leaves for LoginActivity in login mode and closes this screen; it
        // is hidden in TYPE_BIND_PHONE mode.
        topBar.setActionName("登录");
        topBar.setActionButtonCallback(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(RegisterActivity.this,
                        LoginActivity.class);
                intent.putExtra("LOGIN_TYPE", LoginActivity.TYPE_LOGIN);
                startActivity(intent);
                finish();
            }
        });
        loading = new ProgressDialog(this);
        mUser = (EditText) findViewById(R.id.login_user_edit);
        mPassword = (EditText) findViewById(R.id.login_passwd_edit);
        codeTxt = (EditText) findViewById(R.id.codeTxt);
        userErrorTxt = (TextView) findViewById(R.id.userErrorTxt);
        userErrorLayout = (LinearLayout) findViewById(R.id.userErrorLayout);
        pwErrorTxt = (TextView) findViewById(R.id.pwErrorTxt);
        pwErrorTxtLayout = (LinearLayout) findViewById(R.id.pwErrorTxtLayout);
        topBar = (TopTitleBarView) findViewById(R.id.top_bar);
        loginBtn = (Button) findViewById(R.id.login_btn);
        codeBtn = (Button) findViewById(R.id.codeBtn);
        codeTimeTxt = (TextView) findViewById(R.id.codeTimeTxt);
        pwLayout = (LinearLayout) findViewById(R.id.pwLayout);
        sdkLayout = (LinearLayout) findViewById(R.id.sdkLayout);
        // Must run after the views are bound, because it changes titles and visibility on them.
        setState();
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onRegister();
            }
        });

        codeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                getAuthCode();
            }
        });

        findViewById(R.id.login_sina).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onSinaRegister();
            }
        });

        findViewById(R.id.login_tencent).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onQQRegister();
                    }
                });
    }

    /**
     * 判断当前注册的状态和运行环境状态
     */
    private void setState() {
        // No stored user means a fresh registration; an inactive user (getActive() == 0) is bound
        // to a phone account; any other stored user only needs a phone number.
        UserTable userTable = DBHelper.getInstance().getUser();
        if (userTable == null) {
            currentState = TYPE_REGISTER;
            topBar.setTitle("注册");
            loginBtn.setText("注册");
            pwLayout.setVisibility(View.VISIBLE);
            sdkLayout.setVisibility(View.VISIBLE);
        } else {
            if (userTable.getActive() == 0) {
                currentState = TYPE_BIND;
                topBar.setTitle("注册");
                loginBtn.setText("注册");
                pwLayout.setVisibility(View.VISIBLE);
                sdkLayout.setVisibility(View.VISIBLE);
            } else {
                currentState = TYPE_BIND_PHONE;
                topBar.setTitle("绑定手机号");
                loginBtn.setText("绑定手机号");
                // Only the phone and code are needed in this mode, so the password and third-party
                // sections are removed from the layout.
                pwLayout.setVisibility(View.GONE);
                sdkLayout.setVisibility(View.GONE);
                topBar.hideActionTxt();
            }
        }
    }

    /**
     * 手机号码注册
     */
    private void onRegister() {
        // Earlier error messages are cleared first so only the current problem is shown.
        userErrorLayout.setVisibility(View.GONE);
        pwErrorTxtLayout.setVisibility(View.GONE);
        if ("".equals(mUser.getText().toString())) {
            userErrorLayout.setVisibility(View.VISIBLE);
            userErrorTxt.setText("手机号码不能为空!");
        } else if (!UUtils.phoneFormat(mUser.getText().toString())) {
            userErrorLayout.setVisibility(View.VISIBLE);
            userErrorTxt.setText("手机号码格式不正确!");
        } else if (currentState == RegisterActivity.TYPE_REGISTER
                || currentState == RegisterActivity.TYPE_BIND) {
            if ("".equals(mPassword.getText().toString())) {
                pwErrorTxtLayout.setVisibility(View.VISIBLE);
                pwErrorTxt.setText("密码不能为空!");
            } else if (mPassword.getText().length() < 6) {
                pwErrorTxtLayout.setVisibility(View.VISIBLE);
                pwErrorTxt.setText("密码长度必须大于6位!");
            } else if (!UUtils.pwFormat(mPassword.getText().toString())) {
                pwErrorTxtLayout.setVisibility(View.VISIBLE);
                pwErrorTxt.setText("密码中含有非法字符，请重新输入!");
            } else if ("".equals(codeTxt.getText().toString())) {
                pwErrorTxtLayout.setVisibility(View.VISIBLE);
                pwErrorTxt.setText("验证码不能为空!");
            } else {
                registerPhone();
            }
        } else {
            if ("".equals(codeTxt.getText().toString())) {
                pwErrorTxtLayout.setVisibility(View.VISIBLE);
                pwErrorTxt.setText("验证码不能为空!");
            } else {
                registerPhone();
            }
        }
    }

    /**
     * 新浪微博第三方登录
     */
    private void onSinaRegister() {
        loading.setMessage("正在注册中...");
        loading.setCancelable(false);
        loading.show();
        // A new proxy is made on each attempt and kept in sinaSSo so onActivityResult can pass the
        // Sina SSO result back to it.
        sinaSSo = new XinlangSdkLoginProxy();
        sinaSSo.loginSinaCallHandler = sinaHandler;
        sinaSSo.bindSina(this, RegisterActivity.this);
    }

    /**
     * 腾讯微博第三方登录
     */
    private void onQQRegister() {
        loading.setMessage("正在注册中...");
        loading.show();
        TencentSdkLoginProxy tx = new TencentSdkLoginProxy();
        tx.loginTencentCallHandler = tencentHandler;
        // The Tencent proxy reports back through tencentHandler; LoginActivity.TYPE_ACTIVE is
        // passed as the login type.
        tx.tencentLogin(this, findViewById(R.id.login_tencent), this, LoginActivity.TYPE_ACTIVE);
    }

    /**
     * 手机号码注册
     */
    private void registerPhone() {
        loading.setMessage("正在注册中...");
        loading.setCancelable(false);
        loading.show();

        // Submits the SMS code; once it is accepted the next step depends on the mode: TYPE_BIND
        // binds the stored account, TYPE_BIND_PHONE is already done, and TYPE_REGISTER first
        // registers the device id.
        RestHttpClient.phoneVerifyStep2(codeTxt.getText().toString(), new OnJsonResultListener<ResultNull>() {
            @Override
            public void onSuccess(ResultNull input) {
                if (currentState == RegisterActivity.TYPE_BIND) {
                    bind();
                } else if (currentState == RegisterActivity.TYPE_BIND_PHONE) {
                    Toast.makeText(RegisterActivity.this, "绑定手机号成功!", Toast.LENGTH_SHORT).show();
                    // This branch ends the flow here, so it closes the dialog itself before
                    // finishing.
                    loading.cancel();
                    backClick();
                } else if (currentState == RegisterActivity.TYPE_REGISTER) {
                    userLogin();
                }
            }

            @Override
            public void onFailure(int errorCode) {
                // Closes the dialog and shows the message for the server's error code, leaving the
                // form as it is for another try.
                loading.cancel();
                ErrorCode.showErrorMsg(RegisterActivity.this, errorCode);
            }
        });
    }

    /**
     * 绑定原有用户
     */
    private void bind() {
        // Binds the stored account name to the entered password; the result arrives in handler as
        // a bind success or bind failure.
        UserRegisterProxy proxy = new UserRegisterProxy();
        proxy.loginCallHandler = handler;
        // Only reached in TYPE_BIND mode or after the device registration succeeds, so a stored
        // user is expected.
        UserTable userTable = DBHelper.getInstance().getUser();
        proxy.userBind(RegisterActivity.this, userTable.getAccount(), mPassword.getText().toString());
    }

    /**
     * 注册与绑定结果处理
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UserRegisterProxy.STATE_LOGIN_FAIL:
                    loading.hide();
                    Toast.makeText(RegisterActivity.this, "注册失败!请稍后重试", Toast.LENGTH_SHORT).show();
                    break;
                case UserRegisterProxy.STATE_User_LOGIN_SUCCESS:
                    // In TYPE_REGISTER mode, registering the device id is followed by binding, so
                    // a new account ends in the same bind step as TYPE_BIND.
                    bind();
                    break;
                case UserRegisterProxy.STATE_BIND_FAIL:
                    loading.hide();
                    Toast.makeText(RegisterActivity.this, "注册失败!请稍后重试", Toast.LENGTH_SHORT).show();
                    break;
                case UserRegisterProxy.STATE_BIND_SUCCESS:
                    loading.hide();
                    backClick();
                    Toast.makeText(RegisterActivity.this, "注册成功!", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 使用设备UUID注册用户
     */
    private void userLogin() {
        // The device's UUID from UUtils is the id sent to register the user.
        String id = UUtils.getUUid();
        UserRegisterProxy userRegisterProxy = new UserRegisterProxy();
        userRegisterProxy.loginCallHandler = handler;
        userRegisterProxy.userRegister(RegisterActivity.this, id);
    }

    /**
     * 获取手机验证码
     */
    private void getAuthCode() {
        if ("".equals(mUser.getText().toString())) {
            userErrorLayout.setVisibility(View.VISIBLE);
            userErrorTxt.setText("手机号码不能为空!");
        } else if (!UUtils.phoneFormat(mUser.getText().toString())) {
            userErrorLayout.setVisibility(View.VISIBLE);
            userErrorTxt.setText("手机号码格式不正确!");
        } else {
            // Disabled before the request starts so repeated taps cannot send several code
            // requests.
            codeBtn.setEnabled(false);
            RestHttpClient.phoneVerifyStep1(mUser.getText().toString(), new OnJsonResultListener<Boolean>() {
                @Override
                public void onSuccess(Boolean input) {
                    smsCountDown();
                }

                @Override
                public void onFailure(int errorCode) {
                    ErrorCode.showErrorMsg(RegisterActivity.this, errorCode);
                    codeBtn.setEnabled(true);
                }
            });
        }
    }

    /**
     * 验证码读秒
     */
    private void smsCountDown() {
        codeTimeTxt.setVisibility(View.VISIBLE);
        // A one-element array, because the anonymous inner classes cannot assign to a captured
        // local but can change an array element.
        final int[] dnum = {UConfig.smsAuthCodeTime};
        final Timer timer = new Timer();
        // The TimerTask runs on the timer's own thread, so each tick is posted to the UI thread
        // before it touches the views.
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        // Starts at UConfig.smsAuthCodeTime and counts down once a second; with 60
                        // the first tick shows "(59s)" and the 60th reaches 0, which hides the
                        // text, enables the button and stops the timer.
                        dnum[0]--;
                        codeTimeTxt.setText("(" + dnum[0] + "s)");
                        if (dnum[0] <= 0) {
                            codeTimeTxt.setVisibility(View.GONE);
                            codeBtn.setEnabled(true);
                            timer.cancel();
                        }
                    }
                };
                RegisterActivity.this.runOnUiThread(runnable);
            }
        };
        // The first tick comes after one second, then one every second until the timer is
        // cancelled.
        timer.schedule(task, 1000, 1000);
    }

    public void backClick() {
        finish();
    }

    /**
     * 此处为新浪SSO登录界面的授权回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the Sina SSO authorisation result back to the proxy that onSinaRegister created.
        if (sinaSSo.mSsoHandler != null) {
            sinaSSo.mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * 新浪微博处理
     */
    private Handler sinaHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case XinlangSdkLoginProxy.STATE_SINABIND_SUCCESS:
                    loading.hide();
                    backClick();
                    break;
                case XinlangSdkLoginProxy.STATE_SINABIND_FAIL:
                    loading.hide();
                    Toast.makeText(RegisterActivity.this, "绑定失败！该账号有可能已被绑定！", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Created by onSinaRegister and read by onActivityResult.
     */
    private XinlangSdkLoginProxy sinaSSo;
    /**
     * 腾讯微博处理
     */
    private Handler tencentHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TencentSdkLoginProxy.TENCENT_SINALOGIN_SUCCESS:
                    // 登录，用户验证成功
                    loading.hide();
                    Toast.makeText(RegisterActivity.this, "腾讯用户登录成功",
                            Toast.LENGTH_SHORT).show();
                    backClick();
                    break;
                case TencentSdkLoginProxy.TENCENT_SINABIAN_SUCCESS:
                    // 注册成功
                    loading.hide();
                    Toast.makeText(RegisterActivity.this, "腾讯用户注册成功",
                            Toast.LENGTH_SHORT).show();
                    backClick();
                    break;
                case TencentSdkLoginProxy.TENCENT_AUTH_SUCCESS:
                    // 验证成功
                    loading.hide();
                    Toast.makeText(RegisterActivity.this, "腾讯用户授权成功",
                            Toast.LENGTH_SHORT).show();
                    backClick();
                    break;
                case TencentSdkLoginProxy.TENCENT_LOGINOUT:
                    // 注销成功
                    loading.hide();
                    Toast.makeText(RegisterActivity.this, "注销成功",
                            Toast.LENGTH_SHORT).show();
                    break;
                case TencentSdkLoginProxy.TENCENT_SINALOGIN_DEFAULT:
                    // 登陆失败
                    loading.hide();
                    Toast.makeText(RegisterActivity.this, "登陆失败",
                            Toast.LENGTH_SHORT).show();
                    break;
                case TencentSdkLoginProxy.TENCENT_AGAIN:
                    // 重复登陆提示
                    loading.hide();
                    Toast.makeText(RegisterActivity.this, "重复登陆",
                            Toast.LENGTH_SHORT).show();
                    break;
                case TencentSdkLoginProxy.TENCENT_REG_ERROR:
                    loading.hide();
                    Toast.makeText(RegisterActivity.this, "改账号已被注册，可直接登陆！",
                            Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
}
