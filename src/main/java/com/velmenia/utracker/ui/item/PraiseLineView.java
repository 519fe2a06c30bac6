/*
 * Draws a row of small avatars for the users who praised a post, each one opening that user's home
 * page. After the avatars comes a total count, which opens the full praise list when not every
 * user fits. addIcon fills the row, and removeAllIcon clears it before the row is reused.
 */
package com.velmenia.utracker.ui.item;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.velmenia.utracker.R;
import com.velmenia.utracker.UConfig;
import com.velmenia.utracker.activity.UserPraiseListActivity;
import com.velmenia.utracker.utils.UUtils;
import com.velmenia.utracker.vo.DiggUserInfo;

public class PraiseLineView extends LinearLayout {
    private Context context = null;
    private LinearLayout lineL = null;
    private TextView txtNum = null;

    public PraiseLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.fans_line_view, this);
        init();
    }

    private void init() {
        lineL = (LinearLayout) findViewById(R.id.lineL);
        txtNum = (TextView) findViewById(R.id.numTxt);
    }

    /**
     * Icons are 25dp squares with a 5 px left margin, all sharing one params object. A
     * non-negative index inserts each icon at that same position, so the added icons end up in
     * reverse list order ahead of any existing ones. A negative index appends them instead.
     */
    public void addIcon(final int pid, DiggUserInfo[] list, int maxN, int index) {
        int w = UUtils.dip2px(context, 25);
        LinearLayout.LayoutParams params = new LayoutParams(w, w);
        params.leftMargin = 5;
        // number of icons that fit into the screen width
        int len = (int) Math.floor((UConfig.screenWidth - UUtils.dip2px(context, 40)) / UUtils.dip2px(context, 29));
        int len1 = list.length;
        if (len1 < len) len = len1;
        for (int i = 0; i < len; i++) {
            final DiggUserInfo vo = list[i];
            ImageView v = new ImageView(context);
            v.setLayoutParams(params);
            // The user is kept in the view's tag so the click listener can read it back from the
            // clicked view.
            v.setTag(vo);
            v.setImageResource(R.drawable.user_profile);
            ImageLoader.getInstance().displayImage(vo.image, v, UConfig.userSmallIconLoaderOptions);
            if (index >= 0)
                lineL.addView(v, index);
            else
                lineL.addView(v);
            v.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    final DiggUserInfo my = (DiggUserInfo) arg0.getTag();
                    changeToUser(my);
                }
            });
        }
        // The count appears only when there are more users than icons shown. Once hidden, it stays
        // hidden until removeAllIcon makes it visible again.
        if (maxN > len) {
            txtNum.setText("" + maxN);
            txtNum.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    changeToPraise(pid);
                }
            });
        } else {
            txtNum.setVisibility(View.GONE);
        }
    }

    public void removeAllIcon() {
        lineL.removeAllViews();
        // A cleared row shows the count label again, as a new one does, until addIcon decides.
        txtNum.setVisibility(View.VISIBLE);
    }


    private void changeToUser(DiggUserInfo vo) {
        UUtils.changeToUserHomeActivity(context, vo.uid);
    }

    private void changeToPraise(int pid) {
        Intent intent = new Intent(context, UserPraiseListActivity.class);
        intent.putExtra("pid", pid);
        context.startActivity(intent);
    }


}
