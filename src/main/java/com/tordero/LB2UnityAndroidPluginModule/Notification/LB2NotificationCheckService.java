/*
 * Keeps a LanceBand2 band connected from a background service and forwards queued phone
 * notifications to it. The static startService and stopService control the service, and onCreate
 * and onDestroy own the LanceBand2Android wrapper that every other method uses. The overridden
 * hooks split the work: connect brings the band to a command-ready state, sendNotificationAll
 * drains mNotificationList to the band, and startRestarter and stopRestarter schedule or cancel
 * the periodic LB2CheckServiceRestarter work. Once connect takes the band's lock, every way out of
 * it releases the lock again.
 */
package com.tordero.LB2UnityAndroidPluginModule.Notification;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;

import com.tordero.LB2UnityAndroidPluginModule.LanceBand2Android;
import com.tordero.LB2UnityAndroidPluginModule.LanceBand2AndroidService;
import com.tordero.LBUnityAndroidPluginModule.LBLog;
import com.tordero.LBUnityAndroidPluginModule.Notification.LBNotificationCheckServiceBase;
import com.tordero.LBUnityAndroidPluginModule.Notification.LBNotificationListenerService;
import com.tordero.LBUnityAndroidPluginModule.Notification.LBNotificationSaveData;

public class LB2NotificationCheckService extends LBNotificationCheckServiceBase
{
    private final static String TAG = "LB2NotiCheckService";

    private LanceBand2Android mLanceBand2Android;

    /**
     * byActivity travels as the INTENT_PARAM_START_BY_ACTIVITY extra; the boot receiver and the
     * restarter worker both pass false.
     */
    public static void startService(Context context, boolean byActivity) {
        Intent intent = new Intent(context, LB2NotificationCheckService.class);
        intent.putExtra(INTENT_PARAM_START_BY_ACTIVITY, byActivity);
        // From Android O, an app in the background must use startForegroundService, and the
        // started service must then call startForeground shortly afterwards.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            context.startForegroundService(intent);
        }
        else
        {
            context.startService(intent);
        }
    }

    public static void stopService(Context context) {
        context.stopService(new Intent(context, LB2NotificationCheckService.class));
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The wrapper is built here so it exists before any hook runs; onDestroy releases it
        // before the base class tears down.
        mLanceBand2Android = new LanceBand2Android(this);
    }

    @Override
    public void onDestroy() {
        mLanceBand2Android.onDestroy();

        super.onDestroy();
    }

    @Override
    protected void startRestarter() {
        LB2CheckServiceRestarter.startRestartWork();
    }

    @Override
    protected void stopRestarter() {
        LB2CheckServiceRestarter.stopRestartWork();
    }

    @Override
    protected boolean connect() {
        // The state is refreshed first so the connected check sees current values; this early
        // return happens before the lock is taken, so nothing needs releasing.
        mLanceBand2Android.update();
        if (isLanceBandConnected()) {
            LBLog.d(TAG, "****** Already connected"); // DEBUG 코드
            return true;
        }

        // The lock is held for the whole polling loop and is cleared on each return, on the
        // timeout and in the Throwable handler.
        mLanceBand2Android.setLock(true);

        // The loop polls at most CONNECT_WAIT_COUNT times, sleeping CONNECT_SLEEP_TIME between
        // polls, so the longest wait is roughly their product before the timeout error.
        for (int tryTime = 0; tryTime < CONNECT_WAIT_COUNT; tryTime++) {
            try {
                // A running main activity cancels the attempt and counts as success.
                if (isMainActivityRunning()) {
                    LBLog.d(TAG, "****** MainActivity is running. Canceled!"); // DEBUG 코드
                    mLanceBand2Android.setLock(false);
                    return true;
                }

                // Without a saved MAC address there is nothing to connect to, so this ends with
                // false rather than waiting out the loop.
                if (mSaveData.mMacAddr == null || mSaveData.mMacAddr.equals("")) {
                    LBLog.d(TAG, "****** No mac addr. Canceled!"); // DEBUG 코드
                    mLanceBand2Android.setLock(false);
                    return false;
                }

                mLanceBand2Android.update();
                // In PRE_CONNECT the connect call is reissued on every poll while the band stays
                // in that state. Either command state means the band is ready, so the method ends
                // with true. Any other state just waits another round.
                switch (mLanceBand2Android.getStateRaw()) {
                    case PRE_CONNECT:
                        mLanceBand2Android.connect(mSaveData.mMacAddr);
                        LBLog.d(TAG, String.format("****** Connecting to %s", mSaveData.mMacAddr)); // DEBUG 코드
                        break;
                    case PROCESSING_COMMAND:
                    case WAITING_COMMAND:
                        mLanceBand2Android.setLock(false);
                        return true;
                    default:
                        break;
                }

                try { Thread.sleep(CONNECT_SLEEP_TIME); } catch (Exception e) { e.printStackTrace(); }
            } catch (Throwable e) {
                mLanceBand2Android.setLock(false);
                throw e;
            }
        }

        mLanceBand2Android.setLock(false);
        LBLog.e(TAG, "Connecting is timeout.");
        return false;
    }

    @Override
    protected void sendNotificationAll() {
        AudioManager audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);

        // The ringer mode is checked again on every pass, so switching to silent mode partway
        // through discards whatever is still queued.
        while (!mNotificationList.isEmpty()) {
            NotificationInfo info;
            if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
                LBLog.d(TAG, "ALL NOTIFICATION CANCELED BECAUSE SILENT MODE!");
                synchronized (mNotificationList) {
                    mNotificationList.clear();
                }
                break;
            }
            // Only taking the head item happens under the list's monitor; sending happens outside
            // it, so other threads can keep adding meanwhile.
            synchronized (mNotificationList) {
                info = mNotificationList.get(0);
                mNotificationList.remove(0);
            }

            LBLog.d(TAG, "Send to BAND");

            // The loop waits for WAITING_COMMAND for up to SEND_RETRY_COUNT tries,
            // THREAD_SLEEP_TIME apart, and sends at most once. If the band never becomes ready,
            // the item is lost, because it was already removed from the list.
            for (int tryTime = 0; tryTime < SEND_RETRY_COUNT; tryTime++) {
                if (mLanceBand2Android.getStateRaw() == LanceBand2AndroidService.STATE.WAITING_COMMAND) {
                    // Map the notification kind to the band's message type
                    switch (info.kind) {
                        // Phone calls carry the number as the second field, whereas SMS puts the
                        // number first and the message text second.
                        case LBNotificationListenerService.NOTIFICATION_KIND_PHONE:
                            mLanceBand2Android.sendMessageToDevice(LanceBand2Android.MESSAGE_TYPE_PHONE, info.contactNameOrTitle, info.phoneNumber);
                            break;
                        case LBNotificationListenerService.NOTIFICATION_KIND_SMS:
                            mLanceBand2Android.sendMessageToDevice(LanceBand2Android.MESSAGE_TYPE_SMS, info.phoneNumber, info.text);
                            break;
                        case LBNotificationListenerService.NOTIFICATION_KIND_GMAIL: {
                            mLanceBand2Android.sendMessageToDevice(LanceBand2Android.MESSAGE_TYPE_EMAIL, info.contactNameOrTitle, info.text);
                            break;
                        }
                        default:
                        {
                            mLanceBand2Android.sendMessageToDevice(LanceBand2Android.MESSAGE_TYPE_OTHER, info.contactNameOrTitle, info.text);
                            break;
                        }
                    }
                    break;
                } else {
                    try { Thread.sleep(THREAD_SLEEP_TIME); } catch (Exception e) { e.printStackTrace(); }
                }
            }
        }
    }

    /**
     * The band counts as connected while it waits for or processes a command.
     */
    private boolean isLanceBandConnected() {
        return mLanceBand2Android.getStateRaw() == LanceBand2AndroidService.STATE.WAITING_COMMAND || mLanceBand2Android.getStateRaw() == LanceBand2AndroidService.STATE.PROCESSING_COMMAND;
    }

    @Override
    protected int getDeviceKind() {
        // This tells the shared save data that the stored device is a LanceBand2.
        return LBNotificationSaveData.DEVICE_KIND_LANCEBAND2;
    }
}
