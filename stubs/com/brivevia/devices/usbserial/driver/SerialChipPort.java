/*
 * Stand-in for the usb-serial library's chip drivers (not served by Maven Central): the single
 * port of a PL2303, CP210x, FTDI or CH34x chip. open claims the interface holding the bulk
 * endpoints, setParameters sends the chip's own line-coding requests, read and write are bulk
 * transfers (FTDI puts two status bytes before each packet it returns; they are dropped).
 */
package com.brivevia.devices.usbserial.driver;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * Serves every supported chip through this one class with a single port, opened on the first
 * interface that has both a bulk IN and a bulk OUT endpoint; the real library has a driver per
 * chip family and gives each interface of a multi-port chip, such as a dual FTDI or a CP2105, its
 * own port.
 */
public class SerialChipPort implements UsbSerialDriver, UsbSerialPort {

    public enum Chip {
        PL2303(0x067B), CP210X(0x10C4), FTDI(0x0403), CH34X(0x1A86);

        final int vendorId;

        Chip(int vendorId) {
            this.vendorId = vendorId;
        }

        /**
         * Matches on vendor id alone, so any device from these vendors is taken for that chip; the
         * real prober looks up vendor and product id pairs in each driver's table.
         */
        static Chip forVendor(int vendorId) {
            for (Chip chip : values()) {
                if (chip.vendorId == vendorId) return chip;
            }
            return null;
        }
    }

    private static final int OUT_CLASS = 0x21, OUT_VENDOR = 0x40, OUT_VENDOR_IFACE = 0x41;
    private static final int TIMEOUT = 1000;

    private final UsbDevice mDevice;
    private final Chip mChip;
    private UsbDeviceConnection mConnection;
    private UsbInterface mInterface;
    private UsbEndpoint mIn, mOut;

    public SerialChipPort(UsbDevice device, Chip chip) {
        mDevice = device;
        mChip = chip;
    }

    @Override
    public UsbDevice getDevice() {
        return mDevice;
    }

    @Override
    public List<UsbSerialPort> getPorts() {
        return Collections.<UsbSerialPort>singletonList(this);
    }

    @Override
    public UsbSerialDriver getDriver() {
        return this;
    }

    @Override
    public synchronized void open(UsbDeviceConnection connection) throws IOException {
        if (mConnection != null) throw new IOException("already open");
        for (int i = 0; i < mDevice.getInterfaceCount() && mIn == null; i++) {
            UsbInterface intf = mDevice.getInterface(i);
            UsbEndpoint in = null, out = null;
            for (int e = 0; e < intf.getEndpointCount(); e++) {
                UsbEndpoint ep = intf.getEndpoint(e);
                if (ep.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) continue;
                if (ep.getDirection() == UsbConstants.USB_DIR_IN) in = ep;
                else out = ep;
            }
            if (in != null && out != null) {
                mInterface = intf;
                mIn = in;
                mOut = out;
            }
        }
        if (mIn == null) throw new IOException("no bulk endpoints on " + mDevice.getDeviceName());
        if (!connection.claimInterface(mInterface, true)) throw new IOException("could not claim interface");
        mConnection = connection;
        switch (mChip) {
            case CP210X: control(OUT_VENDOR_IFACE, 0x00, 0x0001, null); break; // enable UART
            case FTDI: control(OUT_VENDOR, 0x00, 0, null); break; // reset
            case CH34X: control(OUT_VENDOR, 0xA1, 0, null); break; // serial init
            default: break;
        }
    }

    @Override
    public synchronized void close() throws IOException {
        if (mConnection == null) throw new IOException("not open");
        mConnection.releaseInterface(mInterface);
        mConnection.close();
        mConnection = null;
        mIn = mOut = null;
    }

    @Override
    public void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException {
        int stopCode = stopBits == 2 ? 2 : 0;
        switch (mChip) {
            case PL2303:
                control(OUT_CLASS, 0x20, 0, new byte[]{(byte) baudRate, (byte) (baudRate >> 8),
                        (byte) (baudRate >> 16), (byte) (baudRate >> 24), (byte) stopCode, (byte) parity, (byte) dataBits});
                control(OUT_CLASS, 0x22, 0x03, null); // DTR + RTS
                break;
            case CP210X:
                control(OUT_VENDOR_IFACE, 0x1E, 0, new byte[]{(byte) baudRate, (byte) (baudRate >> 8),
                        (byte) (baudRate >> 16), (byte) (baudRate >> 24)});
                control(OUT_VENDOR_IFACE, 0x03, (dataBits << 8) | (parity << 4) | stopCode, null);
                break;
            case FTDI: {
                int div8 = Math.round(3000000f * 8 / baudRate); // divisor in eighths of the 3 MHz clock
                int[] frac = {0, 3, 2, 4, 1, 5, 6, 7};
                int enc = (div8 >> 3) | (frac[div8 & 7] << 14);
                control(OUT_VENDOR, 0x03, enc & 0xFFFF, null, enc >> 16);
                control(OUT_VENDOR, 0x04, dataBits | (parity << 8) | (stopCode << 11), null);
                break;
            }
            case CH34X: {
                long factor = 1532620800L / baudRate;
                int divisor = 3;
                while (factor > 0xFFF0 && divisor > 0) {
                    factor >>= 3;
                    divisor--;
                }
                factor = 0x10000 - factor;
                control(OUT_VENDOR, 0x9A, 0x1312, null, (int) ((factor & 0xFF00) | divisor | 0x80));
                control(OUT_VENDOR, 0x9A, 0x0F2C, null, (int) (factor & 0xFF));
                int lcr = 0xC0 | (dataBits - 5) | (parity == 0 ? 0 : 0x08 | ((parity - 1) << 4)) | (stopCode == 2 ? 0x04 : 0);
                control(OUT_VENDOR, 0x9A, 0x2518, null, lcr);
                break;
            }
        }
    }

    private void control(int type, int request, int value, byte[] data) throws IOException {
        control(type, request, value, data, 0);
    }

    private void control(int type, int request, int value, byte[] data, int index) throws IOException {
        UsbDeviceConnection c = connection();
        int len = data == null ? 0 : data.length;
        if (c.controlTransfer(type, request, value, index, data, len, TIMEOUT) < 0) {
            throw new IOException("control request " + request + " failed");
        }
    }

    private synchronized UsbDeviceConnection connection() throws IOException {
        if (mConnection == null) throw new IOException("port closed");
        return mConnection;
    }

    @Override
    public int read(byte[] dest, int timeoutMillis) throws IOException {
        UsbDeviceConnection c = connection();
        int n = c.bulkTransfer(mIn, dest, dest.length, timeoutMillis);
        if (n <= 0) return 0;
        if (mChip != Chip.FTDI) return n;
        int packet = mIn.getMaxPacketSize(), out = 0;
        for (int p = 0; p < n; p += packet) {
            int chunk = Math.min(packet, n - p) - 2;
            if (chunk > 0) {
                System.arraycopy(dest, p + 2, dest, out, chunk);
                out += chunk;
            }
        }
        return out;
    }

    @Override
    public int write(byte[] src, int timeoutMillis) throws IOException {
        UsbDeviceConnection c = connection();
        int n = c.bulkTransfer(mOut, src, src.length, timeoutMillis);
        if (n < 0) throw new IOException("write failed");
        return n;
    }
}
