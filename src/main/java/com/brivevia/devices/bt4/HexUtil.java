package com.brivevia.devices.bt4;

/**
 * Hex text of byte frames for the logs.
 */
public class HexUtil {

    /**
     * Two upper-case hex digits a byte; addSpace puts a space between bytes. null gives "".
     */
    public static String formatHexString(byte[] data, boolean addSpace) {
        if (data == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            if (addSpace && i > 0) {
                sb.append(' ');
            }
            sb.append(String.format("%02X", data[i] & 0xff));
        }
        return sb.toString();
    }
}
