/*
 * Lists teams by name and phone and passes a tap on a row's distribute text to the activity's
 * listener, with that row's position.
 */
package com.lorromex.stransapp.adapter;

import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorromex.stransapp.R;
import com.lorromex.stransapp.activitygrab.DistributionGrabActivity;
import com.lorromex.stransapp.activitygrab.bean.TeamCapBean;

import java.util.List;

public class DistributionGrabAdapter extends BaseQuickAdapter<TeamCapBean, BaseViewHolder> {
    DistributionGrabActivity.DistrubutionLisener distrubutionLisener;
    public DistributionGrabAdapter(List<TeamCapBean> data, DistributionGrabActivity.DistrubutionLisener distrubutionLisener) {
        super(R.layout.item_distrubution_grab, data);
        this.distrubutionLisener = distrubutionLisener;
    }

    @Override
    protected void convert(final BaseViewHolder helper, TeamCapBean item) {
        helper.setText(R.id.team_name, item.getName());
        helper.setText(R.id.team_phone, item.getPhone());
        TextView textView =  helper.getView(R.id.team_distrui);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is called with no null check, so the adapter must be built with a
                // non-null one; the position is read when the tap happens.
                distrubutionLisener.onClick(helper.getAdapterPosition());
            }
        });
    }
}
