package com.velmenia.utracker.sdk.xinlang.openapi.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新浪微博粉丝列表
 * <p>
 * 备注：新浪微博API，粉丝、关注的JSONObject数据类型模型
 * 
 */
public class FansList
{
    public String ids;
    public String nextCursor;
    public String previousCursor;
    public String totalNumber;

	public static FansList parse(final String jsonString)
    {
        FansList status = null;
        try
        {
        	// 将json字符串转为JSONObject
            final JSONObject statusesJson = new JSONObject(jsonString);
            status = FansList.parse(statusesJson);
        }
        catch (final JSONException e)
        {
            e.printStackTrace();
        }

        // Null when jsonString is not valid JSON; the parse error is only printed, never thrown.
        return status;
    }

    public static FansList parse(final JSONObject json)
    {
        FansList status;
        if (null == json)
        {
            status = null;
        }
        else
        {
            status = new FansList();
            // Missing keys become empty strings, and numeric values such as cursors arrive in
            // string form.
            status.ids = json.optString("ids", "");
            status.nextCursor = json.optString("next_cursor", "");
            status.previousCursor = json.optString("previous_cursor", "");
            status.totalNumber = json.optString("total_number", "");
        }

        return status;
    }

}
