package com.evmero.protocol.model.enums;

public enum ESex {
    MAN, WOMEN
}
