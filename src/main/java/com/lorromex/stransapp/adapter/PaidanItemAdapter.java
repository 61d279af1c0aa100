/*
 * Renders one task order detail row: source and destination warehouse names, the shipment number,
 * then two label/value pairs whose meaning depends on the load type passed in by PaidanAdapter.
 * For type "0" it shows the source sub-warehouse line, the order address and a vehicle category
 * summary parsed from JSON. For any other type it hides that line and shows the source and
 * destination sub-warehouses and the quantity.
 */
package com.lorromex.stransapp.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorromex.stransapp.R;
import com.lorromex.stransapp.activitygrab.bean.PaidanBean;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaidanItemAdapter extends BaseQuickAdapter<PaidanBean.TaskOrderDetailsBean, BaseViewHolder> {
    /**
     * Load type of the parent plan; every row compares it against "0".
     */
    String type;

    public PaidanItemAdapter(List<PaidanBean.TaskOrderDetailsBean> data, String type) {
        super(R.layout.item_paidan, data);
        this.type = type;
    }

    @Override
    protected void convert(BaseViewHolder helper, PaidanBean.TaskOrderDetailsBean item) {
        helper.setText(R.id.iten_paidan_src, item.getSrcWhName());
        helper.setText(R.id.iten_paidan_end, item.getDestWhName());

        TextView tvShipmentNo = helper.getView(R.id.item_paidan_shipmentNo);
        tvShipmentNo.setText(item.getShipmentNumber());

        TextView tvTig = helper.getView(R.id.item_paidan_srcloc_tig);
        TextView tvCarTig = helper.getView(R.id.item_car_type_tig);
        LinearLayout view = helper.getView(R.id.line_qty);
        LinearLayout loc = helper.getView(R.id.line_src);
        if (type.equals("0")) {//精细
            loc.setVisibility(View.VISIBLE);
            helper.setText(R.id.iten_paidan_srcloc_jq, item.getSrcSubWhName() == null ? "" : item.getSrcSubWhName());
            tvTig.setText("目的地地址：");
            helper.setText(R.id.iten_paidan_srcloc, item.getOrderAddress() == null ? "" : item.getOrderAddress());
            tvCarTig.setText("车型大类：");
            if (item.getVehicleCate() != null) {
                // The vehicle category field holds a JSON array of objects. Each object
                // contributes its vehicleCateName followed by its count in parentheses, joined
                // with no separator, so two entries become "A (2)B (1)".
                String velco = "";
                try {
                    JSONArray jsonArray = new JSONArray(item.getVehicleCate());
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        velco = velco + jsonObject.getString("vehicleCateName") + " (" + jsonObject.getInt("vehicleCateCount") + ")";
                    }
                    helper.setText(R.id.iten_car_type, velco);
                } catch (JSONException e) {
                    // malformed vehicle category data leaves the field unchanged
                }
            } else {
                helper.setText(R.id.iten_car_type, "");
            }
            // A null count becomes empty text, so a recycled view does not keep an old value.
            helper.setText(R.id.iten_car_qty, item.getCountVehicle() != null ? item.getCountVehicle() : "");
        } else {
            loc.setVisibility(View.GONE);
            tvTig.setText("出发地分库：");
            helper.setText(R.id.iten_paidan_srcloc, item.getSrcSubWhName() == null ? "" : item.getSrcSubWhName());
            tvCarTig.setText("目的地分库：");
            helper.setText(R.id.iten_car_type, item.getDestSubWhName() == null ? "" : item.getDestSubWhName());
            // The quantity is turned into text by string concatenation.
            helper.setText(R.id.iten_car_qty, item.getQuantity() + "");
        }
    }
}
