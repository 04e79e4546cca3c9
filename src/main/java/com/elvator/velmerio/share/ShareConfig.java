/*
 * Registers an id-and-secret pair for each of the three share targets with the share SDK's
 * PlatformConfig. init() must run before any ShareBoard share so the SDK has the keys.
 */
package com.elvator.velmerio.share;

import com.umeng.socialize.PlatformConfig;

/**
 * Platform keys of the share SDK, set once at start (BaseApp.onCreate).
 */
public class ShareConfig {
    /**
     * Public, unlike the others, so other code can read the Weixin app id.
     */
    public static final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";
    private static final String WEIXIN_APP_SECRET = "YOUR_WEIXIN_APP_SECRET";
    private static final String SINA_APP_KEY = "YOUR_SINA_APP_KEY";
    private static final String SINA_APP_SECRET = "YOUR_SINA_APP_SECRET";
    private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    private static final String QQ_APP_KEY = "YOUR_QQ_APP_KEY";

    public static void init() {
        PlatformConfig.setWeixin(WEIXIN_APP_ID, WEIXIN_APP_SECRET);
        PlatformConfig.setSinaWeibo(SINA_APP_KEY, SINA_APP_SECRET);
        PlatformConfig.setQQZone(QQ_APP_ID, QQ_APP_KEY);
    }
}
