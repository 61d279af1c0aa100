/*
 * Stand-in for FlowLayout's TagFlowLayout (com.zhy.view.flowlayout, not served on Maven Central):
 * a FlowLayout filled from a TagAdapter. A tap on a tag goes to onTagClick; unless that returns
 * true, the tag's selected state (View.setSelected) is toggled and the whole set of selected
 * positions, in ascending order, goes to onSelected. Own code.
 */
package com.zhy.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.Set;
import java.util.TreeSet;

public class TagFlowLayout extends FlowLayout {
    private final Set<Integer> selected = new TreeSet<>();
    private OnTagClickListener onTagClickListener;
    private OnSelectListener onSelectListener;

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("unchecked")
    public void setAdapter(TagAdapter adapter) {
        removeAllViews();
        selected.clear();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            View tag = adapter.getView(this, i, adapter.getItem(i));
            tag.setOnClickListener(v -> onTagTapped(v, position));
            addView(tag);
        }
    }

    private void onTagTapped(View tag, int position) {
        // Returning true skips the toggle here; hongyang's TagFlowLayout toggles first, then calls
        // onTagClick and ignores what it returns.
        if (onTagClickListener != null && onTagClickListener.onTagClick(tag, position, this)) {
            return;
        }
        boolean nowSelected = selected.add(position);
        if (!nowSelected) selected.remove(position);
        tag.setSelected(nowSelected);
        if (onSelectListener != null) onSelectListener.onSelected(new TreeSet<>(selected));
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        onTagClickListener = listener;
    }

    public void setOnSelectListener(OnSelectListener listener) {
        onSelectListener = listener;
    }

    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }

    public interface OnSelectListener {
        void onSelected(Set<Integer> selectPosSet);
    }
}
