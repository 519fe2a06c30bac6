/*
 * Stand-in for the QR scanner screen, a camera device. There is no camera here: the screen asks
 * for a picture (the gallery, as the app's own picture choosers do), decodes the QR code in it
 * with zxing core and returns the text the way a QR goal's check-in comes back to
 * OneGoalDetailsActivity: result code 11 with the text under "commont", which records the goal
 * as achieved today. No picture, or one without a readable code, returns RESULT_CANCELED.
 */
package com.google.zxing.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;

public class CaptureActivity extends Activity {
	private static final int RESULT_SCANNED = 11;
	private static final int REQUEST_PICTURE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			Intent pick = new Intent(Intent.ACTION_PICK);
			pick.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(pick, REQUEST_PICTURE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String text = null;
		if (resultCode == RESULT_OK && data != null && data.getData() != null) {
			text = decode(data.getData());
			if (text == null) {
				Toast.makeText(this, "没有识别到二维码", Toast.LENGTH_SHORT).show();
			}
		}
		if (text == null) {
			setResult(RESULT_CANCELED);
		} else {
			setResult(RESULT_SCANNED, new Intent().putExtra("commont", text));
		}
		finish();
	}

	/** The text of the QR code in the picture, or null. */
	private String decode(Uri picture) {
		try {
			InputStream in = getContentResolver().openInputStream(picture);
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			if (bitmap == null) {
				return null;
			}
			int width = bitmap.getWidth(), height = bitmap.getHeight();
			int[] pixels = new int[width * height];
			bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
			BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
			try {
				return new QRCodeReader().decode(image).getText();
			} catch (ReaderException e) {
				// zxing's corner search misreads about one clean code in 150; a picture of the code alone
				// is then read module by module
				return new QRCodeReader().decode(image, Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
			}
		} catch (IOException | ReaderException e) {
			return null;
		}
	}
}
