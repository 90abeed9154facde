package com.evmero.protocol.model.settings;

import com.evmero.protocol.model.enums.ECustomStatus;
import com.evmero.protocol.model.enums.EFunctionStatus;

public class CustomSettingData {
    private ECustomStatus status;
    private boolean is24Hour;
    private EFunctionStatus autoHeartDetect;
    private EFunctionStatus autoBpDetect;
    private int skinLevel;
    private EFunctionStatus metricSystem;
    private EFunctionStatus sportOverRemain;
    private EFunctionStatus voiceBpHeart;
    private EFunctionStatus findPhoneUi;
    private EFunctionStatus secondsWatch;
    private EFunctionStatus lowSpo2hRemain;
    private EFunctionStatus skin;
    private EFunctionStatus autoIncall;

    public CustomSettingData(ECustomStatus status, boolean is24Hour, EFunctionStatus autoHeartDetect, EFunctionStatus autoBpDetect, int skinLevel, EFunctionStatus metricSystem, EFunctionStatus sportOverRemain, EFunctionStatus voiceBpHeart, EFunctionStatus findPhoneUi, EFunctionStatus secondsWatch, EFunctionStatus lowSpo2hRemain, EFunctionStatus skin, EFunctionStatus autoIncall) {
        this.status = status;
        this.is24Hour = is24Hour;
        this.autoHeartDetect = autoHeartDetect;
        this.autoBpDetect = autoBpDetect;
        this.skinLevel = skinLevel;
        this.metricSystem = metricSystem;
        this.sportOverRemain = sportOverRemain;
        this.voiceBpHeart = voiceBpHeart;
        this.findPhoneUi = findPhoneUi;
        this.secondsWatch = secondsWatch;
        this.lowSpo2hRemain = lowSpo2hRemain;
        this.skin = skin;
        this.autoIncall = autoIncall;
    }

    public ECustomStatus getStatus() {
        return status;
    }

    public boolean isIs24Hour() {
        return is24Hour;
    }

    public EFunctionStatus getAutoHeartDetect() {
        return autoHeartDetect;
    }

    public EFunctionStatus getAutoBpDetect() {
        return autoBpDetect;
    }

    public int getSkinLevel() {
        return skinLevel;
    }

    public EFunctionStatus getMetricSystem() {
        return metricSystem;
    }

    public EFunctionStatus getSportOverRemain() {
        return sportOverRemain;
    }

    public EFunctionStatus getVoiceBpHeart() {
        return voiceBpHeart;
    }

    public EFunctionStatus getFindPhoneUi() {
        return findPhoneUi;
    }

    public EFunctionStatus getSecondsWatch() {
        return secondsWatch;
    }

    public EFunctionStatus getLowSpo2hRemain() {
        return lowSpo2hRemain;
    }

    public EFunctionStatus getSkin() {
        return skin;
    }

    public EFunctionStatus getAutoIncall() {
        return autoIncall;
    }
}
