// Stand-in for JPush's cn.jpush.android.api.TagAliasCallback (the pre-3.0.7 alias/tag API, not served
// by Maven Central).
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    void gotResult(int responseCode, String alias, Set<String> tags);
}
