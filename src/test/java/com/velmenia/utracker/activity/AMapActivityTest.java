/*
 * Drives AMapActivity from a recorded time line. The first test taps a place row to open the map,
 * checks the place label and the day's distance, then opens the place chooser, picks a row and
 * confirms it. It then checks the result handed back. The second test opens the map for a day
 * without places.
 */
package com.velmenia.utracker.activity;

import static com.velmenia.utracker.fragment.TimeTab.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velmenia.utracker.R;
import com.velmenia.utracker.fragment.TimeTab;
import com.velmenia.utracker.ui.list.XListView;
import com.velmenia.utracker.utils.UUtils;
import com.velmenia.utracker.vo.LocationVo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import utserver.Main;

/** The map that a place on the time line opens, and its list of places to name. */
@RunWith(RobolectricTestRunner.class)
public class AMapActivityTest {

	@Test
	public void aPlaceRowOpensTheDaysWayAndItsListOfPlaces() throws Exception {
		Main.shared();
		UUtils.getUUid();
		TimeTab.record();
		// Taps the 12:00 row of the recorded time line and uses the intent it starts to open the
		// map.
		AMapActivity map = Robolectric.buildActivity(AMapActivity.class, TimeTab.tap(TimeTab.open(), "12:00", false)).setup().get();
		assertEquals("南京路", ((TextView) map.findViewById(R.id.tv_location_label)).getText().toString());
		// the two places of the day lie about 1.1 km apart
		String way = ((TextView) map.findViewById(R.id.tagTxt)).getText().toString();
		assertTrue(way, way.startsWith("今日累计路程:1.11") && way.endsWith("km"));

		map.findViewById(R.id.tv_image).performClick();
		// The place chooser is started for a result, so the chosen tag comes back to the map.
		Intent places = shadowOf(map).getNextStartedActivityForResult().intent;
		UAutoCompleteTextView chooser = Robolectric.buildActivity(UAutoCompleteTextView.class, places).setup().get();
		XListView list = (XListView) chooser.findViewById(R.id.list_view);
		// Adapter rows 1 and 2 are the two named places. Neither has been set yet.
		assertEquals("家 还没有设置 ", texts(list.getAdapter().getView(1, null, list)));
		View company = list.getAdapter().getView(2, null, list);
		assertEquals("公司 还没有设置 ", texts(company));
		company.performClick();
		assertEquals("公司", ((EditText) chooser.findViewById(R.id.etInput)).getText().toString());
		chooser.findViewById(R.id.tvOk).performClick();
		// The chooser finishes with code 6. It hands the tag back both as a plain string extra and
		// inside the LocationVo stored under "IVO".
		assertEquals(6, shadowOf(chooser).getResultCode());
		assertEquals("公司", shadowOf(chooser).getResultIntent().getStringExtra("tag"));
		assertEquals("公司", shadowOf(chooser).getResultIntent().<LocationVo>getParcelableExtra("IVO").tag);
	}

	@Test
	public void aDayWithoutPlacesShowsNoWay() throws Exception {
		UUtils.getUUid();
		Intent yesterday = new Intent().putExtra("date", TimeTab.at(1, 12, 0)).putExtra("address", "南京路");
		AMapActivity map = Robolectric.buildActivity(AMapActivity.class, yesterday).setup().get();
		// With no places that day, the distance is shown in metres as zero.
		assertEquals("今日累计路程:0.0m", ((TextView) map.findViewById(R.id.tagTxt)).getText().toString());
	}
}
