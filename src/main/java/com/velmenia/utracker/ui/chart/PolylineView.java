/*
 * Draws the values in coordinateY as a step line: each step rises or falls from the previous level
 * to 150 minus the value, then runs flat for an equal share of the width between 40-pixel margins.
 */
package com.velmenia.utracker.ui.chart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class PolylineView extends View {

	private Bitmap bitmap;

	private Canvas canvas;

	private Paint paint;

	private int blcolor;

	public float[] coordinateY;

	public PolylineView(Context context, AttributeSet atr) {
		super(context, atr);
		this.paint = new Paint(Paint.DITHER_FLAG);
		this.canvas = new Canvas();
		this.paint.setStyle(Paint.Style.STROKE);
		this.paint.setStrokeWidth(3);
		this.paint.setColor(Color.rgb(61, 153, 208));
		this.paint.setAntiAlias(true);
	}

	public PolylineView(Context context) {
		this(context, null);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		bitmap = Bitmap.createBitmap(this.getWidth(), this.getHeight(),
				Bitmap.Config.ARGB_8888);
		canvas.drawBitmap(bitmap, 0, 0, paint);

		int num;
		paint.setTextSize(24);
		// coordinateY must be set and non-empty before the first draw; a width of 480 with 4
		// values gives steps of 100 pixels.
		num = (getWidth() - 80) / coordinateY.length;
		float x = 40;
		float y = 150;
		for (int i = 0; i < coordinateY.length; i++) {
			canvas.drawLine(x, y, x, 150 - coordinateY[i], paint);
			canvas.drawLine(x, 150 - coordinateY[i], x + num, 150
					- coordinateY[i], paint);
			x += num;
			y = 150 - coordinateY[i];
		}

		// Requests another draw right away, so the view redraws continuously.
		invalidate();
	}

}
