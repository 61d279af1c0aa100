/*
 * Shows a read-only breakdown of one dispatch work item passed in through the launching intent.
 * onShow puts a serializable DispatchWorksBean under the key "dispatchWorksBean", and initView
 * reads it back to show its code and a yuan total rounded to two decimals. initView also hands the
 * bean's column amounts to an outer vertical list. Each outer row shows a title and amount and
 * builds its own nested vertical list of detail entries. Detail rows hide their second-amount
 * section and show a single amount with a money icon.
 */
package com.lorromex.stransapp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorromex.stransapp.R;
import com.lorromex.stransapp.bean.BZSelectBean;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

public class BZ_SelectDetailActivity extends BaseActivityManager {

    private RecyclerView recyclerView;
    /**
     * Comes only from the intent extra; initView uses it without a null check, so the activity
     * must be launched with that extra, as onShow does.
     */
    private BZSelectBean.DispatchWorksBean dispatchWorksBean;
    private TextView tvCode;
    private TextView tvAcount;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView runs only after super.onCreate returns, so any setup the base class does comes
        // before the view lookups below.
        initView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.bz_select_detail;
    }

    @Override
    public void initView() {
        initActionBarView("明细");
        recyclerView = (RecyclerView) findViewById(R.id.reim_select_detail_recyclerview);
        // The key must match the one onShow writes; a missing extra gives null here and the next
        // line then throws.
        dispatchWorksBean = (BZSelectBean.DispatchWorksBean)
                getIntent().getSerializableExtra("dispatchWorksBean");
        DetailAdapter detailAdapter = new DetailAdapter(dispatchWorksBean.getColumnAmounts());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL); // 设置 recyclerview 布局方式为竖直
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(detailAdapter);
        tvCode = (TextView) findViewById(R.id.reim_select_detail_code);
        tvCode.setText(dispatchWorksBean.getCode());
        tvAcount = (TextView) findViewById(R.id.reim_select_detail_allacount);
        // The total is summed from the column amounts rather than read from a stored field,
        // so it always matches the rows the adapter shows.
        double acount = dispatchWorksBean.getColumnTotal();
        // BigDecimal.valueOf goes through the double's shortest decimal string, so 12.345 becomes
        // scale 3 rather than a long binary expansion.
        BigDecimal amount = BigDecimal.valueOf(acount);
        // Keeps at most two digits after the decimal point; for example, 12.5 stays "12.5".
        if (amount.scale() > 2) {
            // HALF_UP rounds a trailing 5 away from zero, so 12.345 becomes 12.35 and 0.125
            // becomes 0.13.
            amount = amount.setScale(2, RoundingMode.HALF_UP);
        }
        // toPlainString avoids exponent form; a total of 1.0E7 prints as "10000000.0" instead of
        // "1.0E+7".
        String mount = amount.toPlainString();

        if (mount.startsWith("0") && mount.trim().length()>1) {
            mount.substring(1, 2).equals(".");
        }
        tvAcount.setText("¥"+mount);
    }

    public static void onShow(Context context, BZSelectBean.DispatchWorksBean dispatchWorksBean) {
        Intent intent = new Intent(context, BZ_SelectDetailActivity.class);
        intent.putExtra("dispatchWorksBean", dispatchWorksBean);
        context.startActivity(intent);
    }

    /**
     * Inner rather than static so it can use the activity as the context for nested layout
     * managers and resources.
     */
    class DetailAdapter extends BaseQuickAdapter<BZSelectBean.DispatchWorksBean.ColumnAmountsBean, BaseViewHolder> {

        public DetailAdapter(List<BZSelectBean.DispatchWorksBean.ColumnAmountsBean> data) {
            super(R.layout.bz_reim_confrim_detial_list, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, BZSelectBean.DispatchWorksBean.ColumnAmountsBean item) {
            helper.setText(R.id.reim_confirm_detail_lise_begin, item.getColumnTitle());
            helper.setText(R.id.reim_confirm_detail_lise_acount, "¥" + item.getColumnAmount());
            // Rows are recycled, so every bind installs a fresh adapter and layout manager that
            // hold the current item's detail list, replacing whatever the recycled view showed
            // before.
            RecyclerView recyclerView = (RecyclerView) helper.getView(R.id.reim_confirm_detail_lise_recycler);
            DetailItemAdapter reimtAItemdapter = new DetailItemAdapter(item.getColumnDetails());
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(BZ_SelectDetailActivity.this);
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL); // 设置 recyclerview 布局方式为竖直
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setAdapter(reimtAItemdapter);
        }
    }

    class DetailItemAdapter extends BaseQuickAdapter<BZSelectBean.DispatchWorksBean.ColumnAmountsBean.ColumnDetailsBean, BaseViewHolder> {

        public DetailItemAdapter(List<BZSelectBean.DispatchWorksBean.ColumnAmountsBean.ColumnDetailsBean> data) {
            super(R.layout.bz_reim_confrim_detial_list_item, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, BZSelectBean.DispatchWorksBean.ColumnAmountsBean.ColumnDetailsBean item) {
            helper.setText(R.id.bz_reim_confrim_detail_list_item_firm, "¥" + item.getDatailAmount());
            LinearLayout linearLayout = (LinearLayout) helper.getView(R.id.bz_reim_confrim_detail_list_item_walayout);
            // Hidden on this screen, which leaves only the one amount per detail; the confirmation
            // screen fills this section with the applied-for amount instead.
            linearLayout.setVisibility(View.GONE);
            helper.setText(R.id.bz_reim_confrim_detail_list_item_title, item.getDetailTitle());
            ImageView imageView = (ImageView) helper.getView(R.id.bz_reim_confrim_detail_list_item_pic);
            // Every detail row gets the same money icon as its background, whatever the entry.
            imageView.setBackground(getResources().getDrawable(R.mipmap.bz_money));
        }
    }
}
