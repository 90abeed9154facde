package com.evmero.protocol.model.datas;

public class OriginData {
    private String date;
    private int allPackage;
    private int packageNumber;
    private TimeData mTime;
    private int rateValue;
    private int sportValue;
    private int stepValue;
    private int highValue;
    private int lowValue;
    private int wear;
    private int tempOne;
    private int tempTwo;
    private double calValue;
    private double disValue;
    private int calcType;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getAllPackage() {
        return allPackage;
    }

    public int getPackageNumber() {
        return packageNumber;
    }

    public TimeData getmTime() {
        return mTime;
    }

    public void setMTime(TimeData mTime) {
        this.mTime = mTime;
    }

    public int getRateValue() {
        return rateValue;
    }

    public void setRateValue(int rateValue) {
        this.rateValue = rateValue;
    }

    public int getSportValue() {
        return sportValue;
    }

    public int getStepValue() {
        return stepValue;
    }

    public void setStepValue(int stepValue) {
        this.stepValue = stepValue;
    }

    public int getHighValue() {
        return highValue;
    }

    public int getLowValue() {
        return lowValue;
    }

    public int getWear() {
        return wear;
    }

    public int getTempOne() {
        return tempOne;
    }

    public int getTempTwo() {
        return tempTwo;
    }

    public double getCalValue() {
        return calValue;
    }

    public double getDisValue() {
        return disValue;
    }

    public int getCalcType() {
        return calcType;
    }
}
