/*
 * Plain get/set fields with no checks, so any rule on the values lives in the code that fills or
 * reads them. Each int field starts at 0 except wathcDay, and every setter overwrites, so the last
 * call for a field wins. DeviceDataCache.save keeps one instance of this type for the whole
 * process, so what is set on that instance is what later readers of the cache get.
 */
package com.evmero.protocol.model.datas;

import com.evmero.protocol.model.enums.EFunctionStatus;

/**
 * The feature report of a band, filled packet by packet by FunctionSupportParser. A flag that no
 * packet has set yet is null.
 */
public class FunctionDeviceSupportData {
    /**
     * Starts at 0 and stores whatever int its setter is given, with no range check.
     */
    private int originProtcolVersion;
    private int contactMsgLength;
    private EFunctionStatus countDown;
    // Days of records the band keeps; 3 until a second packet reports its own count.
    private int wathcDay = 3;
    private EFunctionStatus hidFuction;
    /**
     * An int held apart from screenStyleFunction; it stays 0 until its own setter runs, whatever
     * the flag says.
     */
    private int screenstyle;
    private EFunctionStatus screenStyleFunction;
    private EFunctionStatus beathFunction;
    /**
     * The style number and weatherFunction are set by separate setters, so one can be present
     * while the other is still 0 or null.
     */
    private int weatherStyle;
    private EFunctionStatus weatherFunction;
    private EFunctionStatus hrvFunction;
    private EFunctionStatus sportModel;
    /**
     * An int count beside the sportModel flag, 0 until setSportmodelday runs; wathcDay's default
     * of 3 does not apply to it.
     */
    private int sportmodelday;
    private EFunctionStatus screenLightTime;
    private EFunctionStatus ecg;
    private EFunctionStatus precisionSleep;
    private EFunctionStatus multSportModel;
    private EFunctionStatus lowPower;
    private EFunctionStatus heartDetect;
    private int allMsgLength;
    private EFunctionStatus bp;
    private EFunctionStatus drink;
    private EFunctionStatus longseat;
    private EFunctionStatus heartWaring;
    private EFunctionStatus weChatSport;
    private EFunctionStatus camera;
    private EFunctionStatus fatigue;
    private EFunctionStatus spo2H;
    private EFunctionStatus spo2HAdjuster;
    private EFunctionStatus spo2HBreathBreak;
    private EFunctionStatus nightTurnSetting;
    private EFunctionStatus women;
    private EFunctionStatus angioAdjuster;
    private EFunctionStatus alarm2;
    private EFunctionStatus screenLight;
    private EFunctionStatus newCalcSport;

    public void setOriginProtcolVersion(int originProtcolVersion) {
        this.originProtcolVersion = originProtcolVersion;
    }

    /**
     * Returns 0 until the length is set, so a 0 cannot tell an unreported length from a reported
     * zero.
     */
    public int getContactMsgLength() {
        return contactMsgLength;
    }

    public void setContactMsgLength(int contactMsgLength) {
        this.contactMsgLength = contactMsgLength;
    }

    public void setCountDown(EFunctionStatus countDown) {
        this.countDown = countDown;
    }

    /**
     * Returns 3 until setWathcDay is called, and after that whatever was last set, even 0 or a
     * negative number.
     */
    public int getWathcDay() {
        return wathcDay;
    }

    public void setWathcDay(int wathcDay) {
        this.wathcDay = wathcDay;
    }

    public void setHidFuction(EFunctionStatus hidFuction) {
        this.hidFuction = hidFuction;
    }

    public void setScreenstyle(int screenstyle) {
        this.screenstyle = screenstyle;
    }

    public void setScreenStyleFunction(EFunctionStatus screenStyleFunction) {
        this.screenStyleFunction = screenStyleFunction;
    }

    public void setBeathFunction(EFunctionStatus beathFunction) {
        this.beathFunction = beathFunction;
    }

    public void setWeatherStyle(int weatherStyle) {
        this.weatherStyle = weatherStyle;
    }

    /**
     * Null until set, so test for null before switching on the result, since a switch on a null
     * enum throws NullPointerException.
     */
    public EFunctionStatus getWeatherFunction() {
        return weatherFunction;
    }

    public void setWeatherFunction(EFunctionStatus weatherFunction) {
        this.weatherFunction = weatherFunction;
    }

    public void setHrvFunction(EFunctionStatus hrvFunction) {
        this.hrvFunction = hrvFunction;
    }

    public void setSportModel(EFunctionStatus sportModel) {
        this.sportModel = sportModel;
    }

    public void setSportmodelday(int sportmodelday) {
        this.sportmodelday = sportmodelday;
    }

    public void setScreenLightTime(EFunctionStatus screenLightTime) {
        this.screenLightTime = screenLightTime;
    }

    public void setEcg(EFunctionStatus ecg) {
        this.ecg = ecg;
    }

    public void setPrecisionSleep(EFunctionStatus precisionSleep) {
        this.precisionSleep = precisionSleep;
    }

    public void setMultSportModel(EFunctionStatus multSportModel) {
        this.multSportModel = multSportModel;
    }

    public void setLowPower(EFunctionStatus lowPower) {
        this.lowPower = lowPower;
    }

    /**
     * Same null rule as getWeatherFunction: a report that never set this flag yields null, not any
     * EFunctionStatus constant.
     */
    public EFunctionStatus getHeartDetect() {
        return heartDetect;
    }

    public void setHeartDetect(EFunctionStatus heartDetect) {
        this.heartDetect = heartDetect;
    }

    /**
     * 0 until set, like contactMsgLength; the two lengths are separate fields, and setting one
     * leaves the other as it was.
     */
    public int getAllMsgLength() {
        return allMsgLength;
    }

    public void setAllMsgLength(int allMsgLength) {
        this.allMsgLength = allMsgLength;
    }

    public void setBp(EFunctionStatus bp) {
        this.bp = bp;
    }

    public void setDrink(EFunctionStatus drink) {
        this.drink = drink;
    }

    public void setLongseat(EFunctionStatus longseat) {
        this.longseat = longseat;
    }

    public void setHeartWaring(EFunctionStatus heartWaring) {
        this.heartWaring = heartWaring;
    }

    public void setWeChatSport(EFunctionStatus weChatSport) {
        this.weChatSport = weChatSport;
    }

    public void setCamera(EFunctionStatus camera) {
        this.camera = camera;
    }

    public void setFatigue(EFunctionStatus fatigue) {
        this.fatigue = fatigue;
    }

    public void setSpo2H(EFunctionStatus spo2H) {
        this.spo2H = spo2H;
    }

    public void setSpo2HAdjuster(EFunctionStatus spo2HAdjuster) {
        this.spo2HAdjuster = spo2HAdjuster;
    }

    public void setSpo2HBreathBreak(EFunctionStatus spo2HBreathBreak) {
        this.spo2HBreathBreak = spo2HBreathBreak;
    }

    public void setNightTurnSetting(EFunctionStatus nightTurnSetting) {
        this.nightTurnSetting = nightTurnSetting;
    }

    public void setWomen(EFunctionStatus women) {
        this.women = women;
    }

    public void setAngioAdjuster(EFunctionStatus angioAdjuster) {
        this.angioAdjuster = angioAdjuster;
    }

    public void setAlarm2(EFunctionStatus alarm2) {
        this.alarm2 = alarm2;
    }

    public void setScreenLight(EFunctionStatus screenLight) {
        this.screenLight = screenLight;
    }

    /**
     * Null until set; this flag is set on its own, independent of every other field.
     */
    public EFunctionStatus getNewCalcSport() {
        return newCalcSport;
    }

    public void setNewCalcSport(EFunctionStatus newCalcSport) {
        this.newCalcSport = newCalcSport;
    }
}
