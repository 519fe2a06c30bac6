package com.velmenia.utracker.sdk.xinlang;

/**
 * 应用的常量，集中存放
 */
public interface Constants {
    /** 应用对应的 AppKey */
    public static final String APP_KEY      = "YOUR_APP_KEY";

    /** 应用对应的 AppSecret */
    public static final String WEIBO_DEMO_APP_SECRET = "YOUR_APP_SECRET";

    /**
     * 应用申请的权限，多个 Scope 权限用逗号分隔。
     */
    public static final String SCOPE =
            "email,direct_messages_read,direct_messages_write,"
            + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
            + "follow_app_official_microblog," + "invitation_write";

    /**
     * 应用的授权回调页。
     *
     * <p>
     * 注：关于授权回调页对移动客户端应用来说对用户是不可见的，所以定义为何种形式都将不影响，
     * 但是没有定义将无法使用 SDK 认证登录。
     * </p>
     */
    public static final String REDIRECT_URL = "http://www.sina.com";

    /**
     * 新浪微博SDK获取AccessToken的地址
     */
    public static final String OAUTH2_ACCESS_TOKEN_URL =
            "https://open.weibo.cn/oauth2/access_token";
}
