/*
 * Receives LanguageData, which wraps one ELanguage, via onLanguageDataChange.
 */
package com.evmero.protocol.listener.data;

import com.evmero.protocol.model.datas.LanguageData;
import com.evmero.protocol.listener.base.IListener;

public interface ILanguageDataListener extends IListener {
    void onLanguageDataChange(LanguageData languageData);
}
