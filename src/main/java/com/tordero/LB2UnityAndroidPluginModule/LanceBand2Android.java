/*
 * Starts and binds LanceBand2AndroidService from a Context, then forwards nearly every call to the
 * bound service once mConnection has delivered it. Binding completes asynchronously, after the
 * constructor has returned. Until then, and again after a disconnect, each forwarding method
 * returns a default: 0, 0.0f, false, null or STATE.PRE_INIT. All public methods are synchronized
 * on the instance, and the connection callbacks take the same monitor, so each call sees either a
 * whole service reference or null. A few methods (startNotificationCheckService,
 * setNotificationText, setDebugLog) do not need the binding and act straight away. onDestroy ends
 * both the binding and the started service.
 */
package com.tordero.LB2UnityAndroidPluginModule;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.tordero.LB2UnityAndroidPluginModule.Notification.LB2NotificationCheckService;
import com.tordero.LBUnityAndroidPluginModule.LBLog;
import com.tordero.LBUnityAndroidPluginModule.PluginCommon;

public class LanceBand2Android
{
    private static final String TAG = "LanceBand2Android";

    // Message types
    public static final int MESSAGE_TYPE_PHONE = 0;// The type of message is Phone
    public static final int MESSAGE_TYPE_SMS = 1;// The type of message is SMS
    public static final int MESSAGE_TYPE_EMAIL = 2;// The type of message is Email
    public static final int MESSAGE_TYPE_OTHER = 3;// The type of message is Other
    public static final int MESSAGE_TYPE_QQ = 4;// The type of message is QQ
    public static final int MESSAGE_TYPE_WECHAT = 5;// The type of message is Wechat
    public static final int MESSAGE_TYPE_WEIBO = 6;// The type of message is Sina
    public static final int MESSAGE_TYPE_TWITTER = 7;// The type of message is Twitter
    public static final int MESSAGE_TYPE_FACEBOOK = 8;// The type of message is Facebook
    public static final int MESSAGE_TYPE_MESSANGER = 9;// The type of message is Facebook Messenger
    public static final int MESSAGE_TYPE_WHATSAPP = 10;// The type of message is WhatsApp
    public static final int MESSAGE_TYPE_LINKEDIN = 11;// The type of message is Linkedin
    public static final int MESSAGE_TYPE_INSTAGRAM = 12;// The type of message is Instagram
    public static final int MESSAGE_TYPE_SKYPE = 13;// The type of message is Skype
    public static final int MESSAGE_TYPE_LINE = 14;// The type of message is Line
    public static final int MESSAGE_TYPE_SNAPCHAT = 15;// The type of message is Snapchat

    /**
     * Set and cleared only by the mConnection callbacks, under the lock that the forwarding methods
     * hold. Null means not connected, and every forwarding method checks it.
     */
    private LanceBand2AndroidService mBoundService = null;
    /**
     * Holds the result of bindService, not whether the connection has arrived; onDestroy clears it
     * so that teardown runs only once.
     */
    private boolean mIsBound = false;
    /**
     * Used by onDestroy, scanDevices, disconnect, the notification methods and the callback log
     * messages.
     */
    private Context mContext = null;

    public LanceBand2Android(Context context)
    {
        // startService comes before bindService, so the service is started as well as bound; this
        // is why onDestroy must also call stopService.
        Intent intent = new Intent(context, LanceBand2AndroidService.class);
        context.startService(intent);
        // With BIND_AUTO_CREATE the service is created if needed; mBoundService stays null until
        // onServiceConnected runs.
        mIsBound = context.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        mContext = context;
    }

    /**
     * Undoes both the binding and the start, once, whether or not the connection has arrived.
     */
    public synchronized void onDestroy()
    {
        if (mIsBound)
        {
            mIsBound = false;
            mContext.unbindService(mConnection);
            Intent intent = new Intent(mContext, LanceBand2AndroidService.class);
            mContext.stopService(intent);
        }
    }

    /**
     * Does nothing while unbound.
     */
    public synchronized void update()
    {
        if (mBoundService != null) {mBoundService.update();}
    }

    /**
     * Returns 0 while unbound; getStateRaw returns STATE.PRE_INIT in the same case.
     */
    public synchronized int getState()
    {
        if (mBoundService != null) {return mBoundService.getState();}
        return 0;
    }

    public synchronized LanceBand2AndroidService.STATE getStateRaw()
    {
        if (mBoundService != null) {return mBoundService.getStateRaw();}
        return LanceBand2AndroidService.STATE.PRE_INIT;
    }

    public synchronized int getError()
    {
        if (mBoundService != null) {return mBoundService.getError();}
        return 0;
    }

    public synchronized float getProgress()
    {
        if (mBoundService != null) {return mBoundService.getProgress();}
        return 0.0f;
    }

    /**
     * Requests location through PluginCommon before the scan starts, and only when bound; while
     * unbound, act is ignored and false is returned.
     */
    public synchronized boolean scanDevices(Activity act)
    {
        if (mBoundService != null)
        {
            PluginCommon.requestLocation(mContext, act);
            return mBoundService.scanDevices();
        }
        return false;
    }

    /**
     * Returns null while unbound, so callers must handle null separately from an empty array.
     */
    public synchronized String[] getDevices()
    {
        if (mBoundService != null) {return mBoundService.getDevices();}
        return null;
    }

    /**
     * Dropped with no signal while unbound, since there is no return value.
     */
    public synchronized void connect(String addr)
    {
        if (mBoundService != null) {mBoundService.connect(addr);}
    }

    /**
     * Stops LB2NotificationCheckService first, and only when bound. Returns false while unbound.
     */
    public synchronized boolean disconnect()
    {
        if (mBoundService != null)
        {
            // The notification check service is stopped before the band disconnect is asked for,
            // whatever that call then returns.
            LB2NotificationCheckService.stopService(mContext);
            return mBoundService.disconnect();
        }
        return false;
    }

    /**
     * Each read* method from here down returns false while unbound, and each get* returns null, or
     * 0 for getStep.
     */
    public synchronized boolean readHistorySport()
    {
        if (mBoundService != null) {return mBoundService.readHistorySport();}
        return false;
    }

    public synchronized String getHistorySportList()
    {
        if (mBoundService != null) {return mBoundService.getHistorySportList();}
        return null;
    }

    public synchronized boolean readHistorySleep()
    {
        if (mBoundService != null) {return mBoundService.readHistorySleep();}
        return false;
    }

    public synchronized String getHistorySleepList()
    {
        if (mBoundService != null) {return mBoundService.getHistorySleepList();}
        return null;
    }

    public synchronized boolean readHistoryHeart()
    {
        if (mBoundService != null) {return mBoundService.readHistoryHeart();}
        return false;
    }

    public synchronized String getHistoryHeartList()
    {
        if (mBoundService != null) {return mBoundService.getHistoryHeartList();}
        return null;
    }

    public synchronized boolean readHistoryBP()
    {
        if (mBoundService != null) {return mBoundService.readHistoryBP();}
        return false;
    }

    public synchronized String getHistoryBPList()
    {
        if (mBoundService != null) {return mBoundService.getHistoryBPList();}
        return null;
    }

    public synchronized boolean readHistoryEtc()
    {
        if (mBoundService != null) {return mBoundService.readHistoryEtc();}
        return false;
    }

    public synchronized String getHistoryEtc()
    {
        if (mBoundService != null) {return mBoundService.getHistoryEtc();}
        return null;
    }

    public synchronized boolean readStep()
    {
        if (mBoundService != null) {return mBoundService.readStep();}
        return false;
    }

    public synchronized int getStep()
    {
        if (mBoundService != null) {return mBoundService.getStep();}
        return 0;
    }

    /**
     * Returns false while unbound; getEcgData, getEcgHRV and getEcgRR below return null in that
     * case.
     */
    public synchronized boolean appEcgTestStart()
    {
        if (mBoundService != null) {return mBoundService.appEcgTestStart();}
        return false;
    }

    public synchronized int[] getEcgData()
    {
        if (mBoundService != null) {return mBoundService.getEcgData();}
        return null;
    }

    public synchronized float[] getEcgHRV()
    {
        if (mBoundService != null) {return mBoundService.getEcgHRV();}
        return null;
    }

    public synchronized float[] getEcgRR()
    {
        if (mBoundService != null) {return mBoundService.getEcgRR();}
        return null;
    }

    public synchronized boolean appEcgTestEnd()
    {
        if (mBoundService != null) {return mBoundService.appEcgTestEnd();}
        return false;
    }

    public synchronized boolean appTodayWeather(String time, String weather, String temperature, int high)
    {
        if (mBoundService != null) {return mBoundService.appTodayWeather(weather, time, temperature, high);}
        return false;
    }

    /**
     * Returns null while unbound.
     */
    public synchronized String getMacAddr()
    {
        if (mBoundService != null) {return mBoundService.getMacAddr();}
        return null;
    }

    public synchronized boolean readDeviceInfo()
    {
        if (mBoundService != null) {return mBoundService.readDeviceInfo();}
        return false;
    }

    public synchronized String getDeviceInfo()
    {
        if (mBoundService != null) {return mBoundService.getDeviceInfo();}
        return null;
    }

    /**
     * Passes the values through unchanged; nothing here checks their ranges.
     */
    public synchronized boolean settingUserInfo(int height, int weight, int gender, int age)
    {
        if (mBoundService != null) {return mBoundService.settingUserInfo(height, weight, gender, age);}
        return false;
    }

    /**
     * Passes the four values unchanged, in the same order.
     */
    public synchronized boolean settingGoal(int step, int sport, int distance, int bedTime)
    {
        if (mBoundService != null) {return mBoundService.settingGoal(step, sport, distance, bedTime);}
        return false;
    }

    public synchronized boolean settingHandWear(int wear)
    {
        if (mBoundService != null) {return mBoundService.settingHandWear(wear);}
        return false;
    }

    public synchronized boolean settingHeartMonitor(int enable, int frequency)
    {
        if (mBoundService != null) {return mBoundService.settingHeartMonitor(enable, frequency);}
        return false;
    }

    public synchronized boolean settingBPMonitor(int enable, int frequency)
    {
        if (mBoundService != null) {return mBoundService.settingBPMonitor(enable, frequency);}
        return false;
    }

    /**
     * Here enable is a boolean, whereas settingHeartMonitor and settingBPMonitor take enable as an
     * int.
     */
    public synchronized boolean settingBloodOxygenMonitor(boolean enable, int time)
    {
        if (mBoundService != null) {return mBoundService.settingBloodOxygenMonitor(enable, time);}
        return false;
    }

    public synchronized boolean settingTempMonitor(boolean enable, int interval)
    {
        if (mBoundService != null) {return mBoundService.settingTempMonitor(enable, interval);}
        return false;
    }

    /**
     * Passes low and high in that order, with no check that low is below high.
     */
    public synchronized boolean settingTempAlarm(boolean enable, int low, int high)
    {
        if (mBoundService != null) {return mBoundService.settingTempAlarm(enable, low, high);}
        return false;
    }

    public synchronized boolean settingFindPhone(int mode)
    {
        if (mBoundService != null) {return mBoundService.settingFindPhone(mode);}
        return false;
    }

    public synchronized boolean settingRaiseScreen(int mode)
    {
        if (mBoundService != null) {return mBoundService.settingRaiseScreen(mode);}
        return false;
    }

    public synchronized boolean settingNotification(boolean enable, int mode)
    {
        if (mBoundService != null) {return mBoundService.settingNotification(enable, mode);}
        return false;
    }

    /**
     * Like every setting method, this returns false without reaching the band while unbound.
     */
    public synchronized boolean settingRestoreFactory()
    {
        if (mBoundService != null) {return mBoundService.settingRestoreFactory();}
        return false;
    }

    /**
     * Forwards the four int flags in the order given.
     */
    public synchronized boolean settingUnit(int isKMKG, int isCF, int isYMD, int isKgLb)
    {
        if (mBoundService != null) {return mBoundService.settingUnit(isKMKG, isCF, isYMD, isKgLb);}
        return false;
    }

    public synchronized boolean settingLanguage(int language)
    {
        if (mBoundService != null) {return mBoundService.settingLanguage(language);}
        return false;
    }

    /**
     * enable is an int here, unlike the boolean flags of the temperature settings.
     */
    public synchronized boolean settingHeartAlarm(int enable, int lowHeartRate, int highHeartRate)
    {
        if (mBoundService != null) {return mBoundService.settingHeartAlarm(enable, lowHeartRate, highHeartRate);}
        return false;
    }

    public synchronized boolean settingDisplayBrightness(int brightness)
    {
        if (mBoundService != null) {return mBoundService.settingDisplayBrightness(brightness);}
        return false;
    }

    /**
     * type is not checked against the MESSAGE_TYPE_* constants above; any int is forwarded.
     */
    public synchronized boolean sendMessageToDevice(int type, String title, String content)
    {
        if (mBoundService != null) {return mBoundService.sendMessageToDevice(type, title, content);}
        return false;
    }

    public synchronized boolean test(int state, String log)
    {
        if (mBoundService != null) {return mBoundService.test(state, log);}
        return false;
    }

    /**
     * Needs only mContext, not the binding, so it works before the service connects; disconnect
     * stops the same service.
     */
    public synchronized void startNotificationCheckService()
    {
        LB2NotificationCheckService.startService(mContext, true);
    }

    /**
     * Works without the binding and delegates to PluginCommon with mContext.
     */
    public synchronized void setNotificationText(String packageName, String notificationTitle, String notificationDetail)
    {
        PluginCommon.setNotificationText(mContext, packageName, notificationTitle, notificationDetail);
    }

    /**
     * Returns false while unbound; isLocked below also returns false then, so an unbound wrapper
     * reads as unlocked.
     */
    public synchronized boolean setLock(boolean lock)
    {
        if (mBoundService != null) {return mBoundService.setLock(lock);}
        return false;
    }

    public synchronized boolean isLocked()
    {
        if (mBoundService != null) {return mBoundService.isLocked();}
        return false;
    }

    /**
     * Static LBLog switch that needs neither the binding nor mContext.
     */
    public synchronized void setDebugLog(boolean enable)
    {
        LBLog.setDebugEnabled(enable);
    }

    /**
     * Set by the field initializer, which runs before the constructor body, so mConnection is
     * already non-null when it is passed to bindService.
     */
    private ServiceConnection mConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service)
        {
            // Uses the same monitor as the synchronized methods, so the reference never changes
            // while a forwarding call is running. The binder must be a
            // LanceBand2AndroidServiceBinder, or the cast throws ClassCastException.
            synchronized (LanceBand2Android.this)
            {
                mBoundService = ((LanceBand2AndroidService.LanceBand2AndroidServiceBinder) service).getService();
            }
            // Logging happens outside the lock; a context that is neither an Activity nor a
            // Service logs nothing.
            if (mContext instanceof Activity)
            {
                LBLog.d(TAG, "LanceBand2AndroidService is bound by Activity!");
            }
            else if (mContext instanceof Service)
            {
                LBLog.d(TAG, "LanceBand2AndroidService is bound by Service!");
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className)
        {
            // After this, forwarding methods fall back to their defaults. mIsBound stays true, so
            // onDestroy still unbinds and stops the service.
            synchronized (LanceBand2Android.this)
            {
                mBoundService = null;
            }
            if (mContext instanceof Activity)
            {
                LBLog.d(TAG, "LanceBandAndroidService is unbound by Activity!");
            }
            else if (mContext instanceof Service)
            {
                LBLog.d(TAG, "LanceBandAndroidService is unbound by Service!");
            }
        }
    };
}
