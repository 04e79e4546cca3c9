/*
 * A mutable holder filled by chained setters and read by ShareBoard. The title, text and target
 * url go to link shares, while the bitmap, image url and path compete for the picture. The path,
 * image url and item id feed the buyer-show editor. Unset strings stay null, and the item id stays
 * 0.
 */
package com.elvator.velmerio.share;

import android.graphics.Bitmap;

/**
 * What one share entry sends. Setters return this so they can be chained.
 */
public class ShareContent {

    /**
     * The fitting-show fields of a shared buyer show page.
     */
    public static class FittingContent {
        public String fittingShowImageURL;
        public String fittingShowText;
        public String fittingShowClickURL;
        public String fittingShowStoreName;
        public String fittingShowCounterName;
    }

    private String mTitle;
    private String mContent;
    private String mImgUrl;
    private String mUrl;
    private FittingContent mFittingContent;
    /**
     * Takes precedence over mImgUrl and mPicPath when ShareBoard picks the picture.
     */
    private Bitmap mBitmap;
    /**
     * A file path, used for the picture only when there is no bitmap and no image url.
     */
    private String mPicPath;
    /**
     * Passed to the buyer-show editor together with the image.
     */
    private int mFittingItemId;

    public ShareContent setTitle(String title) {
        mTitle = title;
        return this;
    }

    public ShareContent setContent(String content) {
        mContent = content;
        return this;
    }

    public ShareContent setImgUrl(String imgUrl) {
        mImgUrl = imgUrl;
        return this;
    }

    public ShareContent setUrl(String url) {
        mUrl = url;
        return this;
    }

    public ShareContent setFittingContent(FittingContent fittingContent) {
        mFittingContent = fittingContent;
        return this;
    }

    public ShareContent setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        return this;
    }

    public ShareContent setPicPath(String picPath) {
        mPicPath = picPath;
        return this;
    }

    public ShareContent setFittingItemId(int fittingItemId) {
        mFittingItemId = fittingItemId;
        return this;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getContent() {
        return mContent;
    }

    public String getImgUrl() {
        return mImgUrl;
    }

    public String getUrl() {
        return mUrl;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public String getPicPath() {
        return mPicPath;
    }

    public int getFittingItemId() {
        return mFittingItemId;
    }
}
