/*
 * Copies a heart-rate reading's detection status and value out of a HeartData at construction.
 */
package com.tordero.LBUnityAndroidPluginModule.SerializeDef;

import com.evmero.protocol.model.datas.HeartData;
import com.evmero.protocol.model.enums.EHeartStatus;

public class LBHeartData {
    public EHeartStatus heartStatus;//检测状态
    public int data;//心率值
    
    public LBHeartData(HeartData heartData) {
        this.heartStatus = heartData.getHeartStatus();
        this.data = heartData.getData();
    }
}
