/*
 * Lets the user find a goal by name. Each change of the trimmed search text either sends a server
 * search and fills the list from its reply, or, when the text is empty, clears the list and loads
 * recommended goals for the category passed in the intent. Server goals are copied into ItemVo
 * rows for UBaseListAdapter, and a tap on a row comes back through the adapter's Handler to open
 * that goal. Replies are checked against the field's current text when they arrive, so only
 * results for what is typed now reach the list. The top row of a search result is always either
 * the case-insensitive exact match or a new entry built from the typed text.
 */
package com.velmenia.utracker.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.stat.StatService;
import com.velmenia.utracker.ErrorCode;
import com.velmenia.utracker.R;
import com.velmenia.utracker.RestHttpClient;
import com.velmenia.utracker.adapter.UBaseListAdapter;
import com.velmenia.utracker.interfaces.OnJsonResultListener;
import com.velmenia.utracker.manager.SceneManager;
import com.velmenia.utracker.ui.item.SearchGoalItemView;
import com.velmenia.utracker.ui.list.XListView;
import com.velmenia.utracker.ui.view.TopTitleBarView;
import com.velmenia.utracker.utils.ULog;
import com.velmenia.utracker.vo.GoalVo;
import com.velmenia.utracker.vo.IVo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Properties;

/**
 * 搜索界面
 */

public class SearchGoalActivity extends Activity {
    private UBaseListAdapter mListAdapter;
    private XListView mListView;

    private EditText mSearchBar;
    private ImageView mDeleteSign;
    /**
     * Category from the intent, 0 when absent; a negative value turns recommended goals off in
     * addRecommendedGoals.
     */
    private int mCategoryId;

    @Override
    protected void onStart() {
        super.onStart();
        StatService.trackBeginPage(this, "SearchGoalActivity");
    }

    @Override
    protected void onStop() {
        super.onStop();
        StatService.trackEndPage(this, "SearchGoalActivity");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_goal);
        initTopbar();
        init();
    }

    private void initTopbar() {
        TopTitleBarView topTitleBarView = (TopTitleBarView) findViewById(R.id.top_bar);
        // 传入标题时显示标题栏并隐藏搜索栏。
        String title = getIntent().getStringExtra("TITLE");
        if (title != null) {
            topTitleBarView.setVisibility(View.VISIBLE);
            topTitleBarView.setTitle(title);
            topTitleBarView.setActionName("");
            findViewById(R.id.search_bar).setVisibility(View.GONE);
        }
    }

    private void init() {
        mListAdapter = new UBaseListAdapter(this);
        mListView = (XListView) findViewById(R.id.list_view);
        mListView.setAdapter(mListAdapter);
        mListView.setPullRefreshEnable(false);

        // Rows send MESSAGE_GOTO_ONE_GOAL with the goal in msg.obj; it is cast to GoalVo and
        // handed to SceneManager, and any other message is ignored.
        mListAdapter.setCallBackHandler(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case SearchGoalItemView.MESSAGE_GOTO_ONE_GOAL:
                        GoalVo goal = (GoalVo) msg.obj;
                        SceneManager.gotoOneGoalActivity(SearchGoalActivity.this, goal);
                        break;
                    default:
                }
            }
        });
        mCategoryId = getIntent().getIntExtra("CATEGORY", 0);

        // 取消按钮
        findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancelClicked();
            }
        });

        // 搜索栏
        mSearchBar = (EditText) findViewById(R.id.etInput);
        mSearchBar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String content = s.toString();
                content = content.trim();
                // Whitespace-only text counts as empty: it clears the list, hides the delete sign
                // and reloads recommendations instead of searching.
                if (content.length() != 0) {
                    // Every edit that leaves non-empty text starts a new search, so typing "run"
                    // sends three requests; the query check in searchOnline keeps only the reply
                    // for the latest text.
                    searchOnline(content);
                    showDeleteButton(true);
                } else {
                    clearListView();
                    showDeleteButton(false);
                    addRecommendedGoals();
                }
            }
        });
        mSearchBar.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                ULog.log("Action ID = " + actionId + "KeyEvent = " + event);
                // The action is only logged; returning false leaves it to the default editor
                // handling.
                return false;
            }
        });

        // 删除按钮
        mDeleteSign = (ImageView) findViewById(R.id.iv_del);
        mDeleteSign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDeleteClicked();
            }
        });

        // Recommendations are requested once here at start-up; later requests come from the
        // watcher whenever the text becomes empty.
        addRecommendedGoals();
    }

    /**
     * Requests recommended goals for mCategoryId and appends them to the list; a failure is shown
     * through ErrorCode.
     */
    private void addRecommendedGoals() {
        if (mCategoryId >= 0) {
            RestHttpClient.getRecommendedGoals(mCategoryId, new OnJsonResultListener<GoalVo[]>() {
                @Override
                public void onSuccess(GoalVo[] goals) {
                    // Recommendations that come back after the user has typed are dropped.
                    if (mSearchBar.getText().toString().trim().length() == 0)
                        doAddRecommendedGoals(goals);
                }

                @Override
                public void onFailure(int error) {
                    ErrorCode.showErrorMsg(SearchGoalActivity.this, error);
                }
            });
        }

    }

    /**
     * Copies each GoalVo into an ItemVo and appends them with addDatas without removing current
     * rows; the watcher clears the list before it asks for them.
     */
    private void doAddRecommendedGoals(GoalVo[] goals) {
        ArrayList<IVo> recommendedGoalsList = new ArrayList<IVo>();
        for (GoalVo g : goals) {
            ItemVo item = new ItemVo();
            item.goalName = g.name;
            item.peopleInvolved = g.peopleInvolved;
            item.goalId = g.goalId;
            item.joined = g.joined;
            item.goalType = g.type;
            item.goalValue1 = g.value1;
            item.goalValue2 = g.value2;
            item.goalExtra = g.extra;
            recommendedGoalsList.add(item);
        }
        mListAdapter.addDatas(recommendedGoalsList);
    }

    private void showDeleteButton(boolean visible) {
        // INVISIBLE keeps the sign's space in the layout, unlike GONE.
        mDeleteSign.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    private void onDeleteClicked() {
        // setText runs the watcher's afterTextChanged with empty text, which already clears the
        // list, hides the sign and requests recommendations; the two calls below repeat the clear
        // and the hide.
        mSearchBar.setText("");
        clearListView();
        showDeleteButton(false);
    }

    private void onCancelClicked() {
        finish();
    }

    /**
     * 通过网络搜索目标，无论命中还是没有命中，用户都可以自己定义目标。
     * 
     * @param query 搜索内容
     */
    private void searchOnline(final String query) {
        // 搜索目标时无论有什么结果都默认有了一个名为搜索内容的目标。但是如果本来就有了那个名字的目标，那就不要加搜索内容的那个目标了。
        // 统计搜索动作
        Properties prop = new Properties();
        // A goalSearch statistics event carrying the query is recorded for every search, before
        // the request is sent.
        prop.setProperty("name", query);
        StatService.trackCustomKVEvent(SearchGoalActivity.this, "goalSearch", prop);

        RestHttpClient.searchGoal(query, 0, new OnJsonResultListener<GoalVo[]>() {
            @Override
            public void onSuccess(GoalVo[] goals) {
                // A reply to an earlier text is dropped: only the latest text's reply fills the list.
                if (query.equals(mSearchBar.getText().toString().trim()))
                    refreshListViewWithGoals(goals);
            }

            @Override
            public void onFailure(int error) {
                // On failure the list is reduced to the entry built from the typed text, again
                // only if the query is still the current text.
                if (query.equals(mSearchBar.getText().toString().trim()))
                    refreshListViewWithGoals(null);
            }
        });
    }

    /**
     * Rebuilds the list for the current field text. Server goals are sorted by most people first
     * and led by the exact name match if there is one, else by a new entry for the text. With null
     * goals only that new entry is shown.
     */
    private void refreshListViewWithGoals(GoalVo[] goals) {
        // The flag stays true while no goal name matches the text and is set false once one does;
        // it decides how the first row is built.
        boolean exactMatched = true;
        // The current field text is used; searchOnline only passes on the reply whose query is
        // that text.
        Editable text = mSearchBar.getText();
        if (text == null) {
            // The String to search in the server is required here. This error should never happen.
            return;
        }
        ItemVo firstItem = null;
        String searchText = text.toString();
        searchText = searchText.trim();
        GoalVo exactMatchGoal = null;

        if (goals != null) {
            // 按参加人数降序排序
            ArrayList<GoalVo> list = new ArrayList<GoalVo>(Arrays.asList(goals));
            Collections.sort(list, new Comparator<GoalVo>() {
                @Override
                public int compare(GoalVo gLhs, GoalVo gRhs) {
                    // Returns 1 when the left goal has fewer people, so a goal with 12 people
                    // sorts before one with 5; equal counts keep their order, as Collections.sort
                    // is stable.
                    return gLhs.peopleInvolved < gRhs.peopleInvolved ? 1 : gLhs.peopleInvolved > gRhs.peopleInvolved ? -1 : 0;
                }
            });

            ArrayList<IVo> searchedGoalsList = new ArrayList<IVo>();
            for (GoalVo g : list) {
                // The comparison ignores case and takes the first hit in sorted order; for
                // example, with "run" typed and goals "Running" (30) and "RUN" (12), "RUN" becomes
                // the first row, followed by "Running".
                if (searchText.equalsIgnoreCase(g.name)) {
                    // 如果有命中目标，则默认目标为第一个在列表显示的。否则默认目标为搜索目标
                    exactMatchGoal = g;
                    exactMatched = false;
                    break;
                }
            }
            if (exactMatched) {
                firstItem = createFirstItemWithInputData(searchText);
                searchedGoalsList.add(firstItem);
            } else {
                firstItem = new ItemVo();
                firstItem.goalName = exactMatchGoal.name;
                firstItem.peopleInvolved = exactMatchGoal.peopleInvolved;
                firstItem.goalId = exactMatchGoal.goalId;
                firstItem.joined = exactMatchGoal.joined;
                firstItem.goalType = exactMatchGoal.type;
                firstItem.goalValue1 = exactMatchGoal.value1;
                firstItem.goalValue2 = exactMatchGoal.value2;
                firstItem.goalExtra = exactMatchGoal.extra;
                searchedGoalsList.add(firstItem);
            }
            for (GoalVo g : list) {
                // 如果没有命中目标，把所有目标都放到列表中。否则因为第一项已经算上了，其他遍历只要选择匹配目标不同的即可。
                if (g != exactMatchGoal) {
                    ItemVo item = new ItemVo();
                    item.goalName = g.name;
                    item.peopleInvolved = g.peopleInvolved;
                    item.goalId = g.goalId;
                    item.joined = g.joined;
                    item.goalType = g.type;
                    item.goalValue1 = g.value1;
                    item.goalValue2 = g.value2;
                    item.goalExtra = g.extra;
                    searchedGoalsList.add(item);
                }
            }
            // Existing rows, recommendations included, are removed only here, after the new list
            // is built.
            mListAdapter.removeAll();
            mListAdapter.addDatas(searchedGoalsList);
        } else {
            // There is no goal from the server. Only the default goal is shown.
            clearListView();
            firstItem = createFirstItemWithInputData(searchText);
            mListAdapter.addData(firstItem);
        }
    }

    /**
     * Row for a goal not from the server: the typed text as name, goalId -1, no people and not
     * joined; type, values and extra keep their field defaults.
     */
    private ItemVo createFirstItemWithInputData(String searchText) {
        ItemVo firstItem;
        firstItem = new ItemVo();
        firstItem.goalName = searchText;
        firstItem.peopleInvolved = 0;
        firstItem.goalId = -1;
        firstItem.joined = false;
        return firstItem;
    }

    private void clearListView() {
        mListAdapter.removeAll();
    }

    /**
     * Row model handed to UBaseListAdapter; as an inner class, each instance holds a reference to
     * the activity.
     */
    public class ItemVo implements IVo {

        public String goalName;
        public int peopleInvolved;
        public int goalId;
        public boolean joined;
        public int goalType;
        public long goalValue1;
        public long goalValue2;
        public String goalExtra;
    }
}
