/*
 * Lists the recorded points of a transport task, one row each with the creation time, a fence
 * label, the node type's display text and a joined address. Rows reuse their child views through a
 * holder kept in the view's tag, and every field is set on each bind.
 */
package com.lorromex.stransapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorromex.stransapp.R;
import com.lorromex.stransapp.bean.MapPointBean;
import com.lorromex.stransapp.enums.TaskNodeType;

import java.util.List;

public class OnWayMapAdapter extends BaseAdapter {
	private List<MapPointBean> list;
	Context context;

	public OnWayMapAdapter(Context context, List<MapPointBean> list) {
		this.context = context;
		this.list = list;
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
		VIewHorlder viewHorlder = null;
		if (convertView == null) {
			viewHorlder = new VIewHorlder();
			convertView = LayoutInflater.from(context).inflate(R.layout.on_way_map_items, null);
			viewHorlder.time = (TextView) convertView.findViewById(R.id.onmaptime);
			viewHorlder.isin = (TextView) convertView.findViewById(R.id.onmapisin);
			viewHorlder.type = (TextView) convertView.findViewById(R.id.onmaptype);
			viewHorlder.address = (TextView) convertView.findViewById(R.id.onmapaddress);
			convertView.setTag(viewHorlder);
		}else{
			viewHorlder = (VIewHorlder) convertView.getTag();
		}
		MapPointBean mapPointBean = list.get(position);
		// CREATETIME is shown as supplied, with no formatting.
		viewHorlder.time.setText(mapPointBean.getCREATETIME());
		// 仅这些节点类型显示是否在电子围栏内
		if (mapPointBean.getNODETYPE().equals(TaskNodeType.WSHIARRIVE.getValue())||mapPointBean.getNODETYPE().equals(TaskNodeType.TOGETHERCOLLECT.getValue())||
				mapPointBean.getNODETYPE().equals(TaskNodeType.START.getValue())||mapPointBean.getNODETYPE().equals(TaskNodeType.WARRIVE.getValue())||
				mapPointBean.getNODETYPE().equals(TaskNodeType.DESTCOLLECT.getValue())) {
			// Only the five node types tested above get a fence label: an ISIN of 1 reads as
			// outside the fence and any other value reads as inside. Every other type gets an
			// empty string, so a recycled row does not keep an old label.
			if (mapPointBean.getISIN()==1) {
				viewHorlder.isin.setText("电子围栏外");
			}else {
				viewHorlder.isin.setText("电子围栏内");
			}
		}else {
			viewHorlder.isin.setText("");
		}
		// TaskNodeType.getDisplay turns the node code into its label.
		String display = TaskNodeType.getDisplay(mapPointBean.getNODETYPE());
		viewHorlder.type.setText(display);
		// Province, city, district and location info are joined with no separator, and string
		// concatenation turns a null part into the text null.
		viewHorlder.address.setText(mapPointBean.getPROVINCE()+mapPointBean.getCITY()+mapPointBean.getDISTRICT()+mapPointBean.getLOCATIONINFO());
		return convertView;
	}
	class VIewHorlder {
		TextView time;
		TextView isin;
		TextView type;
		TextView address;
	}
}
