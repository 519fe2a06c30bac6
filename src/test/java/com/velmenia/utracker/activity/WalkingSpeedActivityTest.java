/*
 * A Robolectric test that opens the walking summary twice: once from a walk row recorded on the
 * time tab, and once from an intent built by hand with the stepsNumber, stepsData and date extras.
 * It checks the derived steps, time, distance, unit, speed and calories, plus the chart points for
 * that day.
 */
package com.velmenia.utracker.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.velmenia.utracker.R;
import com.velmenia.utracker.fragment.TimeTab;
import com.velmenia.utracker.ui.chart.PolylineView;
import com.velmenia.utracker.utils.UUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

import utserver.Main;

/** The walking summary that a walk on the time line opens. */
@RunWith(RobolectricTestRunner.class)
public class WalkingSpeedActivityTest {

	private static String text(WalkingSpeedActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void aWalkRowOpensItsStepsTimeDistanceSpeedAndCalories() throws Exception {
		Main.shared();
		UUtils.getUUid();
		TimeTab.record();
		// TimeTab.record seeds the walk; tapping the 08:00 row yields the intent that the summary
		// is built from.
		WalkingSpeedActivity walk = Robolectric.buildActivity(WalkingSpeedActivity.class,
				TimeTab.tap(TimeTab.open(), "08:00", false)).setup().get();
		// 900 steps of a metre in 10 minutes
		assertEquals("900", text(walk, R.id.walk_steps));
		assertEquals("10分", text(walk, R.id.walk_times));
		assertEquals("900", text(walk, R.id.walk_distance));
		assertEquals("m", text(walk, R.id.distance_unit));
		// 900 m in 600 s is 1.5 m/s, which is 5.4 km/h.
		assertEquals("5.4", text(walk, R.id.walk_speed));
		assertEquals("42", text(walk, R.id.walk_consume));
		// the day's walks, each as its speed
		assertArrayEquals(new float[]{54f}, ((PolylineView) walk.findViewById(R.id.lineView)).coordinateY, 0.01f);

		// a long walk: 12345 steps in two hours
		Intent longWalk = new Intent().putExtra("stepsNumber", 12345L).putExtra("stepsData", 7200L).putExtra("date", new Date());
		// stepsData of 7200 is the two hours of the comment above, in seconds.
		walk = Robolectric.buildActivity(WalkingSpeedActivity.class, longWalk).setup().get();
		// 12345 steps at a metre each is 12.345 km, so past the metre range of the first walk the
		// unit switches to km.
		assertEquals("12.3", text(walk, R.id.walk_distance));
		assertEquals("km", text(walk, R.id.distance_unit));
		// 12.345 km over 2 h is 6.17 km/h, shown as 6.1, so the figure is cut at one decimal
		// rather than rounded.
		assertEquals("6.1", text(walk, R.id.walk_speed));
	}
}
