/*
 * Manages one FastBle connection to a device address, with an optional automatic reconnect.
 * connect always starts a new attempt. The GATT callback enables notifications on success and,
 * when mAutoConnect is set and no user disconnect is pending, calls connect again after a failure
 * or drop. Only notify success (state 9) unpauses, which lets incoming bytes flow through the
 * format hooks into a blocking queue read by getData and allows writes. No state number is stored;
 * the pause flag alone records whether traffic is allowed.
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

public class BLEDeviceNow {
    protected boolean mPause;
    protected boolean mStop;
    protected String TAG = "BLEDeviceNow";
    /**
     * Holds received bytes as values from 0 to 255; it is cleared on notify success and on
     * release.
     */
    private LinkedBlockingQueue<Integer> mBufferQueue = new LinkedBlockingQueue<>();
    private boolean mDisConnected = false;// 是否不允许连接
    /**
     * When false, a failure or drop leaves the object paused until connect is called again.
     */
    private boolean mAutoConnect = true;// 是否自动重连
    protected BleDevice mBleDevice;
    /**
     * Reused by every automatic reconnect and cleared by disConnected.
     */
    protected String mBtAddress;

    protected Activity mActivity;
    protected Thread mDataThread;
    protected boolean mReceivedData;

    /**
     * Static and shared by all instances, so only the first constructor call configures the
     * BleManager singleton.
     */
    private static volatile boolean sInit;

    public BLEDeviceNow(Activity activity) {
        TAG = getClass().getSimpleName();

        mPause = true;
        mStop = true;
        mActivity = activity;

        synchronized (this) {
            if (!sInit) {
                sInit = true;
                initBLE(mActivity);
            }
        }
    }

    private synchronized void initBLE(Activity activity) {
        BleManager.getInstance().init(activity.getApplication());
        BleManager.getInstance().setConnectOverTime(15000)
                .setOperateTimeout(5000);
        BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder()
                .setScanTimeOut(0)              // 扫描超时时间
                .build();
        BleManager.getInstance().initScanRule(scanRuleConfig);
    }

    public void setAutoConnect(boolean autoConnect) {
        mAutoConnect = autoConnect;
    }

    /**
     * There is no state check, so each call issues a new connect to the given address and clears
     * the user disconnect flag. This includes the reconnects made from the callbacks.
     */
    public synchronized void connect(String address) {
        connectDeviceState(3);
        mDisConnected = false;
        mBtAddress = address;
        BleManager.getInstance().connect(mBtAddress, mBleGattCallback);
    }

    private BleDevice buildBleDevice(String address) {
        return new BleDevice(BleManager.getInstance().getBluetoothAdapter().getRemoteDevice(address), 0, null, 0);
    }

    private BleGattCallback mBleGattCallback = new BleGattCallback() {
        @Override
        public void onStartConnect() {
            BleLog.e(TAG, String.format("****onStartConnect: %s ****", mBtAddress));
            connectDeviceState(3);
        }

        @Override
        public void onConnectFail(BleDevice bleDevice, BleException exception) {
            BleLog.e(TAG, String.format("***onConnectFail: %s ****", exception.getDescription()));
            // With auto reconnect on, this goes straight back into connect, which sets the state
            // to 3 again, so retries continue until a connect succeeds or the user disconnects.
            connectDeviceState(4);
            if (mAutoConnect && !mDisConnected)
                connect(mBtAddress);
        }

        @Override
        public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
            BleLog.e(TAG, String.format("****onConnectSuccess:%s %s ****", gatt.getDevice().getName(), bleDevice.getMac()));
            // A disconnect requested during the attempt takes precedence: the new link is dropped
            // and notifications are never enabled.
            if (mDisConnected) {
                BleManager.getInstance().mx_disconnect(bleDevice);
                return;
            }
            mBleDevice = bleDevice;
            connectDeviceState(2);
            // The object stays paused until this subscription succeeds (9); a failure leaves it
            // paused (16).
            BleManager.getInstance().notify(
                    mBleDevice
                    , returnUUID_SERVICE()
                    , returnUUID_NOTIFY_CCHARACTERISTIC()
                    , mBleNotifyCallback
            );
        }

        @Override
        public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
            BleLog.e(TAG, "****onDisConnected****: " + isActiveDisConnected);
            connectDeviceState(17);
            // isActiveDisConnected is only logged; whether to reconnect depends only on
            // mAutoConnect and mDisConnected.
            if (mAutoConnect && !mDisConnected) //异常断开自动连接
                connect(mBtAddress);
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
            // parserReceiverData(String), which is empty here, so nothing reaches the queue unless
            // a subclass overrides a hook or that method.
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
        mReceivedData = false;
        mPause = true;
        // Set before the disconnect request so that the callbacks it triggers do not reconnect.
        mDisConnected = true;
        // Without a connected device, for example while still connecting, only the flags change; a
        // connect success that arrives later is torn down in onConnectSuccess.
        if (mBleDevice != null) {
            BleManager.getInstance().stopNotify(mBleDevice
                    , returnUUID_SERVICE()
                    , returnUUID_NOTIFY_CCHARACTERISTIC());
            BleManager.getInstance().mx_disconnect(mBleDevice);
        }
        if (mAutoConnect) connectDeviceState(17);
        mBleDevice = null;
        mBtAddress = null;
    }

    public void release() {
        mStop = true;
        mPause = true;
        disConnected();
        if (mBufferQueue != null)
            mBufferQueue.clear();

        // Interrupting wakes a reader blocked in getData, which then returns 0.
        if (mDataThread != null)
            mDataThread.interrupt();

    }

    public void toWrite(byte[] data) {
        // mPause is false only from notify success until the next state change, so writes go out
        // only on a subscribed link.
        if (mBleDevice == null || data == null || mPause) return;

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

    // 状态 9 为通知成功，此时才接收数据
    public void connectDeviceState(int state) {
        // Entering 9 empties the queue and unpauses; every other value pauses and clears
        // mReceivedData.
        if (state == 9) {
            if (mBufferQueue != null) mBufferQueue.clear();
            mPause = false;
        } else {
            mPause = true;
            mReceivedData = false;
        }
    }

    protected void add(byte[] array) {
        if (mPause) return;

        // put on this unbounded queue does not block; an exception for one byte is swallowed and
        // the loop continues.
        for (byte b : array) {
            try {
                mBufferQueue.put(toUnsignedInt(b));
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Blocks until a byte is queued. It returns 0 when paused or interrupted, so a 0 can be real
     * data or no data.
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
     * Rounds to exactly digitC fraction digits in the default locale's format. For example, 1.25
     * with 1 digit gives "1.3" half up and "1.2" with floor, and -1.25 floors to "-1.3".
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
     * The notify, stopNotify and write calls read their UUIDs from these three methods, so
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
