/*
 * Shows one row per quality-handover item, with an icon, a name and a button whose label and
 * colors tell whether the item already has a record. Each bind also reads the item's handover
 * state from the local SQLite store; a state of S forces the recorded look and marks the bean as
 * checked. Clicking the button opens MassMsgUpActivity for that item and passes on the cName, vin,
 * taskId and ccode given to the constructor.
 */
package com.lorromex.stransapp.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorromex.stransapp.R;
import com.lorromex.stransapp.activity.MassMsgUpActivity;
import com.lorromex.stransapp.bean.MassBean;
import com.lorromex.stransapp.sqlite.OperateSQLite;

import java.util.ArrayList;

/**
 * 质量交接界面的适配器
 * 
 * 
 */
public class MassAdapter extends BaseAdapter {

	private ArrayList<MassBean> mArrayList;
	private Activity context;
	/**
	 * These four values are the same for every row and are used only to pass on to
	 * MassMsgUpActivity.
	 */
	private String cName, vin, taskId, ccode;

	public MassAdapter(Activity context, ArrayList<MassBean> mArrayList,
			String cName, String vin, String taskId, String ccode) {
		this.mArrayList = mArrayList;
		this.context = context;
		this.cName = cName;
		this.vin = vin;
		this.taskId = taskId;
		this.ccode = ccode;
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new holder is created on each call, but when a row is reused the holder stored in its
		// tag replaces it, so each row keeps the holder from its first inflation.
		MassHordler vHordler = new MassHordler();
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.mass_list_item, null);
			vHordler.massImg = (ImageView) convertView
					.findViewById(R.id.mass_img);
			vHordler.massName = (TextView) convertView
					.findViewById(R.id.mass_item_name);
			vHordler.massBtn = (Button) convertView
					.findViewById(R.id.mass_item_btn);
			convertView.setTag(vHordler);
		} else {
			vHordler = (MassHordler) convertView.getTag();
		}
		final MassBean mb = mArrayList.get(position);
		// ischced chooses between the edit-record style with blue text and the problem-record
		// style with red text.
		if (mb.isIschced()) {
			vHordler.massBtn.setText("修改记录");
			vHordler.massBtn
					.setBackgroundResource(R.drawable.no_normal_btn_2x);
			vHordler.massBtn
					.setTextColor(context.getResources().getColor(R.color.myblue));
		} else {
			vHordler.massBtn.setText("问题记录");
			vHordler.massBtn
					.setBackgroundResource(R.drawable.record_normal_btn_2x);
			vHordler.massBtn
					.setTextColor(context.getResources().getColor(R.color.myred));
		}
		vHordler.massName.setText(mb.getMassname());
		vHordler.massImg.setBackgroundResource(mb.getImg());

		// A new OperateSQLite is made for each row that is bound. Only the exact value S changes
		// anything: it applies the edit-record style and also writes true into the bean, so later
		// binds of this item start in that style.
		String massStan = new OperateSQLite(context).queryMassStan(
				mb.getMasscode(), mb.getMassname());// 质量交接状态
		if (massStan.equals("S")) {
			vHordler.massBtn.setText("修改记录");
			vHordler.massBtn
					.setBackgroundResource(R.drawable.no_normal_btn_2x);
			vHordler.massBtn
					.setTextColor(context.getResources().getColor(R.color.myblue));
			mb.setIschced(true);
		}
		//决定跳转
		vHordler.massBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener is replaced on every bind and captures the final mb for this
				// position, so a recycled button opens the item it now shows.
				MassMsgUpActivity.onShow(context, mb.getMassname(),
						mb.getMasscode(), cName, vin, taskId, ccode);
			}
		});
		return convertView;
	}

	private class MassHordler {
		ImageView massImg;
		TextView massName;
		Button massBtn;
	}
}
