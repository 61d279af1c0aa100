/*
 * Displays historical check categories with the same collapsible layout as the live sorting list.
 * Each item shows its type name and a nested list of its check records, handled by
 * SortingHistroyItemAdapter. The expanded state is stored on the bean, and there is no photo
 * callback to pass down.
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
import com.lorromex.stransapp.bean.SortingHistroyBean;

import java.util.List;

public class SortingHistroyAdapter extends BaseQuickAdapter<SortingHistroyBean, BaseViewHolder> {
    public SortingHistroyAdapter(List<SortingHistroyBean> data) {
        super(R.layout.item_sorting, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, final SortingHistroyBean item) {
        helper.setText(R.id.item_sorting_title,item.getCheckTypeName());
        final RecyclerView recyclerView =  helper.getView(R.id.item_sorting_recyclerview);
        final ImageView imageView = helper.getView(R.id.item_child_rrors);
        LinearLayout layout = helper.getView(R.id.item_child_layout);
        // Rows are recycled, so the nested list's visibility is taken from the bean's isShowing
        // flag each time.
        if (item.isShowing())
            recyclerView.setVisibility(View.VISIBLE);
        else
            recyclerView.setVisibility(View.GONE);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A tap flips the bean's flag, swaps the arrow image and shows or hides the nested
                // list to match.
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

        // This row's adapter position becomes the child adapter's parentPos, so photo taps in the
        // nested list can be tied to this group.
        SortingHistroyItemAdapter sortingItemAdapter = new SortingHistroyItemAdapter(item.getCheckRecords(),helper.getAdapterPosition());
        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        manager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(sortingItemAdapter);
    }
}
