/*
 * Wraps one FastBle connection to a single device address and drives it through an integer state
 * that decides whether reading and writing are allowed. connect starts the link. The GATT callback
 * enables notifications on success and calls connect again after an unexpected failure or drop.
 * Notify success (state 9) unpauses the object. Incoming notifications pass through the format
 * hooks to parserReceiverData, whose byte[] overload pushes unsigned bytes into a blocking queue
 * that a reader drains with getData. disConnected and release set a flag that stops the automatic
 * reconnects, and they pause all traffic.
 */
package com.brivevia.devices.bt4;

import android.app.Activity;
import android.bluetooth.BluetoothGatt;
import android.text.TextUtils;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;

import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.concurrent.LinkedBlockingQueue;

public class BLEDevice {
    /**
     * True whenever the state is anything but 9; add, getData and toWrite all do nothing while it
     * is set.
     */
    protected boolean mPause;
    protected boolean mStop;
    protected String TAG = "BLEDevice";
    /**
     * Holds each received byte as a value from 0 to 255; it is cleared on connect, on notify
     * success and on release, so bytes from an earlier session are not read.
     */
    private LinkedBlockingQueue<Integer> mBufferQueue = new LinkedBlockingQueue<>();
    /**
     * Set by disConnected and cleared by connect; while it is true the callbacks do not reconnect,
     * and a late connect success is torn down at once.
     */
    private boolean disConnected = false;
    protected BleDevice mBleDevice;
    // 状态码: 1 断开, 2 已连接, 3 连接中, 4 重连中, 9 通知成功, 16 通知失败, 17 连接断开
    protected int mDeviceConnectState = 1;
    private String mBtAddress;

    protected Activity mActivity;
    protected Thread mDataThread;
    protected boolean mReceivedData;

    /**
     * Static, so only the first instance created in the process configures the shared BleManager.
     */
    private static boolean sIsInit;

    private synchronized void initBLE() {
        BleManager.getInstance().init(mActivity.getApplication());
        // BleManager is a singleton, so these timeouts apply to every instance's connections.
        BleManager.getInstance().setConnectOverTime(10000)
                .setOperateTimeout(5000);
        BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder()
                .setScanTimeOut(0)              // 扫描超时时间
                .build();
        BleManager.getInstance().initScanRule(scanRuleConfig);
    }

    public BLEDevice(Activity activity) {
        TAG = getClass().getSimpleName();

        mPause = true;
        mStop = true;
        mActivity = activity;

        if (!sIsInit) {
            sIsInit = true;
            initBLE();
        }

    }

    public synchronized void connect(String address) {
        // A new attempt starts only from state 1 or after a user disconnect. Calls made while
        // connecting, while connected or after an unexpected drop (17) are ignored; after a drop,
        // onDisConnected does the reconnect.
        if (mDeviceConnectState == 1 || disConnected) {
            connectDeviceState(3);
            disConnected = false;
            mBtAddress = address;
            if (mBufferQueue != null)
                mBufferQueue.clear();

            BleManager.getInstance().connect(address, mBleGattCallback);
        }

    }

    private BleGattCallback mBleGattCallback = new BleGattCallback() {
        @Override
        public void onStartConnect() {
            BleLog.e(TAG, String.format("******************onStartConnect: %s ******************", mBtAddress));
            connectDeviceState(3);
        }

        @Override
        public void onConnectFail(BleDevice bleDevice, BleException exception) {
            BleLog.e(TAG, String.format("******************onConnectFail******************"));
            // Retries only while the attempt is still marked 3 and the user has not disconnected,
            // with 4 marking the retry; any other case settles on 1 so that connect can be called
            // again.
            if (!disConnected && mDeviceConnectState == 3) {
                connectDeviceState(4);
                BleManager.getInstance().connect(mBtAddress, mBleGattCallback);
            } else {
                connectDeviceState(1);
            }
        }

        @Override
        public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
            BleLog.e(TAG, String.format("******************onConnectSuccess:%s %s ******************", gatt.getDevice().getName(), bleDevice.getMac()));
            // A user disconnect can arrive while the connection is in progress, so the fresh link
            // is dropped instead of kept.
            if (disConnected)
                BleManager.getInstance().disconnect(bleDevice);
            else {
                mBleDevice = bleDevice;
                connectDeviceState(2);
                // The state stays 2 until this subscription reports back: success moves it to 9
                // and unpauses, and failure moves it to 16.
                BleManager.getInstance().notify(
                        mBleDevice
                        , returnUUID_SERVICE()
                        , returnUUID_NOTIFY_CCHARACTERISTIC()
                        , mBleNotifyCallback
                );
            }
        }

        @Override
        public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
            BleLog.e(TAG, "******************onDisConnected******************");
            // Pauses traffic; because the state becomes 17 and not 1, a later connect call is
            // ignored unless disConnected was called first.
            connectDeviceState(17);

            if (!disConnected) //异常断开自动连接
                BleManager.getInstance().connect(mBtAddress, mBleGattCallback);
        }

    };

    protected BleNotifyCallback mBleNotifyCallback = new BleNotifyCallback() {
        @Override
        public void onNotifySuccess() {
            connectDeviceState(9);
        }

        @Override
        public void onNotifyFailure(BleException exception) {
            BleLog.e(TAG, "onNotifyFailure: " + exception.getDescription());
            connectDeviceState(16);
        }

        @Override
        public void onCharacteristicChanged(byte[] data) {
            mReceivedData = true;
            // With the base hooks (hex true, ASCII false), data arrives as a hex string at
            // parserReceiverData(String), which is empty here, so nothing is queued unless a
            // subclass overrides a hook or that method.
            if (returnHexData()) {
                if (!returnIsParserDataWithASCII())
                    parserReceiverData(HexUtil.formatHexString(data, returnParserDataIsAddSpace()));
                else
                    parserReceiverData(new String(data));
            } else
                parserReceiverData(data);
        }
    };

    private BleWriteCallback mBleWriteCallback = new BleWriteCallback() {
        @Override
        public void onWriteSuccess(int current, int total, byte[] justWrite) {

        }

        @Override
        public void onWriteFailure(BleException exception) {
            BleLog.e(TAG, "onWriteFailure： " + exception.getDescription());
        }
    };

    public void disConnected() {
        // The flag is set before the disconnect request so that the resulting onDisConnected does
        // not reconnect.
        disConnected = true;
        mReceivedData = false;
        mPause = true;
        connectDeviceState(1);
        if (mBleDevice != null || mBtAddress != null) {
            BleManager.getInstance().stopNotify(mBleDevice
                    , returnUUID_SERVICE()
                    , returnUUID_NOTIFY_CCHARACTERISTIC());
            BleManager.getInstance().disconnect(mBleDevice);
        }
        mBleDevice = null;
        mBtAddress = null;
    }

    public void release() {
        mStop = true;
        mPause = true;
        disConnected();
        if (mBufferQueue != null)
            mBufferQueue.clear();

        // Interrupting the reader wakes it from a blocking take in getData, which then returns 0.
        if (mDataThread != null)
            mDataThread.interrupt();

    }

    public void toWrite(byte[] data) {
        if (mBleDevice == null || data == null) return;
        // Writes go out only once notifications are active and the object is not paused.
        if (mDeviceConnectState != 9 || mPause) return;

        BleManager.getInstance().write(mBleDevice
                , returnUUID_SERVICE()
                , returnUUID_WRITE_CHARACTERISTIC()
                , data
                , mBleWriteCallback);
    }

    protected void toWrite(String data) {
        if (TextUtils.isEmpty(data)) return;
        toWrite(data.getBytes());
    }

    public void connectDeviceState(int state) {
        // Entering 9 empties the queue and unpauses; every other state pauses and clears
        // mReceivedData, so the buffer only ever holds bytes from the current notify session.
        if (state == 9) {
            if (mBufferQueue != null) mBufferQueue.clear();
            mPause = false;
        } else {
            mPause = true;
            mReceivedData = false;
        }
        mDeviceConnectState = state;
    }

    protected void add(byte[] array) {
        if (mPause) return;

        // put on this unbounded queue does not block; an exception for one byte is swallowed and
        // the loop moves on to the next byte.
        for (byte b : array) {
            try {
                mBufferQueue.put(toUnsignedInt(b));
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Blocks until a byte is queued. It returns 0 when paused or when interrupted, so a 0 can be
     * real data or no data.
     */
    protected int getData() {
        int ret = 0;
        if (mPause) return ret;
        try {
            ret = mBufferQueue.take();
        } catch (Exception ignored) {
        }
        return ret;
    }

    protected int getBufferQueueSize() {
        return mBufferQueue.size();
    }

    /**
     * Rounds to exactly digitC fraction digits using the default locale's separators and grouping.
     * For example, 1.25 with 1 digit gives "1.3" half up and "1.2" with floor, and -1.25 floors to
     * "-1.3".
     */
    public static String stringDoubleValueWithModeAndDigit(double doubleValue, boolean isHalfUp, int digitC) {
        NumberFormat format = NumberFormat.getInstance();
        if (isHalfUp)
            format.setRoundingMode(RoundingMode.HALF_UP);
        else
            format.setRoundingMode(RoundingMode.FLOOR);
        format.setMinimumFractionDigits(digitC);
        format.setMaximumFractionDigits(digitC);
        return format.format(doubleValue);
    }

    public void parserReceiverData(byte[] array) {
        add(array);
    }

    public void parserReceiverData(String string) {
    }


    //无符号转换
    private int toUnsignedInt(byte data) {
        // Masks off sign extension, so byte -1 becomes 255 and -128 becomes 128.
        return data & 0xFF;
    }

    public boolean returnHexData() {
        return true;
    }

    public boolean returnIsParserDataWithASCII() {
        return false;
    }

    public boolean returnParserDataIsAddSpace() {
        return false;
    }

    /**
     * The notify, stopNotify and write calls all take their UUIDs from these three methods, so
     * overriding them selects the service and characteristics used.
     */
    public String returnUUID_SERVICE() {
        return "";
    }

    public String returnUUID_WRITE_CHARACTERISTIC() {
        return "";
    }

    public String returnUUID_NOTIFY_CCHARACTERISTIC() {
        return "";
    }

}
