package com.evmero.protocol.model.enums;

/**
 * The band's display languages. writeLanguage picks one by its position in this order.
 */
public enum ELanguage {
    CHINESE, ENGLISH, JAPANESE, KOREAN, GERMAN, RUSSIAN, SPANISH, ITALIAN, FRENCH
}
