/*
 * Exercises XListView inside a bare activity, with a three-row ArrayAdapter, by sending touch
 * sequences and counting listener callbacks. The single test depends on its order. A refresh stays
 * in progress until stopRefresh, and load-more stays off until setPullLoadEnable(true). The
 * too-much listener is tried only after pull-to-refresh has been turned off.
 */
package com.velmenia.utracker.ui.list;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Pull-to-refresh, the too-long pull and load-more, driven by touches as a finger would. */
@RunWith(RobolectricTestRunner.class)
public class XListViewTest {

	private XListView list;
	private int refreshes;
	private int loads;
	private int tooMuch;

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		list = new XListView(activity, null);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				new String[] { "a", "b", "c" }));
		list.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				refreshes++;
			}

			@Override
			public void onLoadMore() {
				loads++;
			}
		});
		activity.setContentView(list);
		// Idling runs the pending layout work, so the list has a width and rows before drag reads
		// them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A finger on the second row moves through the given heights and lifts. */
	private void drag(float... ys) {
		// Every event in a gesture shares one downTime. Moves are 20 ms apart, and the lift comes
		// 2 s after the press.
		long t = SystemClock.uptimeMillis();
		float x = list.getWidth() / 2;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, ys[0], 0));
		for (int i = 1; i < ys.length; i++)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, ys[i], 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, ys[ys.length - 1], 0));
		// Idling after the lift runs whatever the list posted to the main looper before the counts
		// are read.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pullDownRefreshesOrGoesTooFarAndDragUpLoadsMoreOnlyWhileEnabled() {
		// Pulling from y 60 to 260 is a 200-pixel drag, enough to refresh; the 60-to-80 drag below
		// is 20 pixels and is not.
		drag(60, 100, 160, 260);
		assertEquals(1, refreshes);
		drag(60, 100, 160, 260); // still refreshing
		assertEquals(1, refreshes);
		list.stopRefresh();
		drag(60, 80); // too short
		assertEquals(1, refreshes);

		// Moving the finger up from 100 to 10 is the drag that asks for more rows.
		drag(100, 60, 10);
		assertEquals(0, loads); // load-more is off until set
		list.setPullLoadEnable(true);
		drag(100, 60, 10);
		assertEquals(1, loads);
		list.stopLoadMore();

		list.setPullRefreshEnable(false);
		list.setPullDownTooMuchListener(new XListView.IPullDownTooMuchListener() {
			@Override
			public void onPullDownTooMuch() {
				tooMuch++;
			}
		});
		drag(60, 100, 160, 260);
		assertEquals(0, tooMuch);
		// 60 to 460 is 400 pixels, twice the 200-pixel drag that stayed under the limit just
		// before.
		drag(60, 160, 260, 360, 460); // past the too-much height
		assertEquals(1, tooMuch);
		assertEquals(1, refreshes);
		assertEquals(1, loads);
	}
}
