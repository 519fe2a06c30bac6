/*
 * Crops the image file named by the "path" extra and writes the result to the Uri in the "save"
 * extra. The image is shown in a CropImageView with a square crop area the width of the screen,
 * and that width is measured and cached in UConfig if it is not yet known. Tapping done crops on a
 * worker thread, writes the bitmap at quality 100 and returns the save Uri with result code
 * UConfig.RESULT_CLIP_IMAGE. Cancel, a load failure or an empty crop closes the screen without
 * setting a result.
 */
package com.velmenia.utracker.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.open.crop.CropImageView;
import com.velmenia.utracker.R;
import com.velmenia.utracker.UConfig;
import com.velmenia.utracker.utils.FileUtil;
import com.velmenia.utracker.utils.ULog;
import com.velmenia.utracker.utils.UUtils;

/**
 * 图片裁剪界面
 */
public class CropImageActivity extends Activity {
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cropImage1();
    }
    private void cropImage1() {
        setContentView(R.layout.fragment_cropimage);
        final CropImageView mCropImage = (CropImageView)findViewById(R.id.cropImg);
        
        Intent intent = getIntent();
        String path = intent.getStringExtra("path");
        final Uri save = intent.getParcelableExtra("save");
        
		int width = UConfig.screenWidth;
		// Zero means no screen size is cached yet. The display size is then read once and stored
		// in UConfig for other screens to use.
		if (width == 0) {
			 Point pt = new Point();
			 getWindow().getWindowManager().getDefaultDisplay().getSize(pt);
			 UConfig.screenWidth = pt.x;
			 UConfig.screenHeight = pt.y;
			 width = UConfig.screenWidth;
		}
        
        Drawable drawable = null;
        try {
        	 // 精简图片
			if (Build.MODEL.equals("GT-I9220")) {

				BitmapFactory.Options options = new BitmapFactory.Options();
				// Sample size 2 decodes at half the width and height, which is a quarter of the
				// pixels, for that one device model.
				options.inSampleSize = 2;
				Bitmap bm = BitmapFactory.decodeFile(path, options);
				drawable = new BitmapDrawable(getResources(), bm);
			} else
                drawable = Drawable.createFromPath(path);
			
		} catch(Exception e) {
			ULog.log(e.getMessage());
			Toast.makeText(this, "图片出错啦...", Toast.LENGTH_SHORT).show();
			// finish only schedules closing, so control continues to the null check below, which
			// shows its own toast and calls finish again.
			finish();
		}
        if (drawable != null) {
            // The width is passed for both dimensions, giving a square crop area.
            mCropImage.setDrawable(drawable, width, width);
        } else {
            Toast.makeText(this, "图片出错...", Toast.LENGTH_SHORT).show();
            finish();
        }
        findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cropping and writing run off the main thread, and setResult and finish are
                // called from this worker thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap bmp = mCropImage.getCropImage();
                        if (bmp == null) {
                            finish();
                        } else {
                            FileUtil.writeImage(bmp, UUtils.formatUri(CropImageActivity.this, save), 100);
                            // Recycled right after writing because the bitmap is not used again.
                            bmp.recycle();
                            Intent mIntent = new Intent();
                            mIntent.setData(save);
                            // Callers match on RESULT_CLIP_IMAGE as the result code, and the Uri
                            // in data tells them where the cropped file is.
                            setResult(UConfig.RESULT_CLIP_IMAGE, mIntent);
                            finish();
                        }
                    }
                }).start();
            }
        });
        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
