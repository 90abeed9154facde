/*
 * Copies one record out of an OriginData at construction into fifteen public fields. allPackage
 * and packageNumber place the record within a multi-package transfer. The rest carry the time,
 * heart rate, exercise, steps, blood pressure, wear state, temperature split into integer and
 * decimal parts, and calories and distance, whose formula is named by calcType.
 */
package com.tordero.LBUnityAndroidPluginModule.SerializeDef;

import com.evmero.protocol.model.datas.OriginData;
import com.evmero.protocol.model.datas.TimeData;

public class LBOriginData {

    /**
     * 记录日期
     */
    public String date;
    /**
     * 总包数
     */
    public int allPackage;
    /**
     * 当前包
     */
    public int packageNumber;
    /**
     * 当前时间
     */
    public TimeData mTime;
    /**
     * 心率值
     */
    public int rateValue;
    /**
     * 运动量
     */
    public int sportValue;
    /**
     * 计步值
     */
    public int stepValue;
    /**
     * 高压
     */
    public int highValue;
    /**
     * 低压
     */
    public int lowValue;
    /**
     * 佩戴状态 1 佩戴 0 未佩戴
     */
    public int wear;
    /**
     * 体温整数位
     */
    public int tempOne;
    /**
     * 体温小数位
     */
    public int tempTwo;
    /**
     * 卡路里
     */
    public double calValue;
    /**
     * 距离
     */
    public double disValue;

    /**
     * 卡路里，距离运算方式 0 第一套公式 ，1 第二套公式
     */
    public int calcType;

    /**
     * Values pass through unchanged; no formula or unit conversion is applied here, whatever
     * calcType says.
     */
    public LBOriginData(OriginData originData) {
        this.date = originData.getDate();
        this.allPackage = originData.getAllPackage();
        this.packageNumber = originData.getPackageNumber();
        this.mTime = originData.getmTime();
        this.rateValue = originData.getRateValue();
        this.sportValue = originData.getSportValue();
        this.stepValue = originData.getStepValue();
        this.highValue = originData.getHighValue();
        this.lowValue = originData.getLowValue();
        this.wear = originData.getWear();
        this.tempOne = originData.getTempOne();
        this.tempTwo = originData.getTempTwo();
        this.calValue = originData.getCalValue();
        this.disValue = originData.getDisValue();
        this.calcType = originData.getCalcType();
    }
}
