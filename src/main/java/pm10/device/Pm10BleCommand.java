package pm10.device;

import com.valberia.pm10.code.bean.DeviceParameter;

/**
 * Commands of the BLE PM10: the short frames of ShortCommands, checksum last. The opcode of each
 * is the one whose timeout SdkConstants names (ERRORCODE_* = opcode &lt;&lt; 16 | 0x100).
 */
public class Pm10BleCommand {

    /** 0x83 sets the clock and opens a transfer; the device answers F3 */
    public static byte[] requestData() {
        return ShortCommands.getTimeCommand();
    }

    /** 0x90 03: asks for the number of records; the device answers E0 */
    public static byte[] confirm() {
        return ShortCommands.getCountCommand();
    }

    /** 0x95 n: n = 4 the first record's info, else the next one's; the device answers E5 */
    public static byte[] requestRecord(int location) {
        return ShortCommands.getRecordRequest(location);
    }

    /**
     * 0x96 n: 0 sends the record's first group of E6 frames, 1 the next group, 2 the group again;
     * 126 ends the record, 127 ends it and deletes it
     */
    public static byte[] reply(int code) {
        return ShortCommands.getDeleteRequest(code);
    }

    /** 0x84: the device answers F4 and its parameters */
    public static byte[] getParameter() {
        return ShortCommands.getStopCommand();
    }

    /** 0x85: the device answers F5 */
    public static byte[] setParameter(DeviceParameter parameter) {
        return ShortCommands.getSettingsCommand(parameter);
    }

    public static byte[] reset() {
        return ShortCommands.getResetCommand();
    }
}
