/*
 * Queries reimbursement forms for the id card passed by onShow over a chosen date range and lists
 * them with their dispatch works. The start and end fields are filled with a date one month ago
 * and the current time, and either can be changed through a year-month-day picker. The confirm
 * button shows a progress dialog and calls toSelect. toSelect posts the range on the io thread,
 * stores the parsed results in selectBeanList and, back on the main thread, binds a new
 * ReimConfirmAdapter to that field. Tapping a dispatch work opens its detail screen.
 */
package com.lorromex.stransapp.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.TimePickerView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorromex.stransapp.R;
import com.lorromex.stransapp.bean.BZSelectBean;
import com.lorromex.stransapp.bean.UserProfile;
import com.lorromex.stransapp.httphelper.HttpDatas;
import com.lorromex.stransapp.tools.BaseTools;
import com.lorromex.stransapp.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 报账查询
 */

public class BZ_ReimbursementSelectActivity extends BaseActivityManager implements View.OnClickListener {

    private RecyclerView recyclerView;

    private EditText etCode;
    private EditText etLoad;
    private EditText etIdCard;
    private TextView starttime;
    private TextView endTime;
    private Button btnConfirm;

    /**
     * A non-empty query replaces this. An empty query removes the adapter from the list view but
     * leaves this field set.
     */
    private ReimConfirmAdapter reimtAdapter;

    /**
     * toSelect writes this on the io thread and reads it on the main thread when the result
     * arrives. After an empty query it still holds the last non-empty result.
     */
    private List<BZSelectBean> selectBeanList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.bz_reim_select;
    }

    @Override
    public void initView() {

        initActionBarView("报账单查询");

        recyclerView = (RecyclerView) findViewById(R.id.reim_select_recyclerview);

        starttime = (TextView) findViewById(R.id.bz_reim_select_start);
        starttime.setOnClickListener(this);
        Calendar cal = Calendar.getInstance();
        //开始时间默认为一个月前
        cal.add(Calendar.MONTH,-1);
        // Both fields hold formatted date text that toSelect sends to the server exactly as
        // displayed.
        starttime.setText(Utils.formatDateTime(new Date(cal.getTimeInMillis())));
        endTime = (TextView) findViewById(R.id.bz_reim_select_end);
        endTime.setOnClickListener(this);
        Calendar end = Calendar.getInstance();
        endTime.setText(Utils.formatDateTime(new Date(end.getTimeInMillis())));
        btnConfirm = (Button) findViewById(R.id.bz_reim_select_confirm);
        btnConfirm.setOnClickListener(this);
    }

    /**
     * Unlike the reject list, this screen is started without asking for a result.
     */
    public static void onShow(Context context, String idcard){
        Intent intent = new Intent(context, BZ_ReimbursementSelectActivity.class);
        intent.putExtra("idcard", idcard);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bz_reim_select_confirm :  //确认
                disPlayProgress("请稍后...");
                toSelect();
                break;
            case R.id.bz_reim_select_start :
                showTime(starttime);
                break;
            case R.id.bz_reim_select_end :
                showTime(endTime);
                break;
        }
    }

    /**
     * The picker always opens at today's date, not at the date already in the field. It writes the
     * chosen date back in the "yyyy-MM-dd HH:mm:ss" pattern.
     */
    private void showTime(final TextView textView){
        /*
      *设置选择器
      */
        //时间
        TimePickerView pvTime = new TimePickerView.Builder(BZ_ReimbursementSelectActivity.this, new TimePickerView.OnTimeSelectListener() {

            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                textView.setText(getTime(date));
            }
        })
                .setType(new boolean[]{true, true, true, false, false, false})// 只显示年月日
                .setBackgroundId(0x66000000) //设置外部遮罩颜色
                .setTitleBgColor(Color.LTGRAY)
                .setCancelColor(getResources().getColor(R.color.blue_pro))
                .setSubmitColor(getResources().getColor(R.color.blue_pro))
                .build();
        pvTime.setDate(Calendar.getInstance());//注：根据需求来决定是否使用该方法
        pvTime.show();
    }

    /**
     * Builds a new formatter on each call, using the device's default time zone and locale.
     */
    private String getTime(Date date) {//可根据需要自行截取数据显示
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(date);
    }

    /**
     * Parses compact "yyyyMMdd" text and reformats it with Utils.getFormatDate. Empty or
     * unparseable input yields an empty string.
     */
    private String getTime(String time) {//可根据需要自行截取数据显示
        if (TextUtils.isEmpty(time)){
            return "";
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
            Date date = format.parse(time);
            return Utils.getFormatDate(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
    }


    /**
     * The dates are read from the TextViews on the io thread. An empty result clears the
     * previous rows from the screen.
     */
    public void toSelect() {
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                // Sends SELECTOFFLINEREIM with both date texts and the id card from the intent. A
                // status other than "Y" becomes an error with the server's msg, and a parse
                // failure becomes a generic error.
                String Cmd = "SELECTOFFLINEREIM";
                JSONObject pare = new JSONObject();
                try {
                    pare.put("startDate", ""+starttime.getText().toString());
                    pare.put("endDate", ""+endTime.getText().toString());
                    pare.put("idCard", getIntent().getStringExtra("idcard"));
                    String params = pare.toString();
                    String names = BaseTools.ToBaseString(UserProfile.did);
                    String pwds = BaseTools.ToBaseString(UserProfile.dpw);
                    String strings = HttpDatas.post(names, pwds, Cmd, params, mContext);

                    JSONObject obj = new JSONObject(strings);
                    if (BaseTools.getJSONStringSafe(obj, "status").equals("Y")) {
                        String resData = getJSONStringSafe(obj, "resData");
                        if (TextUtils.isEmpty(resData) || resData.equals("[]")) {
                            subscriber.onNext(null);
                        } else {
                            selectBeanList = BZSelectBean.getData(resData);
                            // The list's string form only marks the result as non-empty; the
                            // subscriber rebinds from the field, not from this value.
                            subscriber.onNext(selectBeanList.toString());
                        }
                    } else {
                        subscriber.onError(new Exception(obj.getString("msg")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    subscriber.onError(new JSONException("程序异常"));
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                dismissDialog();
                if (o == null){
                    recyclerView.setAdapter(null);
                    Toast.makeText(mContext, "没有数据", Toast.LENGTH_SHORT).show();
                }else {
                    // A new adapter and layout manager are created for every non-empty result
                    // instead of updating the old adapter.
                    reimtAdapter = new ReimConfirmAdapter(selectBeanList);
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(BZ_ReimbursementSelectActivity.this);
                    linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                    recyclerView.setLayoutManager(linearLayoutManager);
                    recyclerView.setAdapter(reimtAdapter);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // The dialog is dismissed here too, so a failed query does not leave it on screen.
                dismissDialog();
                onPostResultError(throwable);
            }
        });
    }


    /**
     * Each row shows one form: its code, creation time, remarks, total amount after a yuan sign,
     * and a nested list of its dispatch works.
     */
    class ReimConfirmAdapter extends BaseQuickAdapter<BZSelectBean, BaseViewHolder> {
        public ReimConfirmAdapter(List<BZSelectBean> data) {
            super(R.layout.bz_reim_confirm_list, data);
        }

        @Override
        protected void convert(final BaseViewHolder helper, final BZSelectBean item) {

            helper.setText(R.id.reim_list_confrim_codenumber, item.getCode());
            helper.setText(R.id.reim_list_confrim_time, "创建时间：" + Utils.formatDate(new Date(item.getCreateDate())));

            helper.setText(R.id.bz_list_confirm_discription, item.getRemarks());
            helper.setText(R.id.reim_list_confirm_allacount, "¥"+item.getTotalAmount());
            RecyclerView recyclerView = (RecyclerView) helper.getView(R.id.bz_list_confirm_loadRecycler);
            // A new inner adapter is set on each bind so that a recycled row shows only this
            // item's dispatch works.
            ReimtConItemdapter reimtAItemdapter = new ReimtConItemdapter(item.getDispatchWorks());
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(BZ_ReimbursementSelectActivity.this);
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setAdapter(reimtAItemdapter);

            reimtAItemdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    // The tapped position indexes the same dispatch works list that the inner
                    // adapter holds.
                    BZ_SelectDetailActivity.onShow(mContext,item.getDispatchWorks().get(position));
                }
            });
        }
    }

    class ReimtConItemdapter extends BaseQuickAdapter<BZSelectBean.DispatchWorksBean, BaseViewHolder> {
        public ReimtConItemdapter(List<BZSelectBean.DispatchWorksBean> data) {
            super(R.layout.reim_list_confirm_item, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, BZSelectBean.DispatchWorksBean item) {
            helper.setText(R.id.reim_list_confirm_items_load, item.getCode());
            // The column total is cut, not rounded, to at most two decimals. For 12.3456, four
            // digits follow the point, so it becomes "12.34"; 1.999 becomes "1.99"; 0.5 has one
            // decimal and stays "0.5".
            double columnAmount = item.getColumnTotal();
            String mount = String.valueOf(columnAmount);
            //金额最多保留两位小数显示
            if (mount.length()-1-mount.toString().indexOf(".")>2){
                mount = mount.substring(0,mount.indexOf(".")+3);
                helper.setText(R.id.reim_list_confirm_items_acount, "¥"+mount);
            }

            // A value starting with "0" has its text set here only when its second character is
            // not a point. The check below sets the same text again for any value left with two or
            // fewer decimals.
            if (mount.startsWith("0")&&mount.trim().length()>1) {
                if (!mount.substring(1,2).equals(".")) {
                    helper.setText(R.id.reim_list_confirm_items_acount, "¥"+mount);
                }
            }

            if (mount.length()-1-mount.toString().indexOf(".")<=2) {
                helper.setText(R.id.reim_list_confirm_items_acount, "¥"+mount);
            }
        }
    }

    class ReimSelectAdapter extends BaseQuickAdapter<ReimSelectBean, BaseViewHolder> {
        public ReimSelectAdapter(int layoutResId, List<ReimSelectBean> data) {
            super(R.layout.bz_reim_select_items, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, ReimSelectBean item) {

        }
    }


    class ReimSelectBean{
    }

}
