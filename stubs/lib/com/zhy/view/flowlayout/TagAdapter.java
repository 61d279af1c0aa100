/*
 * Stand-in for FlowLayout's TagAdapter (com.zhy.view.flowlayout, not served on Maven Central): the
 * tag data and the view made for each tag. Own code.
 */
package com.zhy.view.flowlayout;

import android.view.View;

public abstract class TagAdapter<T> {
    private final T[] datas;

    /**
     * Only arrays are taken here; the real TagAdapter also takes a List.
     */
    public TagAdapter(T[] datas) {
        this.datas = datas;
    }

    public abstract View getView(FlowLayout parent, int position, T t);

    public int getCount() {
        return datas == null ? 0 : datas.length;
    }

    public T getItem(int position) {
        return datas[position];
    }
}
