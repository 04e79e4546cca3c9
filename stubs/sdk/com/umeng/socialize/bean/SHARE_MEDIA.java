// Stand-in for the Umeng social SDK's com.umeng.socialize.bean.SHARE_MEDIA (not served by Maven
// Central): the share targets the app uses.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, SINA, QQ
}
