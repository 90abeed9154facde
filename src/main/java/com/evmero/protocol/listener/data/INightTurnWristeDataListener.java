/*
 * A single callback that is handed a NightTurnWristeData, whose fields are fixed at construction
 * and have no setters.
 */
package com.evmero.protocol.listener.data;

import com.evmero.protocol.model.datas.NightTurnWristeData;
import com.evmero.protocol.listener.base.IListener;

public interface INightTurnWristeDataListener extends IListener {
    void onNightTurnWristeDataChange(NightTurnWristeData nightTurnWristeData);
}
