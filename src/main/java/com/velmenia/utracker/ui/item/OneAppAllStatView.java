/*
 * A list row that shows one app's icon, label, today's usage time, all-time usage time and launch
 * count, plus a bar scaled against a maximum duration. setData inflates the layout into this view,
 * reads today's records from the database and installs the click listener. A click is reported
 * only once setCallHandler has supplied a handler: it is sent as a MESSAGE_CLICKED message whose
 * obj is the package name.
 */
package com.velmenia.utracker.ui.item;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velmenia.utracker.DBHelper;
import com.velmenia.utracker.R;
import com.velmenia.utracker.utils.DateUtil;
import com.velmenia.utracker.utils.UUtils;
import com.velmenia.utracker.vo.AppTotalStatVo;
import com.velmenia.utracker.vo.IData;
import com.velmenia.utracker.vo.IVo;

import java.util.Date;

public class OneAppAllStatView extends RelativeLayout implements IData {

    /**
     * Value of Message.what sent on a click; the message's obj holds the row's package name.
     */
    public static final int MESSAGE_CLICKED = 1;

    private Context mContext;
    private Handler mHandler;

    private AppTotalStatVo data;


    public OneAppAllStatView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    @Override
    public void setData(IVo vo) {
        data = (AppTotalStatVo) vo;

        // The layout is inflated as children of this view, and the findViewById calls below depend
        // on that.
        LayoutInflater.from(mContext).inflate(R.layout.one_app_all_stat_view, this);

        ImageView appIcon = (ImageView) findViewById(R.id.iv_app_icon);
        UUtils.displayPackageIcon(mContext, data.packageName, appIcon);

        TextView appLabel = (TextView) findViewById(R.id.tv_app_label);
        appLabel.setText(UUtils.getPackageLabel(data.packageName, mContext));

        TextView appDayDuration = (TextView) findViewById(R.id.tv_app_day_duration);
        // Today's time comes from the database records dated now, not from the vo, so it can
        // differ from the totals shown below.
        long duration = UUtils.calculateTotalTime(DBHelper.getInstance().getStatsAtDate(data.packageName, new Date()));
        appDayDuration.setText("今日已使用：" + DateUtil.getHumanReadableTime(duration));

        TextView appDuration = (TextView) findViewById(R.id.tv_app_duration);
        appDuration.setText("总使用时间：" + DateUtil.getHumanReadableTime(data.duration));

        TextView appCount = (TextView) findViewById(R.id.tv_app_count);
        appCount.setText("总使用次数：" + Integer.toString(data.count) + "次");

        ProgressBar bar = (ProgressBar) findViewById(R.id.progressBar);
        // Percent of the maximum, multiplied before dividing so integer division keeps it, e.g. 30
        // of 120 gives 3000 / 120 = 25. A zero duration still gives 1, so the bar never looks
        // empty, and maxDuration 0 short-circuits to 1 before any division.
        int progress = data.maxDuration == 0 ? 1 : Math.max(1, (int) (data.duration * 100 / data.maxDuration));
        bar.setProgress(progress);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onClicked();
            }
        });
    }

    @Override
    public void setCallHandler(Handler handler) {
        mHandler = handler;
    }


    /**
     * Without a handler a click does nothing.
     */
    private void onClicked() {
        if (mHandler != null) {
            Message message = mHandler.obtainMessage(MESSAGE_CLICKED, data.packageName);
            mHandler.sendMessage(message);
        }
    }

}
