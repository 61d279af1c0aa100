package com.lorromex.stransapp.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lorromex.stransapp.activity.LoginActivity;
import com.lorromex.stransapp.activitygrab.bean.DriverBitmapBean;
import com.lorromex.stransapp.baiduvoice.MySyntherizer;
import com.lorromex.stransapp.bean.User;
import com.lorromex.stransapp.tools.BaseTools;

/**
 * The application: the signed-in driver and the state the screens share, the common dialogs, and
 * the list of open screens kept in AppManager.
 */
public class AppContext extends Application {
    public static User user;
    public static DriverBitmapBean driverBitmapBean = new DriverBitmapBean();
    /** Set by a reimbursement screen whose change the lists behind it must reload. */
    public static boolean needRefresh;
    /** The device id the driver signed in from (MainActivity keeps it), sent with the track upload. */
    public static String clientCid = "";
    public static String mCid = "";

    /**
     * Set in onCreate; getMySynthesizer builds the voice with it, so no voice can be made before
     * the application exists.
     */
    private static AppContext instance;
    private static MySyntherizer synthesizer;
    /** The voice pitch: lower for the man's voice, higher for the woman's. */
    private static float pitch = 1.0f;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Every screen is registered here, so screens never add or remove themselves in
        // AppManager.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                AppManager.getAppManager().addActivity(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Dropping destroyed screens keeps them from being held, and keeps
                // finishAllActivity from finishing them a second time.
                AppManager.getAppManager().removeActivity(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    /** The speech voice, made when first asked for. */
    public static MySyntherizer getMySynthesizer() {
        return getMySynthesizer(false);
    }

    /** renew makes the voice anew, dropping whatever it was saying. */
    public static MySyntherizer getMySynthesizer(boolean renew) {
        // Releasing before replacing stops the old voice; without it two voices could speak at
        // once.
        if (renew && synthesizer != null) {
            synthesizer.release();
            synthesizer = null;
        }
        if (synthesizer == null) {
            synthesizer = new MySyntherizer(instance, pitch);
        }
        return synthesizer;
    }

    public static void setVoiceMen() {
        setPitch(0.8f);
    }

    public static void setVoiceWomen() {
        setPitch(1.2f);
    }

    private static void setPitch(float voicePitch) {
        pitch = voicePitch;
        // A live voice takes the new pitch now; a voice made later gets it from its constructor.
        if (synthesizer != null) {
            synthesizer.setPitch(pitch);
        }
    }

    /** A message with one button that closes it. */
    public static void showDialog(String msg, Context context) {
        showDialog(msg, context, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    public static void showDialog(String msg, Context context, DialogInterface.OnClickListener onOk) {
        // Not cancelable: back and outside taps do nothing, so only the button closes it and runs
        // onOk.
        new AlertDialog.Builder(context).setTitle("提示").setMessage(msg)
                .setCancelable(false).setPositiveButton("确定", onOk).show();
    }

    /** A message whose button closes the screen as well. */
    public static void showDialogWithfinish(String msg, final Activity activity) {
        showDialog(msg, activity, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                activity.finish();
            }
        });
    }

    /** A question with a confirm and a cancel button. */
    public static void showDialogdoub(String msg, Context context, DialogInterface.OnClickListener onOk,
                                      DialogInterface.OnClickListener onCancel) {
        new AlertDialog.Builder(context).setTitle("提示").setMessage(msg).setCancelable(false)
                .setPositiveButton("确定", onOk).setNegativeButton("取消", onCancel).show();
    }

    /**
     * A notice that needs the driver's answer, shown on the screen's UI thread (callers run in the
     * background); nothing when no screen is open. type "NP": a new version, whose download
     * address is the body; the positive button opens it. type "OL": the account was signed in
     * elsewhere; either button forgets the saved sign-in, closes every screen and opens the login
     * screen.
     */
    public static void myLoadDialogShow(final String body, final String title, final Activity activity,
                                        final String posText, final String negText, final String type) {
        // A closing screen cannot host a dialog; the notice is dropped rather than shown.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final DialogInterface.OnClickListener relogin = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Check 2 with empty name and password clears the saved sign-in; opType is passed
                // as null, so the saved one stays.
                BaseTools.setUserInfo("", "", 2, "", activity.getApplicationContext());
                // The login screen is started before the others finish. Its creation comes later
                // and is not in the list finishAllActivity copies, so it stays open.
                LoginActivity.onShow(activity, "");
                AppManager.getAppManager().finishAllActivity();
            }
        };
        final DialogInterface.OnClickListener download = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(body)));
            }
        };
        // The checks above run on the caller's thread; only the dialog must be built on the UI
        // thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // For any type but "OL" the negative button has no listener, so it only closes the
                // dialog.
                new AlertDialog.Builder(activity).setTitle(title).setMessage(body).setCancelable(false)
                        .setPositiveButton(posText, "OL".equals(type) ? relogin : download)
                        .setNegativeButton(negText, "OL".equals(type) ? relogin : null).show();
            }
        });
    }
}
