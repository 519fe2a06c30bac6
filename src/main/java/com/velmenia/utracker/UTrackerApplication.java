/*
 * Boots the app process and holds app-wide state. onCreate sets up the HTTP client, stores this
 * instance for getInstance, keeps the audio manager, registers BootReceiver for the per-minute
 * time tick, configures the image loader, starts MainService and HelperService, then initializes
 * DBHelper, the two analytics SDKs and SoundManager. getDaoMaster and getDaoSession lazily build
 * one DAO master and session over the database named by DB_NAME, cached in static fields for all
 * callers. gatherAppInfo stores a label and icon for each enabled non-system app on a background
 * thread, at most once, guarded by a "done" flag in the "applabels" preferences.
 */
package com.velmenia.utracker;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.util.Log;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.tencent.stat.MtaSDkException;
import com.tencent.stat.StatService;
import com.tendcloud.tenddata.TCAgent;
import com.velmenia.utracker.dao.AppLabel;
import com.velmenia.utracker.dao.DaoMaster;
import com.velmenia.utracker.dao.DaoSession;
import com.velmenia.utracker.manager.SoundManager;
import com.velmenia.utracker.receiver.BootReceiver;
import com.velmenia.utracker.service.HelperService;
import com.velmenia.utracker.service.MainService;
import com.velmenia.utracker.utils.UUtils;

import java.io.File;
import java.util.List;

public class UTrackerApplication extends Application
{	
	private static final String TAG = "UTrackerApplication";
	private static final String TIME_TICK_ACTION = "android.intent.action.TIME_TICK";
	/**
	 * Assigned at the start of onCreate, so getInstance returns null until the Application has
	 * been created.
	 */
	private static UTrackerApplication mInstance = null;
	
	/**
	 * Public and static for use elsewhere; it stays null until onCreate runs.
	 */
	public static AudioManager mAudioManager;
	
	private static DaoMaster daoMaster;
	private static DaoSession daoSession;
	private static String DB_NAME = "data_info_new";
	
	public static UTrackerApplication getInstance() {
		return mInstance;
	}

	@Override
	public void onCreate() {
		RestHttpClient.init(this);
		mInstance = this;
		
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		// TIME_TICK is delivered only to receivers registered in code, so BootReceiver is
		// registered here. The receiver instance is not kept anywhere, so it is never unregistered
		// and stays registered for the life of the process.
		IntentFilter time_tick_filter = new IntentFilter(TIME_TICK_ACTION);
		registerReceiver(new BootReceiver(),time_tick_filter);
		
		
		initUniversalImageLoader(getApplicationContext());
		
		// startService returns at once, and each service's onCreate runs later on the main thread,
		// after this method returns. By then DBHelper.init below has already run.
		Intent i = new Intent(this,MainService.class);
		startService(i);
		
		i = new Intent(this, HelperService.class);
		startService(i);
		
		DBHelper.init(this);
		
		TCAgent.init(this);
		
		SoundManager.getInstance().init(this);
		
		// A failure to start the stat service is only printed, and startup carries on.
		try {
			StatService.startStatService(this, null, "2.0.0");
		} catch (MtaSDkException e) {
		  e.printStackTrace();  
		}
		
		super.onCreate();
	}
	

	 @Override  
     public void onLowMemory() {  
         Log.w(TAG, "onLowMemory");  
         super.onLowMemory();  
     }  


	/**
	 * The context is used only on the first call, which opens or creates the writable database.
	 * Later calls return the cached master whatever context they pass.
	 */
	public static DaoMaster getDaoMaster(Context context) {
		if (daoMaster == null) {
			DaoMaster.OpenHelper helper = new DaoMaster.DevOpenHelper(context, DB_NAME,
					null);
			daoMaster = new DaoMaster(helper.getWritableDatabase());
		}
		return daoMaster;
	}

	/**
	 * Builds the master first when needed, then one session that every later caller shares.
	 */
	public static DaoSession getDaoSession(Context context) {
		if (daoSession == null) {
			if (daoMaster == null) {
				daoMaster = getDaoMaster(context);
			}
			daoSession = daoMaster.newSession();
		}
		return daoSession;
	}
	
	/**
	 * Four worker threads below normal priority, one size per image in the memory cache, and an
	 * unlimited disk cache in the app cache directory with MD5-named files. LIFO order loads the
	 * most recently requested image first.
	 */
	public void initUniversalImageLoader(Context context) {
		File cacheDir = StorageUtils.getCacheDirectory(context);
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPoolSize(4)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCache(new UnlimitedDiscCache(cacheDir))
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.writeDebugLogs()
				.build();
		
		ImageLoader.getInstance().init(config);
	}


	/**
	 * The flag is written in onPostExecute, on the main thread, only after the whole gather has
	 * finished. If the process dies partway through, the gather runs again on the next call.
	 */
	private void gatherAppInfo() {
		boolean done = getSharedPreferences("applabels", 0).getBoolean("done", false);
		if (!done) {
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					doGatherAppInfo(getApplicationContext());
					return null;
				}
				protected void onPostExecute(Void v) {
					
					SharedPreferences sp = getSharedPreferences("applabels", 0);
					SharedPreferences.Editor e = sp.edit();
					
					e.putBoolean("done", true);
					e.commit();					
				}
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}		
	}
	
	/**
	 * Saves one AppLabel per matching app, holding its package name, display label and icon as
	 * bytes. Returns without saving anything when no PackageManager is available.
	 */
	private void doGatherAppInfo (Context mContext) {
		PackageManager packageManager = mContext.getPackageManager();
		
		if (packageManager == null) return;
		
        List<ApplicationInfo> listInfo = packageManager.getInstalledApplications(0);
        for(ApplicationInfo info : listInfo)
        {
            //过滤系统app
            if(((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0) && info.enabled) {
				AppLabel label = new AppLabel();
				label.setPackageName(info.packageName);
				label.setLabelName(packageManager.getApplicationLabel(info).toString());
				Drawable is = UUtils.getPackageIconDrawable(mContext,info.packageName);
							
				byte[] icon = UUtils.bitmap2Bytes(UUtils.drawableToBitmap(is));
				label.setIconData(icon);
				
				DBHelper.getInstance().saveAppLabel(label);
					
			}
		}
	}
}
