package com.elvator.velmerio.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 * @func 微信回调
 */

public class WXEntryActivity extends WXCallbackActivity {
}
