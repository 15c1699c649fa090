/*
 * Stand-in for the Appodeal ad SDK, which no registry serves. It shows no ad: it records each call
 * the app makes (in calls, and in the log), answers that no ad is loaded or can be shown, and
 * reports nothing as shown.
 */
package com.appodeal.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Appodeal {
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    private static void record(String call) {
        calls.add(call);
        Log.d("Appodeal stand-in", call);
    }

    public static String getVersion() {
        return "stand-in";
    }

    public static void setBannerViewId(int id) {
        record("setBannerViewId " + id);
    }

    public static void setTesting(boolean testing) {
        record("setTesting " + testing);
    }

    public static void setLogLevel(com.appodeal.ads.utils.Log.LogLevel level) {
        record("setLogLevel " + level);
    }

    public static void setNativeAdType(Native.NativeAdType type) {
        record("setNativeAdType " + type);
    }

    public static void disableNetwork(Context context, String network) {
        record("disableNetwork " + network);
    }

    public static void initialize(Activity activity, String key, int types, boolean consent) {
        record("initialize " + key + " " + types + " " + consent);
    }

    public static void cache(Activity activity, int type, int count) {
        record("cache " + type + " " + count);
    }

    public static boolean canShow(int type, String placement) {
        record("canShow " + type + " " + placement);
        return false;
    }

    public static boolean isLoaded(int type) {
        record("isLoaded " + type);
        return false;
    }

    public static boolean show(Activity activity, int type, String placement) {
        record("show " + type + " " + placement);
        return false;
    }
}
