// Stand-in for the Baidu map SDK's com.baidu.mapapi.SDKInitializer (not served by Maven Central):
// nothing native to load.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    public static void initialize(Context context) {
    }
}
