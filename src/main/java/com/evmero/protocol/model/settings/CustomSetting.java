package com.evmero.protocol.model.settings;

import com.evmero.protocol.model.enums.EFunctionStatus;

/**
 * The custom settings written to the band. The two switches given as booleans are kept as
 * SUPPORT_OPEN or SUPPORT_CLOSE like the others.
 */
public class CustomSetting {
    private boolean isHaveMetricSystem;
    private boolean isMetricSystem;
    private boolean is24Hour;
    private boolean isOpenAutoHeartDetect;
    private boolean isOpenAutoBpDetect;
    private EFunctionStatus isOpenSportRemain;
    private EFunctionStatus isOpenVoiceBpHeart;
    private EFunctionStatus isOpenFindPhoneUI;
    private EFunctionStatus isOpenStopWatch;
    private EFunctionStatus isOpenSpo2hLowRemind;
    private EFunctionStatus isOpenWearDetectSkin;
    private EFunctionStatus isOpenAutoInCall;

    /**
     * The last two switches are features this plugin leaves off; the band is not told about them.
     */
    public CustomSetting(boolean isHaveMetricSystem, boolean isMetricSystem, boolean is24Hour,
                         boolean isOpenAutoHeartDetect, boolean isOpenAutoBpDetect,
                         boolean isOpenSportRemain, boolean isOpenVoiceBpHeart,
                         EFunctionStatus isOpenFindPhoneUI, EFunctionStatus isOpenStopWatch,
                         EFunctionStatus isOpenSpo2hLowRemind, EFunctionStatus isOpenWearDetectSkin,
                         EFunctionStatus isOpenAutoInCall, EFunctionStatus reservedOne, EFunctionStatus reservedTwo) {
        this.isHaveMetricSystem = isHaveMetricSystem;
        this.isMetricSystem = isMetricSystem;
        this.is24Hour = is24Hour;
        this.isOpenAutoHeartDetect = isOpenAutoHeartDetect;
        this.isOpenAutoBpDetect = isOpenAutoBpDetect;
        this.isOpenSportRemain = isOpenSportRemain ? EFunctionStatus.SUPPORT_OPEN : EFunctionStatus.SUPPORT_CLOSE;
        this.isOpenVoiceBpHeart = isOpenVoiceBpHeart ? EFunctionStatus.SUPPORT_OPEN : EFunctionStatus.SUPPORT_CLOSE;
        this.isOpenFindPhoneUI = isOpenFindPhoneUI;
        this.isOpenStopWatch = isOpenStopWatch;
        this.isOpenSpo2hLowRemind = isOpenSpo2hLowRemind;
        this.isOpenWearDetectSkin = isOpenWearDetectSkin;
        this.isOpenAutoInCall = isOpenAutoInCall;
    }

    public boolean isHaveMetricSystem() {
        return isHaveMetricSystem;
    }

    public boolean isMetricSystem() {
        return isMetricSystem;
    }

    public boolean is24Hour() {
        return is24Hour;
    }

    public boolean isOpenAutoHeartDetect() {
        return isOpenAutoHeartDetect;
    }

    public boolean isOpenAutoBpDetect() {
        return isOpenAutoBpDetect;
    }

    public EFunctionStatus getIsOpenSportRemain() {
        return isOpenSportRemain;
    }

    public EFunctionStatus getIsOpenVoiceBpHeart() {
        return isOpenVoiceBpHeart;
    }

    public EFunctionStatus getIsOpenFindPhoneUI() {
        return isOpenFindPhoneUI;
    }

    public EFunctionStatus getIsOpenStopWatch() {
        return isOpenStopWatch;
    }

    public EFunctionStatus getIsOpenSpo2hLowRemind() {
        return isOpenSpo2hLowRemind;
    }

    public EFunctionStatus getIsOpenWearDetectSkin() {
        return isOpenWearDetectSkin;
    }

    public EFunctionStatus getIsOpenAutoInCall() {
        return isOpenAutoInCall;
    }
}
