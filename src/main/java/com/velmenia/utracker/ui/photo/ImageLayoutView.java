/*
 * Paints up to three image files from the list given to setData, arranged by how many are shown.
 * Each onDraw pass decodes every file at half resolution, scales it to the view height with a
 * Matrix and draws it. It then calls invalidate, so drawing repeats.
 */
package com.velmenia.utracker.ui.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.velmenia.utracker.vo.ImageInfoVo;

import java.util.ArrayList;

public class ImageLayoutView extends View {

    private ArrayList<ImageInfoVo> images;

    private int maxPic = 3;
    private Paint bgPaint = new Paint();

    public ImageLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bgPaint.setAntiAlias(true);
        bgPaint.setStyle(Paint.Style.FILL);
        bgPaint.setColor(Color.GREEN);
        bgPaint.setFilterBitmap(true);

    }

    /**
     * Only stores the list reference. Nothing is decoded until onDraw runs.
     */
    public void setData(ArrayList<ImageInfoVo> list) {
        this.images = list;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (images != null) {
            int len = images.size();
            // Longer lists are cut to maxPic. With five entries, only the first three are drawn,
            // in the three-picture layout.
            len = (len > maxPic) ? maxPic : len;
            float s;
            for (int i = 0; i < len; i++) {
                ImageInfoVo vo = images.get(i);
                BitmapFactory.Options opts = new BitmapFactory.Options();
                // Each bitmap is decoded at half width and height, and the scale factors below use
                // these sampled sizes.
                opts.inSampleSize = 2;
                Bitmap bmp = BitmapFactory.decodeFile(vo.imagePath, opts);
                // A missing or undecodable file leaves its place empty.
                if (bmp == null) {
                    continue;
                }
                Matrix matrix = new Matrix();
                // Scale each image to fit the layout for the number of pictures shown
                switch (len) {
                    case 1:
                        // Scales to the full view height and centres horizontally. For example,
                        // view 500x300 and sampled bitmap 400x200 give s=1.5, a scaled width of
                        // 600 and an x offset of -50, so the image overhangs both edges equally.
                        s = (float) getHeight() / bmp.getHeight();
                        matrix.postScale(s, s);
                        matrix.postTranslate((getWidth() - bmp.getWidth() * s) / 2, 0);
                        canvas.drawBitmap(bmp, matrix, bgPaint);
                        break;
                    case 2:
                        s = (float) getHeight() / bmp.getHeight();
                        matrix.postScale(s, s);
                        if (i == 0) {
                            // The first image is right-aligned to the centre line, and the second
                            // starts 5 px right of it.
                            matrix.postTranslate((getWidth() / 2) - (bmp.getWidth() * (s)), 0);
                        } else {
                            matrix.postTranslate((getWidth() / 2) + 5, 0);
                        }
                        canvas.drawBitmap(bmp, matrix, bgPaint);
                        break;
                    case 3:
                        // The first picture fills the height left of centre. The second and third
                        // take half the height each, stacked on the right with 5 px gaps.
                        if (i == 0) {
                            s = (float) getHeight() / bmp.getHeight();
                            matrix.postScale(s, s);
                            matrix.postTranslate((getWidth() / 2) - (bmp.getWidth() * (s)), 0);
                        } else if (i == 1) {
                            s = (float) (getHeight() / 2) / bmp.getHeight();
                            matrix.postScale(s, s);
                            matrix.postTranslate((getWidth() / 2) + 5, 0);
                        } else {
                            s = (float) (getHeight() / 2) / bmp.getHeight();
                            matrix.postScale(s, s);
                            matrix.postTranslate((getWidth() / 2) + 5, (getHeight() / 2) + 5);
                        }
                        canvas.drawBitmap(bmp, matrix, bgPaint);
                        break;
                    default:
                        break;
                }
            }

            // Requests another draw after every pass, so decoding and painting repeat while the
            // view is shown.
            invalidate();
        }
    }


}
