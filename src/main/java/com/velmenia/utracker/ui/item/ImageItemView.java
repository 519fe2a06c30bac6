/*
 * Shows a photo stored on the device. setData inflates image_item_view and, when the file at the
 * ImageInfoVo's imagePath exists, loads it through a file URI; otherwise it only logs the path and
 * leaves the image empty. setCallHandler does nothing.
 */
package com.velmenia.utracker.ui.item;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velmenia.utracker.R;
import com.velmenia.utracker.utils.ULog;
import com.velmenia.utracker.vo.IData;
import com.velmenia.utracker.vo.IVo;
import com.velmenia.utracker.vo.ImageInfoVo;

import java.io.File;

public class ImageItemView extends RelativeLayout implements
		IData {


	private ImageInfoVo data;
	private Context mContext;

	public ImageItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	@Override
	public void setData(IVo vo) {
		data = (ImageInfoVo) vo;

		// 配置ui
		LayoutInflater.from(mContext).inflate(
				R.layout.image_item_view, this);
		ImageView imageView = (ImageView) findViewById(R.id.iv_image);
		// 获取本地已经存储的相片
		File file = new File(data.imagePath);
		// The existence check keeps setImageURI from being given a path with no file behind it.
		if (file.exists()) {
			Uri uri = Uri.fromFile(file);
			imageView.setImageURI(uri);
		} else {
			// 错误
			ULog.log("file can't be found: " + data.imagePath);
		}

	}

	@Override
	public void setCallHandler(Handler handler) {
	}
}
