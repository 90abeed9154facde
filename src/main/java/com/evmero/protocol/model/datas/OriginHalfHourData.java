package com.evmero.protocol.model.datas;

public class OriginHalfHourData {
    private String date;
    private TimeData mTime;
    private int stepValue;

    public OriginHalfHourData(String date, TimeData mTime, int stepValue) {
        this.date = date;
        this.mTime = mTime;
        this.stepValue = stepValue;
    }

    @Override
    public String toString() {
        return "OriginHalfHourData{" + date + " " + mTime.getDateAndClockForDb() + ", stepValue=" + stepValue + "}";
    }
}
