package com.evmero.protocol.model.enums;

public enum EECGResultType {
    DATA_FORM_AUTO
}
