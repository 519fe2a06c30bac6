/*
 * Checks how AppUtil reads the foreground app from ActivityManager's task list and how it tests
 * for home against the package that resolves the HOME intent. With no tasks and no launcher,
 * getCurrentPkgName gives null and isHome gives false. After a launcher package is registered,
 * isHome becomes true once that package's task is set on top, and stays false while another
 * package's task is.
 */
package com.velmenia.utracker.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** The foreground-app rules that the recorder and the home check rest on. */
@RunWith(RobolectricTestRunner.class)
public class AppUtilTest {

	private final Context context = RuntimeEnvironment.getApplication();

	private void setTopTask(String pkg) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(pkg, pkg + ".Main");
		// The single task given is the only task AppUtil can see, so it is also the top one.
		shadowOf(am).setTasks(Collections.singletonList(task));
	}

	@Test
	public void topTaskIsTheCurrentPackageAndHomeOnlyWhenItIsALauncher() {
		// No task has been set yet, so there is no current package, and with no launcher
		// registered isHome is false.
		assertNull(AppUtil.getCurrentPkgName(context));
		assertFalse(AppUtil.isHome(context));

		Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
		ResolveInfo launcher = new ResolveInfo();
		launcher.activityInfo = new ActivityInfo();
		launcher.activityInfo.packageName = "com.example.launcher";
		// The package that resolves the HOME intent is what names the launcher, and
		// com.example.game below does not match it.
		shadowOf(context.getPackageManager()).addResolveInfoForIntent(home, launcher);

		setTopTask("com.example.game");
		assertEquals("com.example.game", AppUtil.getCurrentPkgName(context));
		assertFalse(AppUtil.isHome(context));

		setTopTask("com.example.launcher");
		assertTrue(AppUtil.isHome(context));
	}
}
