package com.lorromex.stransapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorromex.stransapp.R;

/**
 * The damage levels of the damage record screen, one text row each; row 0 is the prompt. The
 * chosen row (given at first, then by setSelectedPosition) is marked.
 */
public class MassSonAdapter extends BaseAdapter {
    private final Context context;
    private final String[] data;
    private int selectedPosition;

    public MassSonAdapter(Context context, String[] data, int selected) {
        this.context = context;
        this.data = data;
        // Row 0 is the prompt, so any value of 0 or less becomes -1, meaning nothing chosen.
        this.selectedPosition = selected > 0 ? selected : -1;
    }

    /**
     * Unlike the constructor, this takes any value as it is, 0 and -1 included. Nothing here
     * redraws the list.
     */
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
        // Colours are set on every call, so a recycled row keeps no old marking.
        mark(context, convertView, text, position, selectedPosition);
        return convertView;
    }

    /** The prompt row in grey, the chosen row white on blue, the others dark on white. */
    private static void mark(Context context, View row, TextView text, int position, int selected) {
        boolean chosen = position == selected;
        row.setBackgroundColor(context.getResources().getColor(chosen ? R.color.myblue : R.color.white));
        // Being chosen wins over being the prompt. Row 0 is grey only when it isn't chosen.
        text.setTextColor(context.getResources().getColor(chosen ? R.color.white
                : position == 0 ? R.color.font_color_gray_two : R.color.color_common_black));
    }
}
