/*
 * Reads the id string, display name and avatar URL from a profile JSON string, the shape that
 * UsersAPI.show produces.
 */
package com.velmenia.utracker.sdk.xinlang.openapi.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新浪微博用户资料
 * <p>
 * 备注：只取登录绑定时用到的字段
 */
public class User
{
    public String idstr;
    public String screen_name;
    public String profile_image_url;

    /** jsonString 不是合法 JSON 时返回 null */
    public static User parse(final String jsonString)
    {
        try
        {
            final JSONObject json = new JSONObject(jsonString);
            final User user = new User();
            user.idstr = json.optString("idstr", "");
            user.screen_name = json.optString("screen_name", "");
            // Each absent key leaves its field empty rather than null.
            user.profile_image_url = json.optString("profile_image_url", "");
            return user;
        }
        catch (final JSONException e)
        {
            e.printStackTrace();
            return null;
        }
    }
}
