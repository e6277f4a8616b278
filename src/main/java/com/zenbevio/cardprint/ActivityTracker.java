/*
 * Keeps a static map from a calling process id to the Activity instances opened for it, so that
 * when that caller's payment ends its screens can all be closed together. Screens add and drop
 * themselves with register and unregister; remove closes one caller's screens and clear closes
 * every caller's. The public methods are synchronized on the class, and the finish calls
 * themselves are posted to the main thread.
 */
package com.zenbevio.cardprint;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * The open screens, one list per calling process id, so that a finished payment closes them.
 */
public class ActivityTracker {

    /**
     * A list stays in the map once unregister has emptied it; only remove and clear take lists
     * out.
     */
    private static final SparseArray<List<Activity>> activities = new SparseArray<List<Activity>>();

    public static synchronized void register(int pid, Activity activity) {
        List<Activity> list = activities.get(pid);
        if (list == null) {
            list = new ArrayList<Activity>();
            activities.put(pid, list);
        }
        list.add(activity);
    }

    public static synchronized void unregister(int pid, Activity activity) {
        List<Activity> list = activities.get(pid);
        if (list != null) {
            list.remove(activity);
        }
    }

    /**
     * Finishes and forgets the screens of one calling process; safe from any thread.
     */
    public static synchronized void remove(int pid) {
        List<Activity> list = activities.get(pid);
        activities.remove(pid);
        finishAll(list);
    }

    public static synchronized void clear() {
        for (int i = 0; i < activities.size(); i++) {
            finishAll(activities.valueAt(i));
        }
        activities.clear();
    }

    private static void finishAll(List<Activity> list) {
        if (list == null) {
            return;
        }
        // The copy gives the posted task a fixed snapshot, so a register or unregister that
        // changes the original list before the main thread runs cannot alter or break the loop.
        final List<Activity> toFinish = new ArrayList<Activity>(list);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (Activity activity : toFinish) {
                    if (!activity.isFinishing()) {
                        activity.finish();
                    }
                }
            }
        });
    }
}
