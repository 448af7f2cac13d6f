/*
 * Turns a byte stream from a Bluetooth LE health monitor into typed readings such as ECG, blood
 * pressure, SpO2, temperature and test-strip results, and sends it start, stop and query commands.
 * Received bytes go to the base class through parserReceiverData, which also starts a parser
 * thread the first time; that thread rebuilds frames from getData and routes each one by token to
 * analyseToken, which raises callbacks. A second thread polls for device information every few
 * seconds, and a third sends the strip-type command once. All threads run while mStop is false and
 * idle while mPause is set.
 */
package com.brivevia.devices.pc204;

import android.app.Activity;
import android.os.SystemClock;

import com.brivevia.devices.bt4.BLEDeviceNow;

import java.util.ArrayList;
import java.util.List;

public class PC_204_Device_4 extends BLEDeviceNow {

    /**
     * Receives every decoded reading and state change; it is used without a null check, and the
     * data callbacks run on the parser thread.
     */
    private PC_204_Device_4_CallBack mPC_204_Device_4_CallBack ;

    /**设备的委托类*/
    public static interface PC_204_Device_4_CallBack {

        /**返回设备连接状态*/
        public void allDeviceState(int state);

        public void OnSetGluType(boolean success);

        public void OnDeviceInfo(String startTime, String endTime, String version, int numOfRemember);

        public void OnGetTmp(String tmp);

        public void OnGetNIBPRealTime(boolean oxigen_done, int press);
        public void OnGetNIBPResult(int sbp, int dbp, int map, int pr);
        public void OnGetNIBPResultError(int errorInfo, int errorCode, String errorStr);

        public void OnGetECGRealTime(List<Integer> wave, boolean leadOff);
        public void OnGetECGResult(int hr, int af);

        public void OnGetSpO2Param(String spo2, String pr, String pi, boolean beep);
        public void OnGetSpO2Wave(int mode, boolean on);

        public void OnGetUA(String res);
        public void OnGetGlu(String res);
        public void OnGetGlu_BGM(int stripe, String res);
        public void OnGetCHOL(String res);
    }

    public static enum PC_204_Device_4_Glu_Type{
        PC_204_Device_4_Glu_Type_BGM,
        PC_204_Device_4_Glu_Type_BeneCheck,
    }
    /**
     * Read only by sendGLUTypeCommand, so changing it takes effect at the next parser start.
     */
    private PC_204_Device_4_Glu_Type mPC_204_Device_4_Glu_Type = PC_204_Device_4_Glu_Type.PC_204_Device_4_Glu_Type_BeneCheck;

    public PC_204_Device_4(Activity mActivity, PC_204_Device_4_CallBack mPC_204_Device_4_CallBack) {
        super(mActivity);
        this.mActivity = mActivity;
        this.mPC_204_Device_4_CallBack = mPC_204_Device_4_CallBack;
    }

    /**开始解析数据*/
    private void startParserData(){
        if (mStop){
            mStop = false;
            mDataThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // 111 marks that no byte has been read yet, so the first pass reads one byte
                    // into oldData before pairing.
                    int oldData = 111;
                    int newData = oldData;
                    while (!mStop){
                        if (mPause){
                            SystemClock.sleep(1000);
                            continue;
                        }
                        if (oldData == 111){
                            oldData = getData();
                        }
                        newData = getData();
                        // A frame starts with 170 followed by 85; it continues with a token, a
                        // length byte and that many payload bytes, so length 5 gives a 9-element
                        // array.
                        if (oldData == 170 && newData == 85){
                            int token = getData();
                            int length = getData();
                            // A negative length cannot size a frame, so scanning resumes from the
                            // current byte.
                            if (length < 0){
                                oldData = newData;
                                continue;
                            }
                            int[] data = new int[4 + length];
                            data[0] = oldData;
                            data[1] = newData;
                            data[2] = token;
                            data[3] = length;
                            for (int i = 4; i < data.length; i++) {
                                data[i] = getData();
                            }
                            // The whole frame has already been consumed, so dropping it here keeps
                            // the stream aligned.
                            if (mPause){
                                continue ;
                            }
                            analyseToken(token, data);
                        } else {
                            oldData = newData;
                        }
                    }
                }
            });
            mDataThread.start();

            // Every 3 seconds, and only after data has been received, this thread asks for device
            // info, which comes back as token 0xFF.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    while (!mStop){
                        if (mPause){
                            SystemClock.sleep(1000);
                            continue ;
                        }
                        SystemClock.sleep(3000);
                        if (!mPause && mReceivedData){
                            searchDeviceInfo();
                        }
                    }
                }
            }).start();

            // The one-second delay lets the link settle before the strip-type command is written
            // once.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    SystemClock.sleep(1000);
                    sendGLUTypeCommand();
                }
            }).start();
        }
    }

    /**解析token*/
    private void analyseToken(int token, int[] data_array){
        if (token == 0x32){ //0x32
            List<Integer> wave = new ArrayList<>();
            // Each sample uses two bytes from index 6, so length 9 gives (9-5)*0.5 = 2 samples.
            // Values of 1000 or more are dropped, and the second-to-last byte is the lead-off
            // flag.
            for (int i = 0; i < (data_array[3] - 5) * 0.5; i++) {
                int tmpWave = data_array[6 + i * 2] << 8 | data_array[6 + i * 2 + 1];
                if (tmpWave < 1000) {
                    wave.add(tmpWave);
                }
            }
            mPC_204_Device_4_CallBack.OnGetECGRealTime(wave, data_array[data_array.length - 2] != 0);
        } else if (token == 0x33 && data_array.length > 7){ //0x33
            mPC_204_Device_4_CallBack.OnGetECGResult(data_array[5], data_array[7]);
        } else if (token == 0x42 && data_array.length > 6){ //0x42
            // Bit 4 of byte 5 is the mode flag, and its low nibble is the high part of a 12-bit
            // pressure: 0x12, 0x34 gives mode 1 and 0x234 = 564.
            int mode = (data_array[5] & 0x10) >> 4;
            int press = (data_array[5] & 0x0f) << 8 | data_array[6];

            mPC_204_Device_4_CallBack.OnGetNIBPRealTime(mode == 1, press);
        } else if (token == 0x43 && data_array.length > 5){ //0x43
            // A status of 1 means a valid result. Systolic is two bytes, and the callback takes
            // systolic, diastolic, mean and pulse, which is not the byte order.
            if (data_array[4] == 1){
                if (data_array.length > 9) {
                    int sbp = data_array[5] << 8 | data_array[6];
                    int map = data_array[7];
                    int dbp = data_array[8];
                    int pr = data_array[9];

                    mPC_204_Device_4_CallBack.OnGetNIBPResult(sbp, dbp, map, pr);
                }
            } else {
                // Bit 7 picks the error table row and the low nibble is the code.
                int errorInfo = data_array[5] >> 7 & 0x01;
                int errorCode = data_array[5] & 0x0f;
                String errorStr = getErrorString(errorInfo, errorCode);

                mPC_204_Device_4_CallBack.OnGetNIBPResultError(errorInfo, errorCode ,errorStr);
            }
        } else if (token == 0x52){ //0x52
            // Each of the length-2 bytes from index 5 carries a 7-bit wave value and a flag in bit
            // 7.
            for (int i = 0; i < data_array[3] - 2; i++) {
                mPC_204_Device_4_CallBack.OnGetSpO2Wave(data_array[5 + i] & 0x7f
                        , ((data_array[5 + i] & 0x80) >> 7) == 1);
            }
        } else if (token == 0x53 && data_array.length > 9){ //0x53
            // Pulse rate is little-endian (byte 7 high), PI is byte 8 in tenths (25 gives 2.5),
            // and bit 1 of byte 9 is the beep flag.
            mPC_204_Device_4_CallBack.OnGetSpO2Param(String.valueOf(data_array[5])
                    , String.valueOf(data_array[7] << 8 | data_array[6])
                    , String.valueOf(data_array[8] / 10.0F)
                    , (data_array[9] & 0x02) != 0);
        }else if (token == 0x72 && data_array.length > 7) {
            // Hundredths above 30: 0x02, 0x9E is 670, giving 6.7 + 30 = 36.7, formatted to one
            // digit.
            float tmp = (data_array[6] << 8 | data_array[7]) / 100.0F + 30.0F;
            String tmpStr = stringDoubleValueWithModeAndDigit(tmp, false , 1);
            mPC_204_Device_4_CallBack.OnGetTmp(tmpStr);
        } else if (token == 0xFF && data_array.length > 8){ //0xff
            // Bytes 5 to 7 are split into 4-bit fields.
            int yearStart = ((data_array[5] & 0xf0) >> 4);
            int yearEnd = (data_array[5] & 0x0f);
            int yearEnd1 = ((data_array[6] & 0xf0) >> 4);
            int yearEnd2 = (data_array[6] & 0x0f);

            String startTime = String.format("", yearStart, yearEnd, yearEnd1, yearEnd2);

            int hour = (data_array[7] & 0xf0) >> 4;
            int minter = (data_array[7] & 0x0f);
            String endTime = String.format("", hour, minter);
            String strType;
            // Bits 4 and 5 of byte 8 give four possible values: 0, 16, 32 and 48.
            int typeB = data_array[8] & 0x30;
            if (typeB == 0){
                strType = "";
            }else if (typeB == 16){
                strType = "";
            }else if (typeB == 32){
                strType = "";
            }else {
                strType = "";
            }

            // The low 3 bits map to 1 through 8 and are passed as the last callback argument.
            int battery = 1 + (data_array[8] & 0x07);

            mPC_204_Device_4_CallBack.OnDeviceInfo(startTime, endTime, strType, battery);
        } else if (token == 0xE3 && data_array.length > 4){ //0xE3
            mPC_204_Device_4_CallBack.OnSetGluType(data_array[4] == 1 ? true : false);
        } else if (token == 0xE2 && data_array.length > 7){ //0xE2
            // In mode 1, byte 4 picks the analyte and the 16-bit value is converted with a
            // divisor, so glucose 100 becomes 100/18 = 5.6.
            int res = data_array[6] << 8 | data_array[7];
            int mode = data_array[5];
            if (mode == 1){
                switch (data_array[4]){
                    case 1:{
                        mPC_204_Device_4_CallBack.OnGetGlu(stringDoubleValueWithModeAndDigit(res / 18.0 , true , 1));

                    } break;
                    case 2:{
                        mPC_204_Device_4_CallBack.OnGetUA(stringDoubleValueWithModeAndDigit(((double)res) * 0.1f / 16.81 , true , 2));
                    } break;
                    case 3:{
                        mPC_204_Device_4_CallBack.OnGetCHOL(stringDoubleValueWithModeAndDigit(((double)res) / 38.66 , true , 2));
                    } break;
                    default:break;
                }
            } else {
                // In other modes only the two nibbles of the low byte are used, and the low bit of
                // the mode is passed as the strip value, so mode 2 gives 0 and mode 3 gives 1.
                int one = (res >> 4 & 0x0f);
                int two = res & 0x0f;
                String resStr = String.format("", one, two);
                mPC_204_Device_4_CallBack.OnGetGlu_BGM(mode & 0x01, resStr);
            }
        }

    }

    @Override
    public void parserReceiverData(byte[] data) {
        // The base class receives the bytes first, and only then is the parser started.
        super.parserReceiverData(data);

        startParserData();
    }
    @Override
    public void connectDeviceState(int state) {
        super.connectDeviceState(state);

        mPC_204_Device_4_CallBack.allDeviceState(state);
    }
    /**设置测量试纸类型*/
    public void setGLUType(PC_204_Device_4_Glu_Type type){
        mPC_204_Device_4_Glu_Type = type;
    }
    /**
     * Runs only from the delayed thread in startParserData, picking one of two commands by the
     * stored type.
     */
    private void sendGLUTypeCommand(){
        if (mPC_204_Device_4_Glu_Type == PC_204_Device_4_Glu_Type.PC_204_Device_4_Glu_Type_BeneCheck){
            byte command[] = {};
            toWrite(command);
        }else {
            byte command[] = {};
            toWrite(command);
        }
    }
    /**开始/停止测量NIBP*/
    public void setNIBPAction(boolean run){
        if (run){
            byte command[] = {};
            toWrite(command);
        }else {
            byte command[] = {};
            toWrite(command);
        }
    }
    /**开始/停止测量ECG*/
    public void setECGAction(boolean run){
        if (run){
            byte command[] = {};
            toWrite(command);
        }else {
            byte command[] = {};
            toWrite(command);
        }
    }
    /**搜索设备信息*/
    public void searchDeviceInfo(){
        byte command[] = {};
        toWrite(command);
    }
    /**
     * Row 0 (6 entries) and row 1 (13 entries) are indexed by the error bit, and getErrorString
     * maps device codes into them.
     */
    String[][] errorString = {
            {
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
            },
            {
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
            },

    };
    /**
     * For row 0, code 0x0F maps to index 5 and other codes are used as they are. For row 1, 0x0F
     * maps to 12 and others shift down by one, so code 3 reads index 2. Out-of-range indexes, such
     * as code 0 in row 1 giving -1, yield the initial value instead.
     */
    private String getErrorString(int errorInfo, int errorcode){
        String errorStr = "";
        if (errorInfo == 0){
            if (errorcode == 0x0f) {
                errorcode = 5;
            }
        } else {
            if (errorcode == 0x0f){
                errorcode = 12;
            } else {
                --errorcode;
            }
        }
        if (errorInfo >= 0 && errorInfo < errorString.length
                && errorcode >= 0 && errorcode < errorString[errorInfo].length) {
            errorStr = errorString[errorInfo][errorcode];
        }
        return errorStr;
    }
    @Override
    public String returnUUID_SERVICE() {
        return "";
    }

    @Override
    public String returnUUID_NOTIFY_CCHARACTERISTIC() {
        return "";
    }

    @Override
    public String returnUUID_WRITE_CHARACTERISTIC() {
        return "";
    }

    @Override
    public boolean returnHexData() {
        return false;
    }
}
