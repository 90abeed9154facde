/*
 * Drives LanceBand2Android under Robolectric against SimulatedBand2, whose fields set what the
 * band reports and record what it is sent. setUp installs a fresh in-range band with Bluetooth on,
 * binds LanceBand2AndroidService to a Robolectric-built instance and creates the plugin. Tests
 * step its state machine with update(), run main-looper callbacks with idle(), and read results
 * through the plugin's getters. Each update() is one tick of the timeouts: a scan ends on the
 * 600th, and an unanswered command gives up by the 3600th. Saved preferences and started or
 * stopped services are read back through LBNotificationSaveData and Robolectric's shadows.
 */
package com.tordero.LB2UnityAndroidPluginModule;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.lanrovio.ycbtsdk.SimulatedBand2;
import com.lanrovio.ycbtsdk.YCBTClient;
import com.lanrovio.ycbtsdk.bean.ScanDeviceBean;
import com.tordero.LB2UnityAndroidPluginModule.LanceBand2AndroidService.STATE;
import com.tordero.LB2UnityAndroidPluginModule.Notification.LB2NotificationCheckService;
import com.tordero.LBUnityAndroidPluginModule.Notification.LBNotificationSaveData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class LanceBand2AndroidTest
{
    /**
     * The address the simulated band reports; connect and the saved-data checks use it.
     */
    private static final String MAC = "C1:02:03:04:05:06";

    private Activity activity;
    private SimulatedBand2 band;
    private LanceBand2Android lb;

    @Before
    public void setUp()
    {
        // Replacing the static band gives each test a fresh one, so settings, history and messages
        // from an earlier test do not carry over.
        band = SimulatedBand2.band = new SimulatedBand2();
        band.name = "LB2";
        band.mac = MAC;
        band.rssi = -60;
        band.inRange = true;
        // Bluetooth is on before the plugin exists, so its startup ticks can pass the Bluetooth
        // wait.
        bluetooth(true);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        LanceBand2AndroidService service = Robolectric.buildService(LanceBand2AndroidService.class).create().get();
        // Robolectric does not start services on bind by itself; this answers a bind for
        // LanceBand2AndroidService with the binder of the service built above.
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(activity, LanceBand2AndroidService.class), service.onBind(null));
        lb = new LanceBand2Android(activity);
        // Runs the service connection delivered through the main looper before any test step.
        idle();
    }

    private static void idle()
    {
        // Tests call this after each command so the band's replies, which arrive through the main
        // looper, reach the plugin.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void bluetooth(boolean on)
    {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
    }

    /**
     * Each call is one tick of the plugin's state machine; its timeouts count these ticks, not
     * clock time.
     */
    private void update(int times)
    {
        for (int i = 0; i < times; i++)
        {
            lb.update();
        }
    }

    private void ready()
    {
        // Two ticks take a new plugin from INIT through WAITING_BLUETOOTH_ENABLED to the state
        // where scanning and connecting are allowed.
        update(2);
    }

    private void connected()
    {
        ready();
        lb.connect(MAC);
        idle();
        // The commands in the tests below are accepted in this state.
        assertEquals(STATE.WAITING_COMMAND, lb.getStateRaw());
    }

    /** The class name of the service last started, draining the record. */
    private String lastStartedService()
    {
        String name = null;
        // getNextStartedService removes one intent per call, so the loop empties the record and
        // keeps the last name; tests call it once first to discard earlier starts.
        for (Intent i; (i = shadowOf(activity).getNextStartedService()) != null; )
        {
            name = i.getComponent().getClassName();
        }
        return name;
    }

    /**
     * Builds a raw HashMap from alternating keys and values; for example, record("heartStartTime",
     * "h0", "heartValue", 72) has two entries.
     */
    private static HashMap record(Object... keysAndValues)
    {
        HashMap map = new HashMap();
        for (int i = 0; i < keysAndValues.length; i += 2)
        {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private void history(int type, HashMap record)
    {
        // Stores a one-record list under the given history type; the band has no records for types
        // not set.
        band.history.put(type, new ArrayList<>(asList(record)));
    }

    @Test
    public void startRunsTheStateMachineToPreConnect()
    {
        assertEquals(STATE.INIT, lb.getStateRaw());
        lb.update();
        // The first tick leaves INIT and checks Bluetooth; the second, with it on, reaches state 4
        // with error 0.
        assertEquals(STATE.WAITING_BLUETOOTH_ENABLED, lb.getStateRaw());
        lb.update();
        assertEquals(4, lb.getState());
        assertEquals(0, lb.getError());
    }

    @Test
    public void scanListsTheBandInRangeUntilTheSdkTimeOut()
    {
        // A second band that the simulated scan also finds, with its own name and signal.
        band.others.add(new ScanDeviceBean("LB2b", "C9:08:07:06:05:04", -75));
        ready();
        assertTrue(lb.scanDevices(activity));
        assertEquals(STATE.SCANNING, lb.getStateRaw());
        idle();
        // Each entry reads "name,mac,rssi", the simulated band first and then the others.
        assertArrayEquals(new String[] {"LB2," + MAC + ",-60", "LB2b,C9:08:07:06:05:04,-75"}, lb.getDevices());
        // Six seconds of looper time let the SDK's scan time out, which returns the plugin to
        // PRE_CONNECT.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(STATE.PRE_CONNECT, lb.getStateRaw());
    }

    @Test
    public void connectSavesTheBandAndDisconnectDropsIt()
    {
        connected();
        assertEquals(MAC, lb.getMacAddr());
        // connect saves the address; a new LBNotificationSaveData reads it back from storage.
        assertEquals(MAC, new LBNotificationSaveData(activity, false).mMacAddr);
        assertTrue(lb.disconnect());
        // disconnect also stops the notification check service.
        assertEquals(LB2NotificationCheckService.class.getName(),
                shadowOf(activity.getApplication()).getNextStoppedService().getComponent().getClassName());
        assertEquals(STATE.PRE_CONNECT, lb.getStateRaw());
        assertTrue(YCBTClient.connectState() < 6);
        // The saved address is cleared to the empty string, so the band is no longer remembered.
        assertEquals("", new LBNotificationSaveData(activity, false).mMacAddr);
    }

    @Test
    public void historyReadsEachRecordType()
    {
        // Every history type is loaded before connecting. The plugin renames some keys in its
        // JSON: sportStep becomes stepValue, sportCalorie calorieValue, and sportDistance
        // disValue.
        history(1282, record("sportStartTime", "s0", "sportEndTime", "s1", "sportStep", 900, "sportCalorie", 40, "sportDistance", 700));
        history(1284, record("startTime", "t0", "endTime", "t1", "deepSleepCount", 2, "lightSleepCount", 3, "deepSleepTotal", 90,
                "lightSleepTotal", 200, "sleepData", new ArrayList<>(asList(record("sleepType", 241, "sleepLen", 30, "sleepStartTime", "t2")))));
        history(1286, record("heartStartTime", "h0", "heartValue", 72));
        history(1288, record("bloodStartTime", "b0", "bloodSBP", 120, "bloodDBP", 80));
        history(1289, record("startTime", "e0", "OOValue", 98, "tempIntValue", 36, "tempFloatValue", 5));
        connected();
        assertTrue(lb.readHistorySport());
        idle();
        // The JSON keeps the plugin's own field order, with endTime before startTime for sport,
        // not the map's order.
        assertEquals("[{\"endTime\":\"s1\",\"startTime\":\"s0\",\"stepValue\":900,\"calorieValue\":40,\"disValue\":700}]", lb.getHistorySportList());
        assertTrue(lb.readHistorySleep());
        idle();
        // Sleep keeps the SDK's key names and nests its segments as an array under sleepData.
        assertEquals("[{\"startTime\":\"t0\",\"endTime\":\"t1\",\"deepSleepCount\":2,\"lightSleepCount\":3,\"deepSleepTotal\":90,"
                + "\"lightSleepTotal\":200,\"sleepData\":[{\"sleepType\":241,\"sleepLen\":30,\"sleepStartTime\":\"t2\"}]}]", lb.getHistorySleepList());
        assertTrue(lb.readHistoryHeart());
        idle();
        // heartStartTime is reported as startTime.
        assertEquals("[{\"startTime\":\"h0\",\"heartValue\":72}]", lb.getHistoryHeartList());
        assertTrue(lb.readHistoryBP());
        idle();
        // bloodDBP becomes lowValue 80 and bloodSBP becomes highValue 120.
        assertEquals("[{\"startTime\":\"b0\",\"lowValue\":80,\"highValue\":120}]", lb.getHistoryBPList());
        assertTrue(lb.readHistoryEtc());
        idle();
        // OOValue becomes spo2Value, and the temperature keeps its integer and fraction parts
        // apart.
        assertEquals("[{\"startTime\":\"e0\",\"spo2Value\":98,\"tempIntValue\":36,\"tempFloatValue\":5}]", lb.getHistoryEtc());
    }

    @Test
    public void stepsAreRead()
    {
        band.nowStep = 4321;
        connected();
        assertTrue(lb.readStep());
        // readStep only reports that the request was accepted; the value is there after idle.
        idle();
        assertEquals(4321, lb.getStep());
    }

    @Test
    public void ecgTestReturnsEachSampleOnceAndEnds()
    {
        for (int i = 0; i < 25; i++)
        {
            // Samples 0, 3, ... 72, so the last of the 25 is 72.
            band.ecgSamples.add(i * 3);
        }
        band.ecgHRV.add(41.5f);
        band.ecgRR.add(812f);
        connected();
        assertTrue(lb.appEcgTestStart());
        idle();
        int[] samples = lb.getEcgData();
        assertEquals(25, samples.length);
        assertEquals(72, samples[24]);
        // getEcgData hands over what has arrived and clears it, so a second call returns an empty
        // array; getEcgRR works the same way.
        assertEquals(0, lb.getEcgData().length);
        assertArrayEquals(new float[] {41.5f}, lb.getEcgHRV(), 0f);
        assertArrayEquals(new float[] {812f}, lb.getEcgRR(), 0f);
        assertEquals(0, lb.getEcgRR().length);
        // The test keeps the plugin in PROCESSING_COMMAND until appEcgTestEnd, after which it
        // returns to WAITING_COMMAND.
        assertEquals(STATE.PROCESSING_COMMAND, lb.getStateRaw());
        assertTrue(lb.appEcgTestEnd());
        idle();
        assertEquals(STATE.WAITING_COMMAND, lb.getStateRaw());
    }

    @Test
    public void todaysWeatherReachesTheBandInItsOrder()
    {
        connected();
        assertTrue(lb.appTodayWeather("2024-05-01 09:00", "Sunny", "23", 1));
        idle();
        // The band receives the text first, then time, temperature and code, though the plugin's
        // parameters start with the time.
        assertEquals(asList("Sunny", "2024-05-01 09:00", "23", 1), band.settings.get("appTodayWeather"));
    }

    @Test
    public void deviceInfoIsRead()
    {
        band.deviceId = 7;
        band.deviceVersion = "1.20";
        band.deviceBatteryValue = 80;
        band.deviceBatteryState = 1;
        connected();
        assertTrue(lb.readDeviceInfo());
        idle();
        assertEquals("{\"deviceVersion\":\"1.20\",\"deviceId\":7,\"deviceBatteryState\":1,\"deviceBatteryValue\":80}", lb.getDeviceInfo());
    }

    @Test
    public void eachSettingReachesTheBandAndFactoryResetClearsThem()
    {
        connected();
        BooleanSupplier[] commands = {
                () -> lb.settingUserInfo(170, 65, 1, 30), () -> lb.settingGoal(8000, 300, 5, 22), () -> lb.settingHandWear(1),
                () -> lb.settingHeartMonitor(1, 10), () -> lb.settingBPMonitor(1, 30), () -> lb.settingBloodOxygenMonitor(true, 60),
                () -> lb.settingTempMonitor(true, 20), () -> lb.settingTempAlarm(true, 35, 38), () -> lb.settingFindPhone(1),
                () -> lb.settingRaiseScreen(1), () -> lb.settingUnit(0, 1, 0, 1), () -> lb.settingLanguage(2),
                () -> lb.settingHeartAlarm(1, 50, 150), () -> lb.settingDisplayBrightness(3)};
        for (BooleanSupplier command : commands)
        {
            // Each setting is answered (idle) before the next, since a command still being
            // processed blocks another.
            assertTrue(command.getAsBoolean());
            idle();
        }
        // TreeMap sorts the names so the string can be compared. The band records SDK names, some
        // unlike the plugin's: settingBloodOxygenMonitor arrives as settingBloodOxygenModeMonitor,
        // and settingTempAlarm as settingTemperatureAlarm.
        assertEquals("{settingBloodOxygenModeMonitor=[true, 60], settingDisplayBrightness=[3], settingFindPhone=[1], "
                + "settingGoal=[8000, 300, 5, 22], settingHandWear=[1], settingHeartAlarm=[1, 50, 150], settingHeartMonitor=[1, 10], "
                + "settingLanguage=[2], settingRaiseScreen=[1], settingTemperatureAlarm=[true, 35, 38], settingTemperatureMonitor=[true, 20], "
                + "settingUnit=[0, 1, 0, 1], settingUserInfo=[170, 65, 1, 30]}", new TreeMap<>(band.settings).toString());
        assertTrue(lb.settingRestoreFactory());
        idle();
        // Factory reset empties the band's settings and returns to WAITING_COMMAND.
        assertTrue(band.settings.isEmpty());
        assertEquals(STATE.WAITING_COMMAND, lb.getStateRaw());
    }

    @Test
    public void notificationMaskStartsAndStopsTheCheckService()
    {
        connected();
        // Discards services started while connecting.
        lastStartedService();
        // Mask 0x00C0 turns on phone and SMS alone, and with some app on, the check service
        // starts.
        assertTrue(lb.settingNotification(true, 0x00C0));
        LBNotificationSaveData data = new LBNotificationSaveData(activity, false);
        assertTrue(data.mIsPhone && data.mIsSMS);
        assertFalse(data.mIsGmail || data.mIsFacebook || data.mIsTwitter || data.mIsLine || data.mIsInstagram || data.mIsSkype || data.mIsOther);
        assertEquals(LB2NotificationCheckService.class.getName(), lastStartedService());
        // 0x8000 (Messenger) is not read, so nothing is left on and the service stops
        assertTrue(lb.settingNotification(true, 0x8000));
        assertEquals(LB2NotificationCheckService.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
        // 0x0020 turns a read flag on again, so the service starts again.
        assertTrue(lb.settingNotification(true, 0x0020));
        assertEquals(LB2NotificationCheckService.class.getName(), lastStartedService());
        // Disabling with every bit set clears the flags, for example Gmail, and stops the service.
        assertTrue(lb.settingNotification(false, 0xFFFF));
        assertFalse(new LBNotificationSaveData(activity, false).mIsGmail);
        assertEquals(LB2NotificationCheckService.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void messageIsShownOnTheBand()
    {
        connected();
        assertTrue(lb.sendMessageToDevice(LanceBand2Android.MESSAGE_TYPE_SMS, "Ann", "Hello"));
        idle();
        // MESSAGE_TYPE_SMS reaches the band as type 1, followed by sender and text.
        assertEquals(asList(asList(1, "Ann", "Hello")), band.messages);
    }

    @Test
    public void lockIsRefusedOnceLockedUntilReleased()
    {
        assertFalse(lb.isLocked());
        assertTrue(lb.setLock(true));
        // A second lock while held is refused; unlocking succeeds and frees it.
        assertFalse(lb.setLock(true));
        assertTrue(lb.isLocked());
        assertTrue(lb.setLock(false));
        assertFalse(lb.isLocked());
    }

    @Test
    public void debugLogSwitchesDebugOutput()
    {
        ShadowLog.clear();
        lb.setDebugLog(false);
        lb.getDevices();
        // getDevices serves here only as a call that logs under this tag when debugging is on.
        assertTrue(ShadowLog.getLogsForTag("LanceBand2AndroidService").isEmpty());
        lb.setDebugLog(true);
        lb.getDevices();
        assertFalse(ShadowLog.getLogsForTag("LanceBand2AndroidService").isEmpty());
    }

    @Test
    public void checkServiceIsStarted()
    {
        lastStartedService();
        // The check service starts without any band being connected.
        lb.startNotificationCheckService();
        assertEquals(LB2NotificationCheckService.class.getName(), lastStartedService());
    }

    @Test
    public void notificationTextIsSaved()
    {
        // The notification text and channel title and description are saved and read back from a
        // new LBNotificationSaveData.
        lb.setNotificationText("Band linked", "Band", "Keeps the band linked");
        LBNotificationSaveData data = new LBNotificationSaveData(activity, false);
        assertEquals("Band linked", data.mNotificationText);
        assertEquals("Band", data.mNotificationChannelTitle);
        assertEquals("Keeps the band linked", data.mNotificationChannelDesc);
    }

    @Test
    public void commandsAreRefusedOutsideWaitingCommand()
    {
        ready();
        // Before connecting, commands are refused.
        assertFalse(lb.readStep());
        lb.connect(MAC);
        idle();
        assertTrue(lb.readStep());
        // readStep's reply has not arrived without idle, so the next command is refused until it
        // has.
        assertFalse(lb.readHistorySport());
        idle();
        assertTrue(lb.readHistorySport());
    }

    @Test
    public void scanAndConnectTimeOutByUpdates()
    {
        ready();
        lb.scanDevices(activity);
        // 599 ticks still scan; the 600th ends the scan.
        update(599);
        assertEquals(STATE.SCANNING, lb.getStateRaw());
        lb.update();
        assertEquals(STATE.PRE_CONNECT, lb.getStateRaw());
        lb.connect(MAC);
        // Connecting is not cut off by ticks: 900 of them leave PRE_CONNECT with no error.
        update(900);
        assertEquals(STATE.PRE_CONNECT, lb.getStateRaw());
        assertEquals(0, lb.getError());
        // a late successful reply still connects
        idle();
        assertEquals(STATE.WAITING_COMMAND, lb.getStateRaw());
    }

    @Test
    public void unansweredCommandTimesOutAndDropsTheLink()
    {
        connected();
        assertTrue(lb.readStep());
        // Without idle, the reply never comes; by 3600 ticks the plugin sets error 8, returns to
        // PRE_CONNECT and drops the link.
        update(3600);
        assertEquals(8, lb.getError());
        assertEquals(STATE.PRE_CONNECT, lb.getStateRaw());
        assertTrue(YCBTClient.connectState() < 6);
        // The stale reply delivered now does not bring the plugin back to a connected state.
        idle();
        assertEquals(STATE.PRE_CONNECT, lb.getStateRaw());
    }

    @Test
    public void bluetoothOffWaitsAndAsksToEnable()
    {
        ready();
        bluetooth(false);
        // With Bluetooth off, one tick returns to WAITING_BLUETOOTH_ENABLED; scanning is refused,
        // sets error 1 and asks the system to enable Bluetooth.
        lb.update();
        assertEquals(STATE.WAITING_BLUETOOTH_ENABLED, lb.getStateRaw());
        assertFalse(lb.scanDevices(activity));
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(activity.getApplication()).getNextStartedActivity().getAction());
        assertEquals(1, lb.getError());
        bluetooth(true);
        // Once Bluetooth is back on, one tick returns to PRE_CONNECT and clears the error.
        lb.update();
        assertEquals(STATE.PRE_CONNECT, lb.getStateRaw());
        assertEquals(0, lb.getError());
    }

    @Test
    public void failedConnectReportsDeviceNotFound()
    {
        // Out of range, the connect fails: the plugin stays in PRE_CONNECT with error 4.
        band.inRange = false;
        ready();
        lb.connect(MAC);
        idle();
        assertEquals(STATE.PRE_CONNECT, lb.getStateRaw());
        assertEquals(4, lb.getError());
    }

    @Test
    public void bandLeavingRangeDisconnects()
    {
        connected();
        band.inRange = false;
        // Two seconds of looper time let the lost link be noticed, giving PRE_CONNECT and error 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(STATE.PRE_CONNECT, lb.getStateRaw());
        assertEquals(2, lb.getError());
    }
}
