/*
 * Shows a list screen whose rows each display five text fields: a VIN, a source, a destination, a
 * reason and a time. initView looks up the ListView, builds a list of UndeclaredBean objects from
 * two fixed entries, and hands that list to UndeclaredAdapter. For each position, the adapter
 * inflates a new row view or reuses an old one, then copies the bean's fields into the row's
 * TextViews. The static onShow helper starts this screen from any Context.
 */
package com.lorromex.stransapp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorromex.stransapp.R;

import java.util.ArrayList;
import java.util.List;

public class KpiUndeclaredActivity extends BaseActivityManager{

    ListView listView;
    UndeclaredAdapter undeclaredAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initView is called only after super.onCreate returns, because the findViewById calls
        // inside it need the content view to exist already; moving it earlier would break the view
        // lookup.
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.kpi_undeclared;
    }

    @Override
    public void initView() {
        initActionBarView("未申报车辆");
        listView = (ListView)findViewById(R.id.kpi_undeclared_listview);

        // Both entries reuse one local variable, but each UndeclaredBean is a new object, so the
        // list ends up with two distinct rows.
        UndeclaredBean undeclaredBean;
        List<UndeclaredBean> list = new ArrayList<>();
        undeclaredBean = new UndeclaredBean("LSV13456789999990","上海","上海","车辆故障","2019-09-09");
        list.add(undeclaredBean);
        undeclaredBean = new UndeclaredBean("LSV134567899991","上海","上海","车辆","2019-09-19");
        list.add(undeclaredBean);

        // The adapter keeps a reference to this same list rather than a copy, so later changes to
        // the list show up once the adapter is refreshed.
        undeclaredAdapter = new UndeclaredAdapter(list);
        listView.setAdapter(undeclaredAdapter);
    }

    /**
     * Being static, it needs no activity instance. It passes no extras, so the screen always opens
     * with the same built-in rows.
     */
    public static void onShow(Context context){
        Intent intent = new Intent(context,KpiUndeclaredActivity.class);
        context.startActivity(intent);
    }

    /**
     * Holds the data for one row. The constructor sets all five fields at once, and the setters
     * allow changing them afterwards. As a non-static inner class, each instance also holds a
     * reference to the enclosing activity.
     */
    public class UndeclaredBean{
        String vin;
        String src;
        String dest;
        String reason;
        String time;

        public String getVin() {
            return vin;
        }

        public void setVin(String vin) {
            this.vin = vin;
        }

        public String getSrc() {
            return src;
        }

        public void setSrc(String src) {
            this.src = src;
        }

        public String getDest() {
            return dest;
        }

        public void setDest(String dest) {
            this.dest = dest;
        }

        public String getReason() {
            return reason;
        }

        public void setReason(String reason) {
            this.reason = reason;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public UndeclaredBean(String vin,String src,String dest,String reason,String time){
            this.vin = vin;
            this.src = src;
            this.dest = dest;
            this.reason = reason;
            this.time = time;
        }
    }

    class UndeclaredAdapter extends BaseAdapter {

        List<UndeclaredBean> list;

        public UndeclaredAdapter(List<UndeclaredBean> list){
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row id is simply the position, so the second row gets id 1.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // view is the row the ListView offers for recycling. When it is null, a new row is
            // inflated and its five TextViews are cached in a ViewHolder stored as the tag.
            // Otherwise the cached holder is read back from the tag, so findViewById is not
            // repeated.
            ViewHolder viewHolder = null;
            if (view == null){
                viewHolder = new ViewHolder();
                // The row is inflated with a null parent, so it is not attached here; the ListView
                // adds the returned view itself.
                view = LayoutInflater.from(mContext).inflate(R.layout.kpi_undeclared_items,null);
                viewHolder.vin = (TextView)view.findViewById(R.id.undeclared_vin);
                viewHolder.src = (TextView)view.findViewById(R.id.undeclared_src);
                viewHolder.dest = (TextView)view.findViewById(R.id.undeclared_dest);
                viewHolder.reason = (TextView)view.findViewById(R.id.undeclared_reason);
                viewHolder.time = (TextView)view.findViewById(R.id.undeclared_time);
                view.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder)view.getTag();
            }
            // The texts are set on both paths, because a reused row still shows the data of the
            // position it displayed before.
            UndeclaredBean undeclaredBean = list.get(i);
            viewHolder.vin.setText(undeclaredBean.getVin());
            viewHolder.src.setText(undeclaredBean.getSrc());
            viewHolder.dest.setText(undeclaredBean.getDest());
            viewHolder.reason.setText(undeclaredBean.getReason());
            viewHolder.time.setText(undeclaredBean.getTime());
            return view;
        }

        class ViewHolder{
            TextView vin,src,dest,reason,time;
        }
    }
}
