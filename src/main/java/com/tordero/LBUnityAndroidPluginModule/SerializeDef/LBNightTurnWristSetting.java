/*
 * Holds night wrist-turn settings that the caller fills in: on or off, start and end time, and
 * level.
 */
package com.tordero.LBUnityAndroidPluginModule.SerializeDef;

import com.evmero.protocol.model.datas.TimeData;
import com.evmero.protocol.model.settings.NightTurnWristSetting;

public class LBNightTurnWristSetting {
    /**
     * 是否打开
     */
    public boolean isOpen;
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
     * Arguments go in by position, matching NightTurnWristSetting's constructor order.
     */
    public NightTurnWristSetting toNightTurnWristSetting() {
        return new NightTurnWristSetting(this.isOpen, this.startTime, this.endTime, this.level);
    }
}
