/*
 * Draws its own text so it can slide left. onDraw paints it at x = textLength - step and, while
 * isStarting is set, adds 2 to step and invalidates to draw the next frame. init and onTextChanged
 * measure the text and reset step so it starts at x = 0. startScroll, stopScroll and doNotScaroll
 * switch the motion, and a Handler can restart it every 3 seconds. SavedState carries the offset
 * and running flag across state saving.
 */
package com.lorromex.stransapp.wiget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

public class CustomTextView extends TextView {
    public static final String TAG = CustomTextView.class.getSimpleName();
    public static boolean isNeedScroll = false;
    private float textLength = 0f;//文本长度
    private float viewWidth = 0f; //控件宽度
    private float step = 0f;//文字滚动偏移
    private float y = 0f;//文字的纵坐标
    private float temp_view_plus_text_length = 0.0f;
    private float temp_view_plus_two_text_length = 0.0f;
    public boolean isStarting = false; //是否开始滚动
    private Paint paint = null;//画笔
    private String text = "";//文本内容
    public boolean awaysscroll = true;//默认一直滚动
    Context mContext;

    /**
     * The parcel holds the super state, then a one-element boolean array for isStarting, then
     * step. The Parcel constructor must read them in the same order that writeToParcel writes
     * them.
     */
    public static class SavedState extends BaseSavedState {
        boolean isStarting = false;
        float step = 0.0f;

        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }

            @Override
            public SavedState createFromParcel(Parcel source) {
                return new SavedState(source);
            }
        };

        private SavedState(Parcel in) {
            super(in);
            boolean[] flags = new boolean[1];
            in.readBooleanArray(flags);
            this.isStarting = flags[0];
            this.step = in.readFloat();
        }

        SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeBooleanArray(new boolean[]{isStarting});
            out.writeFloat(this.step);
        }
    }

    public CustomTextView(Context context) {
        super(context);
        mContext = context;
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    /**
     * Measures the current text, turns the text paint opaque white, and sets step to the text
     * width so drawing starts at x = 0. Before layout getWidth() is 0, so the display width is
     * used; with a null windowManager the width stays 0. y is the baseline: 40 px text with 8 px
     * top padding gives y = 48.
     */
    public void init(WindowManager windowManager) {
        paint = getPaint();
        text = getText().toString();
        textLength = paint.measureText(text);
        paint.setColor(0xffffffff);
        viewWidth = getWidth();
        if (viewWidth == 0) {
            if (windowManager != null) {
                Display display = windowManager.getDefaultDisplay();
                viewWidth = display.getWidth();
            }
        }
        step = textLength;
        temp_view_plus_text_length = viewWidth + textLength;
        temp_view_plus_two_text_length = viewWidth + textLength * 2;
        y = getTextSize() + getPaddingTop();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        ss.step = this.step;
        ss.isStarting = this.isStarting;
        return ss;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // State that this class did not save goes straight to TextView.
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        this.step = ss.step;
        this.isStarting = ss.isStarting;
    }

    public void setAwaysScroll() {
        awaysscroll = true;
        invalidate();
    }

    public void startScroll() {
        isStarting = true;
        invalidate();
    }

    public void stopScroll() {
        isStarting = false;
        invalidate();
    }

    /**
     * Puts the text back at x = 0 without changing isStarting.
     */
    public void sp() {
        step = textLength;
        invalidate();
    }

    /**
     * Without super.onDraw, only this hand-drawn text appears. For text 100 px wide, step starts
     * at 100 (x = 0) and grows by 2 for each drawn frame; after step passes 200, x is below -100.
     * Speed therefore follows the frame rate.
     */
    @Override
    public void onDraw(Canvas canvas) {
        if (text == null || "".equals(text)) return;
        canvas.drawText(text, textLength - step, y, paint);
        if (!isStarting) {
            return;
        }
        step += 2;// 文字滚动速度
        // Once the text has fully left the view on the left, scrolling stops and resets to x = 0;
        // otherwise invalidate schedules the next frame.
        if (step > textLength * 2) {
            stopScroll();
            step = textLength;
        } else {
            invalidate();
        }
    }

    /**
     * Repeats init's measurements on every text change, but uses getWidth() only, with no display
     * fallback. step returns to textLength so new text starts at x = 0, and isStarting is kept.
     */
    @Override
    protected void onTextChanged(final CharSequence thetext, final int start,
                                 final int lengthBefore, final int lengthAfter) {
        super.onTextChanged(thetext, start, lengthBefore, lengthAfter);
        paint = null;
        paint = getPaint();
        text = thetext.toString();
        textLength = paint.measureText(text);
        paint.setColor(0xffffffff);
        viewWidth = 0f;
        viewWidth = getWidth();
        step = 0f;
        step = textLength;
        temp_view_plus_text_length = viewWidth + textLength;
        temp_view_plus_two_text_length = viewWidth + textLength * 2;
        y = getTextSize() + getPaddingTop();
        Log.e("xxx", "改变");
    }

    /**
     * Reports focus always, whatever the real focus state is.
     */
    @Override
    public boolean isFocused() {
        return true;
    }

    /**
     * Empty override, so window focus changes are not passed on to TextView.
     */
    @Override
    public void onWindowFocusChanged(boolean focused) {
    }


    /**
     * If the text is moving, it stops now and runnable2 restarts it after 3 s and then every 3 s.
     * If it is still, it starts at once.
     */
    public void doNotScaroll() {

        if (isStarting) {
            stopScroll();
            Timer2();
        } else {
            startScroll();
        }
    }

    Handler handler2 = new Handler();

    Runnable runnable2 = new Runnable() {

        @Override
        public void run() {
            // The runnable posts itself again before starting, so it repeats every 3 s until the
            // view is detached.
            handler2.postDelayed(this, 3000);
            startScroll();
        }

    };

    /**
     * Removing pending callbacks first keeps at most one runnable2 queued. Repeated calls restart
     * the 3 s countdown instead of stacking timers.
     */
    private void Timer2() {

        handler2.removeCallbacks(runnable2);
        handler2.postDelayed(runnable2, 3000);

    }

    @Override
    protected void onDetachedFromWindow() {
        handler2.removeCallbacks(runnable2);
        super.onDetachedFromWindow();
    }

}
