package com.velmenia.utracker.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velmenia.utracker.DBHelper;
import com.velmenia.utracker.R;
import com.velmenia.utracker.activity.HomepageActivity;
import com.velmenia.utracker.adapter.UBaseListAdapter;
import com.velmenia.utracker.dao.Goal;
import com.velmenia.utracker.events.GoalNumberChangedEvent;
import com.velmenia.utracker.events.GoalsListFragmentUpdateEvent;
import com.velmenia.utracker.goal.GoalAchievement;
import com.velmenia.utracker.goal.GoalFactory;
import com.velmenia.utracker.ui.item.GoalListItem;
import com.velmenia.utracker.ui.list.XListView;
import com.velmenia.utracker.utils.ULog;
import com.velmenia.utracker.vo.IData;
import com.velmenia.utracker.vo.IVo;
import com.velmenia.utracker.vo.TargetVo;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Flat list of all goals, one GoalListItem per goal, with shown goals first.
 */
public class GoalsListFragment extends Fragment {
    private XListView goalList = null;
    private UXlistAdapter commentAdapter = null;

    public GoalsListFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment GoalsListFragment.
     */
    public static GoalsListFragment newInstance() {
        GoalsListFragment fragment = new GoalsListFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.activity_homepage, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EventBus.getDefault().register(this);
        init(view);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    private void init(View view) {
        goalList = (XListView) view.findViewById(R.id.t_listView);
        // Both pulls are disabled; the list changes only through loaddata and the item callbacks.
        goalList.setPullLoadEnable(false);
        goalList.setPullRefreshEnable(false);
        commentAdapter = new UXlistAdapter(getActivity());

        // The adapter is filled before it is attached, so the first layout pass already has the
        // data.
        loaddata();
        goalList.setAdapter(commentAdapter);
    }

    private TargetVo getTargetVoFromGoal(Goal goal) {
        TargetVo tv = new TargetVo();
        tv.title = goal.getName();
        tv.int1 = (int) goal.getValue1();
        GoalAchievement goalAchievement = GoalFactory.createGoalAchievement(goal, new Date());
        float percent = goalAchievement.getCompletePercent();
        // Completion as a whole percent, truncated: 0.456 becomes 45, and 1.0 becomes 100.
        tv.int2 = (int) (100 * percent);
        tv.goal = goal;
        return tv;
    }

    private void loaddata() {
        List<Goal> goals = DBHelper.getInstance().getGoals();
        // Sorts the returned list in place: shown goals before hidden ones, then ascending
        // position within each group. Equal positions compare as 0.
        Collections.sort(goals, new Comparator<Goal>() {
            @Override
            public int compare(Goal lhs, Goal rhs) {
                int result = -1;

                if (lhs.getShow() && !rhs.getShow()) {
                    result = -1;//'-1' means show
                } else if (!lhs.getShow() && rhs.getShow()) {
                    result = 1;//'1' means hide
                } else {
                    int leftValue = lhs.getPosition();
                    int rightValue = rhs.getPosition();
                    if (leftValue > rightValue) {
                        result = 1;
                    } else if (leftValue < rightValue) {
                        result = -1;
                    } else {
                        result = 0;
                    }
                }

                return result;
            }


        });
        List<IVo> goalsList = new ArrayList<>();
        for (Goal goal : goals) {
            goalsList.add(getTargetVoFromGoal(goal));
        }
        commentAdapter.setData(goalsList);
    }

    // This method will be called when a GoalsListFragmentUpdateEvent is posted
    public void onEventMainThread(GoalsListFragmentUpdateEvent event) {
        ULog.log("onEventMainThread for GoalSequenceChangedEvent");
        // Reloads from the database and re-sorts, replacing the adapter data.
        loaddata();
    }

    private class UXlistAdapter extends UBaseListAdapter {
        /**
         * Created with no Looper argument, so it runs on the thread that builds the adapter, which
         * is the main thread in init.
         */
        protected Handler callBackHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // what 1: the item is removed and listeners of the goal count are notified.
                    case CALL_DELETE:
                        IVo va = (IVo) msg.obj;
                        removeData(va);
                        EventBus.getDefault().post(new GoalNumberChangedEvent());
                        break;
                    // what 3: the item moves to index 0.
                    case CALL_TOP:
                        IVo vt = (IVo) msg.obj;

                        removeData(vt);
                        addData(0, vt);
                        break;
                    default:
                        break;
                }
            }
        };

        public UXlistAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final IVo rc = getItem(position);
            View v = convertView;
            if (rc != null) {

                if (rc instanceof TargetVo) {
                    // Sets a static field on HomepageActivity each time a goal row is built.
                    HomepageActivity.VIEW_TYPE = HomepageActivity.VIEW_TYPE_GOAL;
                    // A new item view is built on every call; convertView is not reused for goals.
                    v = new GoalListItem(getActivity(), null, true);
                }
                ((IData) v).setData(rc);
                ((IData) v).setCallHandler(this.callBackHandler);
            }

            return v;
        }

    }

}
