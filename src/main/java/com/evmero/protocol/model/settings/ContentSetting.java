package com.evmero.protocol.model.settings;

import com.evmero.protocol.model.enums.ESocailMsg;

/**
 * A message for the band to show: its type, the contact or title, and the phone number and text
 * where the type carries them (null otherwise).
 */
public abstract class ContentSetting {
    private ESocailMsg type;
    private String contactInfo;
    private String phoneNumber;
    private String content;

    protected ContentSetting(ESocailMsg type, String contactInfo, String phoneNumber, String content) {
        this.type = type;
        this.contactInfo = contactInfo;
        this.phoneNumber = phoneNumber;
        this.content = content;
    }

    public ESocailMsg getType() {
        return type;
    }

    public String getContactInfo() {
        return contactInfo;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getContent() {
        return content;
    }
}
