package com.lorromex.stransapp.activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.lorromex.stransapp.R;
import com.lorromex.stransapp.adapter.Parent2Adapter;
import com.lorromex.stransapp.barcode.activity.BarcodeActivity;
import com.lorromex.stransapp.bean.ParentBean;
import com.lorromex.stransapp.bean.UserProfile;
import com.lorromex.stransapp.enums.TaskStatus;
import com.lorromex.stransapp.httphelper.HttpDatas;
import com.lorromex.stransapp.manager.AppContext;
import com.lorromex.stransapp.tools.BaseTools;
import com.lorromex.stransapp.utils.ChString;
import com.lorromex.stransapp.utils.Utils;
import com.lorromex.stransapp.wiget.ActionBarView;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Shows one task's detail: loads it off the main thread, lays out buttons and warning labels by
 * status and customer, then loads vehicle data in a second background step.
 */
public class JobDetailActivity extends BaseActivityManager implements View.OnClickListener, GeocodeSearch.OnGeocodeSearchListener {
    /**
     * Shared holder for the loaded task. The rendering code reads this field, not the value passed
     * down the stream, so processJobDetails must fill this same object for the status checks to
     * see current data.
     */
    final TaskDetails mTaskInfo = new TaskDetails();
    private ListView mListView;
    private TextView mTaskNo;
    private TextView mIvGrab;//用于标识抢单
    private TextView mWarningType;//延误预警标识
    private TextView mAccount;
    private TextView mBeginLoc;
    private TextView mEndLoc;
    private TextView tvIsHighAway;
    private Button mGetJob;
    private Button mCancelJob;
    private TextView tvDestWhStart;
    private TextView tvDestWhEnd;
    private Button mStatButton;
    private boolean isGrabOrder;
    LinearLayout mRelativeLayout;
    private Parent2Adapter mParent2Adapter;
    private TextView tvRemark;
    private int mId;
    private String isAnxious = "";    //任务是否紧急
    private ImageView mIsMergency;

    Button moveButton;
    private long mAccepterTime;
    ActionBarView mActionBarView;
    public static String wmsInstore = "";

    public interface onBeComePictureListener{
        void BaComepicture(ImageView img);
    }
    /**
     * Hands the adapter a way to draw the task code into an image view; it reads
     * mTaskInfo.mTaskCode when called, so it shows whatever task was loaded last.
     */
    public onBeComePictureListener onBeComePictureListener=new onBeComePictureListener() {
        @Override
        public void BaComepicture(ImageView img) {
            makeCode(img,mTaskInfo.mTaskCode);
        }
    };

    /**
     * Flat holder for one task as parsed from the server; numeric fields default to 0 and strings
     * to null until filled.
     */
    private class TaskDetails {
        String mTaskCode;
        int mQuantity;
        String mSrcName;
        String mDestName;
        String mSrcCode;
        int mBefore_Id;
        int mDestLagecy;
        int mSubLagesy;
        String mStatus;
        int Wid = 0;
        String mWarningStatus;
        int mWid = 0;
        String mTransportation;
        String idCard;
        String nameDesc;
        int mIsmergency;
        String mType;
        String mLoadStatus;
        int mCustomerId=0;
        String mDestWhName;
        String mDestSubName;
        String mOrderProvince;
        double mLatitude;
        double mLongitude;
        int taskId;
        double mDistance;
        boolean isPreFag;//true为预提，否则false
        String sRemark;
        List<ParentBean> parentList=new ArrayList<>();

        TaskDetails() {}
    }

    /**
     * Requests the task detail for mId and renders it. Order of stages: network on io, UI setup on
     * main, vehicle quality on io, final tweaks on main. Any error in the first stage reaches
     * onPostResultError and skips all later stages.
     */
    public void GetJobDetail() {
        Observable.create(new Observable.OnSubscribe<TaskDetails>() {
            @Override
            public void call(Subscriber<? super TaskDetails> subscriber) {
                //Request Message
            	String command = "taskdetailbydestwh";
                JSONObject pare = new JSONObject();
                try {
                    // The task id is sent as a string, not a number.
                    pare.put("taskId", Integer.toString(mId));
                    String params = pare.toString();

                    String names = BaseTools.ToBaseString(UserProfile.did);
                    String password = BaseTools.ToBaseString(UserProfile.dpw);

                    String strings = HttpDatas.post(names, password, command, params, mContext);
                    JSONObject results = new JSONObject(strings);
                    // Only status "Y" counts as success; any other value is raised as an error
                    // carrying the server's "msg".
                    if (results.getString("status").equals("Y")) {
                        subscriber.onNext(processJobDetails(results));
                    } else {
                        subscriber.onError(new Exception(results.getString("msg")));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // JSON or network failures are reported with a generic message; the real cause
                    // only goes to the stack trace.
                    subscriber.onError(new Exception("程序异常"));
                }

            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<TaskDetails, TaskDetails>() {
                    @Override
                    public TaskDetails call(TaskDetails taskDetails) {
						// Customer 1015 gets a scan button only while the task is in SHIPARRIVE;
						// in every other status the right button is cleared.
						if(mTaskInfo.mCustomerId==1015){
							if(mTaskInfo.mStatus.equals(TaskStatus.SHIPARRIVE.getValue())){
								mActionBarView.setRightImageButton(R.mipmap.home_scan, new ActionBarView.OnRightImageButtonClickListener() {
			                        @Override
			                        public void onClick(View v) {
			                        	 Intent intent = new Intent(mContext, BarcodeActivity.class);
			                             intent.putExtra("index", 0);
			                             intent.putExtra("flag", "2");
			                             // Request code 2 lets the result handler tell this scan
			                             // apart from other launched screens.
			                             startActivityForResult(intent, 2);
			                        }
			                    });
							}else{
								mActionBarView.setRightImageButton(0, null);
							}
						}else if(wmsInstore.equals("Y")&&(mTaskInfo.mStatus.equals(TaskStatus.TRUCKLOADING.getValue())
                                ||mTaskInfo.mStatus.equals(TaskStatus.INTRANSIT.getValue())
                                ||mTaskInfo.mStatus.equals(TaskStatus.ARRIVE.getValue()))) {
						     disPlayProgress("请稍后...");
                             findFinishwhtiCode();
                        }else{
                        	//二维码打印
						   if(showCode(mTaskInfo.mStatus)){  
							   mActionBarView.setRightImageButton2(R.mipmap.print_img, new ActionBarView.OnRightImageButtonClickListener2() {
			                        @Override
			                        public void onClick(View v) {
			                            JSONObject jsonObject = new JSONObject();
			                            try {
			                                jsonObject.put("idcard", mTaskInfo.idCard);
			                                jsonObject.put("plateNumber", mTaskInfo.nameDesc);
			                                jsonObject.put("taskNo",mTaskInfo.mTaskCode);
			                            } catch (JSONException e) {
			                                e.printStackTrace();
			                            }
			                            // If a put fails the JSON is still sent, just without the
			                            // later fields.
			                            PrintPortActivity.onShow(mContext,jsonObject.toString(),2);

			                        }
			                    });
						   }else if (mTaskInfo.mStatus.equals(TaskStatus.SHIPARRIVE.getValue())) {
                                disPlayProgress("请稍后...");
                                selectISLSP("CE");
                        }else if (mTaskInfo.mStatus.equals(TaskStatus.ARRIVE.getValue())) {
                             disPlayProgress("请稍后...");
                             selectISLSP("DT");
                        }
						else {
							  mActionBarView.setRightImageButton(0, null);
                        }
                        }
                        // Status "VE" uses the shorter adapter constructor without the picture
                        // listener or prefetch flag.
                        if (taskDetails.mStatus.equals("VE")) {
                            mParent2Adapter = new Parent2Adapter(mTaskInfo.mStatus, mContext, mTaskInfo.parentList, onClickListener,onArriveClickListener,onCollectionCarListener,onSetOutListener,mTaskInfo.mType,"2", mTaskInfo.mTaskCode,mTaskInfo.mDestSubName,mTaskInfo.mCustomerId,mTaskInfo.mDestWhName,mTaskInfo.mOrderProvince);
                        }else{
                            mParent2Adapter = new Parent2Adapter(taskDetails.mStatus, mContext, taskDetails.parentList, onClickListener,onArriveClickListener,onCollectionCarListener,onSetOutListener,taskDetails.mType,onBeComePictureListener,mTaskInfo.mBefore_Id, mTaskInfo.mSubLagesy, mTaskInfo.mTaskCode,mTaskInfo.mDestSubName,mTaskInfo.mCustomerId,mTaskInfo.mDestWhName,mTaskInfo.mOrderProvince,mTaskInfo.isPreFag);
                        	}
                        mListView.setAdapter(mParent2Adapter);
						// For prefetch tasks the start label takes the name of the first parent
						// entry, so parentList must not be empty here.
						if(mTaskInfo.isPreFag){
							tvDestWhStart.setText(mTaskInfo.parentList.get(0).getName());
							tvDestWhEnd.setText(mTaskInfo.mDestWhName);
						}
                        String carType = BaseTools.CarTypeAndButton(taskDetails.mStatus, mGetJob, mCancelJob,mStatButton,mTaskInfo.mCustomerId,isGrabOrder,mTaskInfo.mLoadStatus);
                        mStatButton.setText(carType);
                        mTaskNo.setText(taskDetails.mTaskCode);
                        // Locale.CHINA keeps the digits fixed whatever the device locale.
                        mAccount.setText(String.format(Locale.CHINA, "%d", taskDetails.mQuantity));
                        mBeginLoc.setText(taskDetails.mSrcName);
                        mEndLoc.setText(taskDetails.mDestName);
                        if (mTaskInfo.mIsmergency == 0) {
                            mIsMergency.setVisibility(View.GONE);
                        } else {
                            mIsMergency.setVisibility(View.VISIBLE);
                        }
                        // This check runs after the mIsmergency one and always overrides it, so
                        // visibility depends only on isAnxious being "Y".
                        if (!TextUtils.isEmpty(isAnxious) && isAnxious.equals("Y")) {
                            mIsMergency.setVisibility(View.VISIBLE);
                        } else {
                            mIsMergency.setVisibility(View.GONE);
                        }
                        // The remark is shown only for customer 1445 and only when it has
                        // non-blank text.
                        if (mTaskInfo.sRemark != null && mTaskInfo.sRemark.trim().length()>0&&mTaskInfo.mCustomerId==1445) {
                            tvRemark.setText("备注："+mTaskInfo.sRemark);
                            tvRemark.setVisibility(View.VISIBLE);
                        }else{
                            tvRemark.setVisibility(View.GONE);
                        }
                        // Warning status "U" shows the in-progress delay warning and "D" the
                        // already-delayed one; any other value hides the label. A null status
                        // would throw here.
                        if (taskDetails.mWarningStatus.equals("U")) {
                            Drawable nav_up = getResources().getDrawable(R.mipmap.warninged);
                            nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
                            mWarningType.setCompoundDrawables(nav_up, null, null, null);
                            mWarningType.setCompoundDrawablePadding(20);
                            mWarningType.setTextColor(getResources().getColor(R.color.warninging));
                            mWarningType.setText("延误预警中");
                            mWarningType.setVisibility(View.VISIBLE);
                        } else if (taskDetails.mWarningStatus.equals("D")) {
                            Drawable drawable = getResources().getDrawable(R.mipmap.warning);
                            mWarningType.setCompoundDrawablePadding(20);
                            mWarningType.setTextColor(getResources().getColor(R.color.warninged));
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            mWarningType.setCompoundDrawables(drawable, null, null, null);
                            mWarningType.setText("已延误");
                            mWarningType.setVisibility(View.VISIBLE);
                        } else {
                            mWarningType.setVisibility(View.GONE);
                        }
                        if (mTaskInfo.mStatus.equals(TaskStatus.WAITINGTAKE.getValue()) || isGrabOrder) {
                            moveButton.setVisibility(View.GONE);
                        } else {
                            moveButton.setVisibility(View.VISIBLE);
                        }
                        if (mTaskInfo.mLoadStatus != null && mTaskInfo.mLoadStatus.equals("FT")) {
                            mIvGrab.setVisibility(View.VISIBLE);
                        } else {
                            mIvGrab.setVisibility(View.GONE);
                        }
                        if (mTaskInfo.mTransportation != null && mTaskInfo.mTransportation.equals("2")) {
                            tvIsHighAway.setVisibility(View.VISIBLE);
                        } else {
                            tvIsHighAway.setVisibility(View.GONE);
                        }
                        // The progress dialog is closed here even when a check above has just
                        // opened one for selectISLSP or findFinishwhtiCode.
                        dismissDialog();
                        if (mTaskInfo.mCustomerId == 1526 && mTaskInfo.mStatus.equals("AF")) {
                            mGetJob.setVisibility(View.GONE);
                        }
                        mRelativeLayout.setVisibility(View.VISIBLE);
                        // 语音播报距接单时间的提醒
                        if (taskDetails.mStatus.equals("W") && mAccepterTime > 0) {
                            long nowTime = System.currentTimeMillis();
                            long timeDiffe = mAccepterTime - nowTime;
							if (timeDiffe > 0) {
								// The cast applies to timeDiffe before the division, so a gap over
								// about 24.8 days overflows int.
								String timeStr = Utils.getFriendlyTime((int) timeDiffe / 1000);
								AppContext.getMySynthesizer().speak(ChString.AccepterWarnning(timeStr, true));
							} else {
								String timeStr = Utils.getFriendlyTime((int) Math.abs(timeDiffe / 1000));
								AppContext.getMySynthesizer().speak(ChString.AccepterWarnning(timeStr, false));
							}
                        }
                        return taskDetails;
                    }
                }).observeOn(Schedulers.io())
                .map(new Func1<TaskDetails, TaskDetails>() {
                    @Override
                    public TaskDetails call(TaskDetails taskDetails) {
                        return requestVehicleQuality(taskDetails);
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<TaskDetails>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        onPostResultError(e);
                    }

                    @Override
                    public void onNext(TaskDetails taskDetails) {
                        // Refreshes the list with the entries as changed by the vehicle quality
                        // request.
                        mParent2Adapter.setData(taskDetails.parentList);

                        if(mTaskInfo.mCustomerId==1526){
                            if(mTaskInfo.mStatus.equals("AF")){
                                mGetJob.setVisibility(View.GONE);
                                mCancelJob.setVisibility(View.GONE);
                            }

                        }

                        // In these statuses only the accept button is meant to show, so it is
                        // widened to the screen width less 100 px.
                        if ( mTaskInfo.mStatus.equals(TaskStatus.ARRIVE.getValue()) || mTaskInfo.mStatus.equals(TaskStatus.WETINGEVALUATION.getValue())
                                || (mTaskInfo.mStatus.equals(TaskStatus.WETINGDISPAtCH.getValue()) &&isGrabOrder)
                                || ((mTaskInfo.mStatus.equals(TaskStatus.ACCEPTLIST.getValue())
                                || mTaskInfo.mStatus.equals(TaskStatus.ISINSHIPARRIVE.getValue()))&&mTaskInfo.mLoadStatus.equals("FT") )) {
                            final WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
                            int width = 0;
                            if (wm != null) {
                                width = wm.getDefaultDisplay().getWidth();
                            }
                            LinearLayout.LayoutParams mLayoutParams = (LinearLayout.LayoutParams) mGetJob.getLayoutParams();
                            mLayoutParams.width = width - 100;
                            mGetJob.setLayoutParams(mLayoutParams);
                        } else if (mTaskInfo.mStatus.equals(TaskStatus.SHIPARRIVE.getValue())) {
                        	// This inner check can never pass, because the status here is
                        	// SHIPARRIVE and the check also asks for "AF".
                        	if(mTaskInfo.mCustomerId==1526){
        						if(mTaskInfo.mStatus.equals("AF")){
        							mGetJob.setVisibility(View.GONE);
                                    mCancelJob.setVisibility(View.GONE);
        						}        						
        					}	
                            // Gives the accept button the same width as the cancel button so the
                            // two sit evenly.
                            LinearLayout.LayoutParams mLayoutParams = (LinearLayout.LayoutParams) mGetJob.getLayoutParams();
                            mLayoutParams.width = mCancelJob.getLayoutParams().width;
                            mGetJob.setLayoutParams(mLayoutParams);
                            LinearLayout.LayoutParams mLayoutParams2 = (LinearLayout.LayoutParams) mCancelJob.getLayoutParams();
                            mCancelJob.setLayoutParams(mLayoutParams2);
                        }
                        // Opens the sorting screen with "C" when the first parent needs a TSL
                        // check and the task is in status "I". This reads parentList.get(0), so an
                        // empty list throws here.
                        if (mTaskInfo.parentList.get(0).getTslIsCheck()!= null && mTaskInfo.parentList.get(0).getTslIsCheck().equals("Y") && mTaskInfo.mStatus.equals("I")) {
                            TSLSortingActivity.onShow(JobDetailActivity.this,"C",mTaskInfo.taskId,null);
                        }
                    }
                });
    }
    /**
     * Convenience overload that passes false for the last flag.
     */
    public void SubmitCar(final String[] gps, final String info, final double distance, final double lat, final double lon, final String vtype, final String vtypeid){
    	SubmitCar(gps, info, distance, lat, lon, vtype, vtypeid, false);
    }
}
