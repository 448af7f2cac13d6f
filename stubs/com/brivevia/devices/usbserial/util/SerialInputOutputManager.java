/*
 * Stand-in for the usb-serial library's IO manager (not served by Maven Central): run on an
 * executor, it reads the port until stop() or an error and hands every read to the listener.
 */
package com.brivevia.devices.usbserial.util;

import com.brivevia.devices.usbserial.driver.UsbSerialPort;

import java.util.Arrays;

public class SerialInputOutputManager implements Runnable {

    public interface Listener {
        void onNewData(byte[] data, int len);

        void onRunError(Exception e);
    }

    private final UsbSerialPort mPort;
    private final Listener mListener;
    private volatile boolean mStopped;

    public SerialInputOutputManager(UsbSerialPort port, Listener listener) {
        mPort = port;
        mListener = listener;
    }

    public void stop() {
        mStopped = true;
    }

    @Override
    public void run() {
        byte[] buffer = new byte[4096];
        try {
            while (!mStopped) {
                int len = mPort.read(buffer, 200);
                if (len > 0 && !mStopped && mListener != null) {
                    mListener.onNewData(Arrays.copyOf(buffer, len), len);
                }
            }
        } catch (Exception e) {
            if (!mStopped && mListener != null) mListener.onRunError(e);
        }
    }
}
