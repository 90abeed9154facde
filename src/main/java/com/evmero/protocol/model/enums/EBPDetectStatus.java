package com.evmero.protocol.model.enums;

public enum EBPDetectStatus {
    STATE_BP_NORMAL, STATE_BP_FAIL
}
