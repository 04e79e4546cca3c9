package com.elvator.velmerio.share;

/**
 * One entry of the share board: a target and what is shared there.
 */
public class SharePlatform {
    private MediaType mShareMedia;
    private ShareContent mShareContent;

    public SharePlatform setShareMedia(MediaType media) {
        mShareMedia = media;
        return this;
    }

    public SharePlatform setShareContent(ShareContent content) {
        mShareContent = content;
        return this;
    }

    public MediaType getShareMedia() {
        return mShareMedia;
    }

    public ShareContent getShareContent() {
        return mShareContent;
    }
}
