/*
 * Receives a BatteryData, which holds only a battery level, through onDataChange.
 */
package com.evmero.protocol.listener.data;

import com.evmero.protocol.model.datas.BatteryData;
import com.evmero.protocol.listener.base.IListener;

public interface IBatteryDataListener extends IListener {
    void onDataChange(BatteryData batteryData);
}
