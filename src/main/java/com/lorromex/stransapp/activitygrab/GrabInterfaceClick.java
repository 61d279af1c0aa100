/*
 * Callback interface that reports a tapped list position.
 */
package com.lorromex.stransapp.activitygrab;

public interface GrabInterfaceClick {
    void GrabOnclcik(int position);
}
