/*
 * Draws a fixed menu of three entries; each label and icon come from the row's position, not from
 * the bound item.
 */
package com.lorromex.stransapp.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorromex.stransapp.R;
import com.lorromex.stransapp.activitygrab.bean.GrabFragmentBean;

import java.util.List;

public class GrabFragmentAdapter extends BaseQuickAdapter<GrabFragmentBean, BaseViewHolder> {
    /**
     * Used only to resolve the icon drawables.
     */
    private Context context;

    public GrabFragmentAdapter(List<GrabFragmentBean> data, Context context) {
        super(R.layout.item_fragment_grab, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, GrabFragmentBean item) {
        TextView name = baseViewHolder.getView(R.id.grag_item_tvname);
        ImageView image = baseViewHolder.getView(R.id.grag_item_img);
        // Positions 0, 1 and 2 get grab, bid and history query, each with its own icon background.
        // A fourth or later row matches no case and keeps whatever text and background its view
        // had before.
        switch (baseViewHolder.getAdapterPosition()) {
            case 0:
                name.setText("抢单");
                image.setBackground(context.getResources().getDrawable(R.mipmap.icon_bg1));
                break;
            case 1:
                name.setText("竞价");
                image.setBackground(context.getResources().getDrawable(R.mipmap.icon_bg2));
                break;
            case 2:
                name.setText("历史查询");
                image.setBackground(context.getResources().getDrawable(R.mipmap.icon_bg3));
                break;
        }
    }
}
