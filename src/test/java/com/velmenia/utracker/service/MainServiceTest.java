/*
 * Feeds MainService foreground tasks, step-detector and accelerometer events and location fixes
 * through Robolectric shadows, moving the main looper's clock forward with idle. It then reads the
 * stored rows back through DBHelper. The counters are filled by EventBus, because the test
 * registers itself on the default bus before each test and unregisters after it. close destroys
 * the controller that start() built, so every test calls start(). The last test goes on to run
 * HelperService on Wi-Fi and checks the server's copy of the app stat.
 */
package com.velmenia.utracker.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;

import com.velmenia.utracker.Accounts;
import com.velmenia.utracker.Await;
import com.velmenia.utracker.DBHelper;
import com.velmenia.utracker.RestHttpClient;
import com.velmenia.utracker.UConfig;
import com.velmenia.utracker.dao.AppLocation;
import com.velmenia.utracker.dao.AppStat;
import com.velmenia.utracker.dao.StepCounter;
import com.velmenia.utracker.dao.UserTable;
import com.velmenia.utracker.events.StepCounterEvent;
import com.velmenia.utracker.events.TimeLineRefreshEvent;
import com.velmenia.utracker.vo.UploadAppStatsVo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import de.greenrobot.event.EventBus;
import utserver.Main;

/** The recorder fed through the platform's shadows, read back as its readers read, then uploaded. */
@RunWith(RobolectricTestRunner.class)
public class MainServiceTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private ServiceController<MainService> service;
	/**
	 * Unlike stepEvents, this count is declared volatile, because the location test reads it
	 * inside Await.until and not straight after an idle.
	 */
	private volatile int timeLineRefreshes;
	private int stepEvents;

	/**
	 * EventBus finds these public onEvent methods by their parameter type once register(this) has
	 * run; each posted event of that type adds one.
	 */
	public void onEvent(TimeLineRefreshEvent event) {
		timeLineRefreshes++;
	}

	public void onEvent(StepCounterEvent event) {
		stepEvents++;
	}

	@Before
	public void open() {
		EventBus.getDefault().register(this);
	}

	@After
	public void close() {
		// The service field is set only by start(), so a test that never called it would fail here
		// with a null controller.
		service.destroy();
		EventBus.getDefault().unregister(this);
	}

	private void start() {
		service = Robolectric.buildService(MainService.class).create().startCommand(0, 1);
	}

	/**
	 * idleFor moves the main looper's clock forward by the given seconds and runs the delayed
	 * tasks that fall due, as if that much time had passed.
	 */
	private static void idle(long seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private void setTopTask(String pkg) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(pkg, pkg + ".Main");
		// setTasks replaces the list with this single task, so the package given stays the one on
		// top until the next call.
		shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
	}

	private Sensor addSensor(int type) {
		Sensor sensor = ShadowSensor.newInstance(type);
		shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE)).addSensor(sensor);
		return sensor;
	}

	private void sense(Sensor sensor, float... values) {
		shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE))
				.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).build());
	}

	private void steps(Sensor detector, int count) {
		for (int i = 0; i < count; i++) {
			// Each event carries the value 1, so count events stand for count steps.
			sense(detector, 1f);
		}
	}

	private void simulateLocation(String provider, double latitude, double longitude) {
		Location location = new Location(provider);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		// Setting both the wall-clock time and the elapsed-realtime stamp gives a complete,
		// current fix.
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
	}

	@Test
	public void usesOfAppsBecomeUnsyncedAppStatRowsAndRefreshTheTimeLine() {
		ResolveInfo launcher = new ResolveInfo();
		launcher.activityInfo = new ActivityInfo();
		launcher.activityInfo.packageName = "com.example.launcher";
		// Resolving the HOME intent to com.example.launcher is what lets the launcher's turn on
		// top count as home.
		shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), launcher);

		setTopTask("com.example.reader");
		start();
		idle(20);
		setTopTask("com.example.game");
		idle(2);
		// the launcher ends the game's use, too short to keep
		setTopTask("com.example.launcher");
		idle(10);
		setTopTask("com.example.reader");
		idle(5);
		// the screen going off ends a use
		shadowOf((PowerManager) context.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
		idle(30);

		List<AppStat> stats = DBHelper.getInstance().getStatsAtDate(new Date());
		assertEquals(2, stats.size());
		long total = 0;
		for (AppStat stat : stats) {
			assertEquals("com.example.reader", stat.getPackagename());
			assertTrue(stat.getDuration() >= UConfig.APP_STAT_MIN_DURATION);
			total += stat.getDuration();
		}
		// 26 is the sum of the two reader uses that were kept, 21 and 5 seconds; the game's 2
		// seconds do not reach APP_STAT_MIN_DURATION, so no game row exists.
		assertEquals(21 + 5, total);
		assertEquals(2, DBHelper.getInstance().getNotSyncedAppStats().size());
		// For this sequence the refresh count equals the number of kept rows, two.
		assertEquals(2, timeLineRefreshes);
	}

	@Test
	public void stepsMakeOneWalkRowUntilAGapAndPostStepCounterEvents() {
		Sensor detector = addSensor(Sensor.TYPE_STEP_DETECTOR);
		start();
		steps(detector, 60);
		idle(1);
		// After 60 steps and one idle second, one StepCounterEvent and one time-line refresh have
		// been posted.
		assertEquals(1, stepEvents);
		assertEquals(1, timeLineRefreshes);

		// uploaded as HelperService marks it, then walked on: unsynced again with the new steps
		StepCounter walk = DBHelper.getInstance().getNotSyncedStepCounter().get(0);
		walk.setSync(true);
		DBHelper.getInstance().updateStepCounter(walk);
		steps(detector, 60);
		idle(1);
		assertEquals(2, stepEvents);
		// 120 = 60 + 60, so the second batch of steps was added to the existing row and no new row
		// was started.
		assertEquals(120, DBHelper.getInstance().getNotSyncedStepCounter().get(0).getSteps());

		// Idling one second past STEP_COUNTER_GAP, counted in seconds because idle takes seconds,
		// ends the walk, so the next 30 steps start a second row.
		idle(UConfig.STEP_COUNTER_GAP + 1);
		steps(detector, 30);
		idle(1);
		List<StepCounter> all = DBHelper.getInstance().getSteps(new Date(), false);
		assertEquals(2, all.size());
		// 150 = 120 + 30 across the two rows; only the 120-step row passes the filter in the next
		// check.
		assertEquals(150, all.get(0).getSteps() + all.get(1).getSteps());
		// the time line shows only walks of more than 100 steps
		assertEquals(120, DBHelper.getInstance().getSteps(new Date(), true).get(0).getSteps());
		assertEquals(3, stepEvents);
	}

	@Test
	public void withoutAStepSensorTheAccelerometerCountsSteps() {
		Sensor accelerometer = addSensor(Sensor.TYPE_ACCELEROMETER);
		start();
		// Each loop is one step. The magnitudes run 9.8, 13 (the square root of 9 + 16 + 144), 10,
		// 13 and 7, and only the fall to 7 ends the step, so ten loops give ten steps.
		for (int i = 0; i < 10; i++) {
			sense(accelerometer, 0f, 0f, 9.8f);
			sense(accelerometer, 3f, 4f, 12f);
			// still above the low mark: the same step
			sense(accelerometer, 0f, 0f, 10f);
			sense(accelerometer, 3f, 4f, 12f);
			sense(accelerometer, 0f, 0f, 7f);
		}
		idle(1);
		assertEquals(10, DBHelper.getInstance().getSteps(new Date(), false).get(0).getSteps());
	}

	@Test
	public void locationsFarEnoughApartBecomeAppLocationRows() throws Exception {
		start();
		simulateLocation(LocationManager.GPS_PROVIDER, 31.2304, 121.4737);
		// about 220 m away: the same place
		simulateLocation(LocationManager.NETWORK_PROVIDER, 31.2324, 121.4737);
		idle(60);
		// This fix is 0.01 degree of latitude, about 1.1 km, from the first one, far enough to be
		// kept as a second row.
		simulateLocation(LocationManager.NETWORK_PROVIDER, 31.2404, 121.4737);
		// one thread takes the fixes in turn: once the last is in, the others have been weighed
		Await.until(() -> DBHelper.getInstance().getLocationsAtDay(new Date()).stream().anyMatch(l -> l.getLatitude() > 31.24f));

		Set<String> rows = new HashSet<>();
		for (AppLocation l : DBHelper.getInstance().getLocationsAtDay(new Date())) {
			// Each row is reduced to its method, its coordinates and whether an address was set,
			// and the rows are compared as a set, so their order does not matter.
			rows.add(l.getMethod() + " " + l.getLatitude() + " " + l.getLontitude() + " " + (l.getAddress() != null));
		}
		assertEquals(new HashSet<>(Arrays.asList("gps 31.2304 121.4737 true", "network 31.2404 121.4737 true")), rows);
		assertEquals(2, DBHelper.getInstance().getNotSyncedLocationStats().size());
		Await.until(() -> timeLineRefreshes == 2);
	}

	@Test
	public void helperServiceUploadsTheRecordsAndMarksThemSynced() throws Exception {
		Main.shared();
		RestHttpClient.init(context);
		// The guest comes from the server and is stored through createNewUserVo before the
		// recorder runs; the other tests in this class use no server.
		DBHelper.getInstance().createNewUserVo(Accounts.<UserTable>answer(l -> RestHttpClient.guestRegister("main-service-test", l)));

		Sensor detector = addSensor(Sensor.TYPE_STEP_DETECTOR);
		setTopTask("com.example.reader");
		start();
		steps(detector, 5);
		idle(5);
		setTopTask("com.example.mail");
		idle(1);
		simulateLocation(LocationManager.GPS_PROVIDER, 31.2304, 121.4737);
		// The location row is written asynchronously, so the test waits for it, while the idles
		// above have already produced the app-stat and step rows.
		Await.until(() -> DBHelper.getInstance().getNotSyncedLocationStats().size() == 1);
		assertEquals(1, DBHelper.getInstance().getNotSyncedAppStats().size());
		assertEquals(1, DBHelper.getInstance().getNotSyncedStepCounter().size());

		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// This HelperService run on Wi-Fi moves all three kinds of row; the wait below ends only
		// when every kind reads as synced.
		Robolectric.buildService(HelperService.class).create().startCommand(0, 1);
		Await.until(() -> DBHelper.getInstance().getNotSyncedAppStats().isEmpty() && DBHelper.getInstance().getNotSyncedStepCounter().isEmpty()
				&& DBHelper.getInstance().getNotSyncedLocationStats().isEmpty());

		UploadAppStatsVo[] downloaded = Accounts.answer(l -> RestHttpClient.downloadAppStats(l));
		assertEquals(1, downloaded.length);
		assertEquals("com.example.reader", downloaded[0].packageName);
		// 6 is the duration stored for the reader across the 5 seconds idled with it on top and
		// the 1 second idled after mail took over.
		assertEquals(6, downloaded[0].duration);
	}
}
