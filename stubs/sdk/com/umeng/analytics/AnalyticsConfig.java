// Stand-in for Umeng analytics' com.umeng.analytics.AnalyticsConfig (not served by Maven Central).
package com.umeng.analytics;

public class AnalyticsConfig {
    private static String sChannel;

    public static void setChannel(String channel) {
        sChannel = channel;
    }

    public static String getChannel() {
        return sChannel;
    }
}
