/*
 * Builds fixed 64-byte command frames. Byte 0 holds the command code, the next bytes hold
 * arguments, and unused bytes stay zero. Only the settings frame puts a 7-bit checksum in its last
 * byte, computed by the private checksum helper. Each builder returns a new array and keeps no
 * state, so callers may build frames in any order.
 */
package pm10.device;

import com.valberia.pm10.code.bean.DeviceParameter;

import java.util.Calendar;

/**
 * 长帧命令构建类，每条命令固定64字节
 */

public class LongCommands {

    /**
     * Adds bytes 0 to length-2 as unsigned values, skipping the last byte, which holds the
     * checksum, and keeps the low 7 bits. A short overflow wraps by a multiple of 128, so the
     * result is unaffected.
     */
    private static short checksum(byte[] command) {
        short checksum = 0;
        for (int i = 0; i < command.length - 1; i++) {
            checksum += command[i] & 0xFF;
        }
        return (short) (checksum & 0x7F);
    }

    /** 待机状态 */
    public static byte[] getIdleCommand() {
        byte[] command = new byte[64];
        command[0] = (byte) 0xB0; // 待机状态
        return command;
    }

    /** 获取当前测量 */
    public static byte[] getSelectCommand(int index) {
        byte[] command = new byte[64];
        command[0] = (byte) 0xA0;
        command[1] = (byte) index;
        return command;
    }

    /**
     * 设置环境参数
     */
    public static byte[] getSettingsCommand(DeviceParameter param) {
        // A null param, or an enum value that matches no case, leaves its field 0 in the frame.
        int language = 0;
        int remind = 0;
        int saveTime = 0;
        if (param != null) {
            // Switching on an enum throws NullPointerException if the getter returns null.
            switch (param.getDeviceDisplayLanguage()) {
            case ENGLISH:
                language = 1 & 0x7f;
                break;
            case ITALIAN:
                language = 2 & 0x7f;
                break;
            case FRENCH:
                language = 4 & 0x7f;
                break;
            case GERMAN:
                language = 13 & 0x7f;
                break;
            case JAPANESE:
                language = 14 & 0x7f;
                break;
            case POLISH:
                language = 7 & 0x7f;
                break;
            }

            switch (param.getDeviceSaveDuration()) {
            case FIFTEENSECONDS:
                saveTime = 1 & 0x7F;
                break;
            case THIRTYSECONDS:
                saveTime = 2 & 0x7f;
                break;
            }
            switch (param.getDeviceHeartbeatSound()) {
            case OPEN:
                remind = 1 & 0x7f;
                break;
            }

        }
        byte[] command = new byte[64];
        command[0] = (byte) 0x83;
        command[1] = 0x01;
        command[2] = (byte) language;
        command[3] = 0x01;
        command[4] = 0x01;
        command[5] = 0x01;
        command[6] = (byte) saveTime;
        command[7] = (byte) remind;
        // With a null param the bytes sum to 0x83 + 4 = 135, so byte 63 becomes 135 & 0x7F = 7.
        command[63] = (byte) (checksum(command) & 0x7f);
        return command;
    }

    /** 状态 */
    public static byte[] getStatusCommand() {
        byte[] command = new byte[64];
        command[0] = (byte) 0x83;
        return command;
    }

    /** 删除指定数据 */
    public static byte[] getDeleteCommand(int index) {
        byte[] command = new byte[64];
        command[0] = (byte) 0x90;
        command[1] = (byte) index;
        return command;
    }

    /** 取消当前测量 */
    public static byte[] getAbortCommand() {
        byte[] command = new byte[64];
        command[0] = (byte) 0x80;
        return command;
    }

    /** 查询指定条数数据 */
    public static byte[] getQueryAllCommand() {
        byte[] command = new byte[64];
        command[0] = (byte) 0xA0;
        // Both argument bytes are 0x7F, the largest 7-bit value, where getSelectCommand sends a
        // single index.
        command[1] = (byte) 0x7f;
        command[2] = (byte) 0x7f;
        return command;
    }

    /** 完成数据传输 */
    public static byte[] getFinishCommand() {
        byte[] command = new byte[64];
        command[0] = (byte) 0xFE;
        return command;
    }

    /** 设置时间 */
    public static byte[] getTimeCommand() {
        byte[] command = new byte[64];
        command[0] = (byte) 0x82;
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        // The next write replaces byte 1. The year then goes out as two 7-bit halves, high then
        // low; a value of 300 gives 2 and 44.
        command[1] = (byte) ((year - 2000) & 0x7F);
        // 年份按7位拆分为高低两个字节
        command[1] = (byte) ((year >> 0x7 & 0x7f));
        command[2] = (byte) (year & 0x7f);
        // Calendar.MONTH counts from zero, hence the +1. Each field is masked to 7 bits, so no
        // byte has its high bit set.
        command[3] = (byte) ((c.get(Calendar.MONTH) + 1) & 0x7f);
        command[4] = (byte) (c.get(Calendar.DATE) & 0x7f);
        command[5] = (byte) (c.get(Calendar.HOUR_OF_DAY) & 0x7f);
        command[6] = (byte) (c.get(Calendar.MINUTE) & 0x7f);
        command[7] = (byte) (c.get(Calendar.SECOND) & 0x7f);

        return command;
    }

}
