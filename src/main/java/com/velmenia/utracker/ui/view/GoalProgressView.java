/*
 * Draws a circular goal indicator: a filled disc, an optional logo and texts, a faint full ring,
 * and a clockwise arc whose sweep is the percentage. onLayout fixes centre and radius.
 * recalculateMetrics derives the logo matrix and middle-text size from them, so it runs after
 * layout and whenever logo or text changes. setPercent clamps its input and loads a checkmark at
 * 100%, which also hides both texts. Setters only store values, which appear on the next draw.
 */
package com.velmenia.utracker.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.velmenia.utracker.R;
import com.velmenia.utracker.utils.UUtils;

/**
 * goal progress view
 */
public class GoalProgressView extends View {

    private float mPercent;
    private Bitmap mLogo;
    private Paint mPaint;
    private RectF mRect = new RectF();
    private Matrix mLogoMatrix = new Matrix();
    private float mCenterY;
    private float mOriginalRadius;
    private Context mContext;

    private int mBackgroundColor;
    private int mGoalAchievedColor;


    private int mRoundedBackgroundColor;
    private int mRoundedForegroundColor;

    private float mCenterX;
    /**
     * Inset of the filled disc inside the ring radius.
     */
    private float mPadding;
    /**
     * Margin that is halved and subtracted from the radius so the ring stays inside the view.
     */
    private float radiusdis;

    private float mRadius;
    private float mThickness;
    private String mBottomText;
    private String mMiddleText;

    private Typeface middleTxtTypeface;
    private int mTextSize;

    public GoalProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mPaint = new Paint();
        mThickness = UUtils.dip2px(mContext, 5f);
        mPadding = UUtils.dip2px(mContext, 5f);
        radiusdis = UUtils.dip2px(mContext, 8f);
        mBackgroundColor = Color.parseColor("#eff3f5");
        mGoalAchievedColor = Color.parseColor("#35be2e");
        mRoundedBackgroundColor = Color.parseColor("#eff3f5");
        mRoundedForegroundColor = Color.parseColor("#35be2e");

        mTextSize = UUtils.dip2px(mContext, 14f);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int mViewWidth = right - left;
        int mViewHeight = bottom - top;

        // The circle fits the shorter side, and a wider view shifts the centre right to centre it.
        // For example, 300x200 gives centre (150, 100).
        mCenterX = Math.min(mViewWidth, mViewHeight) / 2;
        mCenterY = Math.min(mViewWidth, mViewHeight) / 2;
        if (mViewWidth > mViewHeight) {
            mCenterX += (mViewWidth - mViewHeight) / 2;
        }

        // At density 2, thickness is 10 px and radiusdis 16 px, so a 200 px side gives 100 - 5 - 8
        // = 87.
        mRadius = (Math.min(mViewWidth, mViewHeight) / 2) - (mThickness / 2) - (radiusdis / 2);
        mOriginalRadius = mRadius;
        mRect.set(mCenterX - mRadius, mCenterY - mRadius, mCenterX + mRadius, mCenterY + mRadius);
        recalculateMetrics();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.TRANSPARENT);

        mPaint.reset();
        mPaint.setAntiAlias(true);


        // Completion is tested with closeEnough rather than equality, and when complete it hides
        // both texts.
        boolean complete = UUtils.closeEnough(mPercent, 1);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mBackgroundColor);
        canvas.drawCircle(mCenterX, mCenterY, mRadius - mPadding, mPaint);


        if (mLogo != null) {

            canvas.drawBitmap(mLogo, mLogoMatrix, mPaint);
        }




        if (!complete && mMiddleText != null && mMiddleText.length() != 0) {
			/*
			 * middle text
			 */
            mPaint.reset();
            mPaint.setTypeface(middleTxtTypeface);
            mPaint.setTextSize(mTextSize);
            mPaint.setTextAlign(Paint.Align.CENTER);
            mPaint.setColor(Color.WHITE);
            Rect rect = new Rect();
            // Height comes from the first character only. Half of it is added to the baseline to
            // centre the text vertically.
            mPaint.getTextBounds(mMiddleText, 0, 1, rect);
            canvas.drawText(mMiddleText, mCenterX, mCenterY + (rect.height() / 2), mPaint);

            mPaint.reset();
            mPaint.setAntiAlias(true);
        }

        if (!complete && mBottomText != null && mBottomText.length() != 0) {
			/*
			 * bottom text
			 */
            mPaint.reset();
            mPaint.setTextSize(UUtils.dip2px(mContext, 12f));
            mPaint.setTextAlign(Paint.Align.CENTER);
            mPaint.setColor(Color.WHITE);
            Rect rect = new Rect();
            mPaint.getTextBounds(mBottomText, 0, 1, rect);
            // Sets the baseline at the centre plus the radius, minus the thickness and a fifth of
            // the radius. It then adds half the first character's height and subtracts 5 px.
            canvas.drawText(mBottomText, mCenterX, mCenterY + (mRadius - mThickness) - (mRadius / 5f) + (rect.height() / 2) - 5, mPaint);

            mPaint.reset();
            mPaint.setAntiAlias(true);
        }

        mPaint.setStyle(Paint.Style.STROKE);

		/*
		 * outside line
		 */
        mPaint.setStrokeWidth(mThickness);
        mPaint.setColor(mRoundedBackgroundColor);
        canvas.drawCircle(mCenterX, mCenterY, mRadius, mPaint);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
		/*
		 * arc
		 */
        mPaint.setColor(mRoundedForegroundColor);
        mPaint.setStrokeWidth(mThickness);
        mRect.set(mCenterX - (mRadius), mCenterY - (mRadius), mCenterX + (mRadius), mCenterY + (mRadius));
        // Starts at -90 degrees, the top, and sweeps clockwise. A percent of 0.25 gives a 90
        // degree arc.
        canvas.drawArc(mRect, -90f, (360f * mPercent), false, mPaint);

    }

    public void setPercent(float percent) {
        // Only an exact 1 after clamping loads the checkmark, and the logo matrix is fitted to
        // it. An Error such as OutOfMemoryError keeps the previous logo.
        mPercent = Math.min(Math.max(percent, 0), 1);
        if (mPercent == 1f) {
            try {
                mLogo = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_checkmark);
                recalculateMetrics();
            } catch (Error e) {
                // skip, might be caused by out of memory
            }
        }
    }

    public void setThickness(float dip_thickness) {
        mThickness = UUtils.dip2px(mContext, dip_thickness);
    }

    public float getThickness() {
        return mThickness;
    }

    /**
     * Sets only the disc fill color, not the view's own background.
     */
    @Override
    public void setBackgroundColor(int color) {
        mBackgroundColor = color;
    }

    private void setGoalAchievedColor(int color) {
        mGoalAchievedColor = color;
    }

    public int getGoalAchievedColor() {
        return mGoalAchievedColor;
    }

    private void setRoundedBackgroundColor(int color) {
        mRoundedBackgroundColor = color;
    }

    private void setRoundedForegroundColor(int color) {
        mRoundedForegroundColor = color;
    }

    public void setRoundedPadding(float roundedPadding) {
        this.mPadding = roundedPadding;
    }

    public void setBottomText(String text) {
        this.mBottomText = text;
        recalculateMetrics();
    }

    public void setMiddleText(String text) {
        this.mMiddleText = text;
        recalculateMetrics();
    }

    public void setMiddleTxtTypeface(Typeface t) {
        this.middleTxtTypeface = t;
    }

    /**
     * When some metrics changed - radius, thickness, logo or text - we need to do some
     * calculations
     */
    private void recalculateMetrics() {
		/* End point image */
        float newRoundWidth = 0.45f * mRadius * 2;
        Bitmap bitmap = mLogo;
        if (bitmap != null) {
            // Scales the logo to 0.45 of the diameter and centres it. A radius of 87 gives an
            // image 78.3 px wide.
            float scale = newRoundWidth / bitmap.getWidth();
            mLogoMatrix.reset();
            mLogoMatrix.postScale(scale, scale);
            mLogoMatrix.postTranslate(mCenterX - (newRoundWidth / 2), mCenterY - ((bitmap.getHeight() * scale) / 2));

        }

		/* Calculate size for middle text */
        String text = mMiddleText;
        if (text != null && text.length() > 0) {
            int textSize = UUtils.dip2px(mContext, 80f);
            Paint paint = new Paint();
            // Searches down one pixel at a time from 80dp until the text fits, stopping at size 1
            // at the latest. With radius 87 and thickness 10, the width must be at most 134 px and
            // the first character's height at most 69.6 px.
            do {
                paint.reset();
                paint.setTypeface(middleTxtTypeface);
                paint.setTextSize(textSize);
                paint.setTextAlign(Paint.Align.CENTER);
                Rect bounds = new Rect();
                paint.getTextBounds(mMiddleText, 0, 1, bounds);
                float length = paint.measureText(mMiddleText);
                if (textSize <= 1) {
                    break;
                }
                if (length <= (mRadius - mThickness) * 2 - 20 && bounds.height() <= mRadius * 0.8f) {
                    break;
                }
                textSize--;
            } while (true);
            mTextSize = textSize;
        }
    }

    /**
     * A positive resource id loads a logo only while the goal is incomplete, so it never replaces
     * the checkmark. Zero clears the logo, and negative ids are ignored.
     */
    public void setIncompleteLogo(int logo) {
        if (logo > 0) {
            if (mPercent != 1f) { //goal not achieve
                mLogo = BitmapFactory.decodeResource(mContext.getResources(),
                        logo);
                recalculateMetrics();
            }
        }

        if (logo == 0) {
            mLogo = null;
            recalculateMetrics();
        }
    }

    /**
     * Takes a color resource id. The ring background keeps the RGB but ANDs the alpha with 0x44,
     * so an opaque color becomes about 27% opaque.
     */
    public void setColor(int color) {
        color = mContext.getResources().getColor(color);

        setGoalAchievedColor(color);
        setRoundedForegroundColor(color);
        setRoundedBackgroundColor(color & 0x44ffffff);
        setBackgroundColor(color);
    }

    /**
     * Clears the shared paint's settings and shadow layer. onDraw resets the paint again before
     * drawing.
     */
    public void clearn() {
        if (mPaint != null) {
            mPaint.reset();
            mPaint.clearShadowLayer();
        }
    }

    /**
     * Stops any running animation first so the shake restarts from its beginning.
     */
    public void showPopAnimation() {
        clearAnimation();   // 停止以前的动画效果
        Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.goal_shake);
        startAnimation(anim);
    }


}
