/*
 * Loads every mail from the server once the view exists and shows them in a list, newest first.
 * onViewCreated binds the hidden title bar, progress item and list, switches off both pull
 * gestures, attaches an empty adapter and calls loadData. loadData shows the progress item and
 * asks RestHttpClient.getAllMails for the mails. On success the array is copied into a list,
 * sorted by date and handed to the adapter. On failure only the progress item is hidden.
 */
package com.velmenia.utracker.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velmenia.utracker.R;
import com.velmenia.utracker.RestHttpClient;
import com.velmenia.utracker.adapter.UBaseListAdapter;
import com.velmenia.utracker.interfaces.OnJsonResultListener;
import com.velmenia.utracker.ui.item.ProgressInfoItem;
import com.velmenia.utracker.ui.list.XListView;
import com.velmenia.utracker.ui.view.TopTitleBarView;
import com.velmenia.utracker.utils.IntervalUtil;
import com.velmenia.utracker.vo.IVo;
import com.velmenia.utracker.vo.MailItemVo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The list's pull callbacks land here, but onViewCreated switches both pull gestures off.
 */
public class MailFragment extends Fragment implements XListView.IXListViewListener {
	private XListView mListView = null;
	private UBaseListAdapter mListAdapter;
	
	private TopTitleBarView topBar;
	private ProgressInfoItem progressBar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_digg_list,
				container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		topBar = (TopTitleBarView)view.findViewById(R.id.top_bar);
		topBar.hideActionTxt();
		topBar.setTitle("通知列表");	
		topBar.setVisibility(View.GONE);
		
		progressBar = (ProgressInfoItem)view.findViewById(R.id.pbar);
		
		mListView = (XListView)view.findViewById(R.id.t_listView);
		// With pull-to-refresh and load-more both disabled, the list is filled by the single
		// loadData call at the end of this method.
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(false);
		mListView.setXListViewListener(this);
		
		mListAdapter = new UBaseListAdapter(getActivity());
		mListView.setAdapter(mListAdapter);
		
		loadData();
	}

	@Override
	public void onRefresh() {
		// Resets the list's refresh and load-more indicators before the new request starts, so
		// neither is left spinning while loadData runs.
		stopRefresh();
		loadData();
	}

	@Override
	public void onLoadMore() {
	}

	private void stopRefresh() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}
	
	private void loadData() {
		progressBar.show();
		
		RestHttpClient.getAllMails(new OnJsonResultListener<MailItemVo[]>() {
			@Override
			public void onSuccess(MailItemVo[] input) {
				progressBar.hide();
				
				List<IVo> mails = new ArrayList<IVo>();
				// The array is copied into a List<IVo> because that is the type passed to the
				// adapter's setData; every element is a MailItemVo, so the casts in the comparator
				// hold.
				for(int i = 0 ; i < input.length; i++) {
					mails.add(input[i]);
				}

				// newest mail first
				Collections.sort(mails, new Comparator<IVo>() {
					public int compare(IVo first, IVo second) {
						MailItemVo mail0, mail1;
						mail0 = (MailItemVo)first;
						mail1 = (MailItemVo)second;
							
						// The arguments go in second-then-first order, which reverses whatever
						// order compareTwoDates gives for the pair.
						return IntervalUtil.compareTwoDates(mail1.date, mail0.date);
					}
				});
				
				// The sorted list replaces whatever the adapter showed before.
				mListAdapter.setData(mails);
			}

			@Override
			public void onFailure(int errorCode) {
				// Only the progress item is hidden, so the list keeps its previous content, which
				// is empty on the first load.
				progressBar.hide();
			}
		});
	}
}
