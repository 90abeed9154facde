/*
 * Pairs an EHeartStatus with one int value, both fixed by the constructor; there are no setters.
 */
package com.evmero.protocol.model.datas;

import com.evmero.protocol.model.enums.EHeartStatus;

public class HeartData {
    private EHeartStatus heartStatus;
    private int data;

    public HeartData(EHeartStatus heartStatus, int data) {
        this.heartStatus = heartStatus;
        this.data = data;
    }

    public EHeartStatus getHeartStatus() {
        return heartStatus;
    }

    public int getData() {
        return data;
    }
}
