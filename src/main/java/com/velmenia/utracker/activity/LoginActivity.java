/*
 * Signs a user in with an e-mail or phone number and a password, or through the Sina and Tencent
 * SDK proxies. onCreate reads the LOGIN_TYPE extra into type, which sets the titles and decides
 * whether loginClick runs login() or switchLogin(). Each proxy reports back through its own
 * Handler, and the message code decides the toast, whether updateGoal fetches more user data, and
 * whether the activity finishes. One ProgressDialog is shown before every request and hidden on
 * the failure cases. The Sina proxy is kept in a field so onActivityResult can pass SSO results to
 * it.
 */
package com.velmenia.utracker.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velmenia.utracker.DBHelper;
import com.velmenia.utracker.R;
import com.velmenia.utracker.UConfig;
import com.velmenia.utracker.dao.UserTable;
import com.velmenia.utracker.proxy.UserRegisterProxy;
import com.velmenia.utracker.sdk.tencent.TencentSdkLoginProxy;
import com.velmenia.utracker.sdk.xinlang.XinlangSdkLoginProxy;
import com.velmenia.utracker.ui.view.TopTitleBarView;
import com.velmenia.utracker.utils.UUtils;

public class LoginActivity extends Activity {

	public static final String LOGIN_TYPE = "LOGIN_TYPE";
	/**
	 * Modes read from the LOGIN_TYPE extra; initState and loginClick act only on TYPE_LOGIN and
	 * TYPE_SWITCH, while the whole value is also passed to the Tencent login.
	 */
	public static int TYPE_LOGIN = 1;
	public static int TYPE_SWITCH = 2;
	public static int TYPE_AUTH = 3;
	public static int TYPE_ACTIVE = 4;

	/**
	 * Set in onCreate, defaulting to TYPE_LOGIN when the starting intent has no LOGIN_TYPE extra.
	 */
	private int type = 0;

	private TopTitleBarView topBar;
	private Button loginBtn;
	private EditText mUser;
	private EditText mPassword;
	private TextView userErrorTxt;
	private TextView pwErrorTxt;
	private LinearLayout userErrorLayout;
	private LinearLayout pwErrorTxtLayout;
	/**
	 * Shared by all three login flows and created in onCreate, so any handler message that hides
	 * it must arrive after onCreate.
	 */
	private ProgressDialog loading = null;
	private ImageView loginSina;
	private ImageView loginTencent;
	private String sinaLoadingMessage;
	private String tencentLoadingMessage;
	/**
	 * Replaced on each Sina click and kept here because onActivityResult needs its mSsoHandler to
	 * finish SSO authorization.
	 */
	private XinlangSdkLoginProxy sinaSSo;

	/**
	 * Callback for password logins from UserRegisterProxy: a failure only hides the dialog and
	 * keeps the form open, while success toasts, requests more user data and finishes.
	 */
	private Handler handler = new Handler() {
		// 接收消息并且去更新UI线程上的控件内容
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UserRegisterProxy.STATE_LOGIN_FAIL:
				loading.hide();
				break;
			case UserRegisterProxy.STATE_LOGIN_SUCCESS:
				Toast.makeText(LoginActivity.this, "账号登录成功!", Toast.LENGTH_SHORT)
						.show();
				updateGoal();
				backClick(null);
				break;
			// Unlike plain login success, this case does not call updateGoal again before
			// finishing.
			case UserRegisterProxy.STATE_LOGIN_MORE_INFO_SUCCESS:
				Toast.makeText(LoginActivity.this, "账号登录成功!", Toast.LENGTH_SHORT)
						.show();
				backClick(null);
				break;
			// The login itself already succeeded here, so the screen still closes even though the
			// extra data failed.
			case UserRegisterProxy.STATE_LOGIN_MORE_INFO_FAIL:
				loading.hide();
				Toast.makeText(LoginActivity.this, "时间信息获取失败!",
						Toast.LENGTH_SHORT).show();
				backClick(null);
				break;
			default:
				break;
			}

		}

	};

	/**
	 * Only a successful Sina bind sets an activity result, carrying UConfig.RESULT_LOGIN_MSG and
	 * the message code under "state"; the other cases finish without one.
	 */
	private Handler sinaHandler = new Handler() {
		// 接收消息并且去更新UI线程上的控件内容
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case XinlangSdkLoginProxy.STATE_SINABIND_SUCCESS:
				Intent intent = new Intent();
				intent.putExtra("state", msg.what);
				setResult(UConfig.RESULT_LOGIN_MSG, intent);
				Toast.makeText(LoginActivity.this, "注册成功!", Toast.LENGTH_SHORT)
						.show();
				updateGoal();
				backClick(null);
				break;
			case XinlangSdkLoginProxy.STATE_SINABIND_FAIL:
				loading.hide();
				Toast.makeText(LoginActivity.this, "该新浪账号已被注册，可直接登陆!",
						Toast.LENGTH_SHORT).show();
				backClick(null);
				break;
			case XinlangSdkLoginProxy.STATE_SINALOGIN_SUCCESS:
				Toast.makeText(LoginActivity.this, "账号登录成功!", Toast.LENGTH_SHORT)
						.show();
				updateGoal();
				backClick(null);
				break;
			case XinlangSdkLoginProxy.STATE_SINALOGIN_FAIL:
				loading.hide();
				Toast.makeText(LoginActivity.this, "该新浪账号未绑定app！",
						Toast.LENGTH_SHORT).show();
				backClick(null);
				break;
			// A repeated Sina login keeps this screen open instead of finishing.
			case XinlangSdkLoginProxy.STATE_SINALOGIN_REPEAT:
				loading.hide();
				Toast.makeText(LoginActivity.this, R.string.repeat_login,
						Toast.LENGTH_SHORT).show();
				break;
			case XinlangSdkLoginProxy.STATE_SINAAUTH_SUCCESS:
				Toast.makeText(LoginActivity.this, "授权成功！", Toast.LENGTH_SHORT)
						.show();
				backClick(null);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Hides the dialog in every listed case; only login, bind and auth success finish the
	 * activity, so logout, failure, repeat and registration errors leave the form usable.
	 */
	private Handler tencentHandler = new Handler() {
		// 接收消息并且去更新UI线程上的控件内容
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TencentSdkLoginProxy.TENCENT_SINALOGIN_SUCCESS:
				loading.hide();
				Toast.makeText(LoginActivity.this, "腾讯用户登录成功",
						Toast.LENGTH_SHORT).show();
				updateGoal();
				backClick(null);
				break;
			case TencentSdkLoginProxy.TENCENT_SINABIAN_SUCCESS:
				loading.hide();
				Toast.makeText(LoginActivity.this, "腾讯用户注册成功",
						Toast.LENGTH_SHORT).show();
				updateGoal();
				backClick(null);
				break;
			case TencentSdkLoginProxy.TENCENT_AUTH_SUCCESS:
				loading.hide();
				Toast.makeText(LoginActivity.this, "腾讯用户授权成功",
						Toast.LENGTH_SHORT).show();
				backClick(null);
				break;
			case TencentSdkLoginProxy.TENCENT_LOGINOUT:
				loading.hide();
				Toast.makeText(LoginActivity.this, "注销成功", Toast.LENGTH_SHORT)
						.show();
				break;
			case TencentSdkLoginProxy.TENCENT_SINALOGIN_DEFAULT:
				loading.hide();
				Toast.makeText(LoginActivity.this, "登陆失败", Toast.LENGTH_SHORT)
						.show();
				break;
			case TencentSdkLoginProxy.TENCENT_AGAIN:
				loading.hide();
				Toast.makeText(LoginActivity.this, "重复登陆", Toast.LENGTH_SHORT)
						.show();
				break;
			case TencentSdkLoginProxy.TENCENT_REG_ERROR:
				loading.hide();
				Toast.makeText(LoginActivity.this, "改账号已被注册，可直接登陆！",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}

		}

	};

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		type = getIntent().getIntExtra(LOGIN_TYPE, TYPE_LOGIN);

		loading = new ProgressDialog(this);
		mUser = (EditText) findViewById(R.id.login_user_edit);
		mPassword = (EditText) findViewById(R.id.login_passwd_edit);
		userErrorTxt = (TextView) findViewById(R.id.userErrorTxt);
		pwErrorTxt = (TextView) findViewById(R.id.pwErrorTxt);
		topBar = (TopTitleBarView) findViewById(R.id.top_bar);
		loginBtn = (Button) findViewById(R.id.login_btn);
		userErrorLayout = (LinearLayout) findViewById(R.id.userErrorLayout);
		pwErrorTxtLayout = (LinearLayout) findViewById(R.id.pwErrorTxtLayout);
		// Must run after topBar and loginBtn are looked up, because it writes their text.
		initState();
		topBar.setActionName("注册");
		topBar.setActionButtonCallback(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				Intent intent = new Intent(LoginActivity.this,
						RegisterActivity.class);
				startActivity(intent);
				// Finishing here keeps this screen off the back stack once the register screen
				// opens.
				finish();
			}
		});
		loginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loginClick(v);
			}
		});
		loginSina = (ImageView) findViewById(R.id.login_sina);
		loginSina.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sinaLoadingMessage = "新浪用户登陆中...";
				loading.setMessage(sinaLoadingMessage);
				loading.show();
				// The handler is attached before sinaLogin starts so the proxy has a target for
				// its result messages.
				sinaSSo = new XinlangSdkLoginProxy();
				sinaSSo.loginSinaCallHandler = sinaHandler;
				sinaSSo.sinaLogin(v.getContext(), LoginActivity.this);
			}
		});

		loginTencent = (ImageView) findViewById(R.id.login_tencent);
		loginTencent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tencentLoadingMessage = "腾讯用户登陆中...";
				loading.setMessage(tencentLoadingMessage);
				loading.show();
				// The proxy is local because no later callback needs it; type is passed so the
				// Tencent flow can tell login, switch and other modes apart.
				TencentSdkLoginProxy tx = new TencentSdkLoginProxy();
				tx.loginTencentCallHandler = tencentHandler;
				tx.tencentLogin(v.getContext(), v, LoginActivity.this, type);
			}
		});
	}

	/**
	 * Modes other than TYPE_LOGIN and TYPE_SWITCH keep the titles from the layout.
	 */
	private void initState() {
		if (type == TYPE_LOGIN) {
			topBar.setTitle("登陆");
			loginBtn.setText("登陆");
		} else if (type == TYPE_SWITCH) {
			topBar.setTitle("切换账号");
			loginBtn.setText("登陆");
		}
	}

	/**
	 * Validates in a fixed order and stops at the first error. Both error rows are hidden first.
	 * An empty user comes next, then an "@" selects the email check and any other text must pass
	 * the phone check. The password is then checked for emptiness, for a length under 6 and for
	 * pwFormat. For example, "abc" without "@" fails phoneFormat, and a 5-character password stops
	 * at the length check.
	 */
	public void loginClick(View v) {
		userErrorLayout.setVisibility(View.GONE);
		pwErrorTxtLayout.setVisibility(View.GONE);
		if ("".equals(mUser.getText().toString())) {

			userErrorLayout.setVisibility(View.VISIBLE);
			userErrorTxt.setText("不能为空!");
		} else {
			if (mUser.getText().toString().contains("@")) {
				if (!UUtils.emailFormat(mUser.getText().toString())) {
					userErrorLayout.setVisibility(View.VISIBLE);
					userErrorTxt.setText("邮箱格式不正确!");
					return;
				}
			} else if (!UUtils.phoneFormat(mUser.getText().toString())) {
				userErrorLayout.setVisibility(View.VISIBLE);
				userErrorTxt.setText("手机号码格式不正确!");
				return;
			}
			if ("".equals(mPassword.getText().toString())) {

				pwErrorTxtLayout.setVisibility(View.VISIBLE);
				pwErrorTxt.setText("密码不能为空!");
			} else if (mPassword.getText().length() < 6) {
				pwErrorTxtLayout.setVisibility(View.VISIBLE);
				pwErrorTxt.setText("密码长度必须大于6位!");
			} else if (!UUtils.pwFormat(mPassword.getText().toString())) {
				pwErrorTxtLayout.setVisibility(View.VISIBLE);
				pwErrorTxt.setText("密码中含有非法字符，请重新输入!");
			} else if (type == LoginActivity.TYPE_LOGIN) {
				login();
			} else if (type == LoginActivity.TYPE_SWITCH) {
				switchLogin();
			}

		}

	}

	private void login() {
		loading.setMessage("登录中...");
		loading.show();
		UserTable user = DBHelper.getInstance().getUser();
		// An active account already logged in only shows a toast and dismisses the dialog; no
		// request is sent. A guest logs in to the typed account.
		if (UConfig.isLogin && user.getActive() == 1) {
			Toast.makeText(this, "当前账号已登录，无须重复登录!", Toast.LENGTH_SHORT).show();
			loading.hide();
		}else {
			UserRegisterProxy proxy = new UserRegisterProxy();
			UserTable nvo = new UserTable();
			nvo.setPassword(mPassword.getText().toString());
			// Uses the same "@" test as validation, so an email goes in as account and anything
			// else as phone.
			if (mUser.getText().toString().contains("@")) {
				nvo.setAccount(mUser.getText().toString());
			} else {
				nvo.setPhone(mUser.getText().toString());
			}
			proxy.loginCallHandler = handler;
			proxy.userLogin(LoginActivity.this, nvo, false);
		}
		
	}

	private void switchLogin() {
		loading.setMessage("登录中...");
		loading.show();
		UserTable vo = DBHelper.getInstance().getUser();
		// Compares the stored account with the typed text; an equal value shows the repeat-login
		// toast and sends nothing.
		if (type==TYPE_SWITCH&&vo.getAccount().equals(mUser.getText().toString())) {
			Toast.makeText(this, R.string.repeat_login, Toast.LENGTH_SHORT).show();
			loading.hide();
		}else {
			UserRegisterProxy proxy = new UserRegisterProxy();
			UserTable nvo = new UserTable();
			// Unlike login(), the request carries the stored user's id alongside the new
			// credentials.
			nvo.setUserId(vo.getUserId());
			nvo.setPassword(mPassword.getText().toString());
			if (mUser.getText().toString().contains("@")) {
				nvo.setAccount(mUser.getText().toString());
			} else {
				nvo.setPhone(mUser.getText().toString());
			}
			proxy.loginCallHandler = handler;
			proxy.userLogin(LoginActivity.this, nvo, false);
		}
	}

	/**
	 * Handlers call this with a null view; the view argument is ignored.
	 */
	public void backClick(View v) {
		this.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// SSO 授权回调
		if (sinaSSo != null && sinaSSo.mSsoHandler != null) {
			sinaSSo.mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * Fire-and-forget request for more user data; its result is not handled here, and callers
	 * finish the activity right after calling it.
	 */
	public void updateGoal() {
		new UserRegisterProxy().getUserMoreData(LoginActivity.this);
	}

}
