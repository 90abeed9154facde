package com.evmero.protocol.util;

import android.util.Log;

public class VPLogger {
    private static final String TAG = "VPLogger";
    private static boolean debug = false;

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static void i(String msg) {
        if (debug) {
            Log.i(TAG, msg);
        }
    }
}
