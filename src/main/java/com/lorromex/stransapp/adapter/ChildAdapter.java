/*
 * Fills child_listitems rows from ChildBean entries: the vin, the vmname and vcname joined, the
 * customer, the address, and the state as ShipTaskStatus.getDisplay gives it.
 */
package com.lorromex.stransapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorromex.stransapp.R;
import com.lorromex.stransapp.bean.ChildBean;
import com.lorromex.stransapp.enums.ShipTaskStatus;

import java.util.List;

/**
 * The vehicles of one stop of a past task, read-only: VIN, model and colour, the dealer and its
 * address, and the vehicle's state.
 */
public class ChildAdapter extends BaseAdapter {
    private final Context context;
    private final List<ChildBean> list;

    public ChildAdapter(Context context, List<ChildBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows; getItem and getView are only
        // called for positions below this count.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflates only when no recycled row comes in; passing parent with false gives the row
            // its layout params without attaching it twice.
            convertView = LayoutInflater.from(context).inflate(R.layout.child_listitems, parent, false);
        }
        // Example: vmname "A" and vcname "B" show as "A  B"; a null name appears as the text
        // "null" through string concatenation.
        ChildBean cb = list.get(position);
        ((TextView) convertView.findViewById(R.id.child_vin)).setText(cb.getVin());
        ((TextView) convertView.findViewById(R.id.child_model)).setText(cb.getVmname() + "  " + cb.getVcname());
        ((TextView) convertView.findViewById(R.id.child_customer)).setText(cb.getCustomername());
        ((TextView) convertView.findViewById(R.id.child_address)).setText(cb.getPurchaseraddress());
        ((TextView) convertView.findViewById(R.id.child_state)).setText(ShipTaskStatus.getDisplay(cb.getCarstate()));
        return convertView;
    }
}
