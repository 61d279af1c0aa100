/*
 * Stand-in for SmartRefreshLayout 1.x's SmartRefreshLayout (not served on Maven Central): a
 * FrameLayout around its XML content. Dragging the content down while it cannot scroll further up
 * (View.canScrollVertically(-1)) and letting go past a threshold calls onRefresh; dragging it up
 * at its bottom calls onLoadMore, unless load-more is off or "no more data" is set. The content
 * stays shifted by the header/footer height until finishRefresh/finishLoadMore. Own code.
 */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private static final int IDLE = 0, REFRESHING = 1, LOADING = 2;

    private final int touchSlop;
    /** Finger travel needed to trigger, and the height of the header and footer. */
    private final int threshold;
    private final TextView footer;
    private View header;
    private OnRefreshLoadMoreListener listener;
    private boolean enableRefresh = true, enableLoadMore = true, noMoreData;
    /**
     * Real SmartRefreshLayout defaults the rebound duration to 300 ms.
     */
    private int reboundDuration = 250;
    private int state = IDLE;
    private float downY;
    /** +1 while the content is dragged down, -1 while dragged up, 0 otherwise. */
    private int dragging;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = (int) (60 * getResources().getDisplayMetrics().density);
        footer = new TextView(context);
        footer.setGravity(Gravity.CENTER);
        footer.setVisibility(INVISIBLE);
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, threshold, Gravity.BOTTOM));
        setRefreshHeader(new ClassicsHeader(context));
    }

    /** The first child that is neither the header nor the footer. */
    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != header && child != footer) {
                return child;
            }
        }
        return null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        float dy = ev.getY() - downY;
        if (action == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            dragging = 0;
            super.dispatchTouchEvent(ev);
            return true; // keep receiving the gesture even if no child wants it
        }
        if (action == MotionEvent.ACTION_MOVE && dragging == 0 && state == IDLE) {
            View content = content();
            if (content != null && dy > touchSlop && enableRefresh && !content.canScrollVertically(-1)) {
                dragging = 1;
            } else if (content != null && dy < -touchSlop && enableLoadMore && !noMoreData
                    && !content.canScrollVertically(1)) {
                dragging = -1;
            }
            if (dragging != 0) { // the pull takes over: the children lose this gesture
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.dispatchTouchEvent(cancel);
                cancel.recycle();
            }
        }
        if (dragging == 0) {
            return super.dispatchTouchEvent(ev);
        }
        // The content follows the finger one to one here, up to twice the threshold; the real
        // layout drags it at half the finger's travel by default.
        float offset = dragging > 0 ? Math.max(0, Math.min(dy, 2 * threshold)) : Math.min(0, Math.max(dy, -2 * threshold));
        boolean armed = Math.abs(offset) >= threshold;
        if (action == MotionEvent.ACTION_MOVE) {
            moveContent(offset, 0);
            if (dragging > 0) {
                header.setVisibility(VISIBLE);
                ((RefreshHeader) header).onStateChanged(armed ? RefreshHeader.STATE_RELEASE_TO_REFRESH : RefreshHeader.STATE_PULL_DOWN);
            } else {
                footer.setVisibility(VISIBLE);
                footer.setText(armed ? "释放立即加载" : "上拉加载更多");
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            int direction = dragging;
            dragging = 0;
            if (action == MotionEvent.ACTION_UP && armed) {
                start(direction > 0 ? REFRESHING : LOADING);
            } else {
                rebound();
            }
        }
        return true;
    }

    private void start(int newState) {
        state = newState;
        if (newState == REFRESHING) {
            moveContent(threshold, reboundDuration);
            ((RefreshHeader) header).onStateChanged(RefreshHeader.STATE_REFRESHING);
            if (listener != null) listener.onRefresh(this);
        } else {
            moveContent(-threshold, reboundDuration);
            footer.setText("正在加载...");
            if (listener != null) listener.onLoadMore(this);
        }
    }

    private void moveContent(float offset, int duration) {
        View content = content();
        if (content == null) return;
        if (duration == 0) {
            content.animate().cancel();
            content.setTranslationY(offset);
        } else {
            content.animate().translationY(offset).setDuration(duration);
        }
    }

    /** Slides the content back and hides the header and footer. */
    private void rebound() {
        moveContent(0, reboundDuration);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (state == IDLE && dragging == 0) {
                    header.setVisibility(INVISIBLE);
                    footer.setVisibility(INVISIBLE);
                }
            }
        }, reboundDuration);
    }

    @Override
    public RefreshLayout setReboundDuration(int duration) {
        reboundDuration = Math.max(0, duration);
        return this;
    }

    @Override
    public RefreshLayout setRefreshHeader(RefreshHeader newHeader) {
        if (header != null) removeView(header);
        header = (View) newHeader;
        header.setVisibility(state == REFRESHING ? VISIBLE : INVISIBLE);
        addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, threshold, Gravity.TOP));
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public RefreshLayout setEnableRefresh(boolean enabled) {
        enableRefresh = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
        return this;
    }

    @Override
    public RefreshLayout finishRefresh() {
        return finishRefresh(true);
    }

    @Override
    public RefreshLayout finishRefresh(boolean success) {
        if (state == REFRESHING) {
            state = IDLE;
            ((RefreshHeader) header).onStateChanged(success ? RefreshHeader.STATE_FINISHED : RefreshHeader.STATE_FAILED);
            rebound();
        }
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        return finishLoadMore(true);
    }

    @Override
    public RefreshLayout finishLoadMore(boolean success) {
        if (state == LOADING) {
            state = IDLE;
            footer.setText(success ? "加载完成" : "加载失败");
            rebound();
        }
        return this;
    }

    @Override
    public RefreshLayout finishLoadMoreWithNoMoreData() {
        finishLoadMore(true);
        return setNoMoreData(true);
    }

    /** While set, pulling up at the bottom does nothing; only setNoMoreData(false) clears it. */
    @Override
    public RefreshLayout setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
        return this;
    }
}
