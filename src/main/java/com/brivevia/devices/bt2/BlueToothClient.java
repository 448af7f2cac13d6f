/*
 * Bridges a classic Bluetooth link to a consumer that pulls incoming bytes one at a time. A
 * main-looper handler takes state and read messages from BluetoothClientService. State 2 opens the
 * byte gate and calls the no-argument sendDataMessage hook, other states close it, and state 4
 * redials the stored address. Received bytes become unsigned ints in a 256-slot queue, which
 * getData drains with a blocking take.
 */
package com.brivevia.devices.bt2;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.brivevia.devices.bt4.BleLog;

import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;

public class BlueToothClient {
    private static final String TAG = "BlueToothClient";

    protected BluetoothClientService mBluetoothClientService;

    protected boolean mSecure;
    protected StringBuffer sb = new StringBuffer("");
    protected String mBT_Address = null;
    protected Thread mDataThread;
    /**
     * When the queue is full, put in add blocks the main-looper thread until getData takes a
     * value.
     */
    private LinkedBlockingQueue<Integer> mBufferQueue = new LinkedBlockingQueue<>(256);

    @SuppressLint("HandlerLeak")
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BluetoothClientService.sMESSAGE_STATE_CHANGE:
                    // 1: disconnected, 2: connected, 3: connecting, 4: reconnect requested
                    switch (msg.arg1) {
                        case 2:
                            allDeviceState(2);
                            sendDataMessage();
                            break;
                        case 1:
                            allDeviceState(1);
                            break;
                        case 3:
                            allDeviceState(3);
                            break;
                        case 4:
                            // Both connect overloads store mBT_Address, so the last requested
                            // device is retried here.
                            if (mBluetoothClientService != null && mBT_Address != null) {
                                allDeviceState(4);
                                sb.setLength(0);
                                mBluetoothClientService.connect(mBT_Address, mSecure);
                            }
                            break;
                    }
                    break;
                case BluetoothClientService.sMESSAGE_STATE_WRITE:
                    break;
                case BluetoothClientService.sMESSAGE_STATE_READ:
                    //收到包数据
                    byte readBuff[] = (byte[]) msg.obj;
                    // arg1 is the count returned by the stream read, and readBuff was copied to
                    // max(count, 0) bytes, so a count of -1 gives no loop passes in add.
                    receiverData(readBuff, msg.arg1);
                    break;
            }
        }
    };
    /**
     * Both flags start true, so no bytes are queued before the first state 2 arrives.
     */
    protected boolean mPause = true;
    protected boolean mStop = true;

    protected UUID getUuId() {
        return null;
    }

    /**
     * While paused, every byte of the packet is dropped. An interrupted put skips only that byte
     * and goes on with the next.
     */
    private void add(byte[] pBuffer, int pSize) {
        if (mPause)
            return;
        for (int idx = 0; idx < pSize; idx++) {
            try {
                mBufferQueue.put(toUnsignedInt(pBuffer[idx]));
            } catch (Exception e) {
            }
        }
    }
    /**
     * Returns 0 when paused or when take is interrupted, so a 0 can be a real zero byte or no
     * data. A take already blocking keeps waiting even if mPause turns true.
     */
    protected int getData() {
        if (mPause)
            return 0;
        try {
            return mBufferQueue.take();
        } catch (Exception e) {
        }
        return 0;
    }
    /**
     * The formatter uses the default locale, so the separators follow it. For example, 2.5 with
     * HALF_EVEN and 0 digits gives "2", and 1.005 with 3 digits gives "1.005".
     */
    protected String stringDoubleValueWithModeAndDigit(double pData, RoundingMode pRoundMode, int pDigit) {
        NumberFormat formatter = NumberFormat.getInstance();
        formatter.setRoundingMode(pRoundMode);
        formatter.setMinimumFractionDigits(pDigit);
        formatter.setMaximumFractionDigits(pDigit);
        return formatter.format(pData);
    }

    public void stop() {
        mPause = true;
        if(mBufferQueue!=null){
            mBufferQueue.clear();
        }
        if (mBluetoothClientService != null) {
            mBluetoothClientService.stop();
            // Dropping the service makes the next toConnectDevice build a fresh one around the
            // current mHandler.
            mBluetoothClientService = null;
        }
    }

    public void release() {
        sb.setLength(0);
        sb = null;
        mPause = true;
        mStop = true;
        if (mDataThread != null) {
            // Interrupting wakes a getData blocked in take, which then returns 0.
            mDataThread.interrupt();
        }
        if (mBufferQueue != null) {
            mBufferQueue.clear();
        }
        mHandler = null;
        mBT_Address = null;
    }

    public void stopAndRelease() {
        BleLog.e(TAG, "stopAndRelease");
        release();
        // release clears only this class's handler field. The service's stop is what drops the
        // service's own reference to that handler.
        stop();
    }

    /**
     * Records the address and secure flag, so a later reconnect request targets this device.
     */
    public void toConnectDevice(BluetoothDevice device, boolean secure) {
        if (mBluetoothClientService == null) {
            // The service is built lazily and reused across connects. It captures mHandler as it
            // is at this moment.
            mBluetoothClientService = new BluetoothClientService(getUuId(), mHandler);
        }

        if (mBufferQueue != null) {
            mBufferQueue.clear();
        }
        sb.setLength(0);
        mBT_Address = device.getAddress();
        mSecure = secure;
        // The service first reports state 1, and its ConnectThread then reports state 3, so the
        // gate is closed until state 2 arrives.
        mBluetoothClientService.connect(device, secure);
    }

    public void toConnectDevice(String deviceAddress, boolean secure) {
        if (mBluetoothClientService == null) {
            mBluetoothClientService = new BluetoothClientService(getUuId(), mHandler);
        }
        sb.setLength(0);
        if (mBufferQueue != null) {
            mBufferQueue.clear();
        }
        mBT_Address = deviceAddress;
        mSecure = secure;
        mBluetoothClientService.connect(deviceAddress, secure);
    }

    protected void sendDataMessage(String data) {
        if (TextUtils.isEmpty(data)) {
            BleLog.e(TAG, "TextUtils.isEmpty(data)");
            return;
        }
        sendDataMessage(data.getBytes());
    }

    protected void sendDataMessage(byte[] data) {
        // Writes are dropped here when no service exists. The service also drops them while its
        // state is 1 or before a reader thread exists.
        if (mBluetoothClientService == null || data == null || data.length <= 0) {
            BleLog.e(TAG, "mBluetoothClientService == null || data == null || data.length <= 0");
            return;
        }
        mBluetoothClientService.write(data);
    }

    /**
     * Runs on the main thread each time state 2 arrives, right after the gate opens. It does
     * nothing here.
     */
    protected void sendDataMessage() {

    }

    protected void receiverData(byte[] readBuff, int length) {
        add(readBuff, length);
    }

    private int toUnsignedInt(byte pByte) {
        return (pByte & 0xFF);
    }

    protected void allDeviceState(int state) {
        // data is only collected while connected (state 2)
        if (state == 2) {
            // State 4 also lands in the else branch, so the gate stays closed through a reconnect.
            mPause = false;
        } else {
            mPause = true;
        }
    }
}
