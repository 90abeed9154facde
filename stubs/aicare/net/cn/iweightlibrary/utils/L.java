/*
 * Stand-in for the scale library's log helper L: writes to Android's log.
 */
package aicare.net.cn.iweightlibrary.utils;

import android.util.Log;

public class L {
    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }
}
