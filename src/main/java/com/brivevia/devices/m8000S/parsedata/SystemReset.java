/*
 * Relays a reset notification that carries no payload: receiveSysReset decodes nothing and only
 * calls the registered listener, if one is set.
 */
package com.brivevia.devices.m8000S.parsedata;

public class SystemReset {
    private static SystemReset single;
    private Receive receive;


    public interface Receive {
        void receiveSystemReset();
    }

    public static SystemReset getInstance() {
        if (single == null) {
            single = new SystemReset();
        }
        return single;
    }

    public void receiveSysReset() {

        if(receive!=null)
            receive.receiveSystemReset();

    }
    /**
     * Replaces any earlier listener; null silences later notifications.
     */
    public void setReceive(Receive receive) {
        this.receive = receive;
    }
}
