/*
 * Holds one ECG detection result as separate fields, each filled through its own setter with no
 * checks or derived values: an EECGResultType, a TimeData, a duration, three int arrays, and
 * several averages and frequencies. A new instance has 0 in every int and null in every object and
 * array field until it is set.
 */
package com.evmero.protocol.model.datas;

import com.evmero.protocol.model.enums.EECGResultType;

public class EcgDetectResult {
    private EECGResultType type;
    private TimeData timeBean;
    private int duration;
    private int[] originSign;
    private int[] result8;
    private int[] diseaseResult;
    private int aveHeart;
    private int aveResRate;
    private int aveHrv;
    private int aveQT;
    private int frequency;
    private int drawfrequency;

    public void setType(EECGResultType type) {
        this.type = type;
    }

    public TimeData getTimeBean() {
        return timeBean;
    }

    public void setTimeBean(TimeData timeBean) {
        this.timeBean = timeBean;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * Returns the stored array itself, so a caller that writes into it changes this result too.
     */
    public int[] getOriginSign() {
        return originSign;
    }

    /**
     * Stores the caller's array itself, not a copy, so later writes to that array show up here.
     */
    public void setOriginSign(int[] originSign) {
        this.originSign = originSign;
    }

    public void setResult8(int[] result8) {
        this.result8 = result8;
    }

    public int[] getDiseaseResult() {
        return diseaseResult;
    }

    /**
     * Same rule as setOriginSign: the given array is kept as it is, and null is stored as null.
     */
    public void setDiseaseResult(int[] diseaseResult) {
        this.diseaseResult = diseaseResult;
    }

    public int getAveHeart() {
        return aveHeart;
    }

    public void setAveHeart(int aveHeart) {
        this.aveHeart = aveHeart;
    }

    public void setAveResRate(int aveResRate) {
        this.aveResRate = aveResRate;
    }

    public void setAveHrv(int aveHrv) {
        this.aveHrv = aveHrv;
    }

    public int getAveQT() {
        return aveQT;
    }

    public void setAveQT(int aveQT) {
        this.aveQT = aveQT;
    }

    public int getFrequency() {
        return frequency;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public int getDrawfrequency() {
        return drawfrequency;
    }

    public void setDrawfrequency(int drawfrequency) {
        this.drawfrequency = drawfrequency;
    }
}
