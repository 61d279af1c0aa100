/*
 * Binds each vehicle of a bidding list to one item_bidding row, showing its model description, a
 * movable or immovable label, a new or used label and its quantity prefixed with "x".
 */
package com.lorromex.stransapp.adapter;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorromex.stransapp.R;
import com.lorromex.stransapp.activitygrab.bean.BiddingCarBean;

import java.util.List;

public class BiddingAdapter extends BaseQuickAdapter<BiddingCarBean.VehiclesBean, BaseViewHolder> {

    public BiddingAdapter(List<BiddingCarBean.VehiclesBean> data) {
        super(R.layout.item_bidding, data);
    }
    @Override
    protected void convert(BaseViewHolder helper, BiddingCarBean.VehiclesBean item) {
        helper.setText(R.id.item_bidding_disc,item.getModelDesc());
        TextView tv_status =helper. getView(R.id.item_bidding_status);
        TextView tv_isnew = helper.getView(R.id.item_bidding_new);
        // Only an explicit "N" marks the vehicle as not movable; null or any other value shows it
        // as movable.
        if (item.getIsMovable()!=null&&item.getIsMovable().equals("N")){
            tv_status.setText("不能动");
        }else {
            tv_status.setText("能动");
        }

        // Only "Y" labels the car as new; null or any other value labels it as used.
        if (item.getIsNew()!=null&&item.getIsNew().equals("Y")){
            tv_isnew.setText("新车");
        }else {
            tv_isnew.setText("二手车");
        }

        // For example, a count of 3 is shown as "x3".
        helper.setText(R.id.item_bidding_quelity,"x"+item.getVehNum());

    }
}
