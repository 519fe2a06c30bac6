/*
 * Shows a fixed, non-pulling XListView inflated from xlist_common_view and feeds it IVo items
 * through one UBaseListAdapter that setData refills.
 */
package com.velmenia.utracker.ui.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.velmenia.utracker.R;
import com.velmenia.utracker.adapter.UBaseListAdapter;
import com.velmenia.utracker.ui.list.XListView;
import com.velmenia.utracker.vo.IVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 下拉列表<包含自定义数据>
 * 
 */
public class XListCommonItem extends LinearLayout {
	private XListView listView;
	private UBaseListAdapter mAdapter = null;
	private Context context;

	/**
	 * 构造
	 * @param context
	 * @param attrs
	 */
	public XListCommonItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.xlist_common_view, this);
		init();
	}

	/**
	 * 初始化
	 */
	private void init() {
		listView = (XListView) findViewById(R.id.slist);
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		// The adapter is created once and kept for the life of the view; setData only replaces
		// what it holds.
		mAdapter = new UBaseListAdapter(context);
		listView.setAdapter(mAdapter);
	}

	/**
	 * 设置数据
	 * @param list
	 */
	public void setData(IVo[] list) {
		// A null or empty array clears the adapter by passing null; otherwise the elements are
		// copied in order into a new list, so later changes to the caller's array do not reach the
		// adapter.
		if (list == null || list.length <= 0) {
			mAdapter.setData(null);
		} else {
			List<IVo> dlist = new ArrayList<IVo>();
			for (int i = 0; i < list.length; i++) {
				dlist.add(list[i]);
			}
			mAdapter.setData(dlist);
		}
	}

}
