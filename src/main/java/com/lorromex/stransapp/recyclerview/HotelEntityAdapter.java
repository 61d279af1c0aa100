/*
 * Shows the stores SecondDetailActivity passes to setData, along with the vehicles scanned on this
 * phone, the task status and a listener. Each bind rebuilds a store's vehicle checkboxes from
 * scratch. It wires the boxes and both buttons to the listener with the store's position and the
 * vehicle's index. The adapter keeps no tick of its own, so a changed tick shows after the next
 * setData only if the listener writes it into the beans.
 */
package com.lorromex.stransapp.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorromex.stransapp.R;
import com.lorromex.stransapp.activity.SecondDetailActivity;
import com.lorromex.stransapp.bean.ScanVinBean;
import com.lorromex.stransapp.bean.SecondParentBean;
import com.lorromex.stransapp.enums.ShipTaskStatus;
import com.lorromex.stransapp.enums.TaskStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * The stores of a trunk-line task that delivers to several stores, one row each: the store, its
 * vehicles (a ticked vehicle is left out of the delivery) and, while the task is handing over,
 * the buttons that deliver the store's vehicles or the vehicles scanned on this phone.
 */
public class HotelEntityAdapter extends RecyclerView.Adapter<HotelEntityAdapter.Holder> {
    private final Context context;
    /**
     * Empty until setData, so there are no rows before the first call; setData must not pass null,
     * since getItemCount calls size.
     */
    private List<SecondParentBean> stores = new ArrayList<>();
    private List<ScanVinBean> scanned = new ArrayList<>();
    /**
     * Compared with TaskStatus.ARRIVE's value; the default "" never matches, so boxes stay
     * disabled and both buttons hidden.
     */
    private String status = "";
    private SecondDetailActivity.OnSubmitCarListener listener;

    public HotelEntityAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the caller's lists themselves, not copies, and redraws every row.
     */
    public void setData(List<SecondParentBean> stores, List<ScanVinBean> scanned, String status,
                        SecondDetailActivity.OnSubmitCarListener listener) {
        this.stores = stores;
        this.scanned = scanned;
        this.status = status;
        this.listener = listener;
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_hotel_entity, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final int section = position;
        SecondParentBean store = stores.get(position);
        // Only the first sub-entry's vehicles are shown; a store with no sub-entries gets an empty
        // list, so its count reads "0台" and it has no boxes.
        List<SecondParentBean.SdSubsBean.VinsBean> vins = store.getSdSubs() != null && store.getSdSubs().size() > 0
                ? store.getSdSubs().get(0).getVins() : new ArrayList<SecondParentBean.SdSubsBean.VinsBean>();
        holder.name.setText(store.getDESTNAME());
        holder.count.setText(vins.size() + "台");
        // Holders are recycled, so the previous store's checkboxes must be cleared before this
        // store's are added.
        holder.vins.removeAllViews();
        boolean handingOver = TaskStatus.ARRIVE.getValue().equals(status);
        for (int i = 0; i < vins.size(); i++) {
            final int index = i;
            SecondParentBean.SdSubsBean.VinsBean vin = vins.get(i);
            CheckBox box = new CheckBox(context);
            String state = ShipTaskStatus.getDisplay(vin.getSCANSTATUS());
            // A vehicle whose scan status has a display name gets it after two spaces; otherwise
            // the label is the VIN alone.
            box.setText(vin.getVIN() + (state.length() > 0 ? "  " + state : ""));
            // Set before the listener is attached, so restoring the tick from the bean does not
            // call checkclick.
            box.setChecked(vin.isChecked());
            // A vehicle with scan status "Z" can never be ticked, not even while handing over.
            box.setEnabled(handingOver && !"Z".equals(vin.getSCANSTATUS()));
            box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (listener != null) {
                        // section and index are fixed at bind time: the store's position and the
                        // vehicle's place in that store's first sub-entry.
                        listener.checkclick(section, index, isChecked);
                    }
                }
            });
            holder.vins.addView(box);
        }
        holder.submit.setVisibility(handingOver ? View.VISIBLE : View.GONE);
        // This button needs both the handing-over status and at least one scanned vehicle.
        holder.scanSubmit.setVisibility(handingOver && scanned.size() > 0 ? View.VISIBLE : View.GONE);
        holder.submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.submit(section);
                }
            }
        });
        holder.scanSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.scansubmit(section);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return stores.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView count;
        final LinearLayout vins;
        final Button submit;
        final Button scanSubmit;

        Holder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.hotel_entity_name);
            count = (TextView) itemView.findViewById(R.id.hotel_entity_count);
            vins = (LinearLayout) itemView.findViewById(R.id.hotel_entity_vins);
            submit = (Button) itemView.findViewById(R.id.hotel_entity_submit);
            scanSubmit = (Button) itemView.findViewById(R.id.hotel_entity_scan_submit);
        }
    }
}
