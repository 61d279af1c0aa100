/*
 * RecyclerView adapter for check categories: each item shows its type name and a nested vertical
 * list of its check contents, handled by SortingItemAdapter. Tapping the header expands or
 * collapses that nested list. The expanded state lives on the bean, and the photo callback and
 * this item's adapter position are passed down so child photo taps can report both positions.
 */
package com.lorromex.stransapp.adapter;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorromex.stransapp.R;
import com.lorromex.stransapp.activity.SortingActivity;
import com.lorromex.stransapp.bean.SortingBean;

import java.util.List;

public class SortingAdapter extends BaseQuickAdapter<SortingBean, BaseViewHolder> {

    /**
     * Not used here; it is handed unchanged to every nested SortingItemAdapter.
     */
    SortingActivity.PhotoClicllisener photoClicllisener;
    public SortingAdapter(List<SortingBean> data, SortingActivity.PhotoClicllisener photoClicllisener) {
        super(R.layout.item_sorting, data);
        this.photoClicllisener = photoClicllisener;
    }

    @Override
    protected void convert(BaseViewHolder helper, final SortingBean item) {
        helper.setText(R.id.item_sorting_title,item.getCheckTypeName());
        final RecyclerView recyclerView =  helper.getView(R.id.item_sorting_recyclerview);
        final ImageView imageView = helper.getView(R.id.item_child_rrors);
        LinearLayout layout = helper.getView(R.id.item_child_layout);
        // Visibility is restored from the bean's flag on each bind because rows are recycled and
        // the flag outlives the view.
        if (item.isShowing())
            recyclerView.setVisibility(View.VISIBLE);
        else
            recyclerView.setVisibility(View.GONE);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The arrow drawable is changed only here on tap; binding sets the list visibility
                // but not the arrow.
                if (item.isShowing()) {
                    item.setShowing(false);
                    imageView.setBackground(mContext.getResources().getDrawable(R.drawable.rrows_down));
                    recyclerView.setVisibility(View.GONE);
                }
                else {
                    imageView.setBackground(mContext.getResources().getDrawable(R.drawable.rrows_up));
                    item.setShowing(true);
                    recyclerView.setVisibility(View.VISIBLE);
                }
            }
        });

        // A new child adapter is built on every bind, with this row's adapter position as the
        // parent position it will report on photo taps.
        final SortingItemAdapter sortingItemAdapter = new SortingItemAdapter(item.getCheckContents(),helper.getAdapterPosition(),photoClicllisener);
        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        manager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(sortingItemAdapter);
    }
}
