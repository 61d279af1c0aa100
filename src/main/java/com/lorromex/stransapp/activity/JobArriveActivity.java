/*
 * Drives one photo-and-submit step of a transport task, chosen by the "type" extra: "1" confirms
 * arrival at the origin, "2" arrival at the destination, "3" uploads paper handover receipts and
 * "4" hands the vehicles over. The static onShow, onShowArrive and onShowSubmit launchers pack the
 * task fields into the Intent, and onCreate builds the views before getIntentDatas reads those
 * extras into fields and sets up the mode. In every mode except "3", each successful location fix
 * is converted and sent to getGPS, whose address is then stamped onto later photos. Photos come
 * back in onActivityResult and are encoded into mListStrings. The arrive button posts them on an
 * RxJava io thread, and success returns result code 100 through dsas and finishes.
 */
package com.lorromex.stransapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.lorromex.stransapp.R;
import com.lorromex.stransapp.adapter.BitmapAdapter;
import com.lorromex.stransapp.bean.SubmitStoreBean;
import com.lorromex.stransapp.bean.UserProfile;
import com.lorromex.stransapp.camera.CameraActivity;
import com.lorromex.stransapp.gps.GPSTransform;
import com.lorromex.stransapp.gps.LocationUtil;
import com.lorromex.stransapp.httphelper.HttpDatas;
import com.lorromex.stransapp.manager.AppContext;
import com.lorromex.stransapp.tools.BaseTools;
import com.lorromex.stransapp.tools.PhotoTools;
import com.lorromex.stransapp.utils.Utils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 作业---》起运地或者目的地（经销商） 到达
 */
public class JobArriveActivity extends BaseActivityManager implements View.OnClickListener {

    /**
     * Request code used both when opening CameraActivity and when asking for runtime permissions;
     * onActivityResult accepts a photo only when the request code is this value and the result
     * code is 101.
     */
    private final int GET_PERMISSION_REQUEST = 100;
    /**
     * File name under external storage that getPhotoData and onRequestPermissionsResult give the
     * system camera as its output target.
     */
    public static final String PICTURE_FILE = "job.jpg";

    /**
     * Header views filled from the launch extras in getIntentDatas, so initView must bind them
     * first.
     */
    TextView mTvPno;
    TextView mTvAccount;
    TextView mTvBegin;
    TextView mTvEnd;
    EditText mEtRemark;

    TextView mTig;

    GridView mGridView;
    Button mBtnStat;
    Button mBtnArrive;

    /**
     * Mode string from the "type" extra. The switches in getIntentDatas and the arrive button
     * handle "1" to "4", and onCreate and onClick also test it; a switch on a null String throws,
     * so the extra must be present.
     */
    String MTYpe;
    String Pno;
    String Stat;
    /**
     * Photo limit for mode "3", kept as the raw "acounts" string and parsed with Integer.parseInt
     * at each use, so it must be numeric there; it is also shown in the header.
     */
    String Acounts;
    String Beginloc;
    String Endloc;
    /**
     * Distance extra for modes "1" and "4"; departureArrival and toSubmitCar divide it by 1000 and
     * format it to three decimals.
     */
    String mDistence = "";
    /**
     * Warehouse id parsed from the "whid" extra in mode "1" and sent as whId.
     */
    int mWhId;
    /**
     * Task id from the "id" extra, sent as taskId by every submit request except toAdd, which uses
     * TaskId.
     */
    String mId;
    /**
     * Error text written by the getGPS worker thread before it posts message 3 or 137; MHandler
     * reads it on the main thread.
     */
    String mErrorMsg;
    /**
     * Four photo slots for the modes other than "3"; only the first is visible at start, and each
     * filled slot reveals the next.
     */
    private ImageView imageView1;
    private ImageView imageView2;
    private ImageView imageView3;
    private ImageView imageView4;
    /**
     * Bitmaps backing the mode "3" grid. getIntentDatas puts a placeholder icon in it, new photos
     * are inserted at index 0 so the placeholder stays last, and the placeholder is removed once
     * the limit is reached or when submitting.
     */
    List<Bitmap> mmTheMapList;
    BitmapAdapter biAdapter;
    LinearLayout thepahtolineLayout;
    /**
     * Working bitmaps for the latest photo: the compressed image, its watermarked copy, which is
     * the one encoded for upload, and the rounded-corner copy shown in the slot.
     */
    Bitmap imageBitmap, corBitmap, markBitmap, noBitmap;
    /**
     * Optional bean from the "SubmitStoreBean" extra in mode "4"; a non-empty code in it makes a
     * successful handover continue into toAdd.
     */
    SubmitStoreBean submitStoreBean;


    /**
     * Vehicle type name and id from the "vtype" and "vtypeid" extras, sent by toSubmitCar.
     */
    String mVType = "";
    String mVTypeId = "";
    //已达到上传数量上限
    boolean inInto = false;
    //判断位置
    int currentPosition = 0;
    /**
     * Reference point and fence radius from the "basisLongitude", "basisLatitude" and "eleFance"
     * extras, echoed in the origin-arrival and handover requests.
     */
    String mLocLon = "";
    String mLocLat = "";
    String mLocDistence;
    /**
     * Latest converted position as {latitude, longitude}. It starts as two empty strings, so a
     * submit made before any fix sends empty coordinates; requests put index 1 under "lontude" and
     * index 0 under "lattude".
     */
    String[] mGps = new String[]{"", ""};
    /**
     * Encoded photos for upload, joined by arrayToString into the photos field. Modes "1", "2" and
     * "4" append one entry per returned photo, and mode "3" rebuilds the list from mmTheMapList on
     * submit.
     */
    public ArrayList<String> mListStrings = new ArrayList<>();
    /**
     * Worker started by each getGPS call; the field keeps only the most recent one.
     */
    private Thread thread = null;
    /**
     * Created in onCreate on the main thread, so getGPS results are handled there.
     */
    private MHandler handler = null;
    /**
     * Copies of the "lac" and "lon" extras, set to empty strings when the extras are absent.
     */
    String lacs;
    String lons;
    LocationUtil mLocationUtil;
    /**
     * Address returned by the TRLNGLAT request. It forms the second line of every photo watermark,
     * so it stays empty until a location lookup succeeds.
     */
    String mAddress = "";
    /**
     * Value of the "info" extra, sent under vins by toSubmitCar in mode "4".
     */
    String INFO;
    /**
     * Value of the "themtype" extra, read in mode "1" only.
     */
    String mType = "";
    /**
     * City values from the "City" and "baseCity" extras for mode "2"; a missing or empty base city
     * is sent as an empty string.
     */
    private String mCity = "";
    private String mBaseCity = "";

    /**
     * Sets result code 100 with the isresh flag for the caller, which started this screen with
     * request code 10. Every success path calls it right before finish so the caller receives the
     * result.
     */
    public void dsas() {
        Intent intents = new Intent();
        intents.putExtra("isresh", isresh);
        setResult(100, intents);
    }

    /**
     * Creates the grid list up front so that getIntentDatas and onActivityResult can add to it.
     */
    public JobArriveActivity() {
        this.mmTheMapList = new ArrayList<>();
    }

    /**
     * Order matters here: the handler must exist before any location callback can post, initView
     * must bind the views before getIntentDatas writes to them, and MTYpe is set only by
     * getIntentDatas. Modes other than "3" start location tracking through LocationUtil and speak
     * a prompt to photograph the storefront marker, while mode "3" speaks only the receipt prompt;
     * both branches then vibrate through Utils.Shake.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new MHandler(this);
        BaseTools.getUserInfo(mContext);
        initView();
        getIntentDatas();
        if (!MTYpe.equals("3")) {
            mLocationUtil = new LocationUtil(mContext, new AMapLocationListener() {
                @Override
                public void onLocationChanged(AMapLocation mAmapLocation) {
                    // The fix time is formatted as a 14-digit yyyyMMddHHmmss number and stored in
                    // the map under "date".
                    SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
                    // A progress dialog is shown on every callback. It closes through MHandler
                    // after getGPS answers, or at once below when the fix carries an error.
                    disPlayProgress("获取地址中...");
                    if (mAmapLocation != null && mAmapLocation.getErrorCode() == 0) {
                        // The AMap latitude and longitude go through GPSTransform.GCJ02ToWGS84,
                        // and the map's "lat" and "lon" values become mGps[0] and mGps[1].
                        HashMap<String, Double> map_wgs84_jwd = GPSTransform.GCJ02ToWGS84(mAmapLocation.getLatitude(), mAmapLocation.getLongitude());
                        map_wgs84_jwd.put("date", Double.parseDouble(df.format(new Date(mAmapLocation.getTime()))));
                        mGps = new String[]{"" + String.valueOf(map_wgs84_jwd.get("lat")), "" + String.valueOf(map_wgs84_jwd.get("lon"))};
                        // The reverse lookup runs on a separate thread; mAddress is updated when
                        // it returns.
                        getGPS(mGps);
                    } else {
                        dismissDialog();
                    }
                }
            });
            if (MTYpe.equals("1")) {
                AppContext.getMySynthesizer().speak("请清晰拍摄仓库门面标识物");
            } else {
                AppContext.getMySynthesizer().speak("请清晰拍摄经销商或仓库门面标识物");
            }
            Utils.Shake(mContext);
        } else {
            AppContext.getMySynthesizer().speak("请清晰拍摄纸质交接单据");
            Utils.Shake(mContext);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.job_arrive;
    }

    /**
     * Binds the views and wires the two ways to add photos and the submit button; getIntentDatas
     * later decides whether the photo row or the grid is shown.
     */
    @Override
    public void initView() {
        imageView4 = (ImageView) findViewById(R.id.imgViews4);
        imageView1 = (ImageView) findViewById(R.id.imgViews1);
        imageView2 = (ImageView) findViewById(R.id.imgViews2);
        imageView3 = (ImageView) findViewById(R.id.imgViews3);
        imageView1.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView2.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView3.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView4.setScaleType(ImageView.ScaleType.FIT_XY);

        imageView4.setOnClickListener(this);
        imageView3.setOnClickListener(this);
        imageView2.setOnClickListener(this);
        imageView1.setOnClickListener(this);

        // Slots 2 to 4 start hidden, and onActivityResult reveals the next slot after each photo,
        // so the slots fill in order.
        imageView2.setVisibility(View.INVISIBLE);
        imageView3.setVisibility(View.INVISIBLE);
        imageView4.setVisibility(View.INVISIBLE);
        mTig = (TextView) findViewById(R.id.theshows);
        thepahtolineLayout = (LinearLayout) findViewById(R.id.thepahtoline);
        View layoutHeader = findViewById(R.id.public_heand);
        mTvPno = (TextView) layoutHeader.findViewById(R.id.dtaskcode);
        mTvAccount = (TextView) layoutHeader.findViewById(R.id.dcaracount);
        mTvBegin = (TextView) layoutHeader.findViewById(R.id.dbeginloc);
        mTvEnd = (TextView) layoutHeader.findViewById(R.id.dendloc);
        mBtnStat = (Button) layoutHeader.findViewById(R.id.dtypebtns);
        mBtnArrive = (Button) findViewById(R.id.ardcanceljob);
        mEtRemark = (EditText) findViewById(R.id.aremarks);

        mGridView = (GridView) findViewById(R.id.gridviews);
        // Refuses a new photo when mmTheMapList is exactly one longer than the limit, meaning the
        // limit's number of photos plus the placeholder; with Acounts "2" that is a list of size
        // 3. Otherwise CameraActivity is opened through getPermissions, and the returned photo is
        // always inserted at index 0 whatever position was tapped.
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                currentPosition = position;
                if (mmTheMapList.size() - Integer.parseInt(Acounts) == 1) {
                    Toast.makeText(mContext, "已到达上传数量最大值", Toast.LENGTH_SHORT).show();
                    AppContext.getMySynthesizer().speak("已到达上传数量最大值");
                } else {
                    Intent cam = new Intent(mContext, CameraActivity.class);
                    AppContext.getMySynthesizer().speak("请清晰拍摄纸质交接单据");
                    cam.putExtra("warrning", "请清晰拍摄纸质交接单据");
                    getPermissions(cam);
                }
            }
        });
        // Checks that the current mode has photos, shows a progress dialog and calls that mode's
        // submit method. The dialog stays up until the request's callbacks run.
        mBtnArrive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (MTYpe) {
                    case "1":
                        // An empty list prints as "[]", which is two characters, so this passes
                        // only once mListStrings holds an encoded photo.
                        if (mListStrings.toString().length() > 2) {
                            disPlayProgress("正在提交...");
                            // mWhId + "" turns the parsed id back into a string; mGps holds
                            // whatever the last fix left, or empty strings if no fix has arrived.
                            departureArrival(mWhId + "", mGps, mDistence + "");
                        } else {
                            AppContext.getMySynthesizer().speak("请先拍照");
                            Toast.makeText(mContext, "请先拍照", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case "2":
                        if (mListStrings.toString().length() > 2) {
                            disPlayProgress("正在提交...");
                            destinationArrive(mGps);
                        } else {
                            AppContext.getMySynthesizer().speak("请先拍照");
                            Toast.makeText(mContext, "请先拍照", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case "3":
                        // && binds tighter than ||. This passes when the grid holds a photo next
                        // to the placeholder (size above 1), or when the placeholder is already
                        // gone (inInto) and at least one photo remains.
                        if (mmTheMapList.size() >= 1 && inInto || mmTheMapList.size() > 1) {
                            // Drops the trailing placeholder before encoding if it is still there.
                            // With Acounts "3" and the list [photo, placeholder], 1 <= 3 and
                            // inInto is false, so the placeholder is removed, leaving [photo].
                            // Setting inInto then keeps a second tap from removing a real photo.
                            if (mmTheMapList.size() - 1 <= Integer.parseInt(Acounts)) {

                                if (!inInto) {
                                    mmTheMapList.remove(mmTheMapList.size() - 1);
                                    inInto = true;
                                }
                            }
                            // mListStrings is rebuilt from scratch so that repeated submits do not
                            // send a photo twice.
                            mListStrings.clear();
                            for (int i = 0; i < mmTheMapList.size(); i++) {
                                mListStrings.add(PhotoTools.bitmapToURLEncoder(mmTheMapList.get(i)));
                            }
                            disPlayProgress("正在提交...");
                            singlePin();
                        } else {
                            AppContext.getMySynthesizer().speak("请先拍照");
                            Toast.makeText(mContext, "请先拍照", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case "4":
                        if (mListStrings.toString().length() > 2) {
                            disPlayProgress("正在提交...");
                            toSubmitCar(mGps, INFO, mDistence + "");
                        } else {
                            AppContext.getMySynthesizer().speak("请先拍照");
                            Toast.makeText(mContext, "请先拍照", Toast.LENGTH_SHORT).show();
                        }
                        break;

                }
            }
        });
    }

    /**
     * Takes the file path that CameraActivity returns under "path" with result code 101.
     * Photo-slot modes call ImageCompressL with 200 and stamp the current time and mAddress on the
     * image; mode "3" calls it with 100 and adds the result to the grid without a watermark.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == GET_PERMISSION_REQUEST && resultCode == 101) {
            String path = data.getStringExtra("path");
            if (!MTYpe.equals("3")) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String dateNowStr = sdf.format(new Date());
                // The watermark has two lines: the time as yyyy-MM-dd HH:mm:ss and the last
                // looked-up address, which is empty before the first successful lookup.
                dateNowStr = dateNowStr + "\n" + mAddress;

                imageBitmap = PhotoTools.ImageCompressL(path, 200);
                if (imageBitmap != null) {
                    markBitmap = PhotoTools.watermarkBitmap(imageBitmap, noBitmap, dateNowStr);
                    corBitmap = PhotoTools.makeRoundCorner(markBitmap, 25);
                }
                // photoNum, set in onClick, picks the slot. The watermarked bitmap is encoded for
                // upload, while the rounded copy is used only for display. Each branch reveals the
                // following slot, and slot 4 has none to reveal.
                if (photoNum == 1) {
                    imageView1.setImageBitmap(corBitmap);
                    mListStrings.add(PhotoTools.bitmapToURLEncoder(markBitmap));
                    imageView2.setVisibility(View.VISIBLE);
                } else if (photoNum == 2) {
                    imageView2.setImageBitmap(corBitmap);
                    mListStrings.add(PhotoTools.bitmapToURLEncoder(markBitmap));
                    imageView3.setVisibility(View.VISIBLE);
                } else if (photoNum == 3) {
                    imageView3.setImageBitmap(corBitmap);
                    mListStrings.add(PhotoTools.bitmapToURLEncoder(markBitmap));
                    imageView4.setVisibility(View.VISIBLE);
                } else if (photoNum == 4) {
                    imageView4.setImageBitmap(corBitmap);
                    mListStrings.add(PhotoTools.bitmapToURLEncoder(markBitmap));
                }

            } else {
                imageBitmap = PhotoTools.ImageCompressL(path, 100);
                // Inserting at index 0 keeps the placeholder icon at the end of the list.
                mmTheMapList.add(0, imageBitmap);
                // When the list reaches the limit plus one, the last entry (the placeholder) is
                // removed and inInto is set; with Acounts "2", [p2, p1, placeholder] becomes [p2,
                // p1].
                if (mmTheMapList.size() - Integer.parseInt(Acounts) == 1) {
                    inInto = true;
                    mmTheMapList.remove(mmTheMapList.size() - 1);
                }
                // The adapter holds this same list, so it only needs a redraw.
                biAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 打开摄像头
     */
    public void getPhotoData() {
        // Launches the system camera rather than CameraActivity and writes the photo to
        // PICTURE_FILE on external storage. Android N and later need a content URI from
        // FileProvider, with the authority packageName + ".fileprovider" and a read-grant flag;
        // older versions accept a file URI. The result returns to onActivityResult under
        // GET_PERMISSION_REQUEST.
        if (Utils.checkCameraPermission(this, 2)) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            Uri imageUri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                String authority = getPackageName() + ".fileprovider";
                imageUri = FileProvider.getUriForFile(this, authority, new File(Environment.getExternalStorageDirectory(), PICTURE_FILE));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), PICTURE_FILE));
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(intent, GET_PERMISSION_REQUEST);
        }
    }

    /**
     * Reacts only to request code 2, the code getPhotoData passes to Utils.checkCameraPermission.
     * If the first result is a grant, it launches the system camera the same way getPhotoData
     * does. Requests made by getPermissions use GET_PERMISSION_REQUEST, so this branch does not
     * handle their results.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 2 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
//        指定摄像机拍摄
                Uri imageUri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    String authority = getPackageName() + ".fileprovider";
                    imageUri = FileProvider.getUriForFile(this, authority, new File(Environment.getExternalStorageDirectory(), PICTURE_FILE));
                } else {
                    imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), PICTURE_FILE));
                }
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(intent, GET_PERMISSION_REQUEST);
            }
        }
    }

    /**
     * Launcher carrying a warehouse id and themtype but no distance. Every launcher here starts
     * the screen with request code 10, and dsas answers with result code 100.
     */
    public static void onShow(String type, Activity con, String pno, String stat, String acounts, String beginloc, String endloc, String id, String whid, String lac, String lon, String mtype) {
        Intent intent = new Intent(con, JobArriveActivity.class);
        intent.putExtra("pno", pno);
        intent.putExtra("type", type);
        intent.putExtra("stat", stat);
        intent.putExtra("acounts", acounts);
        intent.putExtra("beginloc", beginloc);
        intent.putExtra("endloc", endloc);
        intent.putExtra("id", id);
        intent.putExtra("whid", whid);
        intent.putExtra("lac", lac);
        intent.putExtra("lon", lon);
        intent.putExtra("themtype", mtype);
        con.startActivityForResult(intent, 10);
    }

    /**
     * Same as the previous launcher, plus the "distance" extra.
     */
    public static void onShow(String type, Activity con, String pno, String stat, String acounts, String beginloc, String endloc, String id, String whid, String lac, String lon, String mtype, String distence) {
        Intent intent = new Intent(con, JobArriveActivity.class);
        intent.putExtra("pno", pno);
        intent.putExtra("type", type);
        intent.putExtra("stat", stat);
        intent.putExtra("acounts", acounts);
        intent.putExtra("beginloc", beginloc);
        intent.putExtra("endloc", endloc);
        intent.putExtra("id", id);
        intent.putExtra("whid", whid);
        intent.putExtra("lac", lac);
        intent.putExtra("lon", lon);
        intent.putExtra("distance", distence);
        intent.putExtra("themtype", mtype);
        con.startActivityForResult(intent, 10);
    }

    /**
     * Carries everything mode "1" reads in getIntentDatas: whid, distance, themtype, and the fence
     * point and radius.
     */
    public static void onShow(String type, Activity con, String pno, String stat, String acounts, String beginloc, String endloc, String id, String whid, String lac, String lon, String mtype, String distence, String basisLongitude, String basisLatitude, String eleFance) {
        Intent intent = new Intent(con, JobArriveActivity.class);
        intent.putExtra("pno", pno);
        intent.putExtra("type", type);
        intent.putExtra("stat", stat);
        intent.putExtra("acounts", acounts);
        intent.putExtra("beginloc", beginloc);
        intent.putExtra("endloc", endloc);
        intent.putExtra("id", id);
        intent.putExtra("whid", whid);
        intent.putExtra("lac", lac);
        intent.putExtra("lon", lon);
        intent.putExtra("distance", distence);
        intent.putExtra("themtype", mtype);
        intent.putExtra("basisLongitude", basisLongitude);
        intent.putExtra("basisLatitude", basisLatitude);
        intent.putExtra("eleFance", eleFance);
        con.startActivityForResult(intent, 10);
    }

    /**
     * Minimal launcher without whid, so it cannot serve mode "1", whose setup parses whid.
     */
    public static void onShow(String type, Activity con, String pno, String stat, String acounts, String beginloc, String endloc, String id, String lac, String lon) {
        Intent intent = new Intent(con, JobArriveActivity.class);
        intent.putExtra("pno", pno);
        intent.putExtra("type", type);
        intent.putExtra("stat", stat);
        intent.putExtra("acounts", acounts);
        intent.putExtra("beginloc", beginloc);
        intent.putExtra("endloc", endloc);
        intent.putExtra("id", id);
        intent.putExtra("lac", lac);
        intent.putExtra("lon", lon);
        con.startActivityForResult(intent, 10);
    }

    /**
     * Mode "2" launcher that adds the base city and city, which getIntentDatas reads into
     * mBaseCity and mCity.
     */
    public static void onShowArrive(String type, Activity con, String pno, String stat, String acounts, String beginloc, String endloc, String id, String lac, String lon, String basecity, String city) {
        Intent intent = new Intent(con, JobArriveActivity.class);
        intent.putExtra("pno", pno);
        intent.putExtra("type", type);
        intent.putExtra("stat", stat);
        intent.putExtra("acounts", acounts);
        intent.putExtra("beginloc", beginloc);
        intent.putExtra("endloc", endloc);
        intent.putExtra("id", id);
        intent.putExtra("lac", lac);
        intent.putExtra("lon", lon);
        intent.putExtra("baseCity", basecity);
        intent.putExtra("City", city);
        con.startActivityForResult(intent, 10);
    }

    /**
     * Same as the previous launcher, plus ischangcheng, which makes destinationArrive use the
     * destwharrivebycityinfobyol command.
     */
    public static void onShowArrive(String type, Activity con, String pno, String stat, String acounts, String beginloc, String endloc, String id, String lac, String lon, String basecity, String city, boolean ischangcheng) {
        Intent intent = new Intent(con, JobArriveActivity.class);
        intent.putExtra("pno", pno);
        intent.putExtra("type", type);
        intent.putExtra("stat", stat);
        intent.putExtra("acounts", acounts);
        intent.putExtra("beginloc", beginloc);
        intent.putExtra("endloc", endloc);
        intent.putExtra("id", id);
        intent.putExtra("lac", lac);
        intent.putExtra("lon", lon);
        intent.putExtra("baseCity", basecity);
        intent.putExtra("City", city);
        intent.putExtra("ischangcheng", ischangcheng);
        con.startActivityForResult(intent, 10);
    }

    /**
     * Launcher that adds the "info" extra, which mode "4" sends as vins.
     */
    public static void onShow(String type, Activity con, String pno, String stat, String acounts, String beginloc, String endloc, String id, String lac, String lon, String info) {
        Intent intent = new Intent(con, JobArriveActivity.class);
        intent.putExtra("pno", pno);
        intent.putExtra("type", type);
        intent.putExtra("stat", stat);
        intent.putExtra("acounts", acounts);
        intent.putExtra("beginloc", beginloc);
        intent.putExtra("endloc", endloc);
        intent.putExtra("id", id);
        intent.putExtra("lac", lac);
        intent.putExtra("lon", lon);
        intent.putExtra("info", info);
        con.startActivityForResult(intent, 10);
    }

    /**
     * Mode "4" launcher with the fence data and vehicle type. The latitude argument comes before
     * the longitude in the parameter list, but each is stored under its own key.
     */
    public static void onShowSubmit(String type, Activity con, String pno, String stat, String acounts, String beginloc, String endloc, String id, String lac, String lon, String info, String distens, String basisLatitude, String basisLongitude, String eleFance, String vtype, String retailid) {
        Intent intent = new Intent(con, JobArriveActivity.class);
        intent.putExtra("pno", pno);
        intent.putExtra("type", type);
        intent.putExtra("stat", stat);
        intent.putExtra("acounts", acounts);
        intent.putExtra("beginloc", beginloc);
        intent.putExtra("endloc", endloc);
        intent.putExtra("id", id);
        intent.putExtra("lac", lac);
        intent.putExtra("lon", lon);
        intent.putExtra("info", info);
        intent.putExtra("distance", distens);
        intent.putExtra("basisLongitude", basisLongitude);
        intent.putExtra("basisLatitude", basisLatitude);
        intent.putExtra("eleFance", eleFance);
        intent.putExtra("vtype", vtype);
        intent.putExtra("vtypeid", retailid);
        con.startActivityForResult(intent, 10);
    }
    /**
     * Mode "4" launcher that also passes ischangcheng, the isdatong flag and its value, the store
     * bean and the task id, which are everything toSubmitCar and toAdd consult.
     */
    public static void onShowSubmitHasStore(String type, Activity con, String pno, String stat, String acounts, String beginloc, String endloc, String id, String lac, String lon, String info, String distens, String basisLatitude, String basisLongitude, String eleFance, String vtype, String retailid,boolean ischangcheng,boolean isdatong,String isdatongin,SubmitStoreBean submitStoreBean,int taskid) {
        Intent intent = new Intent(con, JobArriveActivity.class);
        intent.putExtra("pno", pno);
        intent.putExtra("type", type);
        intent.putExtra("stat", stat);
        intent.putExtra("acounts", acounts);
        intent.putExtra("beginloc", beginloc);
        intent.putExtra("endloc", endloc);
        intent.putExtra("id", id);
        intent.putExtra("lac", lac);
        intent.putExtra("lon", lon);
        intent.putExtra("info", info);
        intent.putExtra("distance", distens);
        intent.putExtra("basisLongitude", basisLongitude);
        intent.putExtra("basisLatitude", basisLatitude);
        intent.putExtra("eleFance", eleFance);
        intent.putExtra("vtype", vtype);
        intent.putExtra("vtypeid", retailid);
        intent.putExtra("ischangcheng", ischangcheng);
        intent.putExtra("isdatong", isdatong);
        intent.putExtra("isdatongin", isdatongin);
        intent.putExtra("SubmitStoreBean", submitStoreBean);
        intent.putExtra("taskid", taskid);
        con.startActivityForResult(intent, 10);
    }

    /**
     * Mode "4" launcher with the command and isIn switches but no store bean or task id, so
     * toSubmitCar finishes without calling toAdd.
     */
    public static void onShowSubmit(String type, Activity con, String pno, String stat, String acounts, String beginloc, String endloc, String id, String lac, String lon, String info, String distens, String basisLatitude, String basisLongitude, String eleFance, String vtype, String retailid, boolean ischangcheng, boolean isdatong, String isdatongin) {
        Intent intent = new Intent(con, JobArriveActivity.class);
        intent.putExtra("pno", pno);
        intent.putExtra("type", type);
        intent.putExtra("stat", stat);
        intent.putExtra("acounts", acounts);
        intent.putExtra("beginloc", beginloc);
        intent.putExtra("endloc", endloc);
        intent.putExtra("id", id);
        intent.putExtra("lac", lac);
        intent.putExtra("lon", lon);
        intent.putExtra("info", info);
        intent.putExtra("distance", distens);
        intent.putExtra("basisLongitude", basisLongitude);
        intent.putExtra("basisLatitude", basisLatitude);
        intent.putExtra("eleFance", eleFance);
        intent.putExtra("vtype", vtype);
        intent.putExtra("vtypeid", retailid);
        intent.putExtra("ischangcheng", ischangcheng);
        intent.putExtra("isdatong", isdatong);
        intent.putExtra("isdatongin", isdatongin);
        con.startActivityForResult(intent, 10);
    }

    /**
     * Same extras as onShowSubmitHasStore. With isdatong true, isdatongin "1" and a bean code, a
     * successful handover is followed by toAdd.
     */
    public static void onShowSubmit(String type, Activity con, String pno, String stat, String acounts, String beginloc, String endloc, String id, String lac, String lon, String info, String distens, String basisLatitude, String basisLongitude, String eleFance, String vtype, String retailid, boolean ischangcheng, boolean isdatong, String isdatongin,SubmitStoreBean submitStoreBean,int taskid) {
        Intent intent = new Intent(con, JobArriveActivity.class);
        intent.putExtra("pno", pno);
        intent.putExtra("type", type);
        intent.putExtra("stat", stat);
        intent.putExtra("acounts", acounts);
        intent.putExtra("beginloc", beginloc);
        intent.putExtra("endloc", endloc);
        intent.putExtra("id", id);
        intent.putExtra("lac", lac);
        intent.putExtra("lon", lon);
        intent.putExtra("info", info);
        intent.putExtra("distance", distens);
        intent.putExtra("basisLongitude", basisLongitude);
        intent.putExtra("basisLatitude", basisLatitude);
        intent.putExtra("eleFance", eleFance);
        intent.putExtra("vtype", vtype);
        intent.putExtra("vtypeid", retailid);
        intent.putExtra("ischangcheng", ischangcheng);
        intent.putExtra("isdatong", isdatong);
        intent.putExtra("isdatongin", isdatongin);
        intent.putExtra("SubmitStoreBean", submitStoreBean);
        intent.putExtra("taskid", taskid);
        con.startActivityForResult(intent, 10);
    }

    /**
     * Copies the launch extras into fields and fills the header, then configures the screen by
     * mode: title, button text and hint, plus the extras that mode's submit needs. It runs after
     * initView because it writes to the views, and before anything reads MTYpe.
     */
    public void getIntentDatas() {
        MTYpe = getIntent().getStringExtra("type");
        Pno = getIntent().getStringExtra("pno");
        Stat = getIntent().getStringExtra("stat");
        Acounts = getIntent().getStringExtra("acounts");
        Beginloc = getIntent().getStringExtra("beginloc");
        Endloc = getIntent().getStringExtra("endloc");
        mTvPno.setText(Pno);
        mTvAccount.setText(Acounts);
        mTvBegin.setText(Beginloc);
        mTvEnd.setText(Endloc);
        // The button label is whatever BaseTools.CarType returns for Stat; the button itself is
        // passed in as well.
        String s1 = BaseTools.CarType(Stat, mBtnStat);
        mBtnStat.setText(s1);
        mId = getIntent().getStringExtra("id");
        lacs = getIntent().getStringExtra("lac");
        lons = getIntent().getStringExtra("lon");
        // Missing extras are kept as empty strings rather than null.
        if (lacs != null) {
            lacs = getIntent().getStringExtra("lac");
        } else {
            lacs = "";
        }
        if (lons != null) {
            lons = getIntent().getStringExtra("lon");
        } else {
            lons = "";
        }
        switch (MTYpe) {
            case "1":
                initActionBarView("起运地到达");
                mBtnArrive.setText("确认到达");
                mDistence = getIntent().getStringExtra("distance");
                mLocLon = getIntent().getStringExtra("basisLongitude");
                mLocLat = getIntent().getStringExtra("basisLatitude");
                mLocDistence = getIntent().getStringExtra("eleFance");
                mType = getIntent().getStringExtra("themtype");
                mTig.setText("(超出装车点电子围栏,请拍摄装车点标志物照片(仓库或经销店的名称或门牌))");
                // Integer.parseInt throws if "whid" is missing or not numeric, so mode "1" needs a
                // launcher that sets it.
                mWhId = Integer.parseInt(getIntent().getStringExtra("whid"));
                break;
            case "2":
                mBaseCity = getIntent().getStringExtra("baseCity");
                mCity = getIntent().getStringExtra("City");
                initActionBarView("目的地到达");
                mBtnArrive.setText("确认到达");
                mTig.setText("(超出卸车点电子围栏,请拍摄卸车点标志物照片(仓库或经销店的名称或门牌))");
                break;
            case "3":
                initActionBarView("上传交接单");
                mBtnArrive.setText("确认上传");
                mTig.setText("(请拍摄纸质交接单据(Vin码、盖章、签字、签收日期))");
                // Mode "3" replaces the four slots with a grid whose first item is a placeholder
                // icon; the adapter shares mmTheMapList.
                Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.photograph_2x);
                mmTheMapList.add(icon);
                mGridView.setVisibility(View.VISIBLE);
                thepahtolineLayout.setVisibility(View.GONE);
                biAdapter = new BitmapAdapter(mContext, mmTheMapList);
                mGridView.setAdapter(biAdapter);
                break;
            case "4":
                mDistence = getIntent().getStringExtra("distance");
                mLocLon = getIntent().getStringExtra("basisLongitude");
                mLocLat = getIntent().getStringExtra("basisLatitude");
                mLocDistence = getIntent().getStringExtra("eleFance");
                // The bean is optional and stays null when the extra is absent or null.
                if (getIntent().hasExtra("SubmitStoreBean") && getIntent().getSerializableExtra("SubmitStoreBean") != null) {
                    submitStoreBean = (SubmitStoreBean) getIntent().getSerializableExtra("SubmitStoreBean");
                }
                // TaskId stays 0 unless a non-zero "taskid" extra is given; only toAdd uses it.
                if (getIntent().hasExtra("taskid") && getIntent().getIntExtra("taskid",0) != 0){
                    TaskId = getIntent().getIntExtra("taskid",0);
                }
                INFO = getIntent().getStringExtra("info");
                mVType = getIntent().getStringExtra("vtype");
                mVTypeId = getIntent().getStringExtra("vtypeid");
                initActionBarView("交车");
                mBtnArrive.setText("交车");
                mTig.setText("(超出卸车点电子围栏,请拍摄卸车点标志物照片(仓库或经销店的名称或门牌))");
                break;
        }
    }

    /**
     * Clears the shared BaseTools.editMode flag however the screen closes; the handover success
     * paths clear it as well.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        BaseTools.editMode = false;
    }

    /**
     * Posts the arrivebaseinfo2 command on an io thread and handles the reply on the main thread.
     * A status other than "Y" becomes an error carrying the server's msg, and a JSON failure
     * becomes a generic error; both go to onPostResultError. On success the reply's message, if
     * there is one, is shown before finishing.
     */
    public void departureArrival(final String whid, final String[] gps, final String distences) {
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                String Cmd = "arrivebaseinfo2";
                String msg = "";
                JSONObject pare = new JSONObject();
                try {
                    pare.put("taskId", "" + mId);
                    pare.put("isIn", "1");
                    if (gps == null) {
                        pare.put("lontude", "");
                        pare.put("lattude", "");
                    } else {
                        pare.put("lontude", gps[1]);
                        pare.put("lattude", gps[0]);
                    }
                    pare.put("whId", whid);
                    String mdis;
                    // Empty, "null" and zero distances are sent as an empty string. Other values
                    // are divided by 1000 and printed with three decimals, so "1500" becomes
                    // "1.500" in the default locale's format.
                    if (distences == null || "null".equals(distences) || "".equals(distences) ||
                            "0.0".equals(distences) || "0".equals(distences)) {
                        mdis = "";
                    } else {
                        double mink = Double.parseDouble(distences) / 1000;
                        mdis = String.format(Locale.getDefault(), "%.3f", mink);
                    }
                    pare.put("distance", mdis);
                    pare.put("remark", mEtRemark.getText().toString());
                    pare.put("basisLongitude", mLocLon);
                    pare.put("basisLatitude", mLocLat);
                    pare.put("eleFance", mLocDistence);
                    // All encoded photos travel in one comma-joined string.
                    pare.put("photos", arrayToString(mListStrings));

                    String params = pare.toString();
                    String names = BaseTools.ToBaseString(UserProfile.did);
                    String pwds = BaseTools.ToBaseString(UserProfile.dpw);
                    // Credentials are the stored did and dpw, each passed through
                    // BaseTools.ToBaseString; every request in this class builds them the same
                    // way.
                    String strings = HttpDatas.post(names, pwds, Cmd, params, mContext);
                    JSONObject obj = new JSONObject(strings);
                    if (BaseTools.getJSONStringSafe(obj, "status").equals("Y")) {
                        String resData = BaseTools.getJSONStringSafe(obj, "resData");
                        JSONObject jsonObject = new JSONObject(resData);
                        // The reply's Msg is spoken, vibrated and passed on only when nullTime is
                        // "N"; otherwise an empty message is emitted and no toast is shown.
                        String nullTime = getJSONStringSafe(jsonObject, "nullTime");
                        if (nullTime.equals("N")) {
                            msg = jsonObject.getString("Msg");
                            AppContext.getMySynthesizer().speak(msg);
                            Utils.Shake(mContext);
                        }
                        subscriber.onNext(msg);
                    } else {
                        subscriber.onError(new Exception(obj.getString("msg")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    subscriber.onError(new JSONException("程序异常"));
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        // isresh must be set before dsas so the caller receives true.
                        isresh = true;
                        dsas();
                        if (o.toString().length() > 0) {
                            Toast.makeText(mContext, o.toString(), Toast.LENGTH_SHORT).show();
                        }
                        finish();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        onPostResultError(throwable);
                    }
                });
    }

    /**
     * Posts the destination arrival with position, cities, remark and photos. ischangcheng picks
     * between two commands, and the rest of the request and the reply handling are the same.
     * Success emits null, which the callback ignores, and always shows the same toast.
     */
    public void destinationArrive(final String[] gps) {
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                String Cmd;
                if (getIntent().hasExtra("ischangcheng") && getIntent().getBooleanExtra("ischangcheng", false)) {
                    Cmd = "destwharrivebycityinfobyol";
                } else {
                    Cmd = "destwharrivebycity";
                }
                JSONObject pare = new JSONObject();
                try {
                    pare.put("taskId", "" + mId);
                    pare.put("isIn", "1");
                    if (gps == null) {
                        pare.put("lontude", "");
                        pare.put("lattude", "");
                    } else {
                        pare.put("lontude", gps[1]);
                        pare.put("lattude", gps[0]);
                    }
                    if (mBaseCity == null || mBaseCity.length() == 0) {
                        pare.put("baseCity", "");
                    } else {
                        pare.put("baseCity", mBaseCity);
                    }
                    pare.put("city", mCity);
                    pare.put("remark", mEtRemark.getText().toString());
                    pare.put("photos", arrayToString(mListStrings));

                    String params = pare.toString();
                    String names = BaseTools.ToBaseString(UserProfile.did);
                    String pwds = BaseTools.ToBaseString(UserProfile.dpw);
                    String strings = HttpDatas.post(names, pwds, Cmd, params, mContext);
                    JSONObject obj = new JSONObject(strings);
                    if (BaseTools.getJSONStringSafe(obj, "status").equals("Y")) {
                        // The emitted value is null, and the success callback never reads it.
                        subscriber.onNext(null);
                    } else {
                        subscriber.onError(new Exception(obj.getString("msg")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    subscriber.onError(new JSONException("程序异常"));
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        Utils.Toast(mContext, "已到达，电子围栏外");
                        isresh = true;
                        dsas();
                        finish();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        onPostResultError(throwable);
                    }
                });
    }

    /**
     * Uploads the mode "3" receipt photos with the destroyreceipt command, carrying only the task
     * id, photos and remark; no position is sent.
     */
    public void singlePin() {
        Observable.create(new Observable.OnSubscribe<Object>() {

            @Override
            public void call(Subscriber<? super Object> subscriber) {
                String Cmd = "destroyreceipt";
                JSONObject pare = new JSONObject();
                try {
                    pare.put("taskId", "" + mId);
                    pare.put("photos", arrayToString(mListStrings));
                    pare.put("remark", mEtRemark.getText().toString());
                    String params = pare.toString();
                    String names = BaseTools.ToBaseString(UserProfile.did);
                    String pwds = BaseTools.ToBaseString(UserProfile.dpw);
                    String strings = HttpDatas.post(names, pwds, Cmd, params, mContext);
                    JSONObject obj = new JSONObject(strings);
                    if (BaseTools.getJSONStringSafe(obj, "status").equals("Y")) {
                        subscriber.onNext(null);
                    } else {
                        subscriber.onError(new Exception(obj.getString("msg")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    subscriber.onError(new JSONException("程序异常"));
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        isresh = true;
                        dsas();
                        Toast.makeText(mContext, "交单成功", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        onPostResultError(throwable);
                    }
                });
    }

    /**
     * Posts the vehicle handover. ischangcheng picks both the command and the reply shape, and
     * isdatong replaces the fixed isIn of "1" with the isdatongin extra.
     */
    public void toSubmitCar(final String[] gps, final String info, final String distens) {
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                String Cmd;
                if (getIntent().hasExtra("ischangcheng") && getIntent().getBooleanExtra("ischangcheng", false)) {
                    Cmd = "finishtaskdestpartbyol";
                } else {
                    Cmd = "FINISHTASKPARTYPE";
                }
                JSONObject pare = new JSONObject();
                try {
                    pare.put("taskId", "" + mId);
                    if (getIntent().hasExtra("isdatong") && getIntent().getBooleanExtra("isdatong", false)) {
                        pare.put("isIn", getIntent().getStringExtra("isdatongin"));
                    } else {
                        pare.put("isIn", "1");
                    }
                    pare.put("remark", mEtRemark.getText().toString());

                    if (gps == null) {
                        pare.put("lontude", "");
                        pare.put("lattude", "");
                    } else {
                        pare.put("lontude", gps[1]);
                        pare.put("lattude", gps[0]);
                    }
                    pare.put("vins", info);
                    pare.put("vType", mVType);
                    pare.put("vTypeid", mVTypeId);
                    String mdis;
                    // Follows the same distance rule as departureArrival: "2500" is sent as
                    // "2.500", and zero or empty as "".
                    if (distens == null || "null".equals(distens) || "".equals(distens) ||
                            "0.0".equals(distens) || "0".equals(distens)) {
                        mdis = "";
                    } else {
                        double dis = Double.parseDouble(distens) / 1000;
                        mdis = String.format(Locale.getDefault(), "%.3f", dis);
                    }
                    pare.put("distance", mdis);
                    pare.put("basisLongitude", mLocLon);
                    pare.put("basisLatitude", mLocLat);
                    pare.put("eleFance", mLocDistence);

                    pare.put("photos", arrayToString(mListStrings));

                    String params = pare.toString();
                    String names = BaseTools.ToBaseString(UserProfile.did);
                    String pwds = BaseTools.ToBaseString(UserProfile.dpw);
                    String strings = HttpDatas.post(names, pwds, Cmd, params, mContext);
                    JSONObject obj = new JSONObject(strings);
                    if (BaseTools.getJSONStringSafe(obj, "status").equals("Y")) {
                        String resData = getJSONStringSafe(obj, "resData");
                        // With ischangcheng, resData is a single JSON object. Otherwise it is a
                        // JSON array and Msg is read from its first element, so an empty array
                        // ends in the JSONException branch.
                        if (getIntent().hasExtra("ischangcheng") && getIntent().getBooleanExtra("ischangcheng", false)) {
                            JSONObject jsonObject1 = new JSONObject(resData);
                            String msg = getJSONStringSafe(jsonObject1, "Msg");
                            AppContext.getMySynthesizer().speak(msg);
                            subscriber.onNext(msg);
                        } else {
                            JSONArray jsonArray = new JSONArray(resData);
                            JSONObject jsonObject = jsonArray.getJSONObject(0);
                            String msg = jsonObject.getString("Msg");
                            AppContext.getMySynthesizer().speak(msg);
                            subscriber.onNext(msg);
                        }
                    } else {
                        subscriber.onError(new Exception(obj.getString("msg")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    subscriber.onError(new JSONException("程序异常"));
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        // With isdatong, isdatongin "1" and a non-empty bean code, the screen
                        // stays open and the progress dialog stays up while toAdd saves the
                        // warehouse code, and toAdd's success does the closing. In every other
                        // case the message is shown, editMode is cleared, the result is returned
                        // and the screen finishes.
                        if (getIntent().hasExtra("isdatong") && getIntent().getBooleanExtra("isdatong", false)) {
                            if ("1".equals(getIntent().getStringExtra("isdatongin")) && submitStoreBean != null && submitStoreBean.getCode() != null && !"".equals(submitStoreBean.getCode())) {
                                toAdd(TaskId,submitStoreBean.getCode());
                            } else {
                                if (o.toString().length() > 0) {
                                    Toast.makeText(mContext, o.toString(), Toast.LENGTH_SHORT).show();
                                }
                                dismissDialog();
                                BaseTools.editMode = false;
                                isresh = true;
                                dsas();
                                finish();
                            }
                        } else {
                            if (o.toString().length() > 0) {
                                Toast.makeText(mContext, o.toString(), Toast.LENGTH_SHORT).show();
                            }
                            dismissDialog();
                            BaseTools.editMode = false;
                            isresh = true;
                            dsas();
                            finish();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        onPostResultError(throwable);
                    }
                });
    }

    /**
     * 根据经纬度获取地址信息
     *
     * @param gps
     */
    public void getGPS(final String[] gps) {
        // Runs the TRLNGLAT lookup on a plain thread and reports back through MHandler. A reply
        // containing the request-failure text gives message 3, "toupdate" gives 1638, status "Y"
        // stores resData in mAddress and gives 136, and anything else gives 137. A null reply
        // posts no message.
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String Cmd = "TRLNGLAT";
                String strings = null;
                JSONObject pare = new JSONObject();
                try {
                    // gps is {lat, lon}, so index 1 goes to lng.
                    pare.put("lng", gps[1]);
                    pare.put("lat", gps[0]);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String params = pare.toString();
                String names = BaseTools.ToBaseString(UserProfile.did);
                String pwds = BaseTools.ToBaseString(UserProfile.dpw);
                strings = HttpDatas.post(names, pwds, Cmd, params, mContext);
                if (strings != null) {
                    if (strings.contains("请求失败")) {
                        mErrorMsg = strings;
                        sendMsg(3);
                    } else if (strings.equals("toupdate")) {
                        sendMsg(1638);
                    } else {
                        try {
                            JSONObject jb = new JSONObject(strings);
                            // A reply that is not JSON, or that lacks status or msg, lands in the
                            // catch and still sends message 137, leaving mErrorMsg unchanged.
                            if (jb.getString("status").equals("Y")) {
                                mAddress = jb.getString("resData");
                                sendMsg(136);
                            } else {
                                mErrorMsg = jb.getString("msg");
                                sendMsg(137);
                            }
                        } catch (JSONException e) {
                            sendMsg(137);
                        }
                    }
                }
            }
        });
        thread.start();
    }

    /**
     * Joins the entries with commas and deletes the final comma, so ["a", "b"] gives "a,b". A null
     * or empty list gives "", and the isEmpty check keeps deleteCharAt from being reached with
     * index -1.
     */
    private String arrayToString(ArrayList<String> arr) {
        StringBuilder ret = new StringBuilder();
        if (arr != null && !arr.isEmpty()) {
            for (String str : arr) {
                ret.append(str).append(",");
            }
            //去掉最后的“,”号 ；
            ret.deleteCharAt(ret.length() - 1);
        }
        return ret.toString();
    }

    /**
     * Passes only the code; MHandler reads any text from the activity's fields.
     */
    private void sendMsg(int number) {
        Message msg = new Message();
        msg.what = number;
        handler.sendMessage(msg);
    }


    /**
     * Handler created on the main thread in onCreate, so messages from the getGPS thread run
     * there. It holds the activity through a WeakReference and reads the activity's fields through
     * it.
     */
    private class MHandler extends Handler {
        WeakReference<JobArriveActivity> outerClass;

        MHandler(JobArriveActivity activity) {
            outerClass = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            JobArriveActivity theClass = outerClass.get();
            // Every case closes the progress dialog. The getGPS codes 136 and 1638 do nothing
            // more, while 3 and 137 toast mErrorMsg. The success cases set isresh, call dsas,
            // toast and finish, and the failure cases only toast.
            switch (msg.what) {
                case 136:
                    theClass.dismissDialog();
                    break;
                case 137:
                    theClass.dismissDialog();
                    Toast.makeText(theClass, theClass.mErrorMsg, Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    theClass.dismissDialog();
                    Toast.makeText(theClass, "" + theClass.mErrorMsg, Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    theClass.dismissDialog();
                    theClass.isresh = true;
                    theClass.dsas();
                    Utils.Toast(mContext, "起运地到达成功");
                    theClass.finish();
                    break;
                case 6:
                    theClass.dismissDialog();
                    Utils.Toast(mContext, "确认起运地到达失败");
                    break;
                case 291:
                    theClass.dismissDialog();
                    Utils.Toast(mContext, "上传交接单失败");
                    break;
                case 1638:
                    theClass.dismissDialog();
                    break;
                case 1092:
                    theClass.dismissDialog();
                    theClass.isresh = true;
                    theClass.dsas();
                    Utils.Toast(mContext, "上传交接单成功");
                    theClass.finish();
                    break;
                case 1:
                    theClass.dismissDialog();
                    Toast.makeText(theClass, "" + theClass.mErrorMsg, Toast.LENGTH_LONG).show();
                    break;
                case 68:
                    theClass.dismissDialog();
                    theClass.isresh = true;
                    theClass.dsas();
                    Utils.Toast(mContext, "目的地到达成功");
                    theClass.finish();
                    break;
                case 1365:
                    theClass.dismissDialog();
                    BaseTools.editMode = false;
                    theClass.isresh = true;
                    theClass.dsas();
                    Utils.Toast(mContext, "交车成功");
                    theClass.finish();
                    break;
                case 102:
                    theClass.dismissDialog();
                    Utils.Toast(mContext, "确认目的地到达失败");
                    break;
                case 85:
                    theClass.dismissDialog();
                    Toast.makeText(theClass, "交车失败", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    /**
     * 拍照标识
     */
    private int photoNum = 0;
    /**
     * Set to true on every successful submit before dsas, so the result Intent carries true.
     */
    boolean isresh = false;

    /**
     * Shared handler for the four photo slots. It records which slot was tapped in photoNum, which
     * onActivityResult reads, and opens CameraActivity with a spoken and displayed prompt. Mode
     * "1" asks for the warehouse sign, and other modes ask for the dealer or warehouse sign.
     */
    @Override
    public void onClick(View v) {
        Intent cam = new Intent(mContext, CameraActivity.class);
        if (MTYpe.equals("1")) {
            AppContext.getMySynthesizer().speak("请清晰拍摄仓库门面标识物");
            cam.putExtra("warrning", "请清晰拍摄仓库门面标识物");
        } else {
            AppContext.getMySynthesizer().speak("请清晰拍摄经销商或仓库门面标识物");
            cam.putExtra("warrning", "请清晰拍摄经销商或仓库门面标识物");
        }
        switch (v.getId()) {
            case R.id.imgViews1:
                photoNum = 1;
                getPermissions(cam);
                break;
            case R.id.imgViews2:
                photoNum = 2;
                getPermissions(cam);
                break;
            case R.id.imgViews3:
                photoNum = 3;
                getPermissions(cam);
                break;
            case R.id.imgViews4:
                photoNum = 4;
                getPermissions(cam);
                break;
        }
    }

    /**
     * On API 23 and later, when the camera is not yet granted, it requests storage-write and
     * camera access and does not open the camera on that call. Otherwise it opens CameraActivity
     * with GET_PERMISSION_REQUEST, and the result reaches onActivityResult.
     */
    private void getPermissions(Intent cam) {
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(JobArriveActivity.this,
                    android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(JobArriveActivity.this,
                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                android.Manifest.permission.CAMERA}, GET_PERMISSION_REQUEST);
            } else {
                startActivityForResult(cam, GET_PERMISSION_REQUEST);
            }
        } else {
            startActivityForResult(cam, GET_PERMISSION_REQUEST);
        }
    }

    /**
     * Task id from the "taskid" extra, used only as toAdd's taskId; it is 0 when not given.
     */
    private int TaskId;

    /**
     * 保存目的地分库仓库编码
     *
     * @param taskid
     * @param whcode
     */
    public void toAdd(final int taskid, final String whcode) {
        // Saves the store bean's code as the destination warehouse code under
        // SAVEDESTBRANCHWHCODE, after a successful handover in toSubmitCar. Its success closes the
        // dialog, clears editMode, returns the result and finishes; failures go to
        // onPostResultError.
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                String Cmd = "SAVEDESTBRANCHWHCODE";
                JSONObject pare = new JSONObject();
                try {
                    pare.put("taskId", "" + taskid);
                    pare.put("destWHCode", whcode);
                    String params = pare.toString();
                    String names = BaseTools.ToBaseString(UserProfile.did);
                    String pwds = BaseTools.ToBaseString(UserProfile.dpw);
                    String strings = HttpDatas.post(names, pwds, Cmd, params, mContext);
                    JSONObject obj = new JSONObject(strings);
                    if (BaseTools.getJSONStringSafe(obj, "status").equals("Y")) {
                        subscriber.onNext(null);
                    } else {
                        subscriber.onError(new Exception(obj.getString("msg")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    subscriber.onError(new JSONException("程序异常"));
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        dismissDialog();
                        BaseTools.editMode = false;
                        isresh = true;
                        dsas();
                        finish();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        onPostResultError(throwable);
                    }
                });
    }
}
