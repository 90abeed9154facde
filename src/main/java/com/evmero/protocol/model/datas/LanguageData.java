/*
 * Wraps one ELanguage set in the constructor; toString prints it, and prints null if built with
 * null.
 */
package com.evmero.protocol.model.datas;

import com.evmero.protocol.model.enums.ELanguage;

public class LanguageData {
    private ELanguage language;

    public LanguageData(ELanguage language) {
        this.language = language;
    }

    @Override
    public String toString() {
        return "LanguageData{language=" + language + "}";
    }
}
