/*
 * Shows a full-window pop-up with a title, one text field, and OK and cancel buttons, built from
 * pop_imput by initView, which every constructor runs. Callers set texts through the setters and a
 * listener through setonMsgButtonClickListener. OK passes the field's text to the listener and
 * closes the pop-up only when both exist and the text is non-empty. An optional activity root view
 * lets it move focus between the field and the content as the soft keyboard shows and hides.
 */
package com.lorromex.stransapp.wiget;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorromex.stransapp.R;
import com.lorromex.stransapp.tools.PxDpTool;

/**
 * 输入框
 */

public class InputPopupwindow extends PopupWindow implements View.OnClickListener{
    private onMsgButtonClickListener buttonClickListener;
    private TextView tv_Title;
    private View view;
    private EditText et_input;
    private Button btn_ok;
    private Button btn_cancel;
    private View activityRootView;
    private Context context;

    public InputPopupwindow(Context context,AttributeSet attrs,int defStyleAttr,int defStyleRs){
        super(context,attrs,defStyleAttr,defStyleRs);
        initView(context);
    }

    public InputPopupwindow(Context context,AttributeSet attrs,int defStyle){
        super(context,attrs,defStyle);
        initView(context);
    }

    public InputPopupwindow(Context context,AttributeSet attrs){
        super(context,attrs);
        initView(context);
    }

    /**
     * Stores context here as well; every constructor stores it through initView.
     */
    public InputPopupwindow(Context context){
        initView(context);
        this.context = context;
    }

    /**
     * Applies a fixed title and OK label, a field 50 dp tall converted to pixels by PxDpTool, and
     * a 10-character limit. setFilters replaces any filters set on the field earlier.
     */
    public void setStyle(){
        tv_Title.setText("添加技能");
        btn_ok.setText("确定");
        et_input.setHeight(PxDpTool.dip2px(context,50));
        et_input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
    }

    /**
     * The layout is inflated with no parent and attached only through setContentView.
     * setFocusable(true) lets the pop-up take window focus, which the EditText needs to get
     * keyboard input. MATCH_PARENT in both directions makes it fill the window it is shown in.
     */
    private void initView(Context context) {
        this.context = context;
        view = LayoutInflater.from(context).inflate(R.layout.pop_imput, null);
        et_input = (EditText) view.findViewById(R.id.imputs);
        btn_ok = (Button) view.findViewById(R.id.imput_pop_ok);
        btn_cancel = (Button) view.findViewById(R.id.imput_pop_cancel);
        btn_ok.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
        et_input.requestFocus();
        tv_Title = (TextView) view.findViewById(R.id.prompt_pop_title);
        this.setFocusable(true);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setAnimationStyle(R.style.promtpop_center_anim_style);
        this.setContentView(view);
    }

    public void setonMsgButtonClickListener(InputPopupwindow.onMsgButtonClickListener buttonClickListener) {
        this.buttonClickListener = buttonClickListener;
    }

    /**
     * Colour and size apply only when greater than 0. A value of 0 or less keeps what the layout
     * set.
     */
    public void setTitle(String title, int titleColor, int titleSize) {
        tv_Title.setText(title);
        if (titleColor > 0) {
            tv_Title.setTextColor(titleColor);
        }
        if (titleSize > 0) {
            tv_Title.setTextSize(titleSize);
        }
    }

    public void setTitle(String title) {
        tv_Title.setText(title);
    }

    public void setContentHit(String hint) {
        et_input.setHint(hint);
    }

    /**
     * Sets the OK button's label, and null becomes an empty label.
     */
    public void setLeftButtonText(String LeftButtonText) {
        btn_ok.setText(LeftButtonText==null?"":LeftButtonText);
    }

    public void setInputText(String inputText) {
        // The value is set as text, and the selection goes to the end of it.
        et_input.setText(inputText == null ? "" : inputText);
        et_input.setSelection(et_input.getText().toString().length());
    }

    /**
     * Makes view focusable so it gets key events. Any key event, down or up, then dismisses the
     * window, and returning false still lets the key reach other handlers.
     */
    private void setOnKeyListener(View view, final PopupWindow window) {
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                window.dismiss();
                return false;
            }
        });
    }

    /**
     * Each call registers another global-layout listener on the root; none is removed here.
     */
    public void setActivityRootView(View activityRootView) {
        this.activityRootView = activityRootView;
        hasSoftKryBoard();
    }

    /**
     * Example: a root view 1920 px tall whose content is 1100 px gives 820, so the field takes
     * focus. Equal heights give 0, and focus goes back to the pop-up content.
     */
    private void hasSoftKryBoard(){
        if(activityRootView!=null){
            activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // 高度差超过100视为软键盘弹出
                    int rotation = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
                    if (rotation > 100) {
                        view.clearFocus();
                        et_input.requestFocus();
                    } else {
                        et_input.clearFocus();
                        view.requestFocus();
                    }
                }
            });
        }
    }

    /**
     * On OK, an empty field or a missing listener leaves the pop-up open and does nothing. Cancel
     * always closes without calling the listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imput_pop_ok:
                if (buttonClickListener != null && et_input.getText().toString().length() > 0) {
                    buttonClickListener.onClick(v,et_input.getText().toString());
                    dismiss();
                }
                break;
            case R.id.imput_pop_cancel:
                dismiss();
                break;
        }
    }

    /**
     * Receives the OK button and the field's text, which is never empty when onClick calls it.
     */
    public interface onMsgButtonClickListener {
        public void onClick(View v,String result);
    }
}
