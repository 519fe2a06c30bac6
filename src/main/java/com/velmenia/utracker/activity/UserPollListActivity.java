/*
 * Shows the users who chose one option of a poll, under a header bar for that option. The poll id,
 * option text, percentage and option index come from intent extras. The whole vote list is
 * fetched, and only the votes whose choice equals the option index are kept. Nothing is set up or
 * loaded unless the poll id is above zero.
 */
package com.velmenia.utracker.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velmenia.utracker.R;
import com.velmenia.utracker.RestHttpClient;
import com.velmenia.utracker.adapter.UBaseListAdapter;
import com.velmenia.utracker.interfaces.OnJsonResultListener;
import com.velmenia.utracker.ui.list.XListView;
import com.velmenia.utracker.ui.view.TopTitleBarView;
import com.velmenia.utracker.vo.IVo;
import com.velmenia.utracker.vo.VoteUserInfo;

import java.util.ArrayList;
import java.util.List;

public class UserPollListActivity extends Activity {

	private XListView list = null;
	private UBaseListAdapter adapter = null;
	private int page = 0;
	private TopTitleBarView topBar;
	private int cid = 0;
	/**
	 * Option index, used both to pick the bar style and to filter the votes.
	 */
	private int pIndex = 0;
	private String pname = "";
	private int pnum = 0;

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
		setContentView(R.layout.user_poll_list_item);
		init();
	}

	private void init() {
		topBar = (TopTitleBarView) findViewById(R.id.top_bar);
		topBar.hideActionTxt();
		topBar.setTitle("投票列表");
		cid = getIntent().getIntExtra("pid", 0);
		pname = getIntent().getStringExtra("pname");
		pnum = getIntent().getIntExtra("pnum", 0);
		pIndex = getIntent().getIntExtra("pIndex", 0);
		// With no id above zero, the list and the header bar are both left untouched.
		if (cid > 0) {
			list = (XListView) findViewById(R.id.slist);
			list.setPullLoadEnable(false);
			list.setPullRefreshEnable(false);
			adapter = new UBaseListAdapter(this);
			list.setAdapter(adapter);
			loadNews();

			ProgressBar optionBar = (ProgressBar) findViewById(R.id.optionBar1);
			TextView optionTxt = (TextView) findViewById(R.id.optionTxt1);
			TextView optionLvTxt = (TextView) findViewById(R.id.optionLvTxt1);
			// pnum is used both as the bar progress and as the percentage text, so 35 shows as
			// "35%".
			optionBar.setProgress(pnum);
			optionTxt.setText(pname);
			optionLvTxt.setText(pnum + "%");
			// Indexes 0 to 3 pick a style; any other index keeps the drawable from the layout.
			switch (pIndex) {
			case 0:
				optionBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_bar_style1));
				break;
			case 1:
				optionBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_bar_style2));
				break;
			case 2:
				optionBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_bar_style3));
				break;
			case 3:
				optionBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_bar_style4));
				break;
			}
		}
	}

	private void loadNews() {
		RestHttpClient.getVoteDetailedList(cid, new OnJsonResultListener<VoteUserInfo[]>() {

			@Override
			public void onSuccess(VoteUserInfo[] input) {
				List<IVo> listD = new ArrayList<IVo>();
				for (VoteUserInfo vo : input) {
					// Votes for other options are dropped, so the list holds only this option's
					// voters.
					if (vo.choice == pIndex)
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
