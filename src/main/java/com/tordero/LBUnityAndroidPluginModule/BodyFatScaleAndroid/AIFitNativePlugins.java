/*
 * Connects a Bluetooth LE body-fat scale to a caller that polls for results. The constructor binds
 * WBYService, registers a receiver for the service's broadcasts and sets default user data.
 * Scanning feeds advertisements to the scan callback, which lists new devices and decodes readings
 * from the selected broadcast-type device. connect either selects such a device and scans, or
 * starts the service with the device's address. Service broadcasts and decoded advertisements
 * update miNativePluginsState and mStrJsonResult, which the caller reads with
 * getNativePluginsState and getWeightDataSetResult and acknowledges with resetStateComplete. All
 * methods are synchronized, and the callbacks lock the same instance.
 */
package com.tordero.LBUnityAndroidPluginModule.BodyFatScaleAndroid;

import aicare.net.cn.iweightlibrary.entity.AlgorithmInfo;
import aicare.net.cn.iweightlibrary.entity.BM09Data;
import aicare.net.cn.iweightlibrary.entity.BM15Data;
import aicare.net.cn.iweightlibrary.entity.BodyFatData;
import aicare.net.cn.iweightlibrary.entity.BroadData;
import aicare.net.cn.iweightlibrary.entity.DecimalInfo;
import aicare.net.cn.iweightlibrary.entity.User;
import aicare.net.cn.iweightlibrary.entity.WeightData;
import aicare.net.cn.iweightlibrary.utils.AicareBleConfig;
import aicare.net.cn.iweightlibrary.utils.L;
import aicare.net.cn.iweightlibrary.utils.ParseData;
import aicare.net.cn.iweightlibrary.wby.WBYService;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AIFitNativePlugins {

    // 변수 선언
    private static final String TAG = AIFitNativePlugins.class.getSimpleName();
    private Context mContext;

    // Native Plugins 상태 변수
    private static final int STATE_NOT_PREPARE = -999;
    private static final int STATE_CONNECTING = 0;
    private static final int STATE_CONNECTED = 1;
    private static final int STATE_READY = 2;
    private static final int STATE_UPDATE_MEASURE_USER_INFO_UNSTABLE_WEIGHT = 14;
    private static final int STATE_UPDATE_MEASURE_USER_INFO_STABLE_WEIGHT = 15;
    private static final int STATE_UPDATE_MEASURE_USER_INFO_MEASURE_COMPLETE = 16;
    /**
     * Set by the receiver, onStateChanged, startConnect, disconnectBle, onGetWeightData and
     * bluetoothStateChanged. Besides resetStateComplete, setting statuses 1, 10 and 11 also return
     * it to READY.
     */
    private int miNativePluginsState = STATE_NOT_PREPARE;

    // AiFit 변수
    private List<BroadData> mListBroadData; // 장치 리스트
    /**
     * initUser replaces the whole object, and setUserInformation then edits it in place. The BM15
     * body-fat computation reads sex, age and height from it, and syncUser sends it to the
     * service.
     */
    private User mUser = null; // 사용자 정보
    /**
     * Passed to every weight formatting call and to the service by syncUnit. initUnit resets it to
     * 0, and nothing else in this class changes it.
     */
    private byte mUnit = 0; // 측정 단위
    private boolean mIsScanning = false; // 블루투스 장치 Scan 상태
    /**
     * The last BM09 reading accepted by isNewData. Only its weight is compared, so a later packet
     * with the same weight counts as a repeat.
     */
    private BM09Data mBm09Data; // 장치에서 받은 데이터 저장
    /**
     * Index into mListBroadData of the device chosen by connect for broadcast types. It defaults
     * to 0, so before any connect call the first listed device is the one whose advertisements are
     * decoded. disconnectBle does not reset it; getAicareDeviceCore checks it against the list
     * size instead.
     */
    private int miSelectedBroadDataIndex;
    /**
     * The binder handed over in onServiceConnected, cleared by unbindService and
     * onServiceDisconnected. Every use outside onServiceConnected checks it for null first.
     */
    private WBYService.WBYBinder mService;
    private boolean mIsNewBM15TestData;
    /**
     * Fetched once in initBodyFatScale and used to start and stop LE scans. isBLEEnabled looks up
     * the adapter afresh instead of using this field.
     */
    private BluetoothAdapter mAdapter = null; // 장치 어댑터
    /**
     * Created with no Looper argument, so it is tied to the looper of the thread that constructs
     * this object. Both scan runnables run on that thread.
     */
    private Handler mHandler = new Handler(); // 핸들러
    /**
     * Null until the first weight arrives. setWeighDataText writes it with the weight only, and
     * setFatData writes it with the full body composition, so the caller only ever sees the latest
     * of the two.
     */
    private String mStrJsonResult; // JSON 형식 텍스트

    // AiFit 정의 변수
    private Runnable mStartScanRunnable = new Runnable() {
        @Override
        public void run() {
            startScan();
        }
    };

    /**
     * Scheduled 60 seconds after each scan starts, so scanning repeats in 60-second rounds until
     * stopScan cancels it. The start is posted after stopScan because stopScan removes any pending
     * start runnable, which would otherwise cancel it.
     */
    private Runnable mRestartScanRunnable = new Runnable() {
        @Override
        public void run() {
            stopScan();
            mHandler.post(mStartScanRunnable);
        }
    };

    // BLE Scan 결과 수신
    private final BluetoothAdapter.LeScanCallback mLEScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            synchronized (AIFitNativePlugins.this) {
                L.v(TAG, "onLeScan");
                if (device != null) {
                    L.v(TAG, "address: " + device.getAddress() + "; name: " + device.getName());
                    L.v(TAG, ParseData.byteArr2Str(scanRecord));
                    // A null result from getBroadData drops the advertisement without touching the
                    // list.
                    BroadData broadData = AicareBleConfig.getBroadData(device, rssi, scanRecord);
                    if (broadData != null) {
                        // 이미 리스트에 있는 장치인지 확인
                        boolean isKnownDevice = false;
                        // A device already listed with the same address and name is not listed
                        // again. Only newly seen devices reach getAicareDevice; the advertisements
                        // of a known device still go to getAicareDeviceCore for their readings.
                        for (int index = 0; index < getDeviceNumber(); index++) {
                            // TextUtils.equals treats two null names as equal, so an unnamed
                            // device is still matched by its address.
                            if (device.getAddress().equals(getDeviceAddress(index))
                                    && TextUtils.equals(device.getName(), getDeviceName(index))) {
                                isKnownDevice = true;
                                break;
                            }
                        }
                        if (!isKnownDevice) {
                            getAicareDevice(broadData);
                        } else {
                            getAicareDeviceCore(broadData);
                        }
                    }
                }
            }
        }
    };

    // 생성자 함수
    public AIFitNativePlugins(Context context) {
        // initUser must run before setUserInformation, which edits mUser in place while mUser
        // starts out null. The list must exist before the first getDeviceNumber call that scan
        // callbacks make.
        mContext = context;
        mListBroadData = new ArrayList<>();
        initBodyFatScale();
        initUnit();
        initUser();
        // Sex 1, age 60 and height 170 replace the matching fields of the initUser default until
        // the caller sets its own values.
        setUserInformation(1, 60, 170); // 사용자 정보 기본값
    }

    // 블루투스 연결 종료
    public synchronized void disconnectBle() {
        stopScan();
        if (mService != null) {
            mService.disconnect();
        }
        mListBroadData.clear();
        miNativePluginsState = STATE_NOT_PREPARE;
    }

    // Scan(검색) 시작
    public synchronized void startScan() {
        if (isBLEEnabled() && !mIsScanning) {
            Log.v(TAG, "****** START BLE SCAN ******");
            mAdapter.startLeScan(mLEScanCallback); // BLE Scan Listener 등록
            mIsScanning = true;
            mHandler.postDelayed(mRestartScanRunnable, 60000); // 60초 후 Scan 재시작
        }
    }

    // Scan(검색) 중지
    public synchronized void stopScan() {
        mHandler.removeCallbacks(mStartScanRunnable);
        mHandler.removeCallbacks(mRestartScanRunnable);

        // 검색 중일 때만 중지
        if (mIsScanning) {
            if (mAdapter != null) {
                Log.v(TAG, "****** STOP BLE SCAN ******");
                mAdapter.stopLeScan(mLEScanCallback); // Scan 리스너 해제
            }
            mIsScanning = false;
        }
    }

    // index 번째 장치의 이름
    public synchronized String getDeviceName(int index) {
        return mListBroadData.get(index).getName();
    }

    // index 번째 장치의 주소
    public synchronized String getDeviceAddress(int index) {
        return mListBroadData.get(index).getAddress();
    }

    // 장치의 총갯수
    public synchronized int getDeviceNumber() {
        return mListBroadData.size();
    }

    // 유저 정보 설정
    public synchronized void setUserInformation(int Sex, int Age, int Height) {
        mUser.setSex(Sex);
        mUser.setAge(Age);
        mUser.setHeight(Height);
    }

    // 장치 연결
    public synchronized void connect(int DeviceIndex) {
        if (mListBroadData.get(DeviceIndex).getDeviceType() == 0 ||
                mListBroadData.get(DeviceIndex).getDeviceType() == 1 ||
                mListBroadData.get(DeviceIndex).getDeviceType() == 9 ||
                mListBroadData.get(DeviceIndex).getDeviceType() == 15) {
            miSelectedBroadDataIndex = DeviceIndex;
            showInfo(mContext.getString(R.string.state_bound, mListBroadData.get(miSelectedBroadDataIndex).getAddress()),
                    true);
            setStateTitle(mListBroadData.get(DeviceIndex).getAddress(), -1);
            startScan();
        } else {
            startConnect(mListBroadData.get(DeviceIndex).getAddress());
        }
    }

    // Native Plugins 상태 확인
    public synchronized int getNativePluginsState() {
        return miNativePluginsState;
    }

    // Json 형태로 결과값 전달
    public synchronized String getWeightDataSetResult() {
        return mStrJsonResult;
    }

    // Native Plugins 상태 초기화
    public synchronized void resetStateComplete() {
        if (miNativePluginsState == STATE_UPDATE_MEASURE_USER_INFO_MEASURE_COMPLETE) {
            miNativePluginsState = STATE_READY;
        }
    }

    // 체지방 측정 초기화
    private synchronized void initBodyFatScale() {
        final BluetoothManager bluetoothManager =
                (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        mAdapter = bluetoothManager.getAdapter(); // 로컬 Bluetooth 어댑터 가져오기
        bindService(null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(mCommonBroadcastReceiver, makeIntentFilter(),
                    Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(mCommonBroadcastReceiver, makeIntentFilter());
        }
    }

    // 체지방 측정 종료
    private synchronized void termBodyFatScale() {
        mContext.unregisterReceiver(mCommonBroadcastReceiver);
        unbindService();
    }

    // Unit 초기화
    private synchronized void initUnit() {
        mUnit = 0;
    }

    // Unit 동기화
    private synchronized void syncUnit() {
        if (mService != null) {
            mService.syncUnit(mUnit);
        }
    }

    // 유저 초기화
    private synchronized void initUser() {
        mUser = new User(1, 1, 30, 170, 60, 550);
    }

    // 유저 동기화
    private synchronized void syncUser() {
        if (mService != null) {
            mService.syncUser(mUser);
        }
    }

    // BroadData를 기반으로 Data를 확인하는 구현
    private synchronized void getAicareDeviceCore(BroadData broadData) {
        if (mListBroadData.size() > 0 &&
                miSelectedBroadDataIndex < mListBroadData.size() &&
                mListBroadData.get(miSelectedBroadDataIndex) != null &&
                TextUtils.equals(mListBroadData.get(miSelectedBroadDataIndex).getAddress(),
                        broadData.getAddress())) {
            if (broadData.getDeviceType() == 9) {
                if (broadData.getSpecificData() != null) {
                    BM09Data bm09Data =
                            AicareBleConfig.getBm09Data(broadData.getAddress(), broadData.getSpecificData());
                    // isNewData runs first and stores the reading even when its weight is zero,
                    // but a zero weight is not logged.
                    if (isNewData(bm09Data) && bm09Data.getWeight() != 0.0) {
                        showInfo(bm09Data.toString(), false);
                    }
                }
            } else if (broadData.getDeviceType() == 15) {
                if (broadData.getSpecificData() != null) {
                    BM15Data bm15Data =
                            AicareBleConfig.getBm15Data(broadData.getAddress(), broadData.getSpecificData());
                    // Copies the BM15 fields into a WeightData marked as type 15, so
                    // onGetWeightData takes its BM15 branch. The agreement type is carried as the
                    // command type that the branch tests.
                    WeightData newWeightData = new WeightData();
                    newWeightData.setWeight(bm15Data.getWeight());
                    newWeightData.setTemp(bm15Data.getTemp());
                    newWeightData.setAdc(bm15Data.getAdc());
                    newWeightData.setCmdType(bm15Data.getAgreementType());
                    newWeightData.setDeviceType(15);
                    // Unit types 1 to 3 and 4 to 6 differ only in the first DecimalInfo argument,
                    // 1 versus 2. Any other unit type leaves the decimal info unset.
                    switch (bm15Data.getUnitType()) {
                        case 1:
                        case 2:
                        case 3:
                            newWeightData.setDecimalInfo(new DecimalInfo(1, 1, 1, 1, 1, 2));
                            break;
                        case 4:
                        case 5:
                        case 6:
                            newWeightData.setDecimalInfo(new DecimalInfo(2, 1, 1, 1, 1, 2));
                            break;
                    }
                    onGetWeightData(newWeightData);
                }
            } else if (broadData.getSpecificData() != null) {
                WeightData weightData = AicareBleConfig.getWeightData(broadData.getSpecificData());
                onGetWeightData(weightData);
            }
        }
    }

    // 장치 연결
    private synchronized void startConnect(String address) {
        if (miNativePluginsState < STATE_CONNECTING) {
            miNativePluginsState = STATE_CONNECTING;
        }
        stopScan();
        bindService(address);
    }

    // 장치 인식
    private synchronized boolean isDeviceConnected() {
        return (mService != null && mService.isConnected());
    }

    // BLE 칩 인식
    private synchronized boolean ensureBLESupported() {
        return mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    // 블루투스 설정 활성화
    private synchronized boolean isBLEEnabled() {
        final BluetoothManager bluetoothManager =
                (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        final BluetoothAdapter adapter = bluetoothManager.getAdapter();
        return adapter != null && adapter.isEnabled();
    }

    // 장치와 바인드
    private synchronized void bindService(String address) {
        Intent bindIntent = new Intent(mContext, WBYService.class);
        if (!TextUtils.isEmpty(address)) {
            bindIntent.putExtra("aicare.net.cn.fatscale.extra.DEVICE_ADDRESS", address);
            Log.v(TAG, String.format("***** START SERVICE! by addr %s****", address));
            mContext.startService(bindIntent);
        }
        if (mService == null) {
            Log.v(TAG, "***** BIND SERVICE! *****");
            mContext.bindService(bindIntent, mServiceConnection, 0);
        }
    }

    // 장치와 바인드 해제
    private synchronized void unbindService() {
        try {
            Intent bindIntent = new Intent(mContext, WBYService.class);
            mContext.unbindService(mServiceConnection);
            mContext.stopService(bindIntent);
            mService = null;
            Log.v(TAG, "***** UNBIND SERVICE! *****");
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    // Logcat 장치 정보 표시
    private synchronized void getAicareDevice(BroadData broadData) {
        if (broadData != null) {
            L.v(TAG, broadData.toString());
            setDevice(broadData);
            getAicareDeviceCore(broadData);
        }
    }

    // 검색한 장치 리스트에 추가
    private synchronized void setDevice(BroadData broadData) {
        BroadData.AddressComparator comparator = new BroadData.AddressComparator();
        comparator.address = broadData.getAddress();
        int index = mListBroadData.indexOf(comparator);
        Log.v(TAG, "index:" + index + " " + comparator);
        if (index >= 0) {
            BroadData tempBroadData = mListBroadData.get(index);
            tempBroadData.setRssi(broadData.getRssi());
            tempBroadData.setName(broadData.getName());
            tempBroadData.setBright(broadData.isBright());
        } else {
            mListBroadData.add(broadData);
        }
    }

    // 새로운 데이터인지 확인하는 함수
    private synchronized boolean isNewData(BM09Data bm09Data) {
        if (mBm09Data == null) {
            mBm09Data = bm09Data;
            return true;
        } else if (mBm09Data.getWeight() != bm09Data.getWeight()) {
            mBm09Data = bm09Data;
            return true;
        } else {
            return false;
        }
    }

    // 장치 연결 상태 변경 처리
    private synchronized void onStateChanged(String address, int connectState) {
        switch (connectState) {
            case 0:
                unbindService();
                showInfo(mContext.getString(R.string.state_disconnected), true);
                setStateTitle(address, connectState);
                miNativePluginsState = STATE_NOT_PREPARE;
                break;
            case 1:
                showInfo(mContext.getString(R.string.state_connected, address), true);
                setStateTitle(address, connectState);
                if (miNativePluginsState < STATE_CONNECTED) {
                    miNativePluginsState = STATE_CONNECTED;
                }
                break;
            case 2:
                showInfo(mContext.getString(R.string.state_service_discovered), true);
                break;
            case 3:
                showInfo(mContext.getString(R.string.state_indication_success), true);
                syncUser();
                break;
            case 4:
                showInfo(mContext.getString(R.string.state_connecting), true);
                break;
            case 5:
                showInfo(mContext.getString(R.string.state_time_out), true);
                miNativePluginsState = STATE_NOT_PREPARE;
                break;
        }
    }

    // 에러 발생시 log 출력
    private synchronized void onError(String message, int errorCode) {
        L.v(TAG, "Message = " + message + " errCode = " + errorCode);
        showInfo(mContext.getString(R.string.state_error, message, errorCode), true);
    }

    // 무게 측정 결과
    private synchronized void onGetWeightData(WeightData weightData) {
        if (weightData == null) {
            return;
        }
        L.v(TAG, weightData.toString());
        setWeighDataText(AicareBleConfig
                .getWeight(weightData.getWeight(), mUnit, weightData.getDecimalInfo()));
        if (weightData.getDeviceType() == 15) {
            // A BM15 packet with a command type other than 3 arms mIsNewBM15TestData. A type 3
            // packet with a positive ADC then yields body fat once, as the result that completes
            // the measurement, and disarms the flag, so repeats of that packet are not recomputed.
            if (weightData.getCmdType() != 3) {
                mIsNewBM15TestData = true;
                showInfo(weightData.toString(), false);
            }
            if (weightData.getCmdType() == 3 &&
                    weightData.getAdc() > 0 && mIsNewBM15TestData) {
                mIsNewBM15TestData = false;
                BodyFatData bodyFatData =
                        AicareBleConfig.getBM15BodyFatData(weightData, mUser.getSex(), mUser.getAge(), mUser.getHeight());
                showInfo(bodyFatData.toString(), true);
                setFatData(bodyFatData);
                miNativePluginsState = STATE_UPDATE_MEASURE_USER_INFO_MEASURE_COMPLETE;
            }
        }
    }

    // 설정 상태 변경시 상태 표시
    private synchronized void onGetSettingStatus(int settingStatus) {
        L.v(TAG, "SettingStatus = " + settingStatus);
        switch (settingStatus) {
            case 0:
                showInfo(mContext.getString(R.string.settings_status, mContext.getString(R.string.normal)),
                        true);
                break;
            case 1:
                showInfo(mContext.getString(R.string.settings_status, mContext.getString(R.string.low_power)),
                        true);
                break;
            case 2:
                showInfo(mContext.getString(R.string.settings_status,
                        mContext.getString(R.string.low_voltage)), true);
                break;
            case 3:
                showInfo(mContext.getString(R.string.settings_status, mContext.getString(R.string.error)),
                        true);
                break;
            case 4:
                showInfo(mContext.getString(R.string.settings_status, mContext.getString(R.string.time_out)),
                        true);
                break;
            case 6:
                showInfo(mContext.getString(R.string.settings_status,
                        mContext.getString(R.string.set_unit_success)), true);
                break;
            case 7:
                showInfo(mContext.getString(R.string.settings_status,
                        mContext.getString(R.string.set_unit_failed)), true);
                break;
            case 10:
                showInfo(mContext.getString(R.string.settings_status,
                        mContext.getString(R.string.set_user_success)), true);
                break;
            case 11:
                showInfo(mContext.getString(R.string.settings_status,
                        mContext.getString(R.string.set_user_failed)), true);
                break;
            case 20:
                showInfo(mContext.getString(R.string.settings_status,
                        mContext.getString(R.string.adc_measured_ind)), true);
                break;
            case 21:
                showInfo(mContext.getString(R.string.settings_status,
                        mContext.getString(R.string.adc_error)), true);
                break;
        }
    }

    // 성공 및 실패 결과 표시
    private synchronized void onGetResult(int resultIndex, String resultData) {
        L.v(TAG, "index = " + resultIndex + "; result = " + resultData);
        switch (resultIndex) {
            case 0:
                showInfo(mContext.getString(R.string.ble_version, resultData), true);
                break;
            case 1:
                showInfo(mContext.getString(R.string.mcu_date, resultData), true);
                break;
            case 2:
                showInfo(mContext.getString(R.string.mcu_time, resultData), true);
                break;
            case 3:
                showInfo(mContext.getString(R.string.user_id, resultData), true);
                break;
            case 4:
                showInfo(mContext.getString(R.string.adc, resultData), true);
                break;
        }
    }
    /**
     * isHistory is only logged, so a history record overwrites mStrJsonResult just as a live
     * result does.
     */
    private synchronized void onGetFatData(boolean isHistory, BodyFatData bodyFatData) {
        Log.v(TAG, "isHistory = " + isHistory + "; BodyFatData = " + bodyFatDataToString(bodyFatData));
        showInfo(mContext.getString(R.string.body_fat_data, bodyFatDataToString(bodyFatData)),
                true);
        setFatData(bodyFatData);
    }

    // 체지방 데이터 문자열
    private synchronized String bodyFatDataToString(BodyFatData bodyFatData) {
        return bodyFatData == null ? "" : "BodyFatData{" +
                "date='" + bodyFatData.getDate() + '\'' +
                ", time='" + bodyFatData.getTime() + '\'' +
                ", weight=" + AicareBleConfig
                .getWeight(bodyFatData.getWeight(), mUnit, bodyFatData.getDecimalInfo()) +
                ", bmi=" + bodyFatData.getBmi() +
                ", bfr=" + bodyFatData.getBfr() +
                ", sfr=" + bodyFatData.getSfr() +
                ", uvi=" + bodyFatData.getUvi() +
                ", rom=" + bodyFatData.getRom() +
                ", bmr=" + bodyFatData.getBmr() +
                ", bm=" + bodyFatData.getBm() +
                ", vwc=" + bodyFatData.getVwc() +
                ", bodyAge=" + bodyFatData.getBodyAge() +
                ", pp=" + bodyFatData.getPp() +
                ", number=" + bodyFatData.getNumber() +
                ", sex=" + bodyFatData.getSex() +
                ", age=" + bodyFatData.getAge() +
                ", height=" + bodyFatData.getHeight() +
                ", adc=" + bodyFatData.getAdc() +
                ", decimalInfo=" + bodyFatData.getDecimalInfo().toString() +
                '}';
    }

    // 인증 데이터 수신 (처리 없음)
    private synchronized void onGetAuthData(byte[] source, byte[] bleData, byte[] encrypt,
                                            boolean isOK) {
    }

    // DID 수신 (처리 없음)
    private synchronized void onGetDID(int did) {
    }

    // CMD 수신 (처리 없음)
    private synchronized void onGetCMD(String cmd) {
    }

    // 소수를 가져오는 결과 보기
    private synchronized void onGetDecimalInfo(DecimalInfo info) {
        if (info == null) {
            return;
        }
        L.v(TAG, info.toString());
        showInfo(
                mContext.getString(R.string.source_decimal, info.getSourceDecimal()) +
                        mContext.getString(R.string.kg_decimal, info.getKgDecimal()) +
                        mContext.getString(R.string.lb_decimal, info.getLbDecimal()) +
                        mContext.getString(R.string.st_decimal, info.getStDecimal()) +
                        mContext.getString(R.string.kg_graduation, info.getKgGraduation()) +
                        mContext.getString(R.string.lb_graduation, info.getLbGraduation())
                , true);
    }

    // 체지방 알고리즘 버전 및 ADC 표시
    private synchronized void onGetAlgorithmInfo(AlgorithmInfo algorithmInfo) {
        if (algorithmInfo == null) {
            return;
        }
        showInfo(mContext.getString(R.string.adc, String.valueOf(algorithmInfo.getAdc())) +
                mContext.getString(R.string.algorithm_id, algorithmInfo.getAlgorithmId()), true);
    }

    // BroadcastReceiver 이용
    private BroadcastReceiver mCommonBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            synchronized (AIFitNativePlugins.this) {
                final String action = intent.getAction();
                Log.v(TAG, "◆◆◆◆◆◆◆◆ BroadcastReceiver " + action);
                // 블루투스 상태 변경
                if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                    // A missing EXTRA_STATE gives -1, which matches no case in
                    // bluetoothStateChanged.
                    final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                    bluetoothStateChanged(state);
                }
                // 장치 연결 상태 확인
                else if ("aicare.net.cn.fatscale.action.CONNECT_STATE_CHANGED".equals(action)) {
                    // A missing state extra gives -1, which onStateChanged ignores.
                    final int connectState =
                            intent.getIntExtra("aicare.net.cn.fatscale.extra.CONNECT_STATE", -1);
                    final String address = intent.getStringExtra("aicare.net.cn.fatscale.extra.DEVICE_ADDRESS");
                    onStateChanged(address, connectState);
                } else if ("aicare.net.cn.fatscale.action.CONNECT_ERROR".equals(action)) {
                    String errorMsg = intent.getStringExtra("aicare.net.cn.fatscale.extra.ERROR_MSG");
                    int errorCode = intent.getIntExtra("aicare.net.cn.fatscale.extra.ERROR_CODE",
                            -1);
                    onError(errorMsg, errorCode);
                    // The state is reset after onError, whatever the error code.
                    miNativePluginsState = STATE_NOT_PREPARE;
                } else if ("aicare.net.cn.fatscale.action.WEIGHT_DATA".equals(action)) {
                    WeightData weightData = (WeightData) intent.getSerializableExtra("aicare.net.cn.fatscale.extra.WEIGHT_DATA");
                    onGetWeightData(weightData);
                    Log.v(TAG, "****** Current State : " + miNativePluginsState);
                    // The first weight after connecting marks the weight as unstable. Readings in
                    // later states leave the state alone, including a COMPLETE state that
                    // onGetWeightData may have just set for a BM15 packet.
                    if (miNativePluginsState == STATE_CONNECTING ||
                            miNativePluginsState == STATE_CONNECTED ||
                            miNativePluginsState == STATE_READY) {
                        miNativePluginsState = STATE_UPDATE_MEASURE_USER_INFO_UNSTABLE_WEIGHT;
                    }
                }
                // 설정 상태 변경
                else if ("aicare.net.cn.fatscale.action.SETTING_STATUS_CHANGED".equals(action)) {
                    final int settingStatus =
                            intent.getIntExtra("aicare.net.cn.fatscale.extra.SETTING_STATUS", -1);
                    onGetSettingStatus(settingStatus);
                    // Status 1 drops any measurement state back to READY. Statuses 10 and 11 sync
                    // the unit and force READY. Status 20 marks a stable weight, except from
                    // NOT_PREPARE, STABLE or COMPLETE.
                    switch (settingStatus) {
                        case 1:
                            if (miNativePluginsState > STATE_READY) {
                                miNativePluginsState = STATE_READY;
                            }
                            break;
                        case 10:
                        case 11:
                            syncUnit();
                            miNativePluginsState = STATE_READY;
                            break;
                        case 20:
                            if (miNativePluginsState == STATE_CONNECTING ||
                                    miNativePluginsState == STATE_CONNECTED ||
                                    miNativePluginsState == STATE_READY ||
                                    miNativePluginsState == STATE_UPDATE_MEASURE_USER_INFO_UNSTABLE_WEIGHT) {
                                miNativePluginsState = STATE_UPDATE_MEASURE_USER_INFO_STABLE_WEIGHT;
                            }
                            break;
                    }
                }
                // 성공, 실패 확인
                else if ("aicare.net.cn.fatscale.action.RESULT_CHANGED".equals(action)) {
                    final int resultIndex =
                            intent.getIntExtra("aicare.net.cn.fatscale.extra.RESULT_INDEX", -1);
                    final String resultData = intent.getStringExtra("aicare.net.cn.fatscale.extra.RESULT");
                    onGetResult(resultIndex, resultData);
                }
                else if ("aicare.net.cn.fatscale.action.FAT_DATA".equals(action)) {
                    final boolean isHistory = intent.getBooleanExtra("aicare.net.cn.fatscale.extra.IS_HISTORY", false);
                    final BodyFatData fatData = (BodyFatData) intent.getSerializableExtra("aicare.net.cn.fatscale.extra.FAT_DATA");
                    onGetFatData(isHistory, fatData);
                    // Only a measurement in progress (14 or 15) becomes COMPLETE; fat data that
                    // arrives in READY or earlier leaves the state as it is. Example: status 10
                    // gives 2, a WEIGHT_DATA gives 14, status 20 gives 15 and this FAT_DATA gives
                    // 16, which holds until resetStateComplete.
                    if (miNativePluginsState == STATE_UPDATE_MEASURE_USER_INFO_UNSTABLE_WEIGHT ||
                            miNativePluginsState == STATE_UPDATE_MEASURE_USER_INFO_STABLE_WEIGHT) {
                        miNativePluginsState = STATE_UPDATE_MEASURE_USER_INFO_MEASURE_COMPLETE;
                    }
                } else if ("aicare.net.cn.fatscale.action.AUTH_DATA".equals(action)) {
                    final byte[] sourceData = intent.getByteArrayExtra("aicare.net.cn.fatscale.extra.SOURCE_DATA");
                    final byte[] bleData = intent.getByteArrayExtra("aicare.net.cn.fatscale.extra.BLE_DATA");
                    final byte[] encryptData = intent.getByteArrayExtra("aicare.net.cn.fatscale.extra.ENCRYPT_DATA");
                    final boolean isEquals = intent.getBooleanExtra("aicare.net.cn.fatscale.extra.IS_EQUALS", false);
                    onGetAuthData(sourceData, bleData, encryptData, isEquals);
                } else if ("aicare.net.cn.fatscale.action.DID".equals(action)) {
                    final int did = intent.getIntExtra("aicare.net.cn.fatscale.extra.DID", -1);
                    onGetDID(did);
                } else if ("aicare.net.cn.fatscale.action.DECIMAL_INFO".equals(action)) {
                    final DecimalInfo decimalInfo =
                            (DecimalInfo) intent.getSerializableExtra("aicare.net.cn.fatscale.extra.DECIMAL_INFO");
                    onGetDecimalInfo(decimalInfo);
                } else if ("aicare.net.cn.fatscale.action.CMD".equals(action)) {
                    final String information = intent.getStringExtra("aicare.net.cn.fatscale.extra.CMD");
                    onGetCMD(information);
                } else if ("aicare.net.cn.fatscale.action.ALGORITHM_INFO".equals(action)) {
                    final AlgorithmInfo algorithmInfo =
                            (AlgorithmInfo) intent.getSerializableExtra("aicare.net.cn.fatscale.extra.ALGORITHM_INFO");
                    onGetAlgorithmInfo(algorithmInfo);
                }
            }
        }
    };

    /**
     * When the binder arrives with a link already up, state 1 is replayed through onStateChanged,
     * so a link made before the binding still reaches CONNECTED.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            synchronized (AIFitNativePlugins.this) {
                Log.v(TAG, "**** SERVICE CONNECTED ****");
                mService = (WBYService.WBYBinder) iBinder;
                if (mService.isConnected()) {
                    onStateChanged(mService.getDeviceAddress(), 1);
                }
            }
        }

        // Only clears mService. The plugin state is left for the connection broadcasts to update.
        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            synchronized (AIFitNativePlugins.this) {
                mService = null;
                Log.v(TAG, "**** SERVICE DISCONNECTED ****");
            }
        }
    };

    // 블루투스 상태 변경
    private synchronized void bluetoothStateChanged(int newState) {
        switch (newState) {
            case BluetoothAdapter.STATE_ON:
                break;

            case BluetoothAdapter.STATE_TURNING_ON:
                break;

            case BluetoothAdapter.STATE_OFF:
                miNativePluginsState = STATE_NOT_PREPARE;
                break;

            case BluetoothAdapter.STATE_TURNING_OFF:
                if (mService != null) {
                    mService.disconnect();
                }
                stopScan();
                miNativePluginsState = STATE_NOT_PREPARE;
                break;
        }
    }

    /**
     * Only writes the text to Logcat. isAllMessage does not affect the output.
     */
    private synchronized void showInfo(String value, boolean isAllMessage) {
        Log.v(TAG, "showInfo " + value);
    }

    // 몸무게 측정 결과
    private synchronized void setWeighDataText(String value) {
        Log.v(TAG, "setWeighDataText " + value);
        try {
            JSONObject response = new JSONObject();
            response.put("strDateTime","");
            response.put("weightsum",String.valueOf(value));
            response.put("BMI","");
            response.put("fatRate","");
            response.put("muscle","");
            response.put("moisture","");
            response.put("boneMass","");
            response.put("subcutaneousFat","");
            response.put("BMR","");
            response.put("proteinRate","");
            response.put("visceralFat","");
            response.put("physicalAge","");
            response.put("newAdc","");
            mStrJsonResult = response.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 체지방 결과
    private synchronized void setFatData(BodyFatData fatData) {
        try {
            JSONObject response = new JSONObject();
            response.put("strDateTime",getNowDate());
            response.put("weightsum",AicareBleConfig.getWeight(fatData.getWeight(), mUnit, fatData.getDecimalInfo()));
            response.put("BMI",fatData.getBmi());
            response.put("fatRate",fatData.getBfr());
            response.put("muscle",fatData.getRom());
            response.put("moisture",fatData.getVwc());
            response.put("boneMass",fatData.getBm());
            response.put("subcutaneousFat",fatData.getSfr());
            response.put("BMR",fatData.getBmr());
            response.put("proteinRate",fatData.getPp());
            response.put("visceralFat",fatData.getUvi());
            response.put("physicalAge",fatData.getBodyAge());
            response.put("newAdc",fatData.getAdc());
            mStrJsonResult = response.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 현재시간 확인
    private synchronized String getNowDate(){
        long now = System.currentTimeMillis();

        Date date = new Date(now);

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        return simpleDateFormat.format(date);
    }

    /**
     * Only logs the address. The state argument does not affect the output.
     */
    private synchronized void setStateTitle(String address, int state) {
        Log.v(TAG, "setStateTitle " + address);
    }

    /**
     * Lists every action the receiver dispatches on. An action left out here never reaches
     * onReceive, and any action added here needs a matching branch there.
     */
    private synchronized IntentFilter makeIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction("aicare.net.cn.fatscale.action.CONNECT_STATE_CHANGED"); // 장치 연결 상태를 알려주는 BroadcastReceiver
        intentFilter.addAction("aicare.net.cn.fatscale.action.CONNECT_ERROR"); // 장치 연결 오류를 알리는 BroadcastReceiver
        intentFilter.addAction("aicare.net.cn.fatscale.action.WEIGHT_DATA"); // 저울 측량 결과를 알리는 BroadcastReceiver
        intentFilter.addAction("aicare.net.cn.fatscale.action.SETTING_STATUS_CHANGED"); // 설정 상태 변경 알리는 BroadcastReceiver
        intentFilter.addAction("aicare.net.cn.fatscale.action.RESULT_CHANGED"); // 결과 변경 알리는 BroadcastReceiver
        intentFilter.addAction("aicare.net.cn.fatscale.action.FAT_DATA"); // 체지방 결과를 알리는 BroadcastReceiver
        intentFilter.addAction("aicare.net.cn.fatscale.action.AUTH_DATA"); // 인증 데이터를 알리는 BroadcastReceiver
        intentFilter.addAction("aicare.net.cn.fatscale.action.DID"); // DID를 알리는 BroadcastReceiver
        intentFilter.addAction("aicare.net.cn.fatscale.action.DECIMAL_INFO"); // 소수 보기를 알리는 BroadcastReceiver
        intentFilter.addAction("aicare.net.cn.fatscale.action.CMD"); // CMD를 알리는 BroadcastReceiver
        intentFilter.addAction("aicare.net.cn.fatscale.action.ALGORITHM_INFO"); // 알고리즘 버전 알리는 BroadcastReceiver
        return intentFilter;
    }
}
