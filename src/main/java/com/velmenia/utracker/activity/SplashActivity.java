/*
 * Startup screen that prepares shared app state, shows a random quote, and then forwards to the
 * next activity. init stores three asset typefaces and the display size in static UConfig fields
 * and calls the WeChat and UUID helpers. With no network it forwards after a 500 ms delay;
 * otherwise it waits for the login proxy's handler before forwarding. gotoNextActivity calls
 * shouldShowWelcome, which reads and updates the "welcome" preferences so the welcome screen
 * appears once per new version code.
 */
package com.velmenia.utracker.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.tendcloud.tenddata.TCAgent;
import com.velmenia.utracker.R;
import com.velmenia.utracker.UConfig;
import com.velmenia.utracker.proxy.UserRegisterProxy;
import com.velmenia.utracker.utils.QuotesUtil;
import com.velmenia.utracker.utils.UUtils;
import com.velmenia.utracker.utils.WeiXinUtil;
import com.velmenia.utracker.vo.QuotesVo;

public class SplashActivity extends Activity {

    protected void onStart() {
        super.onStart();
    }
    protected void onStop() {
        super.onStop();
    }
    protected void onResume() {
        super.onResume();
    	// Each onResume is paired with the onPause call below so the analytics agent can measure
    	// time on this screen.
    	TCAgent.onResume(this);
    }
    protected void onPause() {
       super.onPause();
       TCAgent.onPause(this);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        init();
    }
    private void init()
    {
    	WeiXinUtil.initWeixin(this);
    	UConfig.tf1 = Typeface.createFromAsset(getAssets(), "fonts/Antipasto_regular.ttf"); 
		UConfig.tf2 = Typeface.createFromAsset(getAssets(), "fonts/bebass.ttf"); 
		UConfig.tf3 = Typeface.createFromAsset(getAssets(), "fonts/time.ttf"); 
    	Point size = new Point();
		getWindow().getWindowManager().getDefaultDisplay().getSize(size);
		UConfig.screenWidth = size.x;
		UConfig.screenHeight = size.y;
		UUtils.getUUid();
		// Only network reachability decides the branch below, because islogin is a local that is
		// fixed at false.
		Boolean isContent = UUtils.checkNetContent(this);
			UserRegisterProxy proxy = new UserRegisterProxy();
			Boolean islogin = false;
			
			if (!isContent || islogin) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						gotoNextActivity();
					}
				}, 500);
			} else {
				// continue once the login request has answered
				proxy.loginCallHandler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						// Any message from the proxy forwards, whatever its content, so a failed
						// login still leaves the splash screen.
						gotoNextActivity();
					}
				};
				proxy.userLogin(this,null,false);
			}

		    TextView txt0 = (TextView) findViewById(R.id.txt0);
		    TextView txt1 = (TextView) findViewById(R.id.txt1);
		    QuotesVo qvo = QuotesUtil.getRandomQuotes();
		    // With no quote both text views are hidden; otherwise the quote gets a six-space
		    // indent and the author a leading dash.
		    if (qvo == null) {
		    	txt0.setVisibility(View.GONE);
		    	txt1.setVisibility(View.GONE);
		    } else {
		    	txt0.setText("      " + qvo.info);
		    	txt1.setText("——" + qvo.fName);
		    }
    }
    
   
    private void gotoNextActivity() {
    	Intent intent = null;
    	if("goal".equals("timeline") || "goal".equals("timelinenoqihoo")) {
    		intent = new Intent(this, TimeLineActivity.class);
    	} else if ("goal".equals("community")) {
    		intent = new Intent(this, CommunityMainActivity.class);
    	} else if (shouldShowWelcome()) {
    		intent = new Intent(this, WelcomeActivity.class);
    	}
    	else {
      		intent = new Intent(this, MainActivity.class);
    	}
		startActivity(intent);
		// finish removes the splash from the back stack, so Back from the next screen does not
		// return here.
		finish();
    }

    /**
     * Returns true when the welcome screen should show, and writes the preferences so it shows
     * only once per version code. Example: stored 5 and installed 6 gives a write of 6 and true;
     * the next launch finds 6 equal to 6 with "show" already true and returns false. A stored
     * version above the installed one, such as after a downgrade, returns false.
     */
    private boolean shouldShowWelcome()
    {
    	SharedPreferences sp = getSharedPreferences("welcome", MODE_PRIVATE); 
		SharedPreferences.Editor editor = sp.edit(); 
		int version = sp.getInt("version", -1); 
		Boolean showWelcome = sp.getBoolean("show", true); 
		PackageInfo packageInfo = null; 
		try { 
			PackageManager packageManager = getPackageManager(); 
			packageInfo = packageManager.getPackageInfo(
            		getPackageName(), 0); 
		} catch (PackageManager.NameNotFoundException e) { 
			e.printStackTrace(); 
		}
		boolean result = false;
		// If the package lookup failed, no preference is written and the welcome screen is
		// skipped.
		if (packageInfo != null)
		{
			if (version > 0) { 
				int packageVersion = packageInfo.versionCode; 
				if (version == packageVersion) { 
					// A stored "show" of true means the screen was already shown for this version;
					// only a false value triggers one more showing.
					if (!showWelcome)
					{
						editor.putBoolean("show", true); 
						editor.commit(); 
						result = true;
					} 
				} else if (version < packageVersion) { 
					editor.putInt("version", packageInfo.versionCode); 
					editor.putBoolean("show", true); 
					editor.commit(); 
					result = true;
				} 
			} else { 
					 editor.putInt("version", packageInfo.versionCode); 
					 editor.putBoolean("show", true); 
					 editor.commit(); 
					 result = true;
			}
		}
		return result;
    }
    
}
