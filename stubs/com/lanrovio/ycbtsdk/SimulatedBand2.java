/*
 * Stand-in: the content of the simulated band 2 that the YCBTClient stand-in talks to. A run or a
 * test fills these fields first; YCBTClient computes every answer from them and writes every
 * setting, weather report and message it is sent back into them. Other bands in range are only
 * found by scans.
 */
package com.lanrovio.ycbtsdk;

import com.lanrovio.ycbtsdk.bean.ScanDeviceBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SimulatedBand2 {
    /** The band YCBTClient reaches; replace it with a new one for a fresh band. */
    public static SimulatedBand2 band = new SimulatedBand2();

    public String name = "";
    public String mac = "";
    public int rssi;
    /** Scans find the band and connects reach it only while true; false drops a live link. */
    public boolean inRange;
    /** Other bands in range, reported by scans after this one; connects to them fail. */
    public final ArrayList<ScanDeviceBean> others = new ArrayList<>();

    /** History records by type (1282 sport, 1284 sleep, 1286 heart, 1288 BP, 1289 SpO2 and temperature). */
    public final HashMap<Integer, ArrayList<HashMap>> history = new HashMap<>();
    public int nowStep;

    public int deviceId;
    public String deviceVersion = "";
    public int deviceBatteryValue;
    public int deviceBatteryState;

    public final ArrayList<Integer> ecgSamples = new ArrayList<>();
    public final ArrayList<Float> ecgHRV = new ArrayList<>();
    public final ArrayList<Float> ecgRR = new ArrayList<>();

    /** What was written, by the YCBTClient method that wrote it, with its arguments. */
    public final HashMap<String, List<Object>> settings = new HashMap<>();
    /** Messages shown on the band: type, title and content each. */
    public final ArrayList<List<Object>> messages = new ArrayList<>();
}
