/*
 * Declares a PopupWindow subclass that adds no fields or behaviour.
 */
package com.lorromex.stransapp.wiget;

import android.widget.PopupWindow;

public class CheckBoxListPopupwindow extends PopupWindow {
}
