package com.velmenia.utracker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velmenia.utracker.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import utserver.Main;
import utserver.Server;

/**
 * Starts the app as a phone would, with Robolectric as its host (README, "Start the app"): the
 * replacement server on this machine, the manifest's launcher activity through the application it
 * names, the main looper in step with real time, the services the app starts, and each activity it
 * goes on to. Prints each screen's activity and texts, and saves a picture of it under target/start.
 * No surefire pattern matches the name, so only -Dtest=StartApp runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = UTrackerApplication.class, qualifiers = "w360dp-h640dp-mdpi")
public class StartApp {
	/** How long a screen is given to move on or show what its requests bring (RestHttpClient's timeout). */
	private static final long SETTLE_MS = 6000;
	private static final File PICTURES = new File("target/start");

	private final Application app = RuntimeEnvironment.getApplication();
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
	private int pictures, toasts;

	@Test
	public void start() throws Exception {
		Server server = Main.startAndPoint();
		say("replacement server: " + System.getProperty("utracker.api_url") + ", chat " + System.getProperty("utracker.socket_url"));
		PICTURES.mkdirs();
		Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		say("launcher: " + next.getComponent().getClassName() + " in " + app.getClass().getName());
		ActivityController<? extends Activity> screen = null;
		while (next != null) {
			ActivityController<? extends Activity> previous = screen;
			if (previous != null) previous.pause();
			screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
			if (previous != null) {
				if (previous.get().isFinishing()) previous.stop().destroy();
				else previous.stop();
			}
			Activity activity = screen.get();
			next = run(SETTLE_MS);
			show(activity, "");
			if (next == null && activity instanceof WelcomeActivity) next = leaveWelcome(activity);
		}
		say("the app runs on " + screen.get().getClass().getSimpleName() + "; pictures in " + PICTURES.getPath());
		server.stop();
	}

	/** Swipes through the welcome pages, as a new user does, and taps the last one's start button. */
	private Intent leaveWelcome(Activity welcome) throws Exception {
		ViewPager pager = (ViewPager) welcome.findViewById(R.id.viewpager);
		int pages = pager.getAdapter().getCount();
		for (int page = 1; page < pages; page++) {
			say("[user] swipes to welcome page " + (page + 1) + " of " + pages);
			pager.setCurrentItem(page, false);
			run(500);
			show(welcome, "-page" + (page + 1));
		}
		TextView start = null;
		for (View v : shown(welcome.getWindow().getDecorView(), new ArrayList<View>())) {
			if (v.getId() == R.id.tv_start_btn) start = (TextView) v;
		}
		say("[user] taps \"" + start.getText() + "\"");
		start.performClick();
		return run(SETTLE_MS);
	}

	/**
	 * Runs the main looper in step with real time, and each service that the app starts, until an
	 * activity is started or the time is over; answers the started activity's intent, or null.
	 */
	private Intent run(long ms) throws Exception {
		for (long t = 0; t < ms; t += 50) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			for (Intent s; (s = shadowOf(app).getNextStartedService()) != null;) start(s);
			for (; toasts < ShadowToast.shownToastCount(); toasts++) say("toast: " + ShadowToast.getTextOfLatestToast());
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null) return next;
		}
		return null;
	}

	/** Starts a service as Android does: created on its first start, then each start delivered to it. */
	private void start(Intent intent) throws Exception {
		String name = intent.getComponent().getClassName();
		ServiceController<? extends Service> service = services.get(name);
		if (service == null) {
			service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
			services.put(name, service);
		}
		service.withIntent(intent).startCommand(0, services.size());
		say("service started: " + name);
	}

	/** Prints the screen's activity and the texts it shows, and saves its picture. */
	private void show(Activity activity, String label) throws Exception {
		View decor = activity.getWindow().getDecorView();
		StringBuilder texts = new StringBuilder();
		for (View v : shown(decor, new ArrayList<View>())) {
			if (v instanceof TextView) {
				TextView tv = (TextView) v;
				CharSequence text = tv.getText().length() > 0 ? tv.getText() : tv.getHint();
				if (text != null && text.toString().trim().length() > 0) texts.append("\n    ").append(text.toString().trim().replace("\n", " / "));
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File file = new File(PICTURES, String.format("%d-%s%s.png", ++pictures, activity.getClass().getSimpleName(), label));
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		say("== " + activity.getClass().getName() + " (" + file.getPath() + ")" + texts);
	}

	/** The views inside v that are on the screen, in drawing order. */
	private static List<View> shown(View v, List<View> into) {
		if (v.getVisibility() != View.VISIBLE || !v.getGlobalVisibleRect(new Rect())) return into;
		into.add(v);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) shown(((ViewGroup) v).getChildAt(i), into);
		}
		return into;
	}

	private static void say(String line) {
		System.out.println(line);
	}
}
