/*
 * Checks AndroidUtil's system-facing helpers under Robolectric. It reads whether
 * LBNotificationListenerService is in the secure setting that lists enabled notification
 * listeners. It opens the listener and app-details settings screens and restarts the Bluetooth
 * adapter. It also restarts the app by killing the process and relaunching through
 * RestartActivity. Each result is read back from Robolectric's shadows of the application, package
 * manager, adapter and process.
 */
package com.tordero.LBUnityAndroidPluginModule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Process;
import android.provider.Settings;

import com.tordero.LBUnityAndroidPluginModule.Notification.LBNotificationListenerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class AndroidUtilTest
{
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void notificationListenerStateAndSettingsScreens()
    {
        // AndroidUtil is built from an Activity here and from the Application in the other tests.
        AndroidUtil util = new AndroidUtil(Robolectric.buildActivity(Activity.class).setup().get());
        assertFalse(util.isEnabledNotificationListener());
        // The setting holds flattened component names, and adding the listener's name is what
        // turns the check to true.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, LBNotificationListenerService.class).flattenToString());
        assertTrue(util.isEnabledNotificationListener());

        util.showNotificationListenerServiceSettings();
        // Each opened screen is taken from the application's queue of started activities, in the
        // order it was opened.
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        util.openAppPermissionSettings();
        Intent details = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        // The app-details screen is aimed at this app through a package: URI.
        assertEquals("package:" + app.getPackageName(), details.getDataString());
    }

    @Test
    public void rebootBluetoothEndsWithTheAdapterOn()
    {
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        // Starting from a disabled adapter shows that the reboot ends by enabling it.
        adapter.disable();
        new AndroidUtil(app).rebootBluetooth();
        assertTrue(adapter.isEnabled());
    }

    @Test
    public void rebootAppEndsTheProcessAndStartsTheLaunchActivityAnew() throws Exception
    {
        ComponentName launcher = new ComponentName(app, "com.unity3d.player.UnityPlayerActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // The package manager gets a launcher activity with a MAIN/LAUNCHER filter for rebootApp
        // to resolve.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);

        new AndroidUtil(app).rebootApp();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        Intent restart = shadowOf(app).getNextStartedActivity();
        // The intent rebootApp started is given to RestartActivity. Its onCreate must start the
        // launcher with FLAG_ACTIVITY_CLEAR_TASK and then finish itself.
        RestartActivity activity = Robolectric.buildActivity(RestartActivity.class, restart).create().get();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(launcher, started.getComponent());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(activity.isFinishing());
    }
}
