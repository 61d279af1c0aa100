/*
 * Loads GPS reason records from the local SQLite store on a background thread and shows them in a
 * list, along with their count. onCreate creates the handler, looks up the views, shows a progress
 * dialog, then calls selectLocBean. The worker thread fills selectreason; if the result is
 * non-empty it builds GpsAdapter and posts message 4, otherwise it posts message 5. MHandler
 * handles these on the thread that created it, where it attaches the adapter, writes the count and
 * dismisses the dialog. selectreason and mGpsAdapter are shared between the worker and the
 * handler, and sending the message orders the worker's writes before the handler's reads.
 */
package com.lorromex.stransapp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorromex.stransapp.R;
import com.lorromex.stransapp.bean.GpsReason;
import com.lorromex.stransapp.sqlite.OperateSQLite;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * GPS定位数据界面
 */
public class LocGpsActivity extends BaseActivityManager {
	ListView mListView;
    TextView  mAcount;
    GpsAdapter mGpsAdapter;
    List<GpsReason> selectreason;

	private MHandler handler = null;
	private Thread thread = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The handler must exist before selectLocBean starts the worker, since the worker calls
		// sendMsg, which uses this field. Because it is created here in onCreate, it is bound to
		// the main thread's looper.
		handler = new MHandler(this);
		initVIew();
		// The dialog stays up until the handler processes message 4, 5 or 85, each of which
		// dismisses it.
		disPlayProgress("正在查询...");
        selectLocBean();
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.loc_gps;
	}
	
	public void initVIew() {
		initActionBarView("GPS定位数据");
		mListView = (ListView) findViewById(R.id.loclistview);
        mAcount = (TextView) findViewById(R.id.home_acountmtd);
	}

    /**
     * 静态的跳转方法
     */
    public static void onShow(Context context) {
        Intent intent = new Intent(context, LocGpsActivity.class);
        context.startActivity(intent);
    }

    public void selectLocBean(){
        thread = new Thread() {
            @Override
            public void run() {
                // This empty list is replaced right away by the result of selectReason.
                selectreason = new ArrayList<GpsReason>();
                OperateSQLite operateSQLite = new OperateSQLite(mContext);
                selectreason = operateSQLite.selectReason();
                // Only a non-empty result gets an adapter. With zero rows, the list is left
                // without one, and message 5 just shows a count of 0.
                if (selectreason.size() > 0){
                    mGpsAdapter = new GpsAdapter(selectreason,mContext);
                    sendMsg(4);
                }else {
                    sendMsg(5);
                }
            }
        };
        thread.start();
    }

    /**
     * Holds the activity through a WeakReference, which handleMessage reads via get() for each
     * message.
     */
    class MHandler extends Handler {
        WeakReference<LocGpsActivity> outerClass;

        MHandler(LocGpsActivity mContext) {
            outerClass = new WeakReference<LocGpsActivity>(mContext);
        }

        @Override
        public void handleMessage(Message msg) {
            final LocGpsActivity theClass = outerClass.get();
            switch (msg.what) {
                // Message 4 attaches the adapter built on the worker thread, here on the handler's
                // thread. The count text is the list size, so 3 records show "3".
                case 4:
                    theClass.mListView.setAdapter(theClass.mGpsAdapter);
                    theClass.mAcount.setText(String.valueOf(theClass.selectreason.size()));
                    theClass.dismissDialog();
                    break;

                case 5:
                    theClass.mAcount.setText(String.valueOf(0));
                    theClass.dismissDialog();
                    break;

                // Message 85 closes the dialog and shows a short toast without changing the list
                // or the count.
                case 85:
                    theClass.dismissDialog();
                    Toast.makeText(theClass, "查询失败", Toast.LENGTH_SHORT).show();
                    break;
            }

        }
    }

    /**
     * Takes a message from the pool, sets only its what code, and posts it to the handler; this
     * can be called from the worker thread.
     */
    public void sendMsg(int number){
        Message msg = Message.obtain();
        msg.what = number;
        handler.sendMessage(msg);
    }

    class GpsAdapter extends BaseAdapter{

        Context context;
        List<GpsReason> list;

        GpsAdapter(List<GpsReason> list, Context context){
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
            // Uses the same reuse pattern as the other list: on first use, inflate the row and
            // cache its three TextViews in a ViewHolder tag; on reuse, read the tag back.
            if (convertView == null){
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.loc_gps_items,null);
                viewHolder.taskid = (TextView)convertView.findViewById(R.id.taskid);
                viewHolder.remark = (TextView)convertView.findViewById(R.id.reamark);
                viewHolder.time   = (TextView)convertView.findViewById(R.id.ti);
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder)convertView.getTag();
            }
            GpsReason gr = list.get(position);
            // String.valueOf makes sure the task id reaches setText as text, whatever its type.
            viewHolder.taskid.setText(String.valueOf(gr.getTaskid()));
            // Only the codes "L" and "G" map to a message; for any other code, this TextView is
            // not updated for this position.
            if (gr.getRemark().equals("L")){
                viewHolder.remark.setText("GPS信号弱");
            }else if (gr.getRemark().equals("G")){
                viewHolder.remark.setText("GPS已关闭");
            }
            // Concatenating with a string literal converts the value of getDt into its string form
            // before it is displayed.
            viewHolder.time.setText(""+gr.getDt());
            return convertView;
        }

        class ViewHolder{
            TextView taskid,remark,time;
        }
    }
}
