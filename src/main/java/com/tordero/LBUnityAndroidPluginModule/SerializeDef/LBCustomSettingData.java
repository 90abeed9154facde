/*
 * Takes a one-way copy of a CustomSettingData: the constructor reads each value into a public
 * field, and nothing converts it back. Most features are EFunctionStatus values; only is24Hour is
 * a plain flag and skinLevel a number, while status keeps the ECustomStatus of the report.
 */
package com.tordero.LBUnityAndroidPluginModule.SerializeDef;

import com.evmero.protocol.model.enums.ECustomStatus;
import com.evmero.protocol.model.enums.EFunctionStatus;
import com.evmero.protocol.model.settings.CustomSettingData;

public class LBCustomSettingData {
    public ECustomStatus status;
    public boolean is24Hour;//是否24小时
    public EFunctionStatus autoHeartDetect;//自动心率检测
    public EFunctionStatus autoBpDetect;//自动血压检测

    public int skinLevel;//贴肤检测等级

    public EFunctionStatus metricSystem;//公英制
    public EFunctionStatus sportOverRemain;//运动步数超标
    public EFunctionStatus voiceBpHeart;//声音测量血压
    public EFunctionStatus findPhoneUi;//找手机功能
    public EFunctionStatus secondsWatch;//秒表功能
    public EFunctionStatus lowSpo2hRemain;//低氧提醒
    public EFunctionStatus skin;//贴肤检测
    public EFunctionStatus autoIncall;//来电提醒

    /**
     * Reads every getter once; this list and CustomSettingData's getters have to be kept in step
     * when either changes.
     */
    public LBCustomSettingData(CustomSettingData data) {
        this.status = data.getStatus();
        this.is24Hour = data.isIs24Hour();
        this.autoHeartDetect = data.getAutoHeartDetect();
        this.autoBpDetect = data.getAutoBpDetect();

        this.skinLevel = data.getSkinLevel();

        this.metricSystem = data.getMetricSystem();
        this.sportOverRemain = data.getSportOverRemain();
        this.voiceBpHeart = data.getVoiceBpHeart();
        this.findPhoneUi = data.getFindPhoneUi();
        this.secondsWatch = data.getSecondsWatch();
        this.lowSpo2hRemain = data.getLowSpo2hRemain();
        this.skin = data.getSkin();
        this.autoIncall = data.getAutoIncall();
    }
}
