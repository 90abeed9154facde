/*
 * Holds one reading fixed in the constructor, with getters only: an EBPDetectStatus, a progress
 * value, high and low pressures, and a haveProgress flag.
 */
package com.evmero.protocol.model.datas;

import com.evmero.protocol.model.enums.EBPDetectStatus;

public class BpData {
    private EBPDetectStatus status;
    private int progress;
    private int highPressure;
    private int lowPressure;
    /**
     * Kept apart from progress, so whether a progress value exists is read here rather than
     * inferred from progress being 0.
     */
    private boolean haveProgress;

    public BpData(EBPDetectStatus status, int progress, int highPressure, int lowPressure, boolean haveProgress) {
        this.status = status;
        this.progress = progress;
        this.highPressure = highPressure;
        this.lowPressure = lowPressure;
        this.haveProgress = haveProgress;
    }

    public EBPDetectStatus getStatus() {
        return status;
    }

    public int getProgress() {
        return progress;
    }

    public int getHighPressure() {
        return highPressure;
    }

    public int getLowPressure() {
        return lowPressure;
    }

    public boolean isHaveProgress() {
        return haveProgress;
    }
}
