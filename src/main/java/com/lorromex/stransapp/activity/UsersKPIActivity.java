/*
 * Shows a user performance screen. On creation it looks up its views, shows a progress dialog and
 * fetches KPI figures from the server on an io thread. It then fills a five-row list and a set of
 * rank and percentage text views on the main thread. The three JSON strings the server returns are
 * kept in fields between the background step and the main-thread step. The area and time buttons
 * open popups that dim the window while they are open, and the undeclared row opens another
 * screen.
 */
package com.lorromex.stransapp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lorromex.stransapp.R;
import com.lorromex.stransapp.bean.TransFerReasonBean;
import com.lorromex.stransapp.bean.UserProfile;
import com.lorromex.stransapp.httphelper.HttpDatas;
import com.lorromex.stransapp.tools.BaseTools;
import com.lorromex.stransapp.wiget.ScrollWithListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class UsersKPIActivity extends BaseActivityManager implements View.OnClickListener{

    Button btnArea,btnTime;
    TextView tvOwnCompany,tvOwnCompanyRanking,tvAllCompany,tvAllCompanyRanking,
            tvTotal,tvPhto,tvSubCar,tvEffictivOwn,tvEffictivOwnall,tvEffictivComp,tvEffictivCompAll,tvEffictivPencent;
    /**
     * Shared by both popups. Each show call replaces it, and the dismiss and item listeners read
     * this field rather than a local, so they act on the most recently created popup.
     */
    PopupWindow mPopupwindow;

    ScrollWithListView listView;
    KpiAdapter kpiAdapter;
    LinearLayout undeclaredLine;//未申报

    /**
     * Raw JSON text of the check, validUsage and validTransport objects from resData. They are
     * written on the io thread in getKPI and parsed again on the main thread in its success
     * callback.
     */
    String  checkMsg,validUsage,validTransport;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView looks views up by id, so it is called only after the superclass onCreate has
        // run.
        initView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.user_kpi;
    }

    @Override
    public void initView() {
        initActionBarView("用户绩效");

        listView = (ScrollWithListView)findViewById(R.id.kpi_effective_listview);
        undeclaredLine = (LinearLayout) findViewById(R.id.kpi_undeclared_lay);
        undeclaredLine.setOnClickListener(this);

        btnArea = (Button) findViewById(R.id.kpi_area);
        btnArea.setOnClickListener(this);
        btnTime = (Button) findViewById(R.id.kpi_time);
        btnTime.setOnClickListener(this);

        tvOwnCompany = (TextView) findViewById(R.id.kpi_owncompany);
        tvOwnCompanyRanking = (TextView) findViewById(R.id.kpi_owncompany_ranking);
        tvAllCompany  = (TextView) findViewById(R.id.kpi_allcompany);
        tvAllCompanyRanking = (TextView) findViewById(R.id.kpi_allcompany_ranking);
        tvTotal = (TextView) findViewById(R.id.kpi_total);
        tvPhto = (TextView) findViewById(R.id.kpi_photographingRate);
        tvSubCar = (TextView) findViewById(R.id.kpi_checkFailed);
        tvEffictivOwn = (TextView) findViewById(R.id.effictiv_own);
        tvEffictivOwnall = (TextView) findViewById(R.id.effictiv_ownall);
        tvEffictivComp = (TextView) findViewById(R.id.effictiv_comp);
        tvEffictivCompAll = (TextView) findViewById(R.id.effictiv_comp_all);
        tvEffictivPencent = (TextView) findViewById(R.id.effictiv_pencent);

        // The dialog opened here is closed by dismissDialog in both the success and the error
        // callback of getKPI.
        disPlayProgress("请稍后...");
        getKPI("","","","");
    }

    /**
     * Static launcher, so any caller holding a Context can open this screen without building the
     * Intent itself.
     */
    public static void onShow(Context context){
        Intent intent = new Intent(context,UsersKPIActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.kpi_undeclared_lay:
                KpiUndeclaredActivity.onShow(mContext);
                break;
            case R.id.kpi_area:
                // The area choices are rebuilt on each click; each pairs a code string with the
                // display name that ends up on the button.
                List<TransFerReasonBean> transFerReasonBeans = new ArrayList<>();
                transFerReasonBeans.add(new TransFerReasonBean("2","华东一区"));
                transFerReasonBeans.add(new TransFerReasonBean("3","华东二区"));
                transFerReasonBeans.add(new TransFerReasonBean("4","华东三区"));
                showAreaPop(transFerReasonBeans,btnArea);
                break;
            case R.id.kpi_time:
                showTimePop();
                break;
        }
    }
    /**
     * Opens a full-width popup at the bottom of the window listing the given areas. Tapping one
     * writes its name onto the given button, closes the popup and restores full window opacity.
     */
    private void showAreaPop(final List<TransFerReasonBean> list, final Button button) {
        // Dims the window to half opacity while the popup is visible; both the item click and the
        // dismiss listener set it back to 1.0.
        backgroundAlpha(0.5f);
        View contentView = LayoutInflater.from(this).inflate(R.layout.popup_customer_select, null);
        // The final true makes the popup focusable, so it takes touch and key input ahead of the
        // activity.
        mPopupwindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupwindow.setContentView(contentView);
        ListView listView = (ListView) contentView.findViewById(R.id.rv_items);
        TextView tv_title = (TextView) contentView.findViewById(R.id.tv_title);
        tv_title.setText("选择分区");
        AreaAdapter areaAdapter = new AreaAdapter(list, this);
        listView.setAdapter(areaAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                button.setText(list.get(position).getName());
                mPopupwindow.dismiss();
                backgroundAlpha(1.0f);
            }
        });
        mPopupwindow.setOutsideTouchable(true);//setOutsideTouchable(true)点击PopupWindow之外的地方，将会隐藏PopupWindow
        // Covers closing by an outside touch or the back key, where the item listener does not
        // run.
        mPopupwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1.0f);
            }
        });
        mPopupwindow.showAtLocation(contentView, Gravity.BOTTOM,0,0);
    }
    /**
     * Shows the time popup anchored under the time button. It dims the window the same way as the
     * area popup and restores opacity when dismissed.
     */
    private void showTimePop(){
        backgroundAlpha(0.5f);
        View contentView = LayoutInflater.from(this).inflate(R.layout.kpi_time_layout, null);
        mPopupwindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupwindow.setContentView(contentView);
        mPopupwindow.setOutsideTouchable(true);//setOutsideTouchable(true)点击PopupWindow之外的地方，将会隐藏PopupWindow


        mPopupwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mPopupwindow.dismiss();
                backgroundAlpha(1.0f);
            }
        });
        mPopupwindow.showAsDropDown(findViewById(R.id.kpi_time),0,0,0);
    }

    /**
     * Changes the alpha of this activity's whole window; 0.5f dims it behind a popup and 1.0f
     * makes it fully opaque again.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    /**
     * One row of the effective-usage list: a stage label and its percentage as text, stored
     * without the percent sign.
     */
    class KPIBean{
        String name,pecent;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPecent() {
            return pecent;
        }

        public void setPecent(String pecent) {
            this.pecent = pecent;
        }

        public KPIBean(String name, String pecent) {
            this.name = name;
            this.pecent = pecent;
        }
    }

    /**
     * Adapter for the effective-usage list; it reuses row views through a ViewHolder stored in
     * each view's tag.
     */
    public class KpiAdapter extends BaseAdapter{
        List<KPIBean> list;

        public KpiAdapter(List<KPIBean> list) {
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
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // A row view is inflated only when no recycled view is supplied; otherwise the holder
            // saved in its tag avoids repeated findViewById calls.
            if(view==null){
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(mContext).inflate(R.layout.kpi_effective_items,null);
                viewHolder.name = (TextView) view.findViewById(R.id.effective_name);
                viewHolder.pencent = (TextView) view.findViewById(R.id.effective_pencent);
                view.setTag(viewHolder);
            }else {
                viewHolder = (ViewHolder) view.getTag();
            }
            KPIBean kpiBean = list.get(i);
            viewHolder.name.setText(kpiBean.getName());
            // The percent sign is appended here, so a stored value of "85" displays as "85%".
            viewHolder.pencent.setText(kpiBean.getPecent()+"%");
            return view;
        }
        class ViewHolder{
            TextView name,pencent;
        }
    }

    /**
     * Loads the KPI data (check, validUsage, validTransport) from the server's resData
     * and fills the views on the main thread.
     */
    public void getKPI(final  String areaCode,final  String procinceCode
            ,final String beginTime,final String endTime){
        // The body below runs on an io thread because of subscribeOn, and its result is delivered
        // on the main thread because of observeOn.
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                String tag = "GETKPI";
                // The request body is an empty JSON object, so postContent is "{}".
                JSONObject packet = new JSONObject();
                try {
                    String postContent = packet.toString();
                    // getUserInfo runs before UserProfile.did and UserProfile.dpw are read. Those
                    // values are then passed through ToBaseString and sent as the first two
                    // arguments of HttpDatas.post.
                    BaseTools.getUserInfo(mContext);
                    String userTestId = BaseTools.ToBaseString(UserProfile.did);
                    String userTestPwd = BaseTools.ToBaseString(UserProfile.dpw);
                    String serverReturn = HttpDatas.post(userTestId, userTestPwd, tag, postContent,mContext);
                    JSONObject returnJason = new JSONObject(serverReturn);
                    String status = BaseTools.getJSONStringSafe(returnJason, "status");
                    // Only a status of "Y" counts as success; any other value becomes an error
                    // carrying the server's msg text, which the error callback shows in a toast.
                    if (status.equals("Y")){
                        String resDate = BaseTools.getJSONStringSafe(returnJason, "resData");
                        JSONObject jsonObject = new JSONObject(resDate);
                        // getString throws if a key is absent. That exception lands in the catch
                        // below, which reports an error instead of calling onNext.
                        checkMsg = jsonObject.getString("check");
                        validUsage = jsonObject.getString("validUsage");
                        validTransport = jsonObject.getString("validTransport");
                        // onNext carries no value; the results reach the main thread through the
                        // three fields instead.
                        subscriber.onNext(null);
                    } else {
                        subscriber.onError(new Exception(
                                returnJason.getString("msg")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // The caught exception is replaced, so the toast shows the fixed message
                    // passed here rather than the parse detail.
                    subscriber.onError(new JSONException("程序异常"));
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        dismissDialog();
                        // Five rows in fixed order are built from the validUsage keys jie, shou,
                        // chu, tu and dao. A missing key throws and skips everything after it in
                        // this block.
                        List<KPIBean> list = new ArrayList<>();
                        try {
                            JSONObject jsonObject = new JSONObject(validUsage);
                            list.add(new KPIBean("接单",jsonObject.getString("jie")+""));
                            list.add(new KPIBean("收车",jsonObject.getString("shou")+""));
                            list.add(new KPIBean("出发",jsonObject.getString("chu")+""));
                            list.add(new KPIBean("在途",jsonObject.getString("tu")+""));
                            list.add(new KPIBean("交车",jsonObject.getString("dao")+""));
                            kpiAdapter = new KpiAdapter(list);
                            listView.setAdapter(kpiAdapter);
                            // Each empty lookup falls back to a default: "0" for counts, and "0"
                            // inside the rank text. For example, an ownRanking of "3" shows "第 3
                            // 名" and an empty one shows "第 0 名".
                            tvOwnCompany.setText(getJSONStringSafe(jsonObject,"ownDefeatPeople").equals("")?"0":getJSONStringSafe(jsonObject,"ownDefeatPeople"));
                            tvOwnCompanyRanking.setText("第 "+(getJSONStringSafe(jsonObject,"ownRanking").equals("")?"0":getJSONStringSafe(jsonObject,"ownRanking"))+" 名");

                            tvAllCompany .setText(getJSONStringSafe(jsonObject,"allDefeatPeople").equals("")?"0":getJSONStringSafe(jsonObject,"allDefeatPeople"));
                            tvAllCompanyRanking.setText("第 "+(getJSONStringSafe(jsonObject,"allRanking").equals("")?"0":getJSONStringSafe(jsonObject,"allRanking"))+" 名");

                            // A total of "72" shows as "72%"; an empty value shows "0%".
                            tvTotal.setText((getJSONStringSafe(jsonObject,"total").equals("")?"0%":getJSONStringSafe(jsonObject,"total")+"%"));

                            JSONObject object = new JSONObject(checkMsg);
                            tvPhto.setText(getJSONStringSafe(object,"PhotographingRate").equals("")?"0%":getJSONStringSafe(object,"PhotographingRate"));
                            tvSubCar.setText((getJSONStringSafe(object,"checkFailed").equals("")?"0":getJSONStringSafe(object,"checkFailed")));

                            // Transport figures are parsed from the third stored string and use
                            // the same empty-value checks as the fields above.
                            JSONObject object2 = new JSONObject(validTransport);
                            tvEffictivPencent.setText((getJSONStringSafe(object2,"transportValid").equals("")?"0%":getJSONStringSafe(object2,"transportValid")+"%"));
                            tvEffictivOwn.setText(getJSONStringSafe(object2,"ownDefeatPeopleTransport").equals("")?"0":getJSONStringSafe(object2,"ownDefeatPeopleTransport"));
                            tvEffictivOwnall.setText("第 "+(getJSONStringSafe(object2,"ownRankingTransport").equals("")?"":getJSONStringSafe(object2,"ownRankingTransport"))+" 名");

                            tvEffictivComp .setText(getJSONStringSafe(object2,"allDefeatPeopleTransport").equals("")?"0":getJSONStringSafe(object2,"allDefeatPeopleTransport"));
                            tvEffictivCompAll .setText("第 "+(getJSONStringSafe(object2,"allRankingTransport").equals("")?"0":getJSONStringSafe(object2,"allRankingTransport"))+" 名");

                        } catch (JSONException e) {
                            // A parse failure leaves every view set before it with its new value
                            // and the rest unchanged, and no message is shown.
                            e.printStackTrace();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Both server refusals and request parse errors end here, so the progress
                        // dialog is closed on these failure paths as well.
                        dismissDialog();
                        Toast.makeText(mContext, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Adapter for the area popup, with one text row per TransFerReasonBean showing its name.
     */
    class AreaAdapter extends BaseAdapter{

        List<TransFerReasonBean> list;
        Context context;

        public AreaAdapter(List<TransFerReasonBean> list, Context context) {
            this.list = list;
            this.context = context;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if(convertView==null){
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.reason_items,null);
                viewHolder.tv = (TextView) convertView.findViewById(R.id.tv_reason_name);
                convertView.setTag(viewHolder);
            }else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Concatenating "" turns a null name into the text "null".
            viewHolder.tv.setText(list.get(position).getName()+"");
            return convertView;
        }
        class ViewHolder{
            TextView tv;
        }
    }
}
