/*
 * Lists the users who liked one post, named by the "pid" extra, in a list with pulls turned off.
 * The whole like list is fetched once and put into the adapter. Nothing loads unless the id is
 * above zero.
 */
package com.velmenia.utracker.activity;

import android.app.Activity;
import android.os.Bundle;

import com.velmenia.utracker.R;
import com.velmenia.utracker.RestHttpClient;
import com.velmenia.utracker.adapter.UBaseListAdapter;
import com.velmenia.utracker.interfaces.OnJsonResultListener;
import com.velmenia.utracker.ui.list.XListView;
import com.velmenia.utracker.ui.view.TopTitleBarView;
import com.velmenia.utracker.vo.DiggUserInfo;
import com.velmenia.utracker.vo.IVo;

import java.util.ArrayList;
import java.util.List;

public class UserPraiseListActivity extends Activity {

	private XListView list = null;
	private UBaseListAdapter adapter = null;
	private int page = 0;
	private TopTitleBarView topBar;
	private int cid = 0;

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_xlist_main);
		init();
	}

	private void init() {
		topBar = (TopTitleBarView) findViewById(R.id.top_bar);
		topBar.hideActionTxt();
		topBar.setTitle("点赞列表");
		cid = getIntent().getIntExtra("pid", 0);
		// A missing or zero id leaves the list unset and sends no request.
		if (cid > 0) {
			list = (XListView) findViewById(R.id.slist);
			list.setPullLoadEnable(false);
			list.setPullRefreshEnable(false);
			adapter = new UBaseListAdapter(this);
			list.setAdapter(adapter);
			loadNews();
		}
	}

	private void loadNews() {
		RestHttpClient.getDiggList(cid, new OnJsonResultListener<DiggUserInfo[]>() {

			@Override
			public void onSuccess(DiggUserInfo[] input) {
				List<IVo> listD = new ArrayList<IVo>();
				// Copied into a list of IVo, the element type the adapter is given.
				for (DiggUserInfo vo : input) {
					listD.add(vo);
				}
				adapter.setData(listD);
			}

			// A failure leaves the list empty and shows no message.
			@Override
			public void onFailure(int errorCode) {

			}
		});

	}
}
