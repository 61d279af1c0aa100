package com.lorromex.stransapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorromex.stransapp.R;

/**
 * The damage types of the damage record screen, one text row each; row 0 is the prompt. The
 * chosen row is marked.
 */
public class MassMoAdapter extends BaseAdapter {
    private final Context context;
    private final String[] data;
    private int selectedPosition = -1;

    public MassMoAdapter(Context context, String[] data) {
        this.context = context;
        this.data = data;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    @Override
    public int getCount() {
        return data.length;
    }

    @Override
    public Object getItem(int position) {
        return data[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.mass_choice_item, parent, false);
        }
        TextView text = (TextView) convertView.findViewById(R.id.mass_choice_text);
        text.setText(data[position]);
        MassSonAdapter.mark(context, convertView, text, position, selectedPosition);
        return convertView;
    }
}
