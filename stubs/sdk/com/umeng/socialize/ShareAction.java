// Stand-in for the Umeng social SDK's com.umeng.socialize.ShareAction (not served by Maven Central).
// No platform app (WeChat, Weibo, QQ) is installed here, so share() answers the callback's onError
// with "not installed". Host hook: getLastShare() returns the last action share() was called on, with
// its platform, title, text, target URL and picture.
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {
    private static volatile ShareAction sLastShare;

    private SHARE_MEDIA platform;
    private String title;
    private String text;
    private String targetUrl;
    private UMImage media;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
    }

    public static ShareAction getLastShare() {
        return sLastShare;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
        return this;
    }

    public ShareAction withMedia(UMImage media) {
        this.media = media;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public void share() {
        sLastShare = this;
        if (callback != null) {
            callback.onError(platform, new Throwable("not installed"));
        }
    }

    public SHARE_MEDIA getPlatform() { return platform; }
    public String getTitle() { return title; }
    public String getText() { return text; }
    public String getTargetUrl() { return targetUrl; }
    public UMImage getMedia() { return media; }
}
