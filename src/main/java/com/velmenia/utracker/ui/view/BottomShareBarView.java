/*
 * Inflates the bottom_share_bar layout into this RelativeLayout. It can attach a click listener to
 * the tv_share child.
 */
package com.velmenia.utracker.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.velmenia.utracker.R;

public class BottomShareBarView extends RelativeLayout {
    public BottomShareBarView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        LayoutInflater.from(context).inflate(R.layout.bottom_share_bar, this);
    }

    /**
     * Looks up tv_share in the inflated layout. Being private, only this class can call it.
     */
    private void setShareButtonCallback(OnClickListener listener) {
        findViewById(R.id.tv_share).setOnClickListener(listener);
    }
}
