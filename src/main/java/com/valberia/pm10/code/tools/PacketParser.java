package com.valberia.pm10.code.tools;

import com.valberia.pm10.code.bean.DeviceParameter;
import com.valberia.pm10.code.bean.EcgData;

/**
 * Reads the PM10's frames. Counts and sizes are two 7-bit bytes, low first; a sample is a 7-bit
 * high byte then a full low byte. A checksum is the sum of the frame's other bytes, low 7 bits.
 * <pre>
 * classic (64-byte frames)           BLE (frame length)
 * E0 count(2)                        E0 0 received(2) count(2) sum            (7)
 * E1 record info                     E5 record info ... sum at 17             (18)
 * D0 25 samples                      E6 n 6 samples 0 0 sum, n = frame 0..9 of a group,
 *                                       +0x40 on a record's last frame     (17)
 * F2 time set                        F3 0 sum: time set                       (3)
 * F3 00 parameters / F3 01 set ok    F4 parameters                            (18)
 * C0 01 deleted / C0 00 failed       F5 0 set ok / F5 1 failed                (3)
 * record info (from byte 1): size(2) heart rate(2) year-2000 month day hour minute second result
 * parameters (classic from byte 2, BLE from byte 1): language filter antialiasing measure-type
 *   save-duration heartbeat-sound analysis orientation fast-threshold slow-threshold, with the
 *   language, save-duration and sound codes of the settings commands.
 * </pre>
 */
public class PacketParser {

    public static byte checksum(byte[] frame) {
        int sum = 0;
        for (int i = 0; i < frame.length - 1; i++) {
            sum += frame[i] & 0xff;
        }
        return (byte) (sum & 0x7f);
    }

    public static EcgData parseEcgData(byte[] buffer) {
        return parseRecordInfo(buffer);
    }

    public static EcgData parseBleEcgData(byte[] buffer) {
        return parseRecordInfo(buffer);
    }

    public static int[] parseEcgSamples(byte[] buffer) {
        return parseSamples(buffer, 1, 25);
    }

    public static int[] parseBleEcgSamples(byte[] buffer) {
        return parseSamples(buffer, 2, 6);
    }

    public static DeviceParameter parseDeviceParameter(byte[] buffer) {
        return parseParameter(buffer, 2);
    }

    public static DeviceParameter parseBleDeviceParameter(byte[] buffer) {
        return parseParameter(buffer, 1);
    }

    private static int word7(byte low, byte high) {
        return (low & 0x7f) | ((high & 0x7f) << 7);
    }

    private static EcgData parseRecordInfo(byte[] b) {
        return new EcgData(word7(b[1], b[2]), word7(b[3], b[4]), 2000 + b[5], b[6], b[7], b[8], b[9], b[10], b[11]);
    }

    private static int[] parseSamples(byte[] b, int offset, int count) {
        int[] samples = new int[count];
        for (int i = 0; i < count; i++) {
            samples[i] = ((b[offset + 2 * i] & 0x7f) << 8) | (b[offset + 2 * i + 1] & 0xff);
        }
        return samples;
    }

    private static DeviceParameter parseParameter(byte[] b, int offset) {
        DeviceParameter parameter = new DeviceParameter();
        switch (b[offset]) {
            case 1:
                parameter.setDeviceDisplayLanguage(DeviceParameter.DeviceDisplayLanguage.ENGLISH);
                break;
            case 2:
                parameter.setDeviceDisplayLanguage(DeviceParameter.DeviceDisplayLanguage.ITALIAN);
                break;
            case 4:
                parameter.setDeviceDisplayLanguage(DeviceParameter.DeviceDisplayLanguage.FRENCH);
                break;
            case 7:
                parameter.setDeviceDisplayLanguage(DeviceParameter.DeviceDisplayLanguage.POLISH);
                break;
            case 13:
                parameter.setDeviceDisplayLanguage(DeviceParameter.DeviceDisplayLanguage.GERMAN);
                break;
            case 14:
                parameter.setDeviceDisplayLanguage(DeviceParameter.DeviceDisplayLanguage.JAPANESE);
                break;
            default:
                parameter.setDeviceDisplayLanguage(DeviceParameter.DeviceDisplayLanguage.CHINESE);
                break;
        }
        parameter.setDeviceFilter(b[offset + 1]);
        parameter.setDeviceAntialiasing(b[offset + 2]);
        parameter.setDeviceMeatureType(b[offset + 3]);
        parameter.setDeviceSaveDuration(DeviceParameter.DeviceSaveDuration.values()[Math.min(b[offset + 4] & 0x03, 2)]);
        parameter.setDeviceHeartbeatSound(b[offset + 5] == 1 ? DeviceParameter.DeviceHeartbeatSound.OPEN
                : DeviceParameter.DeviceHeartbeatSound.CLOSE);
        parameter.setDeviceAnalysis(b[offset + 6]);
        parameter.setDeviceOrientation(b[offset + 7]);
        parameter.setDeviceheartHurryThreshold(b[offset + 8] & 0xff);
        parameter.setDeviceheartSlowThreshold(b[offset + 9] & 0xff);
        return parameter;
    }
}
