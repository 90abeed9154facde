package com.evmero.protocol.model.enums;

public enum ECustomStatus {
    READ_SUCCESS, READ_FAIL, SETTING_SUCCESS, SETTING_FAIL
}
