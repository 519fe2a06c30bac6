/*
 * Static helpers over the Android package and activity managers, with no state kept between calls.
 * isHome joins two lookups: it takes the package of the most recent running task's top activity
 * and checks it against the packages whose activities answer the home intent. The other helpers
 * launch a package's entry activity and find a running process id by name. Each call queries the
 * system afresh, so results follow installs and task changes.
 */
package com.velmenia.utracker.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用工具类
 */
public class AppUtil {

	/**
	 * 判断当前前台的应用是否为桌面
	 * @param context
	 * @return
	 */
	public static boolean isHome(Context context){
		// The home list is rebuilt on each call rather than cached, so a newly installed launcher
		// is seen at once.
		return getHomes(context).contains(getCurrentPkgName(context));
	}

	/**
	 * 获得属于桌面的应用的应用包名称
	 * @return 返回包含所有包名的字符串列表
	 */
	public static List<String> getHomes(Context context){
		// A null context or package manager yields an empty list rather than an exception, so
		// isHome then answers false.
		List<String> names = new ArrayList<String>();
		if(context != null){
			PackageManager pm = context.getPackageManager();
			if(pm != null){
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
				// MATCH_DEFAULT_ONLY keeps only activities that also carry the default category;
				// each match adds its package, so one package can appear more than once.
				List<ResolveInfo> resolveInfo = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
				for(ResolveInfo ri : resolveInfo){
					names.add(ri.activityInfo.packageName);
				}
			}
		}
		return names;
	}

	/**
	 * 打开外置应用
	 * @param context
	 * @param appName
	 */
	public static void startApp(Context context, String appName){
		if(appName != null){
			PackageManager pm = context.getPackageManager();
			Intent intent = pm.getLaunchIntentForPackage(appName);
			if(intent != null){
				// NEW_TASK lets a non-activity context start the activity; a package with no
				// launch intent is silently skipped.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		}
	}

	/**
	 * 根据包名获得正在运行的应用的pid
	 * @param context
	 * @param pkgName
	 * @return
	 */
	public static int getPidFromPkgName(Context context, String pkgName){
		// Zero is returned when nothing matches or the list is null; with several matches the last
		// one wins, and matching ignores case.
		int pid = 0;
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> pids = am.getRunningAppProcesses();
		if(pids != null){
			for(ActivityManager.RunningAppProcessInfo info : pids)
				if(info.processName.equalsIgnoreCase(pkgName))
					pid = info.pid;
		}

		return pid;
	}

	/**
	 * 获取当前在桌面顶端的应用程序的包名
	 * @param context
	 * @return
	 */
	public static String getCurrentPkgName(Context context){
		String pkgName = null;
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the single most recent task is requested; its top activity supplies the package,
		// and null is returned when no task comes back.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if(tasks != null && tasks.size() > 0) {
			ActivityManager.RunningTaskInfo info = tasks.get(0);
			pkgName = info.topActivity.getPackageName();
		}
		return pkgName;
	}
}
