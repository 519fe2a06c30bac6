/*
 * Shows one plaza entry as a clickable row: image, title and content text. setData inflates the
 * row layout into this view and fills it from a PlazaListVo. It also sets a click listener that
 * opens the goal search screen for the entry's category and title. The context is held only
 * through a weak reference.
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
import com.velmenia.utracker.activity.SearchGoalActivity;
import com.velmenia.utracker.vo.IData;
import com.velmenia.utracker.vo.IVo;
import com.velmenia.utracker.vo.PlazaDataVo;

import java.lang.ref.WeakReference;

public class PlazaListView extends RelativeLayout implements IData {

    /**
     * Weak reference, so this view does not keep the context alive on its own; get() returns null
     * once the context is collected.
     */
    private WeakReference<Context> mContext;
    private PlazaDataVo.PlazaListVo data;

    public PlazaListView(Context context, AttributeSet atts) {
        super(context, atts);
        mContext = new WeakReference<Context>(context);
    }

    @Override
    public void setData(IVo vo) {
        data = (PlazaDataVo.PlazaListVo) vo;
        // The layout is inflated on each setData call, with this view as root.
        LayoutInflater.from(mContext.get()).inflate(R.layout.item_plaza_list_view, this);
        ImageView ivIcon = (ImageView) findViewById(R.id.ivIcon);
        ImageLoader.getInstance().displayImage(data.image, ivIcon, UConfig.attachedImgLoaderOptions);
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(data.title);
        TextView tvContent = (TextView) findViewById(R.id.tvContent);
        tvContent.setText(data.content);
        setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                gotoSearchGoalsActivity();
            }
        });
    }

    /**
     * No-op; this row needs no handler.
     */
    @Override
    public void setCallHandler(Handler handler) {

    }

    private void gotoSearchGoalsActivity() {
        // Passes the entry's category and title as the CATEGORY and TITLE extras; both come from
        // the last setData.
        Intent intent = new Intent(mContext.get(), SearchGoalActivity.class);
        intent.putExtra("CATEGORY", data.category);
        intent.putExtra("TITLE", data.title);
        mContext.get().startActivity(intent);
    }

}
