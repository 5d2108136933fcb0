package com.norvivo.appetizer.recipes.utils;

import android.util.Log;

/**
 * Every message goes to debug-level logcat.
 */
public class PTLogger {
    public static void logd(String tag, String msg) {
        Log.d(tag, msg);
    }
}
