/*
 * Wraps a Context with helpers for system settings and device state. The helpers check
 * notification listener access, open the listener or app detail settings screens, turn the
 * Bluetooth adapter off and on, and relaunch the app's launcher activity through RestartActivity.
 * The first three methods are synchronized on the instance; the permission-settings and restart
 * helpers are not.
 */
package com.tordero.LBUnityAndroidPluginModule;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

import java.util.Set;

public class AndroidUtil
{
    private Context mContext;

    public AndroidUtil(Context context)
    {
        mContext = context;
    }

    public synchronized boolean isEnabledNotificationListener()
    {
        Set<String> packageNames = NotificationManagerCompat.getEnabledListenerPackages(mContext);
        // This is true only when this app's own package is among those granted notification
        // listener access.
        return packageNames.contains(mContext.getPackageName());
    }

    public synchronized void showNotificationListenerServiceSettings()
    {
        Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);

        mContext.startActivity(intent);
    }

    public synchronized void rebootBluetooth()
    {
        BluetoothManager bluetoothManager = (BluetoothManager)mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        // Each null check returns silently, for example on a device that has no Bluetooth adapter.
        if (bluetoothManager != null) {
            BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
            if (bluetoothAdapter != null) {
                bluetoothAdapter.disable();
                // The adapter is re-enabled after a one-second pause; an interruption only
                // shortens the pause, and enable still runs.
                try { Thread.sleep(1000); } catch (InterruptedException e) {}
                bluetoothAdapter.enable();
            }
        }
    }

    public void openAppPermissionSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package:" URI points the settings screen at this app's own details page.
        intent.setData(Uri.parse("package:" + mContext.getPackageName()));
        mContext.startActivity(intent);
    }

    public void rebootApp() {
        PackageManager pm = mContext.getPackageManager();
        String packageName = mContext.getPackageName();
        Intent intent = pm.getLaunchIntentForPackage(packageName);
        // The launcher activity's class name goes to RestartActivity, together with the
        // application context rather than the wrapped context.
        String className = intent.getComponent().getClassName();
        RestartActivity.restart(mContext.getApplicationContext(), className);
    }
}
