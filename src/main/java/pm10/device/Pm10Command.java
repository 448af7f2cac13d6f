package pm10.device;

import com.valberia.pm10.code.bean.DeviceParameter;

/**
 * Commands of the classic (SPP) PM10: the 64-byte frames of LongCommands. The opcode of each is
 * the one whose timeout SdkConstants names (ERRORCODE_DUAL_* = opcode &lt;&lt; 16 | 0x100).
 */
public class Pm10Command {

    /** 0x82 sets the clock and opens a transfer; the device answers F2 */
    public static byte[] requestData() {
        return LongCommands.getTimeCommand();
    }

    /** 0x90: asks for the number of records; the device answers E0 */
    public static byte[] acknowledge(int index) {
        return LongCommands.getDeleteCommand(index);
    }

    /** A0 7F 7F: the info of the next record; the device answers E1 */
    public static byte[] requestRecordInfo() {
        return LongCommands.getQueryAllCommand();
    }

    /** A0 n: the samples of record n (from 1); the device answers D0 frames */
    public static byte[] requestRecord(int index) {
        return LongCommands.getSelectCommand(index);
    }

    /** 0xB0: deletes the stored records; the device answers C0 */
    public static byte[] deleteData() {
        return LongCommands.getIdleCommand();
    }

    public static byte[] finish() {
        return LongCommands.getFinishCommand();
    }

    /** 0x83 00: the device answers F3 00 and its parameters */
    public static byte[] getParameter() {
        return LongCommands.getStatusCommand();
    }

    /** 0x83 01: the device answers F3 01 */
    public static byte[] setParameter(DeviceParameter parameter) {
        return LongCommands.getSettingsCommand(parameter);
    }

    public static byte[] reset() {
        return LongCommands.getAbortCommand();
    }
}
