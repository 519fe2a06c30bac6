package com.velmenia.utracker.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.velmenia.utracker.Await;
import com.velmenia.utracker.DBHelper;
import com.velmenia.utracker.R;
import com.velmenia.utracker.activity.MainActivity;
import com.velmenia.utracker.dao.AppLocation;
import com.velmenia.utracker.dao.AppStat;
import com.velmenia.utracker.dao.Goal;
import com.velmenia.utracker.dao.GoalAchievementRecord;
import com.velmenia.utracker.dao.StepCounter;
import com.velmenia.utracker.ui.list.XListView;
import com.velmenia.utracker.utils.DateUtil;

import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** The main screen's time tab in tests: a day of records, the list of its page of today, its rows as shown. */
public final class TimeTab {

	private TimeTab() {
	}

	/** Today (or daysAgo before) at hour:minute. */
	public static Date at(int daysAgo, int hour, int minute) {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, -daysAgo);
		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE, minute);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}

	/** The Saturday before this week's Sunday, at hour:minute. */
	public static Date lastSaturday(int hour, int minute) {
		return at(Calendar.getInstance().get(Calendar.DAY_OF_WEEK), hour, minute);
	}

	/**
	 * Today's records, stored as MainService and the goal screens store them (the reader was also
	 * used last Saturday): a long read, two short uses, a walk, two places and a goal achieved.
	 */
	public static void record() {
		DBHelper h = DBHelper.getInstance();
		h.saveStat(new AppStat(null, "com.example.reader", lastSaturday(10, 0), 600, false));
		h.saveStat(new AppStat(null, "com.example.reader", at(0, 9, 0), 1200, false));
		h.saveStat(new AppStat(null, "com.example.mail", at(0, 14, 0), 60, false));
		h.saveStat(new AppStat(null, "com.example.chat", at(0, 14, 1), 30, false));
		h.saveStepCounter(new StepCounter(null, at(0, 8, 0), at(0, 8, 10), 900, false));
		h.insertLocationInfo(new AppLocation(null, at(0, 7, 30), 31.2304f, 121.4737f, "人民广场", "gps", false));
		h.insertLocationInfo(new AppLocation(null, at(0, 12, 0), 31.2404f, 121.4737f, "南京路", "network", false));
		Goal early = new Goal();
		early.setGoalId(71);
		early.setName("早起");
		early.setShow(true);
		h.addGoal(early);
		h.insertGoalAchievement(new GoalAchievementRecord(null, null, 71, false, at(0, 7, 0), null));
	}

	/** The phone's photos as MediaStore answers them: _id, _data and datetaken, in the asked range. */
	public static class Photos extends ContentProvider {
		private final List<Object[]> rows = new ArrayList<>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(projection);
			for (Object[] row : rows) {
				if ((Long) row[2] >= Long.parseLong(args[0]) && (Long) row[2] < Long.parseLong(args[1])) {
					cursor.addRow(row);
				}
			}
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** A photo of the file taken at that time, as the camera leaves it in MediaStore. */
	public static void photo(File file, Date taken) {
		Robolectric.setupContentProvider(Photos.class, MediaStore.AUTHORITY).rows.add(new Object[]{1, file.getPath(), taken.getTime()});
	}

	/** Opens the main screen's time tab and returns the list of today's page once loaded. */
	public static XListView open() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		((ViewGroup) main.findViewById(R.id.tabBar)).getChildAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Fragment tab = main.getSupportFragmentManager().findFragmentByTag("tab1");
		TimeLineFragment today = null;
		for (Fragment page : tab.getChildFragmentManager().getFragments()) {
			if (page != null && DateUtil.isSameDay(((TimeLineFragment) page).getDate(), new Date())) {
				today = (TimeLineFragment) page;
			}
		}
		final XListView list = (XListView) today.getView().findViewById(R.id.listView);
		Await.until(() -> rows(list).size() > 2);
		return list;
	}

	/** The texts of each row that shows any, as built for the screen. */
	public static List<String> rows(XListView list) {
		List<String> rows = new ArrayList<>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			String text = row == null ? "" : texts(row).trim();
			if (!text.isEmpty()) {
				rows.add(text);
			}
		}
		return rows;
	}

	/** The visible texts under v, each followed by a space. */
	public static String texts(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (v instanceof TextView) {
			return ((TextView) v).getText() + " ";
		}
		StringBuilder s = new StringBuilder();
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				s.append(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return s.toString();
	}

	/** Taps the row whose texts start so (long, when asked) and returns the screen it starts. */
	public static Intent tap(XListView list, String start, boolean longPress) {
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			if (row != null && texts(row).startsWith(start)) {
				if (longPress) {
					// in a parent, as the list holds it (the row leaves the press to its parent too)
					new FrameLayout(list.getContext()).addView(row);
					row.performLongClick();
				} else {
					row.performClick();
				}
				return shadowOf((Activity) list.getContext()).getNextStartedActivity();
			}
		}
		throw new AssertionError("no row " + start);
	}
}
