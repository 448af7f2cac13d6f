package com.valberia.pm10.code.tools;

/**
 * 工具类
 */
public class Utils {

    /**
     * Two lower-case hex digits a byte, space separated; null gives "".
     */
    public static String bytesToHexString(byte[] data) {
        StringBuilder sb = new StringBuilder();
        if (data != null) {
            for (byte b : data) {
                sb.append(String.format("%02x ", b & 0xff));
            }
        }
        return sb.toString().trim();
    }
}
