/*
 * Drives LB2NotificationCheckService under Robolectric against SimulatedBand2, reached through a
 * bound LanceBand2AndroidService. Notification settings for the band's address are saved before
 * each test. Notifications are posted with the shared LBNotificationTest helpers and the main
 * looper is idled so the posts are delivered. waitFor then polls until work off the main thread
 * reaches the band or empties the service's queue. The last two tests check that a boot, and the
 * periodic work named RESTART2, start the check service with PARAM_BY_ACTIVITY false.
 */
package com.tordero.LB2UnityAndroidPluginModule.Notification;

import static com.tordero.LBUnityAndroidPluginModule.Notification.LBNotificationTest.post;
import static com.tordero.LBUnityAndroidPluginModule.Notification.LBNotificationTest.started;
import static com.tordero.LBUnityAndroidPluginModule.Notification.LBNotificationTest.waitFor;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.lanrovio.ycbtsdk.SimulatedBand2;
import com.tordero.LB2UnityAndroidPluginModule.LanceBand2AndroidService;
import com.tordero.LBUnityAndroidPluginModule.Notification.LBNotificationSaveData;
import com.tordero.LBUnityAndroidPluginModule.Notification.LBNotificationTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LB2NotificationTest {
    /**
     * The band and the saved settings both get this address, so the two agree.
     */
    private static final String MAC = "C1:02:03:04:05:06";

    private final Application app = RuntimeEnvironment.getApplication();
    private final SimulatedBand2 band = new SimulatedBand2();
    private LanceBand2AndroidService bandService;

    @Before
    public void setUp() {
        LBNotificationTest.startApp();
        band.mac = MAC;
        band.inRange = true;
        // SimulatedBand2.band is a static field, so each setUp replaces the band that an earlier
        // test left behind.
        SimulatedBand2.band = band;
        bandService = Robolectric.buildService(LanceBand2AndroidService.class).create().get();
        // Any bind to LanceBand2AndroidService gets this instance's binder, so the check service
        // and the test share the same bandService.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, LanceBand2AndroidService.class), bandService.onBind(null));

        // The settings are written here, before any test builds a service.
        LBNotificationSaveData data = new LBNotificationSaveData(app, false);
        data.setDeviceKind(LBNotificationSaveData.DEVICE_KIND_LANCEBAND2);
        data.mMacAddr = MAC;
        data.set(true, true, false, false, false, false, false, true, true);
        data.save(true);
    }

    /**
     * Starts the check service as if from the app, with PARAM_BY_ACTIVITY true. create() and then
     * startCommand() run onCreate and onStartCommand in that order on the test thread.
     */
    private LB2NotificationCheckService startService() {
        Intent intent = new Intent(app, LB2NotificationCheckService.class).putExtra("PARAM_BY_ACTIVITY", true);
        return Robolectric.buildService(LB2NotificationCheckService.class, intent).create().startCommand(0, 1).get();
    }

    @Test
    public void queuedNotificationsReachBandWithTheirMessageTypes() throws Exception {
        // Post types 0, 1, 14 and 6 reach the band as message types 0, 1, 2 and 3, in post order.
        // The first two carry the phone number. The post with a null title sends only the number
        // and the text. The last two drop the number and send the title with the text.
        startService();
        post(0, "Ann", "5551234567", null);
        post(1, null, "5551234567", "Meet at 7");
        post(14, "Mail", null, "subject");
        post(6, "Bob", null, "hi");
        // Idling delivers the posts. Sending to the band happens off the main looper, so the test
        // waits for all four messages.
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> band.messages.size() == 4);

        assertEquals(asList(asList(0, "Ann", "5551234567"), asList(1, "5551234567", "Meet at 7"),
                asList(2, "Mail", "subject"), asList(3, "Bob", "hi")), band.messages);
    }

    @Test
    public void silentRingerModeDropsTheQueueAndNoSavedAddressEndsTheConnect() throws Exception {
        // The service's private queue is read by reflection so the test can see when it has been
        // drained.
        List<?> queue = ReflectionHelpers.getField(startService(), "mNotificationList");
        AudioManager audio = app.getSystemService(AudioManager.class);
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        post(6, "Bob", null, "hi");
        shadowOf(Looper.getMainLooper()).idle();
        // With the ringer silent, the queue empties and the band service goes back to
        // WAITING_COMMAND.
        waitFor(() -> bandService.getStateRaw() == LanceBand2AndroidService.STATE.WAITING_COMMAND && queue.isEmpty());
        // The short sleep and second idle give any late send time to appear before the test
        // asserts that none did.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(band.messages.isEmpty());

        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        // With the ringer normal again but the band service disconnected, the queue still drains
        // and nothing reaches the band.
        bandService.disconnect();
        post(6, "Bob", null, "hi");
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(queue::isEmpty);
        assertTrue(queue.isEmpty());
        assertTrue(band.messages.isEmpty());
    }

    @Test
    public void bootCompletedStartsTheCheckService() throws Exception {
        // boot() from LBNotificationTest plays the boot broadcast. The default of true in
        // getBooleanExtra makes a missing extra fail the check just as a true value would.
        LBNotificationTest.boot();

        assertFalse(started(LB2NotificationCheckService.class).getBooleanExtra("PARAM_BY_ACTIVITY", true));
    }

    @Test
    public void restarterKeepsItsPeriodicWorkWhoseRunStartsTheCheckService() throws Exception {
        // Starting the check service once leaves exactly one unique work entry named RESTART2,
        // tagged with LB2CheckServiceRestarter's class name.
        startService();

        List<WorkInfo> work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("RESTART2").get();
        assertEquals(1, work.size());
        assertTrue(work.get(0).getTags().contains(LB2CheckServiceRestarter.class.getName()));
        // Running that work starts the check service again, this time not marked as started by the
        // activity.
        waitFor(() -> started(LB2NotificationCheckService.class) != null);
        assertFalse(started(LB2NotificationCheckService.class).getBooleanExtra("PARAM_BY_ACTIVITY", true));
    }
}
