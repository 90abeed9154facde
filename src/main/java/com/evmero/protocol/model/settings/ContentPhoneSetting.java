package com.evmero.protocol.model.settings;

import com.evmero.protocol.model.enums.ESocailMsg;

public class ContentPhoneSetting extends ContentSetting {
    public ContentPhoneSetting(ESocailMsg type, String contactInfo, String phoneNumber) {
        super(type, contactInfo, phoneNumber, null);
    }
}
