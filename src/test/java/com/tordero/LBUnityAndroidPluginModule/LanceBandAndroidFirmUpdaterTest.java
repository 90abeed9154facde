/*
 * Runs LanceBandAndroidFirmUpdater's check, download and upload stages against a local
 * FirmwareServer. The server holds two firmware files for device number 12, and its base URL is
 * placed in the evmero.api.httpBaseUrl system property. The check and download run on a thread
 * that awaitDownload polls. The upload is played by building LanceBandAndroidDfuService from the
 * intent the updater started, then running main-looper tasks one at a time while the state is
 * UPDATE_PROGRESS. One test goes through LanceBandAndroid and its bound service. The other drives
 * the updater directly to reach the latest-version, OAD-mode and failure outcomes.
 */
package com.tordero.LBUnityAndroidPluginModule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.evmero.protocol.SimulatedBand;
import com.evmero.protocol.http.FirmwareServer;
import com.tordero.LBUnityAndroidPluginModule.LanceBandAndroidFirmUpdater.STATE;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.function.IntSupplier;

@RunWith(RobolectricTestRunner.class)
public class LanceBandAndroidFirmUpdaterTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private FirmwareServer server;
    private LanceBandAndroidService service;

    @Before
    public void setUp() throws Exception
    {
        // The folder is laid out as device number, then version. 00.17.02 holds 10 bytes and
        // 00.17.10 holds 2048, so the size of the downloaded file shows which version was fetched.
        File folder = tmp.newFolder();
        new File(folder, "12").mkdir();
        Files.write(new File(folder, "12/00.17.02").toPath(), new byte[10]);
        Files.write(new File(folder, "12/00.17.10").toPath(), new byte[2048]);
        server = new FirmwareServer(folder, 0);
        System.setProperty("evmero.api.httpBaseUrl", server.baseUrl());

        SimulatedBand.band = new SimulatedBand();
        SimulatedBand.band.address = "C0:FF:EE:00:00:01";
        SimulatedBand.band.inRange = true;
        SimulatedBand.band.deviceNumber = 12;
        // The band reports the older of the two versions on the server.
        SimulatedBand.band.version = "00.17.02";
        BluetoothAdapter.getDefaultAdapter().enable();
        service = Robolectric.buildService(LanceBandAndroidService.class).create().get();
    }

    @After
    public void tearDown()
    {
        // The property is cleared so it does not carry over to other test classes running in the
        // same JVM.
        server.stop();
        System.clearProperty("evmero.api.httpBaseUrl");
    }

    /** Waits out the check and download thread, then lets the upload start. */
    private static void awaitDownload(IntSupplier state) throws InterruptedException
    {
        // Polls at most 500 times, 20 ms apart, about 10 seconds in all. The main looper is idled
        // on each poll so results posted back from the thread get delivered.
        for (int i = 0; i < 500 && state.getAsInt() == STATE.CHECK_DOWNLOAD.ordinal(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Plays the system: starts the DFU service the updater asked for and runs it to its end. */
    private void upload(IntSupplier state, ArrayList<Float> progress)
    {
        Intent intent = shadowOf(app).getNextStartedService();
        // The intent the updater started is used both to build the DFU service and to start it.
        Robolectric.buildService(LanceBandAndroidDfuService.class, intent).create().get().onStartCommand(intent, 0, 1);
        // Tasks run one at a time so that progress is sampled after each, which lets the test see
        // the 50 step.
        while (state.getAsInt() == STATE.UPDATE_PROGRESS.ordinal()) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            progress.add(service.getProgress());
        }
    }

    @Test
    public void checkDownloadAndUploadEndInSuccess() throws Exception
    {
        // Binds reach this test's service, so service.getProgress reflects the update that
        // LanceBandAndroid runs.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, LanceBandAndroidService.class), service.onBind(null));
        LanceBandAndroid band = new LanceBandAndroid(app);
        shadowOf(Looper.getMainLooper()).idle();
        band.update();
        band.connect("C0:FF:EE:00:00:01");
        shadowOf(Looper.getMainLooper()).idle();

        // Services started while connecting are cleared, so that upload() takes the DFU intent
        // next.
        shadowOf(app).clearStartedServices();
        assertTrue(band.checkAndUpdateFirm());
        awaitDownload(band::getCheckAndUpdateFirmState);
        assertEquals(STATE.UPDATE_PROGRESS.ordinal(), band.getCheckAndUpdateFirmState());
        // The cached file is named after the device number. Its 2048 bytes show that 00.17.10 was
        // downloaded.
        assertEquals(2048, new File(app.getCacheDir(), "firmware_12").length());

        ArrayList<Float> progress = new ArrayList<>();
        upload(band::getCheckAndUpdateFirmState, progress);
        assertTrue(progress.contains(50f));
        assertEquals(STATE.UPDATE_SUCCESS.ordinal(), band.getCheckAndUpdateFirmState());
        assertEquals(100f, service.getProgress(), 0);
        // After the upload the band service is back in PRE_CONNECT.
        assertEquals(LanceBandAndroidService.STATE.PRE_CONNECT, band.getStateRaw());
    }

    @Test
    public void sameVersionIsUpToDateUnlessInOadModeAndFailuresEndInUpdateFail() throws Exception
    {
        LanceBandAndroidFirmUpdater updater = new LanceBandAndroidFirmUpdater(app, service);
        IntSupplier state = () -> updater.getState().ordinal();
        // When the current version equals the newest on the server, the check ends at
        // LATEST_VERSION without an upload.
        updater.checkAndUpdateFirm(false, 12, "C0:FF:EE:00:00:01", "00.17.10", "");
        awaitDownload(state);
        assertEquals(STATE.LATEST_VERSION, updater.getState());

        // In OAD mode the same version is uploaded; with the band out of range the upload fails.
        SimulatedBand.band.inRange = false;
        updater.checkAndUpdateFirm(true, 12, "C0:FF:EE:00:00:01", "00.17.10", "");
        awaitDownload(state);
        assertEquals(STATE.UPDATE_PROGRESS, updater.getState());
        upload(state, new ArrayList<>());
        assertEquals(STATE.UPDATE_FAIL, updater.getState());

        // With the server stopped, the updater is still in CHECK_DOWNLOAD right after the call
        // returns, and the failed check then ends in UPDATE_FAIL.
        server.stop();
        updater.checkAndUpdateFirm(false, 12, "C0:FF:EE:00:00:01", "00.17.02", "");
        assertEquals(STATE.CHECK_DOWNLOAD, updater.getState());
        awaitDownload(state);
        assertEquals(STATE.UPDATE_FAIL, updater.getState());
    }
}
