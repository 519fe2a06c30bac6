/*
 * Shows a 2D map centered on a point passed in the intent and draws that day's recorded path.
 * initAmap reads the latitude, longitude, date and address extras and marks the given point. It
 * then loads the day's locations from DBHelper, removes duplicates with UUtils, and gives each
 * location a marker. It joins them in one polyline and shows the summed distance between
 * consecutive points. The activity forwards its lifecycle calls to the MapView. The top-bar action
 * opens UAutoCompleteTextView with two preset entries, and onActivityResult only logs the tag that
 * comes back.
 */
package com.velmenia.utracker.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.PolylineOptions;
import com.velmenia.utracker.DBHelper;
import com.velmenia.utracker.R;
import com.velmenia.utracker.UConfig;
import com.velmenia.utracker.dao.AppLocation;
import com.velmenia.utracker.ui.view.TopTitleBarView;
import com.velmenia.utracker.utils.ULog;
import com.velmenia.utracker.utils.UUtils;
import com.velmenia.utracker.vo.LocationVo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AMapActivity extends Activity
implements AMap.OnMarkerClickListener,
AMap.OnInfoWindowClickListener,
AMap.InfoWindowAdapter,
AMap.OnMapScreenShotListener,AMap.OnMapLoadedListener {

	/**
	 * Gets onCreate in initAmap, and onResume, onPause, onSaveInstanceState and onDestroy from the
	 * matching activity callbacks.
	 */
	MapView mMapView;
	private AMap mMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_amap);

		initTopBar ();
		initAmap (savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		mMapView.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Writes the map state into the same bundle that comes back to mMapView.onCreate in
		// initAmap when the activity is recreated.
		mMapView.onSaveInstanceState(outState);
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	private void initTopBar () {
		TopTitleBarView topBar = (TopTitleBarView)findViewById(R.id.top_bar);
		topBar.setBackButtonCallback(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		topBar.setTitle("地图详情");
		
		topBar.setActionImageCallback(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showEditView ();
			}
		}, R.drawable.icon_blue_more);
	}


	/**
	 * Sends two LocationVo entries under "INPUT", tagged home and company, both marked as not yet
	 * set. The result comes back in onActivityResult under RESULT_EDIT_TXTINFO.
	 */
	private void showEditView () {
		Intent intent = new Intent(this,UAutoCompleteTextView.class);
		ArrayList<LocationVo> input = new ArrayList<LocationVo>();

		LocationVo l = new LocationVo();
		l.tag = "家";
		l.locationInfo = "还没有设置";
		input.add(l);

		l = new LocationVo();
		l.tag = "公司";
		l.locationInfo = "还没有设置";
		input.add(l);

		intent.putParcelableArrayListExtra("INPUT", input);
		startActivityForResult(intent, UConfig.RESULT_EDIT_TXTINFO);
	}



	private void initAmap(Bundle savedInstanceState) {


		mMapView = (MapView)findViewById(R.id.bmapsView);
		// The map view gets the saved state before getMap is called.
		mMapView.onCreate(savedInstanceState);
		mMap = mMapView.getMap();

		mMap.setOnInfoWindowClickListener(this);
		mMap.setInfoWindowAdapter(this);
		mMap.setOnMapLoadedListener(this);

		Intent intent = getIntent();

		// When an extra is missing it defaults to -1, so the first marker is placed at (-1, -1).
		double lat = intent.getDoubleExtra("latitude", -1);
		double lon = intent.getDoubleExtra("longitude", -1);

		LatLng latLng = new LatLng(lat, lon);
		mMap.addMarker(new MarkerOptions().anchor(0.5f,0.5f)
				.position(latLng)
				.title("XXXXX市")
				.snippet("当时的地址")
				.draggable(true));
		// Zoom level 16, with no tilt and no bearing.
		mMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng, 16, 0, 0)));


		Date date = (Date)intent.getSerializableExtra("date");

		List<AppLocation> locations =  DBHelper.getInstance().getLocationsAtDay(date);
		locations = UUtils.getUniqueLocations(locations);
		List<LatLng> all = new ArrayList<LatLng>();
		double distance = 0;
		// A day without locations draws no way and shows a distance of 0.
		AppLocation lastState = locations.isEmpty() ? null : locations.get(0);
		for (AppLocation location : locations) {
			latLng = new LatLng(location.getLatitude(),  location.getLontitude());
			all.add(latLng);
			mMap.addMarker(new MarkerOptions().anchor(0.5f,0.5f)
					.position(latLng)
					.title("")
					.snippet("")
					.draggable(false));

			// On the first pass lastState is the first location itself, so nothing is added. After
			// that, each step adds the distance from the previous point, in
			// longitude-then-latitude argument order. For points A, B and C the total is d(A,B) +
			// d(B,C).
			if (lastState != location) {
				distance += UUtils.getLocationDistance(lastState.getLontitude(), lastState.getLatitude(), location.getLontitude(), location.getLatitude());
				lastState = location;
			}

		}
		// This runs even when the list is empty, which adds a polyline with no points.
		mMap.addPolyline(new PolylineOptions().addAll(all).width(10).color(Color.argb(255, 1, 1, 1)));


		String address = intent.getStringExtra("address");
		TextView addressTxt = (TextView)findViewById(R.id.tv_location_label);
		addressTxt.setText(address);

		String disInfo;
		// The value is shown as meters. For example, 2500 shows "2.5km", 800 shows "800.0m", and
		// exactly 1000 shows "1000.0m" because the test is strict and the value is a double.
		if (distance > 1000) {
			disInfo = (distance / 1000) + "km";
		} else {
			disInfo = distance + "m";
		}

		TextView distanceTxt = (TextView)findViewById(R.id.tagTxt);
		distanceTxt.setText("今日累计路程:"+disInfo);
	}

	@Override
	public void onMapScreenShot(Bitmap bitmap) {

	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		return false;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		// With both methods returning null, the map falls back to its default info window, which
		// shows the marker's title and snippet.
		return null;
	}

	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		ULog.log("info window clicked");
	}

	@Override
	public void onMapLoaded() {

	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A result with no data, for example after the user goes back, is ignored.
		if (data == null) return;

		switch (requestCode) {
		case UConfig.RESULT_EDIT_TXTINFO:
			String tag = data.getStringExtra("tag");
			// An empty or missing tag is dropped. Any other tag is only logged.
			if (tag == null  || tag.isEmpty()) return;

			ULog.log("TAG: " + tag);

			break;

		default:
			break;
		}

	}
}
