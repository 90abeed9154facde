/*
 * Connects to the band whose MAC address is saved and forwards queued notifications to it as
 * social messages, running on the base service's worker thread. The static helpers start the
 * service (as a foreground service on Android O and later) or stop it. onCreate builds the band
 * object that the other methods use, and onDestroy releases it. connect() polls the band state
 * until it is ready; sendNotificationAll() then drains the shared queue that the base class fills.
 */
package com.tordero.LBUnityAndroidPluginModule.Notification;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;

import com.tordero.LBUnityAndroidPluginModule.LBLog;
import com.tordero.LBUnityAndroidPluginModule.LanceBandAndroid;
import com.tordero.LBUnityAndroidPluginModule.LanceBandAndroidService;

public class LBNotificationCheckService extends LBNotificationCheckServiceBase {
    private static final String TAG = "LBNotificationCheckS";

    /**
     * A true startByActivity makes the base onStartCommand skip starting the connect-and-send
     * thread.
     */
    public static void startService(Context context, boolean startByActivity) {
        Intent intent = new Intent(context, LBNotificationCheckService.class);
        intent.putExtra(LBNotificationCheckServiceBase.INTENT_PARAM_START_BY_ACTIVITY, startByActivity);
        // On O and later, startForegroundService requires the service to call startForeground
        // soon; the base onStartCommand does so on every start.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    public static void stopService(Context context) {
        Intent intent = new Intent(context, LBNotificationCheckService.class);
        context.stopService(intent);
    }

    /**
     * Created in onCreate and released in onDestroy; both the worker thread and the main-thread
     * off-hook handler call into it.
     */
    private LanceBandAndroid mLanceBandAndroid;


    @Override
    protected int getDeviceKind() { return LBNotificationSaveData.DEVICE_KIND_LANCEBAND1; }

    @Override
    protected void startRestarter() {
        LBCheckServiceRestarter.startRestartWork();
    }

    @Override
    protected void stopRestarter() {
        LBCheckServiceRestarter.stopRestartWork();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mLanceBandAndroid = new LanceBandAndroid(this);
    }

    @Override
    public void onDestroy() {
        mLanceBandAndroid.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onOffHookPhone() {
        mLanceBandAndroid.offhookOrIdlePhone();
    }

    /**
     * Returns true when the band is ready or the main activity is in front, and false when no MAC
     * address is saved or the wait runs out. The lock is held for the whole wait and released in
     * finally on every exit.
     */
    @Override
    protected boolean connect() {
        if (isLanceBandConnected()) {
            return true;
        }

        mLanceBandAndroid.setLock(true);

        try {
            // 600 rounds of about 100 ms each give a limit of roughly 60 seconds, plus the time
            // each update takes.
            for (int i = 0; i < CONNECT_WAIT_COUNT; i++) {
                // Checked each round because the activity may come to the front during the wait;
                // returning true still leads to sendNotificationAll, which only writes once the
                // band reaches WAITING_COMMAND.
                if (isMainActivityRunning()) {
                    LBLog.d(TAG, "****** MainActivity is running. Canceled!");
                    return true;
                }

                // Checked inside the loop because the local receiver can reload the save data on
                // the main thread while this waits.
                if (mSaveData.mMacAddr == null || mSaveData.mMacAddr.equals("")) {
                    LBLog.d(TAG,"****** No mac addr. Canceled!");
                    return false;
                }

                mLanceBandAndroid.update();

                LBLog.d(TAG, String.format("LB State : %d WaitCount:%d", mLanceBandAndroid.getState(), i));
                // PRE_CONNECT triggers a new connect each round it is seen; states other than the
                // two ready ones just wait for the next round.
                switch (mLanceBandAndroid.getStateRaw()) {
                    case PRE_CONNECT:
                        mLanceBandAndroid.connect(mSaveData.mMacAddr);
                        LBLog.d(TAG, String.format("****** Connecting to %s", mSaveData.mMacAddr));
                        break;
                    case WAITING_COMMAND:
                    case PROCESSING_COMMAND:
                        return true;
                    default:
                        break;
                }

                try {
                    Thread.sleep(CONNECT_SLEEP_TIME);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } finally {
            mLanceBandAndroid.setLock(false);
        }
        LBLog.e(TAG, "Connecting is timeout.");
        return false;
    }

    @Override
    protected void sendNotificationAll() {
        // Takes items from the front of the queue one at a time and checks the ringer mode before
        // each, so switching to silent drops everything still queued.
        AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        while (!mNotificationList.isEmpty()) {
            if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
                // Silent 모드. 보내지 않는다.
                LBLog.d(TAG, "ALL NOTIFICATION CANCELED BECAUSE SILENT MODE!");
                synchronized (mNotificationList) {
                    mNotificationList.clear();
                }
                break;
            }
            NotificationInfo info;
            synchronized (mNotificationList) {
                info = mNotificationList.get(0);
                mNotificationList.remove(0);
            }
            LBLog.d(TAG, "Send to BAND");
            // Each item gets up to 60 tries, 1000 ms apart, about a minute; if all fail, the item
            // is dropped and the next one is tried.
            for (int retry = 0; retry < SEND_RETRY_COUNT; retry++) {
                // The write is attempted only while the band is in WAITING_COMMAND; any other
                // state, or a failed write, sleeps and retries.
                if (mLanceBandAndroid.getStateRaw() == LanceBandAndroidService.STATE.WAITING_COMMAND &&
                    mLanceBandAndroid.writeSocialMsgContent(info.kind, info.contactNameOrTitle, info.phoneNumber, info.text)) {
                    break;
                }
                try {
                    Thread.sleep(THREAD_SLEEP_TIME);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private boolean isLanceBandConnected() {
        return mLanceBandAndroid.getStateRaw() == LanceBandAndroidService.STATE.WAITING_COMMAND || mLanceBandAndroid.getStateRaw() == LanceBandAndroidService.STATE.PROCESSING_COMMAND;
    }
}
