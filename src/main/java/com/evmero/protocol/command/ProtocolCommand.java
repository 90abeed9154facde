package com.evmero.protocol.command;

public class ProtocolCommand {
    /**
     * Asks the band for its next drink-reminder record: command 0x9A, operation 1 (read).
     */
    public static final byte[] READ_DRINK_DATA = new byte[20];

    static {
        READ_DRINK_DATA[0] = (byte) 0x9A;
        READ_DRINK_DATA[1] = 0x01;
    }
}
