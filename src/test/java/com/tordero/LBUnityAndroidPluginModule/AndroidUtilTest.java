package com.tordero.LBUnityAndroidPluginModule;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.BLUETOOTH_CONNECT;
import static android.Manifest.permission.BLUETOOTH_SCAN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Process;
import android.provider.Settings;

import com.tordero.LBUnityAndroidPluginModule.Notification.LBNotificationCheckService;
import com.tordero.LBUnityAndroidPluginModule.Notification.LBNotificationListenerService;
import com.tordero.LBUnityAndroidPluginModule.Notification.LBNotificationTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowProcess;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AndroidUtilTest
{
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void notificationListenerStateAndSettingsScreens()
    {
        AndroidUtil util = new AndroidUtil(Robolectric.buildActivity(Activity.class).setup().get());
        assertFalse(util.isEnabledNotificationListener());
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, LBNotificationListenerService.class).flattenToString());
        assertTrue(util.isEnabledNotificationListener());

        util.showNotificationListenerServiceSettings();
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        util.openAppPermissionSettings();
        Intent details = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:" + app.getPackageName(), details.getDataString());
    }

    @Test
    public void rebootBluetoothEndsWithTheAdapterOn()
    {
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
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
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);

        new AndroidUtil(app).rebootApp();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        Intent restart = shadowOf(app).getNextStartedActivity();
        RestartActivity activity = Robolectric.buildActivity(RestartActivity.class, restart).create().get();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(launcher, started.getComponent());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void requestLocationAsksOnlyForPermissionsNotGranted()
    {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PluginCommon.requestLocation(app, activity);
        assertEquals(List.of(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION, BLUETOOTH_SCAN, BLUETOOTH_CONNECT),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));

        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        PluginCommon.requestLocation(app, activity);
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(List.of(BLUETOOTH_SCAN, BLUETOOTH_CONNECT), Arrays.asList(request.requestedPermissions));

        shadowOf(app).grantPermissions(BLUETOOTH_SCAN, BLUETOOTH_CONNECT);
        PluginCommon.requestLocation(app, activity);
        assertSame(request, shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void notificationTextReachesTheCheckServiceNotification()
    {
        LBNotificationTest.startApp();
        app.getApplicationInfo().nonLocalizedLabel = "Band app"; // the host app's label
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LanceBandAndroidService.class),
                Robolectric.buildService(LanceBandAndroidService.class).create().get().onBind(null));
        new LanceBandAndroid(app).setNotificationText("Band link on", "Band link", "Keeps the band told");

        LBNotificationCheckService service = Robolectric.buildService(LBNotificationCheckService.class).create().startCommand(0, 1).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Band link on", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        NotificationChannel channel = app.getSystemService(NotificationManager.class).getNotificationChannel(notification.getChannelId());
        assertEquals("Band link", channel.getName().toString());
        assertEquals("Keeps the band told", channel.getDescription());
    }
}
