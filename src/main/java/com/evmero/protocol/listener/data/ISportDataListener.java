/*
 * Receives each SportData through its single onSportDataChange callback.
 */
package com.evmero.protocol.listener.data;

import com.evmero.protocol.model.datas.SportData;
import com.evmero.protocol.listener.base.IListener;

public interface ISportDataListener extends IListener {
    void onSportDataChange(SportData data);
}
