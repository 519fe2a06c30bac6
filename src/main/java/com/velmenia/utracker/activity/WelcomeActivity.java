/*
 * Runs the welcome pager and, for a user not yet logged in, the login choices. onCreate checks the
 * stored user: an active one shortens the pager to three pages, hides the fourth dot and shows a
 * start button on the third page; otherwise a fourth page offers account, QQ and Sina login. The
 * QQ and Sina buttons show the shared progress dialog and hand a handler to the SDK proxy; the
 * handler's result messages mostly hide the dialog, show a toast, move on to MainActivity and,
 * after successful logins, call updateGoal. Sina authorisation results come back through
 * onActivityResult to the proxy kept in sinaSSo.
 */
package com.velmenia.utracker.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velmenia.utracker.DBHelper;
import com.velmenia.utracker.R;
import com.velmenia.utracker.UConfig;
import com.velmenia.utracker.dao.UserTable;
import com.velmenia.utracker.proxy.UserRegisterProxy;
import com.velmenia.utracker.sdk.tencent.TencentSdkLoginProxy;
import com.velmenia.utracker.sdk.xinlang.XinlangSdkLoginProxy;

public class WelcomeActivity extends Activity {

	private ViewPager viewPager;
	private ViewPagerAdapter pagerAdapter;
	private LayoutInflater inflater;
	private ImageView pageSelete0, pageSelete1, pageSelete2, pageSelete3;
	/**
	 * Set only in onCreate, before init builds the pager, so the page count, the hidden fourth dot
	 * and the third page's start button all agree.
	 */
	private Boolean isLogin = false;
	private XinlangSdkLoginProxy sinaSSo;
	/**
	 * Shared by both SDK login buttons; the result handlers hide it.
	 */
	private ProgressDialog loading = null;

	@Override
	protected void onStart(){
		super.onStart();
	}

	@Override
	protected void onStop(){
		super.onStop();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_welcome);
		this.inflater = LayoutInflater.from(this);
		loading = new ProgressDialog(this);
		UserTable user = DBHelper.getInstance().getUser();
		// Only a stored user whose active value is 1 counts as logged in; no user or any other
		// value keeps the login page.
		if(user != null && user.getActive() == 1){
			this.isLogin = true;
		}
		init();
	}

	
	private void init(){
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		pageSelete0 = (ImageView) findViewById(R.id.page0_select);
		pageSelete1 = (ImageView) findViewById(R.id.page1_select);
		pageSelete2 = (ImageView) findViewById(R.id.page2_select);
		pageSelete3 = (ImageView) findViewById(R.id.page3_select);
		// The fourth dot belongs to the login page, which getCount drops for a logged-in user.
		if(this.isLogin){
			pageSelete3.setVisibility(View.GONE);
		}
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Highlights the dot for the selected page and resets the rest; case 3 is only
				// reached when four pages exist.
				switch (position) {
				case 0:
					pageSelete0.setImageResource(R.drawable.u_point_select);
					pageSelete1.setImageResource(R.drawable.u_point_normal);
					pageSelete2.setImageResource(R.drawable.u_point_normal);
					pageSelete3.setImageResource(R.drawable.u_point_normal);
					break;
				case 1:
					pageSelete0.setImageResource(R.drawable.u_point_normal);
					pageSelete1.setImageResource(R.drawable.u_point_select);
					pageSelete2.setImageResource(R.drawable.u_point_normal);
					pageSelete3.setImageResource(R.drawable.u_point_normal);
					break;
				case 2:
					pageSelete0.setImageResource(R.drawable.u_point_normal);
					pageSelete1.setImageResource(R.drawable.u_point_normal);
					pageSelete2.setImageResource(R.drawable.u_point_select);
					pageSelete3.setImageResource(R.drawable.u_point_normal);
					break;
				case 3:
					pageSelete0.setImageResource(R.drawable.u_point_normal);
					pageSelete1.setImageResource(R.drawable.u_point_normal);
					pageSelete2.setImageResource(R.drawable.u_point_normal);
					pageSelete3.setImageResource(R.drawable.u_point_select);
					break;
				default:
					break;
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		this.pagerAdapter = new ViewPagerAdapter();
		viewPager.setAdapter(this.pagerAdapter);
		viewPager.setCurrentItem(0);
	}

	/**
	 * finish removes the welcome screen, so going back from MainActivity does not return to it.
	 */
	private void changeToMainActivity(){
		Intent intent =  new Intent(this,MainActivity.class);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Created in a field initialiser while the activity is built, so messages are handled on the
	 * main thread. Codes 20 (logged in) and 21 (bound to this user) are handled; other codes are
	 * ignored.
	 */
	private Handler tencentHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TencentSdkLoginProxy.TENCENT_SINALOGIN_SUCCESS:
			case TencentSdkLoginProxy.TENCENT_SINABIAN_SUCCESS:
				// Both Tencent codes take the same path; updateGoal runs after
				// changeToMainActivity has started MainActivity and called finish.
				loading.hide();
				Toast.makeText(WelcomeActivity.this, "腾讯用户登录成功", Toast.LENGTH_SHORT).show();
				changeToMainActivity();
				updateGoal();
				break;
			}
		};
	};
	
	private Handler sinaHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Only the bind and login success cases call updateGoal; the failure, repeat and
			// authorisation cases just move on to MainActivity.
			case XinlangSdkLoginProxy.STATE_SINABIND_SUCCESS:// 注册新浪用户
				Intent data = new Intent();
				// The message code goes back as the state extra under the RESULT_LOGIN_MSG result
				// code, for whichever activity started this one.
				data.putExtra("state", msg.what);
				setResult(UConfig.RESULT_LOGIN_MSG, data);
				Toast.makeText(WelcomeActivity.this, "注册成功!", Toast.LENGTH_SHORT).show();
				changeToMainActivity();
				updateGoal();
				break;
			case XinlangSdkLoginProxy.STATE_SINABIND_FAIL://该用户已被注册
				loading.hide();
				Toast.makeText(WelcomeActivity.this, "该新浪账号已被注册，可直接登陆!", Toast.LENGTH_SHORT).show();
				changeToMainActivity();
				break;
			case XinlangSdkLoginProxy.STATE_SINALOGIN_SUCCESS: 
				loading.hide();
				Toast.makeText(WelcomeActivity.this, "账号登录成功!", Toast.LENGTH_SHORT).show();	
				changeToMainActivity();
				updateGoal();
				break;
			case XinlangSdkLoginProxy.STATE_SINALOGIN_FAIL:
				loading.hide();
				Toast.makeText(WelcomeActivity.this, "该新浪账号未绑定app！", Toast.LENGTH_SHORT).show();
				changeToMainActivity();
				break;
			case XinlangSdkLoginProxy.STATE_SINALOGIN_REPEAT://重复登录
				loading.hide();
				Toast.makeText(WelcomeActivity.this, R.string.repeat_login, Toast.LENGTH_SHORT).show();
				changeToMainActivity();
				break;
			case XinlangSdkLoginProxy.STATE_SINAAUTH_SUCCESS:
					Toast.makeText(WelcomeActivity.this, "授权成功！", Toast.LENGTH_SHORT).show();
					changeToMainActivity();
					break;	
			default:
				break;
			}
		};
	};
	
	private class ViewPagerAdapter extends PagerAdapter {

		@Override
		public Object instantiateItem(final ViewGroup container, int position) {
			View v = null;
			// getCount keeps position within 0 to 2 when logged in and 0 to 3 otherwise, so a case
			// always sets v before it is added.
			switch (position) {
			case 0:
				 // Inflated without a parent; the view is attached to the container after the
				 // switch.
				 v = inflater.inflate(R.layout.welcome_page_0, null);
				break;
			case 1:
				 v = inflater.inflate(R.layout.welcome_page_1, null);
				break;
			case 2:
				 v = inflater.inflate(R.layout.welcome_page_2, null);
				 // The start button appears here only for a logged-in user, for whom this is the
				 // last page.
				 TextView txt1 = (TextView) v.findViewById(R.id.tv_start_btn);
				 if(isLogin){
					 txt1.setVisibility(View.VISIBLE);
					 txt1.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							changeToMainActivity();
						}
					 });
				 }else{
					 txt1.setVisibility(View.GONE);
				 }
				break;
			case 3:
				 v = inflater.inflate(R.layout.welcome_page_3, null);
				 TextView txt = (TextView) v.findViewById(R.id.tv_start_btn);
				 View tv_time_login = v.findViewById(R.id.tv_time_login);
				 View tv_qq_login = v.findViewById(R.id.tv_qq_login);
				 View tv_sina_login = v.findViewById(R.id.tv_sina_login);
				 //普通登录
				 tv_time_login.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							Intent intent = new Intent(WelcomeActivity.this,LoginActivity.class);
							startActivity(intent);
						}
				 });
				//腾讯用户登录
				 tv_qq_login.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
							loading.setMessage("腾讯用户登陆中...");
							loading.show();
							TencentSdkLoginProxy tx=new TencentSdkLoginProxy();
							// The handler is set before tencentLogin so that the proxy's result
							// messages reach tencentHandler.
							tx.loginTencentCallHandler=tencentHandler;
							tx.tencentLogin(view.getContext(),view,WelcomeActivity.this,LoginActivity.TYPE_LOGIN);
							
						}
				 });
				 txt.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						changeToMainActivity();
					}
				});
				tv_sina_login.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						loading.setMessage("新浪用户登陆中...");
						loading.show();
						// A new proxy per tap, kept in sinaSSo so onActivityResult can forward the
						// authorisation result to its mSsoHandler.
						sinaSSo = new XinlangSdkLoginProxy();
						sinaSSo.loginSinaCallHandler=sinaHandler;
						sinaSSo.sinaLogin(view.getContext(), WelcomeActivity.this);
					}
				});
				break;
			default:
				break;
			}
			container.addView(v);
			return v;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			View v = (View) object;
			container.removeView(v);
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			super.setPrimaryItem(container, position, object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key, so equality identifies the
			// page.
			return view.equals(object);
		}

		@Override
		public int getCount() {
			// Three pages for a logged-in user, four including the login page otherwise.
			return isLogin?3:4;
		}
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards only once a Sina login has created the proxy and it holds an mSsoHandler;
		// otherwise the result is not passed on.
		if (sinaSSo != null && sinaSSo.mSsoHandler != null) {
			sinaSSo.mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
	
	
	/**
	 * Calls getUserMoreData on a new UserRegisterProxy with this activity; the handlers call this
	 * only after a successful login or bind.
	 */
	public void updateGoal(){
		UserRegisterProxy registerProxy = new UserRegisterProxy();
		registerProxy.getUserMoreData(WelcomeActivity.this);
	}
}
