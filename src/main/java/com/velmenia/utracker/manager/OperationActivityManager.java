/*
 * Caches the activities fetched by RestHttpClient.getAchieveMoneyActivities, plus a subset chosen
 * by comparing each entry's server time with its end time, for lookup by goal id. loadActivityList
 * is asynchronous, so both lists stay null until the first successful response arrives. The static
 * context is replaced by every non-null argument to getInstance and is used only to show the error
 * message when loading fails.
 */
package com.velmenia.utracker.manager;

import android.content.Context;

import com.velmenia.utracker.ErrorCode;
import com.velmenia.utracker.RestHttpClient;
import com.velmenia.utracker.interfaces.OnJsonResultListener;
import com.velmenia.utracker.utils.IntervalUtil;
import com.velmenia.utracker.vo.ActivityVo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OperationActivityManager {
    private static OperationActivityManager instance;
    private List<ActivityVo> activitys;
    private List<ActivityVo> doActivitys;
    private static Context mContext = null;

    public static OperationActivityManager getInstance(Context context) {
        if (context != null) {
            mContext = context;
        }
        if (instance == null) {
            instance = new OperationActivityManager();
        }
        return instance;
    }

    public void loadActivityList() {
        RestHttpClient.getAchieveMoneyActivities(new OnJsonResultListener<ActivityVo[]>() {
            @Override
            public void onSuccess(ActivityVo[] input) {
                // A null response sets activitys to null but leaves doActivitys from an earlier
                // load in place. Arrays.asList gives a fixed-size list backed by the response
                // array.
                activitys = input == null ? null : Arrays.asList(input);
                if (activitys != null) {
                    doActivitys = new ArrayList<>();
                    for (int i = 0; i < activitys.size(); i++) {
                        ActivityVo avo = activitys.get(i);
                        if (avo != null) {
                            // An entry is kept when getInterval1 of its serverTime is not greater
                            // than getInterval1 of its endTime; null entries are skipped.
                            if (IntervalUtil.getInterval1(avo.serverTime) <= IntervalUtil
                                    .getInterval1(avo.endTime)) {
                                doActivitys.add(avo);
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(int errorCode) {
                ErrorCode.showErrorMsg(mContext, errorCode);
            }
        });
    }

    public List<ActivityVo> getActivityList() {
        return activitys;
    }

    public List<ActivityVo> getDoActivitys() {
        return doActivitys;
    }

    public List<ActivityVo> goalActivitys(int gid) {
        // Returns null when no filtered list has been loaded yet, and an empty list when one is
        // loaded but none of its entries has this gid.
        List<ActivityVo> list = null;
        if (doActivitys != null) {
            list = new ArrayList<ActivityVo>();
            for (int i = 0; i < doActivitys.size(); i++) {
                ActivityVo avo = doActivitys.get(i);
                if (avo != null) {
                    if (avo.gid == gid) {
                        list.add(avo);
                    }
                }
            }
        }
        return list;
    }
}
