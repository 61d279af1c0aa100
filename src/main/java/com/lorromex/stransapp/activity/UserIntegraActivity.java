/*
 * Shows the user's points screen: total, monthly and weekly point totals above a pull-to-refresh
 * list. onCreate loads user info and binds the views, then initData opens a progress dialog and,
 * if a network is available, calls initGetData. initGetData posts a request on a background thread
 * and parses the JSON reply into the total fields and a fresh mList of UserMsgBean rows. It
 * reports each outcome as a sendMsg code. mHandler acts on those codes on the main thread: it
 * closes the dialog and the refresh spinner and, on success, calls initViewData to show the totals
 * and attach a new adapter. Rows appear either as point-history entries or as ranked drivers,
 * whose avatars MyLoadImg downloads asynchronously.
 */
package com.lorromex.stransapp.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorromex.stransapp.R;
import com.lorromex.stransapp.bean.UserMsgBean;
import com.lorromex.stransapp.bean.UserProfile;
import com.lorromex.stransapp.common.pulltoresh.PullToRefreshBase;
import com.lorromex.stransapp.common.pulltoresh.PullToRefreshListView;
import com.lorromex.stransapp.httphelper.HttpDatas;
import com.lorromex.stransapp.tools.BaseTools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户积分排行
 */

public class UserIntegraActivity extends BaseActivityManager {
    private static final String TAG = "UserIntegraActivity";
    public TextView allIntegral, moIntegral, weekIntegral;
    public String allInteString, weekInteString, moInteString;
    public UserMsgBean userMsgBean;
    /**
     * Each parse replaces this with a new list on the worker thread. The adapter only receives it
     * in initViewData, after message 2 reaches the main thread.
     */
    public ArrayList<UserMsgBean> mList = null;
    public ListView mListView;
    private PullToRefreshListView pListView;
    Button mBtnRule;
    /**
     * Chooses the row layout in the adapter: "dp" shows point-history rows and "pp" shows ranked
     * drivers with avatars. It starts as "dp".
     */
    String dataTypeString = "dp";
    UserInTegralAdapter userInTegralAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before initView and initData, so it comes before the request that reads
        // UserProfile.did and UserProfile.dpw.
        BaseTools.getUserInfo(mContext);
        initView();
        initData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.user_integral_activity;
    }

    @Override
    public void initView() {
        initActionBarView("用户积分");
        allIntegral = (TextView) findViewById(R.id.all_integral);
        moIntegral = (TextView) findViewById(R.id.mo_integral);
        weekIntegral = (TextView) findViewById(R.id.week_integral);
        mBtnRule = (Button) findViewById(R.id.button1);
        mBtnRule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JobRuleActivity.onShow(mContext);
            }
        });

        pListView = (PullToRefreshListView) findViewById(R.id.int_listviewaa);
        mListView = pListView.getRefreshableView();
        // A pull repeats the "pd" request without opening the progress dialog. Handler codes 1 to
        // 5 all call onRefreshComplete, so the spinner stops whether the load succeeds or fails.
        pListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Log.i(TAG, "正在刷新");
                initGetData("pd");
            }
        });
    }

    /**
     * 绑定页面数据
     */
    public void initViewData() {
        // The server sends missing totals as JSON null, which getString turns into the text
        // "null", so that is shown as 0. Totals never set by a parse are also shown as 0.
        if (allInteString == null || allInteString.equals("null")) {
            allIntegral.setText("0");
        } else {
            allIntegral.setText(allInteString);
        }
        if (moInteString == null || moInteString.equals("null")) {
            moIntegral.setText("0");
        } else {
            moIntegral.setText(moInteString);
        }
        if (weekInteString == null || weekInteString.equals("null")) {
            weekIntegral.setText("0");
        } else {
            weekIntegral.setText(weekInteString);
        }
        // A new adapter is built on every successful load because the worker has replaced mList
        // with a different list object.
        userInTegralAdapter = new UserInTegralAdapter(this, mList);
        mListView.setAdapter(userInTegralAdapter);
    }

    /**
     * 初始化数据
     */
    public void initData() {
        // The dialog opens before the network check, so the no-network path (message 5) still has
        // a dialog to dismiss.
        disPlayProgress("正在获取信息...");
        if (isNetworkConnected(this)) {
            initGetData("pd");
        } else {
            sendMsg(5);
        }
    }

    public static void onShow(Context con) {
        Intent intent = new Intent(con, UserIntegraActivity.class);
        con.startActivity(intent);
    }

    /**
     * When dataPage is "pd", the request uses command "pointsdetail" with params {"pageIndex":"1"}
     * and each result row's "points" array is parsed. Any other value uses "integraldeti" with
     * params "{}" and parses each row's "drivers" array. The blocking HttpDatas.post call runs off
     * the main thread, and every outcome is sent back through sendMsg.
     */
    public void initGetData(final String dataPage) {
        Thread mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                String cmd;
                JSONObject son = new JSONObject();
                if (dataPage.equals("pd")) {
                    cmd = "pointsdetail";
                    try {
                        son.put("pageIndex", "1");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    //积分排行
                    cmd = "integraldeti";
                }
                String params = son.toString();
                // Both credentials pass through BaseTools.ToBaseString before they are posted.
                String names = BaseTools.ToBaseString(UserProfile.did);
                String pwds = BaseTools.ToBaseString(UserProfile.dpw);
                String response = HttpDatas.post(names, pwds, cmd, params, mContext);
                // A null reply is reported as code 1 (no server response) without any parsing.
                if (null == response) {
                    sendMsg(1);
                } else {
                    Log.i(TAG, response);
                    try {
                        JSONObject jsonBody = new JSONObject(response);
                        String isLogin = jsonBody.getString("status");
                        // The list is created before the status check, so a reply whose status is
                        // not "Y" still discards the previous rows.
                        mList = new ArrayList<>();
                        if (isLogin.equals("Y")) {
                            String dataString = jsonBody.getString("resData");
                            JSONArray jsonRows = new JSONArray(dataString);
                            for (int i = 0; i < jsonRows.length(); i++) {
                                JSONObject jsonObject = jsonRows.getJSONObject(i);
                                // Each result row overwrites the three totals, so if resData holds
                                // two rows, the totals shown come from the second row. getString
                                // returns the text "null" for JSON null, and initViewData shows
                                // that as 0.
                                allInteString = jsonObject.getString("TOTAL_POINTS");
                                weekInteString = jsonObject.getString("WEEK_POINTS");
                                moInteString = jsonObject.getString("MONTH_POINTS");
                                if (dataPage.equals("pd")) {
                                    String pointsString = jsonObject.getString("points");
                                    JSONArray jsonArray = new JSONArray(pointsString);
                                    for (int j = 0; j < jsonArray.length(); j++) {
                                        JSONObject jsonObject1 = jsonArray.getJSONObject(j);
                                        String rowNum = jsonObject1.getString("ROW_NUM");
                                        String typeString = jsonObject1.getString("TYPE");
                                        String poinis = jsonObject1.getString("POINTS");
                                        String createTime = jsonObject1.getString("CREATE_TIME");
                                        String msgTime = null;
                                        // CREATE_TIME is read as epoch milliseconds. For example,
                                        // "60000" becomes one minute past the epoch, formatted in
                                        // the device's default time zone. An empty value leaves
                                        // msgTime null.
                                        if (null != createTime && !createTime.equals("")) {
                                            long lTimeLong = Long.parseLong(createTime);
                                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                            //时间戳转换成时间
                                            msgTime = format.format(new Date(lTimeLong));
                                        }
                                        // The TYPE string is converted with BaseTools.IntType
                                        // before it is stored in the bean.
                                        userMsgBean = new UserMsgBean(rowNum, BaseTools.IntType(typeString), poinis, msgTime);
                                        mList.add(userMsgBean);
                                    }
                                } else {
                                    String driversString = jsonObject.getString("drivers");
                                    JSONArray jsonArray = new JSONArray(driversString);
                                    for (int j = 0; j < jsonArray.length(); j++) {
                                        JSONObject jsonObject1 = jsonArray.getJSONObject(j);
                                        String driverName, integralNum, imgUrl;
                                        driverName = jsonObject1.getString("NAME");
                                        integralNum = jsonObject1.getString("TOTAL_POINTS");
                                        imgUrl = jsonObject1.getString("URL");
                                        userMsgBean = new UserMsgBean(imgUrl, driverName, integralNum);
                                        mList.add(userMsgBean);
                                    }
                                }
                            }
                            // Code 2 is sent only after every row has parsed. A JSONException
                            // partway through sends code 4 instead and leaves mList partly filled.
                            sendMsg(2);
                        } else {
                            sendMsg(3);
                        }
                    } catch (JSONException e) {
                        e.getMessage();
                        Log.i(TAG, "异常信息" + e.getMessage());
                        sendMsg(4);
                    }
                }
            }
        });
        new Thread(mThread).start();
    }

    /**
     * handler的处理
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Log.i(TAG, "服务器没有响应！");
                    dismissDialog();
                    pListView.onRefreshComplete();
                    break;
                case 2:
                    Log.i(TAG, "数据获取成功！");
                    dismissDialog();
                    initViewData();
                    pListView.onRefreshComplete();
                    break;
                case 3:

                    Toast.makeText(UserIntegraActivity.this, "数据获取失败！", Toast.LENGTH_SHORT).show();
                    dismissDialog();
                    pListView.onRefreshComplete();
                    break;
                case 4:
                    Log.i(TAG, "系统异常");
                    Toast.makeText(UserIntegraActivity.this, "没有获取到数据！", Toast.LENGTH_SHORT).show();
                    pListView.onRefreshComplete();
                    dismissDialog();
                    break;
                case 5:
                    Toast.makeText(UserIntegraActivity.this, "没有网络！", Toast.LENGTH_SHORT).show();
                    dismissDialog();
                    pListView.onRefreshComplete();
                    break;
                case 6:
                    Log.i(TAG, "头像获取成功");
                    // Code 6 relies on userInTegralAdapter already existing, which happens only
                    // after a code 2 has run initViewData.
                    userInTegralAdapter.notifyDataSetChanged();
                    break;
                case 7:
                    Log.i(TAG, "头像获取失败");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * A new Message is built on each call, and its what field carries the outcome code to
     * mHandler.
     */
    public void sendMsg(int data) {
        Message msg = new Message();
        msg.what = data;
        mHandler.sendMessage(msg);
    }

    /**
     * Caches a row's child views in the row's tag, so recycled rows skip findViewById.
     */
    private class ViewHolder {
        TextView rankNum, rankUserName, rankUserInte;
        ImageView rankUserImg;
    }

    private class UserInTegralAdapter extends BaseAdapter {
        Context context;
        ArrayList<UserMsgBean> mArrayList;
        /**
         * This single field is reassigned on every getView call, so it only refers to the row
         * currently being bound.
         */
        ViewHolder vHolder = null;

        UserInTegralAdapter(Context context, ArrayList<UserMsgBean> mArrayList) {
            this.context = context;
            this.mArrayList = mArrayList;
        }

        @Override
        public int getCount() {
            return mArrayList.size();
        }

        @Override
        public Object getItem(int position) {
            return mArrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The list position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                vHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.user_integral_itlme, null);
                vHolder.rankNum = (TextView) convertView.findViewById(R.id.user_ranking);
                vHolder.rankUserImg = (ImageView) convertView.findViewById(R.id.user_rank_img);
                vHolder.rankUserName = (TextView) convertView.findViewById(R.id.user_rank_name);
                vHolder.rankUserInte = (TextView) convertView.findViewById(R.id.user_rank_int_num);

                convertView.setTag(vHolder);
            } else {
                vHolder = (ViewHolder) convertView.getTag();
            }

            // In "dp" rows the avatar and name are hidden. rankNum shows R.string.mass_c_name
            // filled with the type and then the creation time. The score reads "+", the points,
            // then "分"; for example, POINTS "5" shows "+5分".
            if (dataTypeString.equals("dp")) {
                vHolder.rankUserImg.setVisibility(View.GONE);
                vHolder.rankUserName.setVisibility(View.GONE);
                if (null != mArrayList) {
                    vHolder.rankNum.setText(String.format(getResources().getString(R.string.mass_c_name), mArrayList.get(position).getIntType(), mArrayList.get(position).getIntCreTime()));
                    vHolder.rankUserInte.setText("+" + mArrayList.get(position).getIntPoinis() + "分");
                }
            } else if (dataTypeString.equals("pp")) {
                if (mArrayList != null) {
                    vHolder.rankUserImg.setScaleType(ImageView.ScaleType.FIT_XY);
                    // The rank comes from the position, so position 0 shows "1" and the order of
                    // mList is the ranking order.
                    vHolder.rankNum.setText(String.format(Locale.CHINA, "%d", position + 1));

                    //加载网络图片
                    if (null == mArrayList.get(position).getUserImg()|| mArrayList.get(position).getUserImg().equals("")) {
                        Log.i(TAG, "没有头像数据");
                        vHolder.rankUserImg.setBackgroundResource(R.drawable.user_img);
                        vHolder.rankUserImg.setImageBitmap(null);
                    } else {
                        String imgUrl = mArrayList.get(position).getUserImg();
                        // The URL is stored as the view's tag so MyLoadImg can tell if this
                        // ImageView was reused for another row before its download finished. The
                        // bitmap is cleared while the image loads.
                        vHolder.rankUserImg.setTag(imgUrl);
                        vHolder.rankUserImg.setImageBitmap(null);
                        new MyLoadImg(vHolder.rankUserImg).execute(imgUrl);
                    }

                    vHolder.rankUserName.setText(mArrayList.get(position).getUserName());
                    vHolder.rankUserInte.setText(mArrayList.get(position).getUserAllPoints());
                }
            }
            return convertView;
        }
    }

    /**
     * Downloads a single image URL as bytes off the main thread. It decodes the bytes into the
     * ImageView only if the view's tag still matches that URL.
     */
    private class MyLoadImg extends AsyncTask<String, Void, byte[]> {

        private ImageView iv;
        private String path;

        MyLoadImg(ImageView imageView) {
            this.iv = imageView;
        }

        @Override
        protected byte[] doInBackground(String... params) {
            try {
                URL url = new URL(params[0]);
                // Keeps the requested URL so onPostExecute can compare it with the view's current
                // tag.
                path = params[0];
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                con.setRequestMethod("GET");
                con.setConnectTimeout(5000);
                con.setReadTimeout(5000);
                con.connect();
                // Only an HTTP 200 reply is read, with 5-second connect and read timeouts. Any
                // other code, a cancelled task or an exception returns null and leaves the image
                // blank.
                if (con.getResponseCode() == 200 && !isCancelled()) {
                    InputStream inputStream = con.getInputStream();
                    byte[] buff = new byte[4096];
                    ByteArrayOutputStream bao = new ByteArrayOutputStream();
                    int len;
                    // Reads in 4096-byte chunks until the stream reports -1, holding the whole
                    // image in memory.
                    while ((len = inputStream.read(buff)) != -1) {
                        bao.write(buff, 0, len);
                    }
                    inputStream.close();
                    return bao.toByteArray();
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(byte[] bytes) {
            super.onPostExecute(bytes);
            // Results for a view that now carries a different URL tag are dropped, so the avatar
            // cannot land on the wrong row.
            if (bytes != null && iv.getTag().equals(path)) {
                iv.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
            }
        }
    }
}
