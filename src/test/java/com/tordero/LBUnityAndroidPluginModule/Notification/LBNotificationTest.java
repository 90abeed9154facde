/*
 * Robolectric tests that drive LBNotificationCheckService against a SimulatedBand and check what
 * reaches the band. setUp resets the framework singletons and publishes the band through the
 * static SimulatedBand.band field. It then builds LanceBandAndroidService and wires its binder so
 * binding to that component returns this instance. Each test saves notification toggles, starts
 * the check service and feeds it one kind of event: a listener post, a call state, an SMS
 * broadcast, a local broadcast, a boot or a periodic work run. It then waits for the queue to
 * drain and inspects band.messages or the service state.
 */
package com.tordero.LBUnityAndroidPluginModule.Notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.provider.ContactsContract;
import android.service.notification.NotificationListenerService.Ranking;
import android.service.notification.NotificationListenerService.RankingMap;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.evmero.protocol.SimulatedBand;
import com.evmero.protocol.model.enums.ESocailMsg;
import com.evmero.protocol.model.settings.ContentSetting;
import com.tordero.LB2UnityAndroidPluginModule.LanceBand2AndroidService;
import com.tordero.LB2UnityAndroidPluginModule.Notification.LB2NotificationCheckService;
import com.tordero.LBUnityAndroidPluginModule.LanceBandAndroidService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.HexFormat;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The runner simulates the Android framework, whose main Looper does not run by itself, so the
 * tests advance it with shadowOf(Looper.getMainLooper()).idle() or idleFor.
 */
@RunWith(RobolectricTestRunner.class)
public class LBNotificationTest {
    /**
     * The band's address and the saved settings both use this value, so the check service looks
     * for the address the band answers to.
     */
    private static final String MAC = "D1:02:03:04:05:06";
    // SMS-DELIVER from +15551234567, 7-bit text "Meet at 7"
    private static final String PDU = "00040B915155214365F700005201713100000009CD72990E0AD34137";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new test instance per test method, so each test gets an empty band and message
     * list.
     */
    private final SimulatedBand band = new SimulatedBand();
    private LanceBandAndroidService bandService;

    /** Android's start of the app: fresh singletons, WorkManager from its manifest entry, Bluetooth on. */
    public static void startApp() {
        // These static singletons would otherwise outlive the previous test's Application, so they
        // are cleared before anything asks for an instance again.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(AppInitializer.class, "sInstance", null);
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDefaultInstance", null);
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDelegatedInstance", null);
        // Setting up InitializationProvider runs the androidx.startup initializers from the
        // manifest, which creates WorkManager afresh; this must come after sInstance and the
        // WorkManager fields are nulled.
        Robolectric.setupContentProvider(InitializationProvider.class);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // These grants let the notification paths read contacts, phone state, call logs and
        // incoming SMS without a permission failure.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG, Manifest.permission.RECEIVE_SMS);
    }

    /** Runs the main Looper until done holds, for at most 10 s. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds: each advances simulated time 20 ms and sleeps 20 ms of real time so
        // background threads progress. On timeout it returns quietly, and the caller's assertions
        // report the failure.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /**
     * Sends a local "NOTIFICATION" broadcast with KIND, TITLE, PHONE_NUMBER and TEXT extras;
     * receivers get it only once the main Looper is idled, so callers idle right after.
     */
    public static void post(int kind, String title, String phoneNumber, String text) {
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(new Intent("NOTIFICATION")
                .putExtra("KIND", kind).putExtra("TITLE", title).putExtra("PHONE_NUMBER", phoneNumber).putExtra("TEXT", text));
    }

    /** Delivers BOOT_COMPLETED to each receiver the manifest declares for it, as the system does. */
    public static void boot() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_BOOT_COMPLETED);
        // The receiver list comes from the manifest; each receiver is made with its no-argument
        // constructor, and onReceive is called directly on the test thread.
        for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).getConstructor().newInstance()).onReceive(app, intent);
        }
    }

    /** The intent that started the service, or null. */
    public static Intent started(Class<?> service) {
        // Returns the first recorded start whose component class name matches the service class.
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
            if (service.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    @Before
    public void setUp() {
        // startApp runs first so the services below see the fresh WorkManager,
        // LocalBroadcastManager and Bluetooth state.
        startApp();
        band.address = MAC;
        band.inRange = true;
        SimulatedBand.band = band;
        bandService = Robolectric.buildService(LanceBandAndroidService.class).create().get();
        // Any bindService call for LanceBandAndroidService now gets this bandService's binder, so
        // the check service talks to the instance the tests query with getStateRaw.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, LanceBandAndroidService.class), bandService.onBind(null));
    }

    /**
     * Writes a LanceBand 1 settings record for mac. Phone, sms, twitter and other fill positions
     * 1, 2, 4 and 9 of set; every other position is false.
     */
    private void save(String mac, boolean phone, boolean sms, boolean twitter, boolean other) {
        LBNotificationSaveData data = new LBNotificationSaveData(app, false);
        data.setDeviceKind(LBNotificationSaveData.DEVICE_KIND_LANCEBAND1);
        data.mMacAddr = mac;
        data.set(phone, sms, false, twitter, false, false, false, false, other);
        data.save(true);
    }

    private LBNotificationCheckService startService() {
        // PARAM_BY_ACTIVITY is true here, while boot and the periodic restart are expected to
        // start the service with it false. startCommand passes flags 0 and start id 1.
        Intent intent = new Intent(app, LBNotificationCheckService.class).putExtra("PARAM_BY_ACTIVITY", true);
        return Robolectric.buildService(LBNotificationCheckService.class, intent).create().startCommand(0, 1).get();
    }

    /** Waits until the band is linked and the service's queue is handled, then lets the last answers arrive. */
    private void sendAll(LBNotificationCheckService service) throws InterruptedException {
        // Done means the band service is back to WAITING_COMMAND and the queue is empty. The extra
        // sleep and idle let the band's final replies reach the service before assertions.
        waitFor(() -> bandService.getStateRaw() == LanceBandAndroidService.STATE.WAITING_COMMAND
                && service.mNotificationList.isEmpty());
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static StatusBarNotification posted(String packageName, int flags, String title) {
        // Every notification uses channel "c" and id 1, and its text is "text of " plus the title;
        // the Bob test checks that text.
        Notification notification = new Notification.Builder(RuntimeEnvironment.getApplication(), "c")
                .setContentTitle(title).setContentText("text of " + title).build();
        notification.flags |= flags;
        return new StatusBarNotification(packageName, packageName, 1, null, 0, 0, notification, Process.myUserHandle(), null, 0);
    }

    @Test
    public void listenerForwardsOnlyAlertingNotificationsOfSwitchedOnApps() throws Exception {
        // Only the twitter and other toggles are on; phone and sms stay off.
        save(MAC, false, false, true, true);
        LBNotificationCheckService service = startService();
        LBNotificationListenerService listener = Robolectric.buildService(LBNotificationListenerService.class).create().get();
        // For any key, this map fills the ranking with an IMPORTANCE_LOW channel, so a post handed
        // this map counts as not alerting.
        RankingMap muted = new RankingMap(new Ranking[0]) {
            @Override
            public boolean getRanking(String key, Ranking out) {
                ReflectionHelpers.setField(out, "mChannel", new NotificationChannel("c", "c", NotificationManager.IMPORTANCE_LOW));
                return true;
            }
        };

        // Of the five posts (an ongoing event, a low-importance one, a Facebook one, one from the
        // phone app, and a plain Twitter one), only the last is expected at the band.
        listener.onNotificationPosted(posted("com.twitter.android", Notification.FLAG_ONGOING_EVENT, "ongoing"));
        listener.onNotificationPosted(posted("com.twitter.android", 0, "silent"), muted);
        listener.onNotificationPosted(posted("com.facebook.katana", 0, "facebook off"));
        listener.onNotificationPosted(posted("com.android.phone", 0, "phone app"));
        listener.onNotificationPosted(posted("com.twitter.android", 0, "Bob"));
        sendAll(service);

        assertEquals(1, band.messages.size());
        ContentSetting message = band.messages.get(0);
        assertEquals(ESocailMsg.TWITTER, message.getType());
        assertEquals("Bob", message.getContactInfo());
        assertEquals("text of Bob", message.getContent());
    }

    /** The phone's contacts: one row, its number written with dashes. */
    public static class Contacts extends ContentProvider {
        /**
         * An in-memory SQLite database; its table and column names follow ContactsContract's data
         * columns.
         */
        private final SQLiteDatabase db = SQLiteDatabase.create(null);

        @Override
        public boolean onCreate() {
            db.execSQL("CREATE TABLE data (display_name TEXT, data1 TEXT)");
            db.execSQL("INSERT INTO data VALUES (?, ?)", new Object[] {"Ann Lee", "555-123-4567"});
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The Uri is ignored; the caller's projection, selection and arguments go straight to
            // SQLite.
            return db.query("data", projection, selection, args, null, null, order);
        }

        @Override
        public String getType(Uri uri) { return null; }

        @Override
        public Uri insert(Uri uri, ContentValues values) { return null; }

        @Override
        public int delete(Uri uri, String selection, String[] args) { return 0; }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void ringingCallGoesOutWithContactNameAndOffhookReachesBand() throws Exception {
        // Registering under ContactsContract.AUTHORITY routes the service's contact lookups to the
        // single Contacts row.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        save(MAC, true, false, false, false);
        LBNotificationCheckService service = startService();
        // The phone toggle switched off and on again listens again.
        save(MAC, false, true, false, false);
        // Idling after each save lets the service react to one change before the next, so the
        // off-then-on sequence is really seen.
        shadowOf(Looper.getMainLooper()).idle();
        save(MAC, true, false, false, false);
        shadowOf(Looper.getMainLooper()).idle();

        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        // The ringing number has no dashes while the stored one has them, yet the band must get
        // the name "Ann Lee" and the undashed number.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "5551234567");
        sendAll(service);
        assertEquals(1, band.messages.size());
        ContentSetting message = band.messages.get(0);
        assertEquals(ESocailMsg.PHONE, message.getType());
        assertEquals("Ann Lee", message.getContactInfo());
        assertEquals("5551234567", message.getPhoneNumber());

        // The count is taken first, so the assertion checks that one OFFHOOK change, with a null
        // number, adds exactly one.
        int before = band.offhookOrIdleCount;
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, null);
        waitFor(() -> band.offhookOrIdleCount > before);
        assertEquals(before + 1, band.offhookOrIdleCount);
    }

    @Test
    public void smsGoesOutWithSenderAndText() throws Exception {
        save(MAC, false, true, false, false);
        LBNotificationCheckService service = startService();

        // A system-wide broadcast carrying one 3gpp PDU as raw bytes, parsed from the hex
        // constant; the idle delivers it before sendAll waits on the queue.
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("format", "3gpp")
                .putExtra("pdus", new Object[] {HexFormat.of().parseHex(PDU)}));
        shadowOf(Looper.getMainLooper()).idle();
        sendAll(service);

        assertEquals(1, band.messages.size());
        ContentSetting message = band.messages.get(0);
        assertEquals(ESocailMsg.SMS, message.getType());
        assertEquals("+15551234567", message.getPhoneNumber());
        assertEquals("Meet at 7", message.getContent());
    }

    @Test
    public void silentRingerModeDropsTheQueue() throws Exception {
        save(MAC, false, false, true, false);
        LBNotificationCheckService service = startService();
        // Silent mode is set after the service starts and before the post, so the queue fills and
        // must then empty without a send.
        app.getSystemService(AudioManager.class).setRingerMode(AudioManager.RINGER_MODE_SILENT);

        post(LBNotificationListenerService.NOTIFICATION_KIND_TWITTER, "Bob", null, "hi");
        shadowOf(Looper.getMainLooper()).idle();
        sendAll(service);

        assertTrue(band.messages.isEmpty());
    }

    @Test
    public void turningEveryToggleOffStopsTheService() {
        save(MAC, false, false, true, false);
        LBNotificationCheckService service = startService();
        // isStoppedBySelf becomes true only if the service calls stopSelf.
        assertFalse(shadowOf(service).isStoppedBySelf());

        // With every toggle off, the idle lets the saved change reach the service, which must then
        // stop itself.
        save(MAC, false, false, false, false);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void noSavedBandAddressEndsTheConnectAtOnce() throws Exception {
        save("", false, false, true, false);
        // The service is only created, with no start command and no intent, and the saved address
        // is empty.
        LBNotificationCheckService service = Robolectric.buildService(LBNotificationCheckService.class).create().get();

        post(LBNotificationListenerService.NOTIFICATION_KIND_TWITTER, "Bob", null, "hi");
        shadowOf(Looper.getMainLooper()).idle();
        // Only the queue draining is awaited, since the band never links; nothing may reach it.
        waitFor(service.mNotificationList::isEmpty);

        assertTrue(service.mNotificationList.isEmpty());
        assertTrue(band.messages.isEmpty());
    }

    @Test
    public void bootCompletedStartsTheCheckService() throws Exception {
        boot();

        // The extra's default is true, so this passes only if the boot start set PARAM_BY_ACTIVITY
        // explicitly to false.
        assertFalse(started(LBNotificationCheckService.class).getBooleanExtra("PARAM_BY_ACTIVITY", true));
    }

    @Test
    public void restarterKeepsItsPeriodicWorkWhoseRunStartsTheCheckService() throws Exception {
        save(MAC, false, false, true, false);
        startService();
        // Band 2's check service, not needed, cancels its own periodic work alone.
        Intent band2 = new Intent(app, LanceBand2AndroidService.class);
        // Band 2's service is bound so that LB2NotificationCheckService can start and run its own
        // cancel logic beside band 1's.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(band2, band2.getComponent(),
                Robolectric.buildService(LanceBand2AndroidService.class).create().get().onBind(null));
        Robolectric.buildService(LB2NotificationCheckService.class).create().startCommand(0, 1);

        List<WorkInfo> work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("RESTART").get();
        // Exactly one "RESTART" entry must remain after band 2's check service has run.
        assertEquals(1, work.size());
        // Its first run may already be going (RUNNING); only a cancel finishes periodic work.
        assertFalse(work.get(0).getState().isFinished());
        // WorkManager tags each request with its worker's class name, which identifies
        // LBCheckServiceRestarter as the worker.
        assertTrue(work.get(0).getTags().contains(LBCheckServiceRestarter.class.getName()));
        // Waits for a recorded start of the check service and requires that start to carry
        // PARAM_BY_ACTIVITY false.
        waitFor(() -> started(LBNotificationCheckService.class) != null);
        assertFalse(started(LBNotificationCheckService.class).getBooleanExtra("PARAM_BY_ACTIVITY", true));
    }
}
