/*
 * Parses a status list response: each element of the statuses array goes through Status.parse, and
 * total_number is kept as text.
 */
package com.velmenia.utracker.sdk.xinlang.openapi.models;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 新浪微博列表
 */
public class StatusList
{
    public ArrayList<Status> statusList = new ArrayList<Status>();
    public String totalNumber;

    /** jsonString 不是合法 JSON 时返回 null */
    public static StatusList parse(final String jsonString)
    {
        try
        {
            final JSONObject json = new JSONObject(jsonString);
            final StatusList list = new StatusList();
            final JSONArray statuses = json.optJSONArray("statuses");
            // A missing statuses array leaves the list empty rather than failing.
            for (int i = 0; statuses != null && i < statuses.length(); i++)
            {
                // An element that is not an object throws here, and the whole parse then returns
                // null.
                list.statusList.add(Status.parse(statuses.getJSONObject(i)));
            }
            list.totalNumber = json.optString("total_number", "");
            return list;
        }
        catch (final JSONException e)
        {
            e.printStackTrace();
            return null;
        }
    }
}
