/*
 * Drives one BLE wrist band through the YCBTClient SDK as an Android bound service, and stores
 * results for the binding client to poll. A state machine in mState is advanced by the client's
 * periodic update() calls, by the public methods and by SDK callbacks. scanDevices() and connect()
 * move the machine through SCANNING or CONNECTING to WAITING_COMMAND. Most command methods go
 * through startCmd(), which allows one command at a time by moving to PROCESSING_COMMAND, and
 * their SDK callbacks call endCommand() to return. Results go into fields that getters return as
 * JSON or arrays. Failures collect as bit flags that getError() reads and clears, and connection
 * and notification choices are saved through LBNotificationSaveData.
 */
package com.tordero.LB2UnityAndroidPluginModule;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.google.gson.Gson;
import com.inuker.bluetooth.library.utils.BluetoothUtils;
import com.tordero.LB2UnityAndroidPluginModule.Notification.LB2NotificationCheckService;
import com.tordero.LBUnityAndroidPluginModule.LBLog;
import com.tordero.LBUnityAndroidPluginModule.Notification.LBNotificationSaveData;
import com.lanrovio.ycbtsdk.AITools;
import com.lanrovio.ycbtsdk.YCBTClient;
import com.lanrovio.ycbtsdk.bean.ScanDeviceBean;
import com.lanrovio.ycbtsdk.response.BleConnectResponse;
import com.lanrovio.ycbtsdk.response.BleDataResponse;
import com.lanrovio.ycbtsdk.response.BleRealDataResponse;
import com.lanrovio.ycbtsdk.response.BleScanResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Keeps all band state in instance fields, and the binder hands out this same instance, so every
 * bound client shares one connection, one state and one set of result buffers.
 */
public class LanceBand2AndroidService extends Service
{
    private static final String TAG = "LanceBand2AndroidService";

    // counted down once per update() call
    private static final int SCANNING_TIME_OUT = 10 * 60;
    /**
     * Like SCANNING_TIME_OUT, this counts update() calls rather than time: 15 * 60 = 900 calls in
     * CONNECTING, after which update() falls back to PRE_CONNECT without setting an error flag.
     */
    private static final int CONNECTING_TIME_OUT = 15 * 60;
    /**
     * 1 * 60 * 60 = 3600 update() calls in PROCESSING_COMMAND. When it runs out, update() sets
     * ERROR_CMD_TIME_OUT and drops the BLE link. The ECG real-time callback reloads it on every
     * packet.
     */
    private static final int CMD_TIME_OUT = 1 * 60 * 60;

    private static final int CMD_TIME_OUT_INFINITE = Integer.MAX_VALUE;

    public float getProgress() { return 0.0F; }

    /**
     * The ECG buffers are filled from the SDK's real-time callback and drained by getEcgData,
     * getEcgHRV and getEcgRR. Both sides lock the list itself, so each list is its own monitor and
     * must keep the same object for its whole life.
     */
    private final ArrayList<Integer> mEcgList = new ArrayList<>();
    private final ArrayList<Float> mEcgHRVList = new ArrayList<>();
    private final ArrayList<Float> mEcgRRList = new ArrayList<>();

    /**
     * One bit per kind, so several can be ORed into the isType argument of settingNotification.
     * updateNotificationSetting reads only TEL, SMS, MAIL, FACEBOOK, TWITTER, INSTAGRAM, SKYPE,
     * LINE and OTHER, and ignores the other bits.
     */
    public static final int NOTIFICATION_KIND_TWITTER = 0x0001;
    public static final int NOTIFICATION_KIND_FACEBOOK = 0x0002;
    public static final int NOTIFICATION_KIND_C1 = 0x0004;
    public static final int NOTIFICATION_KIND_QQ = 0x0008;
    public static final int NOTIFICATION_KIND_C0 = 0x0010;
    public static final int NOTIFICATION_KIND_MAIL = 0x0020;
    public static final int NOTIFICATION_KIND_SMS = 0x0040;
    public static final int NOTIFICATION_KIND_TEL = 0x0080;
    public static final int NOTIFICATION_KIND_OTHER = 0x0100;
    public static final int NOTIFICATION_KIND_SNAPCHAT = 0x0200;
    public static final int NOTIFICATION_KIND_LINE = 0x0400;
    public static final int NOTIFICATION_KIND_SKYPE = 0x0800;
    public static final int NOTIFICATION_KIND_INSTAGRAM = 0x1000;
    public static final int NOTIFICATION_KIND_LINKEDIN = 0x2000;
    public static final int NOTIFICATION_KIND_WHATSAPP = 0x4000;
    public static final int NOTIFICATION_KIND_MESSENGER = 0x8000;

    /**
     * Passed to startScanBle as the SDK's own scan limit. It is separate from SCANNING_TIME_OUT:
     * the SDK ends the scan with code 2 when its limit passes, and the update() counter is a
     * second bound.
     */
    private static final int BLE_SCAN_API_TIMEOUT = 6;

    /**
     * Distinct powers of two, so several errors can be pending at once. For example, Bluetooth
     * turned off and then a disconnect report leave mError = 1 | 2 = 3 until getError() is called.
     */
    private static final int ERROR_NONE                 = 0;
    private static final int ERROR_BLUETOOTH_DISABLED   = 1;
    private static final int ERROR_DISCONNECTED         = 2;
    private static final int ERROR_DEVICE_NOT_FOUND     = 4;
    private static final int ERROR_CMD_TIME_OUT         = 8;

    /**
     * getState() returns the ordinal, so the order here is part of the contract with callers.
     * Inserting or reordering entries changes the numbers they see: PRE_INIT is 0 and
     * PROCESSING_COMMAND is 7.
     */
    public enum STATE
    {
        PRE_INIT,
        INIT,
        WAITING_BLUETOOTH_ENABLED,
        SCANNING,
        PRE_CONNECT,
        CONNECTING,
        WAITING_COMMAND,
        PROCESSING_COMMAND,
    };

    private Context mAppContext;
    /**
     * Written by update(), by the public methods and from SDK callbacks. Only getStateRaw reads it
     * under the service's lock.
     */
    private STATE mState;
    /**
     * A bitmask of the ERROR_* flags. It is set by addError, cleared bit by bit by clearError, and
     * cleared whole by getError.
     */
    private int mError;
    /**
     * Set by connect() before the link is up. disconnect() leaves it as it is, so getMacAddr
     * returns the last address tried, or null before any connect.
     */
    private String mDeviceAddress;

    /**
     * Each counter is loaded when its state is entered (scanDevices, connect, startCmd) and
     * decremented by update() only while in that state.
     */
    private int mScanningTimeOutCounter;
    private int mConnectingTimeOutCounter;
    private int mCmdTimeOutCounter;

    /**
     * Cleared at the start of every scan and kept unique by MAC in the scan callback. It survives
     * the end of the scan so getDevices can read it afterwards.
     */
    private List<ScanDeviceBean> mDeviceList;
    /**
     * Each history list is cleared when its read command starts and filled in the SDK callback. A
     * getter called before the state returns to WAITING_COMMAND sees only what has arrived so far.
     */
    private ArrayList<HistorySportData> mHistorySportList;
    private ArrayList<HistorySleepData> mHistorySleepList;
    private ArrayList<HistoryHeartData> mHistoryHeartList;
    private ArrayList<HistoryBPData> mHistoryBPList;
    private ArrayList<HistoryEtcData> mHistoryEtcList;
    /**
     * Set to null when readDeviceInfo starts, and set again only if the response carries a "data"
     * map, so getDeviceInfo returns null until a successful read.
     */
    private DeviceDetailInfo mDeviceDetailInfo;
    /**
     * The last value read by readStep. It starts at 0 and is not reset before a read, so a
     * response without a map leaves the previous count.
     */
    private int mStep;

    /**
     * A flag for clients to coordinate through setLock and isLocked. No method in this class
     * checks it before running a command.
     */
    private boolean mIsLocked;

    /**
     * One shared listener, registered after each successful connect and unregistered in
     * disconnect() and onDestroy(). Reusing the same object lets the unregister calls match the
     * earlier registration.
     */
    private BleConnectResponse mBleConnectResponse;

    /**
     * The lists are built here so the getters return empty results, not fail, before onCreate. In
     * PRE_INIT, update() does nothing because the switch has no case for it.
     */
    public LanceBand2AndroidService()
    {
        super();

        mState = STATE.PRE_INIT;
        mDeviceList = new ArrayList<>();
        mHistorySportList = new ArrayList<>();
        mHistorySleepList = new ArrayList<>();
        mHistoryHeartList = new ArrayList<>();
        mHistoryBPList = new ArrayList<>();
        mHistoryEtcList = new ArrayList<>();
        mStep = 0;
        mIsLocked = false;
    }

    /**
     * Returns the outer service itself, so a client bound in the same process calls its methods
     * directly.
     */
    public class LanceBand2AndroidServiceBinder extends Binder
    {
        public LanceBand2AndroidService getService()
        {
            return LanceBand2AndroidService.this;
        }
    }

    /**
     * With START_NOT_STICKY, Android does not recreate the service on its own after killing it.
     * The service lives through binding.
     */
    @Override
    public synchronized int onStartCommand(Intent intent, int flags, int startId)
    {
        return START_NOT_STICKY;
    }

    @Override
    public synchronized IBinder onBind(Intent intent)
    {
        // A new binder for each bind, but every one returns the same service instance.
        return new LanceBand2AndroidServiceBinder();
    }

    @Override
    public synchronized void onCreate()
    {
        super.onCreate();

        LBLog.d(TAG, "Constructor start");
        mAppContext = getApplicationContext();
        // Runs before any other YCBTClient use in this class, since clients reach the public
        // methods only after binding, and binding follows onCreate.
        YCBTClient.initClient(mAppContext, true);
        // Only created here. connect() registers it once a link is made, so link drops are
        // reported only while a band is connected.
        mBleConnectResponse = new BleConnectResponse() {

            @Override
            public void onConnectResponse(int code) {
                // only state 3 is treated as a disconnection
                if (code == 3) {
                    LBLog.d(TAG, "****** BLE DISCONNECTED!!");
                    // After a drop the machine waits in PRE_CONNECT with ERROR_DISCONNECTED set.
                    // Nothing reconnects on its own, so the client must call connect() again.
                    addError(ERROR_DISCONNECTED);
                    mState = STATE.PRE_CONNECT;
                }
            }
        };

        // The next update() moves on to WAITING_BLUETOOTH_ENABLED.
        mState = STATE.INIT;
    }

    @Override
    public synchronized void onDestroy()
    {
        // The anonymous listener holds a reference to this service, so it is unregistered before
        // the service goes away to stop later link events from reaching it.
        YCBTClient.unRegisterBleStateChange(mBleConnectResponse);
        super.onDestroy();
    }

    /**
     * The client must call this periodically, and every timeout counts these calls. If it is
     * called 60 times a second, SCANNING_TIME_OUT (600) lasts 10 seconds and CMD_TIME_OUT (3600)
     * lasts a minute. It is not synchronized with the other methods.
     */
    public void update()
    {
        switch(mState)
        {
            case INIT:
                mState = STATE.WAITING_BLUETOOTH_ENABLED;
                break;

            // Stays here, setting ERROR_BLUETOOTH_DISABLED on each call, until Bluetooth is on. It
            // then goes to PRE_CONNECT, not back to the earlier state, so any scan, connection or
            // command cut off by Bluetooth going off must be started again.
            case WAITING_BLUETOOTH_ENABLED:
                if(BluetoothUtils.isBluetoothEnabled())
                {
                    clearError(ERROR_BLUETOOTH_DISABLED);
                    mState = STATE.PRE_CONNECT;

                }
                else
                {
                    addError(ERROR_BLUETOOTH_DISABLED);
                }
                break;

            // Idle until scanDevices() or connect() is called; only watches that Bluetooth stays
            // on.
            case PRE_CONNECT:
                checkBLEEnable();
                break;

            // A scan that outlives its counter ends in PRE_CONNECT with no error flag, and the
            // devices found so far stay in mDeviceList.
            case SCANNING:
                if(checkBLEEnable())
                {
                    --mScanningTimeOutCounter;
                    if(mScanningTimeOutCounter <= 0)
                    {
                        mState = STATE.PRE_CONNECT;
                    }
                }
                break;

            case CONNECTING:
                if(checkBLEEnable())
                {
                    --mConnectingTimeOutCounter;
                    if(mConnectingTimeOutCounter <= 0)
                    {
                        mState = STATE.PRE_CONNECT;
                    }
                }
                break;

            // Polls the SDK's link state between commands, so a dropped band is noticed even if
            // the listener reports nothing.
            case WAITING_COMMAND:
                if(checkBLEEnable())
                {
                    checkBLEConnected();
                }
                break;

            // The counter runs only while Bluetooth is on and the link is up. Either failure moves
            // the state away first. Once it expires, a late callback's endCommand() does nothing,
            // because the state is no longer PROCESSING_COMMAND.
            case PROCESSING_COMMAND:
                if(checkBLEEnable() && checkBLEConnected())
                {
                    --mCmdTimeOutCounter;
                    if(mCmdTimeOutCounter <= 0)
                    {
                        addError(ERROR_CMD_TIME_OUT);
                        YCBTClient.disconnectBle();
                        mState = STATE.PRE_CONNECT;
                    }
                }
                break;
        }
    }

    public int getState()
    {
        // For example, a connected and idle service returns 6 (WAITING_COMMAND).
        return mState.ordinal();
    }

    public synchronized STATE getStateRaw()
    {
        return mState;
    }

    /**
     * Reads and clears every flag at once: with mError 3, it returns 3 and the next call returns 0
     * unless a new error was added. A lasting condition such as Bluetooth off is added again on
     * the next update().
     */
    public int getError()
    {
        int error = mError;
        mError = ERROR_NONE;

        return error;
    }

    /**
     * Returns false and shows the system Bluetooth request if Bluetooth is off. Otherwise it
     * starts an asynchronous scan and returns true. The client waits for getState() to leave
     * SCANNING, then calls getDevices().
     */
    public boolean scanDevices()
    {
        LBLog.d(TAG, "*** scanDevices");

        if(!checkBLEAndShowDialog())
        {
            return false;
        }

        mScanningTimeOutCounter = SCANNING_TIME_OUT;
        mDeviceList.clear();
        mState = STATE.SCANNING;

        YCBTClient.startScanBle(new BleScanResponse() {

            @Override
            public void onScanResponse(int code, ScanDeviceBean scanDeviceBean) {
                // The code values are named only by the log text. Only code 2 ends the scan here;
                // for the others the device, if any, is still recorded and the update() counter
                // stays the limit.
                if (code == 0) {
                    LBLog.d(TAG, "scanDevices: Code_OK");
                } else if (code == 1) {
                    LBLog.d(TAG, "scanDevices: Code_Failed");
                } else if (code == 2) {
                    LBLog.d(TAG, "scanDevices: Code_Timeout");
                    mState = STATE.PRE_CONNECT;
                }
                // The first report of each MAC is kept and later reports of the same MAC are
                // dropped, so the stored RSSI is the one from the first sighting.
                if (scanDeviceBean != null) {
                    LBLog.d(TAG, String.format("*** found : %s,%s,%d", scanDeviceBean.getDeviceName(), scanDeviceBean.getDeviceMac(), scanDeviceBean.getDeviceRssi()));

                    boolean add = true;

                    for (ScanDeviceBean d : mDeviceList) {
                        if (d.getDeviceMac().equals(scanDeviceBean.getDeviceMac())) {
                            add = false;
                        }
                    }
                    if (add) {
                        mDeviceList.add(scanDeviceBean);
                    }
                }
            }
        }, BLE_SCAN_API_TIMEOUT);

        return true;
    }

    /**
     * Each entry is "name,mac,rssi"; for example, a band named Band seen at -60 gives "Band,<its
     * mac>,-60". Locale.US keeps the RSSI digits ASCII on every device locale. The array is empty
     * before any scan.
     */
    public String[] getDevices()
    {
        LBLog.d(TAG, "*** getDevices");

        String devices[] = new String[mDeviceList.size()];
        for(int i = 0; i < mDeviceList.size(); i++)
        {
            ScanDeviceBean d = mDeviceList.get(i);
            devices[i] = String.format(Locale.US, "%s,%s,%d", d.getDeviceName(), d.getDeviceMac(), d.getDeviceRssi());
            LBLog.d(TAG, String.format("device : %s", devices[i]));
        }

        return devices;
    }

    /**
     * The result arrives asynchronously. The state stays CONNECTING until the callback sets
     * WAITING_COMMAND or PRE_CONNECT, or the update() counter runs out.
     */
    public void connect(final String addr)
    {
        LBLog.d(TAG, "*** connect:" + addr);

        if(!checkBLEAndShowDialog())
        {
            return;
        }

        mConnectingTimeOutCounter = CONNECTING_TIME_OUT;
        mDeviceAddress = addr;
        mState = STATE.CONNECTING;

        // Clears flags left by an earlier attempt so that a later getError() reports only this
        // attempt.
        clearError(ERROR_DISCONNECTED);
        clearError(ERROR_DEVICE_NOT_FOUND);

        YCBTClient.connectBle(addr,new BleConnectResponse() {
            @Override
            public void onConnectResponse(int code) {
                LBLog.d(TAG,"connectBle code " + code);
                // On code 0, the kind and address are saved for the notification side, and the
                // shared listener is registered so later link drops are reported.
                if (code == 0) {
                    LBLog.d(TAG, "CONNECT OK");

                    {
                        // デバイスと接続が出来たことをライブラリーに知らせる
                        LBNotificationSaveData data = new LBNotificationSaveData(LanceBand2AndroidService.this, false);
                        data.setDeviceKind(LBNotificationSaveData.DEVICE_KIND_LANCEBAND2);
                        data.mMacAddr = mDeviceAddress;
                        data.save(true);
                    }

                    YCBTClient.registerBleStateChange(mBleConnectResponse);

                    mState = STATE.WAITING_COMMAND;
                }else if(code == 1){
                    LBLog.d(TAG, "CONNECT FAILED");

                    addError(ERROR_DEVICE_NOT_FOUND);
                    mState = STATE.PRE_CONNECT;
                }
                else
                {
                    LBLog.d(TAG, String.format("CONNECT FAILED UNKNOWN ERROR : %d", code));
                    addError(ERROR_DEVICE_NOT_FOUND);
                    mState = STATE.PRE_CONNECT;
                }
            }
        });
    }

    public boolean disconnect()
    {
        LBLog.d(TAG, "*** disconnect");

        // Unregistered first, so the link drop this call causes is not reported through the
        // listener as ERROR_DISCONNECTED.
        YCBTClient.unRegisterBleStateChange(mBleConnectResponse);

        {
            // デバイスとの接続を切断したことをライブラリーに知らせる
            LBNotificationSaveData data = new LBNotificationSaveData(this, false);
            // DEVICE_KIND_NONE with an empty MAC is what this class saves for "no band". connect()
            // writes DEVICE_KIND_LANCEBAND2 and the address.
            data.setDeviceKind(LBNotificationSaveData.DEVICE_KIND_NONE);
            data.mMacAddr = "";
            data.save(true);
        }

        // The state is set before disconnectBle, so update() in PRE_CONNECT no longer polls
        // connectState and does not flag the requested drop as an error.
        mState = STATE.PRE_CONNECT;
        YCBTClient.disconnectBle();

        return true;
    }

    /**
     * Each read method follows the same order: startCmd() gates it, the list is cleared, the
     * request is sent, and the callback fills the list and calls endCommand(). The numeric
     * argument selects which history the SDK returns, and each read method passes a different one.
     * Data is complete once getState() is back at WAITING_COMMAND.
     */
    public boolean readHistorySport()
    {
        LBLog.d(TAG, "*** readHistorySport");

        if (!startCmd())
        {
            return false;
        }

        mHistorySportList.clear();

        YCBTClient.healthHistoryData(1282, new BleDataResponse() {

            @Override
            public void onDataResponse(int code, float ratio, HashMap resultMap) {
                dumpBleDataResponse(code, ratio, resultMap);
                // With a null map, the list stays empty after being cleared above. Each item map
                // in "data" becomes one HistorySportData, in the order received.
                if (resultMap != null) {
                    ArrayList<HashMap> sportData = (ArrayList<HashMap>) resultMap.get("data");

                    for (int j = 0; j < sportData.size(); j++) {
                        HashMap itemMap = sportData.get(j);
                        HistorySportData history = new HistorySportData(itemMap);
                        mHistorySportList.add(history);
                    }
                }
                else
                {
                    LBLog.d(TAG, "No sportData");
                }

                // Reached on both branches, so an empty response still frees the command slot and
                // does not wait for the 3600-call timeout.
                endCommand();
            }
        });

        return true;
    }

    public String getHistorySportList()
    {
        LBLog.d(TAG, "*** getHistorySportList");

        // Serializes the whole list as a JSON array; an empty list gives "[]".
        Gson gson = new Gson();
        String jsonStr = gson.toJson(mHistorySportList);
        LBLog.d(TAG, jsonStr);
        return jsonStr;
    }

    /**
     * Same pattern as readHistorySport, filling mHistorySleepList with HistorySleepData items.
     */
    public boolean readHistorySleep()
    {
        LBLog.d(TAG, "*** readHistorySleep");

        if (!startCmd())
        {
            return false;
        }

        mHistorySleepList.clear();

        YCBTClient.healthHistoryData(1284, new BleDataResponse() {

            @Override
            public void onDataResponse(int code, float ratio, HashMap resultMap) {
                dumpBleDataResponse(code, ratio, resultMap);
                if (resultMap != null) {
                    ArrayList<HashMap> sleepData = (ArrayList<HashMap>) resultMap.get("data");
                    for (int j = 0; j < sleepData.size(); j++) {
                        HashMap itemMap = sleepData.get(j);
                        HistorySleepData history = new HistorySleepData(itemMap);
                        mHistorySleepList.add(history);
                    }
                }
                else
                {
                    LBLog.d(TAG, "No SleepData");
                }

                endCommand();
            }
        });

        return true;
    }

    /**
     * Returns the sleep list as a JSON array, "[]" when nothing was read.
     */
    public String getHistorySleepList()
    {
        Gson gson = new Gson();
        String jsonStr = gson.toJson(mHistorySleepList);
        LBLog.d(TAG, jsonStr);
        return jsonStr;
    }

    /**
     * Same pattern as readHistorySport, filling mHistoryHeartList with HistoryHeartData items.
     */
    public boolean readHistoryHeart()
    {
        LBLog.d(TAG, "*** readHistoryHeart");

        if (!startCmd())
        {
            return false;
        }

        mHistoryHeartList.clear();

        YCBTClient.healthHistoryData(1286, new BleDataResponse() {

            @Override
            public void onDataResponse(int code, float ratio, HashMap resultMap) {
                dumpBleDataResponse(code, ratio, resultMap);
                if (resultMap != null) {
                    ArrayList<HashMap> heartData = (ArrayList<HashMap>) resultMap.get("data");
                    for (int j = 0; j < heartData.size(); j++) {
                        HashMap itemMap = heartData.get(j);
                        HistoryHeartData history = new HistoryHeartData(itemMap);
                        mHistoryHeartList.add(history);
                    }
                }
                else
                {
                    LBLog.d(TAG, "No HeartData");
                }

                endCommand();
            }
        });

        return true;
    }

    public String getHistoryHeartList()
    {
        Gson gson = new Gson();
        String jsonStr = gson.toJson(mHistoryHeartList);
        LBLog.d(TAG, jsonStr);
        return jsonStr;
    }

    /**
     * Same pattern as readHistorySport, filling mHistoryBPList with HistoryBPData items.
     */
    public boolean readHistoryBP()
    {
        LBLog.d(TAG, "*** readHistoryBP");

        if (!startCmd())
        {
            return false;
        }

        mHistoryBPList.clear();

        YCBTClient.healthHistoryData(1288, new BleDataResponse() {

            @Override
            public void onDataResponse(int code, float ratio, HashMap resultMap) {
                dumpBleDataResponse(code, ratio, resultMap);
                if (resultMap != null) {
                    ArrayList<HashMap> bpData = (ArrayList<HashMap>) resultMap.get("data");
                    for (int j = 0; j < bpData.size(); j++) {
                        HashMap itemMap = bpData.get(j);
                        HistoryBPData history = new HistoryBPData(itemMap);
                        mHistoryBPList.add(history);
                    }
                }
                else
                {
                    LBLog.d(TAG, "No BPData");
                }

                endCommand();
            }
        });

        return true;
    }

    public String getHistoryBPList()
    {
        Gson gson = new Gson();
        String jsonStr = gson.toJson(mHistoryBPList);
        LBLog.d(TAG, jsonStr);
        return jsonStr;
    }

    /**
     * Same pattern as readHistorySport, filling mHistoryEtcList with HistoryEtcData items.
     */
    public boolean readHistoryEtc()
    {
        LBLog.d(TAG, "*** readHistoryEtc");

        if (!startCmd()) {
            return false;
        }

        mHistoryEtcList.clear();

        YCBTClient.healthHistoryData(1289, new BleDataResponse() {
            @Override
            public void onDataResponse(int code, float ratio, HashMap resultMap)
            {
                dumpBleDataResponse(code, ratio, resultMap);
                if (resultMap != null) {
                    ArrayList<HashMap> bloodOxygenData = (ArrayList<HashMap>) resultMap.get("data");
                    for (int j = 0; j < bloodOxygenData.size(); j++) {
                        HashMap itemMap = bloodOxygenData.get(j);
                        HistoryEtcData history = new HistoryEtcData(itemMap);
                        mHistoryEtcList.add(history);
                    }
                } else {
                    LBLog.d(TAG, "No BloodOxygen Temp data");
                }

                endCommand();
            }
        });

        return true;
    }

    /**
     * Returns the list filled by readHistoryEtc as a JSON array.
     */
    public String getHistoryEtc()
    {
        Gson gson = new Gson();
        String jsonStr = gson.toJson(mHistoryEtcList);
        LBLog.d(TAG, jsonStr);
        return jsonStr;
    }

    /**
     * Sends the request and returns at once. mStep holds the new count only after the callback
     * runs, which is when the state returns to WAITING_COMMAND.
     */
    public boolean readStep()
    {
        if (!startCmd())
        {
            return false;
        }

        YCBTClient.getNowStep(new BleDataResponse() {

            @Override
            public void onDataResponse(int code, float ratio, HashMap resultMap)
            {
                dumpBleDataResponse(code, ratio, resultMap);
                if (resultMap != null) {
                    // The map value is cast to int, so it must arrive as an Integer or the
                    // callback throws.
                    mStep = (int) resultMap.get("nowStep");
                }

                endCommand();
            }
        });

        return true;
    }

    public int getStep()
    {
        return mStep;
    }

    /**
     * Starts a streaming test. The first callback does not call endCommand(), so the state stays
     * PROCESSING_COMMAND until appEcgTestEnd's callback frees it. Every other command is refused
     * in the meantime.
     */
    public boolean appEcgTestStart()
    {
        if (!startCmd()) {
            return false;
        }

        // AITools is reset and the three buffers cleared before the stream starts, so nothing from
        // an earlier test is mixed into this one.
        AITools.getInstance().init();

        mEcgList.clear();
        mEcgRRList.clear();
        mEcgHRVList.clear();

        LBLog.d(TAG, "*** appEcgTestStart ***");
        YCBTClient.appEcgTestStart(new BleDataResponse() {
            @Override
            public void onDataResponse(int i, float v, HashMap resultMap) {
                dumpBleDataResponse(i, v, resultMap);
            }
        }, new BleRealDataResponse() {
            @Override
            public void onRealDataResponse(int i, HashMap resultMap) {

                if (resultMap != null) {
                    //ECG数据回调
                    LBLog.d(TAG, "hashMap = " + resultMap.toString());
                    LBLog.d("qob", "onRealDataResponse " + i + " dataType " + (int) resultMap.get("dataType"));
                    // Each real-time packet reloads the command counter, so a long test does not
                    // hit ERROR_CMD_TIME_OUT while data keeps coming. It still times out after
                    // CMD_TIME_OUT update() calls with no packet.
                    mCmdTimeOutCounter = CMD_TIME_OUT;

                    // i is the packet type. Type 1541 carries a list of samples appended to
                    // mEcgList, and types 1776 and 1777 carry one float each.
                    if (i == 1541) {
                        List<Integer> dataList = (List<Integer>) resultMap.get("data");
                        synchronized (mEcgList)
                        {
                            mEcgList.addAll(dataList);
                        }
                    }

                    // HRV value
                    if (i == 1776) {
                        float vv = (float) resultMap.get("data");
                        LBLog.d(TAG, "HRV:" + vv);
                        synchronized (mEcgHRVList)
                        {
                            mEcgHRVList.add(vv);
                        }
                    }
                    // RR interval value
                    if (i == 1777) {
                        float vv = (float) resultMap.get("data");
                        LBLog.d(TAG, "RR间隔 " + vv);
                        synchronized (mEcgRRList)
                        {
                            mEcgRRList.add(vv);
                        }
                    }
                }
            }
        });

        return true;
    }

    /**
     * Drains the buffer: each call returns the samples that arrived since the last call, or an
     * empty array, so the client should poll it regularly during a test.
     */
    public int[] getEcgData()
    {
        synchronized (mEcgList)
        {
            int data[] = new int[mEcgList.size()];

            for (int j = 0; j < mEcgList.size(); j++) {
                data[j] = mEcgList.get(j);
            }
            mEcgList.clear();

            return data;
        }
    }

    /**
     * Drains the HRV values the same way getEcgData drains samples.
     */
    public float[] getEcgHRV()
    {
        synchronized (mEcgHRVList)
        {
            float data[] = new float[mEcgHRVList.size()];
            for (int j = 0; j < mEcgHRVList.size(); j++)
            {
                data[j] = mEcgHRVList.get(j);
            }

            mEcgHRVList.clear();

            return data;
        }
    }

    /**
     * Drains the RR-interval values the same way getEcgData drains samples.
     */
    public float[] getEcgRR()
    {
        synchronized (mEcgRRList)
        {
            float data[] = new float[mEcgRRList.size()];
            for (int j = 0; j < mEcgRRList.size(); j++)
            {
                data[j] = mEcgRRList.get(j);
            }

            mEcgRRList.clear();

            return data;
        }
    }

    /**
     * Skips startCmd() because appEcgTestStart left the state at PROCESSING_COMMAND. The
     * callback's endCommand() returns it to WAITING_COMMAND; if no test is running, endCommand()
     * leaves the state as it is.
     */
    public boolean appEcgTestEnd()
    {
        LBLog.d(TAG, "*** appEcgTestEnd ***");

        YCBTClient.appEcgTestEnd(new BleDataResponse() {
            @Override
            public void onDataResponse(int i, float v, HashMap hashMap) {
                LBLog.d(TAG, "*** appEcgTestEndCB ***");
                dumpBleDataResponse(i, v, hashMap);

                endCommand();
            }
        });

        return true;
    }

    /**
     * Passes the four values to the SDK unchanged, under the usual one-command-at-a-time gate.
     */
    public boolean appTodayWeather(String weather, String dataTime, String temperatureStr, int type)
    {
        if (!startCmd()) {
            return false;
        }

        YCBTClient.appTodayWeather(weather,dataTime,temperatureStr,type,new BleDataResponse() {
            @Override
            public void onDataResponse(int i, float v, HashMap hashMap) {

                dumpBleDataResponse(i, v, hashMap);

                endCommand();
            }
        });
        return true;
    }

    public String getMacAddr()
    {
        return mDeviceAddress;
    }

    /**
     * The callback copies four fields out of the "data" map. Each int field is cast from the map
     * value, so each must be an Integer.
     */
    public boolean readDeviceInfo()
    {
        if (!startCmd()) {
            return false;
        }

        mDeviceDetailInfo = null;
        YCBTClient.getDeviceInfo(new BleDataResponse() {
            @Override
            public void onDataResponse(int i, float v, HashMap hashMap) {
                dumpBleDataResponse(i, v, hashMap);
                if (hashMap != null) {
                    HashMap myMap = (HashMap) hashMap.get("data");
                    if (myMap != null) {
                        DeviceDetailInfo info = new DeviceDetailInfo();
                        info.deviceId = (int) myMap.get("deviceId");
                        info.deviceVersion = (String) myMap.get("deviceVersion");
                        info.deviceBatteryValue = (int) myMap.get("deviceBatteryValue");
                        info.deviceBatteryState = (int) myMap.get("deviceBatteryState");
                        mDeviceDetailInfo = info;
                    }
                }
                endCommand();
            }
        });

        return true;
    }

    /**
     * Returns null, not an empty JSON object, until readDeviceInfo has succeeded.
     */
    public String getDeviceInfo()
    {
        Gson gson = new Gson();

        if (mDeviceDetailInfo != null)
        {
            String jsonStr = gson.toJson(mDeviceDetailInfo);
            LBLog.d(TAG, jsonStr);
            return jsonStr;
        }
        else
        {
            return null;
        }
    }

    /**
     * This and the setting methods below follow one pattern: gate with startCmd(), pass the
     * arguments to the SDK unchanged, and call endCommand() in the callback, whatever code comes
     * back.
     */
    public boolean settingUserInfo(int userHeight, int userWeight , int userGender ,int userAge)
    {
        if (!startCmd()) {
            return false;
        }

        YCBTClient.settingUserInfo(userHeight, userWeight, userGender, userAge, new BleDataResponse() {
            @Override
            public void onDataResponse(int i, float v, HashMap hashMap) {
                dumpBleDataResponse(i, v, hashMap);
                endCommand();
            }
        });

        return true;
    }

    public boolean settingGoal(int step, int sport, int distance, int bedTime)
    {
        if (!startCmd())
        {
            return false;
        }

        YCBTClient.settingGoal(step, sport, distance, bedTime, new BleDataResponse() {
            @Override
            public void onDataResponse(int i, float v, HashMap hashMap) {
                dumpBleDataResponse(i, v, hashMap);
                endCommand();
            }
        });

        return true;
    }

    public boolean settingHandWear(int hand)
    {
        if (!startCmd())
        {
            return false;
        }

        YCBTClient.settingHandWear(hand, new BleDataResponse() {
            @Override
            public void onDataResponse(int i, float v, HashMap hashMap) {
                dumpBleDataResponse(i, v, hashMap);
                endCommand();
            }
        });

        return true;
    }

    public boolean settingHeartMonitor(int intervalType, int interval)
    {
        if (!startCmd())
        {
            return false;
        }

        YCBTClient.settingHeartMonitor(intervalType, interval, new BleDataResponse() {
            @Override
            public void onDataResponse(int i, float v, HashMap hashMap) {
                dumpBleDataResponse(i, v, hashMap);
                endCommand();
            }
        });

        return true;
    }

    public boolean settingBPMonitor(int intervalType, int interval)
    {
        if (!startCmd())
        {
            return false;
        }

        endCommand();

        return true;
    }

    public boolean settingBloodOxygenMonitor(boolean isOpen, int interval)
    {
        if (!startCmd())
        {
            return false;
        }

        LBLog.d(TAG, "settingBloodOxygenMonitor");

        YCBTClient.settingBloodOxygenModeMonitor(isOpen, interval, new BleDataResponse() {
            @Override
            public void onDataResponse(int i, float v, HashMap hashMap) {
                dumpBleDataResponse(i, v, hashMap);
                endCommand();
            }
        });

        return true;
    }

    public boolean settingTempMonitor(boolean isOpen, int cycle)
    {
        if (!startCmd())
        {
            return false;
        }

        LBLog.d(TAG, "settingTempMonitor");

        YCBTClient.settingTemperatureMonitor(isOpen, cycle, new BleDataResponse() {
            @Override
            public void onDataResponse(int i, float v, HashMap hashMap) {
                dumpBleDataResponse(i, v, hashMap);
                endCommand();
            }
        });

        return true;
    }

    public boolean settingTempAlarm(boolean isOpen, int lower, int high)
    {
        if (!startCmd())
        {
            return false;
        }

        LBLog.d(TAG, "settingTempAlarm");

        YCBTClient.settingTemperatureAlarm(isOpen, lower, high, new BleDataResponse() {
            @Override
            public void onDataResponse(int i, float v, HashMap hashMap) {
                dumpBleDataResponse(i, v, hashMap);
                endCommand();
            }
        });

        return true;
    }

    public boolean settingFindPhone(int isFind)
    {
        if (!startCmd())
        {
            return false;
        }

        YCBTClient.settingFindPhone(isFind, new BleDataResponse() {
            @Override
            public void onDataResponse(int i, float v, HashMap hashMap) {
                dumpBleDataResponse(i, v, hashMap);
                endCommand();
            }
        });

        return true;
    }

    public boolean settingRaiseScreen(int isOpen)
    {
        if (!startCmd())
        {
            return false;
        }

        YCBTClient.settingRaiseScreen(isOpen, new BleDataResponse() {
            @Override
            public void onDataResponse(int i, float v, HashMap hashMap) {
                dumpBleDataResponse(i, v, hashMap);
                endCommand();
            }
        });

        return true;
    }

    /**
     * Touches neither the band nor the state machine, only the saved notification choices and the
     * check service, so it works in any state, even disconnected.
     */
    public boolean settingNotification(boolean isOpen, int isType)
    {
        updateNotificationSetting(isOpen, isType);

        return true;
    }

    /**
     * Same command pattern. The SDK's response code is only logged, so the client cannot tell from
     * this class whether the reset succeeded.
     */
    public boolean settingRestoreFactory()
    {
        if (!startCmd())
        {
            return false;
        }

        YCBTClient.settingRestoreFactory(new BleDataResponse() {
            @Override
            public void onDataResponse(int i, float v, HashMap hashMap) {
                dumpBleDataResponse(i, v, hashMap);
                endCommand();
            }
        });

        return true;
    }

    public boolean settingUnit(int isKMKG, int isCF, int isYMD, int isKgLb)
    {
        if (!startCmd())
        {
            return false;
        }

        YCBTClient.settingUnit(isKMKG, isCF, isYMD, isKgLb, new BleDataResponse() {
            @Override
            public void onDataResponse(int i, float v, HashMap hashMap) {
                dumpBleDataResponse(i, v, hashMap);
                endCommand();
            }
        });

        return true;
    }

    public boolean settingLanguage(int isLanguage)
    {
        if (!startCmd())
        {
            return false;
        }

        YCBTClient.settingLanguage(isLanguage, new BleDataResponse() {
            @Override
            public void onDataResponse(int i, float v, HashMap hashMap) {
                dumpBleDataResponse(i, v, hashMap);
                endCommand();
            }
        });

        return true;
    }

    public boolean settingHeartAlarm(int enable, int lower, int high)
    {
        if (!startCmd())
        {
            return false;
        }

        YCBTClient.settingHeartAlarm(enable, lower, high, new BleDataResponse() {
            @Override
            public void onDataResponse(int i, float v, HashMap hashMap) {
                dumpBleDataResponse(i, v, hashMap);
                endCommand();
            }
        });

        return true;
    }

    public boolean settingDisplayBrightness(int level)
    {
        if (!startCmd())
        {
            return false;
        }

        YCBTClient.settingDisplayBrightness(level, new BleDataResponse() {
            @Override
            public void onDataResponse(int i, float v, HashMap hashMap) {
                dumpBleDataResponse(i, v, hashMap);
                endCommand();
            }
        });

        return true;
    }

    /**
     * Same command pattern; the title and content are logged in full before sending.
     */
    public boolean sendMessageToDevice(int msgtype, String title, String content) {

        if (!startCmd())
        {
            return false;
        }

        LBLog.d(TAG, String.format("Send Message To Device %d : %s : %s", msgtype, title, content));

        YCBTClient.appSengMessageToDevice(msgtype, title, content, new BleDataResponse() {
            @Override
            public void onDataResponse(int i, float v, HashMap hashMap) {
                dumpBleDataResponse(i, v, hashMap);
                endCommand();
            }
        });

        return true;
    }

    /**
     * Taking the lock succeeds only while unlocked; releasing it always succeeds.
     */
    public synchronized boolean setLock(boolean lock)
    {
        if(mIsLocked && lock)
        {
            return false;
        }

        mIsLocked = lock;

        return true;
    }

    public synchronized boolean isLocked()
    {
        return mIsLocked;
    }

    public boolean test(int msgtype, String title)
    {
        return sendMessageToDevice(0, "A", "ABCDEFG");
    }

    /**
     * The gate for every command. It succeeds only from WAITING_COMMAND, for example failing and
     * logging "Invalid state : SCANNING" during a scan. On success it clears an old timeout flag
     * and reloads the counter before the request is sent.
     */
    private boolean startCmd()
    {
        if(mState == STATE.WAITING_COMMAND)
        {
            clearError(ERROR_CMD_TIME_OUT);
            mCmdTimeOutCounter = CMD_TIME_OUT;
            mState = STATE.PROCESSING_COMMAND;

            return true;
        }

        LBLog.d(TAG, String.format("Invalid state : %s", mState.toString()));

        return false;
    }

    /**
     * Returns to WAITING_COMMAND only if still PROCESSING_COMMAND, so a callback arriving after a
     * timeout or disconnect has moved the state to PRE_CONNECT cannot make it look connected
     * again.
     */
    private void endCommand()
    {
        if(mState == STATE.PROCESSING_COMMAND)
        {
            mState = STATE.WAITING_COMMAND;
        }
    }

    private void dumpBleDataResponse(int i, float v, HashMap hashMap)
    {
        if (hashMap != null) {
            LBLog.d(TAG, String.format("BleDataResponse: i:%d / v:%f / %s", i, v, hashMap.toString()));
        }
        else
        {
            LBLog.d(TAG, String.format("BleDataResponse: i:%d / v:%f / null", i, v));
        }
    }

    /**
     * Unlike checkBLEEnable, this leaves the state and error flags alone and asks the user
     * instead. It returns false at once without waiting for the answer. FLAG_ACTIVITY_NEW_TASK is
     * needed because the activity is started from a Service context.
     */
    private boolean checkBLEAndShowDialog()
    {
        if (!BluetoothUtils.isBluetoothEnabled())
        {
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            return false;
        }

        return true;
    }

    /**
     * A check with side effects: when Bluetooth is off, it sets the error flag and moves the
     * machine to WAITING_BLUETOOTH_ENABLED, which drops any scan, connection or command in
     * progress.
     */
    private boolean checkBLEEnable()
    {
        if(BluetoothUtils.isBluetoothEnabled())
        {
            return true;
        }
        else
        {
            addError(ERROR_BLUETOOTH_DISABLED);
            mState = STATE.WAITING_BLUETOOTH_ENABLED;
            return false;
        }
    }

    private boolean checkBLEConnected()
    {
        // The SDK's link state: values of 6 or more count as connected, and anything lower is a
        // drop that sends the machine to PRE_CONNECT.
        int state = YCBTClient.connectState();

        if (state >= 6)
        {
            return true;
        }
        else
        {
            LBLog.d(LanceBand2AndroidService.TAG, String.format("****** BLE DISCONNECTED : %d", state));
            addError(ERROR_DISCONNECTED);
            mState = STATE.PRE_CONNECT;
            return false;
        }
    }

    private void addError(int error)
    {
        // ORs the flag in, so adding one already set changes nothing.
        mError |= error;
    }

    private void clearError(int error)
    {
        // Clears only the given bits: with mError 3, clearError(1) leaves 2.
        mError &= (~error);
    }

    /**
     * Stores which notification kinds the band should get and starts or stops the check service to
     * match. With enable false, every kind is saved as off, whatever isType holds.
     */
    private void updateNotificationSetting(boolean enable, int isType)
    {
        LBLog.d(TAG, String.format("updateNotificationSetting : %d %x", enable ? 1 : 0, isType));

        LBNotificationSaveData data = new LBNotificationSaveData(this, false);

        boolean dialog = false;
        boolean sms = false;
        boolean facebook = false;
        boolean twitter = false;
        boolean line = false;
        boolean instagram = false;
        boolean skype = false;
        boolean gmail = false;
        boolean other = false;

        if (enable)
        {
            // Each boolean takes one bit of isType. For example, isType 0x0060 (MAIL | SMS) sets
            // gmail and sms and leaves the rest false.
            dialog = (isType & NOTIFICATION_KIND_TEL) != 0;
            sms = (isType & NOTIFICATION_KIND_SMS) != 0;
            gmail = (isType & NOTIFICATION_KIND_MAIL) != 0;
            facebook = (isType & NOTIFICATION_KIND_FACEBOOK) != 0;
            twitter = (isType & NOTIFICATION_KIND_TWITTER) != 0;
            instagram = (isType & NOTIFICATION_KIND_INSTAGRAM) != 0;
            skype = (isType & NOTIFICATION_KIND_SKYPE) != 0;
            line = (isType & NOTIFICATION_KIND_LINE) != 0;
            other = (isType & NOTIFICATION_KIND_OTHER) != 0;
        }

        // The arguments are positional, so this order must match the parameter order of
        // LBNotificationSaveData.set; swapping two would silently store each choice under the
        // other kind.
        data.set(dialog, sms, facebook, twitter, line, instagram, skype, gmail, other);
        data.save(true);

        // DEVICE_KIND_LANCEBAND2 is the kind connect() saves. The check service runs only while
        // the saved settings ask for it and is stopped otherwise.
        if (data.isNeedServiceStart(LBNotificationSaveData.DEVICE_KIND_LANCEBAND2))
        {
            LB2NotificationCheckService.startService(this, true);
        }
        else
        {
            LB2NotificationCheckService.stopService(this);
        }
    }
}
