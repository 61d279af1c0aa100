/*
 * Shows the current driver's order list, fetched from a remote service, with pull-to-refresh, a
 * panel of filter controls that can take the list's place, and popups to send a price or a
 * confirmation for one row. onCreateView finds the views, then onActivityCreated wires the
 * listeners and calls getGrabList, which runs the request off the main thread and swaps in a new
 * grabList and adapter. Row buttons reach buttonOnClickListener, which opens showConfirm or
 * showPricePop; both end in toBidding. The detail action opens BiddingActivity for a result, and
 * onActivityResult reloads when asked to. The view1 and popupWindow fields are shared by both
 * popups, progressDialog is shared by every request, and subscriptions holds all requests so
 * onDestroy can cancel them.
 */
package com.lorromex.stransapp.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lorromex.stransapp.R;
import com.lorromex.stransapp.activitygrab.BiddingActivity;
import com.lorromex.stransapp.activitygrab.GrabActivity;
import com.lorromex.stransapp.activitygrab.bean.GrabBean;
import com.lorromex.stransapp.adapter.GrabAdapter;
import com.lorromex.stransapp.bean.UserProfile;
import com.lorromex.stransapp.httphelper.HttpDatas;
import com.lorromex.stransapp.manager.AppContext;
import com.lorromex.stransapp.tools.BaseTools;
import com.lorromex.stransapp.tools.ColaProgress;
import com.lorromex.stransapp.wiget.ActionBarView;
import com.lorromex.stransapp.wiget.CustomDatePicker;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * One onClick serves the date buttons and the condition panel controls, telling them apart by view
 * id.
 */
public class GrabHistroyFragment extends Fragment implements View.OnClickListener{
    private ActionBarView mActionBarView;
    private View view;
    /**
     * Holds the content of whichever popup was built last, either the price-entry layout or the
     * confirm layout; each show method looks up an id of its own layout to tell which one is
     * present.
     */
    private View view1;
    /**
     * Only replaced, never changed in place, by getGrabList's success callback; the row positions
     * that the adapter passes to the callbacks index into it.
     */
    private List<GrabBean> grabList = new ArrayList<>();
    private GrabAdapter grabAdapter;
    private RecyclerView recyclerView;
    private SmartRefreshLayout smartRefreshLayout;
    private LinearLayout lineCondition;
    private TextView tvCondition,tvDistance,tvPrice,tvAllCondition;
    private LinearLayout lineClose;
    private PopupWindow popupWindow;
    private Button btnStartTime,btnEndTime,btnStartLoc,btnEndLoc;
    /**
     * getGrabList's callbacks read this: true ends the refresh header, false ends the load-more
     * footer.
     */
    private boolean RefreshOrLoad = true;
    /**
     * Ties the startActivityForResult call in detaild to the check in onActivityResult.
     */
    private static final int REQUEST_CODE = 1;
    /**
     * Every request adds its Subscription here so that one unsubscribe in onDestroy covers all of
     * them.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with no parent and the fragment returns it; every findViewById
        // below depends on these ids existing in that one layout.
        view = LayoutInflater.from(getActivity()).inflate(R.layout.actvitity_grab, null);
        mActionBarView = (ActionBarView) view.findViewById(R.id.title);
        recyclerView = (RecyclerView) view.findViewById(R.id.fragment_grab_recyclerview);
        smartRefreshLayout = (SmartRefreshLayout) view.findViewById(R.id.fragment_grab_smartrefresh);
        lineCondition = (LinearLayout) view.findViewById(R.id.fragment_grab_line_condition);
        tvCondition = (TextView) view.findViewById(R.id.fragment_grab_condition);
        tvDistance = (TextView) view.findViewById(R.id.fragment_grab_distence);
        tvPrice = (TextView) view.findViewById(R.id.fragment_grab_price);
        tvAllCondition = (TextView) view.findViewById(R.id.fragment_grab_all_condition);
        lineClose = (LinearLayout) view.findViewById(R.id.fragment_grab_line_close);
        btnStartTime = (Button) view.findViewById(R.id.grab_start_time);
        btnEndTime = (Button) view.findViewById(R.id.grab_end_time);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Listeners are set here rather than in onCreateView, which has already run, so every
        // field used below is assigned.
        mActionBarView.setTitle("历史任务");
        btnEndTime.setOnClickListener(this);
        btnStartTime.setOnClickListener(this);

        tvCondition.setOnClickListener(this);
        tvDistance.setOnClickListener(this);
        tvPrice.setOnClickListener(this);
        tvAllCondition.setOnClickListener(this);
        lineClose.setOnClickListener(this);
        // SmartRefreshLayout takes this rebound animation time in milliseconds.
        smartRefreshLayout.setReboundDuration(300);
        smartRefreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()));
        smartRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A pull takes the same path as the first load: the dialog is shown, and one of
                // getGrabList's two callbacks dismisses it.
                RefreshOrLoad = true;
                disPlayProgress("请稍后...");
                getGrabList();
            }
        });
        // First load when the fragment's activity is ready; no pull gesture is needed.
        disPlayProgress("请稍后...");
        getGrabList();
    }

    ColaProgress progressDialog;

    public void disPlayProgress(String content) {
        // Any earlier dialog is dismissed first, so only one stays referenced.
        dismissDialog();
        // The dialog that appears is kept in progressDialog so that the request callbacks can
        // close it later.
        progressDialog = ColaProgress.show(getActivity(), content, true, false, null);
    }

    /**
     * Null-safe because a callback can run before any dialog has been shown; the reference is kept
     * after dismissing.
     */
    public void dismissDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
    @Override
    public void onClick(View view) {
        // Ids with no case here fall through the switch, so those clicks change nothing.
        switch (view.getId()){
            case R.id.grab_start_time:
                showDatePicker(btnStartTime);
                break;
            case R.id.grab_end_time:
                showDatePicker(btnEndTime);
                break;
            case R.id.fragment_grab_condition:
                // While the condition panel shows, the list is hidden and pull-to-refresh is
                // turned off, so a pull cannot reload the list behind the panel; the close case
                // undoes all three steps.
                lineCondition.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                smartRefreshLayout.setEnableRefresh(false);
                break;
            case R.id.fragment_grab_line_close:
                lineCondition.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                smartRefreshLayout.setEnableRefresh(true);
                break;
        }
    }
    CustomDatePicker customDatePicker;
    /**
     * Lets the user pick a date between 100 years before and 100 years after now, opening on the
     * current time, and writes the chosen date onto the given button.
     */
    private void showDatePicker(final Button btn) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm",
                Locale.CHINA);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // The calendar is set back to now before the +100 below; otherwise that add would start
        // from the -100 result and end on the present year.
        calendar.add(Calendar.YEAR, -100);
        String startTime = sdf.format(calendar.getTime());
        calendar.setTime(new Date());
        calendar.add(Calendar.YEAR, 100);
        String endTime = sdf.format(calendar.getTime());
        customDatePicker = new CustomDatePicker(getActivity(),
                new CustomDatePicker.ResultHandler() {
                    @Override
                    public void handle(String time) {
                        // The picker returns "yyyy-MM-dd HH:mm", so the first piece of the split
                        // on the space is the date alone, and the time is left out of the button
                        // text.
                        String[] times = time.split(" ");
                        btn.setText(times[0]);
                    }
                }, startTime, endTime, false);
        customDatePicker.showSpecificTime(false);
        customDatePicker.setIsLoop(false);
        customDatePicker.show(sdf.format(new Date()));
    }
    /**
     * Same picker for a plain TextView, used for the time field in the price popup; a Button
     * argument goes to the overload above, because Java picks the most specific type.
     */
    private void showDatePicker(final TextView btn) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm",
                Locale.CHINA);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.add(Calendar.YEAR, -100);
        String startTime = sdf.format(calendar.getTime());
        calendar.setTime(new Date());
        calendar.add(Calendar.YEAR, 100);
        String endTime = sdf.format(calendar.getTime());
        customDatePicker = new CustomDatePicker(getActivity(),
                new CustomDatePicker.ResultHandler() {
                    @Override
                    public void handle(String time) {
                        String[] times = time.split(" ");
                        btn.setText(times[0]);
                    }
                }, startTime, endTime, false);
        customDatePicker.showSpecificTime(false);
        customDatePicker.setIsLoop(false);
        customDatePicker.show(sdf.format(new Date()));
    }
    /**
     * Opens the price-entry popup for row pos; its button sends the typed text as the price with
     * quote type "J".
     */
    public void showPricePop(final int pos) {
        // view1 and popupWindow are shared with showConfirm; they are built again when they hold
        // the confirm layout.
        if (view1 == null || view1.findViewById(R.id.pop_bidding_acount_et) == null) {
            view1 = LinearLayout.inflate(getActivity(), R.layout.pop_bidding_acount, null);
            popupWindow = null;
        }
        // Null on first use or after the reset above, so the window is only built when the layout
        // is new.
        if (popupWindow == null) {
            popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            // These setters override the MATCH_PARENT/WRAP_CONTENT passed to the constructor: on a
            // 1080x1920 screen the popup is 960 high and 864 wide.
            popupWindow.setHeight(getActivity().getWindowManager().getDefaultDisplay().getHeight() / 2);
            popupWindow.setWidth(getActivity().getWindowManager().getDefaultDisplay().getWidth() * 4 / 5);
            popupWindow.setContentView(view1);
        }
        final EditText editText = (EditText) view1.findViewById(R.id.pop_bidding_acount_et);
        // Cleared each time so that the input from an earlier row does not carry over.
        editText.setText("");
        // Keeps the amount to at most two decimals and tidies leading zeros; each setText inside
        // runs this watcher again on the shortened text.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().contains(".")) {
                    // With three digits after the dot, e.g. "12.345", the result is 6-1-2 = 3, so
                    // the text is cut at index 2+3 = 5 to "12.34"; on the rerun 5-1-2 = 2, so
                    // nothing more is cut. The caret is moved to the end.
                    if (s.length() - 1 - s.toString().indexOf(".") == 3) {
                        s = s.toString().subSequence(0,
                                s.toString().indexOf(".") + 3);
                        editText.setText(s);
                        editText.setSelection(s.length());
                    }
                }
                // A lone "." becomes "0." with the caret at 2, after the dot.
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    editText.setText(s);
                    editText.setSelection(2);
                }

                // A leading zero followed by anything other than a dot is cut back to "0", so "05"
                // becomes "0" while "0.5" is kept.
                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        editText.setText(s.subSequence(0, 1));
                        editText.setSelection(1);
                        return;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        Button btn = (Button) view1.findViewById(R.id.pop_bidding_acount_btn);
        final TextView tvTime = (TextView) view1.findViewById(R.id.pop_bidding_acount_time);
        // The picked time is only shown here; the submit handler sends the row's id, the typed
        // text and "J".
        tvTime.setText("");
        tvTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker(tvTime);
            }
        });
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                disPlayProgress("请稍后...");
                // The row is read from grabList when the button is clicked, so a reload between
                // opening and clicking makes pos index the new list.
                toBidding(grabList.get(pos).getSubSerialId(), editText.getText().toString(), "J");
            }
        });
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // Dims the whole activity window while the popup shows; the dismiss listener puts alpha
        // back to 1, whether the popup closes by cancel, an outside touch or a request callback.
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = 0.5f;
        getActivity().getWindow().setAttributes(lp);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1f;
                getActivity().getWindow().setAttributes(lp);
            }
        });
        // The view with id grab in the fragment's root supplies the window token; the popup is
        // centred with no offset.
        popupWindow.showAtLocation((View) view.findViewById(R.id.grab), Gravity.CENTER, 0, 0);
    }

    /**
     * Opens the confirm popup for row pos; confirming sends an empty price with quote type "Y".
     * The layout and window are rebuilt whenever view1 lacks the confirm button, for example after
     * showPricePop.
     */
    public void showConfirm(final int pos) {
        if (view1 == null || view1.findViewById(R.id.pop_bidding_confirm) == null) {
            view1 = LinearLayout.inflate(getActivity(), R.layout.pop_bidding_confirm, null);
            popupWindow = new PopupWindow(view1, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setHeight(getActivity().getWindowManager().getDefaultDisplay().getHeight() / 2);
            popupWindow.setWidth(getActivity().getWindowManager().getDefaultDisplay().getWidth() * 4 / 5);
            popupWindow.setContentView(view1);
        }
        Button btn = (Button) view1.findViewById(R.id.pop_bidding_confirm);
        Button btnCancel = (Button) view1.findViewById(R.id.pop_bidding_cancel);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                disPlayProgress("请稍后...");
                toBidding(grabList.get(pos).getSubSerialId(), "", "Y");
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing here also runs the dismiss listener below, which restores the window
                // alpha.
                popupWindow.dismiss();
            }
        });
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = 0.5f;
        getActivity().getWindow().setAttributes(lp);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1f;
                getActivity().getWindow().setAttributes(lp);
            }
        });
        popupWindow.showAtLocation((View) view.findViewById(R.id.grab), Gravity.CENTER, 0, 0);
    }

    /**
     * 竞价抢单
     */
    public void toBidding(final int orderId, final String price, final String priceType) {
        // Builds the request on an io thread and delivers the result on the main thread. Only
        // status "Y", with a resData whose "code" is S0000000, reaches onNext; any other status or
        // code becomes an error carrying "msg" or "Desc". A JSONException, including one from a
        // reply that is not JSON or lacks those keys, becomes a generic error.
        subscriptions.add(Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                JSONObject pare = new JSONObject();
                try {
                    JSONObject jsonData = new JSONObject();
                    jsonData.put("command", "LSP_CPO");
                    jsonData.put("headCode", "SJGJ");
                    JSONObject json = new JSONObject();
                    json.put("sub_serial_id", orderId);
                    json.put("driver_id", AppContext.user.getId());
                    json.put("driver_price", price);
                    json.put("quoted_price_type", priceType);
                    json.put("operate_type", "QR");
                    jsonData.put("data", json);
                    // The inner object is added as a string, so the server gets JSON text nested
                    // inside the dataParameter field.
                    pare.put("dataParameter", jsonData.toString());
                    String params = pare.toString();
                    String names = BaseTools.ToBaseString(UserProfile.did);
                    String pwds = BaseTools.ToBaseString(UserProfile.dpw);
                    // A blocking network call, which is why the work runs on Schedulers.io()
                    // below.
                    String strings = HttpDatas.post(names, pwds, "requestAXCY", params, getActivity());
                    JSONObject obj = new JSONObject(strings);
                    if (BaseTools.getJSONStringSafe(obj, "status").equals("Y")) {
                        String resData = BaseTools.getJSONStringSafe(obj, "resData");
                        JSONObject jsonObject = new JSONObject(resData);
                        if (BaseTools.getJSONStringSafe(jsonObject, "code").equals("S0000000")) {
                            // RxJava 1 allows a null item; the success action ignores the value.
                            // onCompleted is never sent, which the two-action subscribe does not
                            // need.
                            subscriber.onNext(null);
                        } else {
                            subscriber.onError(new Exception(jsonObject.getString("Desc")));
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
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                // "Y" comes only from showConfirm and "J" only from showPricePop, so this picks
                // the toast for the popup that was used.
                if (priceType.equals("Y")) {
                    Toast.makeText(getActivity(), "抢单成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), "竞价成功", Toast.LENGTH_SHORT).show();
                }
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // On failure the message is toasted and the popup closed; in neither callback is
                // the list reloaded.
                dismissDialog();
                Toast.makeText(getActivity(), throwable.getMessage(), Toast.LENGTH_SHORT).show();
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        }));
    }

    /**
     * 获取抢单列表
     */
    public void getGrabList() {
        // The list query puts DriverId and QueryType "DL" under capitalized keys ("Data",
        // "Command", "HeadCode"), and its reply is checked under "Code", unlike toBidding, which
        // uses lowercase keys.
        subscriptions.add(Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                JSONObject pare = new JSONObject();
                try {
                    // The orders are collected apart and put in grabList on the main thread. If
                    // the response carries no Data or "{}", the list is empty and the screen
                    // shows no rows.
                    List<GrabBean> newList = new ArrayList<>();
                    JSONObject jsonData = new JSONObject();
                    jsonData.put("DriverId", AppContext.user.getId());
                    jsonData.put("QueryType", "DL");
                    JSONObject js = new JSONObject();
                    js.put("Data", jsonData);
                    js.put("Command", "LSP_QOL");
                    js.put("HeadCode", "SJGJ");
                    pare.put("dataParameter", js.toString());
                    String params = pare.toString();
                    String names = BaseTools.ToBaseString(UserProfile.did);
                    String pwds = BaseTools.ToBaseString(UserProfile.dpw);
                    String strings = HttpDatas.post(names, pwds, "requestAXCY", params, getActivity());
                    JSONObject obj = new JSONObject(strings);
                    if (BaseTools.getJSONStringSafe(obj, "status").equals("Y")) {
                        String resData = BaseTools.getJSONStringSafe(obj, "resData");
                        JSONObject jsonObject = new JSONObject(resData);
                        if (BaseTools.getJSONStringSafe(jsonObject, "Code").equals("S0000000")) {
                            String data = BaseTools.getJSONStringSafe(jsonObject, "Data");
                            if (!TextUtils.isEmpty(data) && !data.equals("{}")) {
                                // If Data exists but has no "Orders", getString throws, and the
                                // catch turns this into the generic error, so the old list stays
                                // on screen.
                                newList = GrabBean.getData(new JSONObject(data).getString("Orders"));
                            }
                            subscriber.onNext(newList);
                        } else {
                            subscriber.onError(new Exception(jsonObject.getString("Desc")));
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
                // A new list instance, so the adapter is rebuilt to pick up the new reference.
                grabList = (List<GrabBean>) o;
                // "3" is the same type value that detaild passes to BiddingActivity.
                grabAdapter = new GrabAdapter(grabList, buttonOnClickListener, "3");
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
                linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(linearLayoutManager);
                recyclerView.setAdapter(grabAdapter);
                grabAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    }
                });
                // The request carries no page field, so the whole list comes at once and the
                // footer is marked as having no more data.
                smartRefreshLayout.finishLoadMoreWithNoMoreData();
                if (RefreshOrLoad) {
                    smartRefreshLayout.finishRefresh(true);
                } else {
                    smartRefreshLayout.finishLoadMore(true);
                }
                dismissDialog();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // Failure leaves grabList and the adapter unchanged, so the rows shown before stay
                // on screen.
                if (RefreshOrLoad) {
                    smartRefreshLayout.finishRefresh(false);
                } else {
                    smartRefreshLayout.finishLoadMore(false);
                }
                dismissDialog();
                Toast.makeText(getActivity(), throwable.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Requests still running when the tab goes are not called back.
        subscriptions.unsubscribe();
    }

    /**
     * GrabAdapter calls these with a row position. opration opens the confirm popup when the row's
     * QuotedPriceType is "Y" and the price popup for any other value, matching onPrice and
     * onBidding.
     */
    GrabActivity.ButtonOnClickListener buttonOnClickListener = new GrabActivity.ButtonOnClickListener() {
        @Override
        public void onPrice(int pos) {
            showConfirm(pos);
        }

        @Override
        public void onBidding(int pos) {
            showPricePop(pos);
        }

        @Override
        public void opration(int pos) {
            if (grabList.get(pos).getQuotedPriceType().equals("Y")) {
                showConfirm(pos);
            } else {
                showPricePop(pos);
            }
        }

        @Override
        public void detaild(int pos,String status) {
            // Passes the row's id, type "3" and the status from the adapter, and waits for a
            // result so that onActivityResult can reload.
            Intent intent = new Intent(getActivity(), BiddingActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("orderId", grabList.get(pos).getSubSerialId());
            bundle.putString("type", "3");
            bundle.putString("status", status);
            intent.putExtras(bundle);
            startActivityForResult(intent, REQUEST_CODE);
        }
    };
    /**
     * Declares the same four callbacks as GrabActivity.ButtonOnClickListener; the field above
     * implements GrabActivity's version, which is what GrabAdapter receives.
     */
    public interface ButtonOnClickListener {
        void onPrice(int pos);

        void onBidding(int pos);

        void opration(int pos);

        void detaild(int pos,String STATUS);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only for this request code with RESULT_OK and a needRefresh extra of true;
        // getBoolean gives false when the key is absent, so a result without it changes nothing.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                if (data.getExtras() != null && data.getExtras().getBoolean("needRefresh")) {
                    RefreshOrLoad = true;
                    disPlayProgress("请稍后...");
                    getGrabList();
                }
            }
        }
    }
}
