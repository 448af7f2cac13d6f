/*
 * Stand-in for the usb-serial library's driver type (not served by Maven Central): an attached
 * USB-serial device and its ports.
 */
package com.brivevia.devices.usbserial.driver;

import android.hardware.usb.UsbDevice;

import java.util.List;

public interface UsbSerialDriver {
    UsbDevice getDevice();

    List<UsbSerialPort> getPorts();
}
