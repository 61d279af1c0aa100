/*
 * Lists app versions read from a versions.json file on the configured web host and opens a detail
 * screen for the tapped one. An AsyncTask downloads the JSON in the background. On the main thread
 * it parses each entry's version and date into mList and attaches the adapter. The item click
 * reads the same mList by position. Download failures are routed through a Handler that keeps only
 * a weak reference to the activity.
 */
package com.lorromex.stransapp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorromex.stransapp.BuildConfig;
import com.lorromex.stransapp.R;
import com.lorromex.stransapp.bean.VersionBean;
import com.lorromex.stransapp.utils.ConnUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VersionActivity extends BaseActivityManager {

    ListView mListView;
    VersionAdapter mAdapter;
    /**
     * Shared by the parser in onPostExecute and the item click listener, so list positions match
     * indexes here.
     */
    List<VersionBean> mList = new ArrayList<>();
    private MHandler handler = null;
    GetJsonTask getJsonTask;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        // The handler is created before the task starts because a failing download calls sendMsg,
        // which uses it from the background thread.
        handler= new MHandler(this);
        // The address is built from the build-time BuildConfig.WEB_HOST and requested over plain
        // http.
        String versioncode = "http://" + BuildConfig.WEB_HOST + "/transAppPc/android/versions.json";
        getJsonTask = new GetJsonTask();
        getJsonTask.execute(versioncode);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.versions;
    }

    @Override
    public void initView() {
        initActionBarView("版本信息");
        mListView = (ListView) findViewById(R.id.versionlist);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row's version name is passed on, and the detail screen builds its
                // page address from it.
                VersionInformationActivity.onShow(mContext,mList.get(position).getName());
            }
        });
    }

    public static void onShow(Context con){
        Intent intent = new Intent(con,VersionActivity.class);
        con.startActivity(intent);
    }

    class VersionAdapter extends BaseAdapter{
        List<VersionBean> list;
        Context context;
        VersionAdapter(List<VersionBean> list,Context context){
            this.list=list;
            this.context=context;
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
            // Rows are recycled through the Viewhordler kept in each view's tag.
            Viewhordler vh;
            if (convertView==null){
                vh = new Viewhordler();
                convertView = LayoutInflater.from(context).inflate(R.layout.version_items,null);
                vh.names = (TextView) convertView.findViewById(R.id.vertionanmett);
                vh.dates = (TextView) convertView.findViewById(R.id.vertiondate);
                convertView.setTag(vh);
            }else {
                vh = (Viewhordler) convertView.getTag();
            }
            VersionBean vd = list.get(position);
            // The version name is placed between fixed prefix and suffix text; the date string is
            // shown as received.
            vh.names.setText("司机管家"+vd.getName()+"主要更新");
            vh.dates.setText(vd.getDatas());
            return convertView;
        }
    }
    class  Viewhordler{
        TextView names,dates;
    }
    /**
     * Fetches the versions JSON on a background thread and builds the list from it on the main
     * thread.
     */
    private class GetJsonTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            String upgradeJSONStr;
            try {
                upgradeJSONStr = ConnUtil.getUpdataVerJSON(params[0] , null);
            } catch (Exception e) {
                // Any exception from the download is turned into a message to the handler plus a
                // null result.
                sendMsg(2457);
                return null;
            }
            return upgradeJSONStr;
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A null result returns before any adapter is set, so the list stays empty.
            if (result == null) {
                return;
            }
            try {
                // Expects a top-level array whose objects each have string fields version and
                // date. Each entry is appended to mList in array order.
                JSONArray jsonArray = new JSONArray(result);
                if (jsonArray.length()>0){
                    for (int i=0;i<jsonArray.length();i++){
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String names = jsonObject.getString("version") ;
                        String dates = jsonObject.getString("date");
                        VersionBean vb  = new VersionBean(names,dates);
                        mList.add(vb);
                    }
                }
            } catch (JSONException e) {
                // A malformed entry stops parsing there. Entries read before it stay in mList and
                // are still shown by the adapter below.
                e.printStackTrace();
            }
            // The adapter is built over mList itself, the same list the item click reads.
            mAdapter = new VersionAdapter(mList,mContext);
            mListView.setAdapter(mAdapter);
        }
    }
    //发送Msg
    private void sendMsg(int number) {
        // Wraps the code in a Message and posts it to the handler. The handler was created on the
        // main thread in onCreate, so it processes the message there.
        Message msg = new Message();
        msg.what = number;
        handler.sendMessage(msg);
    }
    private class MHandler extends Handler {
        /**
         * The weak reference lets the activity be collected even while messages are still queued.
         */
        WeakReference<VersionActivity> outerClass;
        MHandler(VersionActivity activity){
            outerClass = new WeakReference<VersionActivity>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            VersionActivity theClass = outerClass.get();
            // Codes 3 and 1 close the dialog and show a toast; 6 only closes the dialog; other
            // codes fall through with no action.
            switch (msg.what) {
                case 3:
                    theClass.dismissDialog();
                    Toast.makeText(theClass.mContext, "服务器无响应", Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    theClass.dismissDialog();
                    Toast.makeText(theClass.mContext, "没有网络", Toast.LENGTH_LONG).show();
                    break;
                case 6:
                    theClass.dismissDialog();
                    break;
            }
        }
    }
}
