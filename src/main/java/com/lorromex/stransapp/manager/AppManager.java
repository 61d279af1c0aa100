package com.lorromex.stransapp.manager;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Stack;

/**
 * The open screens, oldest first; AppContext adds each screen when it is created and removes it
 * when it is destroyed.
 */
public class AppManager {
    private static final AppManager INSTANCE = new AppManager();
    /**
     * add puts the newest screen at the end, so the last element is the most recently created one
     * still alive.
     */
    private final Stack<Activity> activityStack = new Stack<>();

    public static AppManager getAppManager() {
        return INSTANCE;
    }

    void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    /** The screen opened last, or null when none is open. */
    public Activity currentActivity() {
        return activityStack.isEmpty() ? null : activityStack.lastElement();
    }

    public void finishAllActivity() {
        // Iterates over a copy and then clears at once, rather than waiting for each screen's
        // onDestroy to remove it. A later remove of a screen already cleared does nothing.
        for (Activity activity : new ArrayList<>(activityStack)) {
            activity.finish();
        }
        activityStack.clear();
    }
}
