package com.evmero.protocol.util;

public class VpBleByteUtil {

    /**
     * Each byte as an unsigned value, 0 to 255.
     */
    public static int[] byte2HexToIntArr(byte[] value) {
        int[] result = new int[value.length];
        for (int i = 0; i < value.length; i++) {
            result[i] = value[i] & 0xFF;
        }
        return result;
    }

    /**
     * Each byte as two upper-case hex digits, so 0xF4 gives "F4" and 1 gives "01".
     */
    public static String[] byte2HexToStrArr(byte[] value) {
        String[] result = new String[value.length];
        for (int i = 0; i < value.length; i++) {
            result[i] = String.format("%02X", value[i] & 0xFF);
        }
        return result;
    }

    /**
     * The bytes as one readable line, such as "97 03 01 00"; "null" for no array.
     */
    public static String byte2HexForShow(byte[] value) {
        if (value == null) {
            return "null";
        }
        return String.join(" ", byte2HexToStrArr(value));
    }

    public static int twoByteToUnsignedInt(byte high, byte low) {
        return ((high & 0xFF) << 8) | (low & 0xFF);
    }

    public static byte loUint16(short value) {
        return (byte) (value & 0xFF);
    }

    public static byte hiUint16(short value) {
        return (byte) ((value >> 8) & 0xFF);
    }
}
