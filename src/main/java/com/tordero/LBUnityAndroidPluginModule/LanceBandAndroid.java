/*
 * Gives callers a synchronous facade over LanceBandAndroidService. The constructor starts the
 * service and binds to it, the ServiceConnection stores the service instance once the bind
 * completes, and each public method forwards to that instance under this object's monitor. While
 * nothing is bound, each forwarding method returns a neutral value (0, 0f, false, null or
 * PRE_INIT) or does nothing. onDestroy unbinds and stops the service. Three methods never touch
 * the bound service: starting LBNotificationCheckService, setting notification text through
 * PluginCommon, and toggling debug logging.
 */
package com.tordero.LBUnityAndroidPluginModule;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.tordero.LBUnityAndroidPluginModule.Notification.LBNotificationCheckService;

public class LanceBandAndroid
{
    private final static String TAG = "LanceBandAndroid";

    /**
     * The context is used to start, bind, unbind and stop the service, and its type picks the
     * Activity or Service log text.
     */
    private Context mContext;

    /**
     * This stays null until onServiceConnected runs and goes back to null on disconnect; it is
     * read and written only while holding this object's lock.
     */
    private LanceBandAndroidService mBoundService;

    /**
     * This holds bindService's result and gates onDestroy; false means the connection callback
     * will never arrive.
     */
    private boolean mIsBound;

    private ServiceConnection mConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service)
        {
            // Binding completes asynchronously, so this can run well after the constructor
            // returns. Calls made before then get the neutral fallbacks. The field changes under
            // the lock that the calls hold.
            synchronized (LanceBandAndroid.this) {
                mBoundService = ((LanceBandAndroidService.LanceBandAndroidServiceBinder)service).getService();
            }

            // The context's type only chooses the log line; any other context type logs nothing.
            if (mContext instanceof Activity)
                LBLog.d(TAG, "LanceBandAndroidService is bound by Activity!");
            else if (mContext instanceof Service)
                LBLog.d(TAG, "LanceBandAndroidService is bound by Service!");
        }

        @Override
        public void onServiceDisconnected(ComponentName className)
        {
            synchronized (LanceBandAndroid.this) {
                // Android calls this when the service's process dies, so methods fall back to
                // neutral values until a reconnect sets the field again.
                mBoundService = null;
            }

            if (mContext instanceof Activity)
                LBLog.d(TAG, "LanceBandAndroidService is unbound by Activity!");
            else if (mContext instanceof Service)
                LBLog.d(TAG, "LanceBandAndroidService is unbound by Service!");
        }
    };

    // Constructor
    public LanceBandAndroid(Context context)
    {
        Intent intent = new Intent(context, LanceBandAndroidService.class);
        // Starting the service as well as binding keeps it running after unbind, until onDestroy
        // stops it.
        context.startService(intent);
        // BIND_AUTO_CREATE creates the service if it is not already running.
        mIsBound = context.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);

        mContext = context;
    }

    public synchronized void onDestroy()
    {
        // Undoes the binding and the start once, whether or not the connection has arrived.
        if (mIsBound)
        {
            mIsBound = false;
            mContext.unbindService(mConnection);

            Intent intent = new Intent(mContext, LanceBandAndroidService.class);
            mContext.stopService(intent);
        }
    }

    /**
     * update is a no-op while unbound.
     */
    public synchronized void update() { if (mBoundService != null) mBoundService.update(); }

    /**
     * While unbound, getState returns 0 and getStateRaw returns PRE_INIT, which callers cannot
     * tell apart from a service that reports those values.
     */
    public synchronized int getState() { if (mBoundService != null) return mBoundService.getState(); return 0; }
    public synchronized LanceBandAndroidService.STATE getStateRaw() { if (mBoundService != null) return mBoundService.getStateRaw(); return LanceBandAndroidService.STATE.PRE_INIT; }

    public synchronized int getError() { if (mBoundService != null) return mBoundService.getError(); return 0; }
    public synchronized float getProgress() { if (mBoundService != null) return mBoundService.getProgress(); return 0f; }

    /**
     * The location request through PluginCommon goes out before the scan, and neither happens
     * while unbound.
     */
    public synchronized boolean scanDevices(Activity activity) {
        if (mBoundService != null) {
            PluginCommon.requestLocation(mContext, activity);
            return mBoundService.scanDevices();
        }
        return false;
    }

    /**
     * While unbound this returns null, not an empty array.
     */
    public synchronized String[] getDevices() { if (mBoundService != null) return mBoundService.getDevices(); return null; }

    public synchronized void connect(String macAddr) {
        if (mBoundService != null) {
            mBoundService.connect(macAddr);
        }
    }

    /**
     * Only while bound, LBNotificationCheckService is stopped before the band disconnects; the
     * result is the service's disconnect result.
     */
    public synchronized boolean disconnect() { if (mBoundService != null) { LBNotificationCheckService.stopService(mContext); return mBoundService.disconnect(); } return false; }

    /**
     * Each read and get call is forwarded on its own; nothing here enforces calling a read before
     * its matching get.
     */
    public synchronized boolean readOriginDataAll() { if (mBoundService != null) return mBoundService.readOriginDataAll(); return false; }
    public synchronized boolean readOriginDataSingleDay(int day, int index) { if (mBoundService != null) return mBoundService.readOriginDataSingleDay(day, index); return false; }
    public synchronized String getOriginDataList() { if (mBoundService != null) return mBoundService.getOriginDataList(); return null; }

    public synchronized boolean readSleepDataAll() { if (mBoundService != null) return mBoundService.readSleepDataAll(); return false; }
    public synchronized boolean readSleepDataSingleDay(int dayCountBefore) { if (mBoundService != null) return mBoundService.readSleepDataSingleDay(dayCountBefore); return false; }
    public synchronized String getSleepDataList() { if (mBoundService != null) return mBoundService.getSleepDataList(); return null; }

    public synchronized boolean readStep() { if (mBoundService != null) return mBoundService.readStep(); return false; }
    public synchronized int getStep() { if (mBoundService != null) return mBoundService.getStep(); return 0; }

    public synchronized boolean startDetectHeart() { if (mBoundService != null) return mBoundService.startDetectHeart(); return false; }
    public synchronized boolean stopDetectHeart() { if (mBoundService != null) return mBoundService.stopDetectHeart(); return false; }
    public synchronized String getHeartDataList() { if (mBoundService != null) return mBoundService.getHeartDataList(); return null; }

    public synchronized boolean startDetectBP() { if (mBoundService != null) return mBoundService.startDetectBP(); return false; }
    public synchronized boolean stopDetectBP() { if (mBoundService != null) return mBoundService.stopDetectBP(); return false; }
    public synchronized String getBPDataList() { if (mBoundService != null) return mBoundService.getBPDataList(); return null; }

    public synchronized boolean readBatteryLevel() { if (mBoundService != null) return mBoundService.readBatteryLevel(); return false; }
    public synchronized int getBatteryLevel() { if (mBoundService != null) return mBoundService.getBatteryLevel(); return 0; }

    public synchronized String getMacAddr() { if (mBoundService != null) return mBoundService.getMacAddr(); return null; }

    /**
     * The service receives height, weight and age in that order, which differs from this method's
     * own parameter order.
     */
    public synchronized boolean writePersonInfo(boolean isMale, int age, int height, int weight, int averageSteps) { if (mBoundService != null) return mBoundService.writePersonInfo(isMale, height, weight, age, averageSteps); return false; }

    public synchronized boolean writeLanguage(int language) { if (mBoundService != null) return mBoundService.writeLanguage(language); return false; }

    public synchronized boolean readCustomSettingData() { if (mBoundService != null) return mBoundService.readCustomSettingData(); return false; }
    public synchronized String getCustomSettingData() { if (mBoundService != null) return mBoundService.getCustomSettingData(); return null; }
    public synchronized boolean writeCustomSetting(String data) { if (mBoundService != null) return mBoundService.writeCustomSetting(data); return false; }

    public synchronized boolean readSettingSocialMsg() { if (mBoundService != null) return mBoundService.readSettingSocialMsg(); return false; }
    public synchronized String getSettingSocialMsg() { if (mBoundService != null) return mBoundService.getSettingSocialMsg(); return null; }
    public synchronized boolean writeSettingSocialMsg(String data) { if (mBoundService != null) return mBoundService.writeSettingSocialMsg(data); return false; }

    /**
     * All four message arguments pass through unchanged; while unbound the call just returns
     * false.
     */
    public synchronized boolean writeSocialMsgContent(int messageType, String contactInfo, String messageContent, String messageFullContent) { if (mBoundService != null) return mBoundService.writeSocialMsgContent(messageType, contactInfo, messageContent, messageFullContent); return false; }

    public synchronized boolean readNightTurnWristData() { if (mBoundService != null) return mBoundService.readNightTurnWristData(); return false; }
    public synchronized String getNightTurnWristData() { if (mBoundService != null) return mBoundService.getNightTurnWristData(); return null; }
    public synchronized boolean writeNightTurnWristSetting(String data) { if (mBoundService != null) return mBoundService.writeNightTurnWristSetting(data); return false; }

    public synchronized boolean readScreenStyle() { if (mBoundService != null) return mBoundService.readScreenStyle(); return false; }
    public synchronized int getScreenStyle() { if (mBoundService != null) return mBoundService.getScreenStyle(); return 0; }
    public synchronized boolean writeScreenStyle(int style) { if (mBoundService != null) return mBoundService.writeScreenStyle(style); return false; }

    public synchronized boolean clearDeviceData() { if (mBoundService != null) return mBoundService.clearDeviceData(); return false; }

    public synchronized boolean checkAndUpdateFirm() { if (mBoundService != null) return mBoundService.checkAndUpdateFirm(); return false; }
    /**
     * While unbound the firmware state reads 0, the same value as the other int getters.
     */
    public synchronized int getCheckAndUpdateFirmState() { if (mBoundService != null) return mBoundService.getCheckAndUpdateFirmState(); return 0; }

    public synchronized void startNotificationCheckService() {
        // Passing true marks this as a start by the activity; it works even before the bind
        // completes.
        LBNotificationCheckService.startService(mContext, true);
    }

    public synchronized void setNotificationText(String appName, String sender, String content) {
        // The text goes straight to PluginCommon with the wrapped context; no bound service is
        // needed.
        PluginCommon.setNotificationText(mContext, appName, sender, content);
    }

    /**
     * While unbound, setLock returns false and no lock is taken; isLocked then also reports false.
     */
    public synchronized boolean setLock(boolean lock) { if (mBoundService != null) return mBoundService.setLock(lock); return false; }
    public synchronized boolean isLocked() { if (mBoundService != null) return mBoundService.isLocked(); return false; }

    /**
     * This sets the process-wide LBLog flag, so it changes debug output for every LBLog caller,
     * not just this object.
     */
    public synchronized void setDebugLog(boolean enabled) { LBLog.setDebugEnabled(enabled); }
    /**
     * The phone action is forwarded only while bound and is silently skipped otherwise.
     */
    public synchronized void offhookOrIdlePhone() { if (mBoundService != null) mBoundService.offhookOrIdlePhone(); }
}
