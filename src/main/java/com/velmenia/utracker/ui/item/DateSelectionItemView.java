/*
 * Shows one day in a date list: a month-day label, a weekday description, and three circles scaled
 * by that day's recorded activity. setDate(Date) sets both labels and stores the date, then starts
 * three AsyncTasks on the shared thread pool. Each task queries its data off the UI thread and
 * scales its circle in onPostExecute: usage time and locations come through DBHelper, images
 * through UUtils. The tasks read mDate when they run rather than when they are started, so a newer
 * setDate call before they finish makes them query the newer date. The circles are only ever made
 * visible here, never hidden. setDate(String) replaces just the first label and leaves mDate
 * unchanged.
 */
package com.velmenia.utracker.ui.item;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velmenia.utracker.DBHelper;
import com.velmenia.utracker.R;
import com.velmenia.utracker.utils.DateUtil;
import com.velmenia.utracker.utils.UUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateSelectionItemView extends RelativeLayout {
    private Context mContext;
    private TextView mDateDesc1;
    private TextView mDateDesc2;
    private Date mDate;

    private ImageView mAppStatCircle;
    private ImageView mLocationCircle;
    private ImageView mImageCircle;

    public DateSelectionItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        init();
    }

    private void init() {
        LayoutInflater.from(mContext).inflate(R.layout.date_selection_item, this);
        mDateDesc1 = (TextView) findViewById(R.id.tv_desc_1);
        mDateDesc2 = (TextView) findViewById(R.id.tv_desc_2);

        mAppStatCircle = (ImageView) findViewById(R.id.iv_circle_1);
        mLocationCircle = (ImageView) findViewById(R.id.iv_circle_2);
        mImageCircle = (ImageView) findViewById(R.id.iv_circle_3);
    }

    public void setDate(String dateDesc) {
        mDateDesc1.setText(dateDesc);
    }

    public void setDate(Date date) {

        Calendar calendar = Calendar.getInstance();
        int month = calendar.get(Calendar.MONTH);
        // The first label shows month and day, for example 03-07.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd");

        mDateDesc1.setText(dateFormat.format(date));
        mDateDesc2.setText(DateUtil.getWeekDayDescription(date));
        mDate = date;

        // set the display of circles
        new AsyncTask<Void, Void, Long>() {

            @Override
            protected Long doInBackground(Void... params) {
                DBHelper helper = DBHelper.getInstance();

                return UUtils.calculateTotalTime(helper.getStatsAtDate(mDate));
            }

            @Override
            protected void onPostExecute(Long totalTime) {
                // With no total, the app circle is still shown, at the 0.1 minimum scale.
                float appStat = 0.1f;

                if (totalTime != null) {
                    float scale = 28800.0f;
                    // Example: a total of 14400 gives 0.5. A total of 1000 gives about 0.035,
                    // which is raised to 0.1. A total of 57600 gives 2.0, which is capped at 1.0.
                    appStat = (((float) totalTime) / scale);
                    appStat = Math.min(Math.max(0.1f, appStat), 1.0f);
                }

                mAppStatCircle.setVisibility(View.VISIBLE);
                mAppStatCircle.setScaleX(appStat);
                mAppStatCircle.setScaleY(appStat);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        new AsyncTask<Void, Void, Integer>() {

            @Override
            protected Integer doInBackground(Void... params) {
                DBHelper helper = DBHelper.getInstance();

                return UUtils.getUniqueLocations(helper.getLocationsAtDay(mDate)).size();
            }

            @Override
            protected void onPostExecute(Integer locationNumber) {
                // Five or more distinct locations give full scale: 3 gives 0.6, and 7 gives 1.4,
                // capped to 1.0. With none, this code leaves the circle's visibility as the layout
                // set it.
                float locationStat = locationNumber * 1.0f / 5;
                locationStat = Math.min(locationStat, 1.0f);

                if (locationStat != 0) {
                    mLocationCircle.setVisibility(View.VISIBLE);

                    mLocationCircle.setScaleX(locationStat);
                    mLocationCircle.setScaleY(locationStat);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        new AsyncTask<Void, Void, Integer>() {

            @Override
            protected Integer doInBackground(Void... params) {
                // Unlike the two database queries, the image lookup needs the context.
                return UUtils.getImagesAtDay(mContext, mDate).size();
            }

            @Override
            protected void onPostExecute(Integer imageCount) {
                float imageCountStat = 0.0f;
                if (imageCount != null) {
                    // Fifteen or more images give full scale; for example, 6 images give 0.4.
                    imageCountStat = imageCount * 1.0f / 15;
                    imageCountStat = Math.min(imageCountStat, 1.0f);
                }

                if (imageCountStat != 0) {
                    mImageCircle.setVisibility(View.VISIBLE);
                    mImageCircle.setScaleX(imageCountStat);
                    mImageCircle.setScaleY(imageCountStat);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public Date getDate() {
        return mDate;
    }

    /**
     * Shows the closing line below the last item.
     */
    public void setLastItem() {
        // Nothing in this class hides the line again once it is shown.
        ImageView lastLine = (ImageView) findViewById(R.id.iv_last_line);
        lastLine.setVisibility(View.VISIBLE);
    }
}
