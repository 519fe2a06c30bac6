/*
 * Small working replacement for the crop view of an image-cropping library (com.open.crop), as
 * CropImageActivity uses it: the picture is shown covering a crop frame in the middle of the view,
 * can be dragged under the frame, and getCropImage cuts the part inside the frame out of the
 * picture's bitmap.
 */
package com.open.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CropImageView extends View {
	private Bitmap bitmap;
	private int cropWidth, cropHeight;
	/** The picture is drawn at scale with its top left corner at (left, top). */
	private float scale, left, top;
	private float lastX, lastY;
	private final Paint shade = new Paint(), border = new Paint();

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		shade.setColor(0x99000000);
		border.setColor(Color.WHITE);
		border.setStyle(Paint.Style.STROKE);
		border.setStrokeWidth(2);
	}

	/** Shows the picture under a cropWidth x cropHeight frame, scaled down to fit the view. */
	public void setDrawable(Drawable drawable, int cropWidth, int cropHeight) {
		this.bitmap = ((BitmapDrawable) drawable).getBitmap();
		this.cropWidth = cropWidth;
		this.cropHeight = cropHeight;
		place();
		invalidate();
	}

	/** The part of the picture inside the frame, at the picture's own resolution. */
	public Bitmap getCropImage() {
		if (bitmap == null) {
			return null;
		}
		RectF frame = frame();
		int x = Math.max(0, Math.round((frame.left - left) / scale));
		int y = Math.max(0, Math.round((frame.top - top) / scale));
		int w = Math.min(bitmap.getWidth() - x, Math.round(frame.width() / scale));
		int h = Math.min(bitmap.getHeight() - y, Math.round(frame.height() / scale));
		return Bitmap.createBitmap(bitmap, x, y, Math.max(1, w), Math.max(1, h));
	}

	private RectF frame() {
		float fit = Math.min(1f, Math.min((float) getWidth() / cropWidth, (float) getHeight() / cropHeight));
		float w = cropWidth * fit, h = cropHeight * fit;
		return new RectF((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
	}

	/** Centres the picture on the frame, just covering it. */
	private void place() {
		if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		RectF frame = frame();
		scale = Math.max(frame.width() / bitmap.getWidth(), frame.height() / bitmap.getHeight());
		left = frame.centerX() - bitmap.getWidth() * scale / 2;
		top = frame.centerY() - bitmap.getHeight() * scale / 2;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		place();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (bitmap == null || scale == 0) {
			return;
		}
		canvas.drawBitmap(bitmap, null, new RectF(left, top, left + bitmap.getWidth() * scale, top + bitmap.getHeight() * scale), null);
		RectF frame = frame();
		canvas.drawRect(0, 0, getWidth(), frame.top, shade);
		canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), shade);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, shade);
		canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, shade);
		canvas.drawRect(frame, border);
	}

	/** Dragging moves the picture, which keeps covering the frame. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_MOVE && scale != 0) {
			RectF frame = frame();
			left = Math.max(frame.right - bitmap.getWidth() * scale, Math.min(frame.left, left + event.getX() - lastX));
			top = Math.max(frame.bottom - bitmap.getHeight() * scale, Math.min(frame.top, top + event.getY() - lastY));
			invalidate();
		}
		lastX = event.getX();
		lastY = event.getY();
		return true;
	}
}
