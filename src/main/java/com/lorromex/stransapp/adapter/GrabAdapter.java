/*
 * Binds each order to an item_grab row: a checkbox holding the serial number and the selection,
 * plus count, cities, provinces, dates, price and pickup and delivery labels, and two buttons.
 * Selection changes are written back into the item. Both buttons pass the row's current position
 * to the activity's ButtonOnClickListener, and the details button also passes the status text on
 * screen. The type given at construction can switch rows to a history mode, which hides the action
 * button and shows a status label worked out from the order and quotation codes.
 */
package com.lorromex.stransapp.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorromex.stransapp.R;
import com.lorromex.stransapp.activitygrab.GrabActivity;
import com.lorromex.stransapp.activitygrab.bean.GrabBean;
import com.lorromex.stransapp.utils.Utils;

import java.util.List;

public class GrabAdapter extends BaseQuickAdapter<GrabBean, BaseViewHolder> {
    private GrabActivity.ButtonOnClickListener buttonOnClickListener;
    /**
     * Set once per adapter; only the value "3" changes how rows are drawn.
     */
    private String type = "";

    public GrabAdapter(List<GrabBean> data, GrabActivity.ButtonOnClickListener buttonOnClickListener, String type) {
        super(R.layout.item_grab, data);
        this.buttonOnClickListener = buttonOnClickListener;
        this.type = type;
    }

    @Override
    protected void convert(final BaseViewHolder helper, final GrabBean item) {
        // In a recycled row, the previous row's listener is cleared here; a new one is
        // set further down.
        CheckBox code = helper.getView(R.id.item_grab_code);
        code.setOnCheckedChangeListener(null);

        code.setText(item.getSubSerialNumber());

        // No listener is attached at this point, so restoring the state does not write into the
        // item bound to this view before.
        if (item.isChecked()) {
            code.setChecked(true);
        } else {
            code.setChecked(false);
        }

        // The empty-string concatenation turns the count into text, so a count of 5 is shown as
        // "5".
        helper.setText(R.id.item_grab_acount, item.getVehNum() + "");
        helper.setText(R.id.item_grab_startloc, item.getSrcCityName());
        helper.setText(R.id.item_grab_endloc, item.getDestCityName());
        helper.setText(R.id.item_grab_prices, Utils.killling(item.getPrice()));
        TextView tv_prices_tig = helper.getView(R.id.item_grab_prices_tig);
        TextView tvsrctime = helper.getView(R.id.item_grab_setout_time);
        TextView tvendTime = helper.getView(R.id.item_grab_arrive_time);
        TextView tvstartloc = helper.getView(R.id.item_grab_startloc_province);
        TextView tvendtloc = helper.getView(R.id.item_grab_endloc_province);
        final Button btnTab = helper.getView(R.id.item_grab_btn_price);
        Button btnDetial = helper.getView(R.id.item_grab_btn_didding);
        final TextView statue = helper.getView(R.id.item_grab_status);
        final TextView tv_srctype = helper.getView(R.id.item_grab_src_type);
        final TextView tv_endtype = helper.getView(R.id.item_grab_end_type);
        LinearLayout linearLayout = helper.getView(R.id.item_grab_prices_line);

        // Both dates are cut to the first 10 characters, e.g. "2020-01-02 08:00" gives
        // "2020-01-02"; a shorter string throws.
        if (item.getEstimateLeaveTime() != null) {
            tvsrctime.setText("期望揽车日期  " + item.getEstimateLeaveTime().substring(0, 10));
        }
        if (item.getEstimateArriveTime() != null) {
            tvendTime.setText("期望送达日期  " + item.getEstimateArriveTime().substring(0, 10));
        }

        if (item.getSrcProvName() != null) {
            tvstartloc.setText(item.getSrcProvName());
        }

        if (item.getDestProvName() != null) {
            tvendtloc.setText(item.getDestProvName());
        }

        // The quoted price type must not be null here. "Y" marks a grab order, whose price row is
        // shown; any other value is treated as bidding, with the price row hidden.
        if (item.getQuotedPriceType().equals("Y")) {
            btnTab.setText("抢单");
            linearLayout.setVisibility(View.VISIBLE);
        } else {
            linearLayout.setVisibility(View.GONE);
            btnTab.setText("竞价");
        }

        // The labels are shown when the value is "Y" and hidden otherwise.
        if (item.getIsExsSrc() != null && item.getIsExsSrc().equals("Y")) {
            tv_srctype.setVisibility(View.VISIBLE);
            tv_srctype.setText("送车上门");
        } else {
            tv_srctype.setVisibility(View.GONE);
        }

        if (item.getIsExsDest() != null && item.getIsExsDest().equals("Y")) {
            tv_endtype.setVisibility(View.VISIBLE);
            tv_endtype.setText("上门接车");
        } else {
            tv_endtype.setVisibility(View.GONE);
        }

        // Keeps the box's state on the item, so the selection comes back when the row is bound
        // again after scrolling.
        code.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    item.setChecked(true);
                } else {
                    item.setChecked(false);
                }

            }
        });


        // History mode always shows the price row and the status label and hides the action
        // button; the tag in front of the price names the kind of order, grab or bid.
        if ("3".equals(type)) {

            if(item.getQuotedPriceType().equals("Y")){
                tv_prices_tig.setText("抢单 ");
            }else{
                tv_prices_tig.setText("竞价 ");
            }

            linearLayout.setVisibility(View.VISIBLE);
            statue.setVisibility(View.VISIBLE);
            btnTab.setVisibility(View.GONE);

            // 订单状态
            //  00-待承运
            //  01-已承运
            //  02-已完成
            //  03-已取消
            //  报价状态 //00.未报价， //01.已报价 ，//04.报价失败，
            if (item.getQuotedPriceType().equals("J")) {
                // For bidding: a waiting order ("00") shows its quotation state, not quoted ("00")
                // or quoted ("01"). Any other order status shows quote failed for quotation "04",
                // and for quotation "03" it shows the order status, e.g. order "02" shows
                // completed. Other combinations leave the text unchanged, and a null code throws
                // in the string switch.
                switch (item.getSubOrderStatus()) {
                    case "00":
                        switch (item.getQuotationStatus()) {
                            case "00":
                                statue.setText("未报价");
                                break;
                            case "01":
                                statue.setText("已报价");
                                break;
                            default:
                        }
                        break;
                    default:
                        switch (item.getQuotationStatus()) {
                            case "04":
                                statue.setText("报价失败");
                                break;
                            case "03":
                                switch (item.getSubOrderStatus()) {
                                    case "01":
                                        statue.setText("已承运");
                                        break;
                                    case "02":
                                        statue.setText("已完成");
                                        break;
                                    case "03":
                                        statue.setText("已取消");
                                        break;
                                }
                                break;
                        }
                        break;

                }
            } else if (item.getQuotedPriceType().equals("Y")) {
                // A grab order reads the quotation status alone: "00" grabbed, "01" carried, "02"
                // completed, "03" cancelled.
                switch (item.getQuotationStatus()) {
                    case "00":
                        statue.setText("已抢单");
                        break;
                    case "01":
                        statue.setText("已承运");
                        break;
                    case "02":
                        statue.setText("已完成");
                        break;
                    case "03":
                        statue.setText("已取消");
                        break;
                }
            }

        }

        btnTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at click time. The details button below sends the status
                // label's current text, which only history mode sets.
                buttonOnClickListener.opration(helper.getAdapterPosition());
            }
        });

        btnDetial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buttonOnClickListener.detaild(helper.getAdapterPosition(), statue.getText().toString());
            }
        });
    }
}
