/*
 * Lets the user tick installed non-system apps and returns the ticked package names to the caller.
 * The caller's list arrives in the "apps" extra and becomes mCheckedApps. A background task builds
 * one row per app, pre-ticking those already in that list, and fills the adapter on the main
 * thread. The adapter reports each tick change through a Handler as CHECK_OK or CHECK_NO, with the
 * name in msg.obj; the Handler updates mCheckedApps and the static ChooseAppNum. The action button
 * sends the list back under "apps" with result code UConfig.RESULT_CHOOSE_APP.
 */
package com.velmenia.utracker.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.velmenia.utracker.R;
import com.velmenia.utracker.UConfig;
import com.velmenia.utracker.adapter.UBaseListAdapter;
import com.velmenia.utracker.ui.list.XListView;
import com.velmenia.utracker.ui.view.TopTitleBarView;
import com.velmenia.utracker.vo.IVo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ChooseAppActivity extends Activity {
	/**
	 * Values of msg.what for the adapter's callback Handler: CHECK_OK adds the name in msg.obj to
	 * the checked list and CHECK_NO removes it.
	 */
	public static final int CHECK_OK  = 100;
	public static final int CHECK_NO  = 200;
	
	private UBaseListAdapter mListAdapter;
	private XListView   mListView;
	private Context mContext;
	private ArrayList<String> mCheckedApps;
	
	/**
	 * Static count of checked apps. It is reset from the incoming list in onCreate and recounted
	 * after every tick change, and being static it outlives this activity instance.
	 */
	public static int ChooseAppNum=0;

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
		setContentView(R.layout.activity_choose_app);
		mContext=this;
		mCheckedApps=getIntent().getStringArrayListExtra("apps");
		// A missing extra becomes an empty list, so the add, remove and contains calls below need
		// no null checks.
		if(mCheckedApps ==null)mCheckedApps=new ArrayList<String>();
		ChooseAppNum=mCheckedApps.size();
		
		initTopBar();
		init();
	}

	private void initTopBar() {
		TopTitleBarView mTopTitleBarView = (TopTitleBarView) findViewById(R.id.top_bar);
		mTopTitleBarView.setActionName("完成");
		mTopTitleBarView.setActionButtonCallback(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goBack();
			}

			
		});
		
		mTopTitleBarView.setTitle("选择应用");

	}

	private void init() {
		mListAdapter = new UBaseListAdapter(ChooseAppActivity.this);
		mListView = (XListView) findViewById(R.id.list_view);
	
		mListView.setAdapter(mListAdapter);
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(false);
		mListAdapter.setCallBackHandler(new Handler(){
			public void handleMessage(Message msg) {
				String name=(String)msg.obj;
				switch (msg.what) {
				case CHECK_OK:
					addToList(name);
					break;
				case CHECK_NO:
					removeFromList(name);
					break;
				}
				// Recounted after either case, so adding a name twice or removing an absent name
				// leaves the count unchanged.
				ChooseAppNum=ChooseAppActivity.this.mCheckedApps.size();
				
			
				
			}
		});
		
		popupList();
	}
	private void popupList(){
		new AsyncTask<Void, Void, List<IVo>>() {
			@Override
			protected List<IVo> doInBackground(Void... params) {

				List<IVo> _apps = new ArrayList<IVo>();
				PackageManager _packageManager = mContext.getPackageManager();

				if (_packageManager != null) {

					// Flags 0 requests the basic info of every installed package; system apps are
					// filtered out in the loop.
					List<ApplicationInfo> _appInfoList = _packageManager
							.getInstalledApplications(0);

					for (ApplicationInfo _appInfo : _appInfoList) {
						// skip system apps
						if ((_appInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0)
							continue;
						AppItemVo _itemVo = new AppItemVo();
						_itemVo.packageName = _appInfo.packageName;
						//处理已经被选取了的应用
						for(String pname:mCheckedApps){
							if(_itemVo.packageName.equals(pname))
								_itemVo.isCheck=true;
						}
						_apps.add(_itemVo);
					}
				}

				return _apps;
			}

			protected void onPostExecute(List<IVo> result) {
				// 清空列表后重新填充
				mListAdapter.removeAll();
				mListAdapter.setData(result);
			}
		
		}.execute();	

	}
	private void addToList(String name){
		// The contains check keeps the list free of duplicates, which lets removeFromList stop
		// after its first match.
		if(!this.mCheckedApps.contains(name))
			this.mCheckedApps.add(name);
		
	}
	private void removeFromList(String name){
		
		for (Iterator<String> iterator = mCheckedApps.iterator(); iterator.hasNext();) {
			String name_o = iterator.next();  
            if (name_o.equals(name)) {  
                iterator.remove();  
                break;  
            }  
			
		}
	}
	/**
	 * The result code is UConfig.RESULT_CHOOSE_APP rather than RESULT_OK, so the caller must match
	 * on that value.
	 */
	public void goBack(){
		Intent intent = new Intent();  
        Bundle bundle = new Bundle();  
        bundle.putStringArrayList("apps", mCheckedApps);
        intent.putExtras(bundle);  
        this.setResult(UConfig.RESULT_CHOOSE_APP, intent);  
        finish();
	}
	
	
	/**
	 * Row data for the adapter. isCheck starts false and is set in doInBackground when the package
	 * is already in mCheckedApps.
	 */
	public class AppItemVo implements IVo {
		public String packageName;
		public Boolean isCheck=false;
	
	}
}
