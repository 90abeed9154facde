/*
 * Starts LB2NotificationCheckService as a non-activity start on any broadcast this receiver gets,
 * whatever the intent's action.
 */
package com.tordero.LB2UnityAndroidPluginModule.Notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LB2BootCompletedReceiver extends BroadcastReceiver
{
    private static final String TAG = "LB2BootCompletedRecei";
    @Override
    public void onReceive(Context context, Intent intent)
    {
        LB2NotificationCheckService.startService(context, false);
    }
}
