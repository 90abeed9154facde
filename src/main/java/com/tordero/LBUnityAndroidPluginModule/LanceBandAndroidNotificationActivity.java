package com.tordero.LBUnityAndroidPluginModule;

import android.app.Activity;
import android.os.Bundle;

/**
 * Opened by a tap on the firmware update notification: brings the app's launch activity forward
 * and finishes.
 */
public class LanceBandAndroidNotificationActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        startActivity(getPackageManager().getLaunchIntentForPackage(getPackageName()));
        finish();
    }
}
