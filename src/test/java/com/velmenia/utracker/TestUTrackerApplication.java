package com.velmenia.utracker;

import com.loopj.android.http.AsyncHttpClient;
import com.qiniu.io.IO;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import de.greenrobot.event.EventBus;

/**
 * Robolectric starts this in place of UTrackerApplication (it looks for the "Test" name first).
 * Robolectric keeps one class loader for many tests, so the app's process-wide singletons would
 * outlive the test that made them; here they are set back to what a new process has, then the
 * app starts as it does on a phone.
 * <p>
 * loopj 1.4.4 holds a response handler only weakly once its request has run (its issue 453): a
 * garbage collection before the main looper is idled drops the answer. Tests idle the looper
 * only now and then, so the HTTP clients of RestHttpClient and of the Qiniu stand-in run their
 * requests on a pool that keeps the requests of the current test, and their handlers with them.
 */
public class TestUTrackerApplication extends UTrackerApplication {

	private static final List<Runnable> kept = new ArrayList<Runnable>();
	private static final ThreadPoolExecutor keepingPool = new ThreadPoolExecutor(10, 10, 1, TimeUnit.SECONDS,
			new LinkedBlockingQueue<Runnable>()) {
		@Override
		protected <T> RunnableFuture<T> newTaskFor(Runnable task, T value) {
			synchronized (kept) {
				kept.add(task);
			}
			return super.newTaskFor(task, value);
		}
	};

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
		synchronized (kept) {
			kept.clear();
		}
		((AsyncHttpClient) get(RestHttpClient.class, "client")).setThreadPool(keepingPool);
		((AsyncHttpClient) get(IO.class, "client")).setThreadPool(keepingPool);
		super.onCreate();
	}

	private static Object get(Class<?> owner, String field) {
		try {
			Field f = owner.getDeclaredField(field);
			f.setAccessible(true);
			return f.get(null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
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
