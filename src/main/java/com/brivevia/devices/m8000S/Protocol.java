/*
 * Reassembles packets from a monitoring module's byte stream and passes each decoded payload to a
 * parser chosen by its first byte. addPacketData queues incoming bytes. mergePacket drains the
 * queue: it starts a packet on any byte below 128 that gPackLength lists, and collects bytes until
 * that ID's gPackLength_12 length is reached. checkSumValid then verifies the checksum and
 * restores bit 7 of each payload byte before parsePacket dispatches. The framing state
 * (isFindPacketID, curPacket, curPacketLen) persists between mergePacket calls, so a packet may
 * span several addPacketData calls. fiveEcgTo12 works the other way, turning a 10-byte ECG packet
 * into a 17-byte ID 0x05 packet in the same wire format.
 */
package com.brivevia.devices.m8000S;

import com.brivevia.devices.bt4.BleLog;
import com.brivevia.devices.m8000S.ldm.ecganalysislibs.EcgAnalysisIntegrate;
import com.brivevia.devices.m8000S.parsedata.APNEA_P;
import com.brivevia.devices.m8000S.parsedata.Breathing_P;
import com.brivevia.devices.m8000S.parsedata.CVAWarning_P;
import com.brivevia.devices.m8000S.parsedata.CommandResponse_P;
import com.brivevia.devices.m8000S.parsedata.ECGInfo_P;
import com.brivevia.devices.m8000S.parsedata.ECGWAVE1_P;
import com.brivevia.devices.m8000S.parsedata.ECGWAVE2_P;
import com.brivevia.devices.m8000S.parsedata.ECGWAVE_STAT_P;
import com.brivevia.devices.m8000S.parsedata.ECG_ANALYSIS_RESULT_P;
import com.brivevia.devices.m8000S.parsedata.ECGdata_12_P;
import com.brivevia.devices.m8000S.parsedata.HeartRate_P;
import com.brivevia.devices.m8000S.parsedata.IBP_CAL_P;
import com.brivevia.devices.m8000S.parsedata.IBP_CAL_TIME_P;
import com.brivevia.devices.m8000S.parsedata.IBP_DATA_P;
import com.brivevia.devices.m8000S.parsedata.IBP_State_P;
import com.brivevia.devices.m8000S.parsedata.KEYBOARD_KEYS_P;
import com.brivevia.devices.m8000S.parsedata.NBP_CUFPRE_P;
import com.brivevia.devices.m8000S.parsedata.NBP_END_P;
import com.brivevia.devices.m8000S.parsedata.NBP_RESULT1_P;
import com.brivevia.devices.m8000S.parsedata.NBP_RESULT2_P;
import com.brivevia.devices.m8000S.parsedata.NBP_STS_P;
import com.brivevia.devices.m8000S.parsedata.POWERSTATUS_P;
import com.brivevia.devices.m8000S.parsedata.PVCs_P;
import com.brivevia.devices.m8000S.parsedata.QRSInfo_P;
import com.brivevia.devices.m8000S.parsedata.RESPWAVE_P;
import com.brivevia.devices.m8000S.parsedata.SELFTEST_P;
import com.brivevia.devices.m8000S.parsedata.SPO2PR_P;
import com.brivevia.devices.m8000S.parsedata.SPO2WAVE_P;
import com.brivevia.devices.m8000S.parsedata.SPO2_PI_P;
import com.brivevia.devices.m8000S.parsedata.STWave_12_P;
import com.brivevia.devices.m8000S.parsedata.ST_12_P;
import com.brivevia.devices.m8000S.parsedata.SYNC_P;
import com.brivevia.devices.m8000S.parsedata.SystemReset;
import com.brivevia.devices.m8000S.parsedata.SystemSelfCheck_P;
import com.brivevia.devices.m8000S.parsedata.SystemState_P;
import com.brivevia.devices.m8000S.parsedata.TEMP_P;
import com.brivevia.devices.m8000S.parsedata.URINEANALYSIS_P;

import java.util.concurrent.ConcurrentLinkedQueue;

public class Protocol {
    public static final boolean is12Lead = true;
    private static final String TAG = "Protocol";
    /**
     * Entry n is the wire length of a packet with ID n, counting the ID and checksum bytes. Only
     * checkID reads it, to decide whether a byte below 128 starts a packet, so a zero entry means
     * that value is not an ID.
     */
    private static final int[] gPackLength =
            {
                    0, 2, 5, 10,  5, 10,  5,  5,
                    5, 5, 6,  9,  9,  9, 10,  0,
                    4, 5, 6,  4,  0,  8,  5,  7,
                    7, 4, 10, 6,  7,  0,  0,  0,
                    7, 4, 9,  5,  8,  9,  9,  5,
                    0, 0, 0,  0,  0,  0,  0,  0,
                    5, 10, 4, 4, 10,  0,  0,  0,
                    0, 0, 0,  0,  0,  0,  0,  0,

                    2, 4, 4,  0,  0,  4,  4,  4,
                    4, 4, 4,  4,  7,  4,  2,  0,
                    4, 0, 4,  4,  4,  2,  2,  4,
                    2, 2, 2,  2,  5,  2,  2,  0,
                    4, 4, 7,  7,  4,  5,  0,  0,
                    0, 0, 0,  0,  0,  0,  0,  0,
                    0, 0, 0,  0,  0,  0,  0,  0,
                    0, 0, 0,  0,  0,  0,  0,  0,
            };
    /**
     * Lengths that mergePacket uses to decide when a packet is complete. They differ from
     * gPackLength only for IDs 0x05, 0x06, 0x0B and 0x0C (17, 6, 16 and 10 bytes), so those
     * packets are framed at their longer size.
     */
    private static final int[] gPackLength_12 =
            {
                    0, 2, 5, 10,  5, 17,  6, 5,
                    5, 5, 6, 16, 10,  9, 10, 0,
                    4, 5, 6,  4,  0,  8,  5, 7,
                    7, 4, 10, 6,  7,  0,  0, 0,
                    7, 4, 9,  5,  8,  9,  9, 5,
                    0, 0, 0,  0,  0,  0,  0, 0,
                    5, 10, 4, 4, 10,  0,  0, 0,
                    0, 0, 0,  0,  0,  0,  0, 0,

                    2, 4, 4,  0,  0,  4,  4,  4,
                    4, 4, 4,  4,  7,  4,  2,  0,
                    4, 0, 4,  4,  4,  2,  2,  4,
                    2, 2, 2,  2,  5,  2,  2,  0,
                    4, 4, 7,  7,  4,  5,  0,  0,
                    0, 0, 0,  0,  0,  0,  0,  0,
                    0, 0, 0,  0,  0,  0,  0,  0,
                    0, 0, 0,  0,  0,  0,  0,  0,
            };

    // 系统重启
    private static final int ID_0x01 = 0x01;
    // 系统状态
    private static final int ID_0x02 = 0x02;
    // 系统自检
    private static final int ID_0x03 = 0x03;
    // 命令响应
    private static final int ID_0x04 = 0x04;
    // ECG波形包
    private static final int ID_0x05 = 0x05;
    // ECG导联状态信息
    private static final int ID_0x06 = 0x06;
    // 心率
    private static final int ID_0x07 = 0x07;
    private static final int ID_0x08 = 0x08;
    // PVCs数据
    private static final int ID_0x09 = 0x09;
    private static final int ID_0x0A = 0x0A;
    private static final int ID_0x0B = 0x0B;
    private static final int ID_0x0C = 0x0C;
    private static final int ID_0x0D = 0x0D;
    private static final int ID_0x0E = 0x0E;
    // RESP导联、波形数据
    private static final int ID_0x10 = 0x10;
    // 呼吸数据
    private static final int ID_0x11 = 0x11;
    // 窒息数据
    private static final int ID_0x12 = 0x12;
    // CVA报警数据
    private static final int ID_0x13 = 0x13;
    // 体温数据
    private static final int ID_0x15 = 0x15;
    // SPO2波形
    private static final int ID_0x16 = 0x16;
    // 血氧饱和度PR
    private static final int ID_0x17 = 0x17;
    private static final int ID_0x18 = 0x18;
    private static final int ID_0x19 = 0x19;
    private static final int ID_0x1A = 0x1A;
    private static final int ID_0x1B = 0x1B;
    private static final int ID_0x1C = 0x1C;
    // NBP袖带压力
    private static final int ID_0x20 = 0x20;
    private static final int ID_0x21 = 0x21;
    // NBP模块测量结果数据
    private static final int ID_0x22 = 0x22;
    private static final int ID_0x23 = 0x23;
    private static final int ID_0x24 = 0x24;
    private static final int ID_0x25 = 0x25;
    private static final int ID_0x26 = 0x26;
    private static final int ID_0x27 = 0x27;
    // SPO2灌注指数PI
    private static final int ID_0x30 = 0x30;
    private static final int ID_0x31 = 0x31;
    private static final int ID_0x32 = 0x32;
    private static final int ID_0x33 = 0x33;
    // ECG分析数据
    private static final int ID_0x34 = 0x34;

    /**
     * Bytes below this value are IDs. Every other wire byte carries bit 7, as encryptPacket builds
     * them.
     */
    private final int PACKET_ID_MAX = 128;
    /**
     * True while a packet is being collected. Bytes of 128 or more that arrive while it is false
     * are discarded until the next ID.
     */
    private boolean isFindPacketID = false;
    /**
     * Running count shared by the ID, length and checksum error logs.
     */
    private long errorCnt = 0;
    private int curPacketLen;
    /**
     * Holds one packet. Its 17 slots match the largest gPackLength_12 entry, and checkSumValid
     * rewrites its contents in place.
     */
    private int[] curPacket = new int[17];
    /**
     * A ConcurrentLinkedQueue, so addPacketData and mergePacket may run on different threads
     * without extra locking on the queue itself.
     */
    private ConcurrentLinkedQueue<Byte> queue = new ConcurrentLinkedQueue<Byte>();
    /**
     * packetErrorCount counts ID and length errors; SumErrorCount below counts checksum errors.
     */
    int packetErrorCount = 0;
    int SumErrorCount = 0;
    int packetCount = 0;
    /**
     * Read only by fiveEcgTo12: at 17 or more the input is copied as is, otherwise it is handled
     * as a 10-byte packet.
     */
    int len = 10;
    final int base = 2048;

    /**
     * Zero bytes are dropped before queuing. No byte of a packet built as encryptPacket builds it
     * is zero, because every byte but the ID has bit 7 set and zero is not a listed ID.
     */
    public void addPacketData(byte[] array) {
        for (byte b : array) {
            if (b != 0) {
                queue.offer(b);
            }
        }
    }

    /**
     * Drains every queued byte. A partial packet left at the end stays in curPacket and is
     * completed by the next call.
     */
    public void mergePacket() {
        while (!queue.isEmpty()) {
            byte data = queue.poll();
            int temp = getPositiveVal(data);
            // A byte with bit 7 set is data; outside a packet it belongs to nothing and is
            // skipped.
            if (temp >= PACKET_ID_MAX) {
                if (!isFindPacketID) {
                    continue;
                }
            }
            // Any listed ID restarts framing, even in the middle of a packet, so the bytes
            // collected so far are discarded.
            if ((temp < PACKET_ID_MAX) && checkID(temp)) {
                isFindPacketID = true;
                curPacketLen =
                        0;
                curPacket[curPacketLen++] = temp;
                continue;
            } else if (temp < PACKET_ID_MAX) {
                BleLog.e(TAG, "ID错误: " + (++errorCnt) + " id: " + curPacket[0]);
                packetErrorCount++;
            }
            if (isFindPacketID) {
                curPacket[curPacketLen++] = temp;
                // Example: ID 0x07 completes at 5 bytes, namely the ID, one high-bit byte, two
                // data bytes and the checksum.
                if (curPacketLen == gPackLength_12[curPacket[0]]) {
                    // Framing ends here whatever the check result, so following data bytes are
                    // skipped until another ID arrives.
                    isFindPacketID = false;
                    int checkSumFlag = checkSumValid(curPacket, curPacketLen);
                    if (checkSumFlag == -2) {
                        SumErrorCount++;
                        BleLog.e(TAG, "校验和错误: " + (++errorCnt) + " id: " + curPacket[0]);
                    } else if (checkSumFlag == -1) {
                        BleLog.e(TAG, "包长度错误: " + (++errorCnt) + " id: " + curPacket[0]);
                        packetErrorCount++;
                    } else if (checkSumFlag == 0) {
                        // Drops the high-bit byte and the checksum, or only the checksum for
                        // 2-byte packets, matching how checkSumValid shifted the payload down by
                        // one. For ID 0x07, 5 becomes 3: the ID plus two decoded bytes.
                        curPacketLen -= (curPacketLen > 2) ? 2 : 1;
                        int[] data2 = new int[curPacketLen];
                        // Packets 0x05 and 0x0B carry two high-bit bytes, so one more slot is
                        // dropped from the copy while the array keeps its size, leaving its last
                        // element zero. For 0x05, 17 becomes 15 slots and 14 values are copied:
                        // the ID plus 13 decoded bytes.
                        if (curPacket[0] == ID_0x05 || curPacket[0] == ID_0x0B) {
                            curPacketLen--;
                        }
                        System.arraycopy(curPacket, 0, data2, 0, curPacketLen);
                        parsePacket(data2, curPacketLen);
                    }
                }
            }
        }

    }

    /**
     * Routes a decoded packet to the singleton parser for its ID. IDs 0x0A and 0x18, and any ID
     * without a case (including the listed IDs from 0x40 up), are dropped after framing.
     */
    private void parsePacket(int[] data, int len1) {
        if (data.length <= 0) {
            return;
        }
        switch (data[0]) {
            case ID_0x01:
                // 系统重启
                SystemReset.getInstance().receiveSysReset();
                break;
            case ID_0x02:
                SystemState_P.getInstance().getDatas(data);
                break;
            case ID_0x03:
                SystemSelfCheck_P.getInstance().getDatas(data);
                break;
            case ID_0x04:
                CommandResponse_P.getInstance().getDatas(data);
                break;
            case ID_0x05:
                ECGdata_12_P.getInstance().getDatas(data);
                break;
            case ID_0x06:
                ECGInfo_P.getInstance().getDatas(data);
                break;
            case ID_0x07:
                HeartRate_P.getInstance().getDatas(data);
                break;
            case ID_0x08:
                SYNC_P.getInstance().getDatas(data);
                break;
            case ID_0x09:
                PVCs_P.getInstance().getDatas(data);
                break;
            case ID_0x0A:
                break;
            case ID_0x0B:
                ST_12_P.getInstance().getDatas(data);
                break;
            case ID_0x0C:
                STWave_12_P.getInstance().getDatas(data);
                break;
            case ID_0x0D:
                QRSInfo_P.getInstance().getDatas(data);
                break;
            case ID_0x0E:
                SELFTEST_P.getInstance().getDatas(data);
                break;
            case ID_0x10:
                RESPWAVE_P.getInstance().getDatas(data);
                break;
            case ID_0x11:
                Breathing_P.getInstance().getDatas(data);
                break;
            case ID_0x12:
                APNEA_P.getInstance().getDatas(data);
                break;
            case ID_0x13:
                CVAWarning_P.getInstance().getDatas(data);
                break;
            case ID_0x15:
                TEMP_P.getInstance().getDatas(data);
                break;
            case ID_0x16:
                SPO2WAVE_P.getInstance().getDatas(data);
                break;
            case ID_0x17:
                SPO2PR_P.getInstance().getDatas(data);
                break;
            case ID_0x18:
                break;
            case ID_0x19:
                IBP_State_P.getInstance().getDatas(data);
                break;
            case ID_0x1A:
                IBP_DATA_P.getInstance().getDatas(data);
                break;
            case ID_0x1B:
                IBP_CAL_P.getInstance().getDatas(data);
                break;
            case ID_0x1C:
                IBP_CAL_TIME_P.getInstance().getDatas(data);
                break;
            case ID_0x20:
                NBP_CUFPRE_P.getInstance().getDatas(data);
                break;
            case ID_0x21:
                NBP_END_P.getInstance().getDatas(data);
                break;
            case ID_0x22:
                NBP_RESULT1_P.getInstance().getDatas(data);
                break;
            case ID_0x23:
                NBP_RESULT2_P.getInstance().getDatas(data);
                break;
            case ID_0x24:
                NBP_STS_P.getInstance().getDatas(data);
                break;
            case ID_0x25:
                ECGWAVE1_P.getInstance().getDatas(data);
                break;
            case ID_0x26:
                ECGWAVE2_P.getInstance().getDatas(data);
                break;
            case ID_0x27:
                ECGWAVE_STAT_P.getInstance().getDatas(data);
                break;
            case ID_0x30:
                SPO2_PI_P.getInstance().getDatas(data);
                break;
            case ID_0x31:
                URINEANALYSIS_P.getInstance().getDatas(data);
                break;
            case ID_0x32:
                POWERSTATUS_P.getInstance().getDatas(data);
                break;
            case ID_0x33:
                KEYBOARD_KEYS_P.getInstance().getDatas(data);
                break;
            case ID_0x34:
                ECG_ANALYSIS_RESULT_P.getInstance().getDatas(data);
                break;

            default:
                break;
        }
    }


    // -2代表校验和错误，-1代表包数据长度有误，0代表数据正确
    public int checkSumValid(int[] data, int len) {
        // ID 0x05 packets go to the ECG analysis before any check, so it receives the
        // still-encoded wire bytes, checksum failures included.
        if (data[0] == ID_0x05) {
            EcgAnalysisIntegrate.collectEcgData(data, len);
        }
        if (len < 2)
            return -1;
        // The checksum is the low 7 bits of the sum of every byte but the last, compared with the
        // low 7 bits of the last byte. Bit 7 on the wire adds a multiple of 128 and so never
        // changes it.
        int cmd = 0;
        cmd += data[0];
        int temp3 = 0;
        // A 2-byte packet is just an ID and a checksum, so decoding is skipped and only the ID is
        // summed.
        if (len > 2) {
            // These ECG packets hold a 13-bit mask in two bytes: 7 bits from data[1] and 6 from
            // data[2]. Mask bit k restores bit 7 of wire byte k+3, which moves down to slot k+1.
            // With len 17, i runs from 2 to 14 and fills slots 1 to 13.
            if (data[0] == ID_0x05 || data[0] == ID_0x0B) {
                temp3 = data[1] & 0x7f;
                temp3 += (data[2] & 0x3f) << 7;
                cmd += data[1];
                cmd += data[2];
                int i = 2;
                while (i < len - 2) {
                    cmd += data[i + 1];
                    data[i - 1] = (data[i + 1] & 0x7f) | ((temp3 & 1) << 7);
                    temp3 = temp3 >> 1;
                    i++;
                }
            } else {
                // Other packets hold one mask byte; bit k restores bit 7 of wire byte k+2, moved
                // to slot k+1. With len 5 and mask 0x01, slot 1 gets the third byte with bit 7 set
                // and slot 2 gets the fourth byte with bit 7 clear.
                temp3 = data[1];
                cmd += temp3;
                int i = 1;
                while (i < len - 2) {
                    cmd += data[i + 1];
                    data[i] = (data[i + 1] & 0x7f) | ((temp3 & 1) << 7);
                    temp3 = temp3 >> 1;
                    i++;
                }
            }
        }
        cmd = cmd & 0x7f;
        // Both loops stop two short of len, so the last byte still holds the received checksum.
        temp3 = (data[len - 1]) & 0x7f;
        return (cmd == temp3) ? 0 : -2;
    }


    /**
     * Masks to 0..255 so a Java byte with bit 7 set compares as 128 or more instead of negative.
     */
    private int getPositiveVal(int data) {
        return data & 0xff;
    }

    /**
     * Uses gPackLength rather than gPackLength_12; the two tables are nonzero at the same IDs.
     */
    private boolean checkID(int packetId) {
        return gPackLength[packetId] > 0;
    }


    /**
     * Rebuilds a 10-byte ECG packet as a 17-byte 0x05 packet. After checkSumValid10 decodes it in
     * place, bytes 1-2 and bytes 3-4 form two big-endian values, byte 7 is carried along, and
     * encryptPacket encodes them. On a checksum failure, 17 zero bytes are returned.
     */
    public byte[] fiveEcgTo12(int[] dataArr) {
        byte[] cleanData = new byte[17];
        if (len >= 17) {
            for (int i = 0; i < dataArr.length; i++) {
                cleanData[i] = (byte) dataArr[i];
            }
        } else {
            boolean isSucess = checkSumValid10(dataArr) == 0;
            if (isSucess) {
                int[] ecg12Way = new int[17];
                int temp = 0;
                ecg12Way[temp++] = ID_0x05;
                // Example: decoded bytes 0x08 and 0x00 give 0x0800. encryptPacket keeps only the
                // low 12 bits of each value.
                ecg12Way[temp++] = (dataArr[1] << 8) + dataArr[2];
                ecg12Way[temp++] = (dataArr[3] << 8) + dataArr[4];
                ecg12Way[temp++] = dataArr[7];
                return encryptPacket(ecg12Way);
            }
        }
        return cleanData;
    }

    /**
     * Lays out a 0x05 packet as checkSumValid expects. Slot 3's byte moves to slot 15, and slot 3
     * takes bits 8-11 of both values, the first value in the low nibble. Slots 4 and 5 take the
     * values' low bytes, and slots 6-14 take three fixed triples 0x88, 0, 0.
     */
    private byte[] encryptPacket(int[] dataArr) {
        byte[] data = new byte[17];
        int cmd = dataArr[0];
        dataArr[15] = dataArr[3];
        dataArr[3] = ((dataArr[1] >> 8) & 0x0f) + (((dataArr[2] >> 8) & 0x0f) << 4);
        dataArr[4] = dataArr[1] & 0xFF;
        dataArr[5] = dataArr[2] & 0xFF;
        for (int i = 0; i < 3; i++) {
            dataArr[6 + i * 3] = 0x88;
            dataArr[6 + i * 3 + 1] = 0;
            dataArr[6 + i * 3 + 2] = 0;
        }
        int temp3 = 0;
        int i = 9;
        // Collects bit 7 of slots 3-9 into mask bits 0-6 (slot 9 shifts right by 1 to bit 6, slot
        // 3 by 7 to bit 0), in the order checkSumValid reads them back.
        while (i >= 3) {
            cmd += dataArr[i];
            temp3 = temp3 | (((dataArr[i] & 0x80)) >> (10 - i));

            i--;
        }
        int temp4 = 0;

        // Collects bit 7 of slots 10-15 into bits 0-5, which checkSumValid reads as mask bits 7-12
        // through its 0x3f mask.
        i = 15;
        while (i >= 10) {
            cmd += dataArr[i];
            temp4 = temp4 | (((dataArr[i] & 0x80)) >> (17 - i));
            i--;
        }

        dataArr[1] = 0x80 | temp3;
        dataArr[2] = 0x80 | temp4;
        // The sum already holds the ID and slots 3-15 before bit 7 is forced on. Forcing adds 128
        // per byte, so the low 7 bits of this checksum still match what the receiver sums.
        dataArr[16] = 0x80 | (cmd + dataArr[1] + dataArr[2]);
        for (i = 0; i < data.length; i++) {
            dataArr[i] = dataArr[i] & 0xFF;
            data[i] = (byte) dataArr[i];
            // Bit 7 goes on every byte but the ID, so the receiver can tell IDs from data and no
            // byte is zero.
            if (i != 0)
                data[i] = (byte) (data[i] | 0x80);
        }

        return data;
    }

    /**
     * Applies checkSumValid's one-mask decoding with len fixed at 10. Slots 1-7 receive wire bytes
     * 2-8 with bit 7 restored, and byte 9 is the checksum.
     */
    private int checkSumValid10(int[] data) {
        int cmd = 0;
        cmd += data[0];
        int temp3 = data[1];
        cmd += temp3;
        int i = 1;
        while (i < 8) {
            cmd += data[i + 1];
            data[i] = (data[i + 1] & 0x7f) | ((temp3 & 1) << 7);
            temp3 = temp3 >> 1;
            i++;
        }
        cmd = cmd & 0x7f;
        temp3 = (data[9]) & 0x7f;
        return (cmd == temp3) ? 0 : -2;
    }
}
