package com.velmenia.utracker.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velmenia.utracker.DBHelper;
import com.velmenia.utracker.ErrorCode;
import com.velmenia.utracker.R;
import com.velmenia.utracker.RestHttpClient;
import com.velmenia.utracker.UConfig;
import com.velmenia.utracker.dao.Goal;
import com.velmenia.utracker.events.GoalSequenceChangedEvent;
import com.velmenia.utracker.events.StepCounterEvent;
import com.velmenia.utracker.goal.GoalAchievement;
import com.velmenia.utracker.goal.GoalFactory;
import com.velmenia.utracker.interfaces.OnJsonResultListener;
import com.velmenia.utracker.manager.SceneManager;
import com.velmenia.utracker.ui.view.GoalProgressView;
import com.velmenia.utracker.utils.UUtils;
import com.velmenia.utracker.vo.ResultNull;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * A simple {@link Fragment} subclass. Use the {@link GoalsFragment#newInstance}
 * factory method to create an instance of this fragment.
 */
public class GoalsFragment extends Fragment {
    private View mRootView;
    /**
     * Cache of inflated goal cards keyed by goal id. It survives rebuilds, so a reused card keeps
     * the data and listeners it was last bound with.
     */
    private HashMap<Integer, View> viewList = new HashMap<>();
    /**
     * Progress views of step-counter goals shown by the latest rebuild. Null until a rebuild finds
     * at least one goal.
     */
    private List<GoalProgressView> stepGoals;
    /**
     * Goal whose card currently uses the large first-row layout.
     */
    private Goal currentTopGoa;
    private LinearLayout goalAllLayout;


    public GoalsFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment GoalsFragment.
     */
    public static GoalsFragment newInstance() {
        GoalsFragment fragment = new GoalsFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mRootView = inflater.inflate(R.layout.goals_whole_view, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init(view);
    }

    private void init(View view) {
        goalAllLayout = (LinearLayout) view.findViewById(R.id.goalAllLayout);

        addGoalList(true, false, -1, -1);
    }

    /**
     * Rebuilds the rows from the sorted goals. isUpdate binds every card again; otherwise only
     * freshly inflated cards and the goals whose ids equal goalOneId or goalTwoId are bound (pass
     * -1 for none). isDelete gives the new first goal a large card.
     */
    private void addGoalList(Boolean isUpdate, Boolean isDelete, int goalOneId, int goalTwoId) {
        goalAllLayout.removeAllViews();
        // init view and add to mRootView
        List<Goal> goals = DBHelper.getInstance().getSortedGoals();
        // With no goals the layout stays empty after removeAllViews, and stepGoals keeps its
        // previous list.
        if (goals == null || goals.size() <= 0) {
            return;
        }

        // first goal gets its own row, the rest are grouped in pairs
        List struct = new ArrayList<>();
        List<Goal> itemGoals = null;
        // Worked grouping: 4 goals give [0], [1,2], [3]; 5 goals give [0], [1,2], [3,4]. An odd
        // index opens a row, the next even index closes it, and an odd last index closes its row
        // alone.
        for (int i = 0; i < goals.size(); i++) {
            if (i == 0) {
                itemGoals = new ArrayList<>();
                itemGoals.add(goals.get(i));
                struct.add(itemGoals);
            } else {
                if (i % 2 == 0) {//偶数
                    itemGoals.add(goals.get(i));
                    struct.add(itemGoals);
                } else {//奇数
                    itemGoals = new ArrayList<>();
                    itemGoals.add(goals.get(i));
                    if (i == goals.size() - 1) {
                        struct.add(itemGoals);
                    }
                }
            }
        }
        // Reset on each rebuild; every step goal's card, bound again below or not, is added back.
        stepGoals = new ArrayList<>();
        for (int i = 0; i < struct.size(); i++) {
            List<Goal> l = (List<Goal>) struct.get(i);
            LinearLayout linearLayout = new LinearLayout(getActivity(), null);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
            goalAllLayout.addView(linearLayout);
            Boolean isCash = false;
            for (int j = 0; j < l.size(); j++) {
                final Goal goal = l.get(j);
                View goalContentView = viewList.get(goal.getGoalId());

                if (goalContentView == null) {
                    isCash = false;
                    // Only the first row gets the large layout; every other card uses the smaller
                    // one.
                    if (i == 0) {//第一张
                        goalContentView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_goals_1, null);
                        currentTopGoa = goal;
                    } else {
                        goalContentView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_goals_2, null);
                    }
                    viewList.put(goal.getGoalId(), goalContentView);
                } else {
                    isCash = true;
                    // A cached card is still attached to its previous row, and addView throws for
                    // a view that already has a parent.
                    if (goalContentView.getParent() != null) {
                        ((LinearLayout) goalContentView.getParent()).removeView(goalContentView);
                    }
                    // After a delete, the goal moving into the first row may own a cached small
                    // card. A large card is inflated instead, and its id is put in goalOneId so
                    // the check below binds it.
                    if(i==0){
                        if(isDelete){
                            currentTopGoa = goal;
                            goalOneId = goal.getGoalId();
                            goalContentView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_goals_1, null);
                            viewList.put(goal.getGoalId(), goalContentView);
                        }
                    }

                }
                viewList.put(goal.getGoalId(), goalContentView);

                GoalProgressView mProgressView = (GoalProgressView) goalContentView.findViewById(R.id.goal_1);
                TextView goalName = (TextView) goalContentView.findViewById(R.id.tv_goal_name_1);

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // Raw pixels, not density-independent units.
                layoutParams.leftMargin = 25;
                linearLayout.addView(goalContentView, layoutParams);

                // Cached cards skipped here keep whatever data was last bound to them.
                if (isUpdate || (goalOneId > 0 && goalOneId == goal.getGoalId() || goalTwoId > 0 && goalTwoId == goal.getGoalId() || (!isUpdate && !isCash))) {
                    addGoal(goal, mProgressView, goalName);
                } else if (goal.getType() == UConfig.GOAL_TYPE_STEPS) {
                    stepGoals.add(mProgressView);
                }
            }
        }
    }

    private void addGoal(final Goal goal, GoalProgressView mProgressView, TextView goalName) {

        GoalAchievement goalAchievement = GoalFactory.createGoalAchievement(goal, new Date());
        mProgressView.setMiddleTxtTypeface(goalAchievement.getMiddleTxtTypeface());
        mProgressView.setMiddleText(goalAchievement.getMiddleProgressDescription());
        mProgressView.setBottomText(goalAchievement.getBottomText());
        mProgressView.setColor(goalAchievement.backgroundColor());
        mProgressView.setIncompleteLogo(goalAchievement.backgroundLogo());
        final float percent = goalAchievement.getCompletePercent();
        mProgressView.setPercent(percent);
        mProgressView.setMiddleText(goalAchievement.getMiddleProgressDescription());

        goalName.setText(goal.getName());
        goalName.setTextColor(getResources().getColor(UUtils.colorResIdFromGoalType(goal.getType())));

        // step counter goals are refreshed on StepCounterEvent
        if (goal.getType() == UConfig.GOAL_TYPE_STEPS) {
            stepGoals.add(mProgressView);
        }

        // The listeners read the goal back from this tag, so they act on the goal bound most
        // recently.
        mProgressView.setTag(goal);
        mProgressView.setLongClickable(true);
        mProgressView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Goal goal = (Goal) v.getTag();
                popupGoalDialog(goal);

                return true;
            }
        });

        mProgressView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Goal goal = (Goal) v.getTag();
                gotoOneGoalDetailsActivity(goal);
            }
        });

    }

    private void popupGoalDialog(final Goal goal){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle("进行操作：");
        final String[] items = {"置顶目标","退出目标"};
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Indexes follow the items array: 0 pins the goal to the top, 1 quits it.
                switch (which){
                    case 0://置顶目标
                        topGoal(goal);
                        break;
                    case 1://退出目标
                        quitGoal(goal);
                        break;
                }
            }
        });

        builder.create().show();
    }

    /**
     * Both cards are replaced with fresh views of the swapped layouts. Fresh cards hold no data,
     * so both ids are passed to addGoalList to get them bound.
     */
    public void topGoal(final Goal goal){
        viewList.put(currentTopGoa.getGoalId(), LayoutInflater.from(getActivity()).inflate(R.layout.fragment_goals_2, null));
        viewList.put(goal.getGoalId(), LayoutInflater.from(getActivity()).inflate(R.layout.fragment_goals_1, null));

        // Must run before the rebuild, which reads the new order from the database.
        UUtils.moveGoalToTop(goal);

        addGoalList(false, false, goal.getGoalId(), currentTopGoa.getGoalId());
        // Set after the rebuild because the old top goal's id is passed into it. The new top card
        // is already cached, so addGoalList does not update this field itself.
        currentTopGoa = goal;
        Toast.makeText(getActivity(), "置顶目标成功！", Toast.LENGTH_SHORT).show();
    }

    public void quitGoal(final Goal goal){
        // Local state changes only after the server confirms; on failure the goal and its card
        // stay as they are. An answer that comes after the screen is left shows nothing.
        RestHttpClient.quitGoal(goal.getGoalId(), new OnJsonResultListener<ResultNull>() {
            @Override
            public void onSuccess(ResultNull result) {

                doQuitGoal(goal);
                if (isAdded()) {
                    Toast.makeText(getActivity(), "退出目标成功！", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(int errorCode) {
                if (isAdded()) {
                    ErrorCode.showErrorMsg(getActivity(), errorCode);
                }
            }
        });
    }

    private void gotoOneGoalDetailsActivity(Goal goal) {
        SceneManager.gotoOneGoalActivity(getActivity(), goal);
    }

    /**
     * Order matters: the goal leaves the database before the rebuild reads it, and its cached card
     * is dropped so it cannot be reused. A fragment no longer on its screen is not rebuilt.
     */
    private void doQuitGoal(Goal goal) {
        DBHelper.getInstance().removeGoal(goal);
        viewList.remove(goal.getGoalId());
        if (isAdded()) {
            addGoalList(false, true, -1, -1);
        }
        // This fragment is also registered, so the event triggers a second rebuild here with no
        // ids. Other subscribers refresh their goal counts.
        EventBus.getDefault().post(new GoalSequenceChangedEvent(false, false, -1, -1));
    }

    // This method will be called when a StepCounterEvent is posted
    public void onEventMainThread(StepCounterEvent event) {
        // Null until a rebuild has run with at least one goal.
        if (stepGoals != null) {
            // Removes repeated entries so each card is refreshed and animated once per event.
            stepGoals = UUtils.removeDuplicateWithOrder(stepGoals);

            for (int i = 0; i < stepGoals.size(); i++) {
                final GoalProgressView mProgressView = stepGoals.get(i);
                if (mProgressView != null) {
                    final Goal goal = (Goal) mProgressView.getTag();
                    if (goal != null) {
                        GoalAchievement goalAchievement = GoalFactory.createGoalAchievement(goal, new Date());
                        final float percent = goalAchievement.getCompletePercent();

                        // Only the percent and middle text follow the step count; the other fields
                        // keep the values set in addGoal.
                        mProgressView.setMiddleText(goalAchievement.getMiddleProgressDescription());
                        mProgressView.setPercent(percent);
                        mProgressView.invalidate();

                        mProgressView.showPopAnimation();
                    }
                }
            }
        }
    }

    // This method will be called when a GoalSequenceChangedEvent is posted
    public void onEventMainThread(GoalSequenceChangedEvent event) {
        // Drops the cached card of the deleted goal so the rebuild cannot reuse it.
        if (event.isDelete) {
            if (event.oneGoalId > 0) {
                viewList.remove(event.oneGoalId);
            }
        }
        addGoalList(event.isUpdate, event.isDelete, event.oneGoalId, event.twoGoalId);
    }
}
