/*
 * Receives a FunctionSocailMsgData, one EFunctionStatus per message source, via
 * onSocialMsgSupportDataChange.
 */
package com.evmero.protocol.listener.data;

import com.evmero.protocol.model.datas.FunctionSocailMsgData;
import com.evmero.protocol.listener.base.IListener;

public interface ISocialMsgDataListener extends IListener {
    void onSocialMsgSupportDataChange(FunctionSocailMsgData socialMsgData);
}
