/*
 * Reads an arrhythmia report from a decoded frame. Bit 7 of slot 1 says whether a disorder is
 * present, and only then are the type and a 16-bit position stored and sent to the listener.
 */
package com.brivevia.devices.m8000S.parsedata;

public class Arrh_P {

    public boolean isDisorder;
    public int     disoType;
    public int     position;

    private      static Arrh_P single;

    public static Arrh_P getInstance() {
        if (single == null) {
            single = new Arrh_P();
        }
        return single;
    }

    public void getDatas(int[] data) {

        // Example: a slot 1 of 0x85 sets the flag and gives type 5. A slot 1 of 0x05 clears it,
        // which leaves type and position unchanged and sends nothing.
        isDisorder = ((data[1] >> 7) & 0x01) == 1;

        if (isDisorder) {
            disoType = (data[1] & 0x7f);
            position = getMergeVal(data[2], data[3]);

            if (receive != null) {
                receive.receiveArrhData(disoType, position);
            }
        }

    }


    private Receive receive;

    public void setReceive(Receive listener) {
        this.receive = listener;
    }

    public interface Receive {

        void receiveArrhData(int disoType, int position);
    }

    private int getMergeVal(int left, int right) {
        return (left << 8) + right;
    }
}
