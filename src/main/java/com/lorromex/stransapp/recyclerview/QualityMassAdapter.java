/*
 * Lists the QualityMassBean records that QualityMassActivity passes to setData. Each bind rebuilds
 * the vehicle's record rows and decodes their photos from Base64 text through PhotoTools. A tap
 * goes through Holder.onClick to the activity's listener as the row's position. The adapter never
 * changes isChecked itself.
 */
package com.lorromex.stransapp.recyclerview;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorromex.stransapp.R;
import com.lorromex.stransapp.activity.QualityMassActivity;
import com.lorromex.stransapp.bean.QualityMassBean;
import com.lorromex.stransapp.tools.PhotoTools;

import java.util.ArrayList;
import java.util.List;

/**
 * The damage records a warehouse reported on a task's vehicles, one row per vehicle: its records
 * (part, type, level, where and when) and their photos; a tap on the row or its box ticks it.
 */
public class QualityMassAdapter extends RecyclerView.Adapter<QualityMassAdapter.Holder> {
    private final Context context;
    private final QualityMassActivity.CheckBoxOnClickListenr listener;
    private List<QualityMassBean> data = new ArrayList<>();

    public QualityMassAdapter(Context context, QualityMassActivity.CheckBoxOnClickListenr listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setData(List<QualityMassBean> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_quality_mass, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        QualityMassBean bean = data.get(position);
        // The tick comes from the bean, so a tap survives a rebind only if the listener updates
        // the bean.
        holder.check.setChecked(bean.isChecked());
        holder.vin.setText(bean.getVin());
        holder.loadNumber.setText(bean.getLoadNumber());
        // Recycled holders keep the previous vehicle's record rows, so they are cleared first; a
        // vehicle with no detail list then shows only its VIN and load number.
        holder.records.removeAllViews();
        if (bean.getDetailedList() == null) {
            return;
        }
        for (QualityMassBean.DetailedListBean record : bean.getDetailedList()) {
            // Inflated against the records container without attaching, so its layout params come
            // from that container; it is added once its photos are in.
            View row = LayoutInflater.from(context).inflate(R.layout.item_quality_mass_record, holder.records, false);
            ((TextView) row.findViewById(R.id.quality_mass_record_text)).setText(record.getDamagePart() + "  "
                    + record.getDamageType() + "  " + record.getDamageDegree() + "\n" + record.getCollectWhName() + "  " + record.getCreateDate());
            LinearLayout photos = (LinearLayout) row.findViewById(R.id.quality_mass_record_photos);
            if (record.getPicInfo() != null) {
                for (QualityMassBean.DetailedListBean.PicInfoBean pic : record.getPicInfo()) {
                    // A photo that PhotoTools cannot turn into a bitmap is skipped rather than
                    // shown empty.
                    Bitmap bitmap = PhotoTools.base64Tobitmap(pic.getPicInfo());
                    if (bitmap != null) {
                        ImageView image = new ImageView(context);
                        image.setImageBitmap(bitmap);
                        // 64 dp in pixels: density 2.0 gives 128-pixel squares, density 1.5 gives
                        // 96.
                        int size = (int) (64 * context.getResources().getDisplayMetrics().density);
                        photos.addView(image, new LinearLayout.LayoutParams(size, size));
                    }
                }
            }
            holder.records.addView(row);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Not static, so onClick can reach the adapter's listener.
     */
    class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final CheckBox check;
        final TextView vin;
        final TextView loadNumber;
        final LinearLayout records;

        Holder(View itemView) {
            super(itemView);
            check = (CheckBox) itemView.findViewById(R.id.quality_mass_check);
            vin = (TextView) itemView.findViewById(R.id.quality_mass_vin);
            loadNumber = (TextView) itemView.findViewById(R.id.quality_mass_load_number);
            records = (LinearLayout) itemView.findViewById(R.id.quality_mass_records);
            itemView.setOnClickListener(this);
            // The row and its box share one handler, so either one reports the same position.
            check.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition is NO_POSITION while the row is being removed, or after a data
            // change before the next layout; such taps are dropped.
            if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                listener.onCheck(getAdapterPosition());
            }
        }
    }
}
