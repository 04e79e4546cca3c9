// Stand-in for the Umeng social SDK's com.umeng.socialize.PlatformConfig (not served by Maven
// Central): only keeps the platform keys it is given.
package com.umeng.socialize;

public class PlatformConfig {
    private static String sWeixinId, sWeixinSecret, sSinaKey, sSinaSecret, sQQId, sQQKey;

    public static void setWeixin(String appId, String appSecret) {
        sWeixinId = appId;
        sWeixinSecret = appSecret;
    }

    public static void setSinaWeibo(String appKey, String appSecret) {
        sSinaKey = appKey;
        sSinaSecret = appSecret;
    }

    public static void setQQZone(String appId, String appKey) {
        sQQId = appId;
        sQQKey = appKey;
    }
}
