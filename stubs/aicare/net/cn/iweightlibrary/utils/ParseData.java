/*
 * Stand-in for the scale library's ParseData: byte helpers.
 */
package aicare.net.cn.iweightlibrary.utils;

public class ParseData {
    /** The bytes as two-digit hex numbers split by spaces; "" for null. */
    public static String byteArr2Str(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        if (bytes != null) {
            for (byte b : bytes) {
                if (builder.length() > 0) {
                    builder.append(' ');
                }
                builder.append(String.format("%02X", b & 0xFF));
            }
        }
        return builder.toString();
    }
}
