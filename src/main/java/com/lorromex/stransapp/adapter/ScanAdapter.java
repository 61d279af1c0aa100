/*
 * Backs a ListView of scanned VIN rows, inflating each row once and caching its image, VIN text
 * and delete button in a ViewHolder stored as the view's tag. Rows whose state is "BA" show an
 * image that toggles the delete button when tapped. Tapping delete reports the row position to the
 * listener given to the constructor, which decides what to do with the list.
 */
package com.lorromex.stransapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorromex.stransapp.R;
import com.lorromex.stransapp.activity.SecondDetailActivity;
import com.lorromex.stransapp.bean.ScanVinBean;

import java.util.List;

public class ScanAdapter extends BaseAdapter {

	private List<ScanVinBean> mList;
	private Context mContext;
	/**
	 * May be null, in which case delete taps do nothing.
	 */
	private SecondDetailActivity.OnDeleteListenr onDeleteListenr;
	public ScanAdapter(List<ScanVinBean> mList, Context mContext,SecondDetailActivity.OnDeleteListenr onDeleteListenr) {
		this.mList = mList;
		this.mContext = mContext;
		this.onDeleteListenr = onDeleteListenr;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A null convertView means a new row to inflate; otherwise the recycled row's holder is
		// read back from its tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.scan_items, null);
			viewHolder.img = (ImageView) convertView
					.findViewById(R.id.scan_items_image);
			viewHolder.vin = (TextView) convertView
					.findViewById(R.id.scan_items_vin);
            viewHolder.delete = (Button) convertView.findViewById(R.id.scan_items_delete);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

        // A final copy is needed because the anonymous click listener below captures the holder.
        final ViewHolder finalViewHolder = viewHolder;
        // getState() must not be null, since equals is called on it; only the exact string "BA"
        // makes the image visible.
        if (mList.get(position).getState().equals("BA")){
            viewHolder.img.setVisibility(View.VISIBLE);
            // Delete starts hidden on every bind, so a recycled row never keeps the button
            // revealed for a different item.
            viewHolder.delete.setVisibility(View.GONE);
            viewHolder.img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap flips the delete button: shown becomes GONE, hidden becomes
                    // VISIBLE.
                    if (finalViewHolder.delete.isShown()){
                        finalViewHolder.delete.setVisibility(View.GONE);
                    }else {
                        finalViewHolder.delete.setVisibility(View.VISIBLE);
                    }
                }
            });
        }else {
            viewHolder.img.setVisibility(View.GONE);
            viewHolder.delete.setVisibility(View.GONE);
        }

        // Set on every bind so the captured position always matches the item now in this row.
        viewHolder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onDeleteListenr != null){
                    onDeleteListenr.onDelete(position);
                }
            }
        });

		viewHolder.vin.setText(mList.get(position).getVin());
		return convertView;
	}


	class ViewHolder {
		ImageView img;
		TextView vin;
        Button delete;
	}
}
