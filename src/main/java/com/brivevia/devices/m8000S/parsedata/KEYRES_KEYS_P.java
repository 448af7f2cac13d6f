/*
 * Turns the key code in datas[2] into a key number from 1 to 9 and reports it through
 * receiveKEYBOARD_KEYSData. That method name matches the plain keyboard parser, but it belongs to
 * this class's own Receive interface. datas[1] is not read.
 */
package com.brivevia.devices.m8000S.parsedata;

public class KEYRES_KEYS_P {
    private static KEYRES_KEYS_P single;

    public static KEYRES_KEYS_P getInstance() {
        if (single == null) {
            single = new KEYRES_KEYS_P();
        }
        return single;
    }

    private int value;

    public void getDatas(int[] datas) {
        // The whole decode sits inside the receiver check, so frames that arrive with no receiver
        // set do not update value. Until a listed code arrives, the value reported is 0, the int
        // default.
        if (receive != null) {
            int i = datas[2];
            // Map the raw key code to a key number; unknown codes keep the previous value
            switch (i) {
                // The table maps 129 to 1, 130 to 2, 132 to 3, 136 to 4, 144 to 5, 160 to 6, 192
                // to 7, 193 to 8 and 194 to 9.
                case 129:
                    value = 1;
                    break;
                case 130:
                    value = 2;
                    break;
                case 132:
                    value = 3;
                    break;
                case 136:
                    value = 4;
                    break;
                case 144:
                    value = 5;
                    break;
                case 160:
                    value = 6;
                    break;
                case 192:
                    value = 7;
                    break;
                case 193:
                    value = 8;
                    break;
                case 194:
                    value = 9;
                    break;
            }
            receive.receiveKEYBOARD_KEYSData(value);

        }
    }

    private Receive receive;

    public void setReceive(Receive receive) {
        this.receive = receive;
    }

    public interface Receive {
        void receiveKEYBOARD_KEYSData(int value);
    }
}
