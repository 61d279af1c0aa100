/*
 * Binds each VIN bean's vin and location strings into the two text views of an item_tsl_vin row,
 * with no click handling.
 */
package com.lorromex.stransapp.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorromex.stransapp.R;
import com.lorromex.stransapp.bean.TSLVinBean;

import java.util.List;

public class TSLVinAdapter extends BaseQuickAdapter<TSLVinBean, BaseViewHolder> {

    public TSLVinAdapter(List<TSLVinBean> data) {
        super(R.layout.item_tsl_vin, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, TSLVinBean item) {
        helper.setText(R.id.tsl_vin,item.getVin());
        helper.setText(R.id.tsl_location,item.getLocation());
    }
}
