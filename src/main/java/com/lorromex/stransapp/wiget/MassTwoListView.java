package com.lorromex.stransapp.wiget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * One column of the damage type / damage level chooser: as tall as all its rows, so the two
 * columns sit side by side in the scrolling page and show every choice.
 */
public class MassTwoListView extends ListView {

    public MassTwoListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is the largest size a measure spec can carry, since its top two
        // bits hold the mode. With AT_MOST every row is measured.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
