/*
 * Self-update screen: on creation it reads the target version and build id from the launching
 * intent, asks the server on an io thread for the package download address, then offers an update
 * dialog on the main thread. Accepting creates the progress dialog and, once external-storage
 * write permission is held, downloads the package on a worker thread into a fixed file at the
 * external storage root. The worker reports progress and failure through message codes that
 * MHandler handles on the main thread. On completion it posts the install step, which may first go
 * through the unknown-sources settings screen. apkDownPathDir, apkName, pBar and the two byte
 * counters are the state these steps share.
 */
package com.lorromex.stransapp.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.Toast;

import com.lorromex.stransapp.R;
import com.lorromex.stransapp.bean.UserProfile;
import com.lorromex.stransapp.httphelper.HttpDatas;
import com.lorromex.stransapp.manager.AppManager;
import com.lorromex.stransapp.tools.ApkVersionTool;
import com.lorromex.stransapp.tools.BaseTools;
import com.lorromex.stransapp.utils.HttpClientTool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Objects;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class UpdateActivity extends BaseActivityManager {
    /**
     * Created in onCreate before any download can start; the worker thread reaches the main thread
     * only through it.
     */
    private MHandler handler = null;

    /**
     * Download address; it stays empty until getDownUrl parses a response with status Y, and it is
     * the argument every downloadApK call passes.
     */
    private String apkDownPathDir = "";

    private ProgressDialog pBar;
    /**
     * File name under the external storage root; downloadApK writes it and installNewApk reads the
     * same path, so both must agree.
     */
    private String apkName = "StransApp.apk";
    private String mBuildId = "";
    /**
     * Filled from intent extras by getIntentData and sent in the version request; mVersion also
     * appears in the progress dialog text.
     */
    private String mVersion = "";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new MHandler(this);
        initActionBarView("更新界面");
        // Called before getDownUrl, whose request reads UserProfile.did and UserProfile.dpw for
        // its credentials.
        BaseTools.getUserInfo(mContext);
        // Must run before getDownUrl, because the request body carries mVersion and mBuildId.
        getIntentData();
        getDownUrl();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.update_layout;
    }


    /**
     * Launches the screen with three string extras; getIntentData reads back only version and
     * buildid.
     */
    public static void onShow(Context context, String version, String buildid, String buildtype) {
        Intent i = new Intent(context, UpdateActivity.class);
        i.putExtra("version", version);
        i.putExtra("buildid", buildid);
        i.putExtra("buildtype", buildtype);
        context.startActivity(i);
    }

    public void getIntentData() {
        mVersion = getIntent().getStringExtra("version");
        mBuildId = getIntent().getStringExtra("buildid");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 58 is the code InActivityUpdate uses when asking for write access, so a grant here
        // resumes the download it deferred.
        switch (requestCode) {
            case 58: {
                // Only the first entry is checked, since code 58 asks for the single write
                // permission.
                if (permissions.length > 0 && permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    if (grantResults.length > 0
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        downloadApK(apkDownPathDir);
                    }
                }
                return;
            }
            // Each permission in the batch is examined; only a granted write permission starts a
            // download, while camera and phone-state results are ignored.
            case 2://sd卡是否可读写 的授权回调
            {
                if (permissions.length > 0 && grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++) {
                        try {
                            switch (permissions[i]) {

                                case Manifest.permission.CAMERA:
                                    break;

                                case Manifest.permission.WRITE_EXTERNAL_STORAGE: {
                                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                        downloadApK(apkDownPathDir);
                                    }
                                }
                                break;
                                case Manifest.permission.READ_PHONE_STATE:
                                    break;

                            }
                        } catch (IndexOutOfBoundsException ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Shown after the version lookup finishes; the positive button starts the update, and the
     * negative one calls AppManager's finishAllActivity instead of just closing the dialog.
     */
    public void showUpdateDialog() {
        Dialog dialog = new AlertDialog.Builder(mContext)
                .setTitle("软件更新")
                .setMessage("当前版本过低,请升级")
                .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        InActivityUpdate();
                    }
                }).setNegativeButton("暂不更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppManager.getAppManager().finishAllActivity();
                    }
                }).create();
        dialog.show();
    }

    /**
     * Builds pBar before any download path runs, because downloadApK shows it and the worker's
     * messages update it; this also covers the delayed start from the permission callback.
     */
    public void InActivityUpdate() {
        String message = "当前版本：" + ApkVersionTool.getVerName(mContext) + "\n最新版本：" + mVersion + "\n请稍后.....";
        pBar = new ProgressDialog(mContext);
        pBar.setTitle("正在更新");
        pBar.setMessage(message);
        pBar.setProgressStyle(2);
        pBar.setCanceledOnTouchOutside(false);
        pBar.setCancelable(true);

        // Without write access the download is deferred to onRequestPermissionsResult under code
        // 58.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 58);
        } else {
            downloadApK(apkDownPathDir);
        }
    }

    private void downloadApK(final String apkUrl) {
        pBar.show();
        new Thread() {
            public void run() {
                if (apkUrl.contains("https")) {
                    try {
                        try {
                            URL url = null;
                            url = new URL(apkUrl);
                            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                            conn.connect();
                            // Any status other than 200 is reported as failure code 1365 without
                            // creating the file.
                            if (conn.getResponseCode() == 200) {
                                // getContentLength returns -1 when the server sends no length, and
                                // then the first end of stream already satisfies downLoadApkSize
                                // >= apkSize.
                                apkSize = conn.getContentLength();
                                InputStream is = conn.getInputStream();
                                // Opening the stream this way truncates any earlier file of the
                                // same name.
                                File file = new File(Environment.getExternalStorageDirectory(), apkName);
                                FileOutputStream fos = new FileOutputStream(file);
                                byte[] buf = new byte[8192];
                                int len = 0;
                                while (true) {
                                    len = is.read(buf);
                                    Log.i("len", ">> " + len);
                                    if (-1 == len) {
                                        // Completion compares the byte counter with the advertised
                                        // length; both streams are closed before downLoadApkOver
                                        // so the installer reads a fully written file.
                                        if (downLoadApkSize >= apkSize) {
                                            is.close();
                                            fos.close();
                                            downLoadApkOver();
                                            break;
                                        }
                                        String reString = conn.getResponseMessage();
                                        Thread.sleep(1000);
                                        if (reString == null)
                                            Log.e("responseMessage", "response null");
                                    }
                                    fos.write(buf, 0, len);
                                    downLoadApkSize += len;
                                    // One progress message per read, so the percentage refreshes
                                    // once per chunk of at most 8192 bytes.
                                    sendMsg(274);
                                }
                            } else {
                                sendMsg(1365);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            sendMsg(1365);
                        }
                    } catch (Exception e1) {
                        sendMsg(1365);
                    }
                } else {
                    HttpGet httpGet = new HttpGet(apkUrl);
                    try {
                        HttpResponse hr = HttpClientTool.getHttpClient().execute(httpGet);
                        HttpEntity resEntity = hr.getEntity();
                        // Cast to int, then stored in the long field; the end-of-stream test below
                        // uses it the same way as the https branch.
                        apkSize = (int) resEntity.getContentLength();
                        InputStream is = resEntity.getContent();
                        FileOutputStream fos = null;
                        if (null == is) {
                            throw new RuntimeException("isStream is null！");
                        }
                        File file = null;
                        // The permission check runs again on the worker. When write access is
                        // missing, file stays null, requireNonNull throws on API 19 and above, and
                        // the catch turns that into failure code 1365.
                        if (ActivityCompat.checkSelfPermission(UpdateActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(UpdateActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                        } else {
                            file = new File(Environment.getExternalStorageDirectory(), apkName);
                        }
                        if (Build.VERSION.SDK_INT >= 19) {
                            Objects.requireNonNull(file);
                            fos = new FileOutputStream(file);
                        }
                        byte[] buf = new byte[8192];
                        int len = 0;
                        while (true) {
                            len = is.read(buf);
                            Log.i("len", ">> " + len);
                            if (-1 == len) {
                                if (downLoadApkSize >= apkSize) {
                                    is.close();
                                    if (fos != null)
                                        fos.close();
                                    downLoadApkOver();
                                    break;
                                }

                                // stream ended before the full size arrived: request again
                                hr = HttpClientTool.getHttpClient().execute(httpGet);
                                Thread.sleep(1000);

                                if (hr == null)
                                    Log.e("response", "response null");

                                if (hr != null)
                                    resEntity = hr.getEntity();

                                is = resEntity.getContent();
                                is.mark((int) downLoadApkSize);
                            }

                            if (fos != null) {
                                fos.write(buf, 0, len);
                            }

                            // Unlike the https branch, this loop sends no progress message, so
                            // pBar keeps its initial text until completion or failure.
                            downLoadApkSize += len;

                        }
                    } catch (Exception e1) {
                        // Any exception, including the null-stream RuntimeException above, ends
                        // the thread with failure code 1365.
                        sendMsg(1365);
                    }
                }
            }
        }.start();
    }

    /**
     * Posts a bare code to MHandler; downloadApK uses 274 for progress and 1365 for failure.
     */
    private void sendMsg(int number) {
        Message msg = new Message();
        msg.what = number;
        handler.sendMessage(msg);
    }

    /**
     * Called from the worker thread, so the dialog and install work are posted to the handler to
     * run on the main thread.
     */
    private void downLoadApkOver() {
        handler.post(new Runnable() {
            public void run() {
                pBar.cancel();
                // From API 26 the app needs the user's leave to install packages. Without it, the
                // settings screen for this package opens under request code 138 and
                // onActivityResult continues from there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    boolean isInstalled = getPackageManager().canRequestPackageInstalls();
                    if (isInstalled) {
                        installNewApk();
                    } else {
                        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + getPackageName()));
                        startActivityForResult(intent, 138);
                    }
                } else {
                    installNewApk();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the unknown-sources screen resumes installation.
        if (requestCode == 138 && resultCode == RESULT_OK) {
            installNewApk();
        }
    }

    /**
     * Hands the file written by downloadApK to the system installer.
     */
    private void installNewApk() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Below API 24 a file URI is passed directly; from 24 on a FileProvider content URI is
        // used, and its authority string must match a provider declared in the manifest.
        if (Build.VERSION.SDK_INT < 24) {
            intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
                    apkName)), "application/vnd.android.package-archive");

        } else {
            Uri face_uri = FileProvider.getUriForFile(this, "com.lorromex.stransapp.fileprovider", new File(Environment.getExternalStorageDirectory(), apkName));
            intent.setDataAndType(face_uri, "application/vnd.android.package-archive");
            // Lets the receiving installer read the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Bytes written so far; the download thread updates it and MHandler reads it to compute the
     * percentage.
     */
    private long downLoadApkSize;
    /**
     * Length advertised by the response, -1 when the server gives none.
     */
    private long apkSize;


    /**
     * Fetches the download address before showing the update dialog; the request runs on an io
     * scheduler and the result is observed on the main thread.
     */
    public void getDownUrl() {
        disPlayProgress("版本获取中...");
        Observable.create(new Observable.OnSubscribe<String>() {

            @Override
            public void call(Subscriber<? super String> subscriber) {
                String command = "getversionnumber";
                JSONObject pare = new JSONObject();
                try {
                    pare.put("updateVersion", mVersion);
                    pare.put("updateBuildId", mBuildId);
                    pare.put("updatePhoneType", "Android");
                    pare.put("updateType", "TRANSAPP");
                    String params = pare.toString();
                    // The stored user id and password pass through BaseTools.ToBaseString before
                    // HttpDatas.post sends them with the command and the JSON parameters.
                    String names = BaseTools.ToBaseString(UserProfile.did);
                    String pwds = BaseTools.ToBaseString(UserProfile.dpw);
                    String strings = HttpDatas.post(names, pwds, command, params);
                    JSONObject obj = new JSONObject(strings);
                    // Only status Y sets apkDownPathDir; any other status still reaches onNext, so
                    // the dialog appears with the address unchanged.
                    if (obj.getString("status").equals("Y")) {
                        String resData = obj.getString("resData");
                        JSONObject jsonObject = new JSONObject(resData);
                        apkDownPathDir = jsonObject.getString("url");
                    }
                    subscriber.onNext(null);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    subscriber.onError(new JSONException("程序异常"));
                }

            }

        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        dismissDialog();
                        showUpdateDialog();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        dismissDialog();
                        Toast.makeText(mContext, "获取最新版本信息出错", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Holds the activity through a WeakReference so queued messages do not keep it reachable; each
     * message looks it up again.
     */
    @SuppressLint("HandlerLeak")
    private class MHandler extends Handler {
        WeakReference<UpdateActivity> outerClass;

        MHandler(UpdateActivity activity) {
            outerClass = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            UpdateActivity theClass = outerClass.get();
            switch (msg.what) {
                case 274:
                    theClass.pBar.show();
                    // Multiplies before dividing, in long arithmetic: 4194304 bytes written of
                    // 8388608 gives 419430400 / 8388608 = 50, so the text ends in 50%.
                    theClass.pBar.setMessage("请稍后..." + downLoadApkSize * 100 / apkSize + "%");
                    break;
                case 290:
                    theClass.dismissDialog();
                    theClass.onFinish();
                    break;
                // Failure hides both the base progress dialog and pBar before the retry toast
                // appears.
                case 1365:
                    theClass.dismissDialog();
                    pBar.dismiss();
                    Toast.makeText(theClass.mContext, "更新失败,请重试", Toast.LENGTH_LONG).show();
                    break;
                case 1:
                    theClass.dismissDialog();
                    Toast.makeText(theClass.mContext, "没有网络", Toast.LENGTH_LONG).show();
                    break;
            }
        }
    }
}
