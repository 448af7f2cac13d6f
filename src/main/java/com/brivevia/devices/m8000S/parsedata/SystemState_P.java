/*
 * Shared decoder: unpacks two 2-bit fields from a frame's second element and pushes them to the
 * registered receiver; frames decoded before setReceive are dropped.
 */
package com.brivevia.devices.m8000S.parsedata;

public class SystemState_P {
    private static SystemState_P single;

    public static SystemState_P getInstance() {
        if (single == null) {
            single = new SystemState_P();
        }
        return single;
    }

    private int voltage_three;
    private int voltage_five;

    public void getDatas(int[] data) {
        // Bits 3-2 and 1-0 of data[1]; e.g. 0x0B (1011) gives voltage_three 2 and voltage_five 3.
        voltage_three = (data[1] >> 2) & (0x03);
        voltage_five = (data[1] >> 0) & (0x03);

        if (receive != null) {
            receive.receiveSystemStateData(voltage_three, voltage_five);
        }
    }

    public interface Receive {
        void receiveSystemStateData(int voltage_three, int voltage_five);
    }

    private Receive receive;

    public void setReceive(Receive receive) {
        this.receive = receive;
    }
}
