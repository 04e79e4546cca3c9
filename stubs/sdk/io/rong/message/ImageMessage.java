// Stand-in for RongCloud IMLib's io.rong.message.ImageMessage (not served by Maven Central):
// an image with its local file, thumbnail and (after upload) remote URIs.
package io.rong.message;

import android.net.Uri;

import io.rong.imlib.model.MessageContent;

public class ImageMessage extends MessageContent {
    private Uri localUri;
    private Uri thumUri;
    private Uri remoteUri;

    public ImageMessage() {
    }

    public Uri getLocalUri() { return localUri; }
    public void setLocalUri(Uri localUri) { this.localUri = localUri; }
    public Uri getThumUri() { return thumUri; }
    public void setThumUri(Uri thumUri) { this.thumUri = thumUri; }
    public Uri getRemoteUri() { return remoteUri; }
}
