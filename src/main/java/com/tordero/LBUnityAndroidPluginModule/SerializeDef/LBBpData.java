/*
 * Copies one blood-pressure reading out of a BpData at construction: detection status, progress,
 * high and low pressure, and whether progress is reported.
 */
package com.tordero.LBUnityAndroidPluginModule.SerializeDef;

import com.evmero.protocol.model.datas.BpData;
import com.evmero.protocol.model.enums.EBPDetectStatus;

public class LBBpData {
    public EBPDetectStatus status;//用于表明当前的测量状态
    public int progress;//当前的测量进度
    public int highPressure;//高压
    public int lowPressure;//低压
    public boolean isHaveProgress;//是否有进度

    public LBBpData(BpData bpData) {
        this.status = bpData.getStatus();
        this.progress = bpData.getProgress();
        this.highPressure = bpData.getHighPressure();
        this.lowPressure = bpData.getLowPressure();
        this.isHaveProgress = bpData.isHaveProgress();
    }
}
