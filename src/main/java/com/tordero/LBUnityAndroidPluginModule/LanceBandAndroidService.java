/*
 * Connects an Android app to a wristband over Bluetooth LE through the VPOperateManager library,
 * and lets a polling caller drive it as a state machine. The caller binds to the service and calls
 * update() regularly. It reads getState(), getError() and getProgress(), and calls scanDevices(),
 * getDevices() and connect() to reach WAITING_COMMAND. Each command is accepted only in
 * WAITING_COMMAND and moves the state to PROCESSING_COMMAND. Its library listener stores the reply
 * in a field and returns the state to WAITING_COMMAND. The get* methods then return the stored
 * result, often as Gson JSON.
 */
package com.tordero.LBUnityAndroidPluginModule;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;
import com.inuker.bluetooth.library.utils.BluetoothUtils;
import com.tordero.LBUnityAndroidPluginModule.Notification.LBNotificationCheckService;
import com.tordero.LBUnityAndroidPluginModule.Notification.LBNotificationSaveData;
import com.tordero.LBUnityAndroidPluginModule.SerializeDef.LBBpData;
import com.tordero.LBUnityAndroidPluginModule.SerializeDef.LBCustomSetting;
import com.tordero.LBUnityAndroidPluginModule.SerializeDef.LBCustomSettingData;
import com.tordero.LBUnityAndroidPluginModule.SerializeDef.LBFunctionSocailMsgData;
import com.tordero.LBUnityAndroidPluginModule.SerializeDef.LBHeartData;
import com.tordero.LBUnityAndroidPluginModule.SerializeDef.LBNightTurnWristSetting;
import com.tordero.LBUnityAndroidPluginModule.SerializeDef.LBNightTurnWristeData;
import com.tordero.LBUnityAndroidPluginModule.SerializeDef.LBOriginData;
import com.tordero.LBUnityAndroidPluginModule.SerializeDef.LBSleepData;
import com.evmero.protocol.VPOperateManager;
import com.evmero.protocol.listener.base.IABleConnectStatusListener;
import com.evmero.protocol.listener.base.IABluetoothStateListener;
import com.evmero.protocol.listener.base.IBleWriteResponse;
import com.evmero.protocol.listener.base.IConnectResponse;
import com.evmero.protocol.listener.base.INotifyResponse;
import com.evmero.protocol.listener.data.IBPDetectDataListener;
import com.evmero.protocol.listener.data.IBatteryDataListener;
import com.evmero.protocol.listener.data.ICustomSettingDataListener;
import com.evmero.protocol.listener.data.IDeviceFuctionDataListener;
import com.evmero.protocol.listener.data.IFindPhonelistener;
import com.evmero.protocol.listener.data.IHeartDataListener;
import com.evmero.protocol.listener.data.ILanguageDataListener;
import com.evmero.protocol.listener.data.INightTurnWristeDataListener;
import com.evmero.protocol.listener.data.IOriginDataListener;
import com.evmero.protocol.listener.data.IPersonInfoDataListener;
import com.evmero.protocol.listener.data.IPwdDataListener;
import com.evmero.protocol.listener.data.IScreenStyleListener;
import com.evmero.protocol.listener.data.ISleepDataListener;
import com.evmero.protocol.listener.data.ISocialMsgDataListener;
import com.evmero.protocol.listener.data.ISportDataListener;
import com.evmero.protocol.model.datas.BatteryData;
import com.evmero.protocol.model.datas.BpData;
import com.evmero.protocol.model.datas.FunctionDeviceSupportData;
import com.evmero.protocol.model.datas.FunctionSocailMsgData;
import com.evmero.protocol.model.datas.HeartData;
import com.evmero.protocol.model.datas.LanguageData;
import com.evmero.protocol.model.datas.NightTurnWristeData;
import com.evmero.protocol.model.datas.OriginData;
import com.evmero.protocol.model.datas.OriginHalfHourData;
import com.evmero.protocol.model.datas.PersonInfoData;
import com.evmero.protocol.model.datas.PwdData;
import com.evmero.protocol.model.datas.ScreenStyleData;
import com.evmero.protocol.model.datas.SleepData;
import com.evmero.protocol.model.datas.SportData;
import com.evmero.protocol.model.enums.EBPDetectModel;
import com.evmero.protocol.model.enums.ECustomStatus;
import com.evmero.protocol.model.enums.EFunctionStatus;
import com.evmero.protocol.model.enums.ELanguage;
import com.evmero.protocol.model.enums.EOprateStauts;
import com.evmero.protocol.model.enums.EScreenStyle;
import com.evmero.protocol.model.enums.ESex;
import com.evmero.protocol.model.enums.ESocailMsg;
import com.evmero.protocol.model.settings.ContentPhoneSetting;
import com.evmero.protocol.model.settings.ContentSetting;
import com.evmero.protocol.model.settings.ContentSmsSetting;
import com.evmero.protocol.model.settings.ContentSocailSetting;
import com.evmero.protocol.model.settings.CustomSetting;
import com.evmero.protocol.model.settings.CustomSettingData;
import com.evmero.protocol.model.settings.NightTurnWristSetting;
import com.evmero.protocol.util.VPLogger;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Bound service whose public methods are all synchronized on the instance, while the library
 * listeners write fields from their own callbacks.
 */
public class LanceBandAndroidService extends Service {

    // タイムアウト設定 (update() の呼び出し回数)
    private static final int CMD_TIME_OUT = 18000;
    /**
     * update() calls allowed in SCANNING before it gives up; if update() ran 60 times a second,
     * 600 would be ten seconds.
     */
    private static final int SCANNING_TIME_OUT = 600;
    /**
     * update() calls allowed in CONNECTING, twice the scanning budget, counted the same way.
     */
    private static final int CONNECTING_TIME_OUT = 1200;
    /**
     * Used for the open-ended heart and blood pressure measurements; counting down from
     * Integer.MAX_VALUE takes over two billion update() calls, so the timeout does not fire in
     * practice.
     */
    private static final int CMD_TIME_OUT_INFINITE = Integer.MAX_VALUE;

    // Log Tag
    private static final String TAG = "LanceBandAndroidService";

    // エラー定数
    private static final int ERROR_NONE                  = 0x00000000;
    /**
     * Each error is a distinct bit, so several can be held at once in mError; for example
     * disconnected plus a failed command is 0x02 | 0x40 = 0x42.
     */
    private static final int ERROR_BLUETOOTH_DISABLED    = 0x00000001;
    private static final int ERROR_DISCONNECTED          = 0x00000002;
    private static final int ERROR_PASSWORD_FAIL         = 0x00000004;
    private static final int ERROR_DEVICE_NOT_FOUND      = 0x00000008;
    private static final int ERROR_WRITE_DATA_FAIL       = 0x00000010;
    private static final int ERROR_READ_DATA_FAIL        = 0x00000020;
    private static final int ERROR_CMD_FAIL              = 0x00000040;
    private static final int ERROR_CMD_TIME_OUT          = 0x00000080;

    // State
    public enum STATE {
        /**
         * getState() returns ordinal(), so callers see these as 0 to 8 in declaration order;
         * reordering or inserting constants changes the numbers they receive.
         */
        PRE_INIT,
        INIT,
        WAITING_BLUETOOTH_ENABLED,
        SCANNING,
        PRE_CONNECT,
        CONNECTING,
        CONFIRMING_PASSWORD,
        WAITING_COMMAND,
        PROCESSING_COMMAND,
    }

    /**
     * Set to the service itself in onCreate and used for system services, the library singleton
     * and saved notification data.
     */
    private Context mContext;

    private BluetoothManager mBManager;
    private BluetoothAdapter mBAdapter;
    /**
     * Assigned in initBLE only when the adapter exists and the API level is 21 or higher,
     * otherwise it stays null; scanning itself goes through mVPOperateManager.
     */
    private BluetoothLeScanner mBScanner; //For Android API >= 21
    /**
     * Filled by the scan callback, emptied at the start of every scanDevices() call, and read by
     * getDevices().
     */
    private ArrayList<SearchResult> mDeviceList = new ArrayList<>();
    private VPOperateManager mVPOperateManager;

    /**
     * Number of days of history passed to every origin and sleep read; starts at 3 and is replaced
     * by the device's value when function support data arrives during password confirmation.
     */
    private int mWatchDataDay = 3;
    /**
     * Set from the password reply and passed with the address, versions and OTA flag to the
     * firmware updater.
     */
    private int mDeviceNumber; // number of device
    private String mDeviceAddress; // macAddr
    private String mDeviceVersion; // device version
    private String mDeviceTestVersion; //临时程序版本
    /**
     * Recorded from the connect callback; passed as the first argument to the firmware check.
     */
    private boolean mIsOadModel; // 为true表示是ota模式

    /**
     * Appended by mOriginDataListener and emptied only when a new origin read starts, so
     * getOriginDataList() can be called repeatedly and returns the same data.
     */
    private ArrayList<OriginData> mOriginDataList = new ArrayList<>();
    private ArrayList<OriginHalfHourData> mOriginHalfHourDataList = new ArrayList<>();
    /**
     * Appended by mSleepDataListener, emptied when a new sleep read starts, not by the getter.
     */
    private ArrayList<SleepData> mSleepDataList = new ArrayList<>();

    /**
     * Final so it can serve as its own lock: the heart listener appends outside the service's
     * monitor while getHeartDataList() copies and empties it.
     */
    private final ArrayList<HeartData> mHeartDataList = new ArrayList<>();
    /**
     * Locked on itself for the same reason as the heart list, between the blood pressure listener
     * and getBPDataList().
     */
    private final ArrayList<BpData> mBPDataList = new ArrayList<>();
    /**
     * Set from the device function data during password confirmation.
     */
    private boolean mIsNewSportCalc; // 是否支持最新的计步算法

    /**
     * Null until readStep()'s listener delivers data; readStep() resets it, so getStep() returns 0
     * while a read is pending.
     */
    private SportData mStepSportData = null;

    /**
     * Raw level as the device reports it; the battery log line prints it multiplied by 25 as a
     * percentage.
     */
    private int mBatteryLevel = 0;
    /**
     * Progress as the library reports it; getProgress() multiplies by 100, so 0.5 is returned as
     * 50.
     */
    private float mProgress = 0;

    /**
     * Cached replies for the JSON getters; each getter returns null while its field is null.
     */
    private FunctionSocailMsgData mFunctionSocialMsgData;
    private NightTurnWristeData mNightTurnWristData;
    private CustomSettingData mCustomSettingData;
    private int mScreenStyle = 0;

    /**
     * Message length limits copied from the device function data.
     */
    private int mAllMsgLength;
    private int mContactMsgLength;

    /**
     * Replaced with a new Handler on each find-phone event; it only times the ringtone stop.
     */
    private Handler mSoundStopHandler;

    /**
     * Read and written only by setLock() and isLocked(); no command in this class checks it.
     */
    private boolean mIsLocked = false;

    /**
     * Moves to WAITING_BLUETOOTH_ENABLED at the end of initBLE(), called from onCreate.
     */
    private STATE mState = STATE.PRE_INIT;
    /**
     * Bits set by addError() stay set until clearError() removes them or getError() reads and
     * resets the whole mask.
     */
    private int mError = ERROR_NONE;
    /**
     * Countdown budgets, each reloaded from its constant when the matching state is entered and
     * decremented only by update().
     */
    private int mScanningTimeOutCounter;
    private int mConnectingTimeOutCounter;
    private int mCmdTimeOutCounter;

    /**
     * Created in onCreate with this service and asked for its own state and progress by
     * getProgress() and getCheckAndUpdateFirmState().
     */
    private LanceBandAndroidFirmUpdater mFirmUpdater;

    /**
     * Hands bound clients the outer service instance, so they call its synchronized methods
     * directly.
     */
    public class LanceBandAndroidServiceBinder extends Binder {
        public LanceBandAndroidService getService() {
            return LanceBandAndroidService.this;
        }
    }

    /**
     * Registered per connection in notifyState once notify setup succeeds; it turns link loss into
     * an error bit and a state change.
     */
    private final IABleConnectStatusListener mBleConnectStatusListener = new IABleConnectStatusListener() {
        @Override
        public void onConnectStatusChanged(String mac, int status) {
            LBLog.d(TAG, String.format("BLE CONNECT STATE CHANGED : %s %d", mac, status));
            // Status 16 is handled as connected and clears the disconnected bit; 32 sets it and
            // drops to PRE_CONNECT so that connect() is accepted again.
            if (status == 16) {
                LBLog.d(TAG, "STATUS_CONNECTED");
                clearError(ERROR_DISCONNECTED);
            } else if (status == 32) {
                // 蓝牙断开连接
                LBLog.d(TAG, "STATUS_DISCONNECTED");
                addError(ERROR_DISCONNECTED);
                mState = STATE.PRE_CONNECT;
            }
        }
    };

    /**
     * Registered alongside the connection listener; only the switched-off case is handled.
     */
    private final IABluetoothStateListener mBluetoothStateListener = new IABluetoothStateListener() {
        @Override

        public void onBluetoothStateChanged(boolean openOrClosed) {
            LBLog.d(TAG, "open=" + openOrClosed);
            if (openOrClosed == false) {
                // 系统蓝牙意外关闭
                LBLog.d(TAG, "BLUETOOTH OFF!");
                // In PRE_INIT and INIT the event is ignored, so the state is left as it is.
                if (mState == STATE.PRE_INIT || mState == STATE.INIT) return;
                if (mVPOperateManager != null) {
                    // Disconnects, sets the error, and waits in WAITING_BLUETOOTH_ENABLED, which
                    // update() leaves for PRE_CONNECT once the adapter is on again.
                    mVPOperateManager.disconnectWatch(mWriteResponse);
                }
                addError(ERROR_DISCONNECTED);
                mState = STATE.WAITING_BLUETOOTH_ENABLED;
            }
        }
    };

    /**
     * Shared by readOriginDataAll() and readOriginDataSingleDay(); five-minute and half-hour
     * records go to separate lists.
     */
    private final IOriginDataListener mOriginDataListener = new IOriginDataListener() {
        @Override
        public void onOringinFiveMinuteDataChange(OriginData origindata) {
            LBLog.d(TAG, "onOringinFiveMinuteDataChange:" + origindata.toString());
            mOriginDataList.add(origindata);
        }

        @Override
        public void onOringinHalfHourDataChange(OriginHalfHourData halfhourdata) {
            LBLog.d(TAG, "onOringinHalfHourDataChange:" + halfhourdata.toString());
            mOriginHalfHourDataList.add(halfhourdata);
        }

        @Override
        public void onReadOriginProgressDetail(int day, String date, int allPackagenumber, int currentPackagenumber) {
        }

        @Override
        public void onReadOriginProgress(float progresss) {
            LBLog.d(TAG, "onReadOriginProgress:" + progresss);
            mProgress = progresss;
        }

        @Override
        public void onReadOriginComplete() {
            LBLog.d(TAG, "onReadOriginComplete");
            // Completion is the only event that ends an origin read normally; otherwise update()
            // ends it after CMD_TIME_OUT calls with ERROR_CMD_TIME_OUT.
            mState = STATE.WAITING_COMMAND;
        }
    };

    /**
     * Shared by both sleep reads; same pattern as the origin listener, with progress in the shared
     * mProgress field.
     */
    private final ISleepDataListener mSleepDataListener = new ISleepDataListener() {
        @Override
        public void onSleepDataChange(SleepData sleepdata) {
            LBLog.d(TAG, "onSleepDataChange:" + sleepdata.toString());
            mSleepDataList.add(sleepdata);
        }

        @Override
        public void onSleepProgress(float progress) {
            LBLog.d(TAG, "onSleepProgress:progress=" + progress);
            mProgress = progress;
        }

        @Override
        public void onReadSleepComplete() {
            LBLog.d(TAG, "onReadSleepComplete");
            // Only the completion callback releases PROCESSING_COMMAND for a sleep read.
            mState = STATE.WAITING_COMMAND;
        }

        @Override
        public void onSleepProgressDetail(String day, int progress) {
            String value = "onSleepProgressDetail:day=" + day + ",packagenumber=" + progress;
            LBLog.d(TAG,  value);
        }
    };

    /**
     * One write-result handler shared by every command sent to the device.
     */
    private IBleWriteResponse mWriteResponse = new IBleWriteResponse() {
        @Override
        public void onResponse(int code) {
            LBLog.d(TAG, "write cmd status:" + code);
            // A nonzero code sets ERROR_CMD_FAIL and, only if a command is pending, frees the
            // state so the caller can send another; in other states, such as CONFIRMING_PASSWORD,
            // the state is left unchanged.
            if (code != 0) {
                LBLog.d(TAG, "ERROR: write cmd fail:" + code);
                if(mState == STATE.PROCESSING_COMMAND) mState = STATE.WAITING_COMMAND;
                addError(ERROR_CMD_FAIL); //写命令返回失败代码
            }
        }
    };

    @Override
    public synchronized void onCreate() {
        // Order matters: the library singleton must exist before the find-phone listener is set
        // and the updater is built, and initBLE() runs last to leave PRE_INIT.
        super.onCreate();
        LBLog.d(TAG, "Constructor start");
        mContext = this;
        VPLogger.setDebug(LBLog.isDebugEnabled());
        mVPOperateManager = VPOperateManager.getMangerInstance(mContext);
        // When the band asks to find the phone, the alarm tone and vibration in
        // startPhoneFindSound() run.
        mVPOperateManager.settingFindPhoneListener(new IFindPhonelistener() {
            @Override
            public void findPhone() {
                startPhoneFindSound();
            }
        });
        mFirmUpdater = new LanceBandAndroidFirmUpdater(mContext, this);
        initBLE();
        LBLog.d(TAG, "Constructor end");
    }

    @Override
    public synchronized int onStartCommand(Intent intent, int flags, int startId) {
        // The system does not recreate the service after killing it; clients are expected to bind.
        return START_NOT_STICKY;
    }

    @Override
    public synchronized IBinder onBind(Intent intent) {
        // Each bind gets a new binder, but every one returns this same service.
        return new LanceBandAndroidService.LanceBandAndroidServiceBinder();
    }

    @Override
    public synchronized void onDestroy() {
        // Lets the firmware updater release its resources before the service is torn down.
        mFirmUpdater.onDestroy();
        super.onDestroy();
    }

    /**
     * Must be called periodically by the client; every timeout counts these calls. For example,
     * after connect() sets 1200, 1200 calls with no notify reply send the state to
     * WAITING_BLUETOOTH_ENABLED, and the next call moves it to PRE_CONNECT if Bluetooth is on.
     * States without a case here are left unchanged.
     */
    public synchronized void update(){
        switch (mState) {
            case WAITING_BLUETOOTH_ENABLED:
                // The recovery state for Bluetooth loss and scan or connect timeouts: it sets
                // ERROR_BLUETOOTH_DISABLED on each call until the adapter is on, then clears it
                // and allows a new scan or connect.
                if(BluetoothUtils.isBluetoothEnabled()){
                    clearError(ERROR_BLUETOOTH_DISABLED);
                    mState = LanceBandAndroidService.STATE.PRE_CONNECT;
                }else{
                    addError(ERROR_BLUETOOTH_DISABLED);
                }
                break;
            case PRE_CONNECT:
                if(!BluetoothUtils.isBluetoothEnabled()){
                    addError(ERROR_BLUETOOTH_DISABLED);
                    mState = STATE.WAITING_BLUETOOTH_ENABLED;
                }
                break;
            case SCANNING:
                if(!BluetoothUtils.isBluetoothEnabled()){
                    addError(ERROR_BLUETOOTH_DISABLED);
                    mState = STATE.WAITING_BLUETOOTH_ENABLED;
                    break;
                }
                // Pre-decrement: with 600 loaded, the 600th call reaches 0 and triggers the retry
                // path.
                if(--mScanningTimeOutCounter <= 0){
                    LBLog.w(TAG, "SCANNING TIME OUT. RETRY!");
                    mState = STATE.WAITING_BLUETOOTH_ENABLED;
                }
                break;
            case CONNECTING:
                if(!BluetoothUtils.isBluetoothEnabled()){
                    addError(ERROR_BLUETOOTH_DISABLED);
                    mState = STATE.WAITING_BLUETOOTH_ENABLED;
                    break;
                }
                if(--mConnectingTimeOutCounter <= 0){
                    LBLog.w(TAG, "CONNECTING TIME OUT. RETRY!");
                    mState = STATE.WAITING_BLUETOOTH_ENABLED;
                }
                break;
            case PROCESSING_COMMAND:
                // Bluetooth is not checked here; a switched-off adapter during a command is
                // handled by mBluetoothStateListener instead.
                if(--mCmdTimeOutCounter <= 0){
                    addError(ERROR_CMD_TIME_OUT);
                    mState = STATE.WAITING_COMMAND;
                }
                break;
        }
    }

    public synchronized int getState(){
        // Numeric form for the caller, for example 0 for PRE_INIT, 7 for WAITING_COMMAND and 8 for
        // PROCESSING_COMMAND.
        return mState.ordinal();
    }

    public synchronized STATE getStateRaw(){
        return mState;
    }

    /**
     * Sets the state with no checks and resets no counters.
     */
    public synchronized void setState(STATE state){
        mState = state;
    }

    public synchronized int getError(){
        // Read and reset in one step, so each error is reported once; 0x42 is returned and the
        // next call returns 0 unless a new bit was set in between.
        int result = mError;
        mError = ERROR_NONE;
        return result;
    }

    public synchronized float getProgress(){
        //ファームアップデートの検査中またはダウンロード中なら
        LanceBandAndroidFirmUpdater.STATE firm_state = mFirmUpdater.getState();
        // While the firmware updater is checking or downloading, its progress overwrites
        // mProgress, and that value remains after the update until a command resets it.
        if(firm_state == LanceBandAndroidFirmUpdater.STATE.CHECK_DOWNLOAD ||
            firm_state == LanceBandAndroidFirmUpdater.STATE.UPDATE_PROGRESS) {
            //ファームアップデータから進捗を取得
            mProgress = mFirmUpdater.getProgress();
        }
        return mProgress*100.0f;
    }

    /**
     * Returns false without scanning in any other state or while Bluetooth is off; the caller has
     * to retry after the user enables it.
     */
    public synchronized boolean scanDevices(){
        // 蓝牙未启用时不能扫描
        if(mState != STATE.WAITING_BLUETOOTH_ENABLED && mState != STATE.PRE_CONNECT){
            Log.e(TAG, "State is NOT WAITING_BLUETOOTH_ENABLED or STATE.PRE_CONNECT. scanDevices() canceled!");
            return false;
        }

        // When Bluetooth is off this starts the system enable request; its result is ignored and
        // the adapter is checked again on the next line.
        checkBLE();
        if(!BluetoothUtils.isBluetoothEnabled()){
            Log.e(TAG, "Bluetooth is NOT enabled. scanDevices() canceled!");
            return false;
        }

        // Cleared before starting so getDevices() lists only devices found by this scan.
        mDeviceList.clear();
        mVPOperateManager.startScanDevice(new SearchResponse() {
            @Override
            public void onSearchStarted() {
                LBLog.d(TAG, "onSearchStarted");
            }

            @Override
            public void onDeviceFounded(SearchResult device) {
                LBLog.d(TAG, String.format("device for %s-%s-%d", device.getName(), device.getAddress(), device.rssi));
                mDeviceList.add(device);
            }

            @Override
            public void onSearchStopped() {
                LBLog.d(TAG, "onSearchStopped");
                // A stopped or cancelled scan both return to PRE_CONNECT, which is what connect()
                // requires.
                mState = STATE.PRE_CONNECT;
            }

            @Override
            public void onSearchCanceled() {
                LBLog.d(TAG, "onSearchCanceled");
                mState = STATE.PRE_CONNECT;
            }
        });

        // The countdown and state are set after the scan call, and update() uses them to retry
        // when the scan does not finish in time.
        mScanningTimeOutCounter = SCANNING_TIME_OUT;
        mState = STATE.SCANNING;
        return true;
    }

    public synchronized String[] getDevices(){
        String[] devices = new String[mDeviceList.size()];
        for(int i = 0; i < mDeviceList.size(); ++i){
            SearchResult searchResult = mDeviceList.get(i);
            // One "name,address,rssi" entry per found device, e.g. "name,address,-60"; Locale.US
            // keeps the number in ASCII digits.
            devices[i] = String.format(Locale.US, "%s,%s,%d",searchResult.getName(), searchResult.getAddress(), searchResult.rssi);
        }
        return devices;
    }

    public synchronized void connect(String mac) {
        // Only PRE_CONNECT is accepted; the call is ignored otherwise, with no error bit set.
        if(mState != STATE.PRE_CONNECT){
            Log.e(TAG, "State is NOT STATE.PRE_CONNECT. connect Canceled!");
            return;
        }
        connectDevice(mac);
        mConnectingTimeOutCounter = CONNECTING_TIME_OUT;
        // CONNECTING is ended by notifyState in connectDevice() or by the update() countdown.
        mState = STATE.CONNECTING;
    }

    public synchronized boolean disconnect(){
        // Only states reached after notify setup succeeded are accepted; others return false and
        // nothing is sent.
        switch(mState){
            case WAITING_COMMAND:
            case PROCESSING_COMMAND:
            case CONFIRMING_PASSWORD: break;
            default: return false;
        }
        VPOperateManager.getMangerInstance(mContext).disconnectWatch(mWriteResponse);

        // 通知用接続機器削除
        LBNotificationSaveData notificationData = new LBNotificationSaveData(mContext, false);
        notificationData.setDeviceKind(LBNotificationSaveData.DEVICE_KIND_NONE);
        notificationData.mMacAddr = "";
        notificationData.save(true);

        mState = STATE.PRE_CONNECT;
        return true;
    }

    public synchronized boolean readOriginDataAll(){
        // Each command method opens with this gate, so a second command while one is pending
        // returns false instead of queuing.
        if (!checkStateWaitCommand("readOriginDataAll")) return false;

        // Both origin lists are emptied so the new read does not mix with old records; mProgress
        // is reset for the caller's progress bar.
        mOriginDataList.clear();
        mOriginHalfHourDataList.clear();
        mState = STATE.PROCESSING_COMMAND;
        mCmdTimeOutCounter = CMD_TIME_OUT;
        mProgress = 0;
        // Reads mWatchDataDay days, the device's value if the function support data has arrived.
        mVPOperateManager.readOriginData(mWriteResponse, mOriginDataListener, mWatchDataDay);

        return true;
    }

    public synchronized boolean readOriginDataSingleDay(int day, int index){
        if (!checkStateWaitCommand("readOriginDataSingleDay")) return false;

        Log.d(TAG, String.format("Read origin single day : %d pos: %d",day, index));
        mOriginDataList.clear();
        mOriginHalfHourDataList.clear();
        mState = STATE.PROCESSING_COMMAND;
        mCmdTimeOutCounter = CMD_TIME_OUT;
        mProgress = 0;
        // day and index go to the library unchanged, together with the device's history length.
        VPOperateManager.getMangerInstance(mContext).readOriginDataSingleDay(mWriteResponse, mOriginDataListener, day, index, mWatchDataDay);
        return true;
    }

    public synchronized String getOriginDataList(){
        // Converts each record into LBOriginData for JSON; an empty list gives "[]".
        LBOriginData[] list = new LBOriginData[mOriginDataList.size()];
        for(int i = 0; i < mOriginDataList.size(); ++i){
            list[i] = new LBOriginData(mOriginDataList.get(i));
        }
        Gson gson = new Gson();
        return gson.toJson(list);
    }

    public synchronized boolean readSleepDataAll(){
        if (!checkStateWaitCommand("readSleepDataAll")) return false;

        mSleepDataList.clear();
        mState = STATE.PROCESSING_COMMAND;
        mCmdTimeOutCounter = CMD_TIME_OUT;
        mProgress = 0;
        // Completion is signalled through mSleepDataListener.onReadSleepComplete.
        VPOperateManager.getMangerInstance(mContext).readSleepData(mWriteResponse, mSleepDataListener, mWatchDataDay);

        return true;
    }

    public synchronized boolean readSleepDataSingleDay(int day){
        if (!checkStateWaitCommand("readSleepDataSingleDay")) return false;

        mSleepDataList.clear();
        mState = STATE.PROCESSING_COMMAND;
        mCmdTimeOutCounter = CMD_TIME_OUT;
        mProgress = 0;
        VPOperateManager.getMangerInstance(mContext).readSleepDataSingleDay(mWriteResponse, mSleepDataListener, day, mWatchDataDay);
        return true;
    }

    public synchronized String getSleepDataList(){
        // Does not clear mSleepDataList, so repeated calls return the same JSON.
        LBSleepData[] list = new LBSleepData[mSleepDataList.size()];
        for(int i = 0; i < mSleepDataList.size(); ++i){
            list[i] = new LBSleepData(mSleepDataList.get(i));
        }
        Gson gson = new Gson();
        return gson.toJson(list);
    }

    public synchronized boolean readStep(){
        if (!checkStateWaitCommand("readStep")) return false;

        mStepSportData = null;
        mState = STATE.PROCESSING_COMMAND;
        mCmdTimeOutCounter = CMD_TIME_OUT;
        // The single sport reply both stores the data and frees the command state.
        VPOperateManager.getMangerInstance(mContext).readSportStep(mWriteResponse, new ISportDataListener() {
            @Override
            public void onSportDataChange(SportData data) {
                mStepSportData = data;
                mState = STATE.WAITING_COMMAND;
            }
        });
        return true;
    }

    public synchronized int getStep(){
        if( mStepSportData != null ) {
            return mStepSportData.getStep();
        } else {
            return 0;
        }
    }

    /**
     * Starts a continuous measurement: the state stays PROCESSING_COMMAND with no practical
     * timeout until stopDetectHeart() is called, and samples build up until read.
     */
    public synchronized boolean startDetectHeart(){
        if (!checkStateWaitCommand("startDetectHeart")) return false;

        mHeartDataList.clear();
        mState = STATE.PROCESSING_COMMAND;
        mCmdTimeOutCounter = CMD_TIME_OUT_INFINITE;
        VPOperateManager.getMangerInstance(this).startDetectHeart(mWriteResponse, new IHeartDataListener() {
            @Override
            public void onDataChange(HeartData heartData) {
                LBLog.d(TAG, "heart:\n" + heartData.toString());
                synchronized (mHeartDataList) {
                    mHeartDataList.add(heartData);
                }
            }
        });

        return true;
    }

    public synchronized boolean stopDetectHeart(){
        // Accepts any pending command, not only a heart measurement, and frees the state without
        // waiting for a reply.
        if (mState != STATE.PROCESSING_COMMAND) return false;
        VPOperateManager.getMangerInstance(this).stopDetectHeart(mWriteResponse);
        mState = STATE.WAITING_COMMAND;
        return true;
    }

    public synchronized String getHeartDataList(){
        Gson gson = new Gson();
        String json = "";
        // Copying and clearing under the same lock means each call returns only the samples since
        // the previous call, and "[]" when none arrived.
        synchronized (mHeartDataList){
            LBHeartData[] list = new LBHeartData[mHeartDataList.size()];
            for(int i = 0; i < mHeartDataList.size(); ++i){
                list[i] = new LBHeartData(mHeartDataList.get(i));
            }
            json = gson.toJson(list);
            mHeartDataList.clear();
        }
        return json;
    }

    /**
     * Same pattern as the heart measurement, with the public detect mode used on both start and
     * stop.
     */
    public synchronized boolean startDetectBP(){
        if (!checkStateWaitCommand("startDetectBP")) return false;

        mBPDataList.clear();
        mState = STATE.PROCESSING_COMMAND;
        mCmdTimeOutCounter = CMD_TIME_OUT_INFINITE;
        VPOperateManager.getMangerInstance(mContext).startDetectBP(mWriteResponse, new IBPDetectDataListener() {
            @Override
            public void onDataChange(BpData bpData) {
                LBLog.d(TAG, "BpData date statues:\n" + bpData.toString());
                synchronized (mBPDataList) {
                    mBPDataList.add(bpData);
                }
            }
        }, EBPDetectModel.DETECT_MODEL_PUBLIC);
        return true;
    }

    public synchronized boolean stopDetectBP(){
        if ( mState != STATE.PROCESSING_COMMAND) return false;
        VPOperateManager.getMangerInstance(mContext).stopDetectBP(mWriteResponse, EBPDetectModel.DETECT_MODEL_PUBLIC);
        mState = STATE.WAITING_COMMAND;
        return true;
    }

    /**
     * Drains the blood pressure samples like getHeartDataList(): each sample is returned once.
     */
    public synchronized String getBPDataList(){
        Gson gson = new Gson();
        String jsonArray;
        synchronized (mBPDataList) {
            LBBpData[] list = new LBBpData[mBPDataList.size()];
            for (int i = 0; i < mBPDataList.size(); ++i) {
                list[i] = new LBBpData(mBPDataList.get(i));
            }
            jsonArray = gson.toJson(list);
            mBPDataList.clear();
        }
        return jsonArray;
    }

    public synchronized boolean readBatteryLevel(){
        if (!checkStateWaitCommand("readBatteryLevel")) return false;

        mState = STATE.PROCESSING_COMMAND;
        mCmdTimeOutCounter = CMD_TIME_OUT;
        // The reply stores the level and frees the state; the level is not reset before the read,
        // so getBatteryLevel() shows the previous value until the reply arrives.
        VPOperateManager.getMangerInstance(mContext).readBattery(mWriteResponse, new IBatteryDataListener() {
            @Override
            public void onDataChange(BatteryData batteryData) {
                LBLog.d(TAG, "Battery Level:\n" + batteryData.getBatteryLevel() + "\n," + (batteryData.getBatteryLevel()) * 25 + "%");
                mBatteryLevel = batteryData.getBatteryLevel();
                mState = STATE.WAITING_COMMAND;
            }
        });
        return true;
    }

    public synchronized int getBatteryLevel() {
        return mBatteryLevel;
    }

    /**
     * Set when connect() is called, before the connection result is known.
     */
    public synchronized String getMacAddr(){
        return mDeviceAddress;
    }

    public synchronized boolean writePersonInfo(boolean isMan, int stature, int weight, int age, int sportType) {
        if (!checkStateWaitCommand("writePersonInfo")) return false;

        // The boolean picks between the two sex values; the numbers are passed to PersonInfoData
        // unchanged.
        ESex sex = isMan ? ESex.MAN : ESex.WOMEN;
        mState = STATE.PROCESSING_COMMAND;
        mCmdTimeOutCounter = CMD_TIME_OUT;
        VPOperateManager.getMangerInstance(mContext).syncPersonInfo(mWriteResponse, new IPersonInfoDataListener() {
            @Override
            public void OnPersoninfoDataChange(EOprateStauts eOprateStauts) {
                LBLog.d(TAG, "writePersonInfo: \n" + eOprateStauts.toString());
                // A failed write sets ERROR_WRITE_DATA_FAIL, but the state is freed whether the
                // write failed or succeeded.
                if (eOprateStauts == EOprateStauts.OPRATE_FAIL) {
                    addError(ERROR_WRITE_DATA_FAIL);
                }
                mState = STATE.WAITING_COMMAND;
            }
        }, new PersonInfoData(sex, stature, weight, age, sportType));

        return true;
    }

    public synchronized boolean writeLanguage(int languageIndex) {
        if (!checkStateWaitCommand("writeLanguage")) return false;

        // languageIndex is an ordinal of ELanguage; a value outside the range throws
        // ArrayIndexOutOfBoundsException.
        ELanguage language = ELanguage.values()[languageIndex];
        // The state is not moved to PROCESSING_COMMAND here, so the call returns at once and the
        // reply is only logged.
        VPOperateManager.getMangerInstance(mContext).settingDeviceLanguage(mWriteResponse, new ILanguageDataListener() {
            @Override
            public void onLanguageDataChange(LanguageData languageData) {
                LBLog.d(TAG,"writeLanguage:\n" + languageData.toString());
            }
        }, language);
        return true;
    }

    public synchronized boolean readCustomSettingData() {
        if (!checkStateWaitCommand("readCustomSettingData")) return false;

        // Cleared first so getCustomSettingData() returns null until a reply arrives.
        mCustomSettingData = null;
        mState = STATE.PROCESSING_COMMAND;
        mCmdTimeOutCounter = CMD_TIME_OUT;
        VPOperateManager.getMangerInstance(mContext).readCustomSetting(mWriteResponse, new ICustomSettingDataListener() {
            @Override
            public void OnSettingDataChange(CustomSettingData customSettingData) {
                mCustomSettingData = customSettingData;
                // A failed reply is still stored, so the getter returns it while
                // ERROR_READ_DATA_FAIL is set.
                if (customSettingData.getStatus() != ECustomStatus.READ_SUCCESS) {
                    addError(ERROR_READ_DATA_FAIL);
                }
                mState = STATE.WAITING_COMMAND;
            }
        });
        return true;
    }

    public synchronized String getCustomSettingData() {
        if(mCustomSettingData != null){
            LBCustomSettingData lbCustomSettingData = new LBCustomSettingData(mCustomSettingData);
            Gson gson = new Gson();
            return gson.toJson(lbCustomSettingData);
        }
        return null;
    }

    public synchronized boolean writeCustomSetting(String json) {
        if (!checkStateWaitCommand("writeCustomSetting")) return false;

        LBLog.d(TAG, "write json: " + json);
        Gson gson = new Gson();
        // Gson returns null for an empty string, and toCustomSetting() is then called on null;
        // malformed JSON makes Gson throw before any state change.
        LBCustomSetting lbCustomSetting = gson.fromJson(json, LBCustomSetting.class);

        CustomSetting customSetting = lbCustomSetting.toCustomSetting();
        LBLog.d(TAG, "write CustomSetting: " +
            String.format(
                "isHaveMetricSystem:%b/isMetricSystem:%b/is24Hour:%b/isOpenAutoHeartDetect:%b/isOpenAutoBpDetect%b",
                customSetting.isHaveMetricSystem()
                , customSetting.isMetricSystem()
                , customSetting.is24Hour()
                , customSetting.isOpenAutoHeartDetect()
                , customSetting.isOpenAutoBpDetect()
            ) +
            String.format(
                "/isOpenSportRemain:%s/isOpenVoiceBpHeart:%s/isOpenFindPhoneUI:%s/isOpenStopWatch:%s/isOpenSpo2hLowRemind%s",
                customSetting.getIsOpenSportRemain().toString()
                , customSetting.getIsOpenVoiceBpHeart().toString()
                , customSetting.getIsOpenFindPhoneUI().toString()
                , customSetting.getIsOpenStopWatch().toString()
                , customSetting.getIsOpenSpo2hLowRemind().toString()
            ) +
            String.format(
                "/isOpenWearDetectSkin:%s/isOpenAutoInCall:%s",
                customSetting.getIsOpenWearDetectSkin().toString()
                , customSetting.getIsOpenAutoInCall().toString()
            )
        );

        mState = STATE.PROCESSING_COMMAND;
        mCmdTimeOutCounter = CMD_TIME_OUT;
        VPOperateManager.getMangerInstance(mContext).changeCustomSetting(mWriteResponse, new ICustomSettingDataListener() {
            @Override
            public void OnSettingDataChange(CustomSettingData customSettingData) {
                // Only SETTING_SUCCESS counts as success; any other status sets
                // ERROR_WRITE_DATA_FAIL before the state is freed.
                if (customSettingData.getStatus() != ECustomStatus.SETTING_SUCCESS) {
                    addError(ERROR_WRITE_DATA_FAIL);
                }
                mState = STATE.WAITING_COMMAND;
            }
        }, customSetting);
        return true;
    }

    public synchronized boolean readSettingSocialMsg() {
        if (!checkStateWaitCommand("readSettingSocialMsg")) return false;

        mState = STATE.PROCESSING_COMMAND;
        mCmdTimeOutCounter = CMD_TIME_OUT;
        VPOperateManager.getMangerInstance(mContext).readSocialMsg(mWriteResponse, new ISocialMsgDataListener() {
            @Override
            public void onSocialMsgSupportDataChange(FunctionSocailMsgData socialMsgData) {
                mFunctionSocialMsgData = socialMsgData;
                // Besides caching the reply, saves it to the notification settings and starts or
                // stops the notification check service.
                updateSocailMsgSystems(socialMsgData);
                mState = STATE.WAITING_COMMAND;
            }
        });
        return true;
    }

    public synchronized String getSettingSocialMsg(){
        if(mFunctionSocialMsgData != null){
            LBFunctionSocailMsgData lbFunctionSocailMsgData = new LBFunctionSocailMsgData(mFunctionSocialMsgData);
            Gson gson = new Gson();
            return gson.toJson(lbFunctionSocailMsgData);
        }
        return null;
    }

    public synchronized boolean writeSettingSocialMsg(String json) {
        if (!checkStateWaitCommand("writeSettingSocialMsg")) return false;

        Gson gson = new Gson();
        // The JSON uses the same LBFunctionSocailMsgData form that getSettingSocialMsg() produces,
        // converted back to the library type.
        FunctionSocailMsgData data = gson.fromJson(json, LBFunctionSocailMsgData.class).toFunctionalSocailMsgData();
        LBLog.d(TAG, "write social data: " + data.toString());

        mState = STATE.PROCESSING_COMMAND;
        mCmdTimeOutCounter = CMD_TIME_OUT;
        VPOperateManager.getMangerInstance(mContext).settingSocialMsg(mWriteResponse, new ISocialMsgDataListener() {
            @Override
            public void onSocialMsgSupportDataChange(FunctionSocailMsgData socialMsgData) {
                // The device's reply, not the sent data, updates the notification settings;
                // mFunctionSocialMsgData keeps the last read value.
                updateSocailMsgSystems(socialMsgData); // 通知表示機能の処理
                mState = STATE.WAITING_COMMAND;
            }
        }, data);
        return true;
    }

    public synchronized boolean writeSocialMsgContent(int messageType, String contactInfo, String messageContent, String messageFullContent) {
        if (!checkStateWaitCommand("writeSocialMsgContent")) return false;

        ContentSetting contentSetting = null;
        ESocailMsg[] msgList = ESocailMsg.values();
        ESocailMsg eSocailMessageType = ESocailMsg.OTHER;
        // The loop does not stop at the first match, so the last enum constant with that value
        // wins; an unknown value leaves OTHER.
        for(ESocailMsg m : msgList){
            if(m.getValue() == messageType){
                eSocailMessageType = m;
            }
        }

        LBLog.d(TAG, String.format("ESocialMsg:%d", eSocailMessageType.getValue()));
        // Calls use the short content, SMS sends both forms, and every other type sends only the
        // full content.
        switch (eSocailMessageType) {
            case PHONE:
                contentSetting = new ContentPhoneSetting(eSocailMessageType, contactInfo, messageContent);
                break;
            case SMS:
                contentSetting = new ContentSmsSetting(eSocailMessageType, contactInfo, messageContent, messageFullContent);
                break;
            default:
                contentSetting = new ContentSocailSetting(eSocailMessageType, contactInfo, messageFullContent);
                break;
        }
        // Sent without entering PROCESSING_COMMAND, so the next command can follow at once; only a
        // write failure is reported, through ERROR_CMD_FAIL.
        VPOperateManager.getMangerInstance(mContext).sendSocialMsgContent(mWriteResponse, contentSetting);
        return true;
    }

    public synchronized boolean readNightTurnWristData() {
        if (!checkStateWaitCommand("readNightTurnWristDataData")) return false;

        mState = STATE.PROCESSING_COMMAND;
        mCmdTimeOutCounter = CMD_TIME_OUT;
        VPOperateManager.getMangerInstance(mContext).readNightTurnWriste(mWriteResponse, new INightTurnWristeDataListener() {
            @Override
            public void onNightTurnWristeDataChange(NightTurnWristeData nightTurnWristeData) {
                LBLog.d(TAG, "readNightTurnWristData:\n" + nightTurnWristeData.toString());
                // The reply replaces the cached setting used by getNightTurnWristData().
                mNightTurnWristData = nightTurnWristeData;
                mState = STATE.WAITING_COMMAND;
            }
        });
        return true;
    }

    public synchronized String getNightTurnWristData(){
        if( mNightTurnWristData != null ){
            LBNightTurnWristeData lbNightTurnWristeData = new LBNightTurnWristeData(mNightTurnWristData);
            Gson gson = new Gson();
            return gson.toJson(lbNightTurnWristeData);
        }
        return null;
    }

    public synchronized boolean writeNightTurnWristSetting(String json) {
        if (!checkStateWaitCommand("writeNightTurnWristSetting")) return false;

        Gson gson = new Gson();
        // Expects JSON in the LBNightTurnWristSetting form; the device's reply then replaces the
        // cached setting as after a read.
        LBNightTurnWristSetting lbNightTurnWristSetting = gson.fromJson(json, LBNightTurnWristSetting.class);

        NightTurnWristSetting nightTurnWristSetting = lbNightTurnWristSetting.toNightTurnWristSetting();
        LBLog.d(TAG, "NightTurnWriteSetting: " + nightTurnWristSetting.toString());
        mState = STATE.PROCESSING_COMMAND;
        mCmdTimeOutCounter = CMD_TIME_OUT;
        VPOperateManager.getMangerInstance(mContext).settingNightTurnWriste(mWriteResponse, new INightTurnWristeDataListener() {
            @Override
            public void onNightTurnWristeDataChange(NightTurnWristeData nightTurnWristeData) {
                LBLog.d(TAG, "writeNightTurnWristSetting end!");
                mNightTurnWristData = nightTurnWristeData;
                mState = STATE.WAITING_COMMAND;
            }
        }, nightTurnWristSetting);
        return true;
    }

    public synchronized boolean readScreenStyle(){
        if (!checkStateWaitCommand("readScreenStyle")) return false;

        mState = STATE.PROCESSING_COMMAND;
        mCmdTimeOutCounter = CMD_TIME_OUT;
        VPOperateManager.getMangerInstance(mContext).readScreenStyle(mWriteResponse, new IScreenStyleListener() {
            @Override
            public void onScreenStyleDataChange(ScreenStyleData screenStyleData) {
                LBLog.d(TAG,"readScreenStyle:" + screenStyleData.toString());
                // mScreenStyle changes only on READ_SUCCESS; on failure it keeps the previous
                // value and ERROR_READ_DATA_FAIL is set.
                if (screenStyleData.getStatus() == EScreenStyle.READ_SUCCESS) {
                    mScreenStyle = screenStyleData.getscreenStyle();
                } else {
                    addError(ERROR_READ_DATA_FAIL);
                }
                mState = STATE.WAITING_COMMAND;
            }
        });
        return true;
    }

    public synchronized int getScreenStyle(){
        return mScreenStyle;
    }

    public synchronized boolean writeScreenStyle(int style) {
        if (!checkStateWaitCommand("writeScreenStyle")) return false;

        mState = STATE.PROCESSING_COMMAND;
        mCmdTimeOutCounter = CMD_TIME_OUT;
        VPOperateManager.getMangerInstance(mContext).settingScreenStyle(mWriteResponse, new IScreenStyleListener() {
            @Override
            public void onScreenStyleDataChange(ScreenStyleData screenStyleData) {
                LBLog.d(TAG, screenStyleData.toString());
                // The stored style comes from the device's reply, not from the argument.
                if (screenStyleData.getStatus() == EScreenStyle.SETTING_SUCCESS) {
                    mScreenStyle = screenStyleData.getscreenStyle();
                } else {
                    addError(ERROR_WRITE_DATA_FAIL);
                }
                mState = STATE.WAITING_COMMAND;
            }
        }, style);
        return true;
    }

    public synchronized boolean clearDeviceData() {
        if (!checkStateWaitCommand("clearDeviceData")) return false;

        // The state goes to PRE_CONNECT before the clear is sent, so every further command is
        // rejected until the band is connected again.
        mState = STATE.PRE_CONNECT;
        VPOperateManager.getMangerInstance(mContext).clearDeviceData(mWriteResponse);
        return true;
    }

    public synchronized boolean checkAndUpdateFirm(){
        if (!checkStateWaitCommand("checkAndUpdateFirm")) return false;

        // Uses the identity gathered during connection and password confirmation; the service
        // state is not changed, and the caller follows the update through
        // getCheckAndUpdateFirmState() and getProgress().
        mFirmUpdater.checkAndUpdateFirm(
            mIsOadModel,
            mDeviceNumber,
            mDeviceAddress,
            mDeviceVersion,
            mDeviceTestVersion
        );
        return true;
    }

    public synchronized int getCheckAndUpdateFirmState(){
        // Ordinal of the updater's own state enum, which is separate from this service's STATE.
        return mFirmUpdater.getState().ordinal();
    }

    public synchronized void offhookOrIdlePhone() {
        // 接続中のみ実行
        if (mState != STATE.WAITING_COMMAND && mState != STATE.PROCESSING_COMMAND) {
            return;
        }
        mVPOperateManager.offhookOrIdlePhone(mWriteResponse);
    }

    public synchronized boolean setLock(boolean lock){
        // Works like a try-acquire: locking an already locked service returns false, while
        // unlocking always succeeds.
        if( mIsLocked && lock ) return false;
        mIsLocked = lock;
        return true;
    }

    public synchronized boolean isLocked(){
        return mIsLocked;
    }

    // ****************************privateメソッド**************************************

    private boolean checkStateWaitCommand(String callerMethodName){
        // Logs the caller's name so a rejected command can be identified.
        if(mState != STATE.WAITING_COMMAND){
            Log.e(TAG, String.format("State isn't WAITING_COMMAND! Command canceled: %s", callerMethodName));
            return false;
        }
        return true;
    }

    private void initBLE() {
        // Either the manager or the adapter can be null; each later step runs only if the one
        // before gave a value.
        mBManager = (BluetoothManager) mContext
                .getSystemService(Context.BLUETOOTH_SERVICE);
        if ( mBManager != null ) {
            mBAdapter = mBManager.getAdapter();
        }
        //Android API >= 21 will need this
        if (mBAdapter != null){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mBScanner = mBAdapter.getBluetoothLeScanner();
            }
        }
        // Set whether or not an adapter was found, so update() then waits for Bluetooth.
        mState = STATE.WAITING_BLUETOOTH_ENABLED;
    }

    private boolean checkBLE() {
        if ( !BluetoothUtils.isBluetoothEnabled() ) {
            // A service is not an activity, so FLAG_ACTIVITY_NEW_TASK is required to start the
            // system enable dialog from here.
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
            return false;
        }
        return true;
    }

    /**
     * connectDevice
     *
     * @param mac MAC address of the device
     */
    private void connectDevice(String mac) {
        // Stored before the attempt, so getMacAddr() returns this address even if the connection
        // fails.
        mDeviceAddress = mac;
        mVPOperateManager.connectDevice(mac, new IConnectResponse(){
            @Override
            public void connectState(int code, BleGattProfile profile, boolean isoadModel) {
                // This callback only records the OTA flag; the state is advanced by notifyState
                // below.
                if (code == 0) {
                    LBLog.d(TAG, "Connect Success");
                    LBLog.d(TAG,"isOadModel=" + isoadModel);
                    mIsOadModel = isoadModel;
                } else {
                    LBLog.d(TAG, "Connect Fail");
                }
            }
        }, new INotifyResponse() {
            @Override
            public void notifyState(int state) {
                // State 0 means notify setup succeeded: both error bits are cleared, the listeners
                // are registered for this address, and the password step begins.
                if (state == 0) {
                    clearError(ERROR_DEVICE_NOT_FOUND);
                    clearError(ERROR_DISCONNECTED);
                    // 蓝牙断开监听
                    mVPOperateManager.registerConnectStatusListener(mac, mBleConnectStatusListener);
                    // 系统蓝牙开关监听
                    mVPOperateManager.registerBluetoothStateListener(mBluetoothStateListener);
                    // 设备连接成功后密码确认
                    mState = STATE.CONFIRMING_PASSWORD;
                    pwdConfirm();
                } else {
                    // Any other value sets ERROR_DEVICE_NOT_FOUND and returns to PRE_CONNECT so
                    // the caller can connect again.
                    addError(ERROR_DEVICE_NOT_FOUND);
                    LBLog.e(TAG, String.format("Device is NOT found! state : %d", state));
                    mState = STATE.PRE_CONNECT;
                }
            }
        });
    }

    /**
     * pwdConfirm
     *
     */
    private void pwdConfirm() {
        // Sends the password check; four listeners are passed, but only the password reply ends
        // CONFIRMING_PASSWORD and allows commands.
        VPOperateManager.getMangerInstance(mContext).confirmDevicePwd(mWriteResponse,
            new IPwdDataListener() {
                @Override
                public void onPwdDataChange(PwdData pwdData) {
                    //设备连接成功后即可获取到pwdData
                    LBLog.d(TAG, "PwdData:\n" + pwdData.toString());
                    // These values identify the device to the firmware updater later.
                    mDeviceNumber = pwdData.getDeviceNumber();
                    mDeviceVersion = pwdData.getDeviceVersion();
                    mDeviceTestVersion = pwdData.getDeviceTestVersion();

                    // 通知用接続機器登録
                    LBNotificationSaveData notificationData = new LBNotificationSaveData(LanceBandAndroidService.this, false);
                    // Writes the notification settings only when the saved address differs, so
                    // reconnecting to the same band does not rewrite them.
                    if( !TextUtils.equals(notificationData.mMacAddr, mDeviceAddress) ) {
                        notificationData.setDeviceKind(LBNotificationSaveData.DEVICE_KIND_LANCEBAND1);
                        notificationData.mMacAddr = mDeviceAddress;
                        notificationData.save(true);
                    }

                    mState = STATE.WAITING_COMMAND;
                }
            }, new IDeviceFuctionDataListener() {
                @Override
                public void onFunctionSupportDataChange(FunctionDeviceSupportData functionDeviceSupportData) {
                    LBLog.d(TAG, "FunctionDeviceSupportData:\n" + functionDeviceSupportData.toString());

                    EFunctionStatus eFunctionStatus = functionDeviceSupportData.getNewCalcSport();
                    // A missing value is treated as not supported.
                    if (eFunctionStatus == null || !eFunctionStatus.equals(EFunctionStatus.SUPPORT)) {
                        mIsNewSportCalc = false;
                    } else {
                        mIsNewSportCalc = true;
                    }

                    // Replaces the default of 3 days used by the origin and sleep reads.
                    mWatchDataDay = functionDeviceSupportData.getWathcDay();
                    mContactMsgLength = functionDeviceSupportData.getContactMsgLength();
                    mAllMsgLength = functionDeviceSupportData.getAllMsgLength();
                    VPLogger.i("ORIGIN_DATA_DAY:" + mWatchDataDay);
                }
            }, new ISocialMsgDataListener() {
                @Override
                public void onSocialMsgSupportDataChange(FunctionSocailMsgData socialMsgData) {
                    LBLog.d(TAG, "FunctionSocailMsgData:\n" + socialMsgData.toString());
                }
            }, new ICustomSettingDataListener() {
                @Override
                public void OnSettingDataChange(CustomSettingData customSettingData) {
                    LBLog.d(TAG, "FunctionCustomSettingData:\n" + customSettingData.toString());
                }
            }, "0000", false
        );
    }

    private void addError(int error){
        // Bitwise OR keeps earlier bits: 0x02 then 0x40 gives 0x42.
        mError |= error;
    }

    private void clearError(int error){
        // Clears only the given bits: clearError(0x02) on 0x42 leaves 0x40.
        mError &= ~error;
    }

    private void startPhoneFindSound(){
        // 音を流す。
        Uri notiUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
        // Plays the default alarm tone; the delayed task stops it after 3 seconds.
        final Ringtone ringtone = RingtoneManager.getRingtone(mContext, notiUri);
        ringtone.play();
        // 手動でターンオフ。
        mSoundStopHandler = new Handler();
        mSoundStopHandler.postDelayed(
            new Runnable() {
                @Override
                public void run() {
                    ringtone.stop();
                }
            }
            , 3*1000
        );

        // バイブレーションを動かす
        final Vibrator vibrator = (Vibrator)mContext.getSystemService(Service.VIBRATOR_SERVICE);
        // From API 26 the one-second vibration uses VibrationEffect; older versions use the
        // duration-only call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(1000, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(1000);
        }
    }

    // Socialメッセージの情報をアップデート
    private void updateSocailMsgSystems(FunctionSocailMsgData socialMsgData){
        // Saves the device's social message settings, then starts the notification check service
        // if the saved data needs it for this device kind, and stops it otherwise.
        LBNotificationSaveData saveData = new LBNotificationSaveData(mContext, false);
        saveData.setByFunctionSocailMsgData(socialMsgData);
        saveData.save(true);
        if( saveData.isNeedServiceStart(LBNotificationSaveData.DEVICE_KIND_LANCEBAND1) ){
            LBNotificationCheckService.startService(this, true);
        }else {
            LBNotificationCheckService.stopService(this);
        }
    }
}
