/*
 * Lists the routes of one rejected dispatch work passed in by onShow as a Serializable extra.
 * initView reads the code and routes from that object, shows the code, and binds the route list to
 * a vertical RecyclerView through Loaddapter. Tapping a row opens the reject detail screen. It
 * passes the tapped route's id, the dispatch code, and that route's from and to.
 */
package com.lorromex.stransapp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorromex.stransapp.R;
import com.lorromex.stransapp.bean.BaoZhangRejectBean;

import java.util.List;

public class BZ_ReimbersementRejectListRoutActivity extends BaseActivityManager {
    RecyclerView recyclerView;
    Loaddapter loaddapter;
    /**
     * Must be in the intent under "dispatchWorksBean". initView uses it right away, with no
     * empty-intent fallback.
     */
    BaoZhangRejectBean.DispatchWorksBean dispatchWorksBean;
    private TextView tvCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }


    @Override
    protected int getLayoutId() {
        return R.layout.bz_reim_reject_list_rout;
    }

    @Override
    public void initView() {
        initActionBarView("驳回线路");
        recyclerView= (RecyclerView) findViewById(R.id.bz_reject_route_recycler);
        tvCode= (TextView) findViewById(R.id.reim_reject_route_code);
        dispatchWorksBean= (BaoZhangRejectBean.DispatchWorksBean) getIntent().getSerializableExtra("dispatchWorksBean");
        tvCode.setText(dispatchWorksBean.getCode());
        // The adapter is given the bean's own route list. This keeps row positions in line with
        // the getRoutes().get(position) lookups in the click handler.
        loaddapter=new Loaddapter(dispatchWorksBean.getRoutes());
LinearLayoutManager linearLayoutManager=new LinearLayoutManager(mContext);
linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(loaddapter);
        loaddapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The numeric route id becomes a String by appending "" (for example 12 becomes
                // "12"), because the detail screen reads routeId as a string extra.
                BZ_ReimbersurmentRejectDetailActivity.onShow(mContext,dispatchWorksBean.getRoutes().get(position).getId()+"",dispatchWorksBean.getCode(),
                        dispatchWorksBean.getRoutes().get(position).getRouteFrom(),dispatchWorksBean.getRoutes().get(position).getRouteTo());
            }
        });
    }



    public static void onShow(Context context, BaoZhangRejectBean.DispatchWorksBean dispatchWorksBean) {
        Intent intent = new Intent(context, BZ_ReimbersementRejectListRoutActivity.class);
        intent.putExtra("dispatchWorksBean",dispatchWorksBean);
        context.startActivity(intent);
    }

    /**
     * Binds each route to one row, setting only its start and end place names.
     */
    class Loaddapter extends BaseQuickAdapter<BaoZhangRejectBean.DispatchWorksBean.RoutesBean,BaseViewHolder>{
        public  Loaddapter( List<BaoZhangRejectBean.DispatchWorksBean.RoutesBean>data){
            super(R.layout.bz_reim_up_location_items,data);
        }

        @Override
        protected void convert(BaseViewHolder helper, BaoZhangRejectBean.DispatchWorksBean.RoutesBean item) {
            helper.setText(R.id.bz_up_lac_start,item.getRouteFrom());
            helper.setText(R.id.bz_up_lac_end,item.getRouteTo());
        }

    }
}
