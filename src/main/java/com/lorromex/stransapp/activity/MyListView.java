package com.lorromex.stransapp.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * A list that reloads when it is pulled down from its top: a drag down of more than
 * {@link #PULL_DP} dp that starts while the first row is fully shown calls the refresh listener
 * when the finger lifts. While pulled, the rows follow the finger (top padding); the screen calls
 * {@link #onRefreshComplete()} when the reload is done.
 */
public class MyListView extends ListView {
    private static final int PULL_DP = 60;

    private OnRefreshListener refreshListener;
    /**
     * -1 means no pull is tracked. A value of 0 or more is the y where the pull began.
     */
    private float startY = -1;
    private boolean refreshing;
    /**
     * 60 dp in pixels, e.g. 180 px at density 3.0.
     */
    private final int pullDistance;
    /**
     * The padding from the layout, read once. Every pull ends by restoring it.
     */
    private final int basePaddingTop;

    public MyListView(Context context) {
        this(context, null);
    }

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pullDistance = (int) (PULL_DP * context.getResources().getDisplayMetrics().density);
        basePaddingTop = getPaddingTop();
    }

    public void setonRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    /** Ends a reload: the list goes back to its place and may be pulled again. */
    public void onRefreshComplete() {
        refreshing = false;
        setPadding(getPaddingLeft(), basePaddingTop, getPaddingRight(), getPaddingBottom());
    }

    private boolean atTop() {
        // The list counts as at its top when it is empty, or when row 0's top is not above the
        // padding.
        return getChildCount() == 0 || (getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= basePaddingTop);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startY = atTop() ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                // A drag that began mid-list starts a pull once the list reaches its top.
                if (startY < 0 && atTop()) {
                    startY = ev.getY();
                }
                if (startY >= 0 && !refreshing) {
                    // Rows move half the finger's distance, e.g. 200 px gives 100 px. Upward drags
                    // clamp to 0.
                    int pulled = (int) Math.max(0, (ev.getY() - startY) / 2);
                    setPadding(getPaddingLeft(), basePaddingTop + pulled, getPaddingRight(), getPaddingBottom());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The test uses the full finger distance, not the halved padding.
                boolean pulledEnough = startY >= 0 && ev.getY() - startY > pullDistance;
                startY = -1;
                setPadding(getPaddingLeft(), basePaddingTop, getPaddingRight(), getPaddingBottom());
                // CANCEL resets but never refreshes. While refreshing, no new refresh starts until
                // onRefreshComplete.
                if (pulledEnough && !refreshing && ev.getAction() == MotionEvent.ACTION_UP && refreshListener != null) {
                    refreshing = true;
                    refreshListener.onRefresh();
                }
                break;
            default:
                break;
        }
        // Every event still reaches ListView, so scrolling and taps keep working.
        return super.onTouchEvent(ev);
    }

    public interface OnRefreshListener {
        void onRefresh();
    }
}
