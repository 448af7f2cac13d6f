/*
 * Reads values from a USB serial device through the usbserial driver library. Creating the object
 * registers a receiver for permission, attach and detach broadcasts. connect() then polls for a
 * driver whose device has the set product id, and either requests permission or opens the port
 * directly; a granted permission also leads to openDevice. openDevice retries on a timer until the
 * port opens at 600 baud. It then starts a SerialInputOutputManager, whose listener cuts the
 * incoming bytes into 14-character hex frames that startFindAndParserData turns into one-decimal
 * values. After disConnected shuts down the executor and clears the context, this instance cannot
 * connect again.
 */
package com.brivevia.devices.twj;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.SystemClock;
import android.util.Log;

import com.brivevia.devices.bt4.BleLog;
import com.brivevia.devices.bt4.HexUtil;
import com.brivevia.devices.usbserial.driver.UsbSerialDriver;
import com.brivevia.devices.usbserial.driver.UsbSerialPort;
import com.brivevia.devices.usbserial.driver.UsbSerialProber;
import com.brivevia.devices.usbserial.util.SerialInputOutputManager;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DT8836_Device_USB {
    private static final String TAG = "家测宝：DT8836_Device_USB";
    /**
     * Only a driver whose device reports this product id is taken. Both the search loop and the
     * attach broadcast compare against it.
     */
    private int sDeviceProductId = 0x2303;
    /**
     * The same action is used in the permission PendingIntent and in the receiver filter, so the
     * grant result comes back to mUsbReceiver.
     */
    private static String ACTION_DEVICE_PERMISSION = "com.leadron.app.x8x11.devices.usb.USB_PERMISSION";
    private Activity mContext;
    private UsbManager mUsbManager;
    private UsbSerialPort mUsbSerialPort;
    private UsbDeviceConnection connection;
    private PendingIntent mPendingIntent;
    private SerialInputOutputManager mSerialIoManager;
    private Timer mTimer;
    private IDT8836_Device_USB_CallBack mIDT8836_Device_USB_CallBack;
    /**
     * Its callbacks run on the executor thread that runs the SerialInputOutputManager, not on the
     * UI thread.
     */
    private final SerialInputOutputManager.Listener mListener = new SerialInputOutputManager.Listener() {
        @Override
        public void onRunError(Exception e) {
            BleLog.e(TAG, e.getMessage());
        }

        @Override
        public void onNewData(byte[] data, int len) {
            // Bytes are stored as hex without spaces, two characters per byte; each complete
            // 14-character frame is taken from the front of the buffer, which disConnected also empties.
            synchronized (mStringBuilder) {
                mStringBuilder.append(HexUtil.formatHexString(data, len, false));
                while (mStringBuilder.length() >= 14) {
                    startFindAndParserData(mStringBuilder.substring(0, 14));
                    mStringBuilder.delete(0, 14);
                }
            }
        }
    };

    public DT8836_Device_USB(Activity context, IDT8836_Device_USB_CallBack callBack) {
        mContext = context;
        mIDT8836_Device_USB_CallBack = callBack;
        init();
    }

    public interface IDT8836_Device_USB_CallBack {
        void value(String value);
        void allDeviceState(int deviceState);
    }

    private StringBuilder mStringBuilder = new StringBuilder("");

    private void startFindAndParserData(final String result) {
        //0 1 2 3 4 5 6 7 8 9 10 11 12 13
        if (14 == result.length()) {
            // Characters 6–9 hold bytes 3 and 4, and they are swapped so byte 4 is the high byte.
            // For example, "A50E" becomes "0EA5" = 3749, which is 37.49, truncated to 37.4.
            String data = result.substring(8, 10) + result.substring(6, 8);
            final float v = BigDecimal.valueOf(Integer.valueOf(data, 16), 2).setScale(1, RoundingMode.DOWN).floatValue();
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mIDT8836_Device_USB_CallBack.value(String.valueOf(v));
                }
            });
        }

    }

    /**
     * This flag is shared by the search thread, disConnected and the attach broadcast. It is false
     * once a device is found or after a disconnect, and only then can an attach start a new
     * search.
     */
    private boolean isRunning = true;

    private void init() {
        mUsbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
        mIDT8836_Device_USB_CallBack.allDeviceState(1);
        registerBroadcastReceiver();
    }

    public void connect() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The flag is set to true here, on the new thread, so a loop that was stopped
                // before can run again.
                isRunning = true;
                while (isRunning) {
                    BleLog.e(TAG, "正在搜索DT8836, 请插入USB线...");
                    mIDT8836_Device_USB_CallBack.allDeviceState(1);
                    final List<UsbSerialDriver> drivers =
                            UsbSerialProber.getDefaultProber().findAllDrivers(mUsbManager);
                    if (drivers != null && drivers.size() > 0) {
                        for (final UsbSerialDriver driver : drivers) {
                            final UsbDevice device = driver.getDevice();
                            if (sDeviceProductId == device.getProductId()){
                                BleLog.e(TAG, "正在与DT8836连接...");
                                mIDT8836_Device_USB_CallBack.allDeviceState(1);
                                isRunning = false;
                                // Any port from an earlier match is closed, and its IO manager
                                // stopped, before the field is replaced.
                                if (mUsbSerialPort != null) {
                                    stopIoManager();
                                    try {
                                        mUsbSerialPort.close();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                // Only the first port of the matching driver is used.
                                mUsbSerialPort = driver.getPorts().get(0);
                                // Without permission, the request's result comes back as
                                // ACTION_DEVICE_PERMISSION, and openDevice is then called from
                                // mUsbReceiver.
                                if (!mUsbManager.hasPermission(device)){
                                    mUsbManager.requestPermission(device,mPendingIntent);
                                }else{
                                    openDevice();
                                }

                                // The thread ends after the first match. A later search needs
                                // connect() again.
                                return;
                            }
                        }
                    }
                    // If no matching driver is found, each pass waits 4 s before scanning again.
                    SystemClock.sleep(4000);
                }
            }
        }).start();
    }

    public void disConnected(){
        isRunning = false;
        // The lock is the same one the listener uses, so a half-appended frame cannot survive the
        // reset.
        synchronized (mStringBuilder) { mStringBuilder.setLength(0); }
        try {
            if (mUsbSerialPort != null){
                mUsbSerialPort.close();
                mUsbSerialPort = null;
            }

        }catch (Exception e){
            e.printStackTrace();
        }
        if (mTimer != null){
            mTimer.cancel();
            mTimer = null;
        }
        stopIoManager();
        // A shut-down executor refuses new tasks, and mContext is cleared below, so this object is
        // not reused after this call.
        mExecutor.shutdown();
        unRegisterBroadcastReceiver();
        mContext = null;
    }

    private void openDevice() {
        //连接中
        mIDT8836_Device_USB_CallBack.allDeviceState(3);
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        // The task runs at once and then every 5000 ms. A null connection or a failed open leaves
        // the timer running, so the next run tries again. Success cancels the timer from inside
        // its own task.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                BleLog.e(TAG, "打开设备....");
                connection = mUsbManager.openDevice(mUsbSerialPort.getDriver().getDevice());
                if (connection == null) {
                    BleLog.e(TAG, "打开设备失败, 请查看设备是否开机?");
                    mIDT8836_Device_USB_CallBack.allDeviceState(1);
                } else {
                    try {
                        mUsbSerialPort.open(connection);
                        // 600 baud, 8 data bits, 1 stop bit and no parity. The device's frames
                        // only parse correctly at these settings.
                        mUsbSerialPort.setParameters(600, 8, UsbSerialPort.STOPBITS_1, UsbSerialPort.PARITY_NONE);
                        mTimer.cancel();
                        mIDT8836_Device_USB_CallBack.allDeviceState(2);
                        onDeviceStateChange();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // After a failure, both the port and the connection are closed, so the
                        // next timer run starts from a fresh openDevice call.
                        try {
                            mUsbSerialPort.close();
                        } catch (Exception ignored) {
                        }
                        connection.close();
                        BleLog.e(TAG, "打开设备失败, 请查看设备是否开机?");
                    }
                }
            }
        }, 0, 5000);
    }

    /**
     * Restarts the serial IO manager on the opened port.
     */
    private void onDeviceStateChange() {
        // Stopping first means at most one manager reads the port at a time.
        stopIoManager();
        startIoManager();
    }

    private void stopIoManager() {
        if (null != mSerialIoManager) {
            BleLog.e(TAG, "Stopping io manager ..");
            mSerialIoManager.stop();
            mSerialIoManager = null;
        }
    }

    private void startIoManager() {
        if (null != mUsbSerialPort) {
            BleLog.e(TAG, "Starting io manager ..");
            mSerialIoManager = new SerialInputOutputManager(mUsbSerialPort, mListener);
            // The executor has a single thread, and the manager's read loop takes it for as long
            // as it runs.
            mExecutor.submit(mSerialIoManager);
            BleLog.e(TAG, "与设备DT8836连接成功...");
        }
    }

    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    private void registerBroadcastReceiver() {
        mPendingIntent = PendingIntent.getBroadcast(mContext, 0, new Intent(
                ACTION_DEVICE_PERMISSION), 0);
        IntentFilter filter = new IntentFilter(ACTION_DEVICE_PERMISSION);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        mContext.registerReceiver(mUsbReceiver, filter);
    }

    private void unRegisterBroadcastReceiver(){
        mContext.unregisterReceiver(mUsbReceiver);
    }

    private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.e(TAG, "BroadcastReceiver action: " + action);
            UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            // When permission is refused, state 1 is reported and the request is made again, so
            // the user is asked until they grant it.
            if (ACTION_DEVICE_PERMISSION.equals(action)){
                if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)){
                    if (device != null){
                        openDevice();
                    }
                }else{
                    mIDT8836_Device_USB_CallBack.allDeviceState(1);
                    mUsbManager.requestPermission(device,mPendingIntent);
                }
            }else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)){
                BleLog.e(TAG, "USB device is Attached: ");
                // An attach of a device with the product id starts a search only when no search
                // loop is running.
                if (!isRunning && device != null && sDeviceProductId == device.getProductId()){
                    connect();
                }
            }else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)){
                // A detach only reports state 1. The port, timer and IO manager stay as they are
                // until disConnected.
                mIDT8836_Device_USB_CallBack.allDeviceState(1);
                BleLog.e(TAG, "USB device is Detached: ");
            }
        }
    };
}
