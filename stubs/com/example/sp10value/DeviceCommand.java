/*
 * Stand-in for the SP10 spirometer SDK's commands (vendor jar, not served). The vendor's frame
 * layout is not known; the stand-in uses its own: 0xAA, code, payload length, payload.
 */
package com.example.sp10value;

public class DeviceCommand {
    static final int HEAD = 0xAA;
    static final int CODE_REQUEST = 0x01;
    static final int CODE_DELETE = 0x05;

    public static byte[] command_requestData() {
        return new byte[]{(byte) HEAD, CODE_REQUEST, 0};
    }

    public static byte[] command_delData() {
        return new byte[]{(byte) HEAD, CODE_DELETE, 0};
    }
}
