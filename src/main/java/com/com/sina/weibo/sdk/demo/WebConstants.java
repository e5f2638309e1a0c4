/*
 * Groups string constants that other code reads as static fields: an app key, a callback page and
 * a permission scope.
 */
package com.com.sina.weibo.sdk.demo;

public interface WebConstants {

    /**
     * 当前 DEMO 应用的 APP_KEY，第三方应用应该使用自己的 APP_KEY 替换该 APP_KEY
     */
    public static final String APP_KEY      = "YOUR_WEIBO_APP_KEY";

    /**
     * 当前 DEMO 应用的回调页，第三方应用可以使用自己的回调页。
     */
    public static final String REDIRECT_URL = "http://www.sharesdk.cn";
    /**
     * Comma-separated permission names joined into one string; the line breaks are only there for
     * readability.
     */
    public static final String SCOPE =
            "email,direct_messages_read,direct_messages_write,"
                    + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                    + "follow_app_official_microblog,invitation_write";

}
