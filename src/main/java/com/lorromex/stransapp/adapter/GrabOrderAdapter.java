/*
 * ListView adapter that shows orders waiting to be grabbed: each row gets the task code, quantity,
 * source and destination names, and a fixed "waiting to grab" button label. A row is inflated
 * once, its child views are cached in a ViewHolder stored as the row's tag, and it is refilled on
 * every getView call.
 */
package com.lorromex.stransapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.lorromex.stransapp.R;
import com.lorromex.stransapp.bean.GrabOrderBean;

import java.util.List;

public class GrabOrderAdapter extends BaseAdapter {

    Context context;
    List<GrabOrderBean> list;

    public GrabOrderAdapter(List<GrabOrderBean> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {

        // A null list and an empty list both report 0 rows, so getView and getItem are never
        // called for a null list.
        return list != null && list.size() > 0 ? list.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an id does not stay with its item when the list
        // changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        ViewHolder viewHolder = null;

        if (view == null) {
            viewHolder = new ViewHolder();
            // With a null parent, the layout params of the XML root are not applied.
            view = LayoutInflater.from(context).inflate(R.layout.grab_order_items, null);
            View layout = view.findViewById(R.id.grab_order_layout);
            viewHolder.sdNo = ((TextView) layout.findViewById(R.id.dtaskcode));
            viewHolder.count = ((TextView) layout.findViewById(R.id.dcaracount));
            viewHolder.btnStatus = (Button) layout.findViewById(R.id.dtypebtns);
            viewHolder.srcName = ((TextView) layout.findViewById(R.id.dbeginloc));
            viewHolder.destName = ((TextView) layout.findViewById(R.id.dendloc));
            view.setTag(viewHolder);
        }

        // Read from the tag on both paths, so a recycled view reuses its cached child views
        // instead of looking them up again.
        viewHolder = (ViewHolder) view.getTag();
        GrabOrderBean grabOrderBean = list.get(i);
        viewHolder.sdNo.setText(grabOrderBean.getTASKCODE());
        viewHolder.count.setText(grabOrderBean.getQUANTITY() + "");
        viewHolder.btnStatus.setText("待抢单");
        viewHolder.srcName.setText(grabOrderBean.getSRCNAME());
        viewHolder.destName.setText(grabOrderBean.getDESTNAME());

        return view;
    }

    class ViewHolder {
        TextView sdNo;
        TextView count;
        TextView srcName;
        TextView destName;
        Button btnStatus;
    }
}
