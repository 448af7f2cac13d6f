/*
 * Reports a device reply to a command. Slot 1 is taken as the command ID and slot 2 as its
 * message. Each reply is logged and then passed to the listener, if one is set.
 */
package com.brivevia.devices.m8000S.parsedata;

import android.util.Log;

public class CommandResponse_P {

    private       int  ID;
    private       int  msg;

    private      static CommandResponse_P single;

    public static CommandResponse_P getInstance() {
        if (single == null) {
            single = new CommandResponse_P();
        }
        return single;
    }

    public void getDatas(int[] data) {

        ID = data[1];
        msg = data[2];
        // Logged even when no listener is registered.
        Log.e("TAG", "getDatas: ID:" + ID + "  ; MSG:" + msg);

        if (receive != null) {
            receive.receiveCommandResponseData(ID , msg);
        }
    }

    private Receive receive;

    public void setReceive(Receive listener) {
        this.receive = listener;
    }

    public interface Receive {
        void receiveCommandResponseData(int ID , int msg);
    }
}
