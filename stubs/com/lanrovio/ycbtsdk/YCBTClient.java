/*
 * Stand-in for the band-2 SDK client: it simulates the band whose content is SimulatedBand2.band.
 * Nothing is answered inside a call: the band's side runs on a later main Looper turn and answers
 * through the response the caller handed in, only while the link that carried the call is up.
 */
package com.lanrovio.ycbtsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lanrovio.ycbtsdk.bean.ScanDeviceBean;
import com.lanrovio.ycbtsdk.response.BleConnectResponse;
import com.lanrovio.ycbtsdk.response.BleDataResponse;
import com.lanrovio.ycbtsdk.response.BleRealDataResponse;
import com.lanrovio.ycbtsdk.response.BleScanResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class YCBTClient {
    private static final int STATE_DISCONNECTED = 3;
    private static final int STATE_CONNECTED = 10;
    // how often a live link notices that the band has left range
    private static final long LINK_CHECK_MS = 1000;
    private static final int ECG_SAMPLES_PER_PACKET = 10;

    private static Handler handler;
    private static boolean connected;
    // each changes on a new link, scan or ECG test, so answers of an older one are dropped
    private static int linkId;
    private static int scanId;
    private static int ecgId;
    private static final ArrayList<BleConnectResponse> stateListeners = new ArrayList<>();

    /** Starts a fresh client: no link, no listeners. The flag is not modelled. */
    public static void initClient(Context context, boolean flag) {
        handler = new Handler(Looper.getMainLooper());
        connected = false;
        ++linkId;
        stateListeners.clear();
    }

    /**
     * Reports the band once if it is in range and each other band in range (code 0), then code 2
     * when the time-out has passed.
     */
    public static void startScanBle(final BleScanResponse response, int timeOutSeconds) {
        final int id = ++scanId;
        handler.post(() -> {
            SimulatedBand2 band = SimulatedBand2.band;
            if (id == scanId) {
                if (band.inRange) {
                    response.onScanResponse(0, new ScanDeviceBean(band.name, band.mac, band.rssi));
                }
                band.others.forEach(other -> response.onScanResponse(0, other));
            }
        });
        handler.postDelayed(() -> {
            if (id == scanId) {
                response.onScanResponse(2, null);
            }
        }, timeOutSeconds * 1000L);
    }

    /** Answers 0 and keeps the link when the band with this address is in range, else 1. */
    public static void connectBle(final String mac, final BleConnectResponse response) {
        handler.post(() -> {
            SimulatedBand2 band = SimulatedBand2.band;
            if (band.inRange && band.mac.equals(mac)) {
                connected = true;
                watchLink(++linkId);
                response.onConnectResponse(0);
            } else {
                response.onConnectResponse(1);
            }
        });
    }

    private static void watchLink(final int id) {
        handler.postDelayed(() -> {
            if (id != linkId) {
                return;
            }
            if (SimulatedBand2.band.inRange) {
                watchLink(id);
                return;
            }
            connected = false;
            ++linkId;
            for (BleConnectResponse listener : new ArrayList<>(stateListeners)) {
                listener.onConnectResponse(STATE_DISCONNECTED);
            }
        }, LINK_CHECK_MS);
    }

    public static void disconnectBle() {
        connected = false;
        ++linkId;
    }

    public static int connectState() {
        return connected ? STATE_CONNECTED : STATE_DISCONNECTED;
    }

    public static void registerBleStateChange(BleConnectResponse response) {
        if (!stateListeners.contains(response)) {
            stateListeners.add(response);
        }
    }

    public static void unRegisterBleStateChange(BleConnectResponse response) {
        stateListeners.remove(response);
    }

    /** Runs the band's side of a command on a later turn, while the link that carried it is up. */
    private static void onBand(final Runnable work) {
        final int id = linkId;
        if (connected) {
            handler.post(() -> {
                if (connected && id == linkId) {
                    work.run();
                }
            });
        }
    }

    private static HashMap map(String key, Object value) {
        HashMap map = new HashMap();
        map.put(key, value);
        return map;
    }

    /** The band stores what it is sent under the method's name, then answers code 0. */
    private static void write(final String setting, final BleDataResponse response, final Object... values) {
        onBand(() -> {
            SimulatedBand2.band.settings.put(setting, Arrays.asList(values));
            response.onDataResponse(0, 0f, null);
        });
    }

    public static void healthHistoryData(final int type, final BleDataResponse response) {
        onBand(() -> {
            ArrayList<HashMap> records = SimulatedBand2.band.history.get(type);
            response.onDataResponse(0, 0f, map("data", records == null ? new ArrayList<HashMap>() : new ArrayList<>(records)));
        });
    }

    public static void getNowStep(final BleDataResponse response) {
        onBand(() -> response.onDataResponse(0, 0f, map("nowStep", SimulatedBand2.band.nowStep)));
    }

    public static void getDeviceInfo(final BleDataResponse response) {
        onBand(() -> {
            SimulatedBand2 band = SimulatedBand2.band;
            HashMap info = map("deviceId", band.deviceId);
            info.put("deviceVersion", band.deviceVersion);
            info.put("deviceBatteryValue", band.deviceBatteryValue);
            info.put("deviceBatteryState", band.deviceBatteryState);
            response.onDataResponse(0, 0f, map("data", info));
        });
    }

    /** Answers the start, then streams the band's ECG samples, HRV and RR values, one packet a turn. */
    public static void appEcgTestStart(final BleDataResponse dataResponse, final BleRealDataResponse realDataResponse) {
        final int id = ++ecgId;
        onBand(() -> {
            dataResponse.onDataResponse(0, 0f, null);
            streamEcg(id, realDataResponse, 0);
        });
    }

    private static void streamEcg(final int id, final BleRealDataResponse response, int from) {
        if (id != ecgId || !connected) {
            return;
        }
        SimulatedBand2 band = SimulatedBand2.band;
        final int to = Math.min(from + ECG_SAMPLES_PER_PACKET, band.ecgSamples.size());
        if (from < to) {
            response.onRealDataResponse(1541, realData(1541, new ArrayList<>(band.ecgSamples.subList(from, to))));
            handler.post(() -> streamEcg(id, response, to));
            return;
        }
        for (Float hrv : band.ecgHRV) {
            response.onRealDataResponse(1776, realData(1776, hrv));
        }
        for (Float rr : band.ecgRR) {
            response.onRealDataResponse(1777, realData(1777, rr));
        }
    }

    private static HashMap realData(int dataType, Object data) {
        HashMap map = map("dataType", dataType);
        map.put("data", data);
        return map;
    }

    public static void appEcgTestEnd(final BleDataResponse response) {
        ++ecgId;
        onBand(() -> response.onDataResponse(0, 0f, null));
    }

    public static void appTodayWeather(String weather, String dateTime, String temperature, int type, BleDataResponse response) {
        write("appTodayWeather", response, weather, dateTime, temperature, type);
    }

    public static void appSengMessageToDevice(final int type, final String title, final String content, final BleDataResponse response) {
        onBand(() -> {
            SimulatedBand2.band.messages.add(Arrays.asList(type, title, content));
            response.onDataResponse(0, 0f, null);
        });
    }

    public static void settingUserInfo(int height, int weight, int gender, int age, BleDataResponse response) {
        write("settingUserInfo", response, height, weight, gender, age);
    }

    public static void settingGoal(int step, int sport, int distance, int bedTime, BleDataResponse response) {
        write("settingGoal", response, step, sport, distance, bedTime);
    }

    public static void settingHandWear(int hand, BleDataResponse response) {
        write("settingHandWear", response, hand);
    }

    public static void settingHeartMonitor(int intervalType, int interval, BleDataResponse response) {
        write("settingHeartMonitor", response, intervalType, interval);
    }

    public static void settingBloodOxygenModeMonitor(boolean isOpen, int interval, BleDataResponse response) {
        write("settingBloodOxygenModeMonitor", response, isOpen, interval);
    }

    public static void settingTemperatureMonitor(boolean isOpen, int cycle, BleDataResponse response) {
        write("settingTemperatureMonitor", response, isOpen, cycle);
    }

    public static void settingTemperatureAlarm(boolean isOpen, int lower, int high, BleDataResponse response) {
        write("settingTemperatureAlarm", response, isOpen, lower, high);
    }

    public static void settingFindPhone(int isFind, BleDataResponse response) {
        write("settingFindPhone", response, isFind);
    }

    public static void settingRaiseScreen(int isOpen, BleDataResponse response) {
        write("settingRaiseScreen", response, isOpen);
    }

    /** Clears every setting written before. */
    public static void settingRestoreFactory(final BleDataResponse response) {
        onBand(() -> {
            SimulatedBand2.band.settings.clear();
            response.onDataResponse(0, 0f, null);
        });
    }

    public static void settingUnit(int distance, int temperature, int date, int weight, BleDataResponse response) {
        write("settingUnit", response, distance, temperature, date, weight);
    }

    public static void settingLanguage(int language, BleDataResponse response) {
        write("settingLanguage", response, language);
    }

    public static void settingHeartAlarm(int enable, int lower, int high, BleDataResponse response) {
        write("settingHeartAlarm", response, enable, lower, high);
    }

    public static void settingDisplayBrightness(int level, BleDataResponse response) {
        write("settingDisplayBrightness", response, level);
    }
}
