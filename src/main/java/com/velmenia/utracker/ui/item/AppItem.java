/*
 * Shows one downloadable app as a list row. The constructor inflates app_item into this layout and
 * caches its child views; setData then fills the label and description from an AppVo and hands the
 * icon URL to the shared ImageLoader. The download button opens the item's downUrl through an
 * ACTION_VIEW intent.
 */
package com.velmenia.utracker.ui.item;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.velmenia.utracker.R;
import com.velmenia.utracker.UConfig;
import com.velmenia.utracker.vo.AppVo;
import com.velmenia.utracker.vo.IData;
import com.velmenia.utracker.vo.IVo;

public class AppItem extends LinearLayout implements IData {
	
	private Context mContext; 
	private TextView nameTxt;
	private TextView infoTxt;
	private ImageView iconImg;
	private Button downBtn;
	
	private AppVo vo;
	
	public AppItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		// The layout must be inflated into this view before init runs, because init finds its
		// child views by id.
		LayoutInflater.from(mContext).inflate(R.layout.app_item, this);
		init();
	}
	
	private void init()
	{
		iconImg = (ImageView) findViewById(R.id.headIcon);
		nameTxt = (TextView) findViewById(R.id.tv_play_game_name);
		infoTxt = (TextView) findViewById(R.id.tv_play_game_info);
		downBtn = (Button) findViewById(R.id.btn_down);
		downBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Taps on the button are ignored until setData has stored a value object.
				if(vo != null)
				{
					Uri uri = Uri.parse(vo.downUrl);
					Intent intent=new Intent(Intent.ACTION_VIEW,uri);
					mContext.startActivity(intent);
				}
			}
		});
	}

	@Override
	public void setCallHandler(Handler handler) {
		
	}

	@Override
	public void setData(IVo vo) {
		// The cast only accepts an AppVo; any other IVo throws ClassCastException here.
		this.vo = (AppVo) vo;
		nameTxt.setText(this.vo.labelName);
		infoTxt.setText(this.vo.describe);
		ImageLoader.getInstance().displayImage(this.vo.iconUrl, iconImg, UConfig.userIconLoaderOptions);
	}

}
