package com.evmero.protocol.model.enums;

public enum EScreenStyle {
    READ_SUCCESS, READ_FAIL, SETTING_SUCCESS, SETTING_FAIL
}
