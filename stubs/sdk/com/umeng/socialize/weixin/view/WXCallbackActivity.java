// Stand-in for Umeng social's com.umeng.socialize.weixin.view.WXCallbackActivity (not served by Maven
// Central): the WeChat callback screen. No WeChat app exists here to call back, so it just closes.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
