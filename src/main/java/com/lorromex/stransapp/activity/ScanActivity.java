/*
 * Collects scanned vehicle VINs into a list and returns them to the caller. The scan button opens
 * BarcodeActivity with request code 2. onActivityResult accepts only 17-character codes starting
 * with "LGW" that are not already listed, and appends them. ScansAdapter displays the same list
 * object, and its delete button removes an entry through OnDeleteListenr. Finish returns the whole
 * list as a serializable extra with result code 100.
 */
package com.lorromex.stransapp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.lorromex.stransapp.barcode.activity.BarcodeActivity;
import com.lorromex.stransapp.bean.VinsBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ScanActivity extends BaseActivityManager {

    private List<VinsBean> mList = new ArrayList<>();
    private Button mScan;
    private ListView mListView;
    private Button mFinish;
    private ScansAdapter mScansAdapter;
    /**
     * Removes by list position; the adapter must be refreshed right after, or its rows would point
     * at shifted indices.
     */
    public OnDeleteListenr ondeleteListenr = new OnDeleteListenr() {
        @Override
        public void onDelete(int position) {
            mList.remove(position);
            mScansAdapter.notifyDataSetChanged();
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.scan_activity;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        // The adapter gets the activity's own mList reference, so changes made here appear after
        // notifyDataSetChanged.
        mScansAdapter = new ScansAdapter(mList, mContext, true, ondeleteListenr);
        mListView.setAdapter(mScansAdapter);
    }

    public void initView() {
        initActionBarView("VIN码扫描");
        mScan = (Button) findViewById(R.id.scan);
        mListView = (ListView) findViewById(R.id.scan_listview);
        mFinish = (Button) findViewById(R.id.finish);
        mFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ScanActivity.this, SecondDetailActivity.class);
                // ArrayList is Serializable, but its VinsBean elements must be serializable too
                // for the extra to be written.
                intent.putExtra("list", (Serializable) mList);
                intent.putExtra("needtoresume", false);
                // Uses result code 100 rather than RESULT_OK, so the caller must check for 100.
                setResult(100, intent);
                finish();
            }
        });
        mScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent2 = new Intent(mContext, BarcodeActivity.class);
                intent2.putExtra("index", 0);
                intent2.putExtra("flag", "2");
                startActivityForResult(intent2, 2);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results for request 2 that arrive with RESULT_OK and data are handled; cancelled
        // scans are ignored.
        if (requestCode == 2 && resultCode == RESULT_OK && null != data) {

            String vin = data.getStringExtra("result");
            // Checks run in order: length first, then prefix. For example, "LGW" followed by 14
            // more characters passes both.
            if (vin.length() != 17) {
                Toast.makeText(mContext, "请扫描17位VIN码", Toast.LENGTH_SHORT).show();
                return;
            }
            String qianwei = vin.substring(0, 3);
            if (!qianwei.equals("LGW")) {
                Toast.makeText(mContext, "请扫描LGW开头的条码", Toast.LENGTH_SHORT).show();
                return;
            }
            if (mList.size() == 0) {
                VinsBean vinsBean = new VinsBean(vin);
                mList.add(vinsBean);
                mScansAdapter.notifyDataSetChanged();
            } else {
                // Every stored VIN already passed the 17-character check, so contains between two
                // equal-length strings is exact equality, and a duplicate is rejected.
                for (VinsBean vins : mList) {
                    if (vins.getVin().contains(vin)) {
                        Toast.makeText(mContext, "该VIN已存在", Toast.LENGTH_SHORT).show();
                        return;
                    }

                }
                VinsBean vinsBean = new VinsBean(vin);
                mList.add(vinsBean);
                mScansAdapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * Plain list adapter whose rows show a VIN, an image that reveals a delete button, and that
     * button, which reports the row position to the listener.
     */
    class ScansAdapter extends BaseAdapter {
        List<VinsBean> mList;
        Context mContext;
        boolean mShowDelete;
        OnDeleteListenr onDeleteListenr;

        ScansAdapter(List<VinsBean> list, Context context, boolean showdelete, OnDeleteListenr ondeleteListenr) {
            this.mList = list;
            this.mContext = context;
            mShowDelete = showdelete;
            onDeleteListenr = ondeleteListenr;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHorlder;
            // Inflates a row only when there is no recycled view, caching its child views in a
            // ViewHolder tag for reuse.
            if (convertView == null) {
                viewHorlder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.scan_items, null);
                viewHorlder.img = (ImageView) convertView.findViewById(R.id.scan_items_image);
                viewHorlder.vin = (TextView) convertView.findViewById(R.id.scan_items_vin);
                viewHorlder.delete = (Button) convertView.findViewById(R.id.scan_items_delete);
                convertView.setTag(viewHorlder);

            } else {
                viewHorlder = (ViewHolder) convertView.getTag();
            }
            // mShowDelete decides whether the image that reveals the delete button is shown; this
            // activity always passes true.
            if (mShowDelete) {
                viewHorlder.img.setVisibility(View.VISIBLE);
            } else {
                viewHorlder.img.setVisibility(View.GONE);
            }
            viewHorlder.vin.setText(mList.get(position).getVin());
            final ViewHolder finalViewHorlder = viewHorlder;
            viewHorlder.img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finalViewHorlder.delete.setVisibility(View.VISIBLE);
                }
            });
            // The listeners are set on every bind, so a recycled row reports its current position
            // rather than the one it was first inflated for.
            viewHorlder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onDeleteListenr != null)
                        onDeleteListenr.onDelete(position);
                }
            });
            return convertView;
        }

        class ViewHolder {
            ImageView img;
            TextView vin;
            Button delete;
        }


    }

    /**
     * Callback the adapter uses to ask its owner to remove the row at a position.
     */
    public interface OnDeleteListenr {
        void onDelete(int position);
    }
}
