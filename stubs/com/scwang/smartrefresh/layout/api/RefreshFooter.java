// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), which no registry serves
// in a form this build links: only the members the app calls.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

/** The view under the content. */
public interface RefreshFooter {
    View getView();
}
