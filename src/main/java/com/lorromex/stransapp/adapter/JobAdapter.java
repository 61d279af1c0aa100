/*
 * Fills the job list's rows from a list of JobBean and reuses each inflated row through a holder
 * stored in the view's tag. For every row, getView decides the grab, highway and urgent badges, a
 * delay warning, the status label and the fence location icons, and shows the first
 * sub-warehouse's arrival time and state. Each optional view is shown or hidden on every call, so
 * a recycled row keeps nothing from the item it showed before. JobItemsAdapter is an inner list
 * adapter that renders FragmentBean entries and turns their state codes into Chinese labels; it
 * needs an enclosing JobAdapter because it inflates with that adapter's context.
 */
package com.lorromex.stransapp.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorromex.stransapp.R;
import com.lorromex.stransapp.bean.FragmentBean;
import com.lorromex.stransapp.bean.JobBean;
import com.lorromex.stransapp.enums.TaskStatus;
import com.lorromex.stransapp.tools.BaseTools;
import com.lorromex.stransapp.wiget.ChildListView;

import java.util.List;

/**
 * 做业界面主页适配器
 * 
 */
public class JobAdapter extends BaseAdapter {
	/**
	 * getCount, getItem and getView read this list directly; the constructor stores the caller's
	 * list as given.
	 */
	List<JobBean> mList;
	Context context;

	public JobAdapter(List<JobBean> mList, Context context) {
		this.mList = mList;
		this.context = context;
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
		// The row id is simply the position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Viewhordler viewhordler = null;
		// The first time, job_listitems is inflated and every child view is cached in a
		// Viewhordler kept as the tag; later calls read that holder back instead of calling
		// findViewById again.
		if (convertView == null) {
			viewhordler = new Viewhordler();
			convertView = LayoutInflater.from(context).inflate(R.layout.job_listitems, null);
			viewhordler.taskcode = (TextView) convertView.findViewById(R.id.taskcode);
			viewhordler.caracount = (TextView) convertView.findViewById(R.id.caracount);
			viewhordler.beginloc = (TextView) convertView.findViewById(R.id.beginloc);
			viewhordler.endloc = (TextView) convertView.findViewById(R.id.endloc);
			viewhordler.typebtn = (Button) convertView.findViewById(R.id.typebtns);
			viewhordler.locleft = (ImageView) convertView.findViewById(R.id.loc_left);
			viewhordler.locright = (ImageView) convertView.findViewById(R.id.loc_right);
			viewhordler.it_loc = (TextView) convertView.findViewById(R.id.job_i_loc);
			viewhordler.it_time = (TextView) convertView.findViewById(R.id.job_i_time);
			viewhordler.it_type = (TextView) convertView.findViewById(R.id.job_i_type);
			viewhordler.it_arrivetime = (TextView) convertView.findViewById(R.id.job_i_arrivetime);
			viewhordler.mLinearLayout = (LinearLayout) convertView.findViewById(R.id.job_destarrivetime);
			viewhordler.warning_type = (TextView) convertView.findViewById(R.id.warning_type);
			viewhordler.isGrap=(TextView) convertView.findViewById(R.id.faragemnt_isgrab);
			viewhordler.isHighWay=(TextView) convertView.findViewById(R.id.fragment_ishigh_away);
			viewhordler.anxious=(ImageView) convertView.findViewById(R.id.faragemnt_grab_logo_anxious);
			convertView.setTag(viewhordler);
		} else {
			viewhordler = (Viewhordler) convertView.getTag();
		}

		// 设置数据
		JobBean jb = mList.get(position);
		//是否抢单标志
        if(null!=jb.getLoadstatus()&&"FT".equals(jb.getLoadstatus()))
        {
        	// The grab badge shows only when the load status is exactly FT; null and any other
        	// value hide it.
        	viewhordler.isGrap.setVisibility(View.VISIBLE);
        }
        else
        {
        	viewhordler.isGrap.setVisibility(View.GONE);
        }
        //是否高速
        if(null!=jb.getTransportation()&&jb.getTransportation().equals("2"))
        {
        	// The highway badge shows only when transportation is the string 2.
        	viewhordler.isHighWay.setVisibility(View.VISIBLE);
        }
        else
        {
        	viewhordler.isHighWay.setVisibility(View.GONE);
        }
        //是否紧急//1是 0否
        if(0==jb.getIsmergency())
        {
        	// An ismergency of 0 hides the urgent icon and any other value shows it, but the
        	// isAnxious check that follows sets the same view again, so that check decides what is
        	// shown.
        	viewhordler.anxious.setVisibility(View.GONE);
        }
        else
        {
        	viewhordler.anxious.setVisibility(View.VISIBLE);
        } 
       //是否紧急Y是N否
        if(null!=jb.getIsAnxious()&&!TextUtils.isEmpty(jb.getIsAnxious())&&jb.getIsAnxious().equals("Y"))
        {
        	// Only an isAnxious of Y shows the urgent icon; null, empty or any other value hides
        	// it.
        	viewhordler.anxious.setVisibility(View.VISIBLE);
        }
        else
        {
        	viewhordler.anxious.setVisibility(View.GONE);
        }
        // A warning type of U shows the delay-warning text with the warninged icon and warninging
        // color, D shows the delayed text with the warning icon and warninged color, and any other
        // code hides the label.
        if(jb.getWarningtype().equals("U"))
        {
        	//预警中
        	Drawable drawable = convertView.getResources().getDrawable(R.mipmap.warninged);
        	// setCompoundDrawables draws a drawable at its own bounds, so the bounds are set to
        	// its minimum size first; without this the icon would have no size.
        	drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
	  	    viewhordler.warning_type.setTextColor(convertView.getResources().getColor(R.color.warninging));
	  	    viewhordler.warning_type.setCompoundDrawables(drawable, null, null, null);
	  	    // Sets a 20 pixel gap between the icon and the text.
	  	    viewhordler.warning_type.setCompoundDrawablePadding(20);
        	viewhordler.warning_type.setText("延误预警中");
        	viewhordler.warning_type.setVisibility(View.VISIBLE);
        }else if(jb.getWarningtype().equals("D"))
        {
        	//已延误
        	Drawable drawable = convertView.getResources().getDrawable(R.mipmap.warning);
        	viewhordler.warning_type.setTextColor(convertView.getResources().getColor(R.color.warninged));
        	 drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
	  	    viewhordler.warning_type.setCompoundDrawables(drawable, null, null, null);
	  	    viewhordler.warning_type.setCompoundDrawablePadding(20);
        	viewhordler.warning_type.setText("已延误");
        	viewhordler.warning_type.setVisibility(View.VISIBLE);
        }else
        {
        	viewhordler.warning_type.setVisibility(View.GONE);
        }
		viewhordler.taskcode.setText(jb.getTaskcode()); // 做业编号

		// String.valueOf gives setText text rather than an int, which setText would take as a
		// resource id.
		viewhordler.caracount.setText(String.valueOf(jb.getCount())); // 车辆数

		viewhordler.beginloc.setText(jb.getSrcname());// 起始

		viewhordler.endloc.setText(jb.getDestname());// 目的地

		// CarType also receives the button; the text it returns stays only when getStates matches
		// none of the TaskStatus values checked below.
		String carType = BaseTools.CarType(jb.getStates(), viewhordler.typebtn);// 状态

		viewhordler.typebtn.setText(carType);

		// The state code is compared with each TaskStatus value in turn and the first match
		// replaces the label; for example, a state equal to INTRANSIT's value shows INTRANSIT's
		// display text.
		if (jb.getStates().equals(TaskStatus.WAITINGTAKE.getValue())) {
			viewhordler.typebtn.setText(TaskStatus.WAITINGTAKE.getDisplay());
		} else if (jb.getStates().equals(TaskStatus.ACCEPTLIST.getValue())) {
			viewhordler.typebtn.setText(TaskStatus.ACCEPTLIST.getDisplay());
		} else if (jb.getStates().equals(TaskStatus.WAITINGREFUSING.getValue())) {
			viewhordler.typebtn.setText(TaskStatus.WAITINGREFUSING.getDisplay());
		} else if (jb.getStates().equals(TaskStatus.ARRIVE.getValue())) {
			viewhordler.typebtn.setText(TaskStatus.ARRIVE.getDisplay());
		} else if (jb.getStates().equals(TaskStatus.SHIPARRIVE.getValue())) {
			viewhordler.typebtn.setText(TaskStatus.SHIPARRIVE.getDisplay());
		} else if (jb.getStates().equals(TaskStatus.TRUCKLOADING.getValue())) {
			viewhordler.typebtn.setText(TaskStatus.TRUCKLOADING.getDisplay());
		} else if (jb.getStates().equals(TaskStatus.WAITINGTRANSFER.getValue())) {
			viewhordler.typebtn.setText(TaskStatus.WAITINGTRANSFER.getDisplay());
		} else if (jb.getStates().equals(TaskStatus.INTRANSIT.getValue())) {
			viewhordler.typebtn.setText(TaskStatus.INTRANSIT.getDisplay());
		} else if (jb.getStates().equals(TaskStatus.COMPLETEDTRANS.getValue())) {
			viewhordler.typebtn.setText(TaskStatus.COMPLETEDTRANS.getDisplay());
		} else if (jb.getStates().equals(TaskStatus.CANCEL.getValue())) {
			viewhordler.typebtn.setText(TaskStatus.CANCEL.getDisplay());
		} else if (jb.getStates().equals(TaskStatus.FINISH.getValue())) {
			viewhordler.typebtn.setText(TaskStatus.FINISH.getDisplay());
		} else if (jb.getStates().equals(TaskStatus.DESTROYRECEIPT.getValue())) {
			viewhordler.typebtn.setText(TaskStatus.DESTROYRECEIPT.getDisplay());
		} else if (jb.getStates().equals(TaskStatus.ISINSHIPARRIVE.getValue())) {
			viewhordler.typebtn.setText(TaskStatus.ISINSHIPARRIVE.getDisplay());
		} else if (jb.getStates().equals(TaskStatus.ISINDESTARRIVE.getValue())) {
			viewhordler.typebtn.setText(TaskStatus.ISINDESTARRIVE.getDisplay());
		} else if (jb.getStates().equals(TaskStatus.WCHANGETRANS.getValue())) {
			viewhordler.typebtn.setText(TaskStatus.WCHANGETRANS.getDisplay());
		} else if (jb.getStates().equals(TaskStatus.REFUSED.getValue())) {
			viewhordler.typebtn.setText(TaskStatus.REFUSED.getDisplay());
		} else if (jb.getStates().equals(TaskStatus.TOSCAN.getValue())) {
			viewhordler.typebtn.setText(TaskStatus.TOSCAN.getDisplay());
		}
		else if (jb.getStates().equals(TaskStatus.WETINGDISPAtCH.getValue())) {
			viewhordler.typebtn.setText(TaskStatus.WETINGDISPAtCH.getDisplay());
		}
		else if (jb.getStates().equals(TaskStatus.WETINGEVALUATION.getValue())) {
			viewhordler.typebtn.setText(TaskStatus.WETINGEVALUATION.getDisplay());
		}
		// 电子围栏内时按状态设置左右定位图标
		viewhordler.locleft.setBackground(null);
		viewhordler.locright.setBackground(null);
		if (!jb.getStates().equals("L") && !jb.getStates().equals("SA")) {
			if (!jb.getStates().equals("I") && !jb.getStates().equals("SD")) {
				if (jb.isInfence()) {
					viewhordler.locleft.setBackground(context.getDrawable(R.drawable.loc));
				}
			} else {
				if (jb.isInfence()) {
					viewhordler.locright.setBackground(context.getDrawable(R.drawable.red_loc));
				}
			}
		} else {
			if (jb.isInfence()) {
				viewhordler.locleft.setBackground(context.getDrawable(R.drawable.red_loc));
			}
		}

		// The location line shows the source name.
		viewhordler.it_loc.setText(jb.getSrcname());

		// The arrival time comes from the first sub-warehouse only. A null or empty list, or an
		// arrive time of 0, leaves the text empty, so the old time of a recycled row is
		// overwritten.
		String dateFromSeconds = "";
		if (jb.getSubWares() != null && jb.getSubWares().size() > 0) {
			if (0 != jb.getSubWares().get(0).getArriveTime()) {
				dateFromSeconds = BaseTools.getDateFromSeconds(jb.getSubWares().get(0).getArriveTime());// 到达时间
			}
		}
		viewhordler.it_time.setText(dateFromSeconds);

		// The sub-state also comes from the first sub-warehouse; a missing list or null states
		// leaves the text empty.
		String subStatu = "";
		if (jb.getSubWares() != null && jb.getSubWares().size() > 0) {
			if (jb.getSubWares().get(0).getStates() != null) {
				subStatu = BaseTools.getSubStatu(jb.getSubWares().get(0).getStates());
			}
		}
		viewhordler.it_type.setText(subStatu);// 状态

		// A destination arrival time above 0 fills in and shows the estimated-arrival row; 0 or
		// less hides the whole layout.
		if (jb.getDestarrivetime() > 0) {
			// 到达目的地预计的时间
			String arrivetime = BaseTools.getDateFromSeconds(jb.getDestarrivetime());
			viewhordler.it_arrivetime.setText(arrivetime);
			viewhordler.mLinearLayout.setVisibility(View.VISIBLE);
		} else {
			viewhordler.mLinearLayout.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Holds one job row's child views; it is created once for each inflated row and kept in that
	 * row's tag.
	 */
	class Viewhordler {
		ChildListView mlistview;
		TextView taskcode, caracount, beginloc, endloc, it_loc, it_time, it_type, it_arrivetime, warning_type,isGrap,isHighWay;
		Button typebtn;
		ImageView locleft, locright,anxious;
		LinearLayout mLinearLayout;
	}

	/**
	 * Adapter for FragmentBean rows; as an inner class it inflates fragment_items with the
	 * enclosing JobAdapter's context.
	 */
	class JobItemsAdapter extends BaseAdapter {
		Context con;
		List<FragmentBean> fblist;

		public JobItemsAdapter(Context con, List<FragmentBean> fblist) {
			this.con = con;
			this.fblist = fblist;
		}

		@Override
		public int getCount() {
			return fblist.size();
		}

		@Override
		public Object getItem(int position) {
			return fblist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Viewhordler2 vHordler = null;
			// Same holder pattern as the outer adapter, caching the name, time and state views in
			// Viewhordler2.
			if (convertView == null) {
				vHordler = new Viewhordler2();
				convertView = LayoutInflater.from(context).inflate(R.layout.fragment_items, null);
				vHordler.names = (TextView) convertView.findViewById(R.id.thenames);
				vHordler.times = (TextView) convertView.findViewById(R.id.thetimes);
				vHordler.states = (TextView) convertView.findViewById(R.id.thestates);
				convertView.setTag(vHordler);
			} else {
				vHordler = (Viewhordler2) convertView.getTag();
			}
			//用对象装数据和状态
			FragmentBean fb = fblist.get(position);
			vHordler.names.setText(fb.getName());
			// The arrive time is formatted from seconds with no check for 0.
			String dateFromSeconds = BaseTools.getDateFromSeconds(fb.getArriveTime());
			vHordler.times.setText(dateFromSeconds);
			//把状态值数据变成中文显示
			switch (fb.getStates()) {
			// Seven known state codes map to bracketed Chinese labels, and any other code shows
			// the unknown-state label. A switch on a String matches with equals, and a null state
			// makes it throw NullPointerException.
			case "N":
				vHordler.states.setText("(未到达)");
				break;
			case "A":
				vHordler.states.setText("(等待目的地到达)");
				break;
			case "W":
				vHordler.states.setText("(等待起运地到达)");
				break;
			case "AF":
				vHordler.states.setText("(目的地到达)");
				break;
			case "SF":
				vHordler.states.setText("(起运地到达)");
				break;
			case "S":
				vHordler.states.setText("(出发)");
				break;
			case "Q":
				vHordler.states.setText("(质量交接已完成)");
				break;
			default:
				vHordler.states.setText("(未知状态)");
				break;
			}
			return convertView;
		}
	}

	/**
	 * Holder for one FragmentBean row, kept in the row's tag.
	 */
	class Viewhordler2 {
		TextView names, times, states;
	}
}
