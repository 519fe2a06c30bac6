/*
 * Top cell for goals that track apps. On top of the base cell it shows up to three app icons taken
 * from the goal's extra JSON. Tapping an icon opens AppStatisticsActivity for today, but only if
 * that app is installed.
 */
package com.velmenia.utracker.ui.goal;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.velmenia.utracker.R;
import com.velmenia.utracker.activity.AppStatisticsActivity;
import com.velmenia.utracker.utils.UUtils;
import com.velmenia.utracker.vo.IVo;
import com.velmenia.utracker.vo.PackageNameLabelVo;

import java.util.Date;

public class GoalTopAppCell extends GoalTopBaseCell {
    private ImageView[] appIcons;

    public GoalTopAppCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        // mContext must be set before init, because init inflates with it and the base constructor
        // leaves it unset.
        mContext = context;
        init();
    }

    @Override
    protected void init() {
        // This replaces the base layout, so the views that super.setData looks up must be found in
        // goal_top_app_cell.
        final LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        //get layout view
        layoutInflater.inflate(R.layout.goal_top_app_cell, this);

    }

    @Override
    public void setCallHandler(Handler handler) {

    }

    @Override
    public void setData(IVo vo) {
        if (vo != null) {
            super.setData(vo);

            // The three icon views are looked up again on each setData; icons with no matching
            // entry are left as laid out.
            appIcons = new ImageView[3] ;
            appIcons[0] = (ImageView) findViewById(R.id.appIcon0);
            appIcons[1] = (ImageView) findViewById(R.id.appIcon1);
            appIcons[2] = (ImageView) findViewById(R.id.appIcon2);
            LinearLayout appLayout= (LinearLayout) findViewById(R.id.appLayout);

            // goal is set by super.setData; an empty or absent extra leaves all icons unchanged.
            if(goal!=null&&goal.getExtra()!=null&&!goal.getExtra().equals("")){

                GsonBuilder builder = new GsonBuilder();
                final Gson gson = builder.create();
                PackageNameLabelVo[] wrapper = gson.fromJson(goal.getExtra(), PackageNameLabelVo[].class);
                // At most three entries are shown: an extra with five entries fills all three
                // icons, and one with a single entry fills only appIcons[0].
                for(int i = 0; i<wrapper.length&&i<3; i++){
                    PackageNameLabelVo pvo = wrapper[i];
                    appIcons[i].setVisibility(VISIBLE);
                    appIcons[i].setImageDrawable(UUtils.getPackageIconDrawable(mContext, pvo.packageName));
                    // The tag carries each icon's entry, so the click reads the package and label
                    // of the icon that was tapped.
                    appIcons[i].setTag(pvo);
                    appIcons[i].setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PackageNameLabelVo spvo = (PackageNameLabelVo) v.getTag();
                            gotoAppStatistics(spvo.packageName, spvo.labelName);
                        }
                    });

                }
            }
            // The slide-in runs on every setData, even when no icons were filled.
            Animation am = AnimationUtils.loadAnimation(mContext, R.anim.push_right_in);
            appLayout.startAnimation(am);
        }
    }

    @Override
    public void updateStatus(int goalStatus) {

    }

    private void gotoAppStatistics(String pkg, String lable){
        // If the package is not installed, a Toast shows the label and nothing is opened.
        Boolean b =  UUtils.isInstallApp(mContext, pkg);
        if(!b){
            Toast.makeText(mContext, "暂时未找到【" + lable + "】这款应用，无法查看统计信息！", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(mContext, AppStatisticsActivity.class);
        // The activity gets today's Date under "DATE" and the package name under "APP".
        intent.putExtra("DATE", new Date());
        intent.putExtra("APP", pkg);
        mContext.startActivity(intent);
    }

}
