/*
 * Binds each PaidanBean to a card showing its plan number, detail count and load-type label, with
 * a nested RecyclerView listing its task order details. The nested list starts with only the first
 * detail. The more toggle flips the bean's showing flag and swaps in a new PaidanItemAdapter
 * holding either the first detail or all of them. The grab button is hidden when the adapter is
 * built for history; otherwise it reports the clicked position to the GrabInterfaceClick callback.
 * The load type string is passed down so PaidanItemAdapter can pick which fields to show.
 */
package com.lorromex.stransapp.adapter;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorromex.stransapp.R;
import com.lorromex.stransapp.activitygrab.GrabInterfaceClick;
import com.lorromex.stransapp.activitygrab.bean.PaidanBean;

import java.util.ArrayList;
import java.util.List;

public class PaidanAdapter extends BaseQuickAdapter<PaidanBean, BaseViewHolder> {
    /**
     * Set once in the constructor; when true, the grab button is hidden on every row.
     */
    boolean histroy;
    GrabInterfaceClick grabInterfaceClick;

    public PaidanAdapter(List<PaidanBean> data, boolean histroy, GrabInterfaceClick grabInterfaceClick) {
        super(R.layout.item_fragment_pardan, data);
        this.histroy = histroy;
        this.grabInterfaceClick = grabInterfaceClick;
    }

    @Override
    protected void convert(final BaseViewHolder helper, final PaidanBean item) {

        helper.setText(R.id.paidan_code, item.getPlanNo());
        // The count shown is the size of the detail list, so three details show "3".
        helper.setText(R.id.paidan_acount, item.getTaskOrderDetails().size() + "");
        // Only load type "0" gets the first label; any other value, including an empty string,
        // gets the second.
        helper.setText(R.id.paidan_type, item.getLoadType().equals("0") ? "精确调度" : "模糊调度");
        final RecyclerView recyclerView = helper.getView(R.id.paidan_recyclerview);


        TextView tvGrab = helper.getView(R.id.grab);
        if (histroy) {
            tvGrab.setVisibility(View.GONE);
        } else {
            tvGrab.setVisibility(View.VISIBLE);
        }
        // The position is read at click time rather than at bind time, so it follows the item if
        // rows move after binding.
        tvGrab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (grabInterfaceClick != null) {
                    grabInterfaceClick.GrabOnclcik(helper.getAdapterPosition());
                }
            }
        });

        final TextView tvMore = helper.getView(R.id.paidan_more);

        // The toggle only appears when there is something to expand; with one detail or none it is
        // hidden.
        if (item.getTaskOrderDetails().size() > 1) {
            tvMore.setVisibility(View.VISIBLE);
        } else {
            tvMore.setVisibility(View.GONE);
        }
        tvMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The flag on the bean records whether the row is expanded; each click flips it
                // and rebuilds the nested adapter to match.
                if (item.isShowing()) {
                    item.setShowing(false);
                    tvMore.setText("更多");
                    final Drawable drawableLeft = mContext.getResources().getDrawable(R.mipmap.more);
                    tvMore.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, null, null);
                    tvMore.setCompoundDrawablePadding(10);

                    // Collapsing keeps only the first detail, in a new one-element list.
                    List<PaidanBean.TaskOrderDetailsBean> pardanList = new ArrayList<>();
                    pardanList.add(item.getTaskOrderDetails().get(0));

                    PaidanItemAdapter paidanItemAdapter = new PaidanItemAdapter(pardanList, item.getLoadType());
                    LinearLayoutManager lm = new LinearLayoutManager(mContext);
                    recyclerView.setLayoutManager(lm);
                    recyclerView.setAdapter(paidanItemAdapter);

                } else {
                    item.setShowing(true);
                    tvMore.setText("收起");
                    final Drawable drawableLeft = mContext.getResources().getDrawable(R.mipmap.more_less);
                    tvMore.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, null, null);
                    tvMore.setCompoundDrawablePadding(10);

                    // Expanding hands the bean's full detail list to the nested adapter.
                    PaidanItemAdapter paidanItemAdapter = new PaidanItemAdapter(item.getTaskOrderDetails(), item.getLoadType());
                    LinearLayoutManager lm = new LinearLayoutManager(mContext);
                    recyclerView.setLayoutManager(lm);
                    recyclerView.setAdapter(paidanItemAdapter);
                }
            }
        });

        // On every bind the nested list is reset to the first detail alone; with an empty detail
        // list the nested RecyclerView keeps whatever adapter it already had.
        if (item.getTaskOrderDetails().size() > 0) {
            List<PaidanBean.TaskOrderDetailsBean> pardanList = new ArrayList<>();
            pardanList.add(item.getTaskOrderDetails().get(0));
            PaidanItemAdapter paidanItemAdapter = new PaidanItemAdapter(pardanList, item.getLoadType());
            LinearLayoutManager lm = new LinearLayoutManager(mContext);
            recyclerView.setLayoutManager(lm);
            recyclerView.setAdapter(paidanItemAdapter);

        }
    }
}
