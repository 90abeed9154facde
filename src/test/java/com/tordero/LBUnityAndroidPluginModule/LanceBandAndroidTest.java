/*
 * Drives LanceBandAndroid against SimulatedBand.band through a LanceBandAndroidService whose
 * binder is registered for binds. It covers the state machine: waiting for Bluetooth, pre-connect,
 * scanning, connecting, and waiting for or processing a command. It also covers the error codes
 * that getError reports once, and each read and write command with its JSON result. Commands are
 * accepted in WAITING_COMMAND and complete when the main looper is idled. update() is the tick
 * whose call count times out scans, connects and commands. Helpers parse the JSON strings with
 * Gson and drain the services the activity's application started.
 */
package com.tordero.LBUnityAndroidPluginModule;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Looper;
import android.os.Vibrator;

import com.evmero.protocol.SimulatedBand;
import com.evmero.protocol.model.datas.BpData;
import com.evmero.protocol.model.datas.HeartData;
import com.evmero.protocol.model.datas.OriginData;
import com.evmero.protocol.model.datas.SleepData;
import com.evmero.protocol.model.datas.TimeData;
import com.evmero.protocol.model.enums.EBPDetectStatus;
import com.evmero.protocol.model.enums.EFunctionStatus;
import com.evmero.protocol.model.enums.EHeartStatus;
import com.evmero.protocol.model.enums.ELanguage;
import com.evmero.protocol.model.enums.ESocailMsg;
import com.evmero.protocol.model.settings.ContentSetting;
import com.google.gson.JsonArray;
import com.inuker.bluetooth.library.search.SearchResult;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tordero.LBUnityAndroidPluginModule.LanceBandAndroidService.STATE;
import com.tordero.LBUnityAndroidPluginModule.Notification.LBNotificationCheckService;
import com.tordero.LBUnityAndroidPluginModule.Notification.LBNotificationSaveData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LanceBandAndroidTest
{
    /**
     * Used both as the band's address and in every connect call.
     */
    private static final String MAC = "D1:02:03:04:05:06";

    private Activity activity;
    private SimulatedBand band;
    private LanceBandAndroid lb;

    @Before
    public void setUp()
    {
        // The band fields set here are defaults that each test adjusts before connecting.
        band = SimulatedBand.band = new SimulatedBand();
        band.name = "LB1";
        band.address = MAC;
        band.rssi = -55;
        band.inRange = true;
        // Bluetooth is on before LanceBandAndroid is built, yet the first state is still
        // WAITING_BLUETOOTH_ENABLED until update runs.
        bluetooth(true);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        LanceBandAndroidService service = Robolectric.buildService(LanceBandAndroidService.class).create().get();
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(activity, LanceBandAndroidService.class), service.onBind(null));
        lb = new LanceBandAndroid(activity);
        idle();
    }

    private static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(int seconds)
    {
        // Advances main-looper time so that delayed work is delivered, as the heart and blood
        // pressure tests need.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static void bluetooth(boolean on)
    {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
    }

    private void update(int times)
    {
        // One update per call, so a test can stop exactly one tick short of a timeout.
        for (int i = 0; i < times; i++)
        {
            lb.update();
        }
    }

    private void connected()
    {
        // One update moves from WAITING_BLUETOOTH_ENABLED to PRE_CONNECT, which connect needs.
        // Idling lets the connect finish.
        lb.update();
        lb.connect(MAC);
        idle();
        assertEquals(STATE.WAITING_COMMAND, lb.getStateRaw());
    }

    private void addOriginDay(int... steps)
    {
        // Each call appends one stored day with one OriginData per step value.
        ArrayList<OriginData> day = new ArrayList<>();
        for (int step : steps)
        {
            OriginData data = new OriginData();
            data.setStepValue(step);
            day.add(data);
        }
        band.originDays.add(day);
    }

    private static List<Integer> ints(String json, String key)
    {
        // Collects one integer field from each object of a JSON array, in order.
        List<Integer> values = new ArrayList<>();
        for (Object o : JsonParser.parseString(json).getAsJsonArray())
        {
            values.add(((JsonObject) o).get(key).getAsInt());
        }
        return values;
    }

    private static JsonObject object(String json)
    {
        return JsonParser.parseString(json).getAsJsonObject();
    }

    /** Each key of expected reaches the list's first object with its value. */
    private static void assertFirstHolds(String expected, String jsonArray)
    {
        JsonObject first = JsonParser.parseString(jsonArray).getAsJsonArray().get(0).getAsJsonObject();
        // Only keys named in expected are compared, so other fields of the first object are
        // ignored. A key missing from that object becomes a JSON null and fails the check.
        JsonObject fields = new JsonObject();
        for (String key : object(expected).keySet())
        {
            fields.add(key, first.get(key));
        }
        assertEquals(object(expected), fields);
    }

    private List<String> startedServices()
    {
        // Drains the queue of started services. A call whose result is discarded empties it before
        // a step whose starts are counted.
        List<String> names = new ArrayList<>();
        for (Intent i; (i = shadowOf(activity.getApplication()).getNextStartedService()) != null; )
        {
            names.add(i.getComponent().getClassName());
        }
        return names;
    }

    @Test
    public void startsWaitingForBluetoothAndReportsErrorsOnce()
    {
        // getState gives the ordinal, while getStateRaw gives the enum.
        assertEquals(STATE.WAITING_BLUETOOTH_ENABLED.ordinal(), lb.getState());
        bluetooth(false);
        lb.update();
        assertEquals(STATE.WAITING_BLUETOOTH_ENABLED, lb.getStateRaw());
        assertEquals(0x01, lb.getError());
        // The code is returned once, and the next read gives 0.
        assertEquals(0, lb.getError());
        bluetooth(true);
        lb.update();
        assertEquals(STATE.PRE_CONNECT, lb.getStateRaw());
        assertEquals(0, lb.getError());
    }

    @Test
    public void scanAsksForLocationAndListsTheBandInRange()
    {
        // An entry in band.others is listed after the band itself.
        band.others.add(new SearchResult("LB1b", "D9:08:07:06:05:04", -80));
        lb.update();
        assertTrue(lb.scanDevices(activity));
        // Scanning asks the activity for ACCESS_FINE_LOCATION.
        assertTrue(asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        assertEquals(STATE.SCANNING, lb.getStateRaw());
        idle();
        assertEquals(STATE.PRE_CONNECT, lb.getStateRaw());
        // Each entry joins name, address and RSSI with commas.
        assertArrayEquals(new String[]{"LB1," + MAC + ",-55", "LB1b,D9:08:07:06:05:04,-80"}, lb.getDevices());
    }

    @Test
    public void connectConfirmsPasswordTakesTheFeatureReportAndDisconnects()
    {
        band.featurePacket1 = new byte[20];
        band.featurePacket1[19] = 1;
        band.featurePacket2 = new byte[20];
        band.featurePacket2[2] = 1; // the band keeps one day
        band.featurePacket2[19] = 2;
        // Two days are stored, but only the first day's 10 steps come back.
        addOriginDay(10);
        addOriginDay(20);
        connected();
        assertEquals(MAC, lb.getMacAddr());
        // Connecting saves the address in LBNotificationSaveData, and disconnecting leaves an
        // empty string there.
        assertEquals(MAC, new LBNotificationSaveData(activity, false).mMacAddr);

        assertTrue(lb.readOriginDataAll());
        idle();
        assertEquals(asList(10), ints(lb.getOriginDataList(), "stepValue"));

        assertTrue(lb.disconnect());
        assertEquals(STATE.PRE_CONNECT, lb.getStateRaw());
        assertEquals("", new LBNotificationSaveData(activity, false).mMacAddr);
        // After disconnecting, commands are refused.
        assertFalse(lb.readStep());
    }

    @Test
    public void originDataReadsAllDaysOrOneWithProgress()
    {
        addOriginDay(1, 2);
        addOriginDay(3);
        addOriginDay(4);
        addOriginDay(5);
        // The first record sets every field the JSON must carry through.
        OriginData full = band.originDays.get(0).get(0);
        full.setAllPackage(288);
        full.setPackageNumber(7);
        full.setSportValue(310);
        full.setHighValue(128);
        full.setLowValue(84);
        full.setWear(1);
        full.setTempOne(36);
        full.setTempTwo(6);
        full.setCalValue(12.5);
        full.setDisValue(0.75);
        full.setCalcType(2);
        connected();
        assertTrue(lb.readOriginDataAll());
        // The command stays in PROCESSING_COMMAND until the looper runs its answers.
        assertEquals(STATE.PROCESSING_COMMAND, lb.getStateRaw());
        idle();
        assertEquals(STATE.WAITING_COMMAND, lb.getStateRaw());
        // Of the four stored days, the full read returns the steps of the first three: 1, 2, 3 and
        // 4.
        assertEquals(asList(1, 2, 3, 4), ints(lb.getOriginDataList(), "stepValue"));
        assertFirstHolds("{allPackage:288,packageNumber:7,sportValue:310,highValue:128,lowValue:84,wear:1,"
                + "tempOne:36,tempTwo:6,calValue:12.5,disValue:0.75,calcType:2}", lb.getOriginDataList());
        assertEquals(100f, lb.getProgress(), 0.01f);

        // With the arguments (0, 2) only step value 2 comes back, from the first stored day.
        assertTrue(lb.readOriginDataSingleDay(0, 2));
        idle();
        assertEquals(asList(2), ints(lb.getOriginDataList(), "stepValue"));
    }

    @Test
    public void sleepDataReadsAllDaysOrOne()
    {
        // Two days of 400 and 300 minutes, with every field set on the first.
        for (int minutes : new int[]{400, 300})
        {
            SleepData sleep = new SleepData();
            sleep.setAllSleepTime(minutes);
            band.sleepDays.add(new ArrayList<>(asList(sleep)));
        }
        SleepData full = band.sleepDays.get(0).get(0);
        full.setCali_flag(2);
        full.setSleepQulity(85);
        full.setWakeCount(3);
        full.setDeepSleepTime(150);
        full.setLowSleepTime(210);
        full.setSleepLine("0122321");
        full.setSleepDown(new TimeData(2026, 12, 16, 23, 5, 0));
        full.setSleepUp(new TimeData(2026, 12, 17, 6, 45, 30));
        connected();
        assertTrue(lb.readSleepDataAll());
        idle();
        assertEquals(asList(400, 300), ints(lb.getSleepDataList(), "allSleepTime"));
        assertFirstHolds("{cali_flag:2,sleepQulity:85,wakeCount:3,deepSleepTime:150,lowSleepTime:210,sleepLine:'0122321',"
                + "sleepDown:{year:2026,month:12,day:16,hour:23,minute:5,second:0},"
                + "sleepUp:{year:2026,month:12,day:17,hour:6,minute:45,second:30}}", lb.getSleepDataList());
        // Index 1 picks the second stored day, the one with 300 minutes.
        assertTrue(lb.readSleepDataSingleDay(1));
        idle();
        assertEquals(STATE.WAITING_COMMAND, lb.getStateRaw());
        assertEquals(asList(300), ints(lb.getSleepDataList(), "allSleepTime"));
    }

    @Test
    public void stepsAndBatteryAreRead()
    {
        band.step = 1234;
        band.batteryLevel = 3;
        connected();
        assertTrue(lb.readStep());
        idle();
        assertEquals(1234, lb.getStep());
        assertTrue(lb.readBatteryLevel());
        idle();
        assertEquals(3, lb.getBatteryLevel());
    }

    @Test
    public void heartDetectionStreamsDrainsAndStops()
    {
        // Three readings are queued, but the first idle delivers only 70.
        for (int rate : new int[]{70, 72, 75})
        {
            band.heartReadings.add(new HeartData(EHeartStatus.STATE_HEART_NORMAL, rate));
        }
        connected();
        assertTrue(lb.startDetectHeart());
        idle();
        assertEquals(asList(70), ints(lb.getHeartDataList(), "data"));
        // Reading the list drains it, so a second call right after gives an empty array.
        assertEquals("[]", lb.getHeartDataList());
        // While heart detection runs, other commands are refused.
        assertFalse(lb.readStep());
        idleFor(1);
        assertTrue(lb.stopDetectHeart());
        assertEquals(STATE.WAITING_COMMAND, lb.getStateRaw());
        // 72 arrives after the stop, within five seconds of looper time, and 75 never does.
        idleFor(5);
        assertEquals(asList(72), ints(lb.getHeartDataList(), "data"));
    }

    @Test
    public void bloodPressureDetectionStreamsAndDrains()
    {
        band.bpReadings.add(new BpData(EBPDetectStatus.STATE_BP_NORMAL, 50, 0, 0, true));
        band.bpReadings.add(new BpData(EBPDetectStatus.STATE_BP_NORMAL, 100, 121, 79, true));
        connected();
        assertTrue(lb.startDetectBP());
        // Both readings arrive within one second of looper time, the first with highPressure 0.
        idleFor(1);
        assertEquals(asList(0, 121), ints(lb.getBPDataList(), "highPressure"));
        assertEquals("[]", lb.getBPDataList());
        assertTrue(lb.stopDetectBP());
        // A second stop is refused once detection has ended.
        assertFalse(lb.stopDetectBP());
    }

    @Test
    public void personInfoAndLanguageAreWritten()
    {
        connected();
        // The band's person info gets 175 stature, 68 weight and 30 age.
        assertTrue(lb.writePersonInfo(true, 30, 175, 68, 8000));
        idle();
        assertEquals(175, band.personInfo.getStature());
        assertEquals(68, band.personInfo.getWeight());
        assertEquals(30, band.personInfo.getAge());
        // The language is passed as the ELanguage ordinal.
        assertTrue(lb.writeLanguage(ELanguage.JAPANESE.ordinal()));
        idle();
        assertEquals(ELanguage.JAPANESE, band.language);
    }

    @Test
    public void customSettingIsWrittenAndReadBackAfterAFailedRead()
    {
        connected();
        // The first read fails and leaves error 0x20.
        assertTrue(lb.readCustomSettingData());
        idle();
        assertEquals(0x20, lb.getError());
        // The setting is a JSON object whose values are booleans or EFunctionStatus names.
        assertTrue(lb.writeCustomSetting("{\"is24Hour\":true,\"isOpenAutoHeartDetect\":true,\"isOpenFindPhoneUI\":\"SUPPORT_CLOSE\","
                + "\"isOpenStopWatch\":\"SUPPORT_OPEN\",\"isOpenSpo2hLowRemind\":\"UNSUPPORT\",\"isOpenWearDetectSkin\":\"UNSUPPORT\","
                + "\"isOpenAutoInCall\":\"SUPPORT_OPEN\"}"));
        idle();
        assertTrue(band.customSetting.is24Hour());
        assertTrue(lb.readCustomSettingData());
        idle();
        JsonObject data = object(lb.getCustomSettingData());
        assertEquals("READ_SUCCESS", data.get("status").getAsString());
        // The read-back keys differ from the written ones, and the written true comes back as
        // SUPPORT_OPEN.
        assertEquals("SUPPORT_OPEN", data.get("autoHeartDetect").getAsString());
        assertEquals("SUPPORT_OPEN", data.get("secondsWatch").getAsString());
        assertEquals(0, lb.getError());
    }

    @Test
    public void socialMessageSettingStartsAndStopsTheCheckService()
    {
        connected();
        // Clears the services started while connecting.
        startedServices();
        assertTrue(lb.writeSettingSocialMsg("{\"phone\":\"SUPPORT_OPEN\",\"msg\":\"SUPPORT_CLOSE\"}"));
        idle();
        assertEquals(EFunctionStatus.SUPPORT_OPEN, band.socialMsg.getPhone());
        // Turning phone messages on starts LBNotificationCheckService and saves mIsPhone.
        assertEquals(asList(LBNotificationCheckService.class.getName()), startedServices());
        assertTrue(new LBNotificationSaveData(activity, false).mIsPhone);

        // The band's phone switch is turned off directly, and reading it back stops the check
        // service.
        band.socialMsg.setPhone(EFunctionStatus.SUPPORT_CLOSE);
        assertTrue(lb.readSettingSocialMsg());
        idle();
        assertEquals("SUPPORT_CLOSE", object(lb.getSettingSocialMsg()).get("phone").getAsString());
        assertEquals(LBNotificationCheckService.class.getName(),
                shadowOf(activity.getApplication()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void socialMessageContentIsShownByKind()
    {
        connected();
        // Kind 99 matches no listed type and becomes ESocailMsg.OTHER with no phone number. Both
        // writes are accepted without idling between them.
        assertTrue(lb.writeSocialMsgContent(ESocailMsg.SMS.getValue(), "Ann", "0123", "See you"));
        assertTrue(lb.writeSocialMsgContent(99, "App", "short", "Full text"));
        idle();
        ContentSetting sms = band.messages.get(0);
        assertEquals(asList(ESocailMsg.SMS, "Ann", "0123", "See you"),
                asList(sms.getType(), sms.getContactInfo(), sms.getPhoneNumber(), sms.getContent()));
        ContentSetting other = band.messages.get(1);
        assertEquals(asList(ESocailMsg.OTHER, "App", null, "Full text"),
                asList(other.getType(), other.getContactInfo(), other.getPhoneNumber(), other.getContent()));
    }

    @Test
    public void nightTurnWristIsWrittenAndReadBack()
    {
        connected();
        // Only the hours of the start and end times are given. The read back reports them under
        // its own keys.
        assertTrue(lb.writeNightTurnWristSetting("{\"isOpen\":true,\"startTime\":{\"hour\":22},\"endTime\":{\"hour\":7},\"level\":3}"));
        idle();
        assertEquals(3, band.nightTurnWrist.getLevel());
        assertTrue(lb.readNightTurnWristData());
        idle();
        JsonObject data = object(lb.getNightTurnWristData());
        assertEquals("READ_SUCCESS", data.get("OprateStauts").getAsString());
        assertTrue(data.get("nightTureWirsteStatusOpen").getAsBoolean());
        assertEquals(3, data.get("level").getAsInt());
        assertEquals(22, data.getAsJsonObject("startTime").get("hour").getAsInt());
    }

    @Test
    public void screenStyleIsWrittenAndRead()
    {
        connected();
        assertTrue(lb.writeScreenStyle(2));
        idle();
        assertEquals(2, band.screenStyle);
        // getScreenStyle returns the written value right after the write, and readScreenStyle then
        // fetches the band's new value 4.
        assertEquals(2, lb.getScreenStyle());
        band.screenStyle = 4;
        assertTrue(lb.readScreenStyle());
        idle();
        assertEquals(4, lb.getScreenStyle());
    }

    @Test
    public void clearDeviceDataEmptiesTheBand()
    {
        addOriginDay(5);
        connected();
        // Clearing data returns to PRE_CONNECT before the looper runs, and the band's days are
        // gone once it does.
        assertTrue(lb.clearDeviceData());
        assertEquals(STATE.PRE_CONNECT, lb.getStateRaw());
        idle();
        assertTrue(band.originDays.isEmpty());
    }

    @Test
    public void bandLookingForThePhoneMakesItVibrate()
    {
        // the phone's default alarm sound, which Robolectric lacks
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)),
                new ShadowMediaPlayer.MediaInfo());
        connected();
        // The band's find-phone signal makes the phone vibrate.
        band.lookForPhone();
        idle();
        assertTrue(shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
    }

    @Test
    public void lockIsTakenOnceAndReleased()
    {
        assertTrue(lb.setLock(true));
        // The lock can be taken only when free, so a second take fails until setLock(false).
        assertFalse(lb.setLock(true));
        assertTrue(lb.isLocked());
        assertTrue(lb.setLock(false));
        assertFalse(lb.isLocked());
    }

    @Test
    public void offhookOrIdleReachesTheBandOnlyWhileConnected()
    {
        // Before a connection, nothing reaches the band.
        lb.offhookOrIdlePhone();
        idle();
        assertEquals(0, band.offhookOrIdleCount);
        connected();
        lb.offhookOrIdlePhone();
        idle();
        assertEquals(1, band.offhookOrIdleCount);
    }

    @Test
    public void checkServiceIsStartedAndNotificationTextSaved()
    {
        startedServices();
        // The check service starts without any connection.
        lb.startNotificationCheckService();
        assertEquals(asList(LBNotificationCheckService.class.getName()), startedServices());
        // The three strings go to the saved notification text, channel title and channel
        // description, in argument order.
        lb.setNotificationText("Watching", "Band", "Forwards notifications");
        LBNotificationSaveData saved = new LBNotificationSaveData(activity, false);
        assertEquals(asList("Watching", "Band", "Forwards notifications"),
                asList(saved.mNotificationText, saved.mNotificationChannelTitle, saved.mNotificationChannelDesc));
    }

    @Test
    public void commandsAreRefusedOutsideWaitingCommand()
    {
        // Commands are refused before a connection, and connect is ignored while waiting for
        // Bluetooth.
        assertFalse(lb.readStep());
        lb.connect(MAC);
        idle();
        assertEquals(STATE.WAITING_BLUETOOTH_ENABLED, lb.getStateRaw());
        assertFalse(lb.disconnect());
        connected();
        // Scanning is refused once connected.
        assertFalse(lb.scanDevices(activity));
        assertTrue(lb.readBatteryLevel());
        // After one command is accepted, the next is refused while the first is still processing.
        // getCustomSettingData is null before any read.
        assertFalse(lb.readStep());
        assertNull(lb.getCustomSettingData());
    }

    @Test
    public void updateTimesOutScanningConnectingAndCommands()
    {
        lb.update();
        assertTrue(lb.scanDevices(activity));
        // 599 updates keep the scan running, and the 600th ends it in WAITING_BLUETOOTH_ENABLED.
        update(599);
        assertEquals(STATE.SCANNING, lb.getStateRaw());
        lb.update();
        assertEquals(STATE.WAITING_BLUETOOTH_ENABLED, lb.getStateRaw());
        // One update returns to PRE_CONNECT so connect is accepted, and 1200 updates then time out
        // the connect.
        lb.update();
        lb.connect(MAC);
        update(1199);
        assertEquals(STATE.CONNECTING, lb.getStateRaw());
        lb.update();
        assertEquals(STATE.WAITING_BLUETOOTH_ENABLED, lb.getStateRaw());
        idle(); // the late answers still connect
        assertEquals(STATE.WAITING_COMMAND, lb.getStateRaw());
        assertTrue(lb.readStep());
        // The step read is never idled, so 18000 updates time it out back to WAITING_COMMAND with
        // error 0x80.
        update(17999);
        assertEquals(STATE.PROCESSING_COMMAND, lb.getStateRaw());
        lb.update();
        assertEquals(STATE.WAITING_COMMAND, lb.getStateRaw());
        assertEquals(0x80, lb.getError());
    }

    @Test
    public void bluetoothTurnedOffWhileConnectedWaitsForItAgain()
    {
        connected();
        bluetooth(false);
        // A STATE_OFF broadcast while connected gives WAITING_BLUETOOTH_ENABLED and 0x02. The next
        // update with Bluetooth still off reports 0x01.
        activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        idle();
        assertEquals(STATE.WAITING_BLUETOOTH_ENABLED, lb.getStateRaw());
        assertEquals(0x02, lb.getError());
        lb.update();
        assertEquals(0x01, lb.getError());
        bluetooth(true);
        // Once Bluetooth is back, connecting works again.
        connected();
    }

    @Test
    public void wrongPasswordDropsTheLink()
    {
        // With band.password set to 1234, the connect ends in PRE_CONNECT with 0x02 and commands
        // are refused.
        band.password = "1234";
        lb.update();
        lb.connect(MAC);
        idle();
        assertEquals(STATE.PRE_CONNECT, lb.getStateRaw());
        assertEquals(0x02, lb.getError());
        assertFalse(lb.readStep());
    }

    @Test
    public void bandLeavingRangeDisconnectsAndIsThenNotFound()
    {
        connected();
        // Leaving range while connected gives PRE_CONNECT with 0x02. A later connect to the
        // out-of-range band reports 0x08.
        band.goOutOfRange();
        idle();
        assertEquals(STATE.PRE_CONNECT, lb.getStateRaw());
        assertEquals(0x02, lb.getError());
        lb.connect(MAC);
        idle();
        assertEquals(STATE.PRE_CONNECT, lb.getStateRaw());
        assertEquals(0x08, lb.getError());
    }
}
