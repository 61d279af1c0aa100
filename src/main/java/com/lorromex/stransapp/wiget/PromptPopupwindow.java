/*
 * Builds a full-screen prompt popup with a title, a scrollable body and OK, cancel and close
 * buttons, each routed to its own optional listener. One of the initView overloads inflates the
 * layout and wires every button to this class's onClick. Callers then set text through setTitle
 * and setBody and register listeners before showing it. Whether a button click dismisses the popup
 * depends on that button's listener being set and, for cancel, on the isinleft flag.
 */
package com.lorromex.stransapp.wiget;

import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorromex.stransapp.R;

/**
 * 重要提示浮层
 */
public class PromptPopupwindow extends PopupWindow implements View.OnClickListener {

    /**
     * Public so callers can restyle the buttons; they are assigned only inside initView.
     */
    public Button btn_ok, btn_cancel,btn_close;
    private TextView tv_Title, tv_body;
    private ButtonClickListener buttonClickListener;
    private LeftButtonClickListener leftbuttonClickListener;
    private CloseButtonClickListener closeButtonClickListener;
    /**
     * When true, a cancel click runs its listener but leaves the popup open; only
     * setLeftButtonClickListener changes it.
     */
    private boolean isinleft;


    public CloseButtonClickListener getCloseButtonClickListener() {
        return closeButtonClickListener;
    }

    public void setCloseButtonClickListener(CloseButtonClickListener closeButtonClickListener) {
        this.closeButtonClickListener = closeButtonClickListener;
    }

    public PromptPopupwindow(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    public PromptPopupwindow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public PromptPopupwindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PromptPopupwindow(Context context) {
        isinleft=false;
        initView(context);
    }

    /**
     * The flag here only affects body alignment and close-button visibility; it does not set
     * isinleft, which stays false.
     */
    public PromptPopupwindow(Context context,boolean isInLeft) {
        initView(context, isInLeft);
    }

    private void initView(Context mcontext) {
        View view = LayoutInflater.from(mcontext).inflate(R.layout.prompt_pop, null);
        tv_Title = (TextView) view.findViewById(R.id.prompt_pop_title);
        tv_body = (TextView) view.findViewById(R.id.prompt_pop_body);
        // Lets body text longer than the view scroll inside the TextView.
        tv_body.setMovementMethod(ScrollingMovementMethod.getInstance());
        btn_ok = (Button) view.findViewById(R.id.prompt_pop_ok);
        btn_cancel = (Button) view.findViewById(R.id.prompt_pop_cancel);
        btn_close=(Button) view.findViewById(R.id.close_button);

        btn_close.setOnClickListener(this);
        btn_ok.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
        // Focusable lets the popup take input focus and key events; MATCH_PARENT on both sides
        // makes it cover the whole window.
        this.setFocusable(true);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setAnimationStyle(R.style.promtpop_center_anim_style);
        this.setContentView(view);
    }

    private void initView(Context mcontext,boolean isInLeft) {
        View view = LayoutInflater.from(mcontext).inflate(R.layout.prompt_pop, null);
        tv_Title = (TextView) view.findViewById(R.id.prompt_pop_title);
        tv_body = (TextView) view.findViewById(R.id.prompt_pop_body);
        tv_body.setMovementMethod(ScrollingMovementMethod.getInstance());
        btn_close=(Button) view.findViewById(R.id.close_button);
        // In left mode the body is left-aligned and the close button forced visible; otherwise the
        // layout's own visibility applies.
        if(isInLeft){
            tv_body.setGravity(Gravity.LEFT);
            btn_close.setVisibility(View.VISIBLE);
        }

        btn_ok = (Button) view.findViewById(R.id.prompt_pop_ok);
        btn_cancel = (Button) view.findViewById(R.id.prompt_pop_cancel);

        btn_close.setOnClickListener(this);
        btn_ok.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
        this.setFocusable(true);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setAnimationStyle(R.style.promtpop_center_anim_style);
        this.setContentView(view);
    }


    /**
     * 添加按钮
     *
     * @param buttonClickListener
     */
    public void setButtonClickListener(ButtonClickListener buttonClickListener) {
        this.buttonClickListener = buttonClickListener;
    }

    /**
     * This flag is independent of the constructor's isInLeft; passing true keeps the popup open
     * after a cancel click.
     */
    public void setLeftButtonClickListener(LeftButtonClickListener leftbuttonClickListener,boolean isInLeft) {
        this.isinleft=isInLeft;
        this.leftbuttonClickListener = leftbuttonClickListener;
    }


    /**
     * 标题
     *
     * @param strTitle
     */
    public void setTitle(String strTitle, int titleColor, int titleSize) {
        tv_Title.setText(strTitle);
        // Only positive values are applied, so 0 keeps the layout's style. A packed colour with
        // full alpha is negative as an int, e.g. 0xFFFF0000 is -65536, so it also leaves the
        // colour unchanged.
        if (titleColor > 0)
            tv_Title.setTextColor(titleColor);
        if (titleSize > 0)
            tv_Title.setTextSize(titleSize);
    }

    /**
     * 提示框信息
     *
     * @param strBody
     * @param bodyColor
     * @param bodySize
     */
    public void setBody(String strBody, int bodyColor, int bodySize) {
        tv_body.setText(strBody);
        if (bodyColor > 0)
            tv_body.setTextColor(bodyColor);
        if (bodySize > 0)
            tv_body.setTextSize(bodySize);
    }

    /**
     * Dismisses on any key event and returns false so the event still reaches other handlers.
     */
    private void setOnKeyListener(View view, final PopupWindow popupWindow) {
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                popupWindow.dismiss();
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // With no OK listener set, an OK click neither notifies anyone nor dismisses; with one,
        // the listener runs before dismiss.
        switch (v.getId()) {
            case R.id.prompt_pop_ok:
                if (null != buttonClickListener) {
                    if (buttonClickListener != null) {
                        buttonClickListener.onClick(v);
                        dismiss();
                    }
                }
                break;
            case R.id.prompt_pop_cancel:
                // Cancel dismisses only if a listener is set and isinleft is false, e.g. after
                // setLeftButtonClickListener(l, true) the popup stays up.
                if (null != leftbuttonClickListener) {
                    if (leftbuttonClickListener != null) {
                        leftbuttonClickListener.onClick(v);

                        if(!isinleft)
                        {
                            dismiss();
                        }
                    }
                }
                break;
            case R.id.close_button:
                // As with OK, the close button does nothing, not even dismiss, until a close
                // listener is registered.
                if(null != closeButtonClickListener){
                    closeButtonClickListener.onClose(v);
                    dismiss();
                }
        }
    }

    /**
     * Three separate callbacks so each button can be handled, or left inert, on its own.
     */
    public interface ButtonClickListener {
        void onClick(View v);
    }
    public interface LeftButtonClickListener {
        void onClick(View v);
    }
    public interface CloseButtonClickListener {
        void onClose(View v);
    }
}
