/*
 * Drives the band 1, band 2 and scale front classes inside one Robolectric run the way a Unity
 * script would, and prints each result rather than asserting it. run() enables the Bluetooth
 * adapter and builds the activity, then runs band1(), band2() and scale() in that order, all
 * sharing that activity. Each part first fills its simulator's static state, then registers the
 * service's binder with the shadow application, and only then builds the front class. frames() is
 * the shared clock: one update() call, then 16 ms of main Looper time, so posted callbacks arrive
 * between calls.
 */
import static org.robolectric.Shadows.shadowOf;

import aicare.net.cn.iweightlibrary.entity.DecimalInfo;
import aicare.net.cn.iweightlibrary.wby.WBYService;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.evmero.protocol.SimulatedBand;
import com.evmero.protocol.model.datas.OriginData;
import com.evmero.protocol.model.datas.TimeData;
import com.inuker.bluetooth.library.search.SearchResult;
import com.lanrovio.ycbtsdk.SimulatedBand2;
import com.lanrovio.ycbtsdk.bean.ScanDeviceBean;
import com.tordero.LB2UnityAndroidPluginModule.LanceBand2Android;
import com.tordero.LB2UnityAndroidPluginModule.LanceBand2AndroidService;
import com.tordero.LBUnityAndroidPluginModule.BodyFatScaleAndroid.AIFitNativePlugins;
import com.tordero.LBUnityAndroidPluginModule.LanceBandAndroid;
import com.tordero.LBUnityAndroidPluginModule.LanceBandAndroidService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Plays Unity's part under Robolectric: it fills the simulated band 1, band 2 and scale, plays the
 * Android system for their services, then calls the plugin's front classes as a Unity script does,
 * one update() a frame, and prints what they return. Run it with: mvn -q test -Pexample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample
{
    /**
     * Set once in run() and then used by every device part for binding, for started services and
     * for building the front classes.
     */
    private Activity activity;

    @Test
    public void run()
    {
        // Enabled before any front class is built, so each of them finds the adapter already
        // switched on.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // setup() takes the activity through create, start and resume, which leaves a live Context
        // to bind and start services from.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The three parts run in sequence on the same activity.
        band1();
        band2();
        scale();
    }

    /** Frames of the game: Unity calls update() in each, and the main Looper turns for 1/60 s. */
    private static void frames(int count, Runnable update)
    {
        for (int i = 0; i < count; i++)
        {
            // update() runs first, so each frame sees what the previous frame's Looper turn
            // delivered.
            update.run();
            // idleFor runs every main-Looper message due within the next 16 ms, so frames(5, ...)
            // covers 80 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /**
     * Maps serviceClass to binder in the shadow application, so a later bindService for that
     * component from this app receives that binder.
     */
    private void bindService(Class<? extends android.app.Service> serviceClass, android.os.IBinder binder)
    {
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(activity, serviceClass), binder);
    }

    private void band1()
    {
        // A shared static simulator; everything set on it below is in place before the service
        // exists.
        SimulatedBand band = SimulatedBand.band;
        band.name = "LanceBand";
        band.address = "D1:02:03:04:05:06";
        band.rssi = -52;
        band.inRange = true;
        // Adds a second result under the same name, with a weaker rssi than the band itself.
        band.others.add(new SearchResult("LanceBand", "D7:08:09:0A:0B:0C", -77));
        band.step = 4321;
        ArrayList<OriginData> today = new ArrayList<>();
        // Three records: i = 0, 1, 2 give minutes 0, 5 and 10, steps 120, 150 and 180, and rates
        // 70, 71 and 72.
        for (int i = 0; i < 3; i++)
        {
            OriginData data = new OriginData();
            data.setDate("2026-12-17");
            data.setMTime(new TimeData(2026, 12, 17, 8, 5 * i, 0));
            data.setStepValue(120 + 30 * i);
            data.setRateValue(70 + i);
            today.add(data);
        }
        // All three records go in as a single day's list.
        band.originDays.add(today);

        // create() runs before onBind, so the binder comes from a service whose setup has already
        // run.
        bindService(LanceBandAndroidService.class,
                Robolectric.buildService(LanceBandAndroidService.class).create().get().onBind(null));
        LanceBandAndroid lb = new LanceBandAndroid(activity);
        // The frames between calls let the service's answers reach the front class through
        // update().
        frames(5, lb::update);
        System.out.println("band 1 state: " + lb.getStateRaw());
        System.out.println("band 1 scanDevices: " + lb.scanDevices(activity));
        frames(5, lb::update);
        System.out.println("band 1 getDevices: " + Arrays.toString(lb.getDevices()));
        // Connects to the address the simulator was given, not to the second scan result.
        lb.connect(band.address);
        frames(5, lb::update);
        System.out.println("band 1 state: " + lb.getStateRaw() + ", mac " + lb.getMacAddr());
        // The reply is read by getStep only after five more frames.
        System.out.println("band 1 readStep: " + lb.readStep());
        frames(5, lb::update);
        System.out.println("band 1 getStep: " + lb.getStep());
        System.out.println("band 1 readOriginDataAll: " + lb.readOriginDataAll());
        // Ten frames, 160 ms, give the origin records time to come through.
        frames(10, lb::update);
        System.out.println("band 1 getOriginDataList: " + lb.getOriginDataList());
    }

    private void band2()
    {
        SimulatedBand2 band = SimulatedBand2.band;
        band.name = "LanceBand2";
        band.mac = "C1:02:03:04:05:06";
        band.rssi = -61;
        band.inRange = true;
        band.others.add(new ScanDeviceBean("LanceBand2", "C7:08:09:0A:0B:0C", -83));
        // One half-hour sport record with 2400 steps.
        HashMap<String, Object> walk = new HashMap<>();
        walk.put("sportStartTime", "2026-12-17 07:30:00");
        walk.put("sportEndTime", "2026-12-17 08:00:00");
        walk.put("sportStep", 2400);
        walk.put("sportCalorie", 96);
        walk.put("sportDistance", 1700);
        // Wrapped in an ArrayList because Arrays.asList on its own gives a fixed-size list.
        band.history.put(1282, new ArrayList<>(Arrays.asList(walk)));

        bindService(LanceBand2AndroidService.class,
                Robolectric.buildService(LanceBand2AndroidService.class).create().get().onBind(null));
        LanceBand2Android lb2 = new LanceBand2Android(activity);
        frames(5, lb2::update);
        System.out.println("band 2 scanDevices: " + lb2.scanDevices(activity));
        frames(5, lb2::update);
        System.out.println("band 2 getDevices: " + Arrays.toString(lb2.getDevices()));
        // Connects by the mac set on the simulator above.
        lb2.connect(band.mac);
        frames(5, lb2::update);
        System.out.println("band 2 state: " + lb2.getStateRaw());
        // The result is read back by getHistorySportList after five frames.
        System.out.println("band 2 readHistorySport: " + lb2.readHistorySport());
        frames(5, lb2::update);
        System.out.println("band 2 getHistorySportList: " + lb2.getHistorySportList());
    }

    private void scale()
    {
        // The scale's settings are static fields, so they are set before the service is built or
        // bound.
        WBYService.address = "C0:FF:EE:00:00:01";
        WBYService.inRange = true;
        WBYService.weight = 68.4;
        WBYService.impedance = 520;
        WBYService.decimalInfo = new DecimalInfo(1, 1, 1, 1, 1, 2);
        // This instance is kept so that its onStartCommand can be called by hand below.
        WBYService scale = Robolectric.buildService(WBYService.class).create().get();
        bindService(WBYService.class, scale.onBind(null));

        AIFitNativePlugins plugins = new AIFitNativePlugins(activity);
        plugins.setUserInformation(1, 35, 178);
        // Must come before the injected scan, since getSingleLeScanCallback returns the callback
        // that startScan registered.
        plugins.startScan();
        // The scale advertises: a complete-name field, then its maker's data (see AicareBleConfig).
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The scanned device gets the same address the service was given.
        BluetoothDevice device = adapter.getRemoteDevice(WBYService.address);
        shadowOf(device).setName("Scale");
        byte[] record = {6, 0x09, 'S', 'c', 'a', 'l', 'e', 5, (byte) 0xFF, (byte) 0xAC, (byte) 0xA1, 2, 1, 0};
        // Delivers the record with rssi -58, as if the adapter had heard it.
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(device, -58, record);
        // Index 0 addresses the first listed device.
        System.out.println("scale getDeviceNumber: " + plugins.getDeviceNumber()
                + ", " + plugins.getDeviceName(0) + " " + plugins.getDeviceAddress(0));
        plugins.connect(0);
        // The system starts the scale's service with the intent that the plugin sent.
        for (Intent started; (started = shadowOf(activity).getNextStartedService()) != null; )
        {
            // Robolectric records started services but does not run them, so the scale's start
            // intent is passed to onStartCommand by hand. Other intents are drained and skipped.
            if (started.hasExtra("aicare.net.cn.fatscale.extra.DEVICE_ADDRESS"))
                scale.onStartCommand(started, 0, 1);
        }
        // Starts at Integer.MIN_VALUE so the first reading differs and is printed, unless the
        // reading is that same value.
        int state = Integer.MIN_VALUE;
        // Runs at most 600 frames, 600 × 16 ms = 9.6 s of Looper time, and ends early once the
        // state reads 16.
        for (int i = 0; i < 600 && state != 16; i++)
        {
            // There is nothing to update for the scale, so this frame only turns the Looper.
            frames(1, () -> {});
            int now = plugins.getNativePluginsState();
            // Prints only changes of state.
            if (now != state) System.out.println("scale getNativePluginsState: " + now);
            state = now;
        }
        // Read whether the loop stopped on 16 or ran out of frames.
        System.out.println("scale getWeightDataSetResult: " + plugins.getWeightDataSetResult());
    }
}
