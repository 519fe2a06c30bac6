/*
 * Turns one timeline record into a clickable row whose layout and target screen depend on the
 * record's type. setData stores the record, then picks exactly one setDataOf method; that method
 * inflates its own cell layout into this view, fills the cell's views from the record, and
 * installs click (and sometimes long-click) listeners. The listeners read the stored record when
 * tapped and open a detail screen through Intents started on the held context. setClickableState
 * must run before setData, since the flag is read only while the single-app cell is built.
 */
package com.velmenia.utracker.ui.item;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.velmenia.utracker.R;
import com.velmenia.utracker.UConfig;
import com.velmenia.utracker.activity.AMapActivity;
import com.velmenia.utracker.activity.AllAppStatsActivity;
import com.velmenia.utracker.activity.AppStatisticsActivity;
import com.velmenia.utracker.activity.GoalsListActivity;
import com.velmenia.utracker.activity.PhotoInfoActivity;
import com.velmenia.utracker.activity.WalkingSpeedActivity;
import com.velmenia.utracker.manager.SceneManager;
import com.velmenia.utracker.utils.DateUtil;
import com.velmenia.utracker.utils.ULog;
import com.velmenia.utracker.utils.UUtils;
import com.velmenia.utracker.vo.GoalVo;
import com.velmenia.utracker.vo.IData;
import com.velmenia.utracker.vo.IVo;
import com.velmenia.utracker.vo.TimeLineVo;

import java.util.Date;

public class TimeLineItemView extends RelativeLayout implements IData {

    /**
     * Record set by setData and read again by the listeners at click time, so all listener code
     * relies on setData having run first.
     */
    private TimeLineVo data;

    /**
     * Context from the constructor, used both to inflate cells and to start every detail activity.
     */
    private Context mContext;

    /**
     * Defaults to true; only the single-app cell consults it, so the other cells attach listeners
     * regardless.
     */
    private boolean isClickable = true;

    /**
     * Two-argument constructor as used by layout inflation; no cell content exists until setData
     * runs.
     */
    public TimeLineItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public void setClickableState(boolean isClickable) {
        this.isClickable = isClickable;
    }

    /**
     * Location cell: shows start time, the address with a fixed suffix, and a static map
     * thumbnail; a tap opens the map screen.
     */
    private void setDataOfLocationVo() {
        LayoutInflater.from(mContext).inflate(R.layout.timeline_cell_location, this);

        TextView startTime = (TextView) findViewById(R.id.tv_cell_time);
        startTime.setText(DateUtil.getChineseTime(data.startDate));

        TextView description = (TextView) findViewById(R.id.tv_cell_location_description);
        description.setText(data.address + "附近");

        ImageView map = (ImageView) findViewById(R.id.iv_map);
        // The map URL helper is given longitude first, then latitude.
        ImageLoader.getInstance()
                .displayImage(UUtils.createStaticMapUrl(data.geoPoint.longitude, data.geoPoint.latitude), map, UConfig.locationLoaderOptions);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoAMapActivity();
            }
        });
    }

    /**
     * App-with-images cell; setData routes here only when images holds at least one entry, so
     * get(0) below has an element and the count shown is at least one.
     */
    private void setDataOfImageVo() {
        LayoutInflater.from(mContext).inflate(R.layout.timeline_cell_image, this);

        TextView startTime = (TextView) findViewById(R.id.tv_cell_time);
        startTime.setText(DateUtil.getChineseTime(data.startDate));

        ImageView appIcon = (ImageView) findViewById(R.id.iv_app_icon);
        UUtils.displayPackageIcon(mContext, data.packageName, appIcon);

        TextView appLabel = (TextView) findViewById(R.id.tv_app_label);
        appLabel.setText(UUtils.getPackageLabel(data.packageName, mContext));

        TextView appDuration = (TextView) findViewById(R.id.tv_app_duration);
        appDuration.setText("约" + DateUtil.getHumanReadableTime(data.duration) + "(" + data.images.size() + "张图片)");

        ImageView coverBg = (ImageView) findViewById(R.id.iv_cover_image_bg);
        ImageView coverImage = (ImageView) findViewById(R.id.iv_cover_image);

        // The stored image path is a local file, so it is prefixed with the file scheme to form a
        // URI the image loader can open.
        ImageLoader.getInstance().displayImage("file://" + data.images.get(0).imagePath, coverImage, UConfig.attachedImgLoaderOptions);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, PhotoInfoActivity.class);
                intent.putParcelableArrayListExtra("images", data.images);
                mContext.startActivity(intent);
            }
        });
        setLongClickable(true);
        // Returning true consumes the long press, so the plain click listener does not also fire
        // after it.
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // 长按打开目标列表，并附带这组图片
                Intent intent = new Intent(mContext, GoalsListActivity.class);
                intent.putExtra("type", GoalsListActivity.TYPE_SEND_INAGE);
                intent.putParcelableArrayListExtra("images", data.images);
                mContext.startActivity(intent);
                return true;
            }
        });
    }

    /**
     * Single-app cell: start time, app icon and label, approximate duration, and an optional
     * badge.
     */
    private void setDataOfSingleAppVo() {
        LayoutInflater.from(mContext).inflate(R.layout.timeline_cell_single_app_info, this);

        TextView startTime = (TextView) findViewById(R.id.tv_cell_time);
        startTime.setText(DateUtil.getChineseTime(data.startDate));

        ImageView appIcon = (ImageView) findViewById(R.id.iv_app_icon);
        UUtils.displayPackageIcon(mContext, data.packageName, appIcon);

        TextView appLabel = (TextView) findViewById(R.id.tv_app_label);
        appLabel.setText(UUtils.getPackageLabel(data.packageName, mContext));

        TextView appDuration = (TextView) findViewById(R.id.tv_app_duration);
        String output = "约" + DateUtil.getHumanReadableTime(data.duration);
        appDuration.setText(output);

        ImageView badge = (ImageView) findViewById(R.id.iv_badge_max_duration);
        // Bit test on flags: the badge turns visible only when the max-duration bit is set;
        // otherwise its visibility stays as the layout defines it.
        if ((data.flags & TimeLineVo.FLAGS_MAX_DURATION) == TimeLineVo.FLAGS_MAX_DURATION) {
            badge.setVisibility(View.VISIBLE);
        }

        // With the flag cleared no listener is attached, so the row does nothing when tapped.
        if (isClickable) {
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, AppStatisticsActivity.class);
                    intent.putExtra("DATE", data.startDate);
                    intent.putExtra("APP", data.packageName);
                    mContext.startActivity(intent);
                }
            });
        }
    }

    /**
     * Group cell: up to four icons plus a summary line naming the first app and the total count.
     */
    private void setDataOfGroupAppVo() {
        LayoutInflater.from(mContext).inflate(R.layout.timeline_cell_group_app_info, this);
        TextView startTime = (TextView) findViewById(R.id.tv_cell_time);
        startTime.setText(DateUtil.getChineseTime(data.startDate));

        int[] ids = {R.id.iv_app_1, R.id.iv_app_2, R.id.iv_app_3, R.id.iv_app_4};
        // Slot i is filled only when the list has more than i entries; with two apps, slots one
        // and two get icons and slots three and four keep the layout's content.
        for (int i = 0; i < 4; i++) {
            int resourceId = ids[i];
            if (data.apps != null && data.apps.size() > i) {
                ImageView appIcon = (ImageView) findViewById(resourceId);
                UUtils.displayPackageIcon(mContext, data.apps.get(i), appIcon);
            }
        }

        TextView description = (TextView) findViewById(R.id.tv_group_description);
        // The summary uses the label of the first app and the full list size, so six apps still
        // read as six even though only four icons show.
        description.setText(UUtils.getPackageLabel(data.apps.get(0), mContext) + "等" + Integer.toString(data.apps.size()) + "个应用");
        TextView appDuration = (TextView) findViewById(R.id.tv_duration);
        appDuration.setText("共计约" + DateUtil.getHumanReadableTime(data.duration));

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, AllAppStatsActivity.class);
                intent.putExtra("DATE", data.startDate);
                intent.putStringArrayListExtra("APPS", data.apps);
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * Step cell: step count, walking duration, and an estimated calorie figure; the tap opens the
     * walking detail screen.
     */
    private void setDataOfStepCounterVo() {
        LayoutInflater.from(mContext).inflate(R.layout.timeline_cell_step_counter, this);

        TextView startTime = (TextView) findViewById(R.id.tv_cell_time);
        startTime.setText(DateUtil.getChineseTime(data.startDate));

        //以下数据用于传递给点击详细信息页面
        final Date walkStartDate = data.startDate;

        TextView steps = (TextView) findViewById(R.id.tv_steps);
        steps.setText(Long.toString(data.steps));
        final Long stepsNumber = data.steps;

        TextView stepsTimes = (TextView) findViewById(R.id.tv_steps_times);
        stepsTimes.setText(DateUtil.getHumanReadableTime(data.duration));
        final Long stepsData = data.duration;

        TextView cal = (TextView) findViewById(R.id.tv_cal);
        // Calories are steps times 0.047, truncated for display: 1234 steps gives 57.998, shown as
        // 57kCal, while the extra below keeps 57.998.
        cal.setText((int) (data.steps * 0.047) + "kCal");
        final double kCal = data.steps * 0.047;
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                    Intent intent = new Intent(mContext, WalkingSpeedActivity.class);
                    intent.putExtra("stepsNumber", stepsNumber);//总的步数
                    intent.putExtra("stepsData", stepsData);//步数的持续时间
                    intent.putExtra("kCal", kCal);//总共消耗的卡路里
                    intent.putExtra("walkStartDate", walkStartDate);//步数开始的时间
                    intent.putExtra("",0);

                    // Unlike the captured values above, this reads the record again at click time.
                    intent.putExtra("date", data.startDate);//日期
                    mContext.startActivity(intent);
            }
        });
    }

    /**
     * Idle cell: shows the start and computed end time plus how long the rest lasted.
     */
    private void setDataOfNoActivity() {
        LayoutInflater.from(mContext).inflate(R.layout.timeline_cell_no_activity, this);
        TextView startTime = (TextView) findViewById(R.id.tv_cell_time);
        startTime.setText(DateUtil.getChineseTime(data.startDate));

        // Duration is in seconds and becomes milliseconds here; 1000L keeps the product in long
        // arithmetic, so 600 seconds moves the end time 600000 ms, ten minutes, past the start.
        Date endDate = new Date(data.startDate.getTime() + data.duration * 1000L);
        TextView endTime = (TextView) findViewById(R.id.tv_cell_end_time);
        endTime.setText(DateUtil.getChineseTime(endDate));

        TextView description = (TextView) findViewById(R.id.tv_description);
        description.setText("休息了" + DateUtil.getHumanReadableTime(data.duration));

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, AppStatisticsActivity.class);
                intent.putExtra("DATE", data.startDate);
                // Reuses the app statistics screen, passing a fixed package-name string in place
                // of a real package.
                intent.putExtra("APP", "NO_ACTIVITY_FAKE_PACKAGE_NAME");
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * Quote cell: picks one line of a built-in text at random; no listener is set, and the record
     * is not read.
     */
    private void setDataOfRandomText() {
        LayoutInflater.from(mContext).inflate(R.layout.timeline_cell_random_text, this);
        
        String content = "你想用卖糖水来度过余生，还是想要一个机会来改变世界？\n死亡很可能是唯一的、最好的生命创造。它是生命的促变者。它送走老一代，给新一代开出道路。\n你如果出色地完成了某件事，那你应该再做一些其他的精彩事儿。不要在前一件事上徘徊太久，想想接下来该做什么。\n佛教中有一句话：初学者的心态；拥有初学者的心态是件了不起的事情。\n是否能成为墓地里最富有的人，对我而言无足轻重。重要的是，当我晚上睡觉时，我可以说：我们今天完成了一些美妙的事。\n谨记自己总会死去，是让自己避免陷入“人生有所失”思考的最佳方法。\n你的时间有限，不要浪费于重复别人的生活。不要让别人的观点淹没了你内心的声音。\n要有勇气追随心声，听从直觉--它们在某种程度上知道你想成为的样子。其他事情都是其次的。\n人生短暂，过着过着你就没了，明白嚒？\n你不能只问顾客要什么，然后想法子给他们做什么。等你做出来，他们已经另有新欢了。\nJobs说，你必须要找到你所爱的东西。\nStay Hungry. Stay Foolish.\n常保饥渴求知，常存虚怀若愚\n我愿意把我所有的科技去换取和苏格拉底相处的一个下午。\n活着就是为了改变世界，难道还有其他原因吗？\n领袖和跟风者的区别就在于创新。\n成为卓越的代名词，很多人并不能适合需要杰出素质的环境。\n成就一番伟业的唯一途径就是热爱自己的事业。如果你还没能找到让自己热爱的事业，继续寻找，不要放弃。跟随自己的心，总有一天你会找到的。\n并不是每个人都需要种植自己的粮食，也不是每个人都需要做自己穿的衣服，我们说着别人发明的语言，使用别人发明的数学…我们一直在使用别人的成果。使用人类的已有经验和知识来进行发明创造是一件很了不起的事情。\n带着责任感生活，尝试为这个世界带来点有意义的事情，为更高尚的事情做点贡献。这样你会发现生活更加有意义，生命不再枯燥。需要我们去做的事情很多。告诉其他人你的计划，不要鼓吹，也不要自以为是，更不能盲目狂热，那样只会把人们吓跑，当然，你也不要害怕成为榜样，要抓住出头的机会让人们知道你的所作所为。\n佛教中有一句话：初学者的心态；拥有初学者的心态是件了不起的事情。";
        String[] paragraphs = content.split("\n");
        // Math.random() is in [0,1), so the cast floors to a valid index: with 20 lines, 0.999
        // times 20 gives 19.98, which becomes 19, the last index.
        double index = Math.random() * paragraphs.length;
        int indexInt = (int) index;
        String intexString = paragraphs[indexInt];
        TextView description = (TextView) findViewById(R.id.tv_description);
        description.setText(intexString);
    }

    /**
     * Achievement cell: start time and goal name; a tap opens that goal.
     */
    private void setDataOfAchievement() {
        LayoutInflater.from(mContext).inflate(R.layout.timeline_cell_achievement, this);
        
        TextView endTime = (TextView) findViewById(R.id.tv_cell_time);
        endTime.setText(DateUtil.getChineseTime(data.startDate));

        TextView description = (TextView) findViewById(R.id.tv_achievement_description);
        description.setText(data.goalName);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // 点击之后跳转到这一个目标
                gotoOneGoalActivity();
            }
        });

    }

    /**
     * Builds a minimal goal from the record's id and name for the goal screen; the goal type is
     * copied from the record's timeline type.
     */
    private void gotoOneGoalActivity() {
        GoalVo goalVo = new GoalVo();
        goalVo.goalId = data.goalId;
        goalVo.name = data.goalName;
        goalVo.type = data.type;
        SceneManager.gotoOneGoalActivity(mContext, goalVo);
    }

    @Override
    public void setData(IVo vo) {
        // The cast requires a TimeLineVo; any other IVo throws ClassCastException here.
        data = (TimeLineVo) vo;
        switch (data.type) {
            case TimeLineVo.TYPE_LOCATION: // 地理位置
                setDataOfLocationVo();
                break;
            case TimeLineVo.TYPE_SINGLE_APP: // 单个使用过的App
                // A single-app record with attached images gets the image cell; null or empty
                // images fall back to the plain app cell.
                if (data.images!= null && data.images.size() > 0) {
                    setDataOfImageVo();
                } else {
                    setDataOfSingleAppVo();
                }
                break;
            case TimeLineVo.TYPE_GROUP_APP: // 多个使用过的App
                setDataOfGroupAppVo();
                break;
            case TimeLineVo.TYPE_RAW_STAT:
                // Raw statistics records only log; like unknown types they inflate nothing,
                // leaving this view empty and without a listener.
                ULog.log("should not happen");
                break;
            case TimeLineVo.TYPE_STEP_COUNTER: // STEP_COUNTER
                setDataOfStepCounterVo();
                break;
            case TimeLineVo.TYPE_NO_ACTIVITY: // NO_ACTIVITY_FAKE_PACKAGE_NAME
                setDataOfNoActivity();
                break;
            case TimeLineVo.TYPE_RANDOM_TEXT: // random text
                setDataOfRandomText();
                break;
            case TimeLineVo.TYPE_ACHIEVEMENT: // goal achievement
                setDataOfAchievement();
                break;
            default:
                break;
        }
    }

    /**
     * Passes coordinates, start date and address to the map screen; data.geoPoint must be set for
     * location records.
     */
    private void gotoAMapActivity() {
        Intent intent = new Intent(mContext, AMapActivity.class);
        intent.putExtra("latitude", data.geoPoint.latitude);
        intent.putExtra("longitude", data.geoPoint.longitude);
        intent.putExtra("date", data.startDate);
        intent.putExtra("address", data.address);
        mContext.startActivity(intent);
        
    }
    
    /**
     * Required by IData; this view has no use for the handler and ignores it.
     */
    @Override
    public void setCallHandler(Handler handler) {

    }
}
