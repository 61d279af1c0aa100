/*
 * Stand-in for SmartRefreshLayout 1.x's RefreshHeader (not served on Maven Central): a View shown
 * above the content while it is pulled down. The layout reports the pull's progress through
 * onStateChanged. Own code.
 */
package com.scwang.smartrefresh.layout.api;

public interface RefreshHeader {
    int STATE_PULL_DOWN = 0;
    int STATE_RELEASE_TO_REFRESH = 1;
    int STATE_REFRESHING = 2;
    int STATE_FINISHED = 3;
    int STATE_FAILED = 4;

    /**
     * Takes an int state here; the real 1.x header is given the layout with old and new
     * RefreshState values.
     */
    void onStateChanged(int state);
}
