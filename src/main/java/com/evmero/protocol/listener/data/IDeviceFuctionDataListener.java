/*
 * Receives a FunctionDeviceSupportData report, the same type DeviceDataCache stores, through one
 * callback.
 */
package com.evmero.protocol.listener.data;

import com.evmero.protocol.model.datas.FunctionDeviceSupportData;
import com.evmero.protocol.listener.base.IListener;

public interface IDeviceFuctionDataListener extends IListener {
    void onFunctionSupportDataChange(FunctionDeviceSupportData functionDeviceSupportData);
}
