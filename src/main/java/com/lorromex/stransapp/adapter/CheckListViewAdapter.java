/*
 * Turns each String of the list into a CheckBox row labelled with it, reusing a recycled CheckBox
 * when one is given.
 */
package com.lorromex.stransapp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import java.util.List;

/**
 * A list of texts, each with a check box.
 */
public class CheckListViewAdapter extends BaseAdapter {
    private final Context context;
    private final List<String> list;

    public CheckListViewAdapter(Context context, List<String> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A reused box keeps its previous checked state, since only the text is set here; no
        // checked state is kept per row.
        CheckBox box = convertView instanceof CheckBox ? (CheckBox) convertView : new CheckBox(context);
        box.setText(list.get(position));
        return box;
    }
}
