/*
 * Reports only an EOprateStauts value, not the person data itself, through OnPersoninfoDataChange.
 */
package com.evmero.protocol.listener.data;

import com.evmero.protocol.model.enums.EOprateStauts;
import com.evmero.protocol.listener.base.IListener;

public interface IPersonInfoDataListener extends IListener {
    void OnPersoninfoDataChange(EOprateStauts eOprateStauts);
}
