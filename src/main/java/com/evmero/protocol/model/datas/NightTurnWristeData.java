/*
 * Holds one night wrist-turn setting, fixed by the constructor, with getters only: an
 * ENightTurnWristeStatus, whether custom times are supported, whether the feature is on, a start
 * and an end TimeData, and a current and a default level.
 */
package com.evmero.protocol.model.datas;

import com.evmero.protocol.model.enums.ENightTurnWristeStatus;

public class NightTurnWristeData {
    private ENightTurnWristeStatus oprateStauts;
    private boolean supportCustomSettingTime;
    private boolean nightTureWirsteStatusOpen;
    private TimeData startTime;
    private TimeData endTime;
    private int level;
    private int defaultLevel;

    /**
     * Arguments go to fields in the order given, so the two booleans and the two int levels must
     * be passed in exactly this order; swapping same-typed neighbours compiles but stores them in
     * the wrong fields.
     */
    public NightTurnWristeData(ENightTurnWristeStatus oprateStauts, boolean supportCustomSettingTime, boolean nightTureWirsteStatusOpen, TimeData startTime, TimeData endTime, int level, int defaultLevel) {
        this.oprateStauts = oprateStauts;
        this.supportCustomSettingTime = supportCustomSettingTime;
        this.nightTureWirsteStatusOpen = nightTureWirsteStatusOpen;
        this.startTime = startTime;
        this.endTime = endTime;
        this.level = level;
        this.defaultLevel = defaultLevel;
    }

    public ENightTurnWristeStatus getOprateStauts() {
        return oprateStauts;
    }

    public boolean isSupportCustomSettingTime() {
        return supportCustomSettingTime;
    }

    public boolean isNightTureWirsteStatusOpen() {
        return nightTureWirsteStatusOpen;
    }

    /**
     * Returns the very TimeData given to the constructor, which is null if null was passed.
     */
    public TimeData getStartTime() {
        return startTime;
    }

    public TimeData getEndTime() {
        return endTime;
    }

    public int getLevel() {
        return level;
    }

    public int getDefaultLevel() {
        return defaultLevel;
    }
}
