// Stand-in for the Umeng social SDK's com.umeng.socialize.media.UMImage (not served by Maven Central):
// the picture of a share, from a URL, a bitmap or a file.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

public class UMImage {
    private String url;
    private Bitmap bitmap;
    private File file;

    public UMImage(Context context, String url) {
        this.url = url;
    }

    public UMImage(Context context, Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public UMImage(Context context, File file) {
        this.file = file;
    }

    public String toUrl() { return url; }
    public Bitmap asBitmap() { return bitmap; }
    public File asFile() { return file; }
}
