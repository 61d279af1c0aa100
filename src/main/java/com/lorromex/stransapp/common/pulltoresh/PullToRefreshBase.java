/*
 * Stacks a hidden header above a content view that the subclass creates, and turns a downward drag
 * begun at the content's top into a refresh. onInterceptTouchEvent records where a press starts
 * and takes over the gesture once it moves down past the touch slop. onTouchEvent then updates the
 * header, and on release past the threshold it calls the listener. Both methods share downY, where
 * -1 means no pull is being tracked. The refreshing flag blocks new pulls until onRefreshComplete
 * is called.
 */
package com.lorromex.stransapp.common.pulltoresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A view that refreshes when pulled down from its top: a header tells how far the pull is, and
 * letting go past the threshold calls the listener until onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
    private final TextView header;
    private final T refreshableView;
    private final int threshold;
    private final int touchSlop;
    private OnRefreshListener onRefreshListener;
    private boolean refreshing;
    /**
     * Y of the press that may start a pull, or -1 when the press began mid-scroll, during a
     * refresh, or no gesture is active.
     */
    private float downY = -1;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        // Padding of 12 dp; at density 2 that is 24 px.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        header.setPadding(pad, pad, pad, pad);
        header.setVisibility(GONE);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Called during this constructor, so the subclass's own field initializers have not run
        // yet when it executes.
        refreshableView = createRefreshableView(context);
        // Zero height with weight 1 lets the content fill whatever height the header leaves.
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        // Pull distance needed to refresh, 60 dp; at density 3 that is 180 px.
        threshold = (int) (60 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    protected abstract T createRefreshableView(Context context);

    /** Whether the content is scrolled to its top, so that a pull down starts a refresh. */
    protected abstract boolean isReadyForPull();

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    /**
     * Must be called once the listener's work ends, or refreshing stays true and every later pull
     * is ignored.
     */
    public void onRefreshComplete() {
        refreshing = false;
        header.setVisibility(GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A press counts as a pull start only when no refresh is running and the content
                // is at its top.
                downY = !refreshing && isReadyForPull() ? ev.getY() : -1;
                return false;
            case MotionEvent.ACTION_MOVE:
                // Takes the gesture from the content once the finger has moved down more than the
                // touch slop, e.g. slop 24 with a press at 100 and a move to 130; upward moves
                // never intercept.
                return downY >= 0 && ev.getY() - downY > touchSlop;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A press reaches here when no child consumed it, so the start is recorded the same way as
        // in the intercept.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downY = !refreshing && isReadyForPull() ? ev.getY() : -1;
        }
        if (downY < 0) {
            return false;
        }
        // Distance is measured from the press, slop included; with threshold 120, a release at
        // pulled 150 refreshes and one at 100 does not.
        float pulled = ev.getY() - downY;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                header.setVisibility(pulled > 0 ? VISIBLE : GONE);
                // The label switches once the pull passes the threshold.
                header.setText(pulled > threshold ? "松开刷新" : "下拉刷新");
                return true;
            case MotionEvent.ACTION_UP:
                downY = -1;
                // Sets refreshing before calling the listener, so a pull begun during its work is
                // refused; the listener is optional.
                if (pulled > threshold) {
                    refreshing = true;
                    header.setText("正在刷新...");
                    header.setVisibility(VISIBLE);
                    if (onRefreshListener != null) {
                        onRefreshListener.onRefresh();
                    }
                } else {
                    header.setVisibility(GONE);
                }
                return true;
            // A cancelled gesture clears the pull and hides the header without refreshing.
            case MotionEvent.ACTION_CANCEL:
                downY = -1;
                header.setVisibility(GONE);
                return true;
            default:
                return true;
        }
    }

    public interface OnRefreshListener {
        void onRefresh();
    }
}
