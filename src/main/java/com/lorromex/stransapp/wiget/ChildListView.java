package com.lorromex.stransapp.wiget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The vehicle list inside a row of a task's stop list: as tall as all its rows, so that the
 * outer list scrolls the whole of it.
 */
public class ChildListView extends ListView {

    public ChildListView(Context context) {
        super(context);
    }

    public ChildListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with a huge size makes the ListView measure every row and take their full
        // height. The size is shifted right by 2 because a MeasureSpec keeps its mode in the top
        // two bits.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
