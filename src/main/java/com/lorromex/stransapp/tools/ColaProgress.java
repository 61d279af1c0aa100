/*
 * Builds and shows a modal busy dialog in one call: a row holding a progress spinner and then a
 * message, padded by 16 dp. The constructor is private, so show is the only way to get one. It
 * returns the dialog already on screen, and the caller keeps it to dismiss it when the work ends.
 */
package com.lorromex.stransapp.tools;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The busy indicator: a spinner with a message, shown until the work is done.
 */
public class ColaProgress extends Dialog {

    private ColaProgress(Context context) {
        super(context);
    }

    public static ColaProgress show(Context context, CharSequence message, boolean indeterminate,
                                    boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        ColaProgress dialog = new ColaProgress(context);
        LinearLayout content = new LinearLayout(context);
        content.setGravity(Gravity.CENTER_VERTICAL);
        // 16 dp in pixels for this screen, used around the row and as the gap to the left of the
        // message.
        int pad = PxDpTool.dip2px(context, 16);
        content.setPadding(pad, pad, pad, pad);
        ProgressBar bar = new ProgressBar(context);
        bar.setIndeterminate(indeterminate);
        content.addView(bar);
        TextView text = new TextView(context);
        text.setText(message);
        text.setPadding(pad, 0, 0, 0);
        content.addView(text);
        dialog.setContentView(content);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        return dialog;
    }
}
