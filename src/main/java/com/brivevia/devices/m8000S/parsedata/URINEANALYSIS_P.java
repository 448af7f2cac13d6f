/*
 * Shared decoder that passes the second element of a frame unchanged to the registered receiver;
 * without a receiver the value is only kept in the field.
 */
package com.brivevia.devices.m8000S.parsedata;

public class URINEANALYSIS_P {
    private static URINEANALYSIS_P single;

    public static URINEANALYSIS_P getInstance() {
        if (single == null) {
            single = new URINEANALYSIS_P();
        }
        return single;
    }

    private int value;

    public void getDatas(int[] urineanalysis) {
        // Element 0 is not read; a frame needs at least two elements.
        value = urineanalysis[1];

        if (receive != null) {
            receive.receiveURINEANALYSISData(value);
        }
    }

    private int getMergeVal(int val1, int val2) {    //补码合并
        return (val1 << 8) + val2;
    }

    public interface Receive {
        void receiveURINEANALYSISData(int value);
    }

    private Receive receive;

    public void setReceive(Receive receive) {
        this.receive = receive;
    }
}
