/*
 * Shows a list of process nodes, each with a name and a time, in ListView rows. The first node is
 * drawn in blue and the rest in gray. When the list is empty the adapter still reports one row,
 * which is inflated but left without bound text.
 */
package com.lorromex.stransapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorromex.stransapp.R;
import com.lorromex.stransapp.bean.SonBean;

import java.util.List;

/**
 * 流程节点展示控件
 */
public class SonAdapter extends BaseAdapter {

    private List<SonBean> mSonList;
    public static final String TAG = "SonAdapter";
    Context context;

    public SonAdapter(Context context, List<SonBean> mSonList) {
        this.mSonList = mSonList;
        this.context = context;
    }

    /**
     * Never returns 0: an empty list gives a count of 1, so the ListView shows a single
     * placeholder row.
     */
    public int getCount() {
        if (mSonList.size() > 0){
            return mSonList.size();
        }else {
            return 1;
        }
    }

    public Object getItem(int position) {
        return mSonList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vHolder ;
        if(convertView==null){
            vHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.son_listitems, null);
            vHolder.thenames = (TextView) convertView.findViewById(R.id.thenames);
            vHolder.thetimes = (TextView) convertView.findViewById(R.id.thetimes);
            convertView.setTag(vHolder);
        }else{
            vHolder=(ViewHolder) convertView.getTag();
        }
        // Skips binding for the placeholder row of an empty list, because mSonList.get(0) would
        // fail there.
        if (mSonList.size() > 0){
            SonBean bean = mSonList.get(position);
            // Both branches set a color, so a recycled row never keeps a stale highlight. For
            // example, with three nodes row 0 is blue and rows 1 and 2 are gray.
            if (position == 0) {
                vHolder.thenames.setTextColor(context.getResources().getColor(R.color.blue_pro));
                vHolder.thetimes.setTextColor(context.getResources().getColor(R.color.blue_pro));
            }else {
                vHolder.thenames.setTextColor(context.getResources().getColor(R.color.gray_pro));
                vHolder.thetimes.setTextColor(context.getResources().getColor(R.color.gray_pro));
            }
            vHolder.thenames.setText(bean.getNames());
            vHolder.thetimes.setText(bean.getTime());
        }
        return convertView;
    }
    class ViewHolder {
        TextView thenames, thetimes;
    }

}
