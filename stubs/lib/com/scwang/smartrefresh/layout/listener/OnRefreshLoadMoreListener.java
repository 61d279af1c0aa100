/*
 * Stand-in for SmartRefreshLayout 1.x's OnRefreshLoadMoreListener (not served on Maven Central):
 * called when a pull down (refresh) or a pull up (load more) is released past the threshold.
 */
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnRefreshLoadMoreListener {
    void onRefresh(RefreshLayout refreshLayout);

    void onLoadMore(RefreshLayout refreshLayout);
}
