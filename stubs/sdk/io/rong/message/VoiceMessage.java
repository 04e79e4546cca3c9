// Stand-in for RongCloud IMLib's io.rong.message.VoiceMessage (not served by Maven Central):
// a recorded voice file and its length in seconds.
package io.rong.message;

import android.net.Uri;

import io.rong.imlib.model.MessageContent;

public class VoiceMessage extends MessageContent {
    private Uri uri;
    private int duration;

    public VoiceMessage(Uri uri, int duration) {
        this.uri = uri;
        this.duration = duration;
    }

    public static VoiceMessage obtain(Uri uri, int duration) {
        return new VoiceMessage(uri, duration);
    }

    public Uri getUri() { return uri; }
    public int getDuration() { return duration; }
    public void setDuration(int duration) { this.duration = duration; }
}
