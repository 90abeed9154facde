/*
 * Carries custom device settings in public fields that the caller fills in directly, and
 * toCustomSetting turns them into a CustomSetting.
 */
package com.tordero.LBUnityAndroidPluginModule.SerializeDef;

import com.evmero.protocol.model.enums.EFunctionStatus;
import com.evmero.protocol.model.settings.CustomSetting;

public class LBCustomSetting {
    public boolean isHaveMetricSystem;//是否有公英制单位设置
    public boolean isMetricSystem;//是否公制
    public boolean is24Hour;//是否24小时  true为24小时

    public boolean isOpenAutoHeartDetect;//是否打开自动心率检测
    public boolean isOpenAutoBpDetect;//是否打开自动血压检测  

    public boolean isOpenSportRemain;//是否打开久坐提醒
    public boolean isOpenVoiceBpHeart;//声音测量提醒
    public EFunctionStatus isOpenFindPhoneUI;//手环UI上找手机功能
    public EFunctionStatus isOpenStopWatch;//手环UI上秒表功能

    public EFunctionStatus isOpenSpo2hLowRemind;//开启SPO2H低值提醒
    public EFunctionStatus isOpenWearDetectSkin;//手环贴肤检测
    public EFunctionStatus isOpenAutoInCall;//自动来电提醒

    /**
     * The twelve fields go in by position, so their order must follow CustomSetting's constructor.
     * The last two parameters always receive EFunctionStatus.UNSUPPORT, whatever the fields hold.
     */
    public CustomSetting toCustomSetting() {
        return new CustomSetting(this.isHaveMetricSystem
                , this.isMetricSystem
                , this.is24Hour
                , this.isOpenAutoHeartDetect
                , this.isOpenAutoBpDetect
                , this.isOpenSportRemain
                , this.isOpenVoiceBpHeart
                , this.isOpenFindPhoneUI
                , this.isOpenStopWatch
                , this.isOpenSpo2hLowRemind
                , this.isOpenWearDetectSkin
                , this.isOpenAutoInCall
                , EFunctionStatus.UNSUPPORT
                , EFunctionStatus.UNSUPPORT);
    }
}
