/*
 * Shows the signed-in user's profile page. It fetches the user's details and head picture from the
 * server, lets the user replace the picture from the camera or gallery, masks or shows phone and
 * ID numbers, opens related screens, logs out and registers a face. Network calls run on plain
 * worker threads that report back by sending integer codes through sendMsg to mHandler, which
 * updates views and the progress dialog on the UI thread. Workers fill shared fields such as
 * userMsgBean, userCardId, imgBitmap and uerBitmap1 before sending the matching code, so the
 * handler reads them after they are written. Face registration chains an access-token request, a
 * liveness capture screen, a server verify or identify, reg and a final savaFace upload.
 */
package com.lorromex.stransapp.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.idl.face.platform.FaceSDKManager;
import com.lorromex.stransapp.MainActivity;
import com.lorromex.stransapp.R;
import com.lorromex.stransapp.activity.BaseActivity;
import com.lorromex.stransapp.activity.LoginActivity;
import com.lorromex.stransapp.activity.SortingHistroyActivity;
import com.lorromex.stransapp.activity.UserIntegraActivity;
import com.lorromex.stransapp.activity.UserModityActivity;
import com.lorromex.stransapp.activity.UserNoticeActivity;
import com.lorromex.stransapp.activity.UserOtherActivity;
import com.lorromex.stransapp.activity.UsersKPIActivity;
import com.lorromex.stransapp.bean.UserMsgBean;
import com.lorromex.stransapp.bean.UserProfile;
import com.lorromex.stransapp.bean.WordPlan;
import com.lorromex.stransapp.face.APIService;
import com.lorromex.stransapp.face.FaceLivenessExpActivity;
import com.lorromex.stransapp.face.exception.FaceError;
import com.lorromex.stransapp.face.model.AccessToken;
import com.lorromex.stransapp.face.model.FaceModel;
import com.lorromex.stransapp.face.model.RegResult;
import com.lorromex.stransapp.face.utils.ImageSaveUtil;
import com.lorromex.stransapp.face.utils.OnResultListener;
import com.lorromex.stransapp.httphelper.HttpDatas;
import com.lorromex.stransapp.httphelper.PopupwindowHelper;
import com.lorromex.stransapp.manager.AppContext;
import com.lorromex.stransapp.manager.Configface;
import com.lorromex.stransapp.sqlite.OperateSQLite;
import com.lorromex.stransapp.tools.BaseTools;
import com.lorromex.stransapp.tools.ColaProgress;
import com.lorromex.stransapp.tools.PhotoTools;
import com.lorromex.stransapp.utils.Utils;
import com.lorromex.stransapp.wiget.ActionBarView;
import com.lorromex.stransapp.wiget.MyDialog;
import com.lorromex.stransapp.wiget.PromptPopupwindow;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 个人中心
 */
public class fragment3 extends Fragment implements View.OnClickListener {
    private static final String TAG = "fragment3";
    /**
     * Set in onAttach by casting the host context, so attaching this fragment to any other
     * activity type throws ClassCastException.
     */
    private MainActivity mainActivity;

    public TextView mUserName; //用户昵称
    public TextView mUserPhone; //用户手机
    public ImageView mUserHeadImg;//用户头像
    public TextView unReadMsg; //未读消息
    /**
     * Filled by loadUserData's worker thread. initData and every face-registration step read the
     * ID card number from it, so they expect that load to have finished first.
     */
    public UserMsgBean userMsgBean;
    /**
     * ID card number taken from the last personal record returned by the server and passed to the
     * password-change screen. It stays empty until loadUserData succeeds.
     */
    private String userCardId = "";
    private boolean isShow = false; //手机号和配卡显示隐藏，true 显示，false 隐藏
    View view;
    public ImageButton mModiftyBtn;//修改
    public ImageButton mNoticeBtn;//通知
    public ImageButton mIntegralBtn;//积分
    public ImageButton mOtherBtn;//更多
    /**
     * Current progress dialog. disPlayProgress2 replaces it and dismissDialog closes it; most
     * worker result codes end with dismissDialog.
     */
    ColaProgress progressDialog;
    /**
     * The camera writes under this name in external storage and the gallery copy uses the same
     * name in the cache directory, so each new capture or pick overwrites the previous file.
     */
    public final static String PICTURE_FILE = "userphotos.jpg"; //图片文件名

    /**
     * Bottom picker built by showDialog. Handler code 7 dismisses it, and only the picker's own
     * buttons send 7, so it always exists by then.
     */
    MyDialog dialog = null;
    private RelativeLayout mRelativeLayout,nRelativeLayout,iRelativeLayout,oRelativeLayout,mDianjianHistroy;
    private TextView tvUserKPI;
    ActionBarView mActionBarView;
    private RelativeLayout mFaceRegLayout;
    private CheckBox ckHidenOrVis;
    private Button mOutLogin;
    /**
     * Password rules loaded on a worker thread when the modify row is tapped.
     */
    List<WordPlan> ruleInfo;

    /**
     * Face image loaded after a liveness capture. The previous bitmap is recycled before a new one
     * replaces it, and the last one is recycled in onDestroy.
     */
    private Bitmap mHeadBmp;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Kept in a field because initView, showcent and the other lookups search this root after
        // onCreateView has returned.
        view = inflater.inflate(R.layout.fragment3, container, false);
        mActionBarView = (ActionBarView) view.findViewById(R.id.title); // 头布局

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Order matters: views are looked up before listeners are attached and before loadUserMsg
        // starts, because handler codes from the loads write into those views. The face tracker is
        // also configured here on each activity creation.
        super.onActivityCreated(savedInstanceState);
        BaseTools.getUserInfo(getActivity());
        initView();
        init();
        getListener();
        loadUserMsg();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mainActivity=(MainActivity)context;
    }

    /**
     * 初始化一系列的布局
     */
    public void initView() {

        // This tab has no back button, so only the title is set.
        initActionBarView("个人中心", false);

        mUserHeadImg = (ImageView) view.findViewById(R.id.uer_head_img);
        mUserHeadImg.setScaleType(ImageView.ScaleType.FIT_XY);
        mUserName = (TextView) view.findViewById(R.id.uer_msg_name);
        mUserPhone = (TextView) view.findViewById(R.id.uer_msg_phone);
        mModiftyBtn = (ImageButton) view.findViewById(R.id.modify_btn);
        mNoticeBtn = (ImageButton) view.findViewById(R.id.notice_btn);
        mIntegralBtn = (ImageButton) view.findViewById(R.id.integral_btn);
        mOtherBtn = (ImageButton) view.findViewById(R.id.other_btn);

        mRelativeLayout = (RelativeLayout) view.findViewById(R.id.modify_layout);
        nRelativeLayout = (RelativeLayout) view.findViewById(R.id.notice_layout);
        iRelativeLayout = (RelativeLayout) view.findViewById(R.id.integral_layout);
        oRelativeLayout = (RelativeLayout) view.findViewById(R.id.other_layout);
        mFaceRegLayout = (RelativeLayout) view.findViewById(R.id.face_reg);
        mFaceRegLayout.setOnClickListener(this);

        tvUserKPI = (TextView) view.findViewById(R.id.user_kpi);
        tvUserKPI.setOnClickListener(this);

        ckHidenOrVis = (CheckBox) view.findViewById(R.id.user_phone_card_hiden);
        ckHidenOrVis.setOnClickListener(this);
        mDianjianHistroy = (RelativeLayout) view.findViewById(R.id.dianjian_history);
        mDianjianHistroy.setOnClickListener(this);

        mOutLogin = (Button) view.findViewById(R.id.outlogin);
        mOutLogin.setOnClickListener(this);




        unReadMsg = (TextView) view.findViewById(R.id.unread_msg); // 未读消息数目
        // The badge appears only for a positive unread count; zero hides it completely instead of
        // showing "0".
        if (BaseTools.getUnreadMas(mainActivity) > 0) {
            unReadMsg.setVisibility(View.VISIBLE);
            unReadMsg.setText("" + BaseTools.getUnreadMas(mainActivity));
        } else {
            unReadMsg.setVisibility(View.GONE);
        }
    }

    /**
     * 注册控件监听
     */
    public void getListener() {
        // All these views share this fragment as their listener, and onClick dispatches on the
        // view id.
        mUserHeadImg.setOnClickListener(this);
        mModiftyBtn.setOnClickListener(this);
        mNoticeBtn.setOnClickListener(this);
        mIntegralBtn.setOnClickListener(this);
        mOtherBtn.setOnClickListener(this);
        mRelativeLayout.setOnClickListener(this);
        nRelativeLayout.setOnClickListener(this);
        iRelativeLayout.setOnClickListener(this);
        oRelativeLayout.setOnClickListener(this);

    }


    /**
     * 加载用户信息
     */
    public void loadUserMsg() {
        // Both loads run at the same time on separate threads. Code 2 from the details load does
        // not close the progress dialog; codes 1, 3, 4, 8 and 9 do.
        disPlayProgress2("请稍后..."); //显示请稍后
        loadUserData(); //加载个人信息
        loadUserImg(); //加载个人头像

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the face bitmap's pixel memory. The field still references it, so it must not be
        // drawn after this.
        if (mHeadBmp != null) {
            mHeadBmp.recycle();;
        }
    }


    /**
     * 初始化标题栏
     *
     * @param title    标题
     * @param isBackBt 是否显示返回按钮
     */
    public void initActionBarView(String title, boolean isBackBt) {
        mActionBarView.setTitle(title);
        if (isBackBt) {
            mActionBarView
                    .setLeftImg(new ActionBarView.OnLeftButtonClickListener() {

                        @Override
                        public void onClick(View button) {

                        }

                    });
        }
    }







    /**
     * 添加数据
     */
    public void initData(boolean isShow) {

        // Does nothing until loadUserData has produced a bean, for example when the checkbox is
        // tapped before the load finishes.
        if (userMsgBean != null) {
            mUserName.setText(userMsgBean.getUserName()); // 用户名

            String cardNumber = "";
            // The literal text "null" is treated like a missing plate number, so it is never
            // displayed.
            if (userMsgBean.getUserCarNumber() != null
                    && !"null".equals(userMsgBean.getUserCarNumber())) {
                cardNumber = userMsgBean.getUserCarNumber();
            }
            // Both branches fill the same format string with phone, ID card and plate number; they
            // differ only in whether the first two are masked.
            if (isShow) {
                // 电话号码和插卡号
                mUserPhone.setText(String.format(getActivity().getApplicationContext().getResources().getString(R.string.user_phone_cardid), userMsgBean.getUserPhone(), userMsgBean.getUserCardID(), cardNumber));
            } else {
                String phoneString = "";
                if (userMsgBean.getUserPhone() != null
                        && userMsgBean.getUserPhone().length() > 0) {
                    // Keeps the first three and last four characters of an 11-digit number, so
                    // 12345678901 becomes 123****8901. A value that does not contain the pattern
                    // is shown unchanged.
                    phoneString = userMsgBean.getUserPhone().replaceAll(
                            "(\\d{3})\\d{4}(\\w{4})", "$1****$2");
                }
                String idString = "";
                if (userMsgBean.getUserCardID() != null
                        && userMsgBean.getUserCardID().length() > 0) {
                    // An 18-character ID keeps its first 3 and last 4 characters and hides the 11
                    // in between, so 123456789012345678 becomes 123**********5678. Shorter IDs
                    // that do not match stay unmasked.
                    idString = userMsgBean.getUserCardID().replaceAll(
                            "(\\d{3})\\d{11}(\\w{4})", "$1**********$2");
                }
                mUserPhone.setText(String.format(getActivity().getApplicationContext().getResources().getString(R.string.user_phone_cardid), phoneString, idString, cardNumber));
            }
        }
    }

    /**
     * 展示dialog选择器
     */
    public void showDialog() {

        // Every button sends code 7 so the handler closes the sheet. Take-photo and pick-photo
        // launch their intents first, and cancel only closes.
        dialog = new MyDialog(getActivity(), R.style.MyDialog,
                new MyDialog.LeaveMyDialogListener() {

                    @Override
                    public void onClick(View view) {
                        switch (view.getId()) {
                            case R.id.img_btn: // 点击拍照
                                getPhotoData();
                                sendMsg(7);
                                break;
                            case R.id.img_cancle_btn: //  点击取消
                                sendMsg(7);
                                break;
                            case R.id.img_se_btn: // 从相册选择
                                getImgPhotos();
                                sendMsg(7);
                                break;
                            default:
                                break;
                        }
                    }
                });


        // Turns the dialog into a full-width sheet at the bottom of the screen with no decor
        // padding. Each step is skipped when the dialog has no window.
        Window win = dialog.getWindow();
        if(win!=null){
            win.getDecorView().setPadding(0, 0, 0, 0);
        }
        if(win!=null){
            win.setGravity(Gravity.BOTTOM); // 最底部展示
        }
        if(win!=null){
            win.setWindowAnimations(R.style.dialogStyle);
        }
        WindowManager.LayoutParams lp;
        if(win!=null){
            lp = win.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度占满
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            win.setAttributes(lp);
        }

        dialog.show();
    }

    /**
     * 点击拍照
     */
    public void getPhotoData() {
        // Request code 4 is passed to the permission check. When the check returns false, no
        // camera intent is started and the user has to tap again.
        if (Utils.checkCameraPermission(getActivity(), 4)) { // 判断是否开启相机权限
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            // 指定相机拍摄照片保存地址
            Uri returnPhotoUri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { // 适配Android 7.0文件权限，通过FileProvider创建一个content类型的Uri
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // 设置读取uri的权限
                // The authority must match a FileProvider declared under the package name plus
                // ".fileprovider"; otherwise getUriForFile throws IllegalArgumentException.
                returnPhotoUri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileprovider", new File(Environment.getExternalStorageDirectory(), PICTURE_FILE));
            } else {
                returnPhotoUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), PICTURE_FILE));
            }
            // With EXTRA_OUTPUT the camera saves the full picture to this location instead of
            // returning a thumbnail. Case 1 of onActivityResult reads it back from the same path.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, returnPhotoUri);
            // Started from the host activity rather than the fragment, so request code 1 is
            // delivered to the activity's onActivityResult.
            getActivity().startActivityForResult(intent, 1);
        }
    }



    /**
     * Only delegates. The camera permission in the face flow is requested through ActivityCompat
     * on the host activity, so that result goes to the activity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,String[] permissions,int[] grantResults){
        super.onRequestPermissionsResult(requestCode,permissions,grantResults);
    }

    /**
     * 图片选择
     */
    public void getImgPhotos() {
        // Started from the fragment, so the result comes back to this fragment's onActivityResult
        // with request code 2.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, 2);
    }


//face id
    private String facePath;
    /**
     * Path and File of the latest liveness capture, shared with the nested verify, identify and
     * reg callbacks below.
     */
    File filed=null;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) { // 调用相机页面
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    // Rebuilt from the same external-storage location the camera intent was told
                    // to write to.
                    File filePath = new File(
                            Environment.getExternalStorageDirectory()
                                    + "/"
                                    + PICTURE_FILE);
                    String f = filePath.toString();
                    // Kept in imgBitmap because handler code 5 shows this bitmap as the new head
                    // picture once the upload succeeds.
                    imgBitmap = PhotoTools.ImageCompressL(f, 100);
                    if (imgBitmap != null) {
                        upImgMsg(PhotoTools.bitmapToURLEncoder(imgBitmap));
                    }
                }
                break;
            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    // 更改获取uri地址
                    Uri ui = data.getData();
                    if (ui != null) {
                        // A picked content URI may have no file path, so its bytes are first
                        // copied into the cache directory and then compressed from that file.
                        File uerImg = new File(getActivity().getCacheDir(), PICTURE_FILE);
                        imgBitmap = null;
                        try {
                            InputStream in = getActivity().getContentResolver().openInputStream(ui);
                            FileOutputStream out = new FileOutputStream(uerImg);
                            byte[] buf = new byte[8192];
                            int len;
                            // read returns -1 at the end of the stream, which ends the copy.
                            while ((len = in.read(buf)) > 0) {
                                out.write(buf, 0, len);
                            }
                            out.close();
                            in.close();
                            imgBitmap = PhotoTools.ImageCompressL(uerImg.toString(), 100);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // If opening, copying or compressing failed, imgBitmap is still null and
                        // no upload starts.
                        if (imgBitmap != null) {
                            upImgMsg(PhotoTools.bitmapToURLEncoder(imgBitmap));
                        }
                    }
                }
                break;
            default:
                break;

        }

        // Checked after the switch and independent of requestCode: a result code of 12 starts the
        // face-registration checks.
        if (resultCode==12) {
            disPlayProgress2("请稍后...");
            // The captured face is read from head_tmp.jpg, and filed is kept so the nested
            // identify call can send the same file.
            facePath = ImageSaveUtil.loadCameraBitmapPath(getActivity(), "head_tmp.jpg");
            filed=new File(facePath);
            // Recycling the old face bitmap before loading the new one avoids holding two in
            // memory.
            if (mHeadBmp != null) {
                mHeadBmp.recycle();;
            }
            mHeadBmp = ImageSaveUtil.loadBitmapFromPath(getActivity(),facePath);
            // Verify checks the capture against the face stored under this user's ID card number.
            // Every onResult branch refuses registration, so the flow continues only through
            // onError.
            APIService.getInstance().verify(new OnResultListener<FaceModel>() {
                @Override
                public void onResult(FaceModel numberOfFaceModel) {
                    dismissDialog();
                    // Liveness must be above 0.393241. A score above 80 is then reported as this
                    // account's own face, and 80 or below as a face registered to another account.
                    if (numberOfFaceModel.getFaceliveness()>Double.valueOf(0.393241)) {
                        if (numberOfFaceModel.getScore()>80) {
                            AppContext.showDialog("该账号已注册过人脸,不可以再次注册", getActivity());
                        }else {
                            AppContext.showDialog("该人脸已在其他账号注册,不可以再次注册", getActivity());
                        }
                    }else {
                        AppContext.showDialog("人脸检测失败", getActivity());

                    }

                }
                @Override
                public void onError(FaceError faceError) {
                    // Only these two error codes go on to the cross-account identify; any other
                    // error ends with a retry message.
                    if (faceError.getErrorCode()==216611||faceError.getErrorCode()==216618) {
                        APIService.getInstance().identify(new OnResultListener<FaceModel>() {
                            @Override
                            public void onResult(FaceModel faceModelOfIdentify) {
                                // A score above 80 from identify blocks registration. A lower
                                // score or a null model continues to reg with the captured file,
                                // leaving the progress dialog for faceReg or savaFace to close.
                                if (faceModelOfIdentify != null) {
                                    if (faceModelOfIdentify.getScore()>80) {
                                        dismissDialog();
                                        AppContext.showDialog("该人脸已在其他账号注册,不可以再次注册", getActivity());
                                    }else {
                                        reg(facePath);
                                    }


                                }else {
                                    reg(facePath);
                                }
                            }

                            @Override
                            public void onError(FaceError faceError) {
                                dismissDialog();
                                AppContext.showDialog("人脸注册失败,请重试", getActivity());
                            }
                        }, filed);
                    }else {
                        dismissDialog();
                        AppContext.showDialog("人脸注册失败,请重试", getActivity());

                    }

                }
            }, filed,userMsgBean.getUserCardID());



        }
    }


    /**
     * Written on the UI thread before upImgMsg starts, and read by handler code 5.
     */
    public Bitmap imgBitmap;
    public Thread lThread;

    public void upImgMsg(final String photoString) {
        // Replaces any earlier progress dialog; codes 1, 4, 5 and 6 from the worker close it.
        disPlayProgress2("开始上传头像"); //显示请稍后
        lThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Every request in this class encodes the stored account id and password with
                // ToBaseString and posts them with a command name and a JSON parameter string.
                String names = BaseTools.ToBaseString(UserProfile.did);
                String pwds = BaseTools.ToBaseString(UserProfile.dpw);
                String Cmd = "uploadphoto";
                JSONObject son = new JSONObject();
                try {
                    son.put("photo", photoString);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }


                String params = son.toString();
                String strings = null;
                strings = HttpDatas.post(names, pwds, Cmd, params, getActivity());
                // A null reply means no answer (code 1). Status Y means success (code 5), any
                // other status means code 6, and unparsable JSON or a missing status field means
                // code 4.
                if (strings == null) {
                    sendMsg(1);
                } else {
                    Log.i(TAG, strings);
                    JSONObject jb;
                    try {
                        jb = new JSONObject(strings);
                        String status = jb.getString("status");
                        if (status.equals("Y")) {
                            sendMsg(5);
                        } else {
                            sendMsg(6);
                        }
                    } catch (JSONException e) {
                        e.getMessage();
                        sendMsg(4);
                    }
                }
            }
        });
        lThread.start();
    }

    public Thread eThread;

    public Thread uThread;
    public Bitmap uerBitmap;
    /**
     * Decoded head picture handed from loadUserImg's thread to handler code 8.
     */
    public Bitmap uerBitmap1;


    /**
     * 加载用户头像
     */
    public void loadUserImg() {
        // Two-step load: the userphoto command returns resData holding a URL, and the image at
        // that URL is then fetched with a plain GET on the same worker thread.
        uThread = new Thread(new Runnable() {

            @Override
            public void run() {
                String names = BaseTools.ToBaseString(UserProfile.did);
                String pwds = BaseTools.ToBaseString(UserProfile.dpw);
                String Cmd = "userphoto";
                JSONObject son = new JSONObject();
                // No parameters are needed, so an empty object "{}" is sent.
                String params = son.toString();
                String strings = null;
                strings = HttpDatas.post(names, pwds, Cmd, params, getActivity());
                if (strings == null) {
                    sendMsg(1);
                } else {
                    Log.i(TAG, strings);
                    JSONObject jb;

                    try {
                        jb = new JSONObject(strings);
                        String status = jb.getString("status");
                        if (status.equals("Y")) {
                            // resData arrives as a JSON string, so it is parsed a second time to
                            // reach the url field.
                            String dataString = jb.getString("resData");
                            Log.i(TAG, dataString);
                            JSONObject ob = new JSONObject(dataString);
                            String imgUrl = ob.getString("url");
                            // An empty URL means there is no head picture; it maps to code 9,
                            // which only closes the progress dialog.
                            if (imgUrl!=null&&!imgUrl.equals("")) {

                                try {
                                    URL url = new URL(imgUrl);
                                    HttpURLConnection con = (HttpURLConnection) url
                                            .openConnection();
                                    con.setRequestMethod("GET");
                                    // Five-second connect and read limits stop a stalled image
                                    // server from holding the thread and the progress dialog
                                    // indefinitely.
                                    con.setConnectTimeout(5000);
                                    con.setReadTimeout(5000);

                                    con.setDoInput(true);

                                    // Only HTTP 200 is decoded. Any other status, a malformed URL
                                    // or any exception sends code 9, and the current picture stays
                                    // in place.
                                    if (con.getResponseCode() == 200) {
                                        InputStream inputStream = con.getInputStream();
                                        uerBitmap1 = BitmapFactory
                                                .decodeStream(inputStream);
                                        sendMsg(8);
                                        inputStream.close();
                                    } else {
                                        sendMsg(9);
                                    }

                                } catch (MalformedURLException e) {
                                    sendMsg(9);
                                } catch (IOException e) {
                                    sendMsg(9);
                                } catch (Exception e) {
                                    sendMsg(9);
                                }
                            }else {
                                sendMsg(9);
                            }
                        } else {
                            // A non-Y status maps to code 3, which closes the progress dialog
                            // without any message.
                            sendMsg(3);
                        }
                    } catch (JSONException e) {
                        e.getMessage();
                        sendMsg(4);
                    }
                }
            }
        });
        uThread.start();

    }

    public Thread mThread;


    /**
     * Fetches the user's record with the personal command on a worker thread and hands it to the
     * UI through code 2. resData is a JSON array string.
     */
    public void loadUserData() {
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                String names = BaseTools.ToBaseString(UserProfile.did);
                String pwds = BaseTools.ToBaseString(UserProfile.dpw);
                String Cmd = "personal";
                JSONObject son = new JSONObject();
                String params = son.toString();
                String strings = null;
                strings = HttpDatas.post(names, pwds, Cmd, params, getActivity());
                if (strings == null) {
                    sendMsg(1);
                } else {
                    Log.i(TAG, strings);
                    JSONObject jb;
                    try {
                        jb = new JSONObject(strings);
                        String status = jb.getString("status");
                        if (status.equals("Y")) {
                            String dataString = jb.getString("resData");
                            Log.i(TAG, dataString);
                            JSONArray ja = new JSONArray(dataString);
                            if (ja.length() > 0) {
                                // Each element overwrites userMsgBean and userCardId, so only the
                                // last record is kept; with two records, the second one's name and
                                // ID are shown.
                                for (int i = 0; i < ja.length(); i++) {
                                    JSONObject myjObject = ja.getJSONObject(i);
                                    String userName = myjObject.getString("NAME");
                                    String userPhone = myjObject.getString("PHONE");
                                    String userCar = myjObject.getString("PLATE_NUMBER");
                                    // Written directly to the field because the password-change
                                    // screen reads userCardId rather than the bean.
                                    userCardId = myjObject.getString("ID_CARD");
                                    String userPoints = myjObject.getString("WEEK_POINTS");
                                    userMsgBean = new UserMsgBean(userName, userPhone, userCardId, userPoints,
                                            userCar);
                                    Log.i(TAG, "name" + userName + "phone:::" + userPhone + "cardID" + userCardId + "Pionts:::" + userPoints);
                                }
                                // Sent only after the loop, so initData always sees the finished
                                // bean.
                                sendMsg(2);
                            } else {
                                // An empty array is treated the same as a refused status (code 3).
                                sendMsg(3);
                            }
                        } else {
                            sendMsg(3);
                        }
                    } catch (JSONException e) {
                        e.getMessage();
                        sendMsg(4);
                    }
                }

            }
        });
        mThread.start();
    }

    /**
     * 点击退出
     */
    public void exitLoad() {
        // Logs out by notifying the server first. On success, local records are cleared through
        // deleteTrackInfoBean and deleteLocBeanFen before code 16 is sent.
        eThread = new Thread(new Runnable() {

            @Override
            public void run() {
                String names = BaseTools.ToBaseString(UserProfile.did);
                String pwds = BaseTools.ToBaseString(UserProfile.dpw);
                String Cmd = "exit";
                JSONObject son = new JSONObject();
                String params = son.toString();
                String strings = null;
                strings = HttpDatas.post(names, pwds, Cmd, params, getActivity());
                if (strings == null) {
                    sendMsg(1);
                } else {
                    Log.i(TAG, strings);
                    JSONObject jb;
                    try {
                        jb = new JSONObject(strings);
                        String status = jb.getString("status");
                        if (status.equals("Y")) {
                            //清空TrackInfoBean
                            OperateSQLite sd = new OperateSQLite(getActivity());
                            sd.deleteTrackInfoBean();
                            sd.deleteLocBeanFen();
                            // Codes 16 and 17 both sign out locally, so a refused exit still
                            // returns to the login screen. Only a missing reply (code 1) or bad
                            // JSON (code 4) keeps the user here.
                            sendMsg(16);

                        } else {
                            //退出不成功，直接跳转到登陆界面
                            sendMsg(17);
                            Log.i(TAG, "退出失败");
                        }

                    } catch (JSONException e) {
                        e.getMessage();
                        sendMsg(4);
                    }
                }


            }
        });
        eThread.start();
    }


    /**
     * Bound to the looper of the thread that constructs the fragment, and every worker thread
     * reports here through sendMsg, so handleMessage is where views and dialogs are touched.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Codes: 1 no reply, 2 personal data ready, 3 no data or refused, 4 bad JSON, 5 and 6
            // upload result, 7 close picker, 8 and 9 head picture result, 16 and 17 exit result.
            switch (msg.what) {
                case 1:
                    Toast.makeText(getActivity(), "服务器没有响应！", Toast.LENGTH_SHORT)
                            .show();
                    dismissDialog();
                    break;
                case 2:
                    Log.i(TAG, "数据请求成功");
                    // Redraws with the current masking choice and leaves the progress dialog for
                    // the head-picture result to close.
                    initData(isShow);
                    break;
                case 3:
                    dismissDialog();
                    Log.i(TAG, "没有数据");
                    break;
                case 4:
                    Toast.makeText(getActivity(), "数据异常", Toast.LENGTH_SHORT).show();
                    dismissDialog();
                    break;
                case 5:
                    Log.i(TAG, "数据提交成功");
                    // imgBitmap is the same compressed bitmap that was encoded and uploaded.
                    mUserHeadImg.setImageBitmap(imgBitmap);
                    dismissDialog();
                    break;
                case 6:
                    Toast.makeText(getActivity(), "上传失败", Toast.LENGTH_SHORT).show();
                    dismissDialog();
                    break;
                case 7:
                    dialog.dismiss(); // 关闭选择器
                    break;
                case 8: // 有头像传入
                    mUserHeadImg.setImageBitmap(uerBitmap1);
                    dismissDialog();
                    break;
                case 9: // 没有头像
                    Log.i(TAG, "没有头像数据");
                    dismissDialog();
                    break;
                case 16:
                    Log.i(TAG, "退出成功");
                    dismissDialog();
                    // Stored login values are blanked, with 2 as the third argument, before the
                    // login screen opens and the host activity finishes.
                    BaseTools.setUserInfo("", "", 2, "", getActivity().getApplicationContext());
                    LoginActivity.onShow(getActivity(),"");
                    getActivity().finish();

                    break;
                case 17: //退出失败
                    dismissDialog();
                    // Same local sign-out as code 16, except that the local track and location
                    // tables were not cleared.
                    BaseTools.setUserInfo("", "", 2, "", getActivity().getApplicationContext());
                    LoginActivity.onShow(getActivity(),"");
                    getActivity().finish();

                    break;
                default:
                    break;

            }

        }

        ;
    };


    /**
     * Callable from any thread: builds a fresh Message with what set to the code and queues it on
     * mHandler's looper.
     */
    public void sendMsg(int date) {
        Message msg = new Message();
        msg.what = date;
        mHandler.sendMessage(msg);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.uer_head_img: // 用户头像
                showDialog();
                break;
            case R.id.modify_layout: // 修改
                // Rule info is loaded off the UI thread, and the password screen opens only when
                // at least one rule exists. A null or empty list leads to a toast instead.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ruleInfo = BaseTools.getRuleInfo(getActivity());
                        if (ruleInfo != null && !"".equals(ruleInfo.toString()) && ruleInfo.size() > 0) {
                            UserModityActivity.onShow(getActivity(), "upPwd", userCardId, "",ruleInfo);
                        } else {
                            // Toast 只能在主线程显示
                            handlerface.post(new Runnable() {
                                @Override
                                public void run() {
                                    // A duration of 1 is the value of Toast.LENGTH_LONG.
                                    Toast.makeText(getActivity(), "无校验规则,不可修改口令", 1).show();
                                }
                            });
                        }
                    }
                }).start();
                break;
            case R.id.notice_layout:
                UserNoticeActivity.onShow(getActivity());
                break;
            case R.id.integral_layout:
                //积分方法
                UserIntegraActivity.onShow(getActivity());
                break;
            case R.id.other_layout:
                UserOtherActivity.onShow(getActivity());
                break;
            case R.id.user_phone_card_hiden: // 隐藏或现实手机号和插卡
                // The checkbox state becomes the masking flag: checked shows full numbers,
                // unchecked masks them. The text is redrawn at once.
                isShow = ckHidenOrVis.isChecked();
                initData(isShow);
                break;
            case R.id.outlogin:
                Utils.Shake(getActivity());
                // A spoken warning plays while the confirmation popup is shown; confirming stops
                // the speech before logout starts.
                AppContext.getMySynthesizer().speak("是否确认退出登录，若有执行中的任务，请不要退出");
                String message = "是否确认退出登录?";
                String title = "提示";
                showcent(message, title);
                break;

            case R.id.user_kpi:
                UsersKPIActivity.onShow(getActivity());
                break;
            case R.id.dianjian_history:
                SortingHistroyActivity.onShow(getActivity());
                break;

            case R.id.face_reg:
                // Without a network connection, no token request is made and a toast explains why.
                if (BaseActivity.isNetworkConnected(getActivity())) {

                    disPlayProgress2("请稍后...");
                    // An access token is requested with the configured key pair before anything
                    // else in the registration flow, including the confirmation dialog.
                    APIService.getInstance().initAccessTokenWithAkSk(new OnResultListener<AccessToken>() {
                        @Override
                        public void onResult(AccessToken result) {
                            // Posting through handlerface runs the dialog code on the main thread,
                            // whatever thread delivers the token.
                            handlerface.post(new Runnable() {
                                @Override
                                public void run() {
                                    dismissDialog();
                                    AppContext.showDialogdoub("人脸一经注册不可修改,是否继续", getActivity(), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            // Without camera permission, the permission is
                                            // requested with code 100 and the flow stops here; the
                                            // user must tap the row and confirm again after
                                            // granting it.
                                            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 100);
                                                return;
                                            }
                                            Intent it = new Intent(getActivity(), FaceLivenessExpActivity.class);
                                            it.putExtra("type", "reg");
                                            // Opens the liveness capture in reg mode.
                                            // onActivityResult reacts to result code 12 rather
                                            // than to this request code.
                                            startActivityForResult(it, 100);
                                        }
                                    }, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dismissDialog();
                                            dialog.dismiss();
                                        }
                                    });


                                }
                            });


                        }

                        @Override
                        public void onError(FaceError error) {
                            dismissDialog();
                            Toast.makeText(getActivity(), "未获取到AccessToken" + error.getErrorCode() + ",请重试", Toast.LENGTH_SHORT).show();
                        }
                    }, getActivity(), Configface.apiKey, Configface.secretKey);


                }else {
                    dismissDialog();
                    Toast.makeText(getActivity(), "网络连接异常,请检查网络并重试", Toast.LENGTH_SHORT).show();
                    return;
                }

                break;
            default:
                break;
        }
    }
    /**
     * Main-looper handler used to run toast and dialog code posted from worker threads and SDK
     * callbacks.
     */
    private Handler handlerface=new Handler(Looper.getMainLooper());
    private void init() {
        // Sets the tracker's minimum face size to 200, turns on quality and liveness checks, and
        // passes 15 for each of the three set_eulur_angle_thr arguments before any capture screen
        // is opened.
        FaceSDKManager.getInstance().getFaceTracker().set_min_face_size(200);
        FaceSDKManager.getInstance().getFaceTracker().set_isCheckQuality(true);
        FaceSDKManager.getInstance().getFaceTracker().set_eulur_angle_thr(15, 15, 15);
        FaceSDKManager.getInstance().getFaceTracker().set_isVerifyLive(true);

    }

    /**
     * 显示退出弹框
     */
    public void showcent(String message, String title) {
        // The popup is anchored to the fragment_outlogin view in this fragment's layout. The
        // confirm button stops speech and calls exitLoad; the left button's handler is empty.
        PopupwindowHelper
                .getPopupwindowHelper(getActivity())
                .scanwrong(
                        getActivity(),
                        view.findViewById(R.id.fragment_outlogin),
                        //确认按钮事件
                        new PromptPopupwindow.ButtonClickListener() {
                            @Override
                            public void onClick(View button) {
                                AppContext.getMySynthesizer().stop();
                                exitLoad();
                            }
                        },
                        //左键事件
                        new PromptPopupwindow.LeftButtonClickListener() {
                            @Override
                            public void onClick(View button) {
                            }
                        });
    }

    public void disPlayProgress2(String string) {
        // Dismissing first stops a second call from leaving an earlier dialog on screen with no
        // reference left to close it.
        dismissDialog();
        progressDialog = ColaProgress.show(getActivity(), string, true, false, null);

    }


    public void dismissDialog() {
        // Null until the first progress dialog has been shown.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

    }

    /**
     * 人像注册
     *
     * @param filePath 头像路径
     */
    private void reg(final String filePath) {
        // If the capture file is missing, the flow stops here with a toast.
        final File file = new File(filePath);
        if (!file.exists()) {
            Toast.makeText(getActivity(), "文件不存在", Toast.LENGTH_LONG).show();
            return;
        }

        // faceReg runs one second later on the looper of the calling thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                faceReg(file,filePath);
            }
        }, 1000);
    }


    /**
     * Registers the capture under the user's ID card number, so userMsgBean must already be
     * loaded. On success, the same file is saved to the server through savaFace.
     */
    private void faceReg(File file,final String filePath) {
        // 设置人脸注册的用户资料，例如可以是用户名id
        String uid = userMsgBean.getUserCardID();

        // The last argument joins the ID card number and the stored password with an underscore,
        // so card C and password p give "C_p".
        APIService.getInstance().reg(new OnResultListener<RegResult>() {
            @Override
            public void onResult(RegResult result) {
                Log.i("wtf", "orientation->" + result.getJsonRes());

                // The capture file is decoded and encoded into mListStrings before savaFace runs,
                // because savaFace reads that field on its worker thread.
                Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                mListStrings = PhotoTools.bitmapToURLEncoder(bitmap);
                savaFace();

            }

            @Override
            public void onError(FaceError error) {
                dismissDialog();
                Toast.makeText(getActivity(), "人脸注册失败！", Toast.LENGTH_LONG).show();
            }
        }, file, uid, userMsgBean.getUserCardID() + "_" + UserProfile.dpw);
    }




    /**
     * Encoded face photo set by faceReg and read by savaFace. savaFace sends whatever it holds, so
     * it must be set first.
     */
    public String mListStrings = "";


    public void savaFace() {
        // Runs the server save on the io scheduler and delivers the result on the main thread,
        // where both outcomes close the progress dialog and show a toast.
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                String Cmd = "savefaceregister";
                JSONObject pare = new JSONObject();
                try {
                    pare.put("photo", mListStrings);
                    pare.put("idCard", userMsgBean.getUserCardID());
                    String params = pare.toString();
                    String names = BaseTools.ToBaseString(UserProfile.did);
                    String pwds = BaseTools.ToBaseString(UserProfile.dpw);
                    String strings = HttpDatas.post(names, pwds, Cmd, params, getActivity());
                    JSONObject obj = new JSONObject(strings);
                    String status = BaseTools.getJSONStringSafe(obj, "status");
                    // Status Y emits a single null item to the success action. Any other status
                    // becomes an error carrying the server's msg text, and a JSON failure becomes
                    // an error with a generic message; both errors show the same failure toast.
                    if (status.equals("Y")) {
                        subscriber.onNext(null);
                    } else {
                        subscriber.onError(new Exception(obj.getString("msg")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    subscriber.onError(new JSONException("程序异常"));
                }


            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                dismissDialog();
                Toast.makeText(getActivity(), "人脸注册成功！", Toast.LENGTH_LONG).show();

            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                dismissDialog();
                Toast.makeText(getActivity(), "人脸注册失败！", Toast.LENGTH_LONG).show();
            }
        });


    }


    //数组转string
    private String arrayToString(ArrayList<String> arr) {
        // A null or empty list gives an empty string; otherwise each element is appended followed
        // by a comma.
        StringBuilder ret = new StringBuilder();
        if (arr != null && !arr.isEmpty()) {
            for (String str : arr) {
                ret.append(str);
                ret.append(",");
            }
            ret.substring(0, ret.length() - 1);
        }
        return ret.toString();
    }
}
