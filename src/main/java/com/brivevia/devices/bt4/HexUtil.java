package com.brivevia.devices.bt4;

/**
 * Hex text helpers used by the drivers: bytes as lowercase hex ("a5 dd" with spaces, "a5dd"
 * without), hex digits as a bit string (4 bits a digit), and hex pairs as ASCII text.
 */
public class HexUtil {

    public static String formatHexString(byte[] data) {
        return formatHexString(data, false);
    }

    public static String formatHexString(byte[] data, boolean addSpace) {
        return data == null ? null : formatHexString(data, data.length, addSpace);
    }

    public static String formatHexString(byte[] data, int length, boolean addSpace) {
        if (data == null) return null;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length && i < data.length; i++) {
            if (addSpace && i > 0) sb.append(' ');
            sb.append(String.format("%02x", data[i] & 0xFF));
        }
        return sb.toString();
    }

    /** The same for bytes held as ints 0..255. */
    public static String formatHexString(int[] data, boolean addSpace) {
        if (data == null) return null;
        byte[] bytes = new byte[data.length];
        for (int i = 0; i < data.length; i++) bytes[i] = (byte) data[i];
        return formatHexString(bytes, addSpace);
    }

    public static String hexStringToBinary(String hex) {
        StringBuilder sb = new StringBuilder();
        for (char c : hex.trim().toCharArray()) {
            String bits = Integer.toBinaryString(Character.digit(c, 16));
            sb.append("0000".substring(bits.length())).append(bits);
        }
        return sb.toString();
    }

    public static String convertHexToString(String hex) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i + 1 < hex.length(); i += 2) {
            sb.append((char) Integer.parseInt(hex.substring(i, i + 2), 16));
        }
        return sb.toString();
    }
}
