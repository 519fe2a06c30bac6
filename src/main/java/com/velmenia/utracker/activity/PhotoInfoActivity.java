/*
 * Shows a group of photos passed in the "images" extra. Up to five are drawn into a layout picked
 * by their count, the first photo's EXIF date and camera model are shown, and a text tag for the
 * group is loaded and saved under the first photo's image id. Tapping the photo area opens
 * PhotoSwitchActivity with the full list. The title bar action opens UAutoCompleteTextView, and a
 * non-empty "tag" it returns is shown and saved.
 */
package com.velmenia.utracker.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velmenia.utracker.DBHelper;
import com.velmenia.utracker.R;
import com.velmenia.utracker.UConfig;
import com.velmenia.utracker.dao.PicTag;
import com.velmenia.utracker.ui.view.TopTitleBarView;
import com.velmenia.utracker.vo.ImageInfoVo;
import com.velmenia.utracker.vo.LocationVo;

import java.util.ArrayList;

/**
 * 摄影圈中照片界面
 *	
 */
public class PhotoInfoActivity extends Activity{
	private TextView picTimeTxt,picModleTxt,picGpsTxt,tagTxt;
	private LinearLayout photoView;
	private RelativeLayout picV;
	private ArrayList<ImageInfoVo> images;
	/**
	 * Cap on drawn photos, matching the one- to five-photo layouts and their image1 to image5
	 * slots.
	 */
	private int maxPic = 5;
	
	private Boolean isEdit = false;
	
    @Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_info_main);
		images = this.getIntent().getParcelableArrayListExtra("images");
		// Without the extra, nothing beyond the layout is set up, so the tag and the photos stay
		// blank.
		if(images != null){
			initTopBar();
			init();
		}
	}
	
	private void initTopBar(){
		TopTitleBarView barView = (TopTitleBarView)this.findViewById(R.id.top_bar);
		barView.setActionButtonCallback(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showEditView();
			}
		});
		barView.setTitle("照片详情");
		barView.setActionImageCallback(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showEditView();	
			}
		}, R.drawable.icon_blue_more);
	}
	
	private void init(){
		picV = (RelativeLayout)this.findViewById(R.id.picV);
		picTimeTxt = (TextView)this.findViewById(R.id.picTimeTxt);
		picModleTxt = (TextView)this.findViewById(R.id.picModleTxt);
		picGpsTxt = (TextView)this.findViewById(R.id.picGpsTxt);
		tagTxt = (TextView)this.findViewById(R.id.tagTxt);
		picV.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(PhotoInfoActivity.this,PhotoSwitchActivity.class);
				intent.putParcelableArrayListExtra("images",images);
				startActivity(intent);
			}
		});
		ImageInfoVo imageVo = images.get(0);
		// The image id is held as a string and parsed here; a non-numeric id throws
		// NumberFormatException.
		PicTag vo = DBHelper.getInstance().getPicTagVo(Integer.parseInt(imageVo.imageId));
		if(vo != null){
			tagTxt.setText(vo.getTag());
		}
		drawPic();
		showPicExif();
	}
	
	/**
	 * Draws the first photos into one layout chosen by the capped count. For example, seven images
	 * give len 5, so pic_five_item is inflated on the first pass and reused afterwards because
	 * photoView is then non-null. Each file is decoded with inSampleSize 4, a quarter of its width
	 * and height, which keeps the bitmaps small.
	 */
	private void drawPic() {
		int len = images.size();
		len = len > maxPic ? maxPic : len;
		ImageView imageV = null;
		for(int i=0;i<len;i++){
			ImageInfoVo vo = images.get(i);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 4;
			Bitmap bmp = BitmapFactory.decodeFile(vo.imagePath,options);
			switch(len){
			case 1:
				if(photoView == null){
					photoView = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.pic_one_item,null); 	
					picV.addView(photoView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				}
				break;
			case 2:
				if(photoView == null){
					photoView = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.pic_two_item,null);
					picV.addView(photoView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				}
				break;
			case 3:
				if(photoView == null){
					photoView = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.pic_three_item,null);
					picV.addView(photoView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				}
				break;
			case 4:
				if(photoView == null){
					photoView = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.pic_four_item,null);
					picV.addView(photoView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				}
				break;
			case 5:
				if(photoView == null){
					photoView = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.pic_five_item,null);
					picV.addView(photoView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				}
				break;
			}
			// Pass i fills slot image(i+1) of the inflated layout; a failed decode gives a null
			// bitmap, which leaves that slot empty.
			if(photoView != null){
				if(i == 0){
					imageV = (ImageView)photoView.findViewById(R.id.image1);
				}else if(i == 1){
					imageV = (ImageView)photoView.findViewById(R.id.image2);
				}else if(i == 2){
					imageV = (ImageView)photoView.findViewById(R.id.image3);
				}else if(i == 3){
					imageV = (ImageView)photoView.findViewById(R.id.image4);
				}else if(i == 4){
					imageV = (ImageView)photoView.findViewById(R.id.image5);
				}
				if(imageV != null){
					imageV.setImageBitmap(bmp);
				}
			}
		}
	}
	
	/**
	 * Reads EXIF from the first photo only. A missing date clears the time line, and a missing
	 * model shows a hint in its place. Any failure opening the file is caught and leaves both
	 * lines unchanged.
	 */
	private void showPicExif(){
		try {
			ExifInterface ef = new ExifInterface(images.get(0).imagePath);
			String str = ef.getAttribute(ExifInterface.TAG_DATETIME);
			if(str == null){
				picTimeTxt.setText("");
			}else{
				picTimeTxt.setText("拍摄时间："+str);
			}
			str = ef.getAttribute(ExifInterface.TAG_MODEL);
			if(str == null){
				picModleTxt.setText("tips:点击右上角为图片组添加备注信息。");
			}else{
				picModleTxt.setText("设备型号："+str);
			}
			str = ef.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
			str = ef.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads the tag from tagTxt, so the text view must already hold the new tag, as
	 * onActivityResult ensures; the tag is keyed by the first photo's parsed image id.
	 */
	private void saveTag(){
		ImageInfoVo imageVo = images.get(0);
		PicTag vo = new PicTag();
		vo.setImageId(Integer.parseInt(imageVo.imageId));
		vo.setPicPath(imageVo.imagePath);
		vo.setTag(tagTxt.getText().toString());
		DBHelper.getInstance().savePicTagVo(vo);
	}
	
	/**
	 * Opens the editor with two preset location entries whose details are marked as not yet set.
	 * It uses RESULT_EDIT_TXTINFO as the request code that onActivityResult matches.
	 */
	private void showEditView(){
		Intent intent = new Intent(this,UAutoCompleteTextView.class);
		ArrayList<LocationVo> input = new ArrayList<LocationVo>();
		LocationVo vo = new LocationVo();
		vo.tag = "家";
		vo.locationInfo = "还没有设置";
		input.add(vo);
		LocationVo vo1 = new LocationVo();
		vo1.tag = "公司";
		vo1.locationInfo = "还没有设置";
		input.add(vo1);
		intent.putParcelableArrayListExtra("INPUT", input);
		this.startActivityForResult(intent, UConfig.RESULT_EDIT_TXTINFO);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null intent, as on cancel, is ignored; a null or empty tag also keeps the current one.
		if(data == null) return;
		switch(requestCode){
		case UConfig.RESULT_EDIT_TXTINFO:
			String tag = data.getStringExtra("tag");
			if(tag != null && !tag.isEmpty()){
				tagTxt.setText(tag);
				saveTag();
			}
			break;
		}
	}
}
