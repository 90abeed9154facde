/*
 * Exercises AIFitNativePlugins under Robolectric. Scanning goes through the adapter's single LE
 * scan callback and connecting is by list index. State codes and a JSON result of weight and
 * body-fat values are read through getWeightDataSetResult. WBYService's static fields set the
 * scale's address, range, weight, impedance and decimals, and its binder is registered so the
 * plugin's bind reaches it. Robolectric records started services without running them, so
 * startService hands the plugin's start intent to the service by hand. measureStep advances the
 * main looper by WBYService.MEASURE_STEP_MS to move a measurement on one step.
 */
package com.tordero.LBUnityAndroidPluginModule.BodyFatScaleAndroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import aicare.net.cn.iweightlibrary.entity.BodyFatData;
import aicare.net.cn.iweightlibrary.entity.DecimalInfo;
import aicare.net.cn.iweightlibrary.wby.WBYService;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AIFitNativePluginsTest {
    /**
     * The extra keys carried by the plugin's start intent and by the scale's fat-data broadcast.
     */
    private static final String SCALE = "C0:FF:EE:00:00:01";
    private static final String EXTRA_ADDRESS = "aicare.net.cn.fatscale.extra.DEVICE_ADDRESS";
    private static final String EXTRA_FAT_DATA = "aicare.net.cn.fatscale.extra.FAT_DATA";

    private Application app;
    private BluetoothAdapter adapter;
    private WBYService service;
    private WBYService.WBYBinder binder;
    private AIFitNativePlugins plugins;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Granted up front so the tests reach the scan and connect paths.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN);
        adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        // These static fields are shared across tests, so setUp sets each of them again.
        WBYService.address = SCALE;
        WBYService.inRange = true;
        WBYService.weight = 70.0;
        WBYService.impedance = 500;
        WBYService.decimalInfo = new DecimalInfo(1, 1, 1, 1, 1, 2);
        // The system's part: the scale's service runs and answers binds to it.
        service = Robolectric.buildService(WBYService.class).create().get();
        // The binder is kept so tests can ask it whether the scale is connected.
        binder = (WBYService.WBYBinder) service.onBind(new Intent(app, WBYService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, WBYService.class), binder);
        plugins = new AIFitNativePlugins(Robolectric.buildActivity(Activity.class).setup().get());
        // Lets main-looper work queued while the plugin was being built run before a test begins.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * One step is MEASURE_STEP_MS of looper time. connectAndMeasureWithTheUserInformation steps
     * three times, moving the state from 2 to 14, then 15, then 16.
     */
    private static void measureStep() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(WBYService.MEASURE_STEP_MS));
    }

    /** A scan record in the layout that AicareBleConfig reads; no marker makes it no scale's. */
    private static byte[] record(String name, boolean scale, int type, int... specific) {
        // Each field is a length byte that counts the byte after it plus the payload. For "Scale"
        // the name field starts with 6. The second field's length is specific.length + 5, which
        // covers 0xFF, the two marker bytes, the type and the 1.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        out.write(nameBytes.length + 1);
        out.write(0x09);
        out.write(nameBytes, 0, nameBytes.length);
        out.write(specific.length + 5);
        out.write(0xFF);
        // A non-scale record gets a different marker pair, which is why the Phone device is not
        // listed.
        out.write(scale ? 0xAC : 0x4C);
        out.write(scale ? 0xA1 : 0x00);
        out.write(type);
        out.write(1);
        for (int b : specific) {
            out.write(b);
        }
        // The closing 0 is an empty field that ends the record.
        out.write(0);
        return out.toByteArray();
    }

    private void advertise(String address, String name, boolean scale, int type, int... specific) {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        // The device's cached name is set before the callback fires.
        shadowOf(device).setName(name);
        shadowOf(adapter).getSingleLeScanCallback()
                .onLeScan(device, -60, record(name, scale, type, specific));
    }

    /** Finds a connectable scale and connects to it. */
    private void scanAndConnect() {
        plugins.startScan();
        advertise(SCALE, "Scale", true, 2);
        plugins.connect(0);
    }

    /** The system's part: starts the scale's service with the intent that the plugin started. */
    private void startService() {
        Intent started;
        do {
            // The plugin may start other services first, so intents are skipped until one carries
            // the device address extra.
            started = shadowOf(app).getNextStartedService();
        } while (!started.hasExtra(EXTRA_ADDRESS));
        // The start is delivered to the same service instance whose binder the plugin holds, so
        // the connection the test checks is the one the plugin uses.
        service.onStartCommand(started, 0, 1);
        idle();
    }

    private String result(String key) throws Exception {
        // Parses the plugin's current result JSON afresh on each call and returns one key as a
        // string.
        return new JSONObject(plugins.getWeightDataSetResult()).getString(key);
    }

    @Test
    public void scanListsEachScaleOnceAndIgnoresOtherDevices() {
        plugins.startScan();
        advertise(SCALE, "Scale", true, 2);
        // Advertising the same scale twice lists it once. The Phone record is skipped, and the
        // type 9 scale with extra bytes is listed second, for a count of 2.
        advertise(SCALE, "Scale", true, 2);
        advertise("11:22:33:44:55:66", "Phone", false, 2);
        advertise("C0:FF:EE:00:00:02", "Scale 2", true, 9, 0x02, 0xBC, 1, 0);

        assertEquals(2, plugins.getDeviceNumber());
        assertEquals("Scale", plugins.getDeviceName(0));
        assertEquals(SCALE, plugins.getDeviceAddress(0));
        assertEquals("C0:FF:EE:00:00:02", plugins.getDeviceAddress(1));
        // A scale whose name the phone has not cached is listed once, by the name in its record.
        for (int i = 0; i < 2; i++) {
            // This device is never given a name. Two identical records from a third address bring
            // the count to 3, listed under the record's name.
            shadowOf(adapter).getSingleLeScanCallback()
                    .onLeScan(adapter.getRemoteDevice("C0:FF:EE:00:00:03"), -60, record("Scale 3", true, 2));
        }
        assertEquals(3, plugins.getDeviceNumber());
        assertEquals("Scale 3", plugins.getDeviceName(2));
        // Stopping the scan removes the single LE callback it registered.
        plugins.stopScan();
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
    }

    @Test
    public void connectAndMeasureWithTheUserInformation() throws Exception {
        plugins.setUserInformation(2, 30, 160);
        scanAndConnect();
        assertEquals(0, plugins.getNativePluginsState()); // CONNECTING
        // Connecting also stops the scan, leaving no LE callback registered.
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
        // The plugin leaves CONNECTING only after the service receives the start intent.
        startService();
        assertEquals(2, plugins.getNativePluginsState()); // READY: user synced, unit synced
        assertTrue(binder.isConnected());

        measureStep();
        assertEquals(14, plugins.getNativePluginsState()); // unstable weight
        assertEquals("70.0", result("weightsum"));
        // Before the measurement completes, only the weight is filled in and BMI is an empty
        // string.
        assertEquals("", result("BMI"));
        measureStep();
        assertEquals(15, plugins.getNativePluginsState()); // stable weight
        measureStep();
        assertEquals(16, plugins.getNativePluginsState()); // measure complete
        assertEquals("70.0", result("weightsum"));
        assertEquals("500", result("newAdc"));
        BodyFatData sent = null;
        // The last broadcast that carries fat data is kept as the scale's own body-fat result.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (intent.hasExtra(EXTRA_FAT_DATA)) {
                sent = (BodyFatData) intent.getSerializableExtra(EXTRA_FAT_DATA);
            }
        }
        JSONObject fat = new JSONObject(plugins.getWeightDataSetResult());
        double[] values = {sent.getBmi(), sent.getBfr(), sent.getRom(), sent.getVwc(), sent.getBm(),
                sent.getSfr(), sent.getBmr(), sent.getPp(), sent.getUvi(), sent.getBodyAge()};
        String[] keys = {"BMI", "fatRate", "muscle", "moisture", "boneMass", "subcutaneousFat", "BMR",
                "proteinRate", "visceralFat", "physicalAge"};
        // Each of the ten keys must be positive and equal, with a delta of 0, to the matching
        // BodyFatData getter. So the plugin reports the scale's figures unchanged.
        for (int i = 0; i < keys.length; i++) {
            assertTrue(keys[i], values[i] > 0);
            assertEquals(keys[i], values[i], fat.getDouble(keys[i]), 0);
        }

        // Moves the state from measure complete (16) back to 2.
        plugins.resetStateComplete();
        assertEquals(2, plugins.getNativePluginsState());
    }

    @Test
    public void advertisingScaleGivesItsReadingsAfterConnect() throws Exception {
        plugins.startScan();
        // BM15: agreement 1, unit type 1 (0.1 kg), 70.0 kg, no impedance, 25.0 deg C.
        advertise("C0:FF:EE:00:00:15", "BM15", true, 15, 1, 1, 0x02, 0xBC, 0, 0, 0, 0xFA);
        // The reading comes from the advertisement alone, before any connect.
        assertEquals("70.0", result("weightsum"));

        // Index 0 is the BM15 scale, the only entry in the list.
        plugins.connect(0);
        // Unit type 4 (0.01 kg), 70.46 kg, shown with the one kg decimal of that type.
        advertise("C0:FF:EE:00:00:15", "BM15", true, 15, 3, 4, 0x1B, 0x86, 0x01, 0xF4, 0, 0xFA);
        // Its impedance gives the body fat that completes the measurement.
        assertEquals("70.5", result("weightsum"));
        assertEquals("24.4", result("BMI"));
        // The second advertisement alone brings the state to 16, and the repeated address adds no
        // list entry.
        assertEquals(16, plugins.getNativePluginsState());
        assertEquals(1, plugins.getDeviceNumber());
    }

    @Test
    public void connectErrorAndBluetoothTurningOffResetTheState() {
        // With the scale out of range, the connect fails once the service starts. The state
        // becomes -999 and the binder is not connected.
        WBYService.inRange = false;
        scanAndConnect();
        startService();
        assertEquals(-999, plugins.getNativePluginsState());
        assertFalse(binder.isConnected());

        WBYService.inRange = true;
        // The list still holds the scale, so connect(0) works again without a new scan.
        plugins.connect(0);
        startService();
        assertEquals(2, plugins.getNativePluginsState());

        // A STATE_TURNING_OFF broadcast is enough to drop the connection and set the state to
        // -999.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_TURNING_OFF));
        idle();
        assertEquals(-999, plugins.getNativePluginsState());
        assertFalse(binder.isConnected());
    }

    @Test
    public void disconnectBleEmptiesTheListAndDropsTheScale() {
        scanAndConnect();
        startService();
        assertEquals(2, plugins.getNativePluginsState());

        // disconnectBle empties the list as well as dropping the link, and it unbinds from the
        // service.
        plugins.disconnectBle();
        idle();
        assertEquals(0, plugins.getDeviceNumber());
        assertEquals(-999, plugins.getNativePluginsState());
        assertFalse(binder.isConnected());
        assertTrue(shadowOf(app).getUnboundServiceConnections().size() > 0);
    }
}
