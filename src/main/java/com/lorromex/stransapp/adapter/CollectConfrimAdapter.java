/*
 * Shows one confirmation entry per row, with its VIN and a nested vertical list of that entry's
 * check items. The row's position and the activity's photo callback are passed down to the nested
 * adapter, so a photo tap can be reported with both the outer and the inner index.
 */
package com.lorromex.stransapp.adapter;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorromex.stransapp.R;
import com.lorromex.stransapp.activity.CollectConfrimActivity;
import com.lorromex.stransapp.bean.CollectConfrimBean;

import java.util.List;

public class CollectConfrimAdapter extends BaseQuickAdapter<CollectConfrimBean, BaseViewHolder> {

    /**
     * Handed unchanged to every nested adapter, which checks it for null before calling it.
     */
    CollectConfrimActivity.PhotoClicllisener photoClicllisener;
    public CollectConfrimAdapter(List<CollectConfrimBean> data, CollectConfrimActivity.PhotoClicllisener photoClicllisener) {
        super(R.layout.item_collect_confirm, data);
        this.photoClicllisener = photoClicllisener;
    }

    @Override
    protected void convert(final BaseViewHolder helper, final CollectConfrimBean item) {
        helper.setText(R.id.item_collect_confirm_vin, item.getVin());
        final RecyclerView recyclerView = helper.getView(R.id.item_collect_confirm_recyclerview);
        // A new nested adapter and layout manager are built on every bind, so the inner list
        // matches the current item's checks and the outer position at bind time.
        CollectConfrimDetailAdapter collectConfrimDetailAdapter = new CollectConfrimDetailAdapter(item.getChecks(),helper.getAdapterPosition(),photoClicllisener);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(collectConfrimDetailAdapter);

    }
}
