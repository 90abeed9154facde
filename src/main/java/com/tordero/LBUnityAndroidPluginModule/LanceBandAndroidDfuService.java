/*
 * Plugs the Nordic DFU base service into this plugin, naming the activity its notification opens
 * when tapped.
 */
package com.tordero.LBUnityAndroidPluginModule;

import android.app.Activity;

import vpno.nordicsemi.android.dfu.DfuBaseService;

public class LanceBandAndroidDfuService extends DfuBaseService {
    @Override
    protected Class<? extends Activity> getNotificationTarget()
    {
        return LanceBandAndroidNotificationActivity.class;
    }
}
