package com.velmenia.utracker.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;

import com.velmenia.utracker.DBHelper;
import com.velmenia.utracker.UConfig;
import com.velmenia.utracker.dao.AppLocation;
import com.velmenia.utracker.dao.AppStat;
import com.velmenia.utracker.dao.StepCounter;
import com.velmenia.utracker.events.StepCounterEvent;
import com.velmenia.utracker.events.TimeLineRefreshEvent;
import com.velmenia.utracker.utils.AppUtil;
import com.velmenia.utracker.utils.DateUtil;
import com.velmenia.utracker.utils.ULog;

import java.util.Date;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * The recorder that the time line, statistics, goals, map and uploads read from. Every second it
 * looks at the app in the foreground: a use ends when another app comes up, the launcher shows or
 * the screen goes off, and is saved as an AppStat row (seconds, at least
 * UConfig.APP_STAT_MIN_DURATION); time with no app in use is left as a gap, which the readers show
 * as rest (UConfig.NO_ACTIVITY_FAKE_PACKAGE_NAME). Steps from the step detector, or else counted
 * from the accelerometer, make one StepCounter row per walk, a walk ending after
 * UConfig.STEP_COUNTER_GAP seconds without a step or at midnight. A location at least
 * UConfig.SAME_LOCATION_LIMIT metres from the last one saved becomes an AppLocation row. New rows
 * are unsynced, for HelperService to upload.
 */
public class MainService extends Service implements SensorEventListener, LocationListener {

    private static final long POLL_INTERVAL = 1000;
    private static final long LOCATION_INTERVAL = 60 * 1000;
    // an accelerometer step: the force rises above STEP_HIGH after falling below STEP_LOW (m/s2)
    private static final float STEP_HIGH = 11.5f;
    private static final float STEP_LOW = 9f;

    private boolean mIsStart = false;
    private Handler mHandler;
    private HandlerThread mLocationThread;
    private Runnable mPoll = new Runnable() {
        @Override
        public void run() {
            checkForegroundApp();
            saveWalk();
            mHandler.postDelayed(this, POLL_INTERVAL);
        }
    };

    // the app in use, since when (wall clock) and since what uptime
    private String mCurrentPkg;
    private Date mCurrentStart;
    private long mCurrentUptime;

    private StepCounter mWalk;
    private boolean mWalkChanged;
    private long mLastStepTime;
    private boolean mAboveStep;

    private Location mLastLocation;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // UTrackerApplication and BootReceiver (on every TIME_TICK) start it again and again
        if (!mIsStart) {
            mIsStart = true;
            mHandler = new Handler();
            mHandler.post(mPoll);

            SensorManager sm = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            Sensor sensor = sm.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
            if (sensor == null) {
                sensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            }
            if (sensor != null) {
                sm.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
            }

            // locations come on their own thread, which also looks their addresses up
            mLocationThread = new HandlerThread("MainService.location");
            mLocationThread.start();
            LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
                try {
                    if (lm.getProvider(provider) != null) {
                        lm.requestLocationUpdates(provider, LOCATION_INTERVAL, UConfig.SAME_LOCATION_LIMIT, this, mLocationThread.getLooper());
                    }
                } catch (SecurityException e) {
                    ULog.log("no location permission: " + e.getMessage());
                }
            }
        }
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (mIsStart) {
            mHandler.removeCallbacks(mPoll);
            ((SensorManager) getSystemService(Context.SENSOR_SERVICE)).unregisterListener(this);
            ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
            mLocationThread.quit();
            saveCurrentApp();
            saveWalk();
        }
        super.onDestroy();
    }

    /*---------------------------- apps ----------------------------*/

    private void checkForegroundApp() {
        String pkg = null;
        if (((PowerManager) getSystemService(Context.POWER_SERVICE)).isScreenOn()) {
            pkg = AppUtil.getCurrentPkgName(this);
        }
        // AppUtil.isHome would ask for the running task a second time
        if (pkg != null && AppUtil.getHomes(this).contains(pkg)) {
            pkg = null;
        }
        if (pkg == null ? mCurrentPkg != null : !pkg.equals(mCurrentPkg)) {
            saveCurrentApp();
            mCurrentPkg = pkg;
            mCurrentStart = new Date();
            mCurrentUptime = SystemClock.uptimeMillis();
        }
    }

    private void saveCurrentApp() {
        if (mCurrentPkg == null) {
            return;
        }
        long duration = (SystemClock.uptimeMillis() - mCurrentUptime) / 1000;
        if (duration >= UConfig.APP_STAT_MIN_DURATION) {
            DBHelper.getInstance().saveStat(new AppStat(null, mCurrentPkg, mCurrentStart, duration, false));
            EventBus.getDefault().post(new TimeLineRefreshEvent());
        }
    }

    /*---------------------------- steps ----------------------------*/

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_STEP_DETECTOR) {
            addSteps((long) event.values[0]);
        } else {
            float[] v = event.values;
            float force = (float) Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]);
            if (!mAboveStep && force > STEP_HIGH) {
                mAboveStep = true;
                addSteps(1);
            } else if (force < STEP_LOW) {
                mAboveStep = false;
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    private void addSteps(long steps) {
        long now = SystemClock.elapsedRealtime();
        Date date = new Date();
        if (mWalk == null || now - mLastStepTime > UConfig.STEP_COUNTER_GAP * 1000 || !DateUtil.isSameDay(mWalk.getStart(), date)) {
            saveWalk();
            mWalk = new StepCounter(null, date, date, 0, false);
        }
        mLastStepTime = now;
        mWalk.setSteps(mWalk.getSteps() + steps);
        mWalk.setEnd(date);
        mWalkChanged = true;
    }

    /**
     * Writes the walk's new steps at most once a poll; a walk already uploaded is marked unsynced
     * again, so that its new steps go up too.
     */
    private void saveWalk() {
        if (!mWalkChanged) {
            return;
        }
        mWalkChanged = false;
        mWalk.setSync(false);
        if (mWalk.getId() == null) {
            DBHelper.getInstance().saveStepCounter(mWalk);
            EventBus.getDefault().post(new TimeLineRefreshEvent());
        } else {
            DBHelper.getInstance().updateStepCounter(mWalk);
        }
        EventBus.getDefault().post(new StepCounterEvent());
    }

    /*---------------------------- locations ----------------------------*/

    @Override
    public void onLocationChanged(Location location) {
        if (mLastLocation != null && mLastLocation.distanceTo(location) < UConfig.SAME_LOCATION_LIMIT) {
            return;
        }
        mLastLocation = location;
        String address = location.getLatitude() + "," + location.getLongitude();
        try {
            List<Address> list = new Geocoder(this).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (list != null && list.size() > 0 && list.get(0).getMaxAddressLineIndex() >= 0) {
                address = list.get(0).getAddressLine(0);
            }
        } catch (Exception e) {
            ULog.log("no address: " + e.getMessage());
        }
        DBHelper.getInstance().insertLocationInfo(new AppLocation(null, new Date(location.getTime()), (float) location.getLatitude(),
                (float) location.getLongitude(), address, location.getProvider(), false));
        EventBus.getDefault().post(new TimeLineRefreshEvent());
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
