/*
 * Stand-in: the content of the simulated band 1 that the VPOperateManager stand-in talks to. A run or
 * a test fills these fields first; VPOperateManager computes every answer from them and stores every
 * setting and message it is sent back into them. Other bands in range are only found by scans.
 */
package com.evmero.protocol;

import com.evmero.protocol.model.datas.BpData;
import com.evmero.protocol.model.datas.FunctionSocailMsgData;
import com.evmero.protocol.model.datas.HeartData;
import com.evmero.protocol.model.datas.OriginData;
import com.evmero.protocol.model.datas.OriginHalfHourData;
import com.evmero.protocol.model.datas.PersonInfoData;
import com.evmero.protocol.model.datas.SleepData;
import com.evmero.protocol.model.enums.ELanguage;
import com.evmero.protocol.model.settings.ContentSetting;
import com.evmero.protocol.model.settings.CustomSetting;
import com.evmero.protocol.model.settings.NightTurnWristSetting;

import com.inuker.bluetooth.library.search.SearchResult;

import java.util.ArrayList;

public class SimulatedBand {
    /** The band VPOperateManager reaches; replace it with a new one for a fresh band. */
    public static SimulatedBand band = new SimulatedBand();

    public String name = "";
    public String address = "";
    public int rssi;
    public String password = "0000";
    /** Scans find the band and connects reach it only while true; see goOutOfRange(). */
    public boolean inRange;
    /** Other bands in range, reported by scans after this one; connects to them fail. */
    public final ArrayList<SearchResult> others = new ArrayList<>();
    public boolean oadModel;
    public int deviceNumber;
    public String version = "";
    public String testVersion = "";
    /** The two 20-byte feature-report packets sent after the password is confirmed (null: none). */
    public byte[] featurePacket1;
    public byte[] featurePacket2;
    public int step;
    public int batteryLevel;
    /** Records by day: index 0 is today, 1 yesterday, and so on. */
    public final ArrayList<ArrayList<OriginData>> originDays = new ArrayList<>();
    public final ArrayList<ArrayList<OriginHalfHourData>> halfHourDays = new ArrayList<>();
    public final ArrayList<ArrayList<SleepData>> sleepDays = new ArrayList<>();
    /** Readings a detection streams, one a second, in order. */
    public final ArrayList<HeartData> heartReadings = new ArrayList<>();
    public final ArrayList<BpData> bpReadings = new ArrayList<>();

    // Settings: what a run gives the band first, then what was written to it.
    public PersonInfoData personInfo;
    public ELanguage language;
    public CustomSetting customSetting;
    public FunctionSocailMsgData socialMsg = new FunctionSocailMsgData();
    public NightTurnWristSetting nightTurnWrist;
    public int nightTurnWristDefaultLevel;
    public int screenStyle;
    /** Messages the band was sent to show, in order. */
    public final ArrayList<ContentSetting> messages = new ArrayList<>();
    public int offhookOrIdleCount;

    /** The manager linked to this band, or null. */
    VPOperateManager link;

    /** The band leaves the phone's range: a live link drops. */
    public void goOutOfRange() {
        inRange = false;
        if (link != null) {
            link.lose(this);
        }
    }

    /** The band asks the linked phone to ring. */
    public void lookForPhone() {
        if (link != null) {
            link.findPhone();
        }
    }
}
