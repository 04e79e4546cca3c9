// Stand-in for the Umeng social SDK's com.umeng.socialize.media.UMImage (not served by Maven Central):
// the picture of a share, from a URL, a bitmap or a file; only the URL is read back (toUrl).
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

public class UMImage {
    private String url;

    public UMImage(Context context, String url) {
        this.url = url;
    }

    public UMImage(Context context, Bitmap bitmap) {
    }

    public UMImage(Context context, File file) {
    }

    public String toUrl() { return url; }
}
