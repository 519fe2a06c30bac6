package com.velmenia.utracker;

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
		super.onCreate();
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
