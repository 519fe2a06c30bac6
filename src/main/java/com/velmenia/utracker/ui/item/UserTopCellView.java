/*
 * Draws a day header for a timeline: the date, a summary line and six filter buttons. A filter tap
 * becomes a Message for the owner's Handler plus a new summary sentence. The selection state and
 * summary text live in static UConfig fields, so they outlast this view; init reads them once to
 * color each icon and label and to fill the summary line. Each filter tap sends its
 * TIMELINE_FILTER code, sets only its own flag to true, and computes a statistic for the view's
 * date from the database or the device's images. setCallHandler must be called before any filter
 * is tapped, because every filter listener uses mHandler.
 */
package com.velmenia.utracker.ui.item;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps2d.model.LatLng;
import com.velmenia.utracker.DBHelper;
import com.velmenia.utracker.R;
import com.velmenia.utracker.UConfig;
import com.velmenia.utracker.activity.DaySummaryActivity;
import com.velmenia.utracker.activity.HomepageActivity;
import com.velmenia.utracker.dao.AppLocation;
import com.velmenia.utracker.dao.Goal;
import com.velmenia.utracker.dao.StepCounter;
import com.velmenia.utracker.goal.GoalAchievement;
import com.velmenia.utracker.goal.GoalFactory;
import com.velmenia.utracker.utils.DateUtil;
import com.velmenia.utracker.utils.UUtils;
import com.velmenia.utracker.vo.IData;
import com.velmenia.utracker.vo.IVo;
import com.velmenia.utracker.vo.ImageInfoVo;

import java.util.Date;
import java.util.List;

public class UserTopCellView extends LinearLayout implements IData{

    /**
     * Codes sent as Message.what by the six filter listeners; the receiving handler tells the
     * filters apart by these values.
     */
    public static final int TIMELINE_FILTER_ALL = 2000;
    public static final int TIMELINE_FILTER_GOAL = 2001;
    public static final int TIMELINE_FILTER_PIC = 2002;
    public static final int TIMELINE_FILTER_LOCATION = 2003;
    public static final int TIMELINE_FILTER_APP = 2004;
    public static final int TIMELINE_FILTER_STEPS = 2005;
    private Context mContext;
    private Handler mHandler;
    private int mSelectedType;
    /**
     * The day this header describes. It is fixed at construction and used by the date label, the
     * day-summary screen and every statistic.
     */
    private Date mCurrentDate;
    private TextView stepsKCal;
    private ImageView imageAll;
    private ImageView imageGoal;
    private ImageView imageAddress;
    private ImageView imagePic;
    private ImageView imageApp;
    private ImageView imageSteps;
    private TextView tvDate;
    private LinearLayout LDateItem;


    /**
     * Inflates the layout and runs init at once, so the UConfig state at construction time decides
     * which filter looks selected.
     */
    public UserTopCellView(Context context, AttributeSet attrs,Date date,int selectedType) {
        super(context, attrs);
        mCurrentDate = date;
        mContext = context;

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.user_top_cell_view,this);
        mSelectedType = selectedType;
        init();
    }

    /**
     * Ignores its argument; the content comes only from the constructor and the UConfig fields.
     */
    @Override
    public void setData(IVo data) {
        updateView();
    }

    public void setCallHandler(Handler handler){
        mHandler = handler;
    }

    private void init(){
        tvDate = (TextView) findViewById(R.id.tv_date);
        // The label joins the readable date and the weekday with two spaces. Tapping it opens the
        // day summary, passing the Date as an extra.
        tvDate.setText(DateUtil.getReadableDescription(mCurrentDate) + "  " + DateUtil.getWeekDayDescription(mCurrentDate));
        tvDate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(mContext, DaySummaryActivity.class);
                i.putExtra("date", mCurrentDate);
                mContext.startActivity(i);
            }
        });
        stepsKCal = (TextView)findViewById(R.id.tv_steps_kcal);
        imageAll = (ImageView)findViewById(R.id.image_all);
        imageGoal = (ImageView)findViewById(R.id.image_goal);
        imageAddress = (ImageView)findViewById(R.id.image_address);
        imagePic = (ImageView)findViewById(R.id.image_pic);
        imageApp = (ImageView)findViewById(R.id.image_app);
        imageSteps = (ImageView)findViewById(R.id.image_setps);

        TextView txtAll = (TextView)findViewById(R.id.txt_all);
        TextView txtGoal = (TextView)findViewById(R.id.txt_goal);
        TextView txtAddress = (TextView)findViewById(R.id.txt_address);
        TextView txtPic = (TextView)findViewById(R.id.txt_pic);
        TextView txtApp = (TextView)findViewById(R.id.txt_app);
        TextView txtSteps = (TextView)findViewById(R.id.txt_setps);

        // Each of the six blocks uses the colored icon and the highlight text color when its
        // UConfig flag is true, and otherwise the gray icon and the plain text color. In this
        // class these are set only here, so new flags from a tap appear when a new header is
        // built.
        if(UConfig.TOP_CELL_ALL_STATUS){
            imageAll.setImageResource(R.drawable.top_cell_all);
            txtAll.setTextColor(getResources().getColor(R.color.bottom_bar_color));
        }else{
            imageAll.setImageResource(R.drawable.top_cell_all_gray);
            txtAll.setTextColor(getResources().getColor(R.color.txt_color11));
        }

        if(UConfig.TOP_CELL_GOAL_STATUS){
            imageGoal.setImageResource(R.drawable.top_cell_goal);
            txtGoal.setTextColor(getResources().getColor(R.color.bottom_bar_color));
        }else{
            imageGoal.setImageResource(R.drawable.top_cell_goal_gray);
            txtGoal.setTextColor(getResources().getColor(R.color.txt_color11));
        }

        if(UConfig.TOP_CELL_APP_STATUS){
            imageApp.setImageResource(R.drawable.top_cell_app);
            txtApp.setTextColor(getResources().getColor(R.color.bottom_bar_color));
        }else{
            imageApp.setImageResource(R.drawable.top_cell_app_gray);
            txtApp.setTextColor(getResources().getColor(R.color.txt_color11));
        }

        if(UConfig.TOP_CELL_STEPS_STATUS){
            imageSteps.setImageResource(R.drawable.top_cell_steps);
            txtSteps.setTextColor(getResources().getColor(R.color.bottom_bar_color));
        }else{
            imageSteps.setImageResource(R.drawable.top_cell_steps_gray);
            txtSteps.setTextColor(getResources().getColor(R.color.txt_color11));
        }

        if(UConfig.TOP_CELL_LOCATION_STATUS){
            imageAddress.setImageResource(R.drawable.top_cell_location);
            txtAddress.setTextColor(getResources().getColor(R.color.bottom_bar_color));
        }else{
            imageAddress.setImageResource(R.drawable.top_cell_location_gray);
            txtAddress.setTextColor(getResources().getColor(R.color.txt_color11));
        }

        if(UConfig.TOP_CELL_PIC_STATUS){
            imagePic.setImageResource(R.drawable.top_cell_pic);
            txtPic.setTextColor(getResources().getColor(R.color.bottom_bar_color));
        }else{
            imagePic.setImageResource(R.drawable.top_cell_pic_gray);
            txtPic.setTextColor(getResources().getColor(R.color.txt_color11));
        }


        // Shows the text stored by the most recent filter tap, whether from this header or an
        // earlier one.
        stepsKCal.setText(UConfig.USER_TOP_CELL_TEXT);

        findViewById(R.id.layout_all).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // sendMessage only queues the message, so a handler on this thread runs after the
                // flags and text below have been assigned in the same click.
                Message message = mHandler.obtainMessage();
                message.what = UserTopCellView.TIMELINE_FILTER_ALL;
                mHandler.sendMessage(message);

                // Each listener sets exactly one flag to true, which keeps a single filter
                // selected. A new filter needs its own flag and a false assignment in every other
                // listener.
                UConfig.TOP_CELL_ALL_STATUS = true;
                UConfig.TOP_CELL_APP_STATUS = false;
                UConfig.TOP_CELL_GOAL_STATUS = false;
                UConfig.TOP_CELL_STEPS_STATUS = false;
                UConfig.TOP_CELL_PIC_STATUS = false;
                UConfig.TOP_CELL_LOCATION_STATUS = false;

                UConfig.USER_TOP_CELL_TEXT = "记录经历，达成目标，改变生活";
            }
        });

        findViewById(R.id.layout_goal).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Message message = mHandler.obtainMessage();
                message.what = UserTopCellView.TIMELINE_FILTER_GOAL;
                mHandler.sendMessage(message);

                UConfig.TOP_CELL_ALL_STATUS = false;
                UConfig.TOP_CELL_APP_STATUS = false;
                UConfig.TOP_CELL_GOAL_STATUS = true;
                UConfig.TOP_CELL_STEPS_STATUS = false;
                UConfig.TOP_CELL_PIC_STATUS = false;
                UConfig.TOP_CELL_LOCATION_STATUS = false;
                //绘制所有目标完成的简单统计
                List<Goal> goalListTotal = DBHelper.getInstance().getGoals();
                // Counts goals whose completion for mCurrentDate is at least 1. For example, 5
                // goals with 3 at or above 1 give 3 done and 2 pending. With no goals both counts
                // are 0, so the all-complete text is chosen.
                int goalTotalCnt = goalListTotal.size();
                int goalFinishCnt = 0;
                for(int i=0; i<goalTotalCnt; i++){
                    GoalAchievement  goalAchievement = GoalFactory.createGoalAchievement(goalListTotal.get(i), mCurrentDate);
                    if(goalAchievement.getCompletePercent()>=1){
                        goalFinishCnt++;
                    }
                }
                if(goalTotalCnt == goalFinishCnt){
                    UConfig.USER_TOP_CELL_TEXT = "恭喜你，目标已全部完成！";
                }else{
                    UConfig.USER_TOP_CELL_TEXT = "已经完成 "+goalFinishCnt + "个目标，还有"+ (goalTotalCnt-goalFinishCnt) + "目标未完成，加油！";
                }
            }
        });

        findViewById(R.id.layout_pic).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Message message = mHandler.obtainMessage();
                message.what = UserTopCellView.TIMELINE_FILTER_PIC;
                mHandler.sendMessage(message);

                UConfig.TOP_CELL_ALL_STATUS = false;
                UConfig.TOP_CELL_APP_STATUS = false;
                UConfig.TOP_CELL_GOAL_STATUS = false;
                UConfig.TOP_CELL_STEPS_STATUS = false;
                UConfig.TOP_CELL_PIC_STATUS = true;
                UConfig.TOP_CELL_LOCATION_STATUS = false;

                //统计图片张数
                List<ImageInfoVo> imageList = UUtils.getImagesAtDay(mContext, mCurrentDate);
                // The count is the size of the image list returned for the day; an empty list
                // gives 0.
                UConfig.USER_TOP_CELL_TEXT = "保存了" +imageList.size()+"张照片";
            }
        });

        findViewById(R.id.layout_address).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Message message = mHandler.obtainMessage();
                message.what = UserTopCellView.TIMELINE_FILTER_LOCATION;
                mHandler.sendMessage(message);

                UConfig.TOP_CELL_ALL_STATUS = false;
                UConfig.TOP_CELL_APP_STATUS = false;
                UConfig.TOP_CELL_GOAL_STATUS = false;
                UConfig.TOP_CELL_STEPS_STATUS = false;
                UConfig.TOP_CELL_PIC_STATUS = false;
                UConfig.TOP_CELL_LOCATION_STATUS = true;

                List<AppLocation> locationList = DBHelper.getInstance().getLocationsAtDay(mCurrentDate);
                // Duplicates are removed first, so the place count and the distance both use the
                // unique list.
                locationList = UUtils.getUniqueLocations(locationList);

                if(locationList.size()>0){
                    String disTxt;
                    double dis =0;
                    LatLng latLng = null;
                    // Distance is the sum of the hops between consecutive unique locations in list
                    // order. On the first pass lastLocation is the same element, so nothing is
                    // added; for example, A, B, C adds A to B and then B to C.
                    AppLocation lastLocation = locationList.get(0);
                    for (AppLocation appLocation : locationList) {
                        latLng = new LatLng(appLocation.getLatitude(), appLocation.getLontitude());
                        if(lastLocation != appLocation){
                            dis +=UUtils.getLocationDistance(lastLocation.getLontitude(), lastLocation.getLatitude(), appLocation.getLontitude(), appLocation.getLatitude());
                            lastLocation = appLocation;
                        }
                    }
                    // The sum is labelled as metres. Above 1000 it is divided into kilometres, so
                    // 2500 becomes 2.5km. At 1000 or less it stays in metres and, being a double,
                    // prints with a decimal, such as 800.0m.
                    if(dis>1000){
                        disTxt = dis/1000 + "km";
                    }else{
                        disTxt = dis + "m";
                    }
                    UConfig.USER_TOP_CELL_TEXT = "你去过了"+locationList.size() + "个地方，累计路程"+ disTxt;
                }else{
                    UConfig.USER_TOP_CELL_TEXT = "今天还没有记录地点哦，请加油。";
                }

            }
        });

        findViewById(R.id.layout_app).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Message message = mHandler.obtainMessage();
                message.what = UserTopCellView.TIMELINE_FILTER_APP;
                mHandler.sendMessage(message);
                UConfig.TOP_CELL_ALL_STATUS = false;
                UConfig.TOP_CELL_APP_STATUS = true;
                UConfig.TOP_CELL_GOAL_STATUS = false;
                UConfig.TOP_CELL_STEPS_STATUS = false;
                UConfig.TOP_CELL_PIC_STATUS = false;
                UConfig.TOP_CELL_LOCATION_STATUS = false;

                List<IVo> appUsedList = UUtils.getTotalStatInfoAtDate(mCurrentDate);
                // Subtracts one from the entry count with a floor of 1: 5 entries show 4 apps,
                // while 0, 1 or 2 entries all show 1.
                int startAppCnt =  Math.max(appUsedList.size()-1,1);
                UConfig.USER_TOP_CELL_TEXT = "你共开启了"+startAppCnt + "个应用";
            }
        });

        findViewById(R.id.layout_setps).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Message message = mHandler.obtainMessage();
                message.what = UserTopCellView.TIMELINE_FILTER_STEPS;
                mHandler.sendMessage(message);

                UConfig.TOP_CELL_ALL_STATUS = false;
                UConfig.TOP_CELL_APP_STATUS = false;
                UConfig.TOP_CELL_GOAL_STATUS = false;
                UConfig.TOP_CELL_STEPS_STATUS = true;
                UConfig.TOP_CELL_PIC_STATUS = false;
                UConfig.TOP_CELL_LOCATION_STATUS = false;

                // Calories are 0.047 per step, truncated to int, so 10000 steps give 470. getSteps
                // runs its query twice in this listener.
                int kCal = (int)(getSteps()*0.047);
                UConfig.USER_TOP_CELL_TEXT = "累计步数"+ getSteps() + "步，消耗热量" + kCal +"kCal";
            }
        });
    }

    private void gotoUserProfile(boolean showHeader) {
        Intent intent = new Intent(mContext, HomepageActivity.class);
        intent.putExtra("SHOW_HEADER", showHeader);
        mContext.startActivity(intent);
    }

    private void updateView() {

    }

    /**
     * Adds up the steps of every StepCounter row returned for mCurrentDate with false as the
     * second argument. The total is a long and is 0 when the list is empty.
     */
    private long getSteps() {
        List<StepCounter> steps = DBHelper.getInstance().getSteps(mCurrentDate, false);
        long total = 0;
        for (int i = 0; i < steps.size(); i++) {
            total += steps.get(i).getSteps();
        }
        return total;
    }
}
