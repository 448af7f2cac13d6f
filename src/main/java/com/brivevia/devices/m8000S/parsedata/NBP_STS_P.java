/*
 * Unpacks an NBP status frame and reports all its values together. datas[1] packs the patient and
 * state fields, followed by a cycle byte, an error byte and a two-byte end time.
 */
package com.brivevia.devices.m8000S.parsedata;

public class NBP_STS_P {
    private static NBP_STS_P single;

    public static NBP_STS_P getInstance() {
        if (single == null) {
            single = new NBP_STS_P();
        }
        return single;
    }

    private int nbp_patient;
    private int nbp_state;
    private int measureCycle;
    private int measureErre;
    private int endTime;

    public void getDatas(int[] datas) {
        // Bits 4 and 5 give the patient field (0..3) and bits 0 to 3 give the state (0..15). For
        // example, 0x25 gives patient 2 and state 5, and bits 6 and 7 are ignored.
        nbp_patient = (datas[1] >> 4) & 0x0003;
        nbp_state = datas[1] & 0x000f;
        measureCycle = datas[2];
        measureErre = datas[3];
        // The end time is high byte first, so 0x01 and 0x2C give 300. A frame needs at least six
        // entries.
        endTime = getMergeVal(datas[4], datas[5]);
        if (receive != null) {
            receive.receiveNBP_STSData(nbp_patient, nbp_state, measureCycle, measureErre, endTime);
        }
    }

    private Receive receive;

    public void setReceive(Receive receive) {
        this.receive = receive;
    }

    public interface Receive {
        void receiveNBP_STSData(int nbp_patient, int nbp_state, int measureCycle, int measureErre, int endTime);
    }

    private int getMergeVal(int val1, int val2) {
        return (val1 << 8) + val2;
    }
}
