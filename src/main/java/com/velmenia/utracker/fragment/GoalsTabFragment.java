package com.velmenia.utracker.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.stat.StatService;
import com.velmenia.utracker.DBHelper;
import com.velmenia.utracker.R;
import com.velmenia.utracker.UConfig;
import com.velmenia.utracker.activity.MessageActivity;
import com.velmenia.utracker.activity.NewCreateGoalActivity;
import com.velmenia.utracker.activity.SearchGoalActivity;
import com.velmenia.utracker.activity.operating.AchieveMoneyActivity;
import com.velmenia.utracker.dao.Goal;
import com.velmenia.utracker.events.GoalSequenceChangedEvent;
import com.velmenia.utracker.events.UnreadMailEvent;
import com.velmenia.utracker.manager.SoundManager;
import com.velmenia.utracker.ui.view.RedPointTagImageView;
import com.velmenia.utracker.ui.view.TopTitleBarView;
import com.velmenia.utracker.utils.ULog;
import com.velmenia.utracker.utils.UUtils;

import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.List;

/**
 * Goals tab. Hosts GoalsFragment in its frame, plus the top bar actions, the unread-mail tag, and
 * either the finished/total counter or the empty-state panel.
 */
public class GoalsTabFragment extends Fragment {
    private LinearLayout mailTag;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.goals_ball_main, container, false);

        // Added through the child manager so the nested fragment's lifecycle follows this tab. The
        // manager keeps it when this view is built again or restores it after a rotation.
        if (getChildFragmentManager().findFragmentById(R.id.main_frame_layout) == null) {
            Fragment newGoalFragment = GoalsFragment.newInstance();
            getChildFragmentManager().beginTransaction().add(R.id.main_frame_layout, newGoalFragment).commit();
        }

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recounted on every resume so goals created or quit in other activities show when the
        // user returns.
        setNoGoalView();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with trackEndPage in onStop under the same page name; both strings must match.
        StatService.trackBeginPage(getActivity(), "GoalsTabFragment");
    }

    @Override
    public void onStop() {
        super.onStop();
        StatService.trackEndPage(getActivity(), "GoalsTabFragment");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final TopTitleBarView topBar = (TopTitleBarView) view.findViewById(R.id.top_bar);
        topBar.setActionName("编辑");
        topBar.setBackButtonVisible(View.GONE);

        topBar.setActionImageCallback(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), NewCreateGoalActivity.class);
                startActivity(intent);
            }
        }, R.drawable.icon_create_goal_blue);

        topBar.setSecondImageAndCallback(R.drawable.icons_activity_gray, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AchieveMoneyActivity.class);
                startActivity(intent);

                // The red dot hides once the page is opened, but it shows again whenever this view
                // is created.
                topBar.hideSecondActionButtonPointTag(RedPointTagImageView.RED_TAG_1);
            }
        });

        topBar.showSecondActionButtonPointTag(RedPointTagImageView.RED_TAG_1);

        mailTag = (LinearLayout) view.findViewById(R.id.mailTag);
        // The tag starts hidden; with a count of 0 no sound plays.
        showMsgTag(0);

        mailTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posting a zero count clears the unread state for every subscriber, this fragment
                // included.
                EventBus.getDefault().post(new UnreadMailEvent(0));
                UConfig.showMsgTag = false;
                showMsgTag(0);

                Intent intent = new Intent(getActivity(), MessageActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Any positive count shows the tag and plays the effect again, so each such event makes a
     * sound.
     */
    public void showMsgTag(int count) {
        if (count > 0) {
            mailTag.setVisibility(View.VISIBLE);
            SoundManager.getInstance().playEffect(SoundManager.MSG_ZHIGENGNIAO1);
        } else {
            mailTag.setVisibility(View.GONE);
        }
    }

    private void setNoGoalView() {
        // Null when an event arrives while this fragment has no view; nothing is updated then.
        if (getView() != null) {
            View noGoalL = getView().findViewById(R.id.noGoalLayout);
            View goalNumL = getView().findViewById(R.id.goalNumLayout);

            List<Goal> goalList = DBHelper.getInstance().getGoals();
            // The empty-state buttons are wired only in this branch, and their listeners are set
            // again on each call.
            if (goalList.size() <= 0) {
                noGoalL.setVisibility(View.VISIBLE);
                goalNumL.setVisibility(View.GONE);

                View addGoalBtn = getView().findViewById(R.id.addGoalBtn);
                addGoalBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), SearchGoalActivity.class);
                        startActivity(intent);
                    }
                });

                View createGoalBtn = getView().findViewById(R.id.createGoalBtn);
                createGoalBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), NewCreateGoalActivity.class);
                        startActivity(intent);
                    }
                });

                View copyWeixinBtn = getView().findViewById(R.id.copyWeixinBtn);
                copyWeixinBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Copies an account name to the clipboard; the toast tells the user where
                        // to search for it.
                        UUtils.copyToClipboard(getActivity(), "sampletracker");
                        Toast.makeText(getActivity(), "公众号sampletracker已经复制成功，请到微信中搜索进行添加(*^__^*)", Toast.LENGTH_LONG).show();
                    }
                });
            } else {
                noGoalL.setVisibility(View.GONE);
                goalNumL.setVisibility(View.VISIBLE);
            }

            int goalNum = goalList.size();
            List<Goal> finishGoalList = UUtils.getGoalFinished(goalList, new Date());
            int goalFinishNum = finishGoalList.size();

            TextView tvTotalGoal = (TextView) getView().findViewById(R.id.tv_total_goal);
            tvTotalGoal.setTypeface(UConfig.tf1);
            // Finished over total: 2 of 5 goals finished shows "2/5", and with no goals it reads
            // "0/0".
            tvTotalGoal.setText(goalFinishNum + "/" + goalNum);
        }
    }

    // This method will be called when a GoalSequenceChangedEvent is posted
    public void onEventMainThread(GoalSequenceChangedEvent event) {
        ULog.log("onEventMainThread for GoalSequenceChangedEvent");
        // Refreshes the panels and counter after goals are reordered, quit or changed.
        setNoGoalView();
    }

    // This method will be called when a UnreadMailEvent is posted
    public void onEventMainThread(UnreadMailEvent event) {
        showMsgTag(event.count);
    }
}
