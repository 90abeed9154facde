/*
 * Runs a foreground service that queues notification data and hands it to a subclass for delivery
 * to a device. onCreate loads the save data, creates the LBSMSBroadcastReceiver and
 * LBPhoneStateListener objects, and registers a local receiver for new notifications, phone
 * off-hook or idle events and save-data changes. A new queued item, or a start not made by an
 * activity, starts one worker thread unless one is alive; the worker calls connect() and then
 * sendNotificationAll(), or clears the queue if connecting fails. The hooks here do nothing or
 * return false or NONE, so a subclass supplies the device work.
 */
package com.tordero.LBUnityAndroidPluginModule.Notification;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tordero.LBUnityAndroidPluginModule.LBLog;

import java.util.LinkedList;
import java.util.List;

public class LBNotificationCheckServiceBase extends Service {
    private static final String TAG = "LBNotiCheckSB";

    private static final String MAIN_ACTIVITY_NAME = "com.unity3d.player.UnityPlayerActivity";

    protected static final String INTENT_PARAM_START_BY_ACTIVITY = "PARAM_BY_ACTIVITY";

    private LBSMSBroadcastReceiver mLBSMSBroadcastReceiver;
    private LBPhoneStateListener mLBPhoneStateListener;

    /**
     * Counts and sleep times in milliseconds used by the subclass: 60 send tries 1000 ms apart and
     * 600 connect rounds 100 ms apart.
     */
    protected static final int SEND_RETRY_COUNT = 60;
    protected static final int CONNECT_SLEEP_TIME = 100;
    protected static final int CONNECT_WAIT_COUNT = 600;
    protected static final int THREAD_SLEEP_TIME = 1000;

    /**
     * Registered through LocalBroadcastManager, so it only gets intents sent inside this app, and
     * it runs on the main thread.
     */
    private BroadcastReceiver mLocalReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LBLog.d(TAG, "**** RECEIVE LOCAL INTENT ****");
            if (TextUtils.equals(intent.getAction(), "NOTIFICATION")) {
                // Notification
                int kind = intent.getIntExtra("KIND", -1);
                String title = intent.getStringExtra("TITLE");
                String phoneNumber = intent.getStringExtra("PHONE_NUMBER");
                String text = intent.getStringExtra("TEXT");
                LBLog.d(TAG, String.format("KIND:%d\nTITLE:%s\nPHONE NUMBER:%s\nTEXT:%s",
                                                kind, title, phoneNumber, text));

                NotificationInfo info = new NotificationInfo();
                info.kind = kind;
                info.contactNameOrTitle = title;
                info.phoneNumber = phoneNumber;
                info.text = text;

                // The worker thread removes items from this list, so every change is made under
                // its lock.
                synchronized (mNotificationList) {
                    mNotificationList.add(info);
                }
                // If a worker is still alive, no new one starts; the item is sent only if that
                // worker has not finished draining the list, otherwise it waits for the next
                // trigger.
                startNotificationSendThread();
            } else if (TextUtils.equals(intent.getAction(), "PHONE_OFFHOOK_OR_IDLE")) {
                LBLog.d(TAG, "PHONE_OFFHOOK_OR_IDLE Intent Received!!!");
                LBNotificationCheckServiceBase.this.onOffHookPhone();
            } else if (TextUtils.equals(intent.getAction(), "INTENT_ACTION_NOTIFICATION_SAVEDATA_CHANGED")) {
                LBLog.d(TAG, "SaveDataChanged! restart");
                mSaveData.load();

                // Asked with the subclass's device kind; false stops the service, and its
                // onDestroy then tears down the listeners.
                if (mSaveData.isNeedServiceStart(getDeviceKind())) {
                    if (mLBSMSBroadcastReceiver != null) {
                        mLBSMSBroadcastReceiver.restart();
                    }
                    if (mLBPhoneStateListener != null) {
                        mLBPhoneStateListener.restart();
                    }
                } else {
                    stopSelf();
                }
            }
        }
    };

    /**
     * The single connect-and-send worker; a new one replaces it only after it has finished.
     */
    private Thread mThread;
    protected LBNotificationSaveData mSaveData;

    /**
     * Built on the first onStartCommand and reused on later starts.
     */
    private Notification mNotification = null;

    @Override
    public void onCreate() {
        mSaveData = new LBNotificationSaveData(this, false);

        initBroadcastReceiver();
    }

    /**
     * Posts the foreground notification on every call, even when the service then stops itself,
     * because a start through startForegroundService must call startForeground.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (mNotification == null) {
            Intent notificationIntent = new Intent();
            ComponentName cn = new ComponentName(getPackageName(), MAIN_ACTIVITY_NAME);
            notificationIntent.setComponent(cn);
            // Tapping the notification opens this package's Unity player activity;
            // FLAG_UPDATE_CURRENT reuses one pending intent and refreshes its extras.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder builder;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                String NOTIFICATION_CHANNEL_ID = "lanceband_channel_id";
                String NOTIFICATION_CHANNEL_TITLE = mSaveData.mNotificationChannelTitle;
                String NOTIFICATION_CHANNEL_DESC = mSaveData.mNotificationChannelDesc;

                // An existing channel is reused and given the current title and description, and
                // createNotificationChannel with an existing ID updates them.
                NotificationChannel channel = notificationManager.getNotificationChannel(NOTIFICATION_CHANNEL_ID);

                if (channel == null) {
                    channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_TITLE, NotificationManager.IMPORTANCE_LOW);
                }
                channel.setShowBadge(false);
                channel.setSound(null, null);
                channel.setName(NOTIFICATION_CHANNEL_TITLE);
                channel.setDescription(NOTIFICATION_CHANNEL_DESC);
                notificationManager.createNotificationChannel(channel);

                builder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
            } else {
                builder = new NotificationCompat.Builder(this);
            }

            builder.setContentTitle(getApplicationName())       // required
                    .setContentText(mSaveData.mNotificationText)  // required
                    .setSmallIcon(getApplicationInfo().icon) // required
                    .setColor(Color.rgb(1, 156, 223))
                    .setContentIntent(pendingIntent)
                    .setOngoing(true)
                    .setShowWhen(false)
                    .setPriority(NotificationCompat.PRIORITY_MIN)
            ;

            mNotification = builder.build();
        }
        // The fixed ID 1 means later calls replace the same notification.
        startForeground(1, mNotification);
        // A null intent, as on a sticky restart, counts as a start not made by an activity, so
        // connecting begins.
        if (mSaveData.isNeedServiceStart(getDeviceKind())) {
            // Start Service
            if (intent != null && intent.getBooleanExtra(INTENT_PARAM_START_BY_ACTIVITY, false)) {
                LBLog.d(TAG, "Start by Activity. No connecting.");
            } else {
                LBLog.d(TAG, "Start Not by Activity. Start connecting.");
                startNotificationSendThread();
            }

            startRestarter();
        } else {
            // The restarter is cancelled before stopping, and START_NOT_STICKY keeps the system
            // from recreating the service.
            stopRestarter();
            stopSelf();
            return START_NOT_STICKY;
        }

        // START_STICKY asks the system to recreate the service if its process is killed.
        return START_STICKY;
    }

    protected void startRestarter() {}

    protected void stopRestarter() {}

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy()");

        termBroadcastReceiver();

        super.onDestroy();
    }

    /**
     * The isAlive check is not synchronized; both callers, the local receiver and onStartCommand,
     * run on the main thread.
     */
    private void startNotificationSendThread() {

        if ( mThread == null || !mThread.isAlive()) {
            mThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    if (connect()) {
                        sendNotificationAll();
                    } else {
                        // When connecting fails, everything queued is dropped rather than kept for
                        // the next try.
                        synchronized (mNotificationList) {
                            mNotificationList.clear();
                        }
                    }
                }
            });

            mThread.start();
        }
    }

    // Receive Notification
    private void initBroadcastReceiver() {
        LBLog.d(TAG, "****** Init local broadcast receiver");
        IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter.addAction("NOTIFICATION");
        localIntentFilter.addAction("PHONE_OFFHOOK_OR_IDLE");
        localIntentFilter.addAction("INTENT_ACTION_NOTIFICATION_SAVEDATA_CHANGED");

        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mLocalReceiver, localIntentFilter);

        mLBPhoneStateListener = new LBPhoneStateListener(this);
        mLBSMSBroadcastReceiver = new LBSMSBroadcastReceiver(this);
    }

    /**
     * Called from onDestroy; the listeners are stopped and dropped before the local receiver is
     * unregistered.
     */
    private void termBroadcastReceiver() {
        mLBSMSBroadcastReceiver.stopReceive();
        mLBSMSBroadcastReceiver = null;

        mLBPhoneStateListener.stopListen();
        mLBPhoneStateListener = null;

        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mLocalReceiver);
    }

    /**
     * Called on the main thread by the local receiver for off-hook or idle events; a subclass
     * overrides it.
     */
    protected void onOffHookPhone() {

    }

    // 여기서 MainActivity가 현재 Foreground 상태인지 확인한다.
    // 동시 Connecting 하게 되면 문제 생김
    protected boolean isMainActivityRunning() {
        ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);

        try {
            List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(10);
            List<ActivityManager.RunningAppProcessInfo> plist = am.getRunningAppProcesses();

            for (ActivityManager.RunningTaskInfo taskinfo : taskList) {
                if (TextUtils.equals(getPackageName(), taskinfo.topActivity.getPackageName()) &&
                        TextUtils.equals(taskinfo.topActivity.getClassName(), MAIN_ACTIVITY_NAME)) {
                    for (ActivityManager.RunningAppProcessInfo pinfo : plist) {
                        for( String pkg : pinfo.pkgList ) {
                            if (TextUtils.equals(getPackageName(), pkg)) {
                                if (pinfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                                    LBLog.d(TAG, "Lance App foreground");
                                    return true;
                                } else {
                                    LBLog.d(TAG, "Lance App background");
                                    return false;
                                }
                            }
                        }
                    }

                    return true;
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Uses the label resource when one is set; a labelRes of 0 falls back to the plain label text.
     */
    private String getApplicationName() {
        ApplicationInfo applicationInfo = getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : getString(stringId);
    }

    /**
     * Default hooks: connecting fails and the device kind is NONE until a subclass overrides them.
     */
    protected boolean connect() {
        return false;
    }

    protected int getDeviceKind() { return LBNotificationSaveData.DEVICE_KIND_NONE; }

    /**
     * Shared queue, filled on the main thread and drained by the worker thread; every change holds
     * its lock.
     */
    protected final List<NotificationInfo> mNotificationList = new LinkedList<NotificationInfo>();

    protected void sendNotificationAll() {

    }

    /**
     * One queued message, whose fields are copied straight from the NOTIFICATION intent extras.
     */
    public class NotificationInfo {
        public int kind;
        public String contactNameOrTitle;
        public String phoneNumber;
        public String text;
    }
}
