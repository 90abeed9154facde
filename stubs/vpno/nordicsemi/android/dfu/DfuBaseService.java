/*
 * Stand-in for the DFU library's upload service, which sends a firmware file to band 1 over
 * Bluetooth. Here the upload is simulated: when SimulatedBand.band is in range at the address in
 * the start intent, the file named there is read in chunks, one chunk a Looper turn, and the
 * percentage and the end are broadcast locally (BROADCAST_PROGRESS) while a notification shows
 * them; a tap on it opens getNotificationTarget().
 */
package vpno.nordicsemi.android.dfu;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evmero.protocol.SimulatedBand;

import java.io.FileInputStream;
import java.io.IOException;

public abstract class DfuBaseService extends Service {
    public static final String EXTRA_DEVICE_ADDRESS = "vpno.nordicsemi.android.dfu.extra.DEVICE_ADDRESS";
    public static final String EXTRA_FILE_PATH = "vpno.nordicsemi.android.dfu.extra.FILE_PATH";
    public static final String BROADCAST_PROGRESS = "vpno.nordicsemi.android.dfu.broadcast.PROGRESS";
    /** Percentage sent so far; 100 is the end, PROGRESS_FAILED a failed upload. */
    public static final String EXTRA_PROGRESS = "vpno.nordicsemi.android.dfu.extra.PROGRESS";
    /**
     * This stub reports a failed upload as -1 on the progress broadcast, and reports a finished
     * one as 100. The DFU library itself sends errors on a separate error broadcast, uses -1 for
     * its connecting stage, and signals completion with its own negative constant.
     */
    public static final int PROGRESS_FAILED = -1;

    private static final int CHUNK_SIZE = 1024;
    private static final int NOTIFICATION_ID = 283;
    private static final String CHANNEL_ID = "dfu";

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private NotificationCompat.Builder mNotification;

    protected abstract Class<? extends Activity> getNotificationTarget();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String address = intent.getStringExtra(EXTRA_DEVICE_ADDRESS);
        NotificationManager manager = getSystemService(NotificationManager.class);
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "DFU", NotificationManager.IMPORTANCE_LOW));
        PendingIntent tap = PendingIntent.getActivity(this, 0, new Intent(this, getNotificationTarget()),
                PendingIntent.FLAG_IMMUTABLE);
        mNotification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_upload)
                .setContentTitle("Firmware update")
                .setContentText(address)
                .setContentIntent(tap);
        SimulatedBand band = SimulatedBand.band;
        try {
            if (!band.inRange || !band.address.equalsIgnoreCase(address)) {
                throw new IOException("no band at " + address);
            }
            FileInputStream in = new FileInputStream(intent.getStringExtra(EXTRA_FILE_PATH));
            long size = in.getChannel().size();
            mHandler.post(() -> sendChunk(in, size, 0));
        } catch (IOException e) {
            mHandler.post(() -> report(PROGRESS_FAILED));
        }
        return START_NOT_STICKY;
    }

    private void sendChunk(FileInputStream in, long size, long sent) {
        try {
            int len = in.read(new byte[CHUNK_SIZE]);
            long now = len < 0 ? size : sent + len;
            if (now >= size) {
                in.close();
                report(100);
                return;
            }
            report((int) (now * 100 / size));
            mHandler.post(() -> sendChunk(in, size, now));
        } catch (IOException e) {
            report(PROGRESS_FAILED);
        }
    }

    private void report(int progress) {
        mNotification.setProgress(100, Math.max(progress, 0), false)
                .setContentTitle(progress == 100 ? "Firmware updated"
                        : progress == PROGRESS_FAILED ? "Firmware update failed" : "Firmware update");
        getSystemService(NotificationManager.class).notify(NOTIFICATION_ID, mNotification.build());
        LocalBroadcastManager.getInstance(this).sendBroadcast(
                new Intent(BROADCAST_PROGRESS).putExtra(EXTRA_PROGRESS, progress));
        if (progress == 100 || progress == PROGRESS_FAILED) {
            stopSelf();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
