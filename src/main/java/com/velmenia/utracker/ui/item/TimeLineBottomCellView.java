/*
 * Shows the fixed timeline_bottom_cell layout. setData ignores its item and only inflates that
 * layout into this view, so the cell is empty until it is called; setCallHandler does nothing, and
 * no clicks are handled.
 */
package com.velmenia.utracker.ui.item;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.velmenia.utracker.R;
import com.velmenia.utracker.vo.IData;
import com.velmenia.utracker.vo.IVo;

public class TimeLineBottomCellView extends RelativeLayout implements IData {

	private Context mContext;

	public TimeLineBottomCellView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}
	
	@Override
	public void setData(IVo data) {
		LayoutInflater.from(mContext).inflate( R.layout.timeline_bottom_cell, this);
	}

	@Override
	public void setCallHandler(Handler handler) {

	}
}
