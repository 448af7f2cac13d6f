/*
 * Stand-in for the usb-serial library's prober (not served by Maven Central): finds the attached
 * USB devices whose vendor id is one of the serial chips the drivers use.
 */
package com.brivevia.devices.usbserial.driver;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;
import java.util.List;

public class UsbSerialProber {
    private static final UsbSerialProber sDefault = new UsbSerialProber();

    public static UsbSerialProber getDefaultProber() {
        return sDefault;
    }

    public List<UsbSerialDriver> findAllDrivers(UsbManager usbManager) {
        List<UsbSerialDriver> drivers = new ArrayList<>();
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            SerialChipPort.Chip chip = SerialChipPort.Chip.forVendor(device.getVendorId());
            if (chip != null) {
                drivers.add(new SerialChipPort(device, chip));
            }
        }
        return drivers;
    }
}
