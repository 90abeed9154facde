package com.evmero.protocol.model.enums;

/**
 * Message types the band shows. Each value equals the NOTIFICATION_KIND_* that
 * LBNotificationListenerService gives the same kind.
 */
public enum ESocailMsg {
    PHONE(0), SMS(1), FACEBOOK(5), TWITTER(6), LINE(10), INSTAGRAM(11), SKYPE(13), GMAIL(14), OTHER(17);

    private final int value;

    ESocailMsg(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
