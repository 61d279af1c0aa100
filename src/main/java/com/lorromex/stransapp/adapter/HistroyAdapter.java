/*
 * Binds each history record to one item_history row through BaseQuickAdapter, which inflates the
 * layout passed to the constructor and calls convert for every item it shows. Each convert call
 * looks up the row's text views and fills them from the record, with BaseTools formatting the time
 * and the two status codes.
 */
package com.lorromex.stransapp.adapter;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorromex.stransapp.R;
import com.lorromex.stransapp.bean.HistroyBean;
import com.lorromex.stransapp.tools.BaseTools;

import java.util.List;

/**
 * 历史任务 
 *
 */
public class HistroyAdapter extends BaseQuickAdapter<HistroyBean,BaseViewHolder>{

    public HistroyAdapter(List<HistroyBean> data) {
        super(R.layout.item_history,data);
    }

    @Override
    protected void convert(BaseViewHolder helper, HistroyBean item) {
    	 TextView taskcode=(TextView) helper.getView(R.id.histroy_taskcode);
    	 TextView caracount=(TextView) helper.getView(R.id.histroy_caracount);
    	 TextView beginloc=(TextView) helper.getView(R.id.histroy_beginloc);
    	 TextView endloc=(TextView) helper.getView(R.id.histroy_endloc);
    	 TextView typebtn=(TextView) helper.getView(R.id.histroy_typebtns);
    	 TextView it_loc=(TextView) helper.getView(R.id.histroy_job_i_loc);
    	 TextView it_time=(TextView) helper.getView(R.id.histroy_job_i_time);
    	 TextView it_type=(TextView) helper.getView(R.id.histroy_job_i_type);

        // The arrive time goes through Long.valueOf and is formatted as seconds; the location line
        // shows the source warehouse name, the same value the begin field shows.
        it_time.setText(BaseTools.getDateFromSeconds(Long.valueOf(item.getArriveTime())));
        it_loc.setText(item.getSrcWhName());
         taskcode.setText(item.getTaskNo());
         // Joining with an empty string gives setText text, since an int argument would pick the
         // resource-id overload.
         caracount.setText(""+item.getQuantity());
         beginloc.setText(item.getSrcWhName());
         endloc.setText(item.getDestWhName());
         typebtn.setText(BaseTools.loadType(item.getStatus()));
         it_type.setText(BaseTools.getSubStatu(item.getSubWhStatus()));

    }
}
