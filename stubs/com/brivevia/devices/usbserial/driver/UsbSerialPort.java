/*
 * Stand-in for the usb-serial library's port type (not served by Maven Central): one serial port
 * of a USB-serial chip, opened on a UsbDeviceConnection, with its line parameters, read and write.
 */
package com.brivevia.devices.usbserial.driver;

import android.hardware.usb.UsbDeviceConnection;

import java.io.IOException;

public interface UsbSerialPort {
    int DATABITS_8 = 8;
    int STOPBITS_1 = 1;
    int PARITY_NONE = 0;

    UsbSerialDriver getDriver();

    void open(UsbDeviceConnection connection) throws IOException;

    void close() throws IOException;

    void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException;

    /** Returns the bytes read into dest, 0 when none came within timeoutMillis. */
    int read(byte[] dest, int timeoutMillis) throws IOException;

    int write(byte[] src, int timeoutMillis) throws IOException;
}
