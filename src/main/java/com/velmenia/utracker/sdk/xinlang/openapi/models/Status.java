/*
 * Holds one Weibo status as three strings read from JSON; the string overload parses the text and
 * hands the object to the JSONObject overload.
 */
package com.velmenia.utracker.sdk.xinlang.openapi.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一条新浪微博
 */
public class Status
{
    public String created_at;
    public String id;
    public String text;

    /** jsonString 不是合法 JSON 时返回 null */
    public static Status parse(final String jsonString)
    {
        try
        {
            return Status.parse(new JSONObject(jsonString));
        }
        catch (final JSONException e)
        {
            e.printStackTrace();
            return null;
        }
    }

    public static Status parse(final JSONObject json)
    {
        final Status status = new Status();
        status.created_at = json.optString("created_at", "");
        // optString turns a numeric id into text, so an id of 3 reads as "3"; a missing key gives
        // an empty string.
        status.id = json.optString("id", "");
        status.text = json.optString("text", "");
        return status;
    }
}
