/*
 * The factory builds this top cell for GOAL_TYPE_REST_GETUP goals. It sets mContext, inflates the
 * base layout, and fills it through GoalTopBaseCell.setData, ignoring a null vo.
 */
package com.velmenia.utracker.ui.goal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.velmenia.utracker.R;
import com.velmenia.utracker.vo.IVo;

public class GoalTopGetUpCell extends GoalTopBaseCell {

    public GoalTopGetUpCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        // mContext is set before init, because init inflates with it.
        mContext = context;
        init();
    }

    @Override
    protected void init() {
        final LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        layoutInflater.inflate(R.layout.goal_top_base_cell, this);
    }

    @Override
    public void setData(IVo vo) {
        if (vo != null) {
            super.setData(vo);
        }
    }

    @Override
    public void updateStep() {
    }
}
