package com.evmero.protocol.model.enums;

public enum EFunctionStatus {
    SUPPORT, UNSUPPORT, SUPPORT_OPEN, SUPPORT_CLOSE
}
