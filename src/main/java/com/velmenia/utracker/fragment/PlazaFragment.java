/*
 * Shows the plaza screen as a one-row list whose single item is the whole PlazaDataVo returned by
 * RestHttpClient.getPlazaV2, with a search bar that opens SearchGoalActivity. The last successful
 * response is kept in a static field, so later instances render it at once with no request. Only
 * pull-to-refresh fetches again, replacing both the list and that field. Load-more is switched
 * off, and onLoadMore does nothing.
 */
package com.velmenia.utracker.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.tencent.stat.StatService;
import com.velmenia.utracker.R;
import com.velmenia.utracker.RestHttpClient;
import com.velmenia.utracker.activity.SearchGoalActivity;
import com.velmenia.utracker.adapter.UBaseListAdapter;
import com.velmenia.utracker.interfaces.OnJsonResultListener;
import com.velmenia.utracker.ui.list.XListView;
import com.velmenia.utracker.ui.view.TopTitleBarView;
import com.velmenia.utracker.vo.IVo;
import com.velmenia.utracker.vo.PlazaDataVo;

import java.util.ArrayList;
import java.util.List;

public class PlazaFragment extends Fragment implements XListView.IXListViewListener {

    private XListView mListView;
    private UBaseListAdapter mListAdapter;
    private TopTitleBarView topBar;

    // 缓存数据
    private static PlazaDataVo cacheVo = null;


    /**
     * Factory with no arguments; the result is the same as calling the empty constructor.
     */
    public static PlazaFragment newInstance() {
        PlazaFragment fragment = new PlazaFragment();
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        StatService.trackBeginPage(getActivity(), "PlazaFragment");
    }

    @Override
    public void onStop() {
        super.onStop();
        StatService.trackEndPage(getActivity(), "PlazaFragment");
    }

    public PlazaFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_plaza, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mListAdapter = new UBaseListAdapter(getActivity());
        mListView = (XListView)view.findViewById(R.id.list_view);
        mListView.setAdapter(mListAdapter);
        mListView.setXListViewListener(this);

        mListView.setPullRefreshEnable(true);
        // The whole plaza is a single row, so there is nothing to page.
        mListView.setPullLoadEnable(false);
        init(view);
    }
    private void init(View view) {
        RelativeLayout topSearch = (RelativeLayout)view.findViewById(R.id.rl_search_bar);
        topSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoSearchGoalsActivity();
            }
        });

        // 加载缓存
        if (cacheVo == null) {
            loadPlazaData();
        } else {
            processResultPlaza(cacheVo);
        }
    }

    /**
     * The single PlazaDataVo is wrapped in a one-item list, and removeAll runs first so a refresh
     * replaces the row instead of adding a second one.
     */
    private void processResultPlaza(PlazaDataVo input) {
        List<IVo> list = new ArrayList<IVo>();
        list.add(input);
        mListAdapter.removeAll();
        mListAdapter.addDatas(list);
    }

    @Override
    public void onRefresh() {
        // The pull indicators are closed before the request starts, not when the data arrives.
        stopRefreshAndLoadMore();
        loadPlazaData();
    }

    @Override
    public void onLoadMore() {
    }

    private void stopRefreshAndLoadMore() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
    }

    private void loadPlazaData() {
        // A failed request leaves both the list and the cache as they were.
        RestHttpClient.getPlazaV2(new OnJsonResultListener<PlazaDataVo>() {
            @Override
            public void onSuccess(PlazaDataVo input) {
                processResultPlaza(input);

                // The cache is updated after rendering, so the next instance starts from this
                // response.
                cacheVo = input;
            }

            @Override
            public void onFailure(int errorCode) {

            }
        });
    }

    private void gotoSearchGoalsActivity() {
        Intent intent = new Intent(getActivity(), SearchGoalActivity.class);
        startActivity(intent);
    }
}
