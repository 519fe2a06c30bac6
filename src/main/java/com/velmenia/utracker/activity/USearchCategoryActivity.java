/*
 * Find-friends hub with one entry per way of finding users. init sets up the title bar and the
 * red-point badge, then attaches click handlers that open the user search screen, the phone or
 * registration flow, the recommended and joined user lists, or a QQ or WeChat share of the app
 * page. Each handler except the search bar sends a named custom event to Tencent StatService, and
 * onStart and onStop mark the page's start and end for it. Back and the search transition use fade
 * animations.
 */
package com.velmenia.utracker.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.tencent.stat.StatService;
import com.velmenia.utracker.DBHelper;
import com.velmenia.utracker.R;
import com.velmenia.utracker.sdk.tencent.QZoneShareProxy;
import com.velmenia.utracker.ui.view.RedPointTagImageView;
import com.velmenia.utracker.ui.view.TopTitleBarView;
import com.velmenia.utracker.utils.WeiXinUtil;

import java.util.Properties;

public class USearchCategoryActivity extends Activity{
	protected void onStart() {
        super.onStart();
        StatService.trackBeginPage(this, "USearchCategoryActivity");
    }
    protected void onStop() {
        super.onStop();
        StatService.trackEndPage(this, "USearchCategoryActivity");
    }
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.u_search_category_main);
		init();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled here so finishing uses the fade animation instead of the default
		// transition; other keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();		
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void init() {
		TopTitleBarView barView = (TopTitleBarView) findViewById(R.id.top_bar);
		barView.setTitle("查找好友");
		barView.hideActionTxt();
		final ImageView redPointV = (ImageView) findViewById(R.id.redPointV);
		// The red point shows according to the RED_TAG_0 state. Only the QQ button clears it.
		RedPointTagImageView.isShow(this, RedPointTagImageView.RED_TAG_0,redPointV);

		findViewById(R.id.searchBar).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(v.getContext(), USearchUserActivity.class);
		    	startActivity(intent);
		    	overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		});
		
		findViewById(R.id.phoneLayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A stored phone number opens the phone-contacts user list; without one the user
				// is sent to registration instead.
				String phoneNum= DBHelper.getInstance().getUser().getPhone();
				if (phoneNum != null) {
			    	Intent intent = new Intent(USearchCategoryActivity.this,  UserListActivity.class);
			    	intent.putExtra(UserListActivity.USER_LIST_TYPE, UserListActivity.USER_LIST_TYPE_PHONE);
			    	startActivity(intent);
				} else {
					Intent intent = new Intent(USearchCategoryActivity.this, RegisterActivity.class);
			    	startActivity(intent);
				}
				// The Properties object stays empty, so only the event name "clickSearchPhone" is
				// recorded.
				Properties prop = new Properties();  
				StatService.trackCustomKVEvent(USearchCategoryActivity.this,"clickSearchPhone",prop);
			}
		});
		
		findViewById(R.id.qqLayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shares the app title, description, page link and icon link to QQ, then clears
				// the RED_TAG_0 badge so it stays hidden.
				QZoneShareProxy qsp =new QZoneShareProxy();
				
				qsp.shareToQQ(v.getContext(),
						"今日目标", "今日目标",
						"首款完全免费自动记录你的运动、工作、学习、起居的智能小助手正式上线啦,强大的自主创建、自动跟踪目标的功能，轻轻松松帮助你养成好习惯，从此登上人生高峰！",
						"http://www.app-site.example/cn/index.html",
						"http://img.wdjimg.com/mms/icon/v1/d/b4/c8885abd5ba2ad5d0c77a9a059ec3b4d_256_256.png");
				
				Properties prop = new Properties();  
				StatService.trackCustomKVEvent(USearchCategoryActivity.this,"clickSearchQQ",prop);
				RedPointTagImageView.hide(v.getContext(), RedPointTagImageView.RED_TAG_0,redPointV);
			}
		});

		findViewById(R.id.weixinLayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends the same page link and description to WeChat through the helper, with 0
				// passed as its third argument.
				WeiXinUtil.sendWebpage(USearchCategoryActivity.this, "http://www.app-site.example/cn/index.html", 0, "今日目标",
						"首款完全免费自动记录你的运动、工作、学习、起居的智能小助手正式上线啦,强大的自主创建、自动跟踪目标的功能，轻轻松松帮助你养成好习惯，从此登上人生高峰！");
				
				Properties prop = new Properties();  
				StatService.trackCustomKVEvent(USearchCategoryActivity.this,"clickSearchWeixin",prop);
			}
		});
		
		findViewById(R.id.recommendUserLayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(USearchCategoryActivity.this,  UserListActivity.class);
		    	// The same UserListActivity serves both this list and the joined-users list; only
		    	// the USER_LIST_TYPE extra differs.
		    	intent.putExtra(UserListActivity.USER_LIST_TYPE, UserListActivity.USER_LIST_TYPE_RECOMMEND);
		    	startActivity(intent);
		    	
		    	Properties prop = new Properties();  
				StatService.trackCustomKVEvent(USearchCategoryActivity.this,"clickSearchHot",prop);
			}
		});

		findViewById(R.id.joinUserLayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(USearchCategoryActivity.this,  UserListActivity.class);
		    	intent.putExtra(UserListActivity.USER_LIST_TYPE, UserListActivity.USER_LIST_TYPE_JOIN);
		    	startActivity(intent);
		    	
		    	Properties prop = new Properties();  
				StatService.trackCustomKVEvent(USearchCategoryActivity.this,"clickSearchJoin",prop);
			}
		});
	}
	

}
