/*
 * Builds short command frames of 2 to 14 bytes, each with its command code at byte 0. The
 * settings, time, count, record, delete and stop frames end with a 7-bit checksum over all earlier
 * bytes. Init, reset and shutdown are fixed two-byte frames without one. Each call returns a new
 * array.
 */
package pm10.device;

import com.valberia.pm10.code.bean.DeviceParameter;

import java.util.Calendar;

/**
 * 短帧命令构建类，最后一个字节为校验和
 */

public class ShortCommands {

    /**
     * Adds every byte except the last as unsigned, then keeps 7 bits. The last byte is the
     * checksum slot and is still zero when this runs.
     */
    private static short checksum(byte[] command) {
        short checkchum = 0;
        for (int i = 0; i < command.length - 1; i++) {
            checkchum += command[i] & 0xFF;
        }
        return (short) (checkchum & 0x7F);
    }

    /**
     * 初始化命令
     */
    public static byte[] getInitCommand() {
        byte[] command = new byte[2];
        command[0] = (byte) 0x81;
        command[1] = 0x01;
        return command;
    }

    /**
     * 重置
     */
    public static byte[] getResetCommand() {
        byte[] command = new byte[2];
        command[0] = (byte) 0x80;
        command[1] = 0x00;
        return command;
    }

    /**
     * 关机
     */
    public static byte[] getShutdownCommand() {
        byte[] command = new byte[2];
        command[0] = (byte) 0x82;
        command[1] = 0x02;
        return command;
    }

    /**
     * 设置命令
     */
    public static byte[] getSettingsCommand(DeviceParameter param) {
        // A null param, or an unmatched enum case, leaves language, save time and reminder at 0.
        int language = 0;
        int remind = 0;
        int saveTime = 0;
        if (param != null) {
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

        // Bytes 2 to 4 are fixed at 0x01 and bytes 7 to 12 stay zero. With a null param, checksum
        // byte 13 is (0x85 + 3) & 0x7F = 8.
        byte[] command = new byte[14];
        command[0] = (byte) 0x85;
        command[1] = (byte) language;
        command[2] = 0x01;
        command[3] = 0x01;
        command[4] = 0x01;
        command[5] = (byte) saveTime;
        command[6] = (byte) remind;
        command[13] = (byte) (checksum(command) & 0x7f);

        return command;
    }

    /**
     * 设置时间
     */
    public static byte[] getTimeCommand() {
        byte[] command = new byte[10];
        command[0] = (byte) 0x83;
        // 年
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        // Subtraction binds tighter than &, so this is (year - 2000) & 0x7f and keeps the years
        // past 2000 in 7 bits.
        year = year - 2000 & 0x7f;
        // 月
        int month = now.get(Calendar.MONTH) + 1;
        // 日
        int date = now.get(Calendar.DAY_OF_MONTH);
        // 时
        int hour = now.get(Calendar.HOUR_OF_DAY);
        // 分
        int minute = now.get(Calendar.MINUTE);
        // 秒
        int second = now.get(Calendar.SECOND);
        // 毫秒
        int mSecond = now.get(Calendar.MILLISECOND);

        command[1] = (byte) (year & 0x7f);
        // Month, day, hour, minute and second all fit in 7 bits without masking.
        command[2] = (byte) month;
        command[3] = (byte) date;
        command[4] = (byte) hour;
        command[5] = (byte) minute;
        command[6] = (byte) second;
        // Milliseconds are split into two 7-bit bytes, low first; 999 gives 103, then 7.
        command[7] = (byte) (mSecond & 0x7f);
        command[8] = (byte) (mSecond >> 0x7 & 0x7f);
        command[9] = (byte) (checksum(command));
        return command;
    }

    /**
     * 返回当前内存中数据
     */
    public static byte[] getCountCommand() {
        byte[] command = new byte[3];
        command[0] = (byte) 0x90;
        command[1] = (byte) 0x3;
        // Example: 0x90 + 0x03 = 147, and masked to 7 bits this is 0x13 (19).
        command[2] = (byte) (checksum(command) & 0x7F);

        return command;
    }

    /**
     * 返回内存中指定位置的数据
     */
    public static byte[] getRecordRequest(int location) {
        byte[] command = new byte[3];
        command[0] = (byte) 0x95;
        // The cast keeps only the low 8 bits of location. Location 5 gives checksum (0x95 + 5) &
        // 0x7F = 26.
        command[1] = (byte) location;
        command[2] = (byte) (checksum(command) & 0x7f);
        return command;
    }

    /**
     * 删除内存中指定位置的数据
     */
    public static byte[] getDeleteRequest(int location) {
        byte[] command = new byte[3];
        command[0] = (byte) 0x96;
        // Location 5 gives checksum (0x96 + 5) & 0x7F = 27.
        command[1] = (byte) location;
        command[2] = (byte) (checksum(command) & 0x7f);
        return command;
    }

    /**
     * 停止当前测量
     */
    public static byte[] getStopCommand() {
        byte[] command = new byte[2];
        command[0] = (byte) 0x84;
        // The checksum covers only the code byte: 0x84 & 0x7F = 4.
        command[1] = (byte) (checksum(command) & 0x7f);
        return command;
    }

}
