/*
 * Stand-in for band 1's SDK entry point: it simulates the band whose content is SimulatedBand.band.
 * Nothing is answered inside a call: the band's side runs on a later main Looper turn and answers
 * through the listeners the caller handed in. A command sent without a link hears write code -1.
 */
package com.evmero.protocol;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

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
import com.evmero.protocol.model.datas.FunctionSocailMsgData;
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
import com.evmero.protocol.model.enums.ENightTurnWristeStatus;
import com.evmero.protocol.model.enums.EOprateStauts;
import com.evmero.protocol.model.enums.EScreenStyle;
import com.evmero.protocol.model.settings.ContentSetting;
import com.evmero.protocol.model.settings.CustomSetting;
import com.evmero.protocol.model.settings.CustomSettingData;
import com.evmero.protocol.model.settings.NightTurnWristSetting;
import com.evmero.protocol.parser.FunctionSupportParser;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;
import com.inuker.bluetooth.library.utils.BluetoothUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.Consumer;

public class VPOperateManager {
    private static final int STATUS_DISCONNECTED = 32;
    private static final long READING_INTERVAL_MS = 1000;

    private static VPOperateManager instance;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private SimulatedBand mBand;
    private final HashMap<String, IABleConnectStatusListener> mConnectStatusListeners = new HashMap<>();
    private IABluetoothStateListener mBluetoothStateListener;
    private BroadcastReceiver mBluetoothReceiver;
    private IFindPhonelistener mFindPhoneListener;
    // changes on each detection start and stop, so the readings of a stopped one stop
    private int mDetectionId;

    private VPOperateManager(Context context) {
        mContext = context;
    }

    /** One instance for the application. */
    public static synchronized VPOperateManager getMangerInstance(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.mContext != application) {
            instance = new VPOperateManager(application);
        }
        return instance;
    }

    /** Reports the band if it is in range and the other bands in range, then stops. */
    public void startScanDevice(final SearchResponse response) {
        // The scan finishes on the next main-Looper turn and reports only the fields of
        // SimulatedBand.band and its list of other bands, unlike the SDK, which runs a Bluetooth
        // LE scan over a period and reports the devices it actually hears.
        mHandler.post(() -> {
            SimulatedBand band = SimulatedBand.band;
            response.onSearchStarted();
            if (BluetoothUtils.isBluetoothEnabled()) {
                if (band.inRange) {
                    response.onDeviceFounded(new SearchResult(band.name, band.address, band.rssi));
                }
                band.others.forEach(response::onDeviceFounded);
            }
            response.onSearchStopped();
        });
    }

    /** Links to the band with this address when it is in range: code and state 0, else -1. */
    public void connectDevice(final String mac, final IConnectResponse connectResponse, final INotifyResponse notifyResponse) {
        // Only SimulatedBand.band can be reached, matched by address and ignoring case, and the
        // profile handed back is an empty BleGattProfile; the SDK instead opens a real GATT
        // connection to the device at that address.
        mHandler.post(() -> {
            SimulatedBand band = SimulatedBand.band;
            boolean found = band.inRange && BluetoothUtils.isBluetoothEnabled() && band.address.equalsIgnoreCase(mac);
            if (found) {
                mBand = band;
                band.link = this;
            }
            connectResponse.connectState(found ? 0 : -1, found ? new BleGattProfile() : null, found && band.oadModel);
            notifyResponse.notifyState(found ? 0 : -1);
        });
    }

    public void registerConnectStatusListener(String mac, IABleConnectStatusListener listener) {
        mConnectStatusListeners.put(mac, listener);
    }

    /** The listener hears Android's broadcasts of the phone's adapter turning on or off. */
    public void registerBluetoothStateListener(IABluetoothStateListener listener) {
        mBluetoothStateListener = listener;
        if (mBluetoothReceiver != null) {
            return;
        }
        mBluetoothReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                if (state == BluetoothAdapter.STATE_ON || state == BluetoothAdapter.STATE_OFF) {
                    mBluetoothStateListener.onBluetoothStateChanged(state == BluetoothAdapter.STATE_ON);
                }
            }
        };
        mContext.registerReceiver(mBluetoothReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    public void settingFindPhoneListener(IFindPhonelistener listener) {
        mFindPhoneListener = listener;
    }

    /**
     * With the band's password: PwdData, the band's feature packets through the project's own
     * FunctionSupportParser, then its social-message and custom settings. With another the band
     * drops the link.
     */
    public void confirmDevicePwd(IBleWriteResponse response, final IPwdDataListener pwdListener,
                                 final IDeviceFuctionDataListener functionListener,
                                 final ISocialMsgDataListener socialMsgListener,
                                 final ICustomSettingDataListener customSettingListener,
                                 final String pwd, boolean is24Hour) {
        command(response, band -> {
            if (!band.password.equals(pwd)) {
                lose(band);
                return;
            }
            pwdListener.onPwdDataChange(new PwdData(band.deviceNumber, band.version, band.testVersion));
            FunctionSupportParser parser = new FunctionSupportParser();
            parser.mContext = mContext;
            // The packets are taken from the band's stored fields and fed to the parser directly,
            // whereas the SDK parses what the band sends back over Bluetooth notifications.
            for (byte[] packet : new byte[][]{band.featurePacket1, band.featurePacket2}) {
                if (packet != null) {
                    parser.bindListener(packet, functionListener);
                }
            }
            socialMsgListener.onSocialMsgSupportDataChange(band.socialMsg);
            if (band.customSetting != null) {
                customSettingListener.OnSettingDataChange(customSettingData(band.customSetting, ECustomStatus.READ_SUCCESS));
            }
        });
    }

    public void disconnectWatch(IBleWriteResponse response) {
        SimulatedBand band = mBand;
        mBand = null;
        if (band != null) {
            band.link = null;
        }
        mHandler.post(() -> response.onResponse(band != null ? 0 : -1));
    }

    /** The records of the days 0 (today) to watchDay - 1. */
    public void readOriginData(IBleWriteResponse response, IOriginDataListener listener, int watchDay) {
        command(response, band -> sendOrigin(band, listener, 0, watchDay, 1));
    }

    /** The records of one day, from the position-th five-minute record on. */
    public void readOriginDataSingleDay(IBleWriteResponse response, IOriginDataListener listener, int day, int position, int watchDay) {
        command(response, band -> sendOrigin(band, listener, day, Math.min(day + 1, watchDay), position));
    }

    private void sendOrigin(SimulatedBand band, IOriginDataListener listener, int from, int to, int position) {
        for (int day = from; day < to; day++) {
            List<OriginData> records = recordsOf(band.originDays, day);
            for (int i = Math.max(position, 1) - 1; i < records.size(); i++) {
                listener.onOringinFiveMinuteDataChange(records.get(i));
                listener.onReadOriginProgressDetail(day, records.get(i).getDate(), records.size(), i + 1);
            }
            for (OriginHalfHourData record : recordsOf(band.halfHourDays, day)) {
                listener.onOringinHalfHourDataChange(record);
            }
            listener.onReadOriginProgress((day - from + 1f) / (to - from));
        }
        listener.onReadOriginComplete();
    }

    public void readSleepData(IBleWriteResponse response, ISleepDataListener listener, int watchDay) {
        command(response, band -> sendSleep(band, listener, 0, watchDay));
    }

    public void readSleepDataSingleDay(IBleWriteResponse response, ISleepDataListener listener, int day, int watchDay) {
        command(response, band -> sendSleep(band, listener, day, Math.min(day + 1, watchDay)));
    }

    private void sendSleep(SimulatedBand band, ISleepDataListener listener, int from, int to) {
        for (int day = from; day < to; day++) {
            List<SleepData> records = recordsOf(band.sleepDays, day);
            for (int i = 0; i < records.size(); i++) {
                listener.onSleepDataChange(records.get(i));
                listener.onSleepProgressDetail(records.get(i).getDate(), i + 1);
            }
            listener.onSleepProgress((day - from + 1f) / (to - from));
        }
        listener.onReadSleepComplete();
    }

    private static <T> List<T> recordsOf(List<? extends List<T>> days, int day) {
        return day >= 0 && day < days.size() ? days.get(day) : new ArrayList<T>();
    }

    public void readSportStep(IBleWriteResponse response, ISportDataListener listener) {
        command(response, band -> listener.onSportDataChange(new SportData(band.step)));
    }

    public void readBattery(IBleWriteResponse response, IBatteryDataListener listener) {
        command(response, band -> listener.onDataChange(new BatteryData(band.batteryLevel)));
    }

    public void startDetectHeart(IBleWriteResponse response, IHeartDataListener listener) {
        int id = ++mDetectionId;
        command(response, band -> stream(band.heartReadings, 0, id, listener::onDataChange));
    }

    public void stopDetectHeart(IBleWriteResponse response) {
        ++mDetectionId;
        command(response, band -> { });
    }

    public void startDetectBP(IBleWriteResponse response, IBPDetectDataListener listener, EBPDetectModel model) {
        int id = ++mDetectionId;
        command(response, band -> stream(band.bpReadings, 0, id, listener::onDataChange));
    }

    public void stopDetectBP(IBleWriteResponse response, EBPDetectModel model) {
        stopDetectHeart(response);
    }

    /** One reading a second while the detection runs and the link is up. */
    private <T> void stream(List<T> readings, int index, int id, Consumer<T> listener) {
        // Readings come from a fixed list, one per second, and stop when the list runs out, the
        // detection ID changes or the link drops; a real band streams measured values until it is
        // told to stop.
        if (id != mDetectionId || mBand == null || index >= readings.size()) {
            return;
        }
        listener.accept(readings.get(index));
        mHandler.postDelayed(() -> stream(readings, index + 1, id, listener), READING_INTERVAL_MS);
    }

    public void syncPersonInfo(IBleWriteResponse response, IPersonInfoDataListener listener, PersonInfoData info) {
        command(response, band -> {
            band.personInfo = info;
            listener.OnPersoninfoDataChange(EOprateStauts.OPRATE_SUCCESS);
        });
    }

    public void settingDeviceLanguage(IBleWriteResponse response, ILanguageDataListener listener, ELanguage language) {
        command(response, band -> {
            band.language = language;
            listener.onLanguageDataChange(new LanguageData(language));
        });
    }

    public void readCustomSetting(IBleWriteResponse response, ICustomSettingDataListener listener) {
        command(response, band -> listener.OnSettingDataChange(band.customSetting == null
                ? new CustomSettingData(ECustomStatus.READ_FAIL, false, null, null, 0, null, null, null, null, null, null, null, null)
                : customSettingData(band.customSetting, ECustomStatus.READ_SUCCESS)));
    }

    public void changeCustomSetting(IBleWriteResponse response, ICustomSettingDataListener listener, CustomSetting setting) {
        command(response, band -> {
            band.customSetting = setting;
            listener.OnSettingDataChange(customSettingData(setting, ECustomStatus.SETTING_SUCCESS));
        });
    }

    private static CustomSettingData customSettingData(CustomSetting s, ECustomStatus status) {
        EFunctionStatus metric = !s.isHaveMetricSystem() ? EFunctionStatus.UNSUPPORT : onOff(s.isMetricSystem());
        return new CustomSettingData(status, s.is24Hour(), onOff(s.isOpenAutoHeartDetect()), onOff(s.isOpenAutoBpDetect()),
                0, metric, s.getIsOpenSportRemain(), s.getIsOpenVoiceBpHeart(), s.getIsOpenFindPhoneUI(),
                s.getIsOpenStopWatch(), s.getIsOpenSpo2hLowRemind(), s.getIsOpenWearDetectSkin(), s.getIsOpenAutoInCall());
    }

    private static EFunctionStatus onOff(boolean open) {
        return open ? EFunctionStatus.SUPPORT_OPEN : EFunctionStatus.SUPPORT_CLOSE;
    }

    public void readSocialMsg(IBleWriteResponse response, ISocialMsgDataListener listener) {
        command(response, band -> listener.onSocialMsgSupportDataChange(band.socialMsg));
    }

    public void settingSocialMsg(IBleWriteResponse response, ISocialMsgDataListener listener, FunctionSocailMsgData data) {
        command(response, band -> {
            band.socialMsg = data;
            listener.onSocialMsgSupportDataChange(data);
        });
    }

    public void sendSocialMsgContent(IBleWriteResponse response, ContentSetting content) {
        command(response, band -> band.messages.add(content));
    }

    public void readNightTurnWriste(IBleWriteResponse response, INightTurnWristeDataListener listener) {
        command(response, band -> listener.onNightTurnWristeDataChange(band.nightTurnWrist == null
                ? new NightTurnWristeData(ENightTurnWristeStatus.READ_FAIL, true, false, null, null, 0, band.nightTurnWristDefaultLevel)
                : nightTurnWristeData(band, ENightTurnWristeStatus.READ_SUCCESS)));
    }

    public void settingNightTurnWriste(IBleWriteResponse response, INightTurnWristeDataListener listener, NightTurnWristSetting setting) {
        command(response, band -> {
            band.nightTurnWrist = setting;
            listener.onNightTurnWristeDataChange(nightTurnWristeData(band, ENightTurnWristeStatus.SETTING_SUCCESS));
        });
    }

    private static NightTurnWristeData nightTurnWristeData(SimulatedBand band, ENightTurnWristeStatus status) {
        NightTurnWristSetting s = band.nightTurnWrist;
        return new NightTurnWristeData(status, true, s.isOpen(), s.getStartTime(), s.getEndTime(), s.getLevel(), band.nightTurnWristDefaultLevel);
    }

    public void readScreenStyle(IBleWriteResponse response, IScreenStyleListener listener) {
        command(response, band -> listener.onScreenStyleDataChange(new ScreenStyleData(EScreenStyle.READ_SUCCESS, band.screenStyle)));
    }

    public void settingScreenStyle(IBleWriteResponse response, IScreenStyleListener listener, int style) {
        command(response, band -> {
            band.screenStyle = style;
            listener.onScreenStyleDataChange(new ScreenStyleData(EScreenStyle.SETTING_SUCCESS, style));
        });
    }

    /** Empties the band's records. */
    public void clearDeviceData(IBleWriteResponse response) {
        command(response, band -> {
            band.originDays.clear();
            band.halfHourDays.clear();
            band.sleepDays.clear();
        });
    }

    public void offhookOrIdlePhone(IBleWriteResponse response) {
        command(response, band -> band.offhookOrIdleCount++);
    }

    /** Runs the band's side of a command on a later turn: the write hears 0, then the band answers. */
    private void command(final IBleWriteResponse response, final Consumer<SimulatedBand> answer) {
        // Nothing is written over Bluetooth here. The band is captured at call time, so a link
        // lost before the post runs still answers, while a command sent before any link hears -1
        // even if a link is made before the post runs.
        final SimulatedBand band = mBand;
        mHandler.post(() -> {
            response.onResponse(band != null ? 0 : -1);
            if (band != null) {
                answer.accept(band);
            }
        });
    }

    /** The band has left range or dropped the link: its connect-status listener hears 32. */
    void lose(final SimulatedBand band) {
        if (mBand != band) {
            return;
        }
        mBand = null;
        band.link = null;
        final IABleConnectStatusListener listener = mConnectStatusListeners.get(band.address);
        if (listener != null) {
            mHandler.post(() -> listener.onConnectStatusChanged(band.address, STATUS_DISCONNECTED));
        }
    }

    void findPhone() {
        if (mFindPhoneListener != null) {
            mHandler.post(() -> mFindPhoneListener.findPhone());
        }
    }
}
