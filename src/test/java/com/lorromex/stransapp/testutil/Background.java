package com.lorromex.stransapp.testutil;

import android.os.Looper;

import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** Lets background work (Rx io threads, plain threads) finish while the main looper runs. */
public final class Background {
    private Background() {
    }

    /** Runs the main looper until the condition holds; fails after 15 seconds. */
    public static void until(Callable<Boolean> condition) throws Exception {
        // The deadline is 15 seconds from the first call; a condition already true returns after
        // one idle.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Idles first, so replies the background threads posted to the main thread are seen
            // before the check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // Checked after the condition, so work that ends just at the deadline still passes.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the background work");
            }
            Thread.sleep(20);
        }
    }
}
