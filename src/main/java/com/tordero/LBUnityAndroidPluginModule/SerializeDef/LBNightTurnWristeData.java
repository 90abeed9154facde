/*
 * Copies a night wrist-turn report out of a NightTurnWristeData at construction. It keeps the
 * operation status, whether custom times are supported, whether the feature is on, the start and
 * end times, and the current and default levels. Unlike LBNightTurnWristSetting, it has no method
 * that builds a protocol object back.
 */
package com.tordero.LBUnityAndroidPluginModule.SerializeDef;

import com.evmero.protocol.model.datas.NightTurnWristeData;
import com.evmero.protocol.model.datas.TimeData;
import com.evmero.protocol.model.enums.ENightTurnWristeStatus;

public class LBNightTurnWristeData {
    public ENightTurnWristeStatus OprateStauts;//操作状态

    /**
     * 是否支持自定义设置时间
     */
    public boolean isSupportCustomSettingTime;

    /**
     * 夜转腕状态是否开启
     */
    public boolean nightTureWirsteStatusOpen;
    /**
     * 开始时间
     */
    public TimeData startTime;
    /**
     * 结束时间
     */
    public TimeData endTime;
    /**
     * 等级
     */
    public int level;
    /**
     * 默认等级
     */
    public int defaultLevel;

    /**
     * The TimeData objects are stored as the getters return them, with no copy made here.
     */
    public LBNightTurnWristeData(NightTurnWristeData nightTurnWristeData) {
        this.OprateStauts = nightTurnWristeData.getOprateStauts();
        this.isSupportCustomSettingTime = nightTurnWristeData.isSupportCustomSettingTime();
        this.nightTureWirsteStatusOpen = nightTurnWristeData.isNightTureWirsteStatusOpen();
        this.startTime = nightTurnWristeData.getStartTime();
        this.endTime = nightTurnWristeData.getEndTime();
        this.level = nightTurnWristeData.getLevel();
        this.defaultLevel = nightTurnWristeData.getDefaultLevel();
    }
}
