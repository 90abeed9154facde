/*
 * Copies one sleep record out of a SleepData at construction: date, calibration flag, quality,
 * wake count, deep, light and total minutes, the sleep-stage line, and the times of falling asleep
 * and getting up.
 */
package com.tordero.LBUnityAndroidPluginModule.SerializeDef;

import com.evmero.protocol.model.datas.SleepData;
import com.evmero.protocol.model.datas.TimeData;

public class LBSleepData {

    /**
     * 睡眠日期 （日期格式：年-月-日）
     */
    public String Date;
    /**
     * 睡眠状态（1，标定；
     * 2，未标定）
     */
    public int cali_flag;
    /**
     * 睡眠质量（分||百分比）
     */
    public int sleepQulity;
    /**
     * 总醒来次数
     */
    public int wakeCount;
    /**
     * 深度睡眠时间（分）
     */
    public int deepSleepTime;
    /**
     * 浅度睡眠时间（分）
     */
    public int lowSleepTime;
    /**
     * 总睡眠时间 （分钟）
     */
    public int allSleepTime;
    /**
     * 绘图 描述 （ 0未检测 ，1 深睡，2 浅睡 ，3 醒来 ）
     */
    public String sleepLine;
    /**
     * 入睡时间
     */
    public TimeData sleepDown;
    /**
     * 起床时间
     */
    public TimeData sleepUp;

    /**
     * Every value, including the sleepLine string and both TimeData objects, is stored as its
     * getter returns it, with no parsing or copying here.
     */
    public LBSleepData(SleepData sleepData) {
        this.Date = sleepData.getDate();
        this.cali_flag = sleepData.getCali_flag();
        this.sleepQulity = sleepData.getSleepQulity();
        this.wakeCount = sleepData.getWakeCount();
        this.deepSleepTime = sleepData.getDeepSleepTime();
        this.lowSleepTime = sleepData.getLowSleepTime();
        this.allSleepTime = sleepData.getAllSleepTime();
        this.sleepLine = sleepData.getSleepLine();
        this.sleepDown = sleepData.getSleepDown();
        this.sleepUp = sleepData.getSleepUp();
    }
}
