/*
 * Stand-in classic Bluetooth device for tests under Robolectric (built into the tests only): the
 * remote device at a MAC address whose RFCOMM socket, from Robolectric's socket shadow, connects
 * at once and whose input carries the bytes it is given.
 */
package com.brivevia.devices.standin;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

public class StandInBluetoothDevice {
    public final String address;
    private final BluetoothSocket mSocket;

    public StandInBluetoothDevice(String address) throws IOException {
        this.address = address;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        // Robolectric hands every RFCOMM connect the same socket, so this is the one the driver gets.
        mSocket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)
                .createRfcommSocketToServiceRecord(UUID.randomUUID());
    }

    /** The device is out of reach: every RFCOMM connect fails. */
    public void refuseConnect() throws IOException {
        mSocket.close();
    }

    /** Bytes the device sends; each call arrives as one write on the socket's input. */
    public void send(int... bytes) throws IOException {
        byte[] b = new byte[bytes.length];
        for (int i = 0; i < b.length; i++) b[i] = (byte) bytes[i];
        ShadowBluetoothSocket s = shadowOf(mSocket);
        s.getInputStreamFeeder().write(b);
        s.getInputStreamFeeder().flush();
    }

    /** Everything the driver has written to the socket so far. */
    public byte[] written() throws IOException {
        java.io.InputStream sink = shadowOf(mSocket).getOutputStreamSink();
        byte[] b = new byte[sink.available()];
        sink.read(b);
        return b;
    }
}
