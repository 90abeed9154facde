package com.evmero.protocol.model.enums;

public enum EHeartStatus {
    STATE_HEART_NORMAL, STATE_HEART_WEAR_ERROR
}
