/*
 * Receives each BpData, with its status, progress and pressures, through onDataChange.
 */
package com.evmero.protocol.listener.data;

import com.evmero.protocol.model.datas.BpData;
import com.evmero.protocol.listener.base.IListener;

public interface IBPDetectDataListener extends IListener {
    void onDataChange(BpData bpData);
}
