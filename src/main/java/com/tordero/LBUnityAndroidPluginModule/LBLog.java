/*
 * Wraps android.util.Log so that debug output can be turned off process-wide by one static flag,
 * while warnings and errors are always written.
 */
package com.tordero.LBUnityAndroidPluginModule;

import android.util.Log;

public class LBLog
{
    private static boolean mIsDebugEnabled = true;

    public static boolean isDebugEnabled()
    {
        return mIsDebugEnabled;
    }

    public static void setDebugEnabled(boolean isDebugEnabled)
    {
        mIsDebugEnabled = isDebugEnabled;
    }

    public static int d(String tag, String msg)
    {
        // When debug logging is disabled this writes nothing and returns 0 instead of Log.d's byte
        // count.
        return mIsDebugEnabled ? Log.d(tag, msg) : 0;
    }

    public static int w(String tag, String msg)
    {
        return Log.w(tag, msg);
    }

    public static int e(String tag, String msg)
    {
        return Log.e(tag, msg);
    }
}
