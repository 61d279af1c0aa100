package com.lorromex.stransapp.tools;

import android.content.Context;

public class PxDpTool {

    /** dp to pixels on this screen, rounded. */
    public static int dip2px(Context context, int dp) {
        // Adding 0.5 rounds to the nearest pixel: 3 dp at density 1.5 is 4.5, which becomes 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
