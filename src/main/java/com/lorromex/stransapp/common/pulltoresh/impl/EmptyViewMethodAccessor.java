package com.lorromex.stransapp.common.pulltoresh.impl;

import android.view.View;

/**
 * Implemented by the adapter-view wrappers so the library can reach the underlying AdapterView's
 * own setEmptyView even when a subclass overrides the public one.
 */
public interface EmptyViewMethodAccessor {
    /**
     * Calls the {@link android.widget.AdapterView#setEmptyView(View)} method
     * of the underlying Adapter. This does not influence the behaviour of
     * the PullToRefresh-Library. This is just a setter Method for compatabitlity
     * reasons.
     * <p/>
     * To benifit from PullToRefreshs EmptyView-handling, use
     * {@link PullToRefreshBase#setEmptyView(View)}
     *
     * @param emptyView the empty view that should be used by the adapter
     */
    public void setEmptyView(View emptyView);

    /**
     * Internal usage only.<br/>
     * Calls the {@link android.widget.AdapterView#setEmptyView(View)} method of the
     * underlying Adapter. This can be called from within the library, even
     * when a method with the same name is overwritten. This is usually the
     * case with ListViews, which need to set the emptyView to null, to get
     * the FooterLoadingView to work
     *
     * @param emptyView the empty view that should be used by the adapter
     */
    public void setEmptyViewInternal(View emptyView);

}
