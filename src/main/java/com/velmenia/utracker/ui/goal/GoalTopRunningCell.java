/*
 * A goal card for running goals. It shows the first location recorded today as a static map image,
 * together with its address, coordinates and method. Tapping the progress view asks the user to
 * confirm the goal, and only the positive button posts a GoalFinishedEvent. The join and
 * already-achieved-today checks come before the dialog, so the dialog can only appear for a joined
 * goal not yet done today.
 */
package com.velmenia.utracker.ui.goal;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.velmenia.utracker.DBHelper;
import com.velmenia.utracker.ErrorCode;
import com.velmenia.utracker.R;
import com.velmenia.utracker.UConfig;
import com.velmenia.utracker.dao.AppLocation;
import com.velmenia.utracker.events.GoalFinishedEvent;
import com.velmenia.utracker.utils.UUtils;
import com.velmenia.utracker.vo.IVo;

import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.List;

public class GoalTopRunningCell extends GoalTopBaseCell {

	public GoalTopRunningCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}
	
	protected void init() {
		//inflate main View
		LayoutInflater.from(mContext).inflate(R.layout.goal_top_running_cell, this);
	}
	
	@Override
	public void setData(IVo vo) {
		if ( vo != null ) {
			super.setData(vo);
			
			//根据当前时间查询当天所有的位置信息，并显示第一个位置
			List<AppLocation> list = DBHelper.getInstance().getLocationsAtDay(new Date());
			// With a null or empty list the map and the location texts keep whatever the layout
			// shows.
			if ( list != null && list.size() > 0 ) {
				AppLocation al = list.get(0);
				ImageView img = (ImageView)findViewById(R.id.mapImg);
				// The longitude is passed before the latitude, with zoom 19. The width is the
				// configured screen width and the height is 200, both run through dip2px.
				String url = UUtils.createStaticMapUrl(al.getLontitude().floatValue(), al.getLatitude().floatValue(), 
						19, UUtils.dip2px(mContext, UConfig.screenWidth), UUtils.dip2px(mContext, 200));
				ImageLoader.getInstance().displayImage(url, img, UConfig.locationLoaderOptions);
				//set the value
				TextView txt1 = (TextView)findViewById(R.id.locationTxt);
				TextView txt2 = (TextView)findViewById(R.id.xTxt);
				TextView txt3 = (TextView)findViewById(R.id.yTxt);
				TextView txt4 = (TextView)findViewById(R.id.locationInfo);
				txt1.setText(al.getAddress());
				// The X label shows the latitude and the Y label shows the longitude.
				txt2.setText("X:" + al.getLatitude());
				txt3.setText("Y:" + al.getLontitude());
				txt4.setText(al.getMethod().toUpperCase());
			}
			
			// Both text backgrounds are set to white on every setData call, whether or not a
			// location was found.
			nameTxt.setBackgroundColor(getResources().getColor(R.color.white));
			infoTxt0.setBackgroundColor(getResources().getColor(R.color.white));
			//change the click event
			mProgressView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showImageDialog();
				}
			});
		}
	}
	
	/**
	 * asks the user to confirm that the goal was achieved today
	 */
	private void showImageDialog() {
		if ( !isJoin ) {
			//check the join in goal
			ErrorCode.showErrorMsg(mContext, ErrorCode.MSG_TYPE_ERROR_106);
		} else {
			Boolean result = DBHelper.getInstance().isThisGoalAchievedToday(goal.getGoalId(), new Date());
			if ( result ) {
				ErrorCode.showErrorMsg(mContext, ErrorCode.MSG_TYPE_ERROR_107);
			} else {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext); 
				// The dialog cannot be cancelled by back or an outside touch, so the user must
				// press a button. The neutral button closes it without posting anything.
				alertDialog.setCancelable(false);
				alertDialog.setTitle("系统提示").setMessage("你确定今天达成了此目标吗?").setPositiveButton("确定",new DialogInterface.OnClickListener() {      
					public void onClick(DialogInterface dialog, int which) { 
						GoalFinishedEvent event = new GoalFinishedEvent(true, true);
			    		event.isCommont = true;
			    		EventBus.getDefault().post(event);
			    	}
				}).setNeutralButton("取消", new DialogInterface.OnClickListener() {   
					public void onClick(DialogInterface dialog, int which) { 

					}   
				}).show();
			}
		}
	}
}
