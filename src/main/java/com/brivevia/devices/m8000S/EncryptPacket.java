package com.brivevia.devices.m8000S;

import com.brivevia.devices.bt4.BleLog;
import com.brivevia.devices.bt4.HexUtil;

public class EncryptPacket {
    private static final String TAG = "EncryptPacket";
    /**
     * Each id is also the index into gPackLength.
     */
    public static final int ID_0x01 = 1;        // 复位
    public static final int ID_0x40 = 64;       // 上电自检
    public static final int ID_0x42 = 66;       // 病人类型 1成人  2小儿  3幼儿
    public static final int ID_0x45 = 69;       // 导联方式 0三导联 1五导联
    public static final int ID_0x46 = 70;       // 导联模式 0-3 I, II, III, NONE | """ 4-6 ECG EASI ,V1-V6换多导 II NONE"""
    public static final int ID_0x47 = 71;       // 滤波方式 0监护 1手术 2诊断 3广域
    public static final int ID_0x48 = 72;       // 起博 增益设置 1 3 5 10  数字0-3代表增益
    public static final int ID_0x49 = 73;       // 校准模式:0 1mV, 1 0.5mV
    public static final int ID_0x4A = 74;       // 陷波
    public static final int ID_0x4B = 75;       // 陷波模式切换:0-2：关，50，60,心电默认50
    public static final int ID_0x4C = 76;       // ST(60s计算一次)、ISO ecg计算点的设置
    public static final int ID_0x4D = 77;       // 主导联设置 0：I,1: II, 2:III
    public static final int ID_0x4E = 78;       //AI算法模型的重置
    public static final int ID_0x50 = 80;       //呼吸增益 0: 高 1：中 2：低 3：高2
    public static final int ID_0x51 = 81;       //呼吸报警设置 低限0 -50；高限:0-100
    public static final int ID_0x52 = 82;       //呼吸窒息报警设置 0：关闭 10 15 20S
    public static final int ID_0x53 = 83;       //0:温度1  1:温度2 2:切换温度1  3:切换温度2
    public static final int ID_0x54 = 84;       //设置spo2 0: 探头  1:关 2:平滑模式
    public static final int ID_0x55 = 85;       //开始测量NBP
    public static final int ID_0x56 = 86;       //结束测量NBP
    public static final int ID_0x57 = 87;       //周期测量（双字节）：0,1(触发测量) 2,3,4,10,15,20, 30, 60,90,120 分钟
    public static final int ID_0x58 = 88;       //NIBP1
    public static final int ID_0x59 = 89;       //复位NBP
    public static final int ID_0x5A = 90;       //充放气  1放气 0 充气
    public static final int ID_0x5B = 91;       //轮询状态
    public static final int ID_0x5C = 92;       //设置压力值
    public static final int ID_0x5D = 93;       //循环发送复位值包（触发若8S内没结果则NIBP复位）
    public static final int ID_0x5E = 94;       //读取测量结果


    public static final int ID_0x5F = 95;       //出厂校准
    public static final int ID_0x60 = 96;       //IBP通道选择
    public static final int ID_0x61 = 97;       //IBP归零
    public static final int ID_0x62 = 98;       //校准字包 ART
    public static final int ID_0x63 = 99;       //校准ART
    public static final int ID_0x64 = 100;      //ART的滤波设置0:50 1,2:35 3:20 HZ
    public static final int ID_0x65 = 101;      //脉率查找
    public static final int ID_0x66 = 102;
    public static final int ID_0x67 = 103;      //成人血氧查找
    public static final int ID_0x68 = 104;
    public static final int ID_0x69 = 105;
    public static final int ID_0x6A = 106;      //呼吸/心电  0:呼吸检测打开  1： 呼吸检测关闭
    public static final int ID_0x6B = 107;      //发送气室口个数
    public static final int ID_0x6C = 108;
    public static final int ID_0x6D = 109;      //分析确认包

    public static final int ID_0x6F = 111;      //主板是否发送波形信号及其他信号控制
    public static final int ID_0x70 = 112;      //泵上电自检：00尿检模块：00初始化  03:停止
    public static final int ID_0x71 = 113;      //泵上电自检：00尿检模块：00初始化  03:停止
    public static final int ID_0x72 = 114;      //复位

    /**
     * Indexed by packet id, with 128 entries for ids 0..127. Each entry is the whole frame length:
     * id, one high-bit byte when there is data, the data bytes, and the checksum. For example,
     * 0x4C maps to 7 = 1 + 1 + 4 + 1, and 0x01 maps to 2 = id + checksum.
     */
    private static final int[] gPackLength = new int[]{
            0, 2, 5, 9, 5, 8, 5, 5, 5, 5, 6,
            9, 9, 9, 10, 0, 4, 5, 6, 4, 0,
            8, 5, 7, 7, 4, 10, 6, 7, 0, 0,
            0, 7, 4, 9, 5, 8, 9, 9, 5, 0,
            0, 0, 0, 0, 0, 0, 0, 5, 10,
            4, 4, 10, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 2, 4, 4, 0, 0, 4,
            4, 4, 4, 4, 4, 4, 7, 4, 2, 0,
            4, 5, 4, 4, 4, 2, 2, 4, 2, 2,
            2, 2, 5, 2, 2, 5, 4, 4, 7, 7,
            4, 5, 2, 2, 2, 2, 4, 4, 10, 5,
            0, 4, 4, 5, 5, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0

    };


    public static byte[] RESET() {
        // Every builder sizes its array from gPackLength, so encryptPacket finds room for the
        // high-bit byte and the checksum. Data always starts at data[1].
        int[] data = new int[gPackLength[ID_0x01]];
        data[0] = ID_0x01;
        return encryptPacket(data);
    }

    /**
     * 读取自检结果
     *
     * @return
     */
    public static byte[] readSelfInspection() {
        int[] data = new int[gPackLength[ID_0x40]];
        data[0] = ID_0x40;
        return encryptPacket(data);
    }

    /**
     * 0 成人病人，1是小儿病人，2是幼儿病人
     *
     * @param type
     * @return
     */
    public static byte[] setPatientType(int type) {
        int[] data = new int[gPackLength[ID_0x42]];
        data[0] = ID_0x42;
        data[1] = type;
        return encryptPacket(data);
    }

    /**
     * 是三导机还是五导机
     * //0x00: 五导机
     * //0x01: 三导机
     *
     * @param type
     * @return
     */
    public static byte[] setLead(int type) {
        int[] data = new int[gPackLength[ID_0x45]];
        data[0] = ID_0x45;
        data[1] = type;
        return encryptPacket(data);
    }

    /**
     * 选择具体的导联方式I/II/III
     *
     * @param high
     * @param low
     * @return
     */
    public static byte[] setLeadType(int high, int low) {
        int[] data = new int[gPackLength[ID_0x46]];
        data[0] = ID_0x46;
        // Packs two 4-bit fields into one byte: high=1 and low=2 give 0x12. low must be 0..15 or
        // it carries into the high field.
        data[1] = (high << 4) + low;
        return encryptPacket(data);
    }

    /**
     * 选择 滤波方式
     * 0 心电
     * 1 手术
     * 2 诊断
     *
     * @param filterMode
     * @return
     */
    public static byte[] setFilterMode(int filterMode) {
        int[] data = new int[gPackLength[ID_0x47]];
        data[0] = ID_0x47;
        data[1] = filterMode;
        return encryptPacket(data);
    }

    /**
     * 选择各个导联增益
     * 选择I/II/III导联
     * 0: 0.25增益
     * 1：0.5
     * 2：1
     * 3：2
     *
     * @param high
     * @param low
     * @return
     */
    public static byte[] setEcgGain(int high, int low) {
        int[] data = new int[gPackLength[ID_0x48]];
        data[0] = ID_0x48;
        // Same nibble packing as setLeadType.
        data[1] = (high << 4) + (low);
        return encryptPacket(data);
    }

    /**
     * 标定模式
     * 0 -- 1mV 正常校准
     * 1 -- 0.5mV 小信号校准
     *
     * @param high
     * @return
     */
    public static byte[] setCalMode(int high) {
        int[] data = new int[gPackLength[ID_0x49]];
        data[0] = ID_0x49;
        data[1] = high;
        return encryptPacket(data);
    }

    /**
     * 此函数 设置陷波器打开还是关闭
     * 0 -- 关闭陷波
     * 1 -- 打开陷波
     *
     * @param high
     * @return
     */
    public static byte[] setTrapMode(int high) {
        int[] data = new int[gPackLength[ID_0x4A]];
        data[0] = ID_0x4A;
        data[1] = high;
        return encryptPacket(data);
    }

    /**
     * 设置陷波模式，陷波模式设置是全局生效
     * 0 -- 关
     * 1 -- 50/60
     * 2 -- 60
     *
     * @param high
     * @return
     */
    public static byte[] setECGTrap(int high) {
        int[] data = new int[gPackLength[ID_0x4B]];
        data[0] = ID_0x4B;
        data[1] = high;
        return encryptPacket(data);
    }

    /**
     * 设置 ST ISO 的计算位置，值有效值范围 12-188
     * 有效字节 65B，接收处理 -60
     *
     * @param ST_Num
     * @param ISO_Num
     * @return
     */
    public static byte[] setSTandISO(int ST_Num, int ISO_Num) {
        int[] data = new int[gPackLength[ID_0x4C]];
        data[0] = ID_0x4C;
        // Each value goes out big-endian in two bytes: 188 gives 0x00, 0xBC.
        data[1] = ST_Num >> 8 & 0xff;
        data[2] = ST_Num & 0xff;
        data[3] = ISO_Num >> 8 & 0xff;
        data[4] = ISO_Num & 0xff;
        return encryptPacket(data);
    }

    /**
     * 设置主导联
     * 0 -- I
     * 1 -- II
     * 2 -- III
     *
     * @param high
     * @return
     */
    public static byte[] setEcgChannel(int high) {
        int[] data = new int[gPackLength[ID_0x4D]];
        data[0] = ID_0x4D;
        data[1] = high;
        return encryptPacket(data);
    }

    /**
     * 0x4e: 复位AI算法模型
     *
     * @return
     */
    public static byte[] resetLearn() {
        int[] data = new int[gPackLength[ID_0x4E]];
        data[0] = ID_0x4E;
        return encryptPacket(data);
    }

    /**
     * 呼吸增益设置包
     * //0: 高            分频数：1     平滑值:80    平滑有效深度:2
     * //1：中            分频数：1     平滑值:80    平滑有效深度:2
     * //2：低            分频数：1     平滑值:80    平滑有效深度:2
     * //3：高2(防干扰)    分频数：1     平滑值:80    平滑有效深度:2
     *
     * @param high
     * @return
     */
    public static byte[] setRespGain(int high) {
        int[] data = new int[gPackLength[ID_0x50]];
        data[0] = ID_0x50;
        data[1] = high;
        return encryptPacket(data);
    }

    /**
     * 0：第一组（RA LA RL）
     * 1：第二组（R LA）
     * 2：第三组（RA LL）
     * 3：第四组（R L）
     *
     * @param high
     * @return
     */
    public static byte[] setBreathingLead(int high) {
        int[] data = new int[gPackLength[ID_0x6A]];
        data[0] = ID_0x6A;
        data[1] = high;
        return encryptPacket(data);
    }

    /**
     * 呼吸报警低限
     *
     * @param high
     * @param low
     * @return
     */
    public static byte[] setRespThd(int high, int low) {
        int[] data = new int[gPackLength[ID_0x51]];
        data[0] = ID_0x51;
        data[1] = high;
        data[2] = low;
        return encryptPacket(data);
    }

    /**
     * //2:12s  3：16  4： 20s
     *
     * @param high
     * @return
     */
    public static byte[] setApneaAlm(int high) {
        int[] data = new int[gPackLength[ID_0x52]];
        data[0] = ID_0x52;
        data[1] = high;
        return encryptPacket(data);
    }

    /**
     * 0：监护仪开发板   温度1：单通道普通温度  采用6和7寄存器
     * 1：监护仪开发板   温度2：单通道调温40   采用0和1寄存器
     * 2：双通道温度切换  温度1：两个温度通道切换  采用0,1,2,3,4,5都有用到
     * 3：双通道温度切换  温度2：两个温度通道切换  采用0,1,2,3,4,5都有用到
     *
     * @param high
     * @return
     */
    public static byte[] setTempType(int high) {
        int[] data = new int[gPackLength[ID_0x53]];
        data[0] = ID_0x53;
        data[1] = high;
        return encryptPacket(data);
    }

    /**
     * 血氧模式设定
     * 0：探头接入的血氧模块  探头  接上显示
     * 1：血氧进行故障测试   不加探头  显示无探头
     * <p>
     * 血氧
     * 0：探头接入的血氧模块  探头  接上显示
     * 1：血氧进行故障测试   不加探头  显示无探头
     * 2：血氧模式监护模式   不加探头  显示强脉冲干扰或者信号弱
     *
     * @param high
     * @return
     */
    public static byte[] setSPO2(int high) {
        int[] data = new int[gPackLength[ID_0x54]];
        data[0] = ID_0x54;
        data[1] = high;
        return encryptPacket(data);
    }

    /**
     * 开始测量血压
     *
     * @return
     */
    public static byte[] setStartNBP() {
        int[] data = new int[gPackLength[ID_0x55]];
        data[0] = ID_0x55;
        return encryptPacket(data);
    }

    /**
     * 结束测量血压
     *
     * @return
     */
    public static byte[] setEndNBP() {
        int[] data = new int[gPackLength[ID_0x56]];
        data[0] = ID_0x56;
        return encryptPacket(data);
    }

    /**
     * NBP周期设置
     *
     * @return
     */
    public static byte[] setPeriodNBP(int high) {
        int[] data = new int[gPackLength[ID_0x57]];
        data[0] = ID_0x57;
        data[1] = high;
        return encryptPacket(data);
    }

    /**
     * NBP校准
     *
     * @return
     */
    public static byte[] setCalNBP1() {
        int[] data = new int[gPackLength[ID_0x58]];
        data[0] = ID_0x58;
        return encryptPacket(data);
    }

    /**
     * 查弹页时用復位一次
     *
     * @return
     */
    public static byte[] setResetNBP() {
        int[] data = new int[gPackLength[ID_0x59]];
        data[0] = ID_0x59;
        return encryptPacket(data);
    }

    /**
     * NBP充放气操作
     *
     * @return
     */
    public static byte[] setPneumaticNBP() {
        int[] data = new int[gPackLength[ID_0x5A]];
        data[0] = ID_0x5A;
        // The table length is 2, so this frame carries no data byte.
        return encryptPacket(data);
    }

    /**
     * 轮询状态
     *
     * @return
     */
    public static byte[] setPollState() {
        int[] data = new int[gPackLength[ID_0x5B]];
        data[0] = ID_0x5B;
        return encryptPacket(data);
    }

    /**
     * 设置压力值
     * O-->16KPA
     * 1-->26.6KPA
     *
     * @param high
     * @param low
     * @return
     */
    public static byte[] setPressurePRE(int high, int low) {
        int[] data = new int[gPackLength[ID_0x5C]];
        data[0] = ID_0x5C;
        data[1] = high;
        data[2] = low;
        return encryptPacket(data);
    }

    /**
     * 循环发送复位值包（触发若8S内没结果则NIBP复位）
     *
     * @return
     */
    public static byte[] setContinueNBP() {
        int[] data = new int[gPackLength[ID_0x5D]];
        data[0] = ID_0x5D;
        return encryptPacket(data);
    }

    /**
     * 读结果包
     *
     * @return
     */
    public static byte[] setGetResultNBP() {
        int[] data = new int[gPackLength[ID_0x5E]];
        data[0] = ID_0x5E;
        return encryptPacket(data);
    }

    /**
     * 出厂校准
     *
     * @param high
     * @return
     */
    public static byte[] setFactroycalNIBP(int high) {
        int[] data = new int[gPackLength[ID_0x5F]];
        data[0] = ID_0x5F;
        // Big-endian like setSTandISO; high must fit in 16 bits for data[1] to stay a single byte.
        data[1] = high >> 8;
        data[2] = high & 0xff;
        return encryptPacket(data);
    }

    /**
     * 通道选择， 最低位为0是监护仪模式，为1是非监护仪模式.
     * IBP1 手术参数设置
     * 00：ART
     * 01：无
     * 02：无
     * 03：无
     * IBP1 监护仪设置
     * 10：ART
     * 11：无
     * 12：无
     * 13：无
     *
     * @param high
     * @return
     */
    public static byte[] setChannelIBP(int high, int low, int other) {
        int[] data = new int[gPackLength[ID_0x60]];
        data[0] = ID_0x60;
        // high sits at bit 4 and up, low at bit 3 and other in bits 0..2. low must be 0 or 1 and
        // other 0..7 to stay in their fields. high=1, low=0, other=0 gives 0x10.
        data[1] = (high << 4) + (low << 3) + (other);
        return encryptPacket(data);
    }

    /**
     * 监护仪模式IBP归零  data[1] = 01 ART归零
     *
     * @param high
     * @return
     */
    public static byte[] resetZeroIBP(int high) {
        int[] data = new int[gPackLength[ID_0x61]];
        data[0] = ID_0x61;
        data[1] = high;
        return encryptPacket(data);
    }

    /**
     * 监护仪模式IBP校准
     *
     * @param high1
     * @param low1
     * @param high2
     * @param low2
     * @return
     */
    public static byte[] setCalIBP1(int high1, int low1, int high2, int low2) {
        int[] data = new int[gPackLength[ID_0x62]];
        data[0] = ID_0x62;
        // Wire order is high1, low2, high2, low1, not the parameter order.
        data[1] = high1;
        data[2] = low2;
        data[3] = high2;
        data[4] = low1;
        return encryptPacket(data);
    }

    /**
     * 监护仪模式IBP校准
     *
     * @param high1
     * @param low1
     * @param high2
     * @param low2
     * @return
     */
    public static byte[] setCalIBP2(int high1, int low1, int high2, int low2) {
        int[] data = new int[gPackLength[ID_0x63]];
        data[0] = ID_0x63;
        // Same wire order as setCalIBP1.
        data[1] = high1;
        data[2] = low2;
        data[3] = high2;
        data[4] = low1;
        return encryptPacket(data);
    }

    /**
     * 监护仪模式IBP滤波设置
     * <p>
     * 0：ART 50Hz  //0: 50hz  1：35hz  2：20hz
     *
     * @param high
     * @return
     */
    public static byte[] ibpFilterMode(int high) {
        int[] data = new int[gPackLength[ID_0x64]];
        data[0] = ID_0x64;
        data[1] = high;
        return encryptPacket(data);
    }

    /**
     * 找什么：
     * //0：无查找
     * //1:脉率查找：10
     * //2：窦性心率查找：（10，20，50，100，200三组）
     * //3：成人血氧查找：10，70-100查找
     * //4：小儿血氧查找：
     * //5：幼儿血氧查找：
     *
     * @param high
     * @return
     */
    public static byte[] setFindState(int high, int low) {
        int[] data = new int[gPackLength[ID_0x65]];
        data[0] = ID_0x65;
        data[1] = high;
        data[2] = low;
        return encryptPacket(data);
    }

    /**
     * 开始防拍功能
     *
     * @return
     */
    public static byte[] startProtNIBP() {
        int[] data = new int[gPackLength[ID_0x66]];
        data[0] = ID_0x66;
        return encryptPacket(data);
    }

    /**
     * 成人血氧
     *
     * @return
     */
    public static byte[] verifyAdultOver() {
        int[] data = new int[gPackLength[ID_0x67]];
        data[0] = ID_0x67;
        return encryptPacket(data);
    }

    /**
     * 儿童血氧
     *
     * @return
     */
    public static byte[] verifyChildOver() {
        int[] data = new int[gPackLength[ID_0x68]];
        data[0] = ID_0x68;
        return encryptPacket(data);
    }

    /**
     * 婴儿血氧
     *
     * @return
     */
    public static byte[] verifyPedlOver() {
        int[] data = new int[gPackLength[ID_0x69]];
        data[0] = ID_0x69;
        return encryptPacket(data);
    }

    /**
     * 尿检结果
     *
     * @return
     */
    public static byte[] getUrineResult() {
        int[] data = new int[gPackLength[ID_0x6C]];
        // The table gives this id length 10, so seven zero data bytes are sent, each as 0x80.
        data[0] = ID_0x6C;
        return encryptPacket(data);
    }

    /**
     * 心电分析确认包
     *
     * @return
     */
    public static byte[] setEcgAnalysis(int high, int low) {
        int[] data = new int[gPackLength[ID_0x6D]];
        data[0] = ID_0x6D;
        data[1] = high;
        data[2] = low;
        return encryptPacket(data);
    }

    /**
     * 波形信号传输控制包
     *
     * @return
     */
    public static byte[] setCommSendCtl(int high) {
        int[] data = new int[gPackLength[ID_0x6F]];
        data[0] = ID_0x6F;
        data[1] = high;
        return encryptPacket(data);
    }

    /**
     * 选择尿检模块
     *
     * @return
     */
    public static byte[] seclectUrineModule(int high) {
        int[] data = new int[gPackLength[ID_0x70]];
        data[0] = ID_0x70;
        data[1] = high;
        return encryptPacket(data);
    }

    /**
     * 设置尿检泵工作
     *
     * @return
     */
    public static byte[] controlPumpNibp(int high, int low) {
        int[] data = new int[gPackLength[ID_0x71]];
        data[0] = ID_0x71;
        data[1] = high;
        data[2] = low;
        return encryptPacket(data);
    }

    /**
     * 主板复位M8000 的复位包
     * 先复位ai 然后发送复位包
     * 下位机在收的时候 只有这个包的正负和等于0  就失效判断为复位
     *
     * @return
     */
    public static byte[] modelReset() {
        int[] data = new int[gPackLength[ID_0x72]];
        data[0] = ID_0x72;
        // The new array already holds zeros here. The resulting frame is 72 80 80 80 F2.
        data[1] = 0;
        data[2] = 0;
        return encryptPacket(data);
    }

    /**
     * Encodes in place: pack[0] is the id and pack[1..] the raw data, and the caller's array is
     * overwritten. pack must hold at least gPackLength[id] slots. The id must be below 128, the
     * table length. Each data value must be 0..255, because the cast keeps only its low 8 bits
     * while the sum adds the whole int. All ids are below 0x80 and every later byte has bit 7 set,
     * so only the first byte of a frame has bit 7 clear.
     */
    public static byte[] encryptPacket(int[] pack) {
        //参数类型id  用255 即0XFF去和  取出pack[1]后7 的对应位  将每个pack[n]后7为取出后 放到原值的对应位(pack[1] | 0x80)中
        int n, sum = 0, high_7 = 0;
        int packId = pack[0];// id
        int packLen = gPackLength[packId];
        // A table entry of 0 marks an id with no packet, and the result is null. A builder sized
        // from a 0 entry fails on data[0] before it gets here.
        if (packLen < 2) {
            return null;
        }

        sum = packId;

        // A length of 2 means no data and no high-bit byte, so RESET gives 01 81.
        if (packLen > 2) {
            // Walks down from the last data slot so each pack[n-1] is read before it is
            // overwritten. Walking up would copy pack[1] into every slot. The loop shifts the data
            // one place right, which frees pack[1] for the high-bit byte.
            for (n = packLen - 2; n > 1; n--) {
                // Every data byte goes out with bit 7 set; its own bit 7 travels in pack[1]
                // instead.
                pack[n] = pack[n - 1] | 0x80;
                sum += pack[n];
                // Bit 7 of the data byte that lands at pack[n] becomes bit n-2 of pack[1], since a
                // shift by 9-n moves 0x80 down to bit n-2. For setSTandISO(188, 12), 0xBC lands at
                // pack[3], so bit 1 is set and pack[1] becomes 0x82.
                high_7 |= (pack[n - 1] & 0x80) >> (7 - n + 2);
            }
            pack[1] = high_7 | 0x80;
            sum += pack[1];
        }

        // The checksum is the id plus every encoded byte after it, with bit 7 forced; the byte
        // cast keeps the low 8 bits. setSTandISO(188, 12) sums to 790 = 0x316, so the frame is 4C
        // 82 80 BC 80 8C 96.
        pack[packLen - 1] = sum | 0x80;

        byte[] res = new byte[packLen];
        for (int i = 0; i < packLen; i++) {
            res[i] = (byte) pack[i];
        }
        BleLog.e(TAG, "发送指令：" + HexUtil.formatHexString(res, true));
        return res;
    }
}
