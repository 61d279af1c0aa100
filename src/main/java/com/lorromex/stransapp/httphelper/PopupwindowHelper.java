/*
 * Builds and shows modal popups centered on a caller-supplied view. These cover fixed-text and
 * configurable prompts through PromptPopupwindow, text-entry dialogs through InputPopupwindow, and
 * list and time pickers built directly on PopupWindow. Each show method creates a new window,
 * stores it in one of the fields promptPopupwindow, inputPopupwindow or popupWindow, wires the
 * caller's listeners, then calls showAtLocation with Gravity.CENTER. The list and time pickers
 * pair the window with a background view that appears when the window opens and is hidden when it
 * is dismissed. The fields keep only the latest window, so each new popup replaces the reference
 * to the previous one.
 */
package com.lorromex.stransapp.httphelper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorromex.stransapp.R;
import com.lorromex.stransapp.bean.IDEntityModel;
import com.lorromex.stransapp.wiget.InputPopupwindow;
import com.lorromex.stransapp.wiget.PromptPopupwindow;

public class PopupwindowHelper {
    private PromptPopupwindow promptPopupwindow;
    private InputPopupwindow inputPopupwindow;
    private Context mContext;
    /**
     * Holds the instance most recently returned by getPopupwindowHelper and is overwritten on
     * every call.
     */
    private static PopupwindowHelper popupwindowHelper;
    /**
     * Shared by the list and time popups. Their button listeners read this field when clicked, so
     * they act on whichever PopupWindow was assigned last, not necessarily the one they were
     * created with.
     */
    private PopupWindow popupWindow;
    private View layout;
    private ListView listView;
    private Button btn_camera, btn_photo, people_nearby_look_all, people_nearby_look_man, people_nearby_look_woman;

    /**
     * Each call builds a new helper bound to the given context, and nothing carries over from
     * earlier callers. That context is later used by initWindow and setOnKeyListener to load
     * resources and animations.
     */
    public static PopupwindowHelper getPopupwindowHelper(Context context) {
        popupwindowHelper = new PopupwindowHelper(context);
        return popupwindowHelper;
    }

    private PopupwindowHelper(Context context) {
        mContext = context;
    }

    /**
     * Called only from createTimePopupwindow. Focus lets the window take key input. Outside touch
     * together with the non-null background drawable set below lets a tap outside close the
     * window, which then runs its dismiss listener.
     */
    private void initWindow(PopupWindow menu) {

        // 设置弹出窗体可点击
        menu.setFocusable(true);
        menu.setTouchable(true);
        menu.setOutsideTouchable(true);
        // 设置空背景，点击外部时可关闭
        menu.setBackgroundDrawable(new BitmapDrawable(mContext.getResources(), (Bitmap)
                null));
    }

    /**
     * Shows a prompt titled 退出 with no body text and returns it, so the caller can dismiss it
     * later. The zero arguments to setTitle and setBody are passed through to PromptPopupwindow as
     * given, here and in the methods below.
     */
    public PromptPopupwindow creatLogoutPopupwindow(Context context, View parent, PromptPopupwindow.ButtonClickListener buttonClickListener) {
        promptPopupwindow = new PromptPopupwindow(context);
        promptPopupwindow.setButtonClickListener(buttonClickListener);
        promptPopupwindow.setTitle("退出", 0, 0);
        promptPopupwindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
        return promptPopupwindow;
    }

    /**
     * Same as the logout prompt, but adds a body asking whether to clear everything; the window is
     * returned.
     */
    public PromptPopupwindow creatClearGreetingPopupwindow(Context context, View parent, PromptPopupwindow.ButtonClickListener buttonClickListener) {
        promptPopupwindow = new PromptPopupwindow(context);
        promptPopupwindow.setButtonClickListener(buttonClickListener);
        promptPopupwindow.setTitle("清空", 0, 0);
        promptPopupwindow.setBody("是否清空所有？", 0, 0);
        promptPopupwindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
        return promptPopupwindow;
    }

    /**
     * Asks the user to confirm logging out and warns not to leave while a task is running. Both
     * button listeners are attached, and false is passed with the left listener, unlike showTran,
     * which passes true.
     */
    public void scanwrong(Context context, View parent, PromptPopupwindow.ButtonClickListener buttonClickListener, PromptPopupwindow.LeftButtonClickListener leftbuttonClickListener) {
        promptPopupwindow = new PromptPopupwindow(context);
        promptPopupwindow.setButtonClickListener(buttonClickListener);
        promptPopupwindow.setLeftButtonClickListener(leftbuttonClickListener, false);
        promptPopupwindow.setTitle("提示", 0, 0);
        promptPopupwindow.setBody("是否确认退出登录?\n若有执行中的任务，请不要退出", 0, 0);
        promptPopupwindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    /*提交申请后的效果*/
    public void toDownManager(Context context, View parent, PromptPopupwindow.ButtonClickListener buttonClickListener, PromptPopupwindow.LeftButtonClickListener leftbuttonClickListener) {
        // The body tells the user the submission succeeded and awaits a manager's review in the
        // management app. Nothing is returned, so only this helper's private field keeps the
        // window.
        promptPopupwindow = new PromptPopupwindow(context);
        promptPopupwindow.setButtonClickListener(buttonClickListener);
        promptPopupwindow.setLeftButtonClickListener(leftbuttonClickListener, false);
        promptPopupwindow.setTitle("提示", 0, 0);
        promptPopupwindow.setBody("提交成功\n等待管理人员审核,请下载管理端进行操作", 0, 0);
        promptPopupwindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    public void toShowDriverTig(Context context, View parent, PromptPopupwindow.ButtonClickListener buttonClickListener, PromptPopupwindow.LeftButtonClickListener leftbuttonClickListener) {
        promptPopupwindow = new PromptPopupwindow(context);
        promptPopupwindow.setButtonClickListener(buttonClickListener);
        promptPopupwindow.setLeftButtonClickListener(leftbuttonClickListener, false);
        promptPopupwindow.setTitle("提示", 0, 0);
        promptPopupwindow.setBody("提交成功\n等待车队长审核", 0, 0);
        promptPopupwindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    /**
     * Fully configurable prompt. isinleft goes to the PromptPopupwindow constructor, true is
     * passed with the left listener, and a close-button listener is also attached. The caller's
     * left text goes on btn_ok and the right text on btn_cancel, in that order. Title and button
     * labels are set before the body, and all of them before showing.
     */
    public void showTran(Context context, View parent, PromptPopupwindow.ButtonClickListener buttonClickListener, PromptPopupwindow.LeftButtonClickListener leftbuttonClickListener, String title, String msg, String left, String right, boolean isinleft, PromptPopupwindow.CloseButtonClickListener closeButtonClickListener) {
        promptPopupwindow = new PromptPopupwindow(context, isinleft);
        promptPopupwindow.setButtonClickListener(buttonClickListener);
        promptPopupwindow.setLeftButtonClickListener(leftbuttonClickListener, true);
        promptPopupwindow.setCloseButtonClickListener(closeButtonClickListener);
        promptPopupwindow.setTitle(title, 0, 0);
        promptPopupwindow.btn_ok.setText(left);
        promptPopupwindow.btn_cancel.setText(right);
        promptPopupwindow.setBody(msg, 0, 0);
        promptPopupwindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    /**
     * Generic 提示 prompt whose body comes from the caller; both button labels keep their defaults.
     */
    public void showti(Context context, View parent, PromptPopupwindow.ButtonClickListener buttonClickListener, PromptPopupwindow.LeftButtonClickListener leftbuttonClickListener, String bodi) {
        promptPopupwindow = new PromptPopupwindow(context);
        promptPopupwindow.setButtonClickListener(buttonClickListener);
        promptPopupwindow.setLeftButtonClickListener(leftbuttonClickListener, false);
        promptPopupwindow.setTitle("提示", 0, 0);
        promptPopupwindow.setBody(bodi, 0, 0);
        promptPopupwindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    /**
     * Like showti, but btn_ok's label is replaced with rightText while btn_cancel keeps its
     * default.
     */
    public void showPop(Context context, View parent, PromptPopupwindow.ButtonClickListener buttonClickListener, PromptPopupwindow.LeftButtonClickListener leftbuttonClickListener, String body, String rightText) {
        promptPopupwindow = new PromptPopupwindow(context);
        promptPopupwindow.setButtonClickListener(buttonClickListener);
        promptPopupwindow.setLeftButtonClickListener(leftbuttonClickListener, false);
        promptPopupwindow.setTitle("提示", 0, 0);
        promptPopupwindow.btn_ok.setText(rightText);
        promptPopupwindow.setBody(body, 0, 0);
        promptPopupwindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    /*人脸识别中的提示*/
    public void showface(Context context, View parent, PromptPopupwindow.ButtonClickListener buttonClickListener, String bodi) {
        // Only the main button listener is attached here; unlike the other prompt methods, no
        // left-button listener is set.
        promptPopupwindow = new PromptPopupwindow(context);
        promptPopupwindow.setButtonClickListener(buttonClickListener);
        promptPopupwindow.setTitle("提示", 0, 0);
        promptPopupwindow.setBody(bodi, 0, 0);
        promptPopupwindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    /**
     * Shows the input popup with its default title and hint. parent serves both as the activity
     * root view handed to the popup and as the anchor for showAtLocation.
     */
    public void imputCarnumber(Context context, View parent, InputPopupwindow.onMsgButtonClickListener onMsgButtonClickListener) {
        inputPopupwindow = new InputPopupwindow(context);
        inputPopupwindow.setonMsgButtonClickListener(onMsgButtonClickListener);
        inputPopupwindow.setActivityRootView(parent);
        inputPopupwindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    /**
     * Same as imputCarnumber, but the title and input hint are set first, so they are in place
     * when the window appears.
     */
    public void popLSPCOde(Context context, View parent, InputPopupwindow.onMsgButtonClickListener onMsgButtonClickListener, String title, String content) {
        inputPopupwindow = new InputPopupwindow(context);
        inputPopupwindow.setonMsgButtonClickListener(onMsgButtonClickListener);
        inputPopupwindow.setTitle(title);
        inputPopupwindow.setContentHit(content);
        inputPopupwindow.setActivityRootView(parent);
        inputPopupwindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    /*给弹出框设置返回按键*/
    private void setOnKeyListener(View view, final PopupWindow pop, final View textView) {
        // A view must be focusable, including in touch mode, to receive key events; without these
        // two calls the key listener below would not fire on a touch device.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                // Any key event that reaches the content view dismisses the popup, not just Back.
                // Dismissing also runs the window's own dismiss listener, and returning false
                // leaves the event unconsumed.
                pop.dismiss();
                // textView may be null, in which case only the window is dismissed and no
                // background is animated.
                if (textView != null) {
                    Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.pop_exit_alpha);
                    textView.setAnimation(anim);
                    textView.setVisibility(View.GONE);
                }
                return false;
            }
        });
    }

    /**
     * Shows a centered list popup with confirm and cancel buttons above the dimming view tv_bg.
     * Confirm closes the window, hides tv_bg, then forwards the click to onClickListener when one
     * is given; cancel only closes. The mContext parameter shadows the field, so animations here
     * load from the caller's context.
     */
    public void creatCenterListCheck(final Context mContext, View view, BaseAdapter adapter, final TextView tv_bg, final View.OnClickListener onClickListener) {
        layout = LayoutInflater.from(mContext).inflate(R.layout.popwindow_list_items, null);
        popupWindow = new PopupWindow(layout, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        Button btn_cancel = (Button) layout.findViewById(R.id.prompt_pop_cancel1);//取消
        Button btn_ok = (Button) layout.findViewById(R.id.prompt_pop_ok1);//确定
        btn_ok.setOnClickListener(onClickListener);
        // This listener replaces the one set on the line above. As a result onClickListener runs
        // only through the explicit call inside it, after the popup has been dismissed.
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != popupWindow) {
                    popupWindow.dismiss();
                    Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.pop_exit_alpha);
                    tv_bg.setAnimation(anim);
                    tv_bg.setVisibility(View.GONE);
                }
                if (onClickListener != null) {
                    onClickListener.onClick(v);
                }
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != popupWindow) {
                    popupWindow.dismiss();
                    Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.pop_exit_alpha);
                    tv_bg.setAnimation(anim);
                    tv_bg.setVisibility(View.GONE);
                }
            }
        });
        listView = (ListView) layout.findViewById(R.id.pop_list_view);
        listView.setAdapter(adapter);

        //给popupWindow设置焦点，之后底下的控件将不能进行操作
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        //给弹出框设置返回按键
        setOnKeyListener(layout, popupWindow, tv_bg);
        // 设置菜单显示的位置
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        // Registered after showAtLocation. Every dismissal, whether from a button, the key
        // listener or anything else, ends here, so tv_bg is hidden even when neither button was
        // pressed.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.pop_exit_alpha);
                tv_bg.setAnimation(anim);
                tv_bg.setVisibility(View.GONE);
            }
        });
        // tv_bg fades in as the popup opens; the dismiss paths reverse this with the
        // pop_exit_alpha animation.
        Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.pop_enter_alpha);
        tv_bg.setAnimation(anim);
        tv_bg.setVisibility(View.VISIBLE);
    }

    /**
     * Variant of creatCenterListCheck that uses the popwindow_list layout and its own button ids.
     * Both buttons here only dismiss and forward nothing. The window is returned so the caller can
     * dismiss it or query it later.
     */
    public PopupWindow creatCenterPopupWindow(final Context mContext, View view, BaseAdapter adapter, final TextView tv_bg) {
        layout = LayoutInflater.from(mContext).inflate(R.layout.popwindow_list, null);
        //创建一个popupWindow,参数1是PopupWindow的布局，参数2，3是popupWindow的宽高
        popupWindow = new PopupWindow(layout, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        Button btn_cancel = (Button) layout.findViewById(R.id.prompt_pop_cancel);//取消
        Button btn_ok = (Button) layout.findViewById(R.id.prompt_pop_ok);//确定
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != popupWindow) {
                    popupWindow.dismiss();
                    Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.pop_exit_alpha);
                    tv_bg.setAnimation(anim);
                    tv_bg.setVisibility(View.GONE);
                }
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != popupWindow) {
                    popupWindow.dismiss();
                    Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.pop_exit_alpha);
                    tv_bg.setAnimation(anim);
                    tv_bg.setVisibility(View.GONE);
                }
            }
        });
        listView = (ListView) layout.findViewById(R.id.pop_list_view);
        listView.setAdapter(adapter);

        //给popupWindow设置焦点，之后底下的控件将不能进行操作
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        // Returns false, so touches on the layout are not consumed and pass on to normal handling.
        layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        //给弹出框设置返回按键
        setOnKeyListener(layout, popupWindow, tv_bg);
        // 设置菜单显示的位置
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.pop_exit_alpha);
                tv_bg.setAnimation(anim);
                tv_bg.setVisibility(View.GONE);
            }
        });
        Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.pop_enter_alpha);
        tv_bg.setAnimation(anim);
        tv_bg.setVisibility(View.VISIBLE);
        return popupWindow;
    }

    /**
     * Uses view as the popup content and bg as the anchor for showAtLocation.
     */
    public PopupWindow createTimePopupwindow(View view, final View bg) {
        // Full-width, content-height window wrapping the caller's view; initWindow then makes it
        // closable by tapping outside.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        initWindow(popupWindow);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                bg.setVisibility(View.GONE);
            }
        });
        // bg is shown before the window opens and hidden again by the dismiss listener above;
        // unlike the list popups, no fade animation is applied.
        bg.setVisibility(View.VISIBLE);
        // 设置菜单显示的位置
        popupWindow.showAtLocation(bg, Gravity.CENTER, 0, 0);
        return popupWindow;
    }

    /**
     * Stores the callback in clickLisenter, replacing any earlier one, so only the last listener
     * set is kept.
     */
    public void setOnPopupWindowClickLisenter(OnPopupWindowClickLisenter lisenter) {
        this.clickLisenter = lisenter;
    }

    /**
     * Callback that carries an integer tag, the view involved and an IDEntityModel for the chosen
     * entry.
     */
    public interface OnPopupWindowClickLisenter {
        public void onClick(int tag, View view, IDEntityModel entityModel);
    }

    private PopupwindowHelper.OnPopupWindowClickLisenter clickLisenter;
}
