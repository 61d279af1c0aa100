package com.lorromex.stransapp.wiget;

import android.view.View;
import android.widget.PopupWindow;

/**
 * A popup holding a form: with setEditDismiss(false) a touch outside it does not close it, so
 * what was typed is not lost; close() closes it.
 */
public class EditPopupwindow extends PopupWindow {

    public EditPopupwindow(View contentView, int width, int height) {
        super(contentView, width, height);
    }

    /** Whether a touch outside the popup closes it. */
    public void setEditDismiss(boolean dismiss) {
        // Only the outside-touch flag changes; whether a tap outside actually closes the popup
        // also depends on the popup's other settings.
        setOutsideTouchable(dismiss);
    }

    /**
     * Closes the popup whatever setEditDismiss chose. It is the way out when outside taps do not
     * close it.
     */
    public void close() {
        dismiss();
    }
}
