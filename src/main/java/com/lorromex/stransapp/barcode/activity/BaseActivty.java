/*
 * A base Activity that keeps the screen on and tracks every live instance in a shared static list.
 * onCreate adds the activity to the list and onDestroy removes it, so subclasses must call super
 * in both for the list to stay accurate. It offers two dialogs that cannot be cancelled: one only
 * shows a message, the other sends the user home and kills the process. Private helpers log build
 * fields and screen metrics, converting pixels to dp with the same rounding used for dp to pixels.
 */
package com.lorromex.stransapp.barcode.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import java.util.ArrayList;

/**
 * 所有Activity的基类
 */
public class BaseActivty extends Activity {
    private final static String TAG = "BaseActivty";
    //Activity 集合
    public static ArrayList<Activity> activityList = new ArrayList<Activity>();

    /**
     * Holds the activity itself, assigned at construction, so it always refers to this instance.
     */
    private Context context = this;

    /**
     * Created at construction with the no-argument constructor, so it binds to that thread's
     * looper; its switch has only a default branch, so each message sendMsg posts arrives and is
     * dropped.
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                default:
                    break;
            }
        }
    };
    //定义进度框ID
    public static final int PROGRESS_ID = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The static list is only appended here and pruned in onDestroy, so a subclass that skips
        // either super call leaves the list out of step with the live activities.
        super.onCreate(savedInstanceState);
        //保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //添加集合
        activityList.add(this);
    }

    @Override
    protected void onDestroy() {
        //移出集合
        activityList.remove(this);
        // Removal runs before super.onDestroy; remove matches by equals, which Activity inherits
        // from Object, so only this exact instance is dropped.
        super.onDestroy();
    }

    /**
     * 关闭程序
     */
    public void exitApp() {
        // setCancelable(false) stops the back key or an outside touch from dismissing it, so only
        // the two buttons close it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("退出应用").setCancelable(false)
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The home intent brings the launcher to the front before the
                                // process is killed, so the user lands on the home screen.
                                Intent i = new Intent(Intent.ACTION_MAIN);
                                i.addCategory(Intent.CATEGORY_HOME);
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                // killProcess right after this ends the app without running
                                // onDestroy callbacks, so activityList is never emptied here; the
                                // list is lost with the process.
                                startActivity(i);
                                //关闭当前进程
                                android.os.Process.killProcess(android.os.Process.myPid());
                            }
                        }).setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // cancel closes the dialog and leaves the app running.
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * 显示对话框
     */
    public void showDialog(String message) {
        // Shows the message with a single OK button; the empty listener relies on AlertDialog
        // dismissing itself after a button click, while setCancelable(false) blocks the back key.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message).setCancelable(false)
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        });
        builder.create().show();
    }

    private void sendMsg(int number) {
        // The message carries only the what code, and handler receives it asynchronously on its
        // looper thread.
        Message msg = new Message();
        msg.what = number;
        handler.sendMessage(msg);
    }

    /**
     * 读取手机硬件相关信息
     */
    @SuppressWarnings({"deprecation", "unused"})
    private void getPhoneInfos() {
        // Reads only static Build fields, so it needs no context; each value is logged on its own
        // line between marker lines.
        Log.i(TAG, "********固件信息********************");
        String MANUFACTURER = Build.MANUFACTURER;    //制造商
        Log.i(TAG, "制造商: " + MANUFACTURER);
        String ID = Build.ID;                        //Either a changelist number, or a label like "M4-rc20".
        Log.i(TAG, "Either a changelist number: " + ID);
        String DISPLAY = Build.DISPLAY;              //A build ID string meant for displaying to the user
        Log.i(TAG, "DISPLAY: " + DISPLAY);
        String PRODUCT = Build.PRODUCT;              //整个产品的名称符
        Log.i(TAG, "PRODUCT: " + PRODUCT);
        String DEVICE = Build.DEVICE;                //设备名称
        Log.i(TAG, "DEVICE: " + DEVICE);
        String BOARD = Build.BOARD;                  //主板
        Log.i(TAG, "BOARD: " + BOARD);

        // CPU_ABI and CPU_ABI2 are deprecated fields, hence the deprecation suppression on the
        // method.
        String CPU_ABI = Build.CPU_ABI;              //optional config instruction set
        Log.i(TAG, "CPU_ABI: " + CPU_ABI);
        String CPU_ABI2 = Build.CPU_ABI2;            //optional config instruction set
        Log.i(TAG, "CPU_ABI2: " + CPU_ABI2);

        String BRAND = Build.BRAND;                  //与产品或操作系统相关的品牌名
        Log.i(TAG, "BRAND: " + BRAND);
        String MODEL = Build.MODEL;                   //最终用户可见的型号
        Log.i(TAG, "MODEL: " + MODEL);
        String BOOTLOADER = Build.BOOTLOADER;         //The system bootloader version number.
        Log.i(TAG, "BOOTLOADER: " + BOOTLOADER);

        String RADIO = Build.RADIO;                   //射频固件
        Log.i(TAG, "RADIO: " + RADIO);
        String HARDWARE = Build.HARDWARE;             //硬件名称
        Log.i(TAG, "HARDWARE: " + HARDWARE);
        String INCREMENTAL = Build.VERSION.INCREMENTAL;  //源代码控制的内部值
        Log.i(TAG, "VERSION INCREMENTAL: " + INCREMENTAL);
        String RELEASE = Build.VERSION.RELEASE;          //用户可见的构建版本字符串
        Log.i(TAG, "VERSION RELEASE: " + RELEASE);
        // VERSION.SDK is the deprecated string form of the API level.
        String SDK = Build.VERSION.SDK;                  //用户可见的SDK版本字符串
        Log.i(TAG, "VERSION SDK: " + SDK);
        String CODENAME = Build.VERSION.CODENAME;        //当前开发代号，或者是空字符串发布
        Log.i(TAG, "VERSION CODENAME: " + CODENAME);
        Log.i(TAG, "************************************");
    }


    /**
     * 打印设备屏幕信息
     * scale 逻辑密度
     * density 密度
     * widthPixels 获取屏幕宽
     * heightPixels 获取屏幕高
     * xdpi 获取x密度
     * ydpi 获取y密度
     * bar 获取状态栏高度
     */
    @SuppressWarnings("unused")
    private void getScreenInfo(Context context) {
        // Metrics come from the application context passed in, while the status bar height below
        // is measured on this activity's window.
        DisplayMetrics dm = context.getApplicationContext().getResources().getDisplayMetrics();
        float scale = dm.density; //逻辑密度
        int density = dm.densityDpi;//密度
        int x_Pix = dm.widthPixels;//获取宽
        int y_Pix = dm.heightPixels; //获取高
        float x_Dpi = dm.xdpi;  //获取x密度
        float y_Dpi = dm.ydpi; //获取y密度
        int bar = getStatusHeight(this);  //获取状态栏高度
        // Each pixel size is also shown in dp via px2dip; for example 1080 px at scale 2.0 gives
        // 1080 / 2.0 + 0.5 = 540.5, truncated to 540 dp.
        Log.i(TAG, "设备屏幕信息: \n"
                + "逻辑密度: " + scale + "\n"
                + "密度: " + density + "\n"
                + "x_密度: " + x_Dpi + "\n"
                + "y_密度: " + y_Dpi + "\n"
                + "x: " + x_Pix + "px; " + px2dip(scale, x_Pix) + "dp" + "\n"
                + "y: " + y_Pix + "px; " + px2dip(scale, y_Pix) + "dp" + "\n"
                + "bar: " + bar + "px; " + px2dip(scale, bar) + "dp"
        );
    }

    /**
     * dp转px
     *
     * @param scale 逻辑密度
     */
    @SuppressWarnings("unused")
	private static int dip2px(float scale, float dpValue) {
        // Adding 0.5 before the int cast rounds to the nearest pixel for non-negative results: 7
        // dp at scale 1.5 is 10.5 + 0.5 = 11.0, giving 11 px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * px转dp
     *
     * @param scale 逻辑密度
     */
    private static int px2dip(float scale, float pxValue) {
        // Same rounding in the other direction: 1080 px at scale 2.75 is about 392.7 + 0.5 =
        // 393.2, giving 393 dp; a scale of 0 yields infinity, which the cast clamps to
        // Integer.MAX_VALUE.
        return (int) (pxValue / scale + 0.5f);
    }


    /**
     * 获取屏幕状态栏高度
     */
    private static int getStatusHeight(Activity activity) {
        // The visible display frame excludes system bars, so its top edge equals the status bar
        // height when the window sits below the bar; it reads 0 before layout or when no bar is
        // showing.
        Rect rect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        int statusBarHeight = rect.top;
        // A zero result triggers a fallback that reads the platform's status_bar_height dimension
        // by reflection.
        if (statusBarHeight == 0) {
            try {
                Class<?> localClass = Class.forName("com.android.internal.R$dimen");
                // An instance is created only to pass to Field.get; the field holds a resource id,
                // which is converted through its string form to an int.
                Object localObject = localClass.newInstance();
                int i5 = Integer.parseInt(localClass.getField("status_bar_height").get(localObject).toString());
                // getDimensionPixelSize turns that resource id into a pixel size using this
                // activity's resources.
                statusBarHeight = activity.getResources().getDimensionPixelSize(i5);
            } catch (Exception e) {
                // Any reflection failure is logged and the method returns 0.
                Log.e(TAG, e.getMessage());
            }
        }
        return statusBarHeight;
    }
}
