package com.lorromex.stransapp.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorromex.stransapp.R;
import com.lorromex.stransapp.activitygrab.bean.AddressBean;

import java.util.List;

/**
 * Rows of the places a map search found in LocationActivity; a tapped row is the place picked.
 */
public class AddressAdapter extends BaseQuickAdapter<AddressBean, BaseViewHolder> {
    public AddressAdapter(List<AddressBean> data) {
        super(R.layout.item_address, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, AddressBean item) {
        // Only the address is shown. The coordinates stay in the bean.
        helper.setText(R.id.item_address, item.getAddress());
    }
}
