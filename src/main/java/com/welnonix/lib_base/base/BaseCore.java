/*
 * BaseActivity returns itself as the context, while BaseFragment returns getContext(), which is
 * null when not attached.
 */
package com.welnonix.lib_base.base;

import android.content.Context;

/**
 * What the base activity and fragment share with helpers that only need strings and a context.
 */
public interface BaseCore {
    String getStringById(int resId);

    Context getHostContext();
}
