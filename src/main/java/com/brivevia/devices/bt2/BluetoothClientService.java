/*
 * Runs one classic Bluetooth RFCOMM client link and reports on it through a Handler. connect tears
 * down any connecting or reading thread and starts a ConnectThread. That thread opens the socket
 * and passes it to connected, which starts a ConnectedThread that reads in a loop. State changes
 * go out as message 8 with the state in arg1, reads as message 9 with the byte count and a copy of
 * the bytes, and writes as message 16. A failure on the current thread reports state 1, waits 2.5
 * seconds, and then reports state 4 if nothing newer has started, leaving the redial to the
 * handler's owner.
 */
package com.brivevia.devices.bt2;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import com.brivevia.devices.bt4.BleLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class BluetoothClientService {
    private static final String TAG = "BluetoothClientService";
    private Context mContext;
    private BluetoothAdapter mBluetoothAdapter;
    private Handler mHandler;
    private BluetoothDevice mBluetoothDevice;
    private boolean mSecure;
    private ConnectThread mConnectThread;
    private ConnectedThread mConnectedThread;
    private UUID my_uuid_secure;
    private UUID my_uuid_insecure;
    // 1: disconnected, 2: connected, 3: connecting, 4: reconnect requested
    private int mState = 1;
    public static final int sMESSAGE_STATE_CHANGE = 8;
    public static final int sMESSAGE_STATE_READ = 9;
    public static final int sMESSAGE_STATE_WRITE = 16;

    public BluetoothClientService(UUID my_uuid_insecure, Handler mHandler) {
        this.mBluetoothAdapter = BluetoothAdapter.
                getDefaultAdapter();
        // The single UUID argument is stored in both fields, so secure and insecure sockets target
        // the same service record.
        this.my_uuid_secure = my_uuid_insecure;
        this.my_uuid_insecure = my_uuid_insecure;
        this.mHandler = mHandler;
    }

    /**
     * The message what is the class constant 8 and the new state goes in arg1.
     */
    private synchronized void sendStateMessage(int state) {
        BleLog.e(TAG, "sendStateMessage() " + mState + " -> " + state);
        // mState is updated even when the handler is null, as it is after stop, so getState stays
        // current without any message going out.
        mState = state;
        if (mHandler != null)
            mHandler.obtainMessage(BluetoothClientService.sMESSAGE_STATE_CHANGE, mState, -1).sendToTarget();
    }

    public synchronized int getState() {
        return mState;
    }

    public synchronized void connect(String mac, boolean secure) {
        if (mBluetoothAdapter == null || TextUtils.isEmpty(mac)) {
            BleLog.e(TAG, "mBluetoothAdapter == null || TextUtils.isEmpty(address)");
            return;
        }
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(mac);
        connect(device, secure);
    }

    public synchronized void connect(BluetoothDevice device, boolean secure) {
        if (mBluetoothAdapter == null || device == null) {
            BleLog.e(TAG, "mBluetoothAdapter == null || device == null");
            return;
        }
        // State 1 is reported before the old threads are cancelled, and the new ConnectThread then
        // reports 3.
        sendStateMessage(1);
        mBluetoothDevice = device;
        mSecure = secure;

        if (mConnectedThread != null) {
            // Closing the old socket makes its reader fail. By the time it gets this lock in
            // connectionFailed, the field no longer holds it, so it is ignored.
            mConnectedThread.cancel();
            mConnectedThread = null;
        }

        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }

        mConnectThread = new BluetoothClientService.ConnectThread(mBluetoothDevice, mSecure);
        mConnectThread.start();
    }

    public synchronized void connected(BluetoothSocket socket, String socketType) {
        BleLog.e(TAG, "connected, Socket Type:" + socketType);
        // The ConnectThread that calls this has already cleared mConnectThread, so this block only
        // finds a thread started by a later connect.
        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }

        if (mConnectedThread != null) {
            mConnectedThread.cancel();
            mConnectedThread = null;
        }
        mConnectedThread = new ConnectedThread(socket, socketType);
        mConnectedThread.start();
        // State 2 is sent after the reader has started, so the handler's reaction can already
        // write.
        sendStateMessage(2);
    }

    /**
     * Sends no state message. Threads cancelled here later reach connectionFailed, which ignores
     * them because neither field holds them anymore.
     */
    public synchronized void stop() {
        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }

        if (mConnectedThread != null) {
            mConnectedThread.cancel();
            mConnectedThread = null;
        }
        mBluetoothDevice = null;
        mHandler = null;
        mContext = null;
    }

    public void write(byte[] out) {
        ConnectedThread r;
        synchronized (this) {
            if (mState == 1) {
                BleLog.e(TAG, " public void write(byte[] out): mState == Constants.s_DEVICE_UNCONTENTED");
                return;
            }
            // The thread reference is copied under the lock and the stream write runs outside it,
            // so a blocking write does not hold the lock.
            r = mConnectedThread;
        }
        // no connected thread yet while connecting or reconnecting
        if (r == null) {
            return;
        }
        r.write(out);
    }

    /**
     * Only the thread currently stored in a field counts. A stale or cancelled thread returns at
     * once, so one link loss gives one reconnect cycle.
     */
    private void connectionFailed() {
        BleLog.e(TAG, "connectionFailed");
        synchronized (this) {
            Thread current = Thread.currentThread();
            if (current != mConnectThread && current != mConnectedThread) {
                return;
            }
            sendStateMessage(1);
            if (null != mConnectThread) {
                mConnectThread.cancel();
                mConnectThread = null;
            }
            if (null != mConnectedThread) {
                mConnectedThread.cancel();
                mConnectedThread = null;
            }
        }
        // The sleep runs outside the lock, so connect and stop can proceed while this thread
        // waits.
        SystemClock.sleep(2500);
        BleLog.e(TAG, "连接失败休眠2000ms,重新连接...");
        synchronized (this) {
            // If connect started a new attempt during the wait, state 4 is skipped. After stop
            // both fields are null and the handler is gone, so state 4 is only recorded.
            if (mConnectThread != null || mConnectedThread != null) {
                return;
            }
            sendStateMessage(4);
        }
    }

    private void connectionLost() {
        BleLog.e(TAG, "connectionLost");
        // A dropped link takes the same path as a failed connect, including the delayed state 4.
        connectionFailed();
    }

    /**
     * The socket is built in the constructor, which runs inside connect's lock. If creation fails,
     * mmSocket is null, and run's connect throws and ends in connectionFailed.
     */
    private class ConnectThread extends Thread {

        private final BluetoothDevice mmDevice;
        private final BluetoothSocket mmSocket;
        private String mSocketType;

        public ConnectThread(BluetoothDevice bluetoothDevice, boolean secure) {
            mmDevice = bluetoothDevice;
            BluetoothSocket bluetoothSocket = null;
            mSocketType = secure ? "Secure" : "Insecure";
            try {
                if (secure) {
                    bluetoothSocket = bluetoothDevice.createRfcommSocketToServiceRecord(my_uuid_secure);
                } else {
                    bluetoothSocket = bluetoothDevice.createInsecureRfcommSocketToServiceRecord(my_uuid_insecure);
                }
            } catch (Exception e) {
                BleLog.e(TAG, "Socket Type: " + mSocketType + "create() failed: " + e.getMessage());
            }
            mmSocket = bluetoothSocket;
        }

        @Override
        public void run() {
            setName("ConnectThread" + mSocketType);
            try {
                sendStateMessage(3);
                // Blocks until connected or failed. cancel closing the socket from another thread
                // makes it throw.
                mmSocket.connect();
            } catch (Exception e) {
                try {
                    mmSocket.close();
                } catch (Exception e2) {
                    BleLog.e(TAG, "unable to close(): " + mSocketType + " socket during connection failure: " + e2.getMessage());
                }
                connectionFailed();
                return;
            }
            synchronized (BluetoothClientService.this) {
                // This must be cleared first, because connected cancels whatever mConnectThread
                // holds, and cancelling this thread would close the very socket being handed over.
                mConnectThread = null;
            }
            connected(mmSocket, mSocketType);
        }

        public void cancel() {
            try {
                mmSocket.close();
            } catch (Exception e) {
                BleLog.e(TAG, "close() of connect " + mSocketType + " socket failed: " + e.getMessage());
            }

        }
    }

    /**
     * If getting either stream fails, that stream stays null, and the first read throws, which
     * sends the thread into connectionLost.
     */
    private class ConnectedThread extends Thread {
        private final BluetoothSocket mmSocket;
        private final InputStream mmInStream;
        private final OutputStream mmOutStream;

        public ConnectedThread(BluetoothSocket socket, String socketType) {
            BleLog.e(TAG, "create ConnectedThread: " + socketType);

            mmSocket = socket;
            InputStream in = null;
            OutputStream out = null;

            try {
                in = socket.getInputStream();
                out = socket.getOutputStream();
            } catch (IOException e) {
                BleLog.e(TAG, "temp sockets not created: " + e.getMessage());
            }
            mmInStream = in;
            mmOutStream = out;
        }

        @Override
        public void run() {
            BleLog.e(TAG, "BEGIN mConnectedThread");
            setName("ConnectedThread");
            byte[] buffer = new byte[1024];
            int bytes;
            while (true) {
                try {
                    // Blocks until data arrives; each message gets its own copy of the bytes read.
                    bytes = mmInStream.read(buffer);
                    // Each read yields at most 1024 bytes. A 12-byte read sends arg1 12 with a
                    // 12-byte array, and a -1 end-of-stream result sends arg1 -1 with an empty
                    // array without throwing.
                    mHandler.obtainMessage(BluetoothClientService.sMESSAGE_STATE_READ, bytes, -1, java.util.Arrays.copyOf(buffer, Math.max(bytes, 0))).sendToTarget();
                } catch (Exception e) {
                    BleLog.e(TAG, "disconnected: " + e.getMessage());
                    // A read error on the current link leads into the reconnect cycle; a reader
                    // closed by cancel() has been replaced or stopped, and is ignored there.
                    connectionLost();
                    break;
                }
            }
        }

        /**
         * A failed write is only logged and leaves the state unchanged. Message 16 carries the
         * caller's own array.
         */
        public void write(byte[] outBuffer) {
            try {
                mmOutStream.write(outBuffer);
                mHandler.obtainMessage(BluetoothClientService.sMESSAGE_STATE_WRITE, -1, -1, outBuffer).sendToTarget();
            } catch (Exception e) {
                BleLog.e(TAG, "Exception during write: " + e.getMessage());
            }
        }

        /**
         * Closing the socket also unblocks the read in run, which then exits through
         * connectionLost.
         */
        public void cancel() {
            try {
                mmSocket.close();
            } catch (Exception e) {
                BleLog.e(TAG, "close() of connect socket failed: " + e.getMessage());
            }
        }
    }
}
