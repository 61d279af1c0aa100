/*
 * Shared base for the app's screens. onCreate locks the screen to portrait, caches the application
 * object and the vibrator, keeps the soft keyboard hidden on entry, and builds a connectivity
 * receiver; onResume registers that receiver and onPause unregisters it. ActiviisRuning mirrors
 * the resumed state, so disPlayProgress(String) can refuse to show a dialog while the screen is
 * paused. All progress helpers first dismiss any dialog held in progressDialog and then store the
 * new one, and dismissDialog clears it. The initActionBarView overloads wire up the title bar. The
 * JSON getters fall back to defaults for null or missing keys, and onPostResultError turns request
 * failures into a toast.
 */
package com.lorromex.stransapp.activity;

import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Vibrator;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.lorromex.stransapp.R;
import com.lorromex.stransapp.brodcast.NetworkBroadcastReceiver;
import com.lorromex.stransapp.manager.AppContext;
import com.lorromex.stransapp.tools.ColaProgress;
import com.lorromex.stransapp.wiget.ActionBarView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses must call super.onCreate first, because it sets appContext and vibrator and creates
 * networkBroadcast, which onResume later registers.
 */
public abstract class BaseActivity extends FragmentActivity {

    /**
     * Set when the instance is constructed, so subclasses can pass it wherever a Context is
     * needed, such as intents and HTTP calls.
     */
    protected Context mContext = this;
    protected ColaProgress progressDialog;
    public AppContext appContext;
    public Vibrator vibrator;
    /**
     * 是否注册网络监听广播
     */
    private boolean isRegisterReceiver = true;
    /**
     * Created in onCreate only while isRegisterReceiver is true. Registering and unregistering
     * check the same flag.
     */
    private NetworkBroadcastReceiver networkBroadcast;

    /**
     * True after onResume and false after onPause.
     */
    public boolean ActiviisRuning = true;// 控制当前界面

    protected String mPageName = "";
    protected boolean isContainFm = false;
    /**
     * Assigned by the initActionBarView overloads from the view with id title. The current layout
     * must hold an ActionBarView there, or the cast or setTitle fails.
     */
    protected ActionBarView mActionBarView;
    public String mImagePath = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The cast only works when the manifest's application class is AppContext.
        appContext = (AppContext) this.getApplication();
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        setSoftInputMode();
        // setNetwork reads isRegisterReceiver at this moment. To skip creating the receiver, call
        // setRegisterReceiver(false) before super.onCreate runs.
        setNetwork();
    }

    /*******
     * 初始化
     **************************************/

    public void setSoftInputMode() {
        // Public, so a subclass can override it to choose a different keyboard mode.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    public void initView() {
    }

    public void initLisenter() {
    }

    /**
     * 初始化ActionbarView
     */
    protected void initActionBarView(String resId) {
        // Passes leftBack as true, so the back arrow is shown and calls onFinish.
        this.initActionBarView(resId, true);
    }

    /**
     * 判断当前网络是否可用
     *
     * @param context Context对象
     */
    public static boolean isNetworkConnected(Context context) {
        // Returns false for a null context, a missing ConnectivityManager or no active network.
        // Otherwise it returns the active network's isAvailable. Being static, it can be called
        // without an activity.
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = null;
            if (mConnectivityManager != null) {
                mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            }
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    /**
     * Only builds the receiver. It is attached to the system in onResume.
     */
    private void setNetwork() {
        if (isRegisterReceiver) {
            networkBroadcast = new NetworkBroadcastReceiver();
            networkBroadcast.setNetworkLisenter(new NetworkBroadcastReceiver.NetworkLisenter() {
                @Override
                public void onNetwork(boolean isNetwork) {

                }
            });
        }
    }

    protected void initActionBarView(int resId) {
        // Resolves the string resource, then behaves like the String overload with the back arrow
        // on.
        this.initActionBarView(getResources().getString(resId), true);
    }

    protected void initActionBarView(String resId, boolean leftBack) {
        mActionBarView = (ActionBarView) findViewById(R.id.title);
        mActionBarView.setTitle(resId);
        // The back handler calls onFinish rather than finish, so a subclass that overrides
        // onFinish changes what the arrow does.
        if (leftBack) {
            mActionBarView.setLeftImg(new ActionBarView.OnLeftButtonClickListener() {
                @Override
                public void onClick(View v) {
                    onFinish();
                }
            });
        }
    }

    /**
     * 初始化ActionbarView
     *
     * @param listener 回调事件
     */
    protected void initActionBarView(String resId, ActionBarView.OnLeftButtonClickListener listener) {
        mActionBarView = (ActionBarView) findViewById(R.id.title);
        mActionBarView.setTitle(resId);
        // The caller's listener is passed through unchanged, so the caller decides what the left
        // button does.
        mActionBarView.setLeftImg(listener);

    }

    /**
     * 初始化ActionbarView
     *
     * @param leftBack 是否显示返回按钮
     */
    protected void initActionBarView(String resId, boolean leftBack, String rightStr, ActionBarView.OnRightButtonClickListener onRightButtonClickListener) {
        mActionBarView = (ActionBarView) findViewById(R.id.title);
        mActionBarView.setTitle(resId);
        if (leftBack) {
            mActionBarView.setLeftImg(new ActionBarView.OnLeftButtonClickListener() {
                @Override
                public void onClick(View v) {
                    onFinish();
                }
            });
        }
        // The right button is added only when rightStr is non-null and non-empty. Otherwise the
        // listener is ignored.
        if (rightStr != null && rightStr.length() > 0) {
            mActionBarView.setRightButton(rightStr, onRightButtonClickListener);
        }
    }

    // 全局对话框，耗时操作可以直接用来，无特别需求。就是固定展示。
    public void disPlayProgress(String text) {
        // Skips the dialog while the screen is paused.
        if (!ActiviisRuning)
            return;
        // Closes the previous dialog before its reference is overwritten, so it cannot be left on
        // screen with nothing able to dismiss it.
        if (progressDialog != null) {
            dismissDialog();
        }
        progressDialog = ColaProgress.show(this, text, true, false, null);
    }

    public void disPlayProgressTSL(String text) {

        // Unlike disPlayProgress, this does not check ActiviisRuning. Any earlier dialog is
        // dismissed first, so only one stays referenced.
        disPlayProgressActiivty(text);
    }

    public void disPlayProgressActiivty(String text) {
        // 单独开个Progress
        if (progressDialog != null) {
            dismissDialog();
        }
        progressDialog = ColaProgress.show(this, text, true, false, null);
    }

    /**
     * Same as disPlayProgressTSL: any earlier dialog is dismissed before progressDialog is replaced.
     */
    public void disPlayProgress1(String text) {
        disPlayProgressActiivty(text);
    }

    /**
     * Shows the dialog on the given context instead of this activity, and stores it in
     * progressDialog so dismissDialog still closes it. This overload ignores ActiviisRuning.
     */
    public void disPlayProgress(Context context, String text) {

        if (progressDialog != null) {
            dismissDialog();
        }
        progressDialog = ColaProgress.show(context, text, true, false, null);
    }

    public void disPlayProgress2(String text) {

        disPlayProgressActiivty(text);
    }

    public void dismissDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Clearing the field makes repeated calls harmless and tells the display methods that
            // there is nothing to close.
            progressDialog = null;
        }
    }

    /**
     * Every back arrow set up by initActionBarView leads here.
     */
    public void onFinish(){
        finish();
    }

    /**
     * 触摸事件处理
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        int action = ev.getAction();
        // Acts only on ACTION_DOWN, so the keyboard hides as soon as a touch starts rather than on
        // every move.
        if (action == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                if (v != null) {
                    hideSoftInput(v.getWindowToken());
                }
            }

        }
        // The event is always dispatched afterwards, so the touched view still receives the tap
        // that hid the keyboard.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 是否需要隐藏
     *
     * @param v     the view
     * @param event the event
     * @return boolean
     */
    protected boolean isShouldHideInput(View v, MotionEvent event) {
        // When focus is on something other than an EditText, or nothing has focus, the keyboard is
        // left alone.
        if (v instanceof EditText) {
            return isMotionEventView(v, event);
        }
        return false;
    }

    /**
     * 点击是否在控件之外
     *
     * @return true是落在View之外
     */
    protected boolean isMotionEventView(View v, MotionEvent event) {
        if (v != null) {
            // Worked example: a view at left 100 and top 200 with width 300 and height 50 gives
            // right 400 and bottom 250. A touch at (50, 220) fails x > left, so the result is true
            // (outside). A touch at (150, 220) passes all four tests, so the result is false. The
            // comparisons are strict, so a touch exactly on an edge counts as outside.
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0];
            int top = l[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            return !(event.getX() > left) || !(event.getX() < right)
                    || !(event.getY() > top) || !(event.getY() < bottom);
        }
        return false;
    }

    /**
     * Hide soft input.
     *
     * @param token 控件的token
     */
    protected void hideSoftInput(IBinder token) {
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (im != null) {
                // HIDE_NOT_ALWAYS leaves the keyboard up when it was opened with SHOW_FORCED.
                im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        ActiviisRuning = false;
        // Paired with the registration in onResume, so the receiver only listens while the screen
        // is in the foreground.
        unRegisterNetworkReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActiviisRuning = true;
        registerNetworkReceiver();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 是否注册网络监听广播(默认true)
     *
     * @param isRegisterReceiver true or false
     */
    public void setRegisterReceiver(boolean isRegisterReceiver) {
        // The flag is read in onCreate, onResume and onPause, so it takes effect at the next of
        // those calls.
        this.isRegisterReceiver = isRegisterReceiver;
    }

    private void registerNetworkReceiver() {
        if (isRegisterReceiver) {
            // CONNECTIVITY_ACTION broadcasts are sent when network connectivity changes.
            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(networkBroadcast, filter);
        }
    }

    private void unRegisterNetworkReceiver() {
        if (isRegisterReceiver) {
            unregisterReceiver(networkBroadcast);
        }
    }

    protected String getJSONStringSafe(JSONObject getFrom, String name, String defaultValue) throws JSONException {
        // isNull is true both for a missing key and for a JSON null, and either one returns
        // defaultValue. getString converts other values, so {"a":5} gives "5".
        if (!getFrom.isNull(name))
            return getFrom.getString(name);
        else
            return defaultValue;
    }

    protected String getJSONStringSafe(JSONObject getFrom, String name) throws JSONException {
        // A missing key returns an empty string without any lookup. A key holding JSON null also
        // ends up as an empty string through the default.
        if (getFrom.has(name))
            return getJSONStringSafe(getFrom, name, "");
        else
            return "";
    }

    protected Boolean getJSONBooleanSafe(JSONObject getFrom, String name, boolean defaultValue) throws JSONException {
        // getBoolean also accepts the strings "true" and "false", and throws JSONException for
        // anything else.
        if (!getFrom.isNull(name))
            return getFrom.getBoolean(name);
        else
            return defaultValue;
    }

    protected Boolean getJSONBooleanSafe(JSONObject getFrom, String name) throws JSONException {
        if (getFrom.has(name))
            return getJSONBooleanSafe(getFrom, name, false);
        else
            return false;
    }

    protected double getJSONDoubleSafe(JSONObject getFrom, String name, double defaultValue) throws JSONException {
        // getDouble throws JSONException when the value cannot be read as a number, for example
        // "abc".
        if (!getFrom.isNull(name))
            return getFrom.getDouble(name);
        else
            return defaultValue;
    }

    protected double getJSONDoubleSafe(JSONObject getFrom, String name) throws JSONException {
        // No has() check is needed, because isNull already covers a missing key.
        return getJSONDoubleSafe(getFrom, name, 0.0);
    }

    protected int getJSONIntegerSafe(JSONObject getFrom, String name, int defaultValue) throws JSONException {
        // getInt converts numeric values, so 3.9 gives 3.
        if (!getFrom.isNull(name))
            return getFrom.getInt(name);
        else
            return defaultValue;
    }

    protected int getJSONIntegerSafe(JSONObject getFrom, String name) throws JSONException {
        return getJSONIntegerSafe(getFrom, name, 0);
    }

    protected long getJSONLongSafe(JSONObject getFrom, String name, long defaultValue) throws JSONException {
        if (!getFrom.isNull(name))
            return getFrom.getLong(name);
        else
            return defaultValue;
    }

    protected long getJSONLongSafe(JSONObject getFrom, String name) throws JSONException {
        return getJSONLongSafe(getFrom, name, 0);
    }

    /***************************************
     * 全局post请求错误返回处理
     ****************************************************************/
    public void onPostResultError(Throwable throwable) {
        // Both exception types are shown with the same fixed message instead of their own text.
        if (throwable instanceof NullPointerException) {
            displayErrorMessage("服务器无响应");
        } else if (throwable instanceof NumberFormatException) {
            displayErrorMessage("服务器无响应");
        } else {
            // Any other failure shows the throwable's own message, which includes the validation
            // and server messages raised in subclasses.
            displayErrorMessage(throwable.getMessage());
        }
    }

    private void displayErrorMessage(String info) {
        // Closes any open progress dialog first, so every error path also ends the waiting state.
        dismissDialog();
        Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
    }
}
