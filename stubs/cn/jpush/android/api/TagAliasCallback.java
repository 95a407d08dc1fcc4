// Stand-in for JPush's cn.jpush.android.api.TagAliasCallback (JPush is served by no registry): the answer
// to a tag or alias request.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

    /**
     * code 0 means the tags were set.
     */
    void gotResult(int code, String alias, Set<String> tags);
}
