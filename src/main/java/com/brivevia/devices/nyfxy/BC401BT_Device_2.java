/*
 * Decodes eleven result fields from Bluetooth data received through BlueToothClient. receiverData
 * gathers hex text in the inherited buffer sb until a frame is present, byte-swaps each 16-bit
 * pair, expands it to a bit string, reads 3-bit fields and maps them to text with the static
 * getters of BC401BT_Device_USB. Results reach the callback only on the Activity's UI thread;
 * connection states are forwarded as given.
 */
package com.brivevia.devices.nyfxy;

import android.app.Activity;

import com.brivevia.devices.bt2.BlueToothClient;
import com.brivevia.devices.bt4.BleLog;
import com.brivevia.devices.bt4.HexUtil;

import java.util.UUID;

public class BC401BT_Device_2 extends BlueToothClient {

    private static final String TAG = "";

    Activity mContext;
    private BC401BT_Device_2_CallBack mBC401BT_Device_2_CallBack;

    public BC401BT_Device_2(Activity context, BC401BT_Device_2_CallBack callBack) {
        this.mContext = context;
        this.mBC401BT_Device_2_CallBack = callBack;
    }

    @Override
    protected UUID getUuId() {
        return UUID.fromString("");
    }

    @Override
    protected void receiverData(final byte[] data, int length) {
        // Chunks may split a frame, so the text is appended and decoded only once 63 characters
        // have gathered.
        sb.append(HexUtil.formatHexString(data, length, true));
        if (63 <= sb.length()) {
            String data_het = sb.toString();
            BleLog.e(TAG, "" + data_het);
            // Tokens 6 through 19 are used, so the buffered text must split into at least 20
            // space-separated tokens.
            String[] split = data_het.split(" ");
            StringBuffer stringBuffer = new StringBuffer("");
            // Swaps each token pair, giving 14 bytes in the order 7,6,9,8,...,19,18, so each
            // 16-bit word is read high byte first.
            String splitData = stringBuffer.append(split[7] + " ").append(split[6] + " ").append(split[9] + " ")
                    .append(split[8] + " ").append(split[11] + " ").append(split[10] + " ").append(split[13] + " ")
                    .append(split[12] + " ").append(split[15] + " ").append(split[14] + " ").append(split[17] + " ")
                    .append(split[16] + " ").append(split[19] + " ").append(split[18]).toString();
            BleLog.e(TAG, "" + splitData);
            String dataBinaryString = HexUtil.hexStringToBinary(splitData);
            BleLog.e(TAG, "" + dataBinaryString);

            // Each field is three bits, highest first, and only bits 66-68, 81-95 and 97-111 are
            // read. E.g. URO bits 010 parse to 2 and map to "2+".
            String uroType = "" + dataBinaryString.charAt(66) + dataBinaryString.charAt(67) + dataBinaryString.charAt(68);
            String proType = "" + dataBinaryString.charAt(81) + dataBinaryString.charAt(82) + dataBinaryString.charAt(83);
            String gluType = "" + dataBinaryString.charAt(84) + dataBinaryString.charAt(85) + dataBinaryString.charAt(86);
            String ketType = "" + dataBinaryString.charAt(87) + dataBinaryString.charAt(88) + dataBinaryString.charAt(89);
            String bilType = "" + dataBinaryString.charAt(90) + dataBinaryString.charAt(91) + dataBinaryString.charAt(92);
            String bldType = "" + dataBinaryString.charAt(93) + dataBinaryString.charAt(94) + dataBinaryString.charAt(95);
            String vcType = "" + dataBinaryString.charAt(97) + dataBinaryString.charAt(98) + dataBinaryString.charAt(99);
            String sgType = "" + dataBinaryString.charAt(100) + dataBinaryString.charAt(101) + dataBinaryString.charAt(102);
            String leuType = "" + dataBinaryString.charAt(103) + dataBinaryString.charAt(104) + dataBinaryString.charAt(105);
            String nitType = "" + dataBinaryString.charAt(106) + dataBinaryString.charAt(107) + dataBinaryString.charAt(108);
            String phType = "" + dataBinaryString.charAt(109) + dataBinaryString.charAt(110) + dataBinaryString.charAt(111);

            // A 3-bit field gives 0..7, which can pass a row's end (NIT has two entries); the
            // lookup then throws inside the try below and that frame gives no result.
            final int indexURO = Integer.parseInt(uroType, 2);
            final int indexPRO = Integer.parseInt(proType, 2);
            final int indexGLU = Integer.parseInt(gluType, 2);
            final int indexKET = Integer.parseInt(ketType, 2);
            final int indexBIL = Integer.parseInt(bilType, 2);
            final int indexBLD = Integer.parseInt(bldType, 2);
            final int indexVC = Integer.parseInt(vcType, 2);
            final int indexSG = Integer.parseInt(sgType, 2);
            final int indexLEU = Integer.parseInt(leuType, 2);
            final int indexNIT = Integer.parseInt(nitType, 2);
            final int indexPH = Integer.parseInt(phType, 2);

            // Indices are final locals so the Runnable can capture them; lookup and callback run
            // on the UI thread.
            mContext.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        mBC401BT_Device_2_CallBack.value(BC401BT_Device_USB.getURO(indexURO),
                                BC401BT_Device_USB.getPRO(indexPRO),
                                BC401BT_Device_USB.getGLU(indexGLU),
                                BC401BT_Device_USB.getKET(indexKET),
                                BC401BT_Device_USB.getBIL(indexBIL),
                                BC401BT_Device_USB.getBLD(indexBLD),
                                BC401BT_Device_USB.getVC(indexVC),
                                BC401BT_Device_USB.getSG(indexSG),
                                BC401BT_Device_USB.getLEU(indexLEU),
                                BC401BT_Device_USB.getNIT(indexNIT),
                                BC401BT_Device_USB.getPH(indexPH)
                        );
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });

            // Clears the whole buffer, including any text past the frame that came in the same
            // chunk, so the next frame starts from empty.
            sb.setLength(0);
        }
    }

    @Override
    public void allDeviceState(int state) {
        // Forwards connection state codes from the base class unchanged.
        mBC401BT_Device_2_CallBack.allDeviceState(state);
    }

    @Override
    protected void sendDataMessage() {
        sendDataMessage(new byte[]{});
    }

    public interface BC401BT_Device_2_CallBack {

        void allDeviceState(int state);

        /**
         * Receives the eleven decoded texts in table order, URO through PH.
         */
        void value(String URO, String PRO, String GLU, String KET, String BIL, String BLD, String VC, String SG, String LEU, String NIT, String PH);

    }
}
