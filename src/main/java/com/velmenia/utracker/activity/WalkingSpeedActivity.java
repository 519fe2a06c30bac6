/*
 * Shows one day's walking summary: step count, duration, distance, average speed, calories, a map
 * centred on the day's last recorded location, and a per-record speed chart. onCreate reads the
 * figures and the date from the launching Intent, then builds the map, which needs the date to
 * query locations, and then fills the text views and the chart. getWalkDistance stores kilometres
 * in disUnit, which getWalkSpeed divides by the duration, so the two must run in that order. The
 * map view's lifecycle is forwarded from the activity's own callbacks.
 */
package com.velmenia.utracker.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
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
import com.velmenia.utracker.DBHelper;
import com.velmenia.utracker.R;
import com.velmenia.utracker.dao.AppLocation;
import com.velmenia.utracker.dao.StepCounter;
import com.velmenia.utracker.ui.chart.PolylineView;
import com.velmenia.utracker.ui.view.TopTitleBarView;
import com.velmenia.utracker.utils.DateUtil;
import com.velmenia.utracker.utils.ULog;
import com.velmenia.utracker.utils.UUtils;

import java.util.Date;
import java.util.List;

public class WalkingSpeedActivity extends Activity implements AMap.OnMarkerClickListener,AMap.OnInfoWindowClickListener,AMap.InfoWindowAdapter ,AMap.OnMapScreenShotListener,AMap.OnMapLoadedListener{
	/**
	 * Filled from the launching Intent; the three numbers default to 0 when their extra is absent,
	 * while date stays null.
	 */
	private Long stepsNumber;
	private Long stepsData;
	private Double kCal;
	private Date date;
	
	private TextView walkSteps;// 步数
	private TextView walkTimes;// 时间
	private TextView walkDistance;// 距离
	private TextView walkSpeed;// 速度
	private TextView walkSConsume;// 卡路里消耗
	/**
	 * Distance in kilometres, written by getWalkDistance and read by getWalkSpeed; it stays 0
	 * until the former runs.
	 */
	private double disUnit = 0;
	private PolylineView mWalkSpeedView;
	private TextView distanceUnit;
	/**
	 * Multiplier from steps to distance; at 1, 850 steps give a distance of 850 and show as 850 m.
	 */
	private int rice = 1;
	
	private String walkStartDate;
	private String walkEndDate;
	  // 地图
    MapView mMapView;
	private AMap mMap;
	private PolylineView polylineView;
	
	@Override
	protected void onStart(){
		super.onStart();
	}
	
	@Override
	protected void onStop(){
		super.onStop();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_walking_speed);
		polylineView = (PolylineView) findViewById(R.id.lineView);
		initTopBar();
		Intent intent = getIntent();
		if(intent != null){
			this.stepsNumber = intent.getLongExtra("stepsNumber", 0);
			this.stepsData = intent.getLongExtra("stepsData", 0);
			this.kCal = intent.getDoubleExtra("kCal", 0);
			this.date = (Date) intent.getSerializableExtra("date");
		}

		// initAmap queries the day's locations with date, so it must run after the extras are
		// read; init then fills the views from the same fields.
		initAmap(savedInstanceState);
		init();
	}

	@Override
	protected void onDestroy() {
		// 在activity执行onDestroy时执行mMapView.onDestroy()，销毁地图
		mMapView.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// 在activity执行onPause时执行mMapView.onPause ()，暂停地图的绘制
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		// 在activity执行onResume时执行mMapView.onResume ()，重新绘制加载地图
		mMapView.onResume();
		super.onResume();
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// 在activity执行onSaveInstanceState时执行mMapView.onSaveInstanceState
		// (outState)，保存地图当前的状态
		mMapView.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	private void initAmap(Bundle savedInstanceState) {
		// 地图视图
		mMapView = (MapView) findViewById(R.id.bmapsView);
		// 在activity执行onCreate时执行mMapView.onCreate(savedInstanceState)，
		// 创建地图
		mMapView.onCreate(savedInstanceState);

		mMap = mMapView.getMap();
		
		// marker覆盖物的点击事件
		mMap.setOnMarkerClickListener(this);
		// infoWindow的点击事件
		mMap.setOnInfoWindowClickListener(this);
		// 自定义InfoWindow
		mMap.setInfoWindowAdapter(this);
		mMap.setOnMapLoadedListener(this);						
		
		// Only a non-empty result adds a marker and moves the camera; with no locations the map
		// keeps its default view.
		List<AppLocation> appLocations = UUtils.getUniqueLocations(DBHelper.getInstance().getLocationsAtDay(date));
		// 以当天最后一个位置为中心
		if (appLocations != null && appLocations.size()>0) {
			LatLng centerPoint = new LatLng(appLocations.get(appLocations.size()-1).getLatitude().floatValue(), appLocations.get(appLocations.size()-1).getLontitude().floatValue());
			Marker centerMaker = mMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
					.position(centerPoint).title(appLocations.get(appLocations.size()-1).getAddress()).snippet("").draggable(true));
			centerMaker.showInfoWindow();
			
			// Zoom 15 with no tilt or bearing, animated to the marker's position.
			CameraPosition cameraPosition = new CameraPosition(centerPoint, 15, 0, 0); 
			mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));       
		}
	}
	@Override
	public void onMapScreenShot(Bitmap bitmap) {

	}
	
    @Override    
    public boolean onMarkerClick(Marker marker) {
        // Returning false leaves marker clicks to the map's default handling.
        return false;    
    } 
    
	@Override
	public View getInfoWindow(Marker marker) {
		// Null here and from getInfoContents lets the map draw its default window with the
		// marker's title, the address, and its empty snippet.
		return null;
	}

	@Override
	public View getInfoContents(Marker marker) {

		return null;
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		
	}
	
	@Override
	public void onMapLoaded() {
		
	}
	
	private void initTopBar(){
		TopTitleBarView topBar = (TopTitleBarView) findViewById(R.id.top_bar);
		topBar.setBackButtonCallback(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		topBar.setActionName("");
	}
	
	private void init() {
		walkSteps = (TextView)findViewById(R.id.walk_steps);
		walkTimes = (TextView)findViewById(R.id.walk_times);
		walkDistance = (TextView)findViewById(R.id.walk_distance);
		walkSpeed = (TextView)findViewById(R.id.walk_speed);
		walkSConsume = (TextView)findViewById(R.id.walk_consume);
		distanceUnit = (TextView)findViewById(R.id.distance_unit);
		
		walkSteps.setText(""+stepsNumber);
		walkTimes.setText(DateUtil.getHumanReadableTime(stepsData));
		walkSConsume.setText(""+kCal.intValue());
		
		// Same lineView widget as polylineView; getCoordinate writes the chart data into it.
		this.mWalkSpeedView = (PolylineView) findViewById(R.id.lineView);
		
		// Order matters: getWalkDistance sets disUnit, which getWalkSpeed then divides by the
		// duration.
		getWalkDistance();
		getWalkSpeed();
		getCoordinate();

	}
	//先获取全部运动坐标数据
	private void getCoordinate(){
		List<StepCounter> counters = DBHelper.getInstance().getSteps(date,false);
		// One chart value per StepCounter record, in the order the query returns them.
		float xList[] = new float[counters.size()];
		for(int i=0;i<counters.size();i++){
			float dis = counters.get(i).getSteps()*rice;
			Long secs = DateUtil.getBetweenSeconds(counters.get(i).getStart(), counters.get(i).getEnd());
			// A record with zero duration plots as 0 instead of dividing by zero.
			if(secs.longValue()==0){
				xList[i] = 0f;
			}else{
				// Steps over 100 per hour of the record: 500 steps across 600 seconds give
				// 500/100/(600/3600) = 30; anything above 130 is plotted as 130.
				float speed = dis/100/(secs/60f/60f);
				// 速度上限为130
				if(speed>130){
					xList[i] = 130;
				}else{
					xList[i] = speed;
				}
			}
			ULog.log("");
		}
		 mWalkSpeedView.coordinateY = xList;
	}
	
	private void getWalkDistance(){
		// Under 1000 the distance is shown as whole metres. From 1000 up it is shown in km, and
		// longer strings are cut to one decimal, so 1234 becomes "1.2" and 12345 "12.3"
		// (truncated, not rounded).
		double dis = stepsNumber*rice;
		disUnit = dis/1000;
		if(disUnit<1){
			// 850 steps give dis 850 and disUnit 0.85, so the view shows 850 with unit m.
			walkDistance.setText("" + (int)dis);
			distanceUnit.setText("m");
		}else{
			// Strings of four characters or fewer are shown whole, so 1250 steps show as "1.25"
			// and 1000 as "1.0".
			if((""+disUnit).length()>4){
				walkDistance.setText("" + (""+disUnit).substring(0,(""+disUnit).indexOf(".")+2));
			}else{
				walkDistance.setText("" + disUnit);
			}
			distanceUnit.setText("km");
		}
	}
	
	//km/h
	private void getWalkSpeed(){
		String sp = "";
		// stepsData is divided as seconds here: 1.2 km over 1800 gives 1.2/0.5 = 2.4.
		double walkSp = disUnit/(stepsData/60.0/60.0);
		int it = (""+walkSp).indexOf(".");
		// The value is cut after one decimal, not rounded; a zero duration gives Infinity or NaN,
		// which contain no point, so the view is left empty.
		if (it != -1) {
			sp = (""+walkSp).substring(0,it+2);
		}
		walkSpeed.setText(""+sp);
	}
	
	

	
}
