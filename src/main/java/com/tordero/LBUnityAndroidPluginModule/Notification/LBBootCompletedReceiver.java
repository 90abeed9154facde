/*
 * Starts the notification check service whenever any broadcast arrives, without checking its
 * action, and marks the start as not made by an activity.
 */
package com.tordero.LBUnityAndroidPluginModule.Notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LBBootCompletedReceiver extends BroadcastReceiver {
    private static final String TAG = "LBBootCompletedRecei";

    public void onReceive(Context context, Intent intent) {
        LBNotificationCheckService.startService(context, false);
    }
}
