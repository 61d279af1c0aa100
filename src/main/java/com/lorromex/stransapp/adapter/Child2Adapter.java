/*
 * Binds a list of ChildBean vehicle rows into child2_listitems views and wires their clicks back
 * to a JobDetailActivity.OnThereClickListener. Each row's labels, action button and checkbox
 * visibility come from the row's car state, the task status mStates, the global BaseTools.editMode
 * flag and flags given at construction. Later blocks in getView overwrite visibility set by
 * earlier ones, so their order decides the final result. Clicking the action button runs
 * InitSqlite and then asks the listener to open the mass-data screen; clicking the row toggles a
 * detail text built from the row's SonBean history and spare content. Checkbox ticks are written
 * into the parent's item list, and the expand state is kept in static fields shared by every
 * instance.
 */
package com.lorromex.stransapp.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorromex.stransapp.R;
import com.lorromex.stransapp.activity.EvaluationStoreActivity;
import com.lorromex.stransapp.activity.JobDetailActivity;
import com.lorromex.stransapp.bean.ChildBean;
import com.lorromex.stransapp.bean.ParentBean;
import com.lorromex.stransapp.bean.SonBean;
import com.lorromex.stransapp.enums.TaskStatus;
import com.lorromex.stransapp.sqlite.InitSqlite;
import com.lorromex.stransapp.tools.BaseTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter for the vehicles under one parent entry, picked out of mParentList by parentpostion.
 */
public class Child2Adapter extends BaseAdapter {
	public static final String TAG = "ChildAdapter";
	private Map<String, String> map = new HashMap<String, String>();
	private SonAdapter tempAdapt = null;
	private Thread thread = null;
	private List<SonBean> mListSonItems = new ArrayList<SonBean>();
	// 标记是否显示
	private static boolean mbShowChilds2 = false;
	/**
	 * Position of the last row whose detail was clicked; with mbShowChilds2 it decides whether a
	 * click collapses or opens. Both are static, so every Child2Adapter instance reads and writes
	 * the same values.
	 */
	private static int mChild2Items = -1;
	private Context context;
	private List<ParentBean> mParentList;
	private List<ChildBean> mChildList;
	private ProgressDialog progressDialog;
	private JobDetailActivity.OnThereClickListener onUpdaMassListtener;
	private String code;
	private String mStoreCode;
	/**
	 * Index into mParentList; that parent's getListItems() is read by row position, so it must
	 * line up with mChildList.
	 */
	private int parentpostion;
	private String tt = "";
	/**
	 * When "1", getView applies the extra checkbox rules for car states G and L; the public
	 * constructor leaves it at "0".
	 */
	private String duokuqu = "0";

	/**
	 * Task status code compared against literals and TaskStatus values throughout getView; it must
	 * not be null, because equals is called on it directly.
	 */
	private String mStates;
	private int mBeforeId;
	private String mType;
	private int mSubLagesy;
	private String mTaskCode;
	private ViewHolder vHolder = null;
	private boolean isHistroy = false;
	private int mCustmerId = 0;
	private Boolean needLSP =false;


	/**
	 * Leaves duokuqu at its default "0"; takonfile is stored as mStoreCode.
	 */
	public Child2Adapter(Context context, List<ChildBean> list,
			List<ParentBean> mlist,
			String code, JobDetailActivity.OnThereClickListener onUpdaMassListtener,
			String takonfile, int position, String mStates, String type,
			int beforeid, int sublagesy, String taskcode, boolean isHistroy,
			int custmerid, boolean needLSP) {
		mChildList = list;
		this.context = context;
		this.onUpdaMassListtener = onUpdaMassListtener;
		mParentList = mlist;
		this.code = code;
		this.mStoreCode = takonfile;
		this.parentpostion = position;
		this.mStates = mStates;
		this.mBeforeId = beforeid;
		this.mType = type;
		this.mSubLagesy = sublagesy;
		this.mTaskCode = taskcode;
		this.isHistroy = isHistroy;
		this.mCustmerId = custmerid;
		this.needLSP = needLSP;
	}

	/**
	 * Unlike the public constructor, takes duokuqu, placed before the status argument.
	 */
	Child2Adapter(Context context, List<ChildBean> list,
			List<ParentBean> mlist,
			String code, JobDetailActivity.OnThereClickListener onUpdaMassListtener,
			String takonfile, int position, String duokuqu, String mStates2,
			String type, int beforeid, int sublagesy, String taskcode,
			boolean isHistroy, int custmerid, boolean needLSP) {
		this.mChildList = list;
		this.context = context;
		this.onUpdaMassListtener = onUpdaMassListtener;
		this.mParentList = mlist;
		this.code = code;
		this.mStoreCode = takonfile;
		this.parentpostion = position;
		this.duokuqu = duokuqu;
		this.mStates = mStates2;
		this.mBeforeId = beforeid;
		this.mType = type;
		this.mSubLagesy = sublagesy;
		this.mTaskCode = taskcode;
		this.isHistroy = isHistroy;
		this.mCustmerId = custmerid;
		this.needLSP = needLSP;
	}

	/**
	 * Only forces a rebind, so every visible row reapplies the BaseTools.editMode checkbox rules
	 * in getView.
	 */
	public void setCHeckBoxShow() {
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mChildList.size();
	}

	@Override
	public Object getItem(int position) {
		return mChildList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated and its views are looked up once, then cached in the tag; recycled
		// rows reuse the cached holder.
		if (convertView == null) {
			vHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.child2_listitems, null);
			vHolder.customername = (TextView) convertView
					.findViewById(R.id.customername);
			vHolder.purchaseraddress = (TextView) convertView
					.findViewById(R.id.purchashaaddress);
			vHolder.phones = (TextView) convertView.findViewById(R.id.phone);
			vHolder.unload = (TextView) convertView.findViewById(R.id.states);
			vHolder.vcname = (TextView) convertView.findViewById(R.id.vcname);
			vHolder.vin = (TextView) convertView.findViewById(R.id.vin);
			vHolder.vmname = (TextView) convertView.findViewById(R.id.vmname);
			vHolder.ck = (CheckBox) convertView.findViewById(R.id.thecheckbox);
			vHolder.car = (ImageView) convertView.findViewById(R.id.thecrts);
			vHolder.arrivetime = (TextView) convertView
					.findViewById(R.id.arrivatetimes);
			vHolder.mPlanArriveTime = (LinearLayout) convertView
					.findViewById(R.id.plan_arrive_time);
			vHolder.belongstore = (TextView) convertView
					.findViewById(R.id.belongwhs);
			vHolder.mRelativeLayout = (RelativeLayout) convertView
					.findViewById(R.id.phone_layout);
			vHolder.details = (TextView) convertView.findViewById(R.id.titless);
			vHolder.child2btn = (Button) convertView
					.findViewById(R.id.child2btn);
			vHolder.delayimage = (ImageView) convertView
					.findViewById(R.id.delay_image_later);
			vHolder.mcarstate = (TextView) convertView
					.findViewById(R.id.thecarstate);
			vHolder.storeEvaluation = (Button) convertView
					.findViewById(R.id.child2btn_store);
			vHolder.SpareParts = (Button) convertView
					.findViewById(R.id.child2btn_spare_parts);
			vHolder.isanxious = (ImageView) convertView
					.findViewById(R.id.ismergnecy_isanxious);
			vHolder.tvPurchaName = (TextView) convertView
					.findViewById(R.id.pick_name);

			// 库区名
			vHolder.vehicleAarea = (TextView) convertView
					.findViewById(R.id.vehicle_area);
			vHolder.signStatus = (TextView) convertView
					.findViewById(R.id.sign_states);
			vHolder.tslSub = (TextView) convertView
					.findViewById(R.id.tsl_dianjian);

			vHolder.tvElectricHandover = (TextView) convertView
					.findViewById(R.id.tv_electric_handover);



			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}

		final ChildBean cb = mChildList.get(position);

		// 是否电交
		if ("1".equals(cb.getELECTRONIC_HANDOVER())) {
			vHolder.tvElectricHandover.setVisibility(View.VISIBLE);
		} else {
			vHolder.tvElectricHandover.setVisibility(View.GONE);
		}


		// 库区

		if (cb.getVehiceleArea() != null
				&& !TextUtils.isEmpty(cb.getVehiceleArea())) {
			vHolder.vehicleAarea.setText(cb.getVehiceleArea());
			vHolder.vehicleAarea.setVisibility(View.VISIBLE);
		} else {
			vHolder.vehicleAarea.setVisibility(View.GONE);
		}

		if (cb.getCarstate().equals("N")) {
			vHolder.mcarstate.setText("质损确认中");
			vHolder.mcarstate.setVisibility(View.VISIBLE);
			vHolder.child2btn.setVisibility(View.GONE);
		} else if (cb.getCarstate().equals("WT")) {
			vHolder.mcarstate.setText("等待转运");
			vHolder.mcarstate.setVisibility(View.VISIBLE);

		} else if (cb.getCarstate().equals("CT")) {
			vHolder.mcarstate.setText("已退车");
			vHolder.mcarstate.setVisibility(View.VISIBLE);
			vHolder.child2btn.setVisibility(View.GONE);
			vHolder.unload.setVisibility(View.GONE);
		} else if (cb.getCarstate().equals("T")) {
			vHolder.mcarstate.setText("已转运");
			vHolder.mcarstate.setVisibility(View.VISIBLE);
			vHolder.child2btn.setVisibility(View.GONE);
		}

		else if (cb.getCarstate().equals("MC")) {
			vHolder.mcarstate.setText("质损待确认");
			vHolder.mcarstate.setVisibility(View.VISIBLE);
			vHolder.child2btn.setVisibility(View.GONE);
		} else if (cb.getCarstate().equals("CL")) {
			vHolder.mcarstate.setText("已收车");
			vHolder.mcarstate.setVisibility(View.VISIBLE);
			vHolder.child2btn.setVisibility(View.GONE);
		} else if (cb.getCarstate().equals("L")) {
			if (mStates.equals("W") || mStates.equals("L")
					|| mStates.equals("SA") || mStates.equals("SF")) {
				vHolder.mcarstate.setText("未收车");
				vHolder.mcarstate.setVisibility(View.GONE);
				vHolder.child2btn.setVisibility(View.GONE);
			} else if (mStates.equals("N") && cb.getCarstate().equals("L")) {
				vHolder.mcarstate.setText("未收车");
				vHolder.mcarstate.setVisibility(View.GONE);
				vHolder.child2btn.setVisibility(View.VISIBLE);
			} else if (mStates.equals("I") || mStates.equals("SD")
					|| mStates.equals("AF") || mStates.equals("F")
					|| mStates.equals("D") || mStates.equals("E")) {
				vHolder.mcarstate.setText("未收车");
				vHolder.mcarstate.setVisibility(View.VISIBLE);
				vHolder.child2btn.setVisibility(View.GONE);
			}
		} else if (cb.getCarstate().equals("Z") && cb.getUnload() == 0) {
			vHolder.mcarstate.setText("已交车");
			vHolder.mcarstate.setVisibility(View.VISIBLE);
			vHolder.child2btn.setVisibility(View.GONE);
		} else if (cb.getCarstate().equals("Z") && cb.getUnload() == 1) {
			vHolder.mcarstate.setText("未交车");
			vHolder.mcarstate.setVisibility(View.VISIBLE);
			vHolder.child2btn.setVisibility(View.GONE);
		} else if (cb.getCarstate().equals("C")) {
			vHolder.mcarstate.setText("已取消");
			vHolder.mcarstate.setVisibility(View.VISIBLE);
			vHolder.child2btn.setVisibility(View.GONE);
		} else if (cb.getCarstate().equals("G")) {
			vHolder.mcarstate.setText("到达");
			vHolder.mcarstate.setVisibility(View.VISIBLE);
			vHolder.child2btn.setVisibility(View.GONE);
		} else if (cb.getCarstate().equals("VE")) {
			vHolder.mcarstate.setText("待评价");
			vHolder.mcarstate.setVisibility(View.VISIBLE);
		} else if (!cb.getCarstate().equals("VE") && mStates.equals("VE")) {
			vHolder.mcarstate.setText("已评价");
			vHolder.mcarstate.setVisibility(View.VISIBLE);
		} else {
			vHolder.mcarstate.setVisibility(View.GONE);
			vHolder.child2btn.setVisibility(View.GONE);
		}

		// The store evaluation button appears only in history mode and only when the customer id
		// equals 1445.
		if (isHistroy && mCustmerId == 1445) {
			vHolder.storeEvaluation.setVisibility(View.VISIBLE);
		} else {
			vHolder.storeEvaluation.setVisibility(View.GONE);
		}
		// The TSL button needs all four conditions: not history, customer id 1526, task status AF
		// and a car state other than Z.
		if (!isHistroy && mCustmerId == 1526 && mStates.equals("AF") && !cb.getCarstate().equals("Z")) {
			vHolder.tslSub.setVisibility(View.VISIBLE);
		} else {
			vHolder.tslSub.setVisibility(View.GONE);
		}

		vHolder.customername.setText(cb.getCustomername());
		vHolder.purchaseraddress.setText(cb.getPurchaseraddress());

		if (cb.getPhone() != null && !"".equals(cb.getPhone())) {
			vHolder.phones.setText(cb.getPhone());
			vHolder.mRelativeLayout.setVisibility(View.VISIBLE);
			// ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
			vHolder.phones.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_DIAL,
							Uri.parse("tel:" + cb.getPhone()));
					context.startActivity(intent);
				}
			});
		} else {
			vHolder.mRelativeLayout.setVisibility(View.GONE);
		}

		if (cb.getUnload() == 0) {// 卸车
			vHolder.unload.setText("卸车");
		} else if (cb.getUnload() == 1) {// 不卸车
			vHolder.unload.setText("不卸车");
		}
		// Delay status D and U each pick their own warning image; a null value or any other value
		// hides it.
		if (cb.getDelaystatus() != null && "D".equals(cb.getDelaystatus())) {
			vHolder.delayimage.setVisibility(View.VISIBLE);
			vHolder.delayimage.setBackground(convertView.getResources()
					.getDrawable(
							R.mipmap.warning_latered));
		} else if (cb.getDelaystatus() != null && "U".equals(cb.getDelaystatus())) {
			vHolder.delayimage.setVisibility(View.VISIBLE);
			vHolder.delayimage.setBackground(convertView.getResources()
					.getDrawable(
							R.mipmap.warning_latering));

		} else {
			vHolder.delayimage.setVisibility(View.GONE);
		}

		// 设置是否加急
		if (!TextUtils.isEmpty(cb.getIsAnxious()) && cb.getIsAnxious().equals("Y")){
			vHolder.isanxious.setVisibility(View.VISIBLE);
		}else {
			vHolder.isanxious.setVisibility(View.GONE);
		}

		// 车系
		vHolder.vcname.setText((cb.getVcname() != null && !"NULL".equals(cb
				.getVcname())) ? cb.getVcname() : "");
		vHolder.vin.setText(cb.getVin());
		if (cb.getIs_import() == 1) {
			vHolder.vin.setTextColor(context.getResources().getColor(R.color.deep_red));
		} else {
			vHolder.vin.setTextColor(vHolder.vin.getPaint().getColor());
		}
		vHolder.vmname.setText(cb.getVmname());

		vHolder.child2btn.setOnClickListener(new ChildButton(position, cb
				.getCcode(), mSubLagesy));

		vHolder.tslSub.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onUpdaMassListtener != null) {
					// Sends the VIN and the row position; nothing happens when no listener was
					// given.
					onUpdaMassListtener.TSLSubmitCar(cb.getVin(), position);
				}
			}
		});
		vHolder.storeEvaluation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Looks up the VIN through this adapter's parent's item list by this row's position,
				// not through cb.
				EvaluationStoreActivity.onShow(context, mTaskCode,
						mParentList.get(parentpostion).getListItems().get(position)
								.getVin());
			}
		});
		// 购车人姓名
		if (cb.getLsp_sign() != null && cb.getLsp_sign().equals("LSP")) {
			vHolder.tvPurchaName.setText(cb.getPurchaserName());
			vHolder.tvPurchaName.setVisibility(View.VISIBLE);
		} else {
			vHolder.tvPurchaName.setVisibility(View.GONE);
		}

		// Because && binds tighter than ||, this reads (editMode && state is L, ML or NL) ||
		// (state VE && task VE). Example: editMode false, car state VE and mStates VE still shows
		// the checkbox.
		if (BaseTools.editMode
				&& (cb.getCarstate().equals("L")
						|| cb.getCarstate().equals("ML")
						|| cb.getCarstate().equals("NL") && BaseTools.editMode)
				|| (cb.getCarstate().equals("VE") && mStates.equals("VE"))) {
			vHolder.child2btn.setVisibility(View.GONE);
			vHolder.ck.setVisibility(View.VISIBLE);
		} else {
			vHolder.ck.setVisibility(View.GONE);
		}

		// With duokuqu "1", an arrived (G) car that is unloaded (unload 0) gets a checkbox, and an
		// L car loses both controls; other rows keep what the block above decided.
		if (cb.getCarstate().equals("G") && (duokuqu.equals("1"))
				&& cb.getUnload() == 0) {
			vHolder.child2btn.setVisibility(View.GONE);
			vHolder.ck.setVisibility(View.VISIBLE);

		} else {
			if (duokuqu.equals("1") && cb.getCarstate().equals("L")) {
				vHolder.child2btn.setVisibility(View.GONE);
				vHolder.ck.setVisibility(View.GONE);
			}
		}

		// The listener is replaced on every bind so a recycled checkbox writes to the current
		// position; it writes into this adapter's parent's item list rather than mChildList, so both
		// lists must line up by position. The old listener is taken off first, so showing this
		// row's tick does not write into the row bound before.
		vHolder.ck.setOnCheckedChangeListener(null);
		vHolder.ck.setChecked(cb.isIscheck());
		vHolder.ck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					mParentList.get(parentpostion).getListItems().get(position)
							.setIscheck(true);
				} else {
					mParentList.get(parentpostion).getListItems().get(position)
							.setIscheck(false);
				}
			}
		});
		// Cancelled rows get a gray background. Cars in states N, CT and MC get the red icon. Any
		// other car gets the blue icon only when the first sonlist entry's name contains "入场".
		if (cb.getCarstate().equals("C")) {
			convertView.setBackgroundColor(context.getResources().getColor(R.color.gray));
		} else if (cb.getCarstate().equals("N")
				|| (cb.getCarstate().equals("CT"))
				|| (cb.getCarstate().equals("MC"))) {
			vHolder.car.setBackgroundResource(R.drawable.redcar);
		} else {
			if (mChildList.get(position).getSonlist() != null
					&& mChildList.get(position).getSonlist().size() > 0) {
				SonBean sonBean = mChildList.get(position).getSonlist().get(0);
				if (sonBean.getNames().contains("入场")) {
					vHolder.car.setBackgroundResource(R.drawable.bluecar);
				} else {
					vHolder.car.setBackgroundResource(R.drawable.cars);
				}
			} else {
				vHolder.car.setBackgroundResource(R.drawable.cars);
			}

		}
		// Spare content that is null or the literal text "null" is passed on as an empty string.
		final String spareContent = cb.getSpareContent();
		if (spareContent != null && !cb.getSpareContent().equals("null")) {
			convertView.setOnClickListener(new Parentbutonss(
					vHolder.details, position, cb.getVin(), spareContent));
		} else {
			convertView.setOnClickListener(new Parentbutonss(
					vHolder.details, position, cb.getVin(), ""));
		}
		vHolder.child2btn.setOnClickListener(new ChildButton(position, cb
				.getCcode(), mSubLagesy));

		// 收车状态下 或者 在途停放状态下才显示按钮
		if ((!mStates.equals(TaskStatus.SHIPARRIVE.getValue()) && (!mStates
				.equals(TaskStatus.WCHANGETRANS.getValue()) || cb
				.getCarstate().equals("N")))
				|| BaseTools.editMode
				|| cb.getCarstate().equals("CL")
				|| cb.getCarstate().equals("C")
				|| cb.getCarstate().equals("CT")
				|| cb.getCarstate().equals("T")) {
			vHolder.child2btn.setVisibility(View.GONE);
		} else if (mStates.equals(TaskStatus.WCHANGETRANS.getValue())) {
			vHolder.child2btn.setVisibility(View.VISIBLE);
			vHolder.mcarstate.setVisibility(View.GONE);
		} else {
			vHolder.child2btn.setVisibility(View.VISIBLE);
		}
		// 在途、到货、交车状态下显示计划到达时间
		if ((mStates.equals(TaskStatus.INTRANSIT.getValue())
				|| mStates.equals(TaskStatus.ISINDESTARRIVE.getValue())
				|| mStates.equals(TaskStatus.ARRIVE.getValue())
				|| mStates.equals(TaskStatus.FINISH.getValue()))
				&& mType.equals("NL") && cb.getArraitime() != null
				&& !"".equals(cb.getArraitime())) {
			vHolder.mPlanArriveTime.setVisibility(View.VISIBLE);
			String tims = BaseTools.getDateFromSeconds(cb.getArraitime());
			vHolder.arrivetime.setText(tims + "");
		} else {
			vHolder.mPlanArriveTime.setVisibility(View.GONE);
		}

		// Runs after the block above, so in these four task statuses it can show the button again,
		// except in edit mode or for car states L, C, CT and T.
		if ((mStates.equals(TaskStatus.TRUCKLOADING.getValue()) || mStates
				.equals(TaskStatus.INTRANSIT.getValue())
				|| mStates.equals(TaskStatus.WAITINGTRANSFER.getValue()) || mStates
				.equals(TaskStatus.ARRIVE.getValue()))
				&& !BaseTools.editMode
				&& (!cb.getCarstate().equals("L"))
				&& !cb.getCarstate().equals("C")
				&& !cb.getCarstate().equals("CT")
				&& !cb.getCarstate().equals("T")) {
			vHolder.child2btn.setVisibility(View.VISIBLE);
		}

		// In the waiting-transfer status, the state label is forced visible whatever the earlier
		// branches set.
		if (mStates.equals(TaskStatus.WAITINGTRANSFER.getValue())) {
			vHolder.mcarstate.setVisibility(View.VISIBLE);
		}

		vHolder.SpareParts.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

		// 显示校验状态

		if ((mStates.equals(TaskStatus.ARRIVE.getValue()) ||

				(mStates.equals(TaskStatus.SHIPARRIVE.getValue()) && (needLSP)))) {
			vHolder.mcarstate.setText(getJiaoyan(cb.getEXTEACT_STATUS()));
		}


		// 签收状态

		if (mStates.equals(TaskStatus.FINISH.getValue())
				|| mStates.equals(TaskStatus.DESTROYRECEIPT.getValue())) {
			vHolder.signStatus.setVisibility(View.VISIBLE);
			if (cb.getSignstate() != null) {
				switch (cb.getSignstate()) {
				case "1":
					vHolder.signStatus.setText("已签收-经销商操作");
					break;
				case "3":
				case "4":
					vHolder.signStatus.setText("已签收-其他方式");
					break;
				case "6":
					vHolder.signStatus.setText("退库");
					break;
				default:
					break;
				}
			} else {
				vHolder.signStatus.setVisibility(View.GONE);
			}
		} else {
			vHolder.signStatus.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Maps the verification code to its label; null, empty or unknown codes give "".
	 */
	public String getJiaoyan(String EXTEACT_STATUS) {
		// 校验状态：0：未校验，1：收车已校验，2：交车已校验
		if (EXTEACT_STATUS != null && !TextUtils.isEmpty(EXTEACT_STATUS)){
			switch (EXTEACT_STATUS){
				case "0":
					return "未校验";

				case "1":
					return "收车已校验";

				case "2":
					return "交车已校验";
				default:
					return "";

			}
		}
      return "";
	}

	/**
	 * Captures the row position, ccode and sub-legacy flag when the row is bound. On click it runs
	 * InitSqlite.InitSqliteData first, then passes the parent's task id to the listener. It also
	 * passes a title made of customer name, vmname and vcname joined by three spaces, plus the
	 * row's VIN, the task status and the task code.
	 */
	private class ChildButton implements View.OnClickListener {

		int positi;
		String ccode;
		int issublegacy;

		ChildButton(int pos, String ccode, int issublegacy) {
			positi = pos;
			this.ccode = ccode;
			this.issublegacy = issublegacy;
		}

		@Override
		public void onClick(View v) {
			new InitSqlite().InitSqliteData(context);
			onUpdaMassListtener.onToUpMassData(
					mParentList.get(parentpostion).getTaskId(), mChildList
							.get(positi).getCustomername()
							+ "   "
							+ mChildList.get(positi).getVmname()
							+ "   "
							+ mChildList.get(positi).getVcname(), mChildList
							.get(positi).getVin(), ccode, mStates, mTaskCode,
					issublegacy);

		}

	}

	/**
	 * Row click handler that shows or hides the row's detail TextView.
	 */
	private class Parentbutonss implements View.OnClickListener {

		TextView listView;
		int position;
		String vin;
		String sparecontent;

		Parentbutonss(TextView listView, int pos, String vin, String sparecontent) {
			this.listView = listView;
			this.position = pos;
			this.vin = vin;
			this.sparecontent = sparecontent;
		}

		@Override
		public void onClick(View v) {

			int sizeP = 0;
			StringBuilder resuls = new StringBuilder();
			String ss = "";
			String times;
			Integer nPosition = position;
			// Collapses only when the same position is clicked again while the detail is open.
			// Example: clicking row 3 opens it (position 3, open); clicking row 3 again collapses
			// it; clicking row 5 afterwards opens row 5 and does not hide row 3's text.
			if (mChild2Items == nPosition && mbShowChilds2) {
				// 折叠
				mbShowChilds2 = false;
				listView.setVisibility(View.GONE);
			} else {
				// 打开
				List<SonBean> sonlist = mChildList.get(position).getSonlist();
				if (sonlist != null && sonlist.size() > 0) {
					// The first history entry becomes a blue line placed at the top, and each
					// later entry is appended as name, spaces and time followed by a newline.
					// Example: two entries give a blue "A t1" line, then "B t2".
					for (int j = 0; j < sonlist.size(); j++) {
						SonBean sonBean = sonlist.get(j);
						if (j == 0) {
							times = BaseTools.getDateFromSeconds(sonBean.getTime());
							ss = sonBean.getNames() + "        " + times;
							ss = "<font color='blue'>" + ss + "</font>";
						} else {
							times = BaseTools
									.getDateFromSeconds(sonBean.getTime());
							resuls.append(sonBean.getNames());
							resuls.append("        ");
							resuls.append(times);
							resuls.append("\n");
						}
					}
					resuls.insert(0, ss + "\n");
				}
				// The text is shown when spare content is present or the history text is longer
				// than 5 characters. The wrapped spare content is appended only when it contains
				// "随车附件", and newlines become <br /> so Html.fromHtml keeps the line breaks.
				if (!(sparecontent == null || sparecontent.length() <= 0)
						|| resuls.length() > 5) {
					sparecontent = "<font color='blue'>" + sparecontent
							+ "</font>";
					if (sparecontent.contains("随车附件")) {
						resuls.append(sparecontent);
					}

					listView.setText(Html.fromHtml(resuls.toString().replace(
							"\n", "<br />")));
					mbShowChilds2 = true;
					listView.setVisibility(View.VISIBLE);
					// 展开后的高度
					sizeP = listView.getMeasuredHeight();
				} else {
					mbShowChilds2 = true;
				}
				// The spare-parts callback fires only outside history mode and only for customer
				// ids 1000, 1001 and 1279; sizeP stays 0 when no text was shown.
				if (!isHistroy && (mCustmerId == 1000 || mCustmerId == 1001 || mCustmerId == 1279)) {
					// 配件信息点击
					onUpdaMassListtener
							.SparePartsOnClick(vin, position, sizeP);
				}
			}
			// Records the clicked position on both the collapse and the open path, so the next
			// click is compared against it.
			mChild2Items = nPosition;
		}
	}

	/**
	 * Caches the views found once per inflated row, so recycled rows skip findViewById.
	 */
	class ViewHolder {
		TextView customername, purchaseraddress, phones, unload, vcname, vin,
				vmname, arrivetime, belongstore, details, mcarstate,
				tvPurchaName;
		TextView vehicleAarea;
		TextView signStatus;
		TextView tslSub, tvElectricHandover;
		ImageView car, delayimage, isanxious;
		CheckBox ck;
		Button child2btn, storeEvaluation;
		Button SpareParts;
		RelativeLayout mRelativeLayout;
		LinearLayout mPlanArriveTime;
	}

}
