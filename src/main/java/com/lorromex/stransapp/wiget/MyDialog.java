/*
 * Shows a themed dialog with three buttons and hands every button click to one caller-supplied
 * listener. The buttons are looked up and wired in onCreate, so they exist only once the dialog
 * has been created. The dialog does not dismiss itself; the listener tells the buttons apart by
 * view id.
 */
package com.lorromex.stransapp.wiget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.lorromex.stransapp.R;

/**
 * 自定义dialog
 *
 */
public class MyDialog extends Dialog implements View.OnClickListener {

    private Context context;

    /**
     * May be null, as with the one-argument constructor, in which case button clicks do nothing.
     */
    private LeaveMyDialogListener listener;

    private Button cButton;

    private Button sButton;

    private Button cancleButton;


    public MyDialog(Context context) {
        super(context);
    }

    public MyDialog(Context context, int theme, LeaveMyDialogListener listener) {
        super(context, theme);
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before findViewById, otherwise the three lookups below return
        // null.
        this.setContentView(R.layout.img_dialog_view);

        cButton = (Button) findViewById(R.id.img_btn);
        sButton = (Button) findViewById(R.id.img_se_btn);
        cancleButton = (Button) findViewById(R.id.img_cancle_btn);

        cButton.setOnClickListener(this);
        sButton.setOnClickListener(this);
        cancleButton.setOnClickListener(this);

    }

    public void dialogView() {

    }

    @Override
    public void onClick(View v) {
        // All three buttons end up here, so the listener must switch on v.getId() and decide
        // itself whether to dismiss.
        if (listener != null) {
            listener.onClick(v);
        }
    }

    // 监听接口
    public interface LeaveMyDialogListener {
        public void onClick(View v);
    }

}
