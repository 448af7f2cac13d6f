/*
 * Stand-in USB-serial device for tests under Robolectric (built into the tests only). It attaches
 * a UsbDevice with the vendor and product ids a driver matches (one interface, bulk IN 0x81 and
 * OUT 0x02), grants permission when asked and returns the bytes it is given on bulk reads.
 * Robolectric's own UsbDeviceConnection shadow only carries data through UsbRequest, so the
 * connection the library opens is replaced by Connection; tests name both shadows in @Config.
 */
package com.brivevia.devices.standin;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.shadows.ShadowUsbManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Each attach registers the instance in a shared identity map, and the Connection shadow looks
 * that map up by the connection's device field. It appends bulk OUT writes to a buffer that
 * written reads and serves bulk IN reads from a queue that send fills. After detach clears the
 * attached flag, every transfer returns -1. For FTDI ids, send cuts the data into 62-byte chunks,
 * each led by two status bytes, so 100 bytes become 64 plus 40.
 */
public class StandInUsbDevice {
    public static final int PL2303 = 0x067B, CP210X = 0x10C4, FTDI = 0x0403, CH34X = 0x1A86;
    private static final Map<UsbDevice, StandInUsbDevice> sAttached = Collections.synchronizedMap(new IdentityHashMap<UsbDevice, StandInUsbDevice>());

    public final UsbDevice device;
    private final LinkedBlockingQueue<byte[]> mIncoming = new LinkedBlockingQueue<>();
    private final ByteArrayOutputStream mWritten = new ByteArrayOutputStream();
    private volatile boolean mAttached;

    public StandInUsbDevice(int vendorId, int productId) {
        UsbInterface intf = new UsbInterface(0, 0, "serial", 0xFF, 0, 0);
        intf.setEndpoints(new Parcelable[]{
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration config = new UsbConfiguration(1, "serial", 0x80, 50);
        config.setInterfaces(new Parcelable[]{intf});
        device = new UsbDevice.Builder("/dev/bus/usb/001/002", vendorId, productId, 0, 0, 0, "stand-in",
                "serial", "1.0", new UsbConfiguration[]{config}, "1", false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "1";
                    }
                });
    }

    private static UsbManager usbManager() {
        return (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
    }

    /** Plugs the device in, without permission yet. */
    public StandInUsbDevice attach() {
        sAttached.put(device, this);
        mAttached = true;
        ((ShadowUsbManager) Shadow.extract(usbManager())).addOrUpdateUsbDevice(device, false);
        return this;
    }

    /** Unplugs the device: reads fail from now on and the detach broadcast goes out. */
    public void detach() {
        mAttached = false;
        ((ShadowUsbManager) Shadow.extract(usbManager())).removeUsbDevice(device);
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
    }

    /** Bytes the device sends; each call is one bulk read (FTDI packets get their status bytes). */
    public void send(int... bytes) {
        byte[] b = new byte[bytes.length];
        for (int i = 0; i < b.length; i++) b[i] = (byte) bytes[i];
        if (device.getVendorId() == FTDI) {
            ByteArrayOutputStream packets = new ByteArrayOutputStream();
            for (int p = 0; p < b.length; p += 62) {
                packets.write(0x01);
                packets.write(0x60);
                packets.write(b, p, Math.min(62, b.length - p));
            }
            b = packets.toByteArray();
        }
        mIncoming.add(b);
    }

    /** Everything the driver has written to the device so far. */
    public byte[] written() {
        synchronized (mWritten) {
            return mWritten.toByteArray();
        }
    }

    @Implements(UsbManager.class)
    public static class Manager extends ShadowUsbManager {
        @Implementation
        protected void requestPermission(UsbDevice device, PendingIntent pi) {
            grantPermission(device);
            try {
                pi.send(RuntimeEnvironment.getApplication(), 0, new Intent()
                        .putExtra(UsbManager.EXTRA_DEVICE, device)
                        .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
            } catch (PendingIntent.CanceledException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Implements(UsbDeviceConnection.class)
    public static class Connection extends ShadowUsbDeviceConnection {
        @RealObject
        private UsbDeviceConnection mReal;

        @Implementation
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
            StandInUsbDevice d = sAttached.get(ReflectionHelpers.<UsbDevice>getField(mReal, "mDevice"));
            if (d == null || !d.mAttached) return -1;
            if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                synchronized (d.mWritten) {
                    d.mWritten.write(buffer, offset, length);
                }
                return length;
            }
            try {
                byte[] chunk = d.mIncoming.poll(timeout <= 0 ? Long.MAX_VALUE : timeout, TimeUnit.MILLISECONDS);
                if (chunk == null) return -1;
                int n = Math.min(length, chunk.length);
                System.arraycopy(chunk, 0, buffer, offset, n);
                if (n < chunk.length) d.mIncoming.add(Arrays.copyOfRange(chunk, n, chunk.length));
                return n;
            } catch (InterruptedException e) {
                return -1;
            }
        }

        @Implementation
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
            return bulkTransfer(endpoint, buffer, 0, length, timeout);
        }
    }
}
