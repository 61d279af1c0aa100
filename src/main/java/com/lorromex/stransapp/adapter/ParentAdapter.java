/*
 * A ListView adapter for ParentBean rows, each showing a name, an arrival time converted from
 * seconds and a status text mapped from a type code, with an embedded ChildListView of its items.
 * At most one row's child list is expanded at a time. The expanded position and whether it is
 * shown are kept in static fields, read in getView and flipped by the Parentbuton click listener.
 * The listener then calls notifyDataSetChanged so every visible row re-evaluates. Views are
 * recycled through a ViewHolder stored in the row's tag.
 */
package com.lorromex.stransapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorromex.stransapp.R;
import com.lorromex.stransapp.bean.ParentBean;
import com.lorromex.stransapp.tools.BaseTools;
import com.lorromex.stransapp.wiget.ChildListView;

import java.util.List;

public class ParentAdapter extends BaseAdapter {
    public static final String TAG = "ParentAdapter";
    Context context;
    private List<ParentBean> mParentList;
    private ChildAdapter tempAdapt = null;
    /**
     * These fields are static, so the expanded position and show flag are shared by all
     * ParentAdapter instances and persist across them; -1 means no row has been expanded yet.
     */
    private static int mParentItem = -1;
    private static boolean mbShowChild = true;

    public ParentAdapter(Context context,
                         List<ParentBean> mParentList) {
        super();
        this.context=context;
        this.mParentList = mParentList;

    }

    @Override
    public int getCount() {
        return mParentList.size();
    }

    @Override
    public Object getItem(int position) {
        return mParentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder vHolder;
        if (convertView == null) {
            vHolder = new ViewHolder();
            // Inflated with a null parent, so the layout_ attributes on the row's root element are
            // not applied against the list.
            convertView = LayoutInflater.from(context).inflate(R.layout.parent_items, null);
            vHolder.arrivetime = (TextView) convertView.findViewById(R.id.arrivetime);
            vHolder.name = (TextView) convertView.findViewById(R.id.name);
            vHolder.listViewItem = (ChildListView) convertView.findViewById(R.id.listView_child);
            vHolder.states = (TextView) convertView.findViewById(R.id.isarrive);
            convertView.setTag(vHolder);
        } else {
            vHolder = (ViewHolder) convertView.getTag();
        }

        ParentBean pb = mParentList.get(position);
        vHolder.name.setText(pb.getName());

        // The arrival time is stored as a string of seconds; Long.valueOf throws
        // NumberFormatException on a non-numeric value.
        String dateFromSeconds = BaseTools.getDateFromSeconds(Long.valueOf(pb.getArrivetime()));

        vHolder.arrivetime.setText(dateFromSeconds);

        // A switch on a String uses equals, so a null type code throws; any unknown code falls to
        // the default label.
        switch (pb.getTypes()) {
            case "N":
                vHolder.states.setText("未到达");
                break;
            case "A":
                vHolder.states.setText("等待目的地到达");
                break;
            case "W":
                vHolder.states.setText("等待起运地到达");
                break;
            case "AF":
                vHolder.states.setText("目的地到达");
                break;
            case "SF":
                vHolder.states.setText("起运地到达");
                break;
            default:
                vHolder.states.setText("未知状态");
        }

        // Only the row matching the saved position, with the show flag on, gets a freshly built
        // child adapter. Every other row hides its child list, which also clears expansion from
        // recycled views.
        if (mParentItem == position && mbShowChild == true){
            ChildAdapter tempAdapt = new ChildAdapter(context,mParentList.get(position).getListItems());
            vHolder.listViewItem.setAdapter(tempAdapt);
            vHolder.listViewItem.setVisibility(View.VISIBLE);
        } else {
            vHolder.listViewItem.setVisibility(View.GONE);
        }

        // A new listener is attached on every bind so it captures this row's current position and
        // child list view.
        convertView.setOnClickListener(new Parentbuton(vHolder.listViewItem, position));
        return convertView;
    }


    private class Parentbuton implements View.OnClickListener {
        ChildListView listView;
        int position;
        Parentbuton(ChildListView listView,int pos) {
            this.listView = listView;
            position = pos;
        }
        @Override
        public void onClick(View v) {
            int nPosition = position;
            // Clicking the expanded row collapses it. Clicking any other row, or the same row
            // after a collapse, expands it. In both cases the saved position moves to the clicked
            // row.
            if (mParentItem == nPosition  && mbShowChild == true){
                mbShowChild = false;
                listView.setVisibility(View.GONE);
            } else {
                mbShowChild = true;
                tempAdapt = new ChildAdapter(context,mParentList.get(position).getListItems());
                listView.setAdapter(tempAdapt);
                listView.setVisibility(View.VISIBLE);
            }
            mParentItem = nPosition;

            // The redraw makes getView hide the previously expanded row and rebuild the child
            // adapter for the new one.
            notifyDataSetChanged();
        }
    }

    class ViewHolder {
        TextView  arrivetime, name,states;
        ChildListView listViewItem;
    }

}
