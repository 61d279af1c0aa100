/*
 * Shows the user's past tasks for a date range as a paged list with pull-to-refresh and load-more.
 * The start and end fields hold "yyyy-MM-dd HH:mm:ss" text, and that text is sent to the server as
 * it stands. The three radio buttons fill the fields with the last 7, 30 or 90 days, and the
 * pickers set them by hand. The select button, a refresh gesture, a radio change or a result from
 * another screen each restart the query from page one. GetJobs fetches one page on an io thread,
 * then on the main thread appends it to mList, which the adapter displays, and advances pageNum.
 */
package com.lorromex.stransapp.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.TimePickerView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lorromex.stransapp.R;
import com.lorromex.stransapp.activity.HistoryDetailActivity;
import com.lorromex.stransapp.activity.SecondDetailActivity;
import com.lorromex.stransapp.adapter.HistroyAdapter;
import com.lorromex.stransapp.bean.HistroyBean;
import com.lorromex.stransapp.bean.UserProfile;
import com.lorromex.stransapp.httphelper.HttpDatas;
import com.lorromex.stransapp.tools.BaseTools;
import com.lorromex.stransapp.tools.ColaProgress;
import com.lorromex.stransapp.wiget.ActionBarView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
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

public class fragment2 extends Fragment implements View.OnClickListener{
    ActionBarView mActionBarView;
    View view;
    private RecyclerView recyclerView;

    private TextView tvStartTime;
    private TextView tvEndTime;
    private Button btnSelect;
    private TextView acount;
    /**
     * 1-based page index sent with each request. It is reset to 1 before a new query and
     * incremented after each successful page, so load-more asks for the next page.
     */
    private int pageNum = 1;
    /**
     * Requested page size, sent as the rowNum parameter.
     */
    private int rowNum = 20;

    private RadioGroup radioGroup;
    private RadioButton radioButton1;
    private RadioButton radioButton2;
    private RadioButton radioButton3;

    private HistroyAdapter histroyAdapter;
    private SmartRefreshLayout smartRefreshLayout;
    /**
     * Rows shown by histroyAdapter. The adapter is given this same list object, and the list is
     * only cleared or appended to, never reassigned.
     */
    List<HistroyBean> mList =new ArrayList<>();
    private boolean RefreshOrLoad=true; // true 刷新    false 加载
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment2,container,false);
        mActionBarView=view.findViewById(R.id.title);
        recyclerView = view.findViewById(R.id.histroy_listhistory);
        tvStartTime = view.findViewById(R.id.histroy_begin_time);
        tvEndTime = view.findViewById(R.id.histroy_end_time);
        btnSelect = view.findViewById(R.id.histroy_selects);
        acount = view.findViewById(R.id.histroy_acount);
        radioGroup = view.findViewById(R.id.history_radio_group);
        radioButton1 = view.findViewById(R.id.history_radio1);
        // The first radio button is checked in the layout, so checking it again in
        // onActivityCreated changes nothing and starts no second 7-day query.
        radioButton2 = view.findViewById(R.id.history_radio2);
        radioButton3 = view.findViewById(R.id.history_radio3);
        smartRefreshLayout = view.findViewById(R.id.history_refresh);

        // Only the two time fields and the select button use this fragment's onClick; the radio
        // group gets its own listener in onActivityCreated.
        tvStartTime.setOnClickListener(this);
        tvEndTime.setOnClickListener(this);
        btnSelect.setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // initView must run before the first query, because the result handlers notify
        // histroyAdapter and finish smartRefreshLayout, and both are set up there.
        initView();

        // The default range ends at the current time and starts at midnight seven days earlier.
        final Calendar calendarnoe = Calendar.getInstance();
        tvEndTime.setText(getTimeNow(calendarnoe.getTime()));
        Calendar calendar = Calendar.getInstance();
        // DAY_OF_MONTH can drop below 1 here. The lenient Calendar then rolls it back into the
        // previous month: for example, day 3 minus 7 gives -4, which becomes a day near the end of
        // the prior month.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH)-7);
        tvStartTime.setText(getTime(calendar.getTime()));
        disPlayProgress2("正在查询...");
        // This runs before the radio listener is set; it is the one query of the default 7-day
        // range.
        GetJobs(tvStartTime.getText().toString(),tvEndTime.getText().toString());

        radioGroup.setOnCheckedChangeListener(radiogroupListener);
        // radio1 is already checked (in the layout), so this calls no listener; a check that did
        // would call it twice (RadioGroup.check), each time clearing the list and querying again
        // while this first query is still running, and the rows would show up to three times.
        radioGroup.check(R.id.history_radio1);
    }

    public void initView(){

        initActionBarView("历史任务",false);

        histroyAdapter=new HistroyAdapter(mList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(histroyAdapter);
        histroyAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener(){

            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                // A type of "OL" opens SecondDetailActivity with the raw id; any other type opens
                // HistoryDetailActivity with the id as a string.
                if(mList.get(position).getType().equals("OL")){
                    SecondDetailActivity.onShow(getActivity(),mList.get(position).getId());
                }else{
                    HistoryDetailActivity.onShow(getActivity(),mList.get(position).getId()+"");
                }
            }
        });
        smartRefreshLayout.setReboundDuration(300);
        smartRefreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()));
        smartRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Load-more keeps pageNum and the list, so the request fetches the page after the
                // last successful one and appends it.
                RefreshOrLoad=false;
                disPlayProgress2("正在查询...");
                GetJobs(tvStartTime.getText().toString(),tvEndTime.getText().toString());
            }

            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Refresh restarts at page one and clears the rows before the request, so the old
                // rows disappear at once instead of being merged with the new ones.
                RefreshOrLoad=true;
                pageNum=1;
                mList.clear();
                histroyAdapter.notifyDataSetChanged();
                disPlayProgress2("正在查询...");
                GetJobs(tvStartTime.getText().toString(),tvEndTime.getText().toString());
            }
        });

    }

        /**
         * Each button rebuilds the range from the current time: the end is now and the start is
         * midnight 7, 30 or 90 days earlier. The list is then emptied and page one of that range
         * is fetched. RefreshOrLoad is left unchanged, so the last pull gesture decides whether
         * the finished request ends a refresh or a load-more.
         */
        RadioGroup.OnCheckedChangeListener radiogroupListener = new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {
                    case R.id.history_radio1:
                        // Stops any nested scroll on the list before its rows are removed.
                        recyclerView.stopNestedScroll();
                        pageNum=1;
                        mList.clear();
                        histroyAdapter.notifyDataSetChanged();
                        final Calendar calendarnoe7 = Calendar.getInstance();
                        tvEndTime.setText(getTimeNow(calendarnoe7.getTime()));
                        Calendar calendar7 = Calendar.getInstance();
                        calendar7.set(Calendar.DAY_OF_MONTH, calendar7.get(Calendar.DAY_OF_MONTH)-7);
                        tvStartTime.setText(getTime(calendar7.getTime()));
                        disPlayProgress2("正在查询...");
                        GetJobs(tvStartTime.getText().toString(),tvEndTime.getText().toString());
                        break;
                    case R.id.history_radio2:
                        recyclerView.stopNestedScroll();
                        pageNum=1;
                        mList.clear();
                        histroyAdapter.notifyDataSetChanged();
                        final Calendar calendarnoe30 = Calendar.getInstance();
                        tvEndTime.setText(getTimeNow(calendarnoe30.getTime()));
                        Calendar calendar30 = Calendar.getInstance();
                        calendar30.set(Calendar.DAY_OF_MONTH, calendar30.get(Calendar.DAY_OF_MONTH)-30);
                        tvStartTime.setText(getTime(calendar30.getTime()));
                        disPlayProgress2("正在查询...");
                        GetJobs(tvStartTime.getText().toString(),tvEndTime.getText().toString());
                        break;
                    case R.id.history_radio3:
                        recyclerView.stopNestedScroll();
                        pageNum=1;
                        mList.clear();
                        histroyAdapter.notifyDataSetChanged();
                        final Calendar calendarnoe90 = Calendar.getInstance();
                        tvEndTime.setText(getTimeNow(calendarnoe90.getTime()));
                        Calendar calendar90 = Calendar.getInstance();
                        calendar90.set(Calendar.DAY_OF_MONTH, calendar90.get(Calendar.DAY_OF_MONTH)-90);
                        tvStartTime.setText(getTime(calendar90.getTime()));
                        disPlayProgress2("正在查询...");
                        GetJobs(tvStartTime.getText().toString(),tvEndTime.getText().toString());
                        break;
                }
            }
        };

    @Override
    public void onClick(View view) {
        switch (view.getId()){

            case R.id.histroy_begin_time:
                showTime(tvStartTime,true);
                break;
            case R.id.histroy_end_time:
                showTime(tvEndTime,false);
                break;
            case R.id.histroy_selects:
                // stringToTime reads only the yyyy-MM-dd part, so this compares whole days. The
                // end day must be later than the start day, and a range inside a single day is
                // refused with the toast. A field that cannot be parsed counts as 0.
                if(stringToTime(tvEndTime.getText().toString())>stringToTime(tvStartTime.getText().toString())){
                    pageNum=1;
                    mList.clear();
                    histroyAdapter.notifyDataSetChanged();
                    disPlayProgress2("加载中...");
                    GetJobs(tvStartTime.getText().toString(),tvEndTime.getText().toString());
                }else{
                    Toast.makeText(getActivity(),"开始时间要小于结束时间",Toast.LENGTH_SHORT).show();

                }
                break;

        }
    }

    /**
     * The request runs on the io thread and collects the page; it is appended to mList, which the
     * adapter also reads, on the main thread before the adapter is notified. pageNum is read when the
     * request is built and advanced only on success.
     */
    public void GetJobs(final String starttime, final String endtime){

        // Filled on the io thread and read on the main thread only after onNext, so mList itself
        // is changed only on the main thread.
        final List<HistroyBean> page = new ArrayList<>();
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                String Cmd = "NEWHISTORYTASK";
                JSONObject son=new JSONObject();
                String strings;
                try {
                    // All four values are sent as strings; the dates are the field texts exactly
                    // as displayed.
                    son.put("pageNum", pageNum+"");
                    son.put("rowNum", rowNum+"");
                    son.put("startDate", starttime);
                    son.put("endDate", endtime);
                    String params=son.toString();
                    // The credentials stored in UserProfile pass through BaseTools.ToBaseString
                    // before the post.
                    String names = BaseTools.ToBaseString(UserProfile.did);
                    String pwds =BaseTools.ToBaseString(UserProfile.dpw);
                    strings= HttpDatas.post(names,pwds , Cmd,params,getActivity());
                    JSONObject jb=new JSONObject(strings);
                    // A status of "Y" means success, and the rows come in resData. Any other
                    // status turns the server's msg into the error text shown in a toast.
                    if (jb.getString("status").equals("Y")) {
                        final String resData = jb.getString("resData");
                        // Results are appended rather than replaced, so every caller that starts a
                        // new query must clear mList first and reset pageNum.
                        page.addAll(HistroyBean.getData(resData));
                        subscriber.onNext(resData);
                    } else {
                        subscriber.onError(new Exception(jb.getString("msg")));
                    }

                } catch (JSONException e) {
                    // A reply that is not valid JSON, or that lacks a field read here, ends in the
                    // error handler with a generic message.
                    subscriber.onError(new Exception("请求失败"));
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object object) {
                        mList.addAll(page);
                        // The counter shows how many rows have been loaded so far across all
                        // pages, not a total reported by the server.
                        if(mList!=null && mList.size()!=0){
                            acount.setText(mList.size()+"");
                        }else{
                            acount.setText(0+"");
                        }
                        // an empty page ("[]" or shorter) means there is nothing more to load
                        if(object==null || TextUtils.isEmpty(object.toString()) || object.toString().length()<=2){
                            // Marks the list as exhausted, so load-more stays off until a later
                            // non-empty page calls setNoMoreData(false).
                            smartRefreshLayout.finishLoadMoreWithNoMoreData();
                        }else{
                            smartRefreshLayout.setNoMoreData(false);
                        }
                        // pageNum advances on every success, empty pages included.
                        pageNum++;
                        finishRefresh();
                        histroyAdapter.notifyDataSetChanged();//notifyDataSetChanged()重新刷新整个布局
                        dismissDialog();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A failure is reported to the layout as an unsuccessful refresh or
                        // load-more, chosen by the last gesture. pageNum and mList are left as
                        // they were, so a retry asks for the same page again.
                        if (RefreshOrLoad) {
                            smartRefreshLayout.finishRefresh(false);

                        } else {
                            smartRefreshLayout.finishLoadMore(false);

                        }
                        finishRefresh();
                        Toast.makeText(getContext(), throwable.getMessage(), Toast.LENGTH_SHORT).show();
                        dismissDialog();
                    }
                });

    }

    /**
     * Ends the refresh or the load-more animation, depending on which one the last gesture started
     * according to RefreshOrLoad.
     */
    public void finishRefresh(){
        if(RefreshOrLoad){
            smartRefreshLayout.finishRefresh();
        }else{
            smartRefreshLayout.finishLoadMore();
        }
    }

    /**
     * Opens a picker that shows only year, month and day, starting at today. A choice that would
     * put the start on or after the end, or the end on or before the start, is refused with a
     * toast and leaves the field unchanged.
     */
    private void showTime(final TextView textView, final boolean isstart){
        TimePickerView pvTime1 = new TimePickerView.Builder(getActivity(), new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                if(isstart){
                    // The other field is compared by its day at midnight, because stringToTime
                    // ignores the time part. An empty field skips the check.
                    if(!TextUtils.isEmpty(tvEndTime.getText().toString()) && date.getTime()>=stringToTime(tvEndTime.getText().toString())){
                        Toast.makeText(getActivity(),"开始时间必须小于结束时间",Toast.LENGTH_SHORT).show();
                        return;
                    }
                }else{

                    if(!TextUtils.isEmpty(tvStartTime.getText().toString()) && date.getTime()<=stringToTime(tvStartTime.getText().toString())){
                        Toast.makeText(getActivity(),"结束时间必须大于开始时间",Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // clearCheck runs with the listener detached, so no radio stays checked for a
                // hand-picked range and the listener sees no change. Pressing the same radio later
                // then counts as a change and queries again. The hand-picked range is fetched only
                // when the select button is pressed.
                radioGroup.setOnCheckedChangeListener(null);//清除默认监听
                radioGroup.clearCheck();
                radioGroup.setOnCheckedChangeListener(radiogroupListener);
                // The start snaps to 00:00:00 and the end to 23:59:59 of the picked day, so both
                // days are included in full.
                textView.setText(isstart ? getTime(date) : new SimpleDateFormat("yyyy-MM-dd").format(date)+" 23:59:59");
            }
        }).setType(new boolean[]{true, true, true, false, false, false})
                .build();

        Calendar calendar = Calendar.getInstance();//获取当前时间，作为doalog的详细时间的初始时间
        pvTime1.setDate(calendar);
        pvTime1.show();
    }

    /**
     * 格式化时间
     */
    private String getTime(Date date) {
        // Gives "yyyy-MM-dd 00:00:00" for the day of the given date, whatever its time of day;
        // used for range starts.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date)+" 00:00:00";
    }

    /**
     * 格式化时间
     */
    private String getTimeNow(Date date) {
        // Full timestamp down to the second, used as the range end when a preset is chosen.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(date);
    }

    /**
     * 日期格式字符串转换成时间戳
     * @param user_time 字符串日期
     */
    public static long stringToTime(String user_time) {
        // Returns 0 when the text cannot be parsed, for example an empty field. The pattern has no
        // time part, and parse reads only the leading date, so "... 00:00:00" and "... 23:59:59"
        // on the same day give the same value.
        long l =0;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date d;
        try{
            d = sdf.parse(user_time);
            l = d.getTime();
        } catch (ParseException e) {
        }
        return l;
    }

    /**
     * The dialog opened by the latest query, kept so that the next query or a result handler can
     * close it.
     */
    ColaProgress progressDialog;

    public void dismissDialog() {

        // The field is null until the first query. The reference is kept after dismiss, so a later
        // call dismisses the same dialog again.
        if (progressDialog != null) {
            progressDialog.dismiss();

        }
    }

    public void disPlayProgress2(String content) {
        // Any earlier dialog is dismissed first, so only one stays referenced.
        dismissDialog();
        progressDialog = ColaProgress.show(getActivity(), content, true, false, null);
    }

    /**
     * actionbar 返回按钮
     */
    public void initActionBarView(String title,boolean isBackBt) {
        // Only the title is always set; the left-button listener is attached only when isBackBt is
        // true, and this screen passes false.
        mActionBarView.setTitle(title);
        if (isBackBt)
            mActionBarView.setLeftImg(new ActionBarView.OnLeftButtonClickListener() {
                @Override
                public void onClick(View button) {
                }
            });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 10 together with result code 100 is handled. When the isresh extra is
        // true, the list reloads from page one for the current range; otherwise nothing changes.
        if(requestCode==10 && resultCode==100){
            boolean resh=data.getBooleanExtra("isresh",false);
            if(resh){
                pageNum=1;
                mList.clear();
                histroyAdapter.notifyDataSetChanged();
                disPlayProgress2("加载中...");
                GetJobs(tvStartTime.getText().toString(),tvEndTime.getText().toString());
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
