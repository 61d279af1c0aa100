/*
 * Shows each reported capacity entry with its source and destination city codes, validity period,
 * price and empty slot count. Entries whose validity end time has already passed are greyed out
 * and lose the edit action. Live entries get the blue style and an edit button that reports the
 * row position to the fragment's UpdateListener.
 */
package com.lorromex.stransapp.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorromex.stransapp.R;
import com.lorromex.stransapp.activitygrab.bean.ReportingCapacityBean;
import com.lorromex.stransapp.fragment.ReportingCapacityFragment;
import com.lorromex.stransapp.utils.Utils;

import java.util.List;

public class ReportingCapacityAdapter extends BaseQuickAdapter<ReportingCapacityBean, BaseViewHolder> {
    ReportingCapacityFragment.UpdateListener updateListener;
    Context context;

    public ReportingCapacityAdapter(List<ReportingCapacityBean> data, ReportingCapacityFragment.UpdateListener updateListener, Context context) {
        super(R.layout.item_reporting_capacity, data);
        this.updateListener = updateListener;
        this.context = context;
    }

    @Override
    protected void convert(final BaseViewHolder helper, ReportingCapacityBean item) {
        View view = helper.getView(R.id.lian_reporting);
        TextView tvOperation = helper.getView(R.id.item_reporting_operation);

        // The end time string is converted with Utils.strToLong and compared with the current
        // epoch milliseconds, so an entry counts as expired only once its end is strictly earlier
        // than now.
        if (Utils.strToLong(item.getValidEndTime()) < System.currentTimeMillis()) {
            view.setBackground(context.getDrawable(R.drawable.shadow_bg_gray));
            tvOperation.setBackground(context.getDrawable(R.drawable.shape_grab_regist_conner_all_gray));
            tvOperation.setText("");
            // Removing the listener matters for recycled views that previously held a live entry's
            // edit action.
            tvOperation.setOnClickListener(null);
        } else {
            view.setBackground(context.getDrawable(R.drawable.shadow_bg));
            tvOperation.setBackground(context.getDrawable(R.drawable.shape_grab_regist_conner_all_blue));
            tvOperation.setText("修改");
            tvOperation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at click time. updateListener is not null-checked here,
                    // so the constructor must receive one.
                    updateListener.updateClick(helper.getAdapterPosition());
                }
            });
        }


        helper.setText(R.id.item_reporting_start, item.getSrcCityCode());
        helper.setText(R.id.item_reporting_end, item.getDestCityCode());
        // Only the first eight characters of each validity time are passed to Utils.strToString,
        // so both strings must be at least eight characters long or substring throws.
        helper.setText(R.id.item_reporting_time, "有效期：" + Utils.strToString(item.getValidStartTime().substring(0, 8)) + "" + "~" + Utils.strToString(item.getValidEndTime().substring(0, 8)));
        helper.setText(R.id.item_reporting_price, item.getPrice() + "");
        helper.setText(R.id.item_reporting_num, "车位数：" + item.getEmptyNum());
    }
}
