package com.velmenia.utracker;

import android.view.View;
import android.view.WindowManagerGlobal;

import com.tencent.connect.auth.QQToken;
import com.velmenia.utracker.sdk.tencent.TencentSdkLoginProxy;

import java.lang.reflect.Field;

import de.greenrobot.event.EventBus;

/**
 * Robolectric starts this in place of UTrackerApplication (it looks for the "Test" name first).
 * Robolectric keeps one class loader for many tests, so the app's process-wide singletons would
 * outlive the test that made them; here they are set back to what a new process has, then the
 * app starts as it does on a phone.
 */
public class TestUTrackerApplication extends UTrackerApplication {

	@Override
	public void onCreate() {
		DBHelper.instance = null;
		DBHelper.daoSession = null;
		DBHelper.mContext = null;
		UConfig.UUID = null;
		UConfig.isLogin = false;
		UConfig.QINIU_UPLOAD_TOKEN = null;
		reset(UTrackerApplication.class, "daoMaster");
		reset(UTrackerApplication.class, "daoSession");
		reset(USocket.class, "instance");
		reset(EventBus.class, "defaultInstance");
		// The QQ stand-in keeps its session in a static as well.
		QQToken.forApp(TencentSdkLoginProxy.APP_ID).logout();
		super.onCreate();
	}

	/**
	 * Robolectric calls this when a test ends. The app's timers (RegisterActivity's SMS countdown,
	 * OneGoalDetailsActivity's tips) and the map keep posting from their own threads; a post that
	 * lays out a window still open would run in the next test's set-up, before Robolectric has an
	 * ActivityThread, and throw there. So each window the test left open is closed.
	 */
	@Override
	public void onTerminate() {
		for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
			WindowManagerGlobal.getInstance().removeView(window, true);
		}
		super.onTerminate();
	}

	private static void reset(Class<?> owner, String field) {
		try {
			Field f = owner.getDeclaredField(field);
			f.setAccessible(true);
			f.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
