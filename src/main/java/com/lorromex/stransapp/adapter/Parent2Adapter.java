/*
 * Binds a list of ParentBean groups to list rows. Each row shows a status label, a time line,
 * sender details for LSP orders, action buttons and a nested ChildListView that a Child2Adapter
 * fills with the group's ChildBean items. Which buttons show depends on the task status mStates,
 * the tab type mType, the group's own type code, the duokuqu flag, needLSP and the global
 * BaseTools.editMode. Clicks are handed to JobDetailActivity callbacks rather than handled here.
 * Which group is expanded lives in static fields, so it is shared by every instance, and row
 * clicks and button handlers change it and call notifyDataSetChanged so that each visible row is
 * bound again.
 */
package com.lorromex.stransapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorromex.stransapp.R;
import com.lorromex.stransapp.activity.HistoryDetailActivity;
import com.lorromex.stransapp.activity.JobDetailActivity;
import com.lorromex.stransapp.bean.ChildBean;
import com.lorromex.stransapp.bean.ParentBean;
import com.lorromex.stransapp.enums.TaskStatus;
import com.lorromex.stransapp.manager.AppContext;
import com.lorromex.stransapp.tools.BaseTools;
import com.lorromex.stransapp.utils.Utils;
import com.lorromex.stransapp.wiget.ChildListView;

import java.util.List;

/**
 * 详情父级适配器
 */
public class Parent2Adapter extends BaseAdapter {
    public static final String TAG = "Parent2Adapter";
    private Context context;
    /**
     * Index of the expanded group. Because it is static, it is shared across instances and no
     * constructor resets it, so a new adapter starts with the index the previous one left (0 at
     * first).
     */
    private static int mParentItem = 0;

    /**
     * Whether the group at mParentItem shows its children; static and shared like mParentItem, and
     * every constructor sets it back to true.
     */
    private static boolean mbShowChild = true;
    /**
     * Set by the duokuqu branches of getView and by Parentbuton; the normal expansion path in
     * getView builds a local of the same name instead.
     */
    private Child2Adapter tempAdapt = null;

    /**
     * Task status code, compared against "L", "SF", "SA", "D", "TS", "TL", "F" and the TaskStatus
     * SHIPARRIVE and ARRIVE values.
     */
    private String mStates;
    private String mType;
    private String mTaskCode;
    private String mDestSubName; // 目的分公司名称
    private String mDestWhName; // 目的仓库名称
    /**
     * "1" or "2" makes every row show its children in that mode and sets BaseTools.editMode; only
     * the first constructor sets it, and the cancel button resets it to "0".
     */
    private String duokuqu = "0";   // 多库区标志
    private boolean isHistroy = false;
    /**
     * 00000 is an octal literal equal to zero; every constructor overwrites it.
     */
    private int mCustmerId = 00000;    //客户id
    /**
     * mBeforeId and mSubLegacy are set only by the second constructor and otherwise stay 0; both
     * are only passed on to Child2Adapter.
     */
    private int mBeforeId; //上一页id
    private int mSubLegacy; // 目的分公司 （subId）
    private String mOrderProvince; // 订单目的省份

    /**
     * Read only when mType is "NL"; it switches the row to the plan-loading layout.
     */
    private boolean isPreFag ; // 是否从计划装车页面进入详情页面
    private List<ParentBean> mParentList;

    /**
     * Holder of the row being bound; reassigned on each getView call.
     */
    private ViewHolder vHolder = null;

    /**
     * Callbacks for button results. The third constructor sets none of the JobDetailActivity ones,
     * and the first leaves onBeComePictureListener null.
     */
    private JobDetailActivity.OnThereClickListener onCityClickListener;
    private JobDetailActivity.OnArriveClickListener onArriveClickListener;
    private JobDetailActivity.OnCollectionCarListener onCollectionCarListener;  //  点击收车 或者申请多库取  操作结果的回调
    private JobDetailActivity.OnSetOutListener onSetOutListener;  // 点击出发操作结果的回调
    private JobDetailActivity.onBeComePictureListener onBeComePictureListener;
    private HistoryDetailActivity.onBeComePictureListener onBeComePictureListener2;

    /**
     * Forwarded to every Child2Adapter and gates the two LSP buttons in the SHIPARRIVE and ARRIVE
     * statuses.
     */
    private Boolean needLSP = false;  //LSP类型的订单需要额外确认的标识
    /**
     *
     * @param state  //主界面tab 标志位
     * @param mContext
     * @param list
     * @param onThereClickListener
     * @param onArriveClickListener  //点击各个按钮之后的回调函数
     * @param onCollectionCarListener
     * @param onSetOutListener
     * @param type  //主界面的tab标志位
     * @param b  //多库区标志
     * @param taskcode  //任务单code
     * @param destsubname  //目的分公司名称
     * @param custmerId  //订单客户ID
     * @param destwhname  //目的仓库名称
     * @param orderprovince  //订单目的省份
     */
    public Parent2Adapter(String state,
                          Context mContext,
                          List<ParentBean> list,
                          JobDetailActivity.OnThereClickListener onThereClickListener,
                          JobDetailActivity.OnArriveClickListener onArriveClickListener,
                          JobDetailActivity.OnCollectionCarListener onCollectionCarListener,
                          JobDetailActivity.OnSetOutListener onSetOutListener,
                          String type,
                          String b,
                          String taskcode,
                          String destsubname,
                          int custmerId,
                          String destwhname,
                          String orderprovince) {
        // Job-detail variant: it is the only constructor that sets duokuqu, and it leaves
        // mBeforeId and mSubLegacy at 0, isPreFag false and both picture callbacks null.
        super();
        this.mStates = state;
        this.context = mContext;
        this.mParentList = list;
        this.onCityClickListener = onThereClickListener;
        this.onArriveClickListener = onArriveClickListener;
        this.onCollectionCarListener = onCollectionCarListener;
        this.onSetOutListener = onSetOutListener;
        this.mType = type;
        this.duokuqu = b;
        this.mTaskCode = taskcode;
        // mbShowChild is static, so this also reopens the expanded group for any other live
        // instance; mParentItem keeps its old value.
        this.mbShowChild = true;
        this.mDestSubName = destsubname;
        this.mCustmerId = custmerId;
        this.mDestWhName = destwhname;
        this.mOrderProvince = orderprovince;
    }

    /**
     *
     * @param state 主界面tab 标志位
     * @param mContext
     * @param list
     * @param onThereClickListener
     * @param onArriveClickListener
     * @param onCollectionCarListener
     * @param onSetOutListener
     * @param mType  //主界面的tab标志位
     * @param onBeComePictureListener
     * @param beforeid  //上一页id
     * @param sublagesy  //目的地subid
     * @param taskcode  //任务单code
     * @param destsubname  //目的分公司名称
     * @param customerid  //订单客户ID
     * @param destwhname  //目的仓库名称
     * @param orderprovince  //订单目的省份
     * @param isprefag   //是否是计划装车页进入到
     */
    public Parent2Adapter(String state,
                          Context mContext,
                          List<ParentBean> list,
                          JobDetailActivity.OnThereClickListener onThereClickListener,
                          JobDetailActivity.OnArriveClickListener onArriveClickListener,
                          JobDetailActivity.OnCollectionCarListener onCollectionCarListener,
                          JobDetailActivity.OnSetOutListener onSetOutListener, String mType,
                          JobDetailActivity.onBeComePictureListener onBeComePictureListener,
                          int beforeid,int sublagesy,String taskcode,String destsubname,
                          int customerid,String destwhname,String orderprovince,
                          boolean isprefag) {
        // Job-detail variant with a picture callback and the extra ids; duokuqu stays "0", so the
        // multi-area paths in getView are never taken.
        super();
        this.mStates = state;
        this.context = mContext;
        this.mParentList = list;
        this.onCityClickListener = onThereClickListener;
        this.onArriveClickListener = onArriveClickListener;
        this.onCollectionCarListener = onCollectionCarListener;
        this.onSetOutListener = onSetOutListener;
        this.mType = mType;
        this.onBeComePictureListener = onBeComePictureListener;
        this.mBeforeId = beforeid;
        this.mSubLegacy = sublagesy;
        this.mTaskCode = taskcode;
        this.mbShowChild = true;
        this.mDestSubName = destsubname;
        this.mCustmerId = customerid;
        this.mDestWhName = destwhname;
        this.mOrderProvince = orderprovince;
        this.isPreFag = isprefag;
    }

    /**
     *
     * @param state
     * @param mContext
     * @param list
     * @param mType
     * @param onBeComePictureListener2
     * @param destsubname
     * @param taskcode
     * @param ishistory
     * @param custmerid
     */
    public Parent2Adapter(String state,
                          Context mContext,
                          List<ParentBean> list,
                          String mType,
                          HistoryDetailActivity.onBeComePictureListener onBeComePictureListener2,
                          String destsubname,
                          String taskcode,
                          boolean ishistory,
                          int custmerid) {
        // History variant: the button callbacks stay null, and mDestWhName and mOrderProvince stay
        // null, so a "PL" row hides the province line.
        super();
        this.mStates = state;
        this.context = mContext;
        this.mParentList = list;
        this.mType = mType;
        this.mTaskCode = taskcode;
        this.onBeComePictureListener2 = onBeComePictureListener2;
        this.mbShowChild = true;
        this.mDestSubName = destsubname;
        this.isHistroy = ishistory;
        this.mCustmerId = custmerid;
    }

    /**
     * Stores the flag and redraws, so getView re-evaluates the LSP buttons and passes the new
     * value to the child adapters it rebuilds.
     */
    public void setNendLSP(boolean needlsp){
        this.needLSP = needlsp;
        notifyDataSetChanged();
    }

    /**
     * Keeps the given list reference and redraws; mParentItem is not changed, so the same index
     * stays expanded.
     */
    public void setData(List<ParentBean> list) {
        mParentList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mParentList.size();
    }

    @Override
    public Object getItem(int position) {
        return mParentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids do not follow a group when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // parent2 is inflated only for a new row, and its child views are cached in a ViewHolder
        // tag; a recycled row gets the holder back from the tag.
        if (convertView == null) {
            vHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.parent2, parent, false);

            vHolder.arrivetime = (TextView) convertView.findViewById(R.id.arrivetime);
            vHolder.name = (TextView) convertView.findViewById(R.id.name);
            vHolder.listViewItem = (ChildListView) convertView
                    .findViewById(R.id.listView_child);
            vHolder.states = (TextView) convertView.findViewById(R.id.isarrive);

            vHolder.Btn = (Button) convertView.findViewById(R.id.load_vehicle);
            vHolder.btnCancel= (Button) convertView.findViewById(R.id.cancel);
            vHolder.accepter = (TextView) convertView.findViewById(R.id.thetape);
            vHolder.yd_images = (ImageView) convertView.findViewById(R.id.the_yd_imag);
            vHolder.btnLeave = (Button) convertView.findViewById(R.id.leave);
            vHolder.rrowsdown = (ImageView) convertView.findViewById(R.id.rrows_downs);
            vHolder.destsubname = (TextView) convertView.findViewById(R.id.sub_destname);

            //初始化发货人信息布局
            vHolder.senderAddress = (TextView) convertView.findViewById(R.id.sender_address);
            vHolder.senderPhone = (TextView) convertView.findViewById(R.id.sender_phone);
            vHolder.senderName = (TextView) convertView.findViewById(R.id.sender_name);
            vHolder.senderInfoLine = (LinearLayout)convertView.findViewById(R.id.sender_infomation_line);

            //LSP订单逐个扫码或一次全部签收的按钮
            vHolder.lspBtnScan = (Button) convertView.findViewById(R.id.lsp_one_by_one);
            vHolder.lspBtnSign = (Button) convertView.findViewById(R.id.lsp_one_by_All);

            convertView.setTag(vHolder);
        } else {
            vHolder = (ViewHolder) convertView.getTag();
        }

        // Final so that the anonymous listeners below can read it when clicked.
        final ParentBean parentBean = mParentList.get(position);

        // LSP类型的订单显示发货人信息
        if ( parentBean.getListItems()!= null && parentBean.getListItems().size() > 0 && parentBean.getListItems().get(0).getLsp_sign().equals("LSP")){
            vHolder.senderInfoLine.setVisibility(View.VISIBLE);
            vHolder.senderName.setText(parentBean.getListItems().get(0).getSenderName());
            vHolder.senderAddress.setText(parentBean.getListItems().get(0).getSender_address());
            vHolder.senderPhone.setText(parentBean.getListItems().get(0).getSender_phone());
            // Opens the dialer with "tel:" plus the first child's number; ACTION_DIAL only fills
            // in the number and does not place the call.
            vHolder.senderPhone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
                            + parentBean.getListItems().get(0).getSender_phone())));
                }
            });
        }else{
            vHolder.senderInfoLine.setVisibility(View.GONE);
        }

        // Maps the group type code to its label; any code not listed gets the unknown-state label.
        String states = parentBean.getTypes();
        switch (states){
            case "N":
                vHolder.states.setText("(未到达)");
                break;
            case "SF":
                vHolder.states.setText("(起运地到达)");
                break;
            case "S":
                vHolder.states.setText("(出发)");
                break;
            case "Q":
                vHolder.states.setText("(质量交接已完成)");
                break;
            default:
                vHolder.states.setText("(未知状态)");
        }


        vHolder.Btn.setTag(position);
        // Hidden first so a recycled row does not keep it; only the non-PL "SF" status branch
        // below can show it again.
        vHolder.btnLeave.setVisibility(View.GONE);


        // Cascade that decides the main button; the first matching branch wins. For example,
        // status "L" in tab "PL" with a group of type "SF" hides Btn, while status "SF" with a
        // group of type "N" shows the origin-arrival button.
        if (mStates.equals("L") || ( parentBean.getTypes().equals("N") && (mStates.equals("SF")) ) || mStates.equals("SA")) {
            if (mStates.equals("L") && mType.equals("PL") && parentBean.getTypes().equals("SF")) {
                vHolder.Btn.setVisibility(View.GONE);
            }else{
                vHolder.Btn.setText("起运地到达");
                vHolder.Btn.setVisibility(View.VISIBLE);
            }
        } else if (parentBean.getTypes().equals("SF") && !mStates.equals("F") && !(BaseTools.editMode)) {
            if ((mStates.equals("D") && mType.equals("PL")) ||
                    (mStates.equals("TS") && mType.equals("PL"))){
                vHolder.btnCancel.setVisibility(View.GONE);
                vHolder.Btn.setVisibility(View.GONE);
            }else if (mStates.equals("SF") && !(mType.equals("PL"))) {
                vHolder.Btn.setText("收车");
                vHolder.btnCancel.setVisibility(View.GONE);
                vHolder.Btn.setVisibility(View.VISIBLE);

                // wmsInstore is static state on JobDetailActivity; "Y" keeps the departure button
                // hidden.
                if (JobDetailActivity.wmsInstore.equals("Y")) {  // 物流入库了
                    vHolder.btnLeave.setVisibility(View.GONE);
                } else {
                    vHolder.btnLeave.setVisibility(View.VISIBLE);
                }
            } else {
                vHolder.Btn.setText("收车");
                vHolder.btnCancel.setVisibility(View.GONE);
                vHolder.Btn.setVisibility(View.VISIBLE);
            }
        } else if (parentBean.getTypes().equals("SF") && !mStates.equals("F") && (BaseTools.editMode)) {
            vHolder.Btn.setVisibility(View.GONE);
            vHolder.btnCancel.setVisibility(View.VISIBLE);
            vHolder.btnLeave.setVisibility(View.GONE);

        } else if ( parentBean.getTypes().equals("Q") && mStates.equals("TL")){
            vHolder.Btn.setText("出发");
            vHolder.Btn.setVisibility(View.VISIBLE);
        } else if (parentBean.getTypes().equals("SF")) {
            if (mType.equals("PL")) {
                vHolder.Btn.setVisibility(View.GONE);
            } else {
                vHolder.Btn.setVisibility(View.VISIBLE);
            }

        } else {
            if (duokuqu.equals("1")) {
                vHolder.btnCancel.setVisibility(View.VISIBLE);
                vHolder.Btn.setVisibility(View.GONE);
            } else if (duokuqu.equals("2")) {
                vHolder.btnCancel.setVisibility(View.GONE);
                vHolder.Btn.setVisibility(View.GONE);
            } else {
                vHolder.Btn.setVisibility(View.GONE);
            }
        }

        // Long.valueOf throws NumberFormatException if the arrive time is null or not a decimal
        // number.
        String time = BaseTools.getDateFromSeconds(Long.valueOf(parentBean.getArrivetime()));
        vHolder.arrivetime.setVisibility(View.VISIBLE);

        // The "PL" tab shows the plan-loading time. The province line needs a non-empty
        // destination warehouse name and a non-empty province; for example, warehouse "A" with
        // province "" hides it.
        if (mType.equals("PL")) {
            vHolder.arrivetime.setText("计划装车时间 \n" + time);
            // 有目的仓库时才显示订单目的省份
            if (mDestWhName != null && !"".equals(mDestWhName) && mDestWhName.length() > 0) {
                vHolder.destsubname.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(mOrderProvince)){
                    vHolder.destsubname.setVisibility(View.GONE);
                }else {
                    vHolder.destsubname.setText("订单最终目的省份 " + mOrderProvince);
                    vHolder.destsubname.setVisibility(View.VISIBLE);
                }
            } else {
                vHolder.destsubname.setVisibility(View.GONE);
            }
        }else if (mType.equals("NL")){   // NL类型的tab
            if (isPreFag){   // 从计划装车页面进入详情页面
                vHolder.name.setVisibility(View.GONE);
                vHolder.arrivetime.setText("计划装车时间 \n" + time);
                if (TextUtils.isEmpty(mOrderProvince)){
                    vHolder.destsubname.setVisibility(View.GONE);
                }else {
                    vHolder.destsubname.setText("订单最终目的省份 " + mOrderProvince);
                    vHolder.destsubname.setVisibility(View.VISIBLE);
                }
            }else{
                vHolder.name.setText(parentBean.getName());  //  收货地
                vHolder.arrivetime.setText(time);

            }

        }


        /**
         * 取消多库取
         */
        vHolder.btnCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (duokuqu.equals("1")) {
                    duokuqu = "0";
                    BaseTools.editMode = false;
                    v.setVisibility(View.GONE);
                    notifyDataSetChanged();
                    onCollectionCarListener.Duoquku(position);
                } else {
                    duokuqu = "0";
                    BaseTools.editMode = false;
                    v.setVisibility(View.GONE);
                    onCollectionCarListener.shouche(position, "2");
                    notifyDataSetChanged();
                }

            }
        });
        /**
         * 点击出发按钮
         */
        vHolder.btnLeave.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSetOutListener != null) {
                    boolean ishavecl = false;
                    for (int i = 0; i < parentBean.getListItems().size(); i++) {
                        List<ChildBean> listsize2 = parentBean.getListItems();
                        if (listsize2.get(i).getCarstate().equals("CL")) {
                            ishavecl = true;
                            break;
                        }
                    }
                    if (ishavecl) {
                        onSetOutListener.SetOut(position);
                    } else {
                        Utils.Shake(context);
                        AppContext.getMySynthesizer().speak("至少收一辆车才可以出发");
                        Toast.makeText(context, "至少收一辆车才可以出发", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // Overrides the cascade above: any child in state "N" or "MC" hides Btn. For example,
        // children CL, N, CL hide it.
        for (int i = 0; i < parentBean.getListItems().size(); i++) {
            List<ChildBean> item = parentBean.getListItems();
            if (item.get(i).getCarstate().equals("N") || item.get(i).getCarstate().equals("MC")) {
                vHolder.Btn.setVisibility(View.GONE);
            }
        }

        // Normal expansion: only the group at mParentItem, and only while mbShowChild is true,
        // gets a fresh Child2Adapter on each bind. A group with no children stays hidden.
        if (mParentItem == position && mbShowChild) {
            if (mParentList.get(position).getListItems().size() > 0) {
                Child2Adapter tempAdapt = new Child2Adapter(context, mParentList.get(position)
                        .getListItems(), mParentList, mParentList.get(position).getWcode(),
                        onCityClickListener, parentBean.getTypes(), position, mStates, mType, mBeforeId, mSubLegacy, mTaskCode, isHistroy,mCustmerId,needLSP);
                vHolder.listViewItem.setAdapter(tempAdapt);
                vHolder.listViewItem.setVisibility(View.VISIBLE);
            } else {
                vHolder.listViewItem.setVisibility(View.GONE);
            }
        } else {
            vHolder.listViewItem.setVisibility(View.GONE);
        }

        // Multi-area mode overrides collapsing: every bound row gets a child adapter with mode "1"
        // or "2" and is shown. Binding a row also sets the global editMode, which later rows and
        // clicks read.
        if (duokuqu.equals("1")) {
            BaseTools.editMode = true;
            tempAdapt = new Child2Adapter(context, mParentList.get(position)
                    .getListItems(), mParentList, mParentList.get(position).getWcode(),
                    onCityClickListener, parentBean.getTypes(), position, "1", mStates, mType,
                    mBeforeId, mSubLegacy, mTaskCode, isHistroy,mCustmerId,needLSP);
            vHolder.listViewItem.setAdapter(tempAdapt);
            vHolder.listViewItem.setVisibility(View.VISIBLE);

        } else if (duokuqu.equals("2")) {
            BaseTools.editMode = true;
            tempAdapt = new Child2Adapter(context, mParentList.get(position)
                    .getListItems(), mParentList, mParentList.get(position).getWcode(),
                    onCityClickListener, parentBean.getTypes(), position, "2", mStates, mType,
                    mBeforeId, mSubLegacy, mTaskCode, isHistroy,mCustmerId,needLSP);
            vHolder.listViewItem.setAdapter(tempAdapt);
            vHolder.listViewItem.setVisibility(View.VISIBLE);
        }
        // A new listener is made on each bind, so it carries this row's current position, group
        // type, child list and arrow.
        convertView.setOnClickListener(new Parentbuton(vHolder.listViewItem, position,
                parentBean.getTypes(), vHolder.rrowsdown));

        //点击收车以及到达按钮事件
        vHolder.Btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (JobDetailActivity.wmsInstore != null && JobDetailActivity.wmsInstore.equals("Y") && mStates.equals(("SF"))) {
                    onCollectionCarListener.shouche(position, "1");

                } else if (mStates.equals("L") || ( parentBean.getTypes().equals("N") && (mStates.equals("SF")) ) || mStates.equals("SA")) {

                    if (onArriveClickListener != null) {
                        onArriveClickListener.ToArrive(position);
                    }

                } else if (parentBean.getTypes().equals("SF")) {
                    if (!BaseTools.editMode) {
                        BaseTools.editMode = true;
                        vHolder.btnCancel.setVisibility(View.VISIBLE);
                        onCollectionCarListener.shouche(position, "1");
                        notifyDataSetChanged();
                    }
                } else if ( parentBean.getTypes().equals("Q") ) {
                    if (onSetOutListener != null) {
                        onSetOutListener.SetOut(position);
                    }
                }

            }
        });

        // In the "PL" tab with status "TS" or "D", the row's image view is handed to the
        // job-detail picture callback, or to the history one if that is the only one set.
        if ((mType.equals("PL")) && (mStates.equals("TS") || mStates.equals("D"))) {
            if (onBeComePictureListener != null) {
                onBeComePictureListener.BaComepicture(vHolder.yd_images);
            } else if (onBeComePictureListener2 != null) {
                onBeComePictureListener2.BaComepicture(vHolder.yd_images);
            }
        }

        // LSP订单需要替换操作按钮
        if (mStates.equals(TaskStatus.SHIPARRIVE.getValue())) {
            if (!needLSP){
                vHolder.lspBtnSign.setVisibility(View.GONE);
                vHolder.lspBtnScan.setVisibility(View.GONE);
                return convertView;
            }

            // At SHIPARRIVE with LSP, the sign button reads 收车 and the standard buttons are all
            // hidden; both LSP callbacks receive true.
            vHolder.lspBtnSign.setVisibility(View.VISIBLE);
            vHolder.lspBtnScan.setVisibility(View.VISIBLE);

            vHolder.lspBtnSign.setText("收车");
            vHolder.btnCancel.setVisibility(View.GONE);
            vHolder.btnLeave.setVisibility(View.GONE);    // 隐藏出发按钮
            vHolder.Btn.setVisibility(View.GONE);


            vHolder.lspBtnScan.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onCollectionCarListener != null) {
                        onCollectionCarListener.lspScan(true);
                    }
                }
            });

            vHolder.lspBtnSign.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onCollectionCarListener != null) {
                        onCollectionCarListener.lspSign(true);
                    }
                }
            });
        }else if (mStates.equals(TaskStatus.ARRIVE.getValue())){
            if (!needLSP){
                vHolder.lspBtnSign.setVisibility(View.GONE);
                vHolder.lspBtnScan.setVisibility(View.GONE);
                return convertView;
            }

            // At ARRIVE the sign button is hidden even though its text is set. Scan shows unless
            // an edit is running, in which case cancel shows instead; both LSP callbacks receive
            // false.
            vHolder.lspBtnSign.setVisibility(View.GONE);
            vHolder.lspBtnScan.setVisibility(View.VISIBLE);

            vHolder.lspBtnSign.setText("交车");

            if (BaseTools.editMode) {
                vHolder.lspBtnScan.setVisibility(View.GONE);
                vHolder.btnCancel.setVisibility(View.VISIBLE);
            } else {
                vHolder.lspBtnScan.setVisibility(View.VISIBLE);
                vHolder.btnCancel.setVisibility(View.GONE);
            }
            vHolder.btnLeave.setVisibility(View.GONE);    // 隐藏出发按钮
            vHolder.Btn.setVisibility(View.GONE);

            vHolder.lspBtnScan.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onCollectionCarListener != null) {
                        onCollectionCarListener.lspScan(false);
                    }
                }
            });

            vHolder.lspBtnSign.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onCollectionCarListener != null) {
                        onCollectionCarListener.lspSign(false);
                    }
                }
            });
        } else{
            vHolder.lspBtnSign.setVisibility(View.GONE);
            vHolder.lspBtnScan.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Caches the views of one parent2 row so a recycled row skips findViewById.
     */
    class ViewHolder {
        TextView arrivetime;
        TextView name;
        ChildListView listViewItem;
        TextView states;
        Button Btn;
        Button btnCancel;
        TextView accepter;
        ImageView yd_images;
        Button btnLeave;   // 出发按钮
        ImageView rrowsdown;  // 展开箭头
        TextView destsubname; // 显示目的分公司
        TextView destWhname;  // 显示目的仓库

        TextView senderAddress;  //发货人地址
        TextView senderPhone;    //发货人电话
        TextView senderName;     //发货人姓名

        LinearLayout senderInfoLine;    //发货人信息行

        Button lspBtnSign; //一次性生成签收单
        Button lspBtnScan; //一个一个扫码签收
    }

    /**
     * Row click handler that toggles which group is expanded, using the static mParentItem and
     * mbShowChild.
     */
    private class Parentbuton implements OnClickListener {
        int position;
        ChildListView listView;
        String mStoretates;
        ImageView mImageView;

        private Parentbuton(ChildListView listView, int pos, String mstorestate, ImageView rrowsdowns) {
            this.listView = listView;
            position = pos;
            this.mStoretates = mstorestate;
            this.mImageView = rrowsdowns;
        }

        @Override
        public void onClick(View v) {
            // The position is captured at bind time, not read from the clicked view.
            int nPosition = position;

            // A click on the group that is already expanded collapses it. A click on any other
            // group, or on a collapsed one, attaches a new child adapter and expands it. The arrow
            // goes to Utils.rotateArrow with true when collapsing and false when expanding.
            if (mParentItem == nPosition && mbShowChild) {
                mbShowChild = false;
                Utils.rotateArrow(mImageView, true);
                listView.setVisibility(View.GONE);
            } else {
                Utils.rotateArrow(mImageView, false);

                mbShowChild = true;
                tempAdapt = new Child2Adapter(context, mParentList.get(position)
                        .getListItems(), mParentList, mParentList.get(position).getWcode(),
                        onCityClickListener, mStoretates, position, mStates, mType, mBeforeId,
                        mSubLegacy, mTaskCode, isHistroy,mCustmerId,needLSP);
                listView.setAdapter(tempAdapt);
                listView.setVisibility(View.VISIBLE);
            }
            // The index is recorded and every row is redrawn, so getView rebuilds the adapter for
            // this group and hides all others. For example, with group 0 open, a click on group 2
            // sets the index to 2 and leaves only group 2 open.
            mParentItem = nPosition;
            notifyDataSetChanged();
        }
    }
}
