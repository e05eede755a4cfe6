// Stand-in for the MyTracker analytics SDK: keeps the key, logs and counts launches, sends nothing.
package com.my.tracker;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

public class MyTracker {
    public static Object params = new Object();  // tracker params
    public static Object config = new Object();  // tracker config
    public static String sdkKey;                  // key given to initTracker
    public static int launches;                   // launches tracked

    public static Object getTrackerParams() { return params; }

    public static Object getTrackerConfig() { return config; }

    public static void initTracker(String sdkKey, Application app) {
        MyTracker.sdkKey = sdkKey;
    }

    public static void trackLaunchManually(Activity a) {
        launches++;
        Log.i("MyTracker", "launch " + launches + " of " + (a == null ? "?" : a.getClass().getSimpleName()));
    }
}
