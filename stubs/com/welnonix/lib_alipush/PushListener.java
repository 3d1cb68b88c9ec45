// Stand-in for the Ali push helper (com.welnonix.lib_alipush): only the members the app calls.
package com.welnonix.lib_alipush;

/** Push registration results and pushed warnings. */
public interface PushListener {
    void onPushSuccess();

    void onPushFailed(String code, String msg);

    void onPushWarning(String title, String summary);
}
