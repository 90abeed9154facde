package com.evmero.protocol.model.settings;

import com.evmero.protocol.model.enums.ESocailMsg;

public class ContentSmsSetting extends ContentSetting {
    public ContentSmsSetting(ESocailMsg type, String contactInfo, String phoneNumber, String content) {
        super(type, contactInfo, phoneNumber, content);
    }
}
