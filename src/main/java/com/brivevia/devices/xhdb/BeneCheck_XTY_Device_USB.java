/*
 * Finds a USB serial device by product ID, opens it at 38400 baud 8N1 and turns its byte stream
 * into readings that a callback receives on the Activity's UI thread. connect() polls the attached
 * drivers on a background thread. A match either opens at once or waits for the permission
 * broadcast that mUsbReceiver handles, and openDevice() retries on a timer until the port opens. A
 * SerialInputOutputManager on a single-thread executor hands bytes to mListener, which appends
 * them as spaced hex text to mStringBuilder; a parser thread shares that buffer, cuts 20-byte
 * frames from it and converts them. Link state goes out through allDeviceState, and a detach or
 * disConnected() clears the buffer and stops the parser.
 */
package com.brivevia.devices.xhdb;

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

import com.brivevia.devices.bt4.BleLog;
import com.brivevia.devices.bt4.HexUtil;
import com.brivevia.devices.usbserial.driver.UsbSerialDriver;
import com.brivevia.devices.usbserial.driver.UsbSerialPort;
import com.brivevia.devices.usbserial.driver.UsbSerialProber;
import com.brivevia.devices.usbserial.util.SerialInputOutputManager;
import com.brivevia.devices.xty.BeneCheck_XTY_Devices_4;

import java.math.BigDecimal;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 功能：Benecheck
 */

public class BeneCheck_XTY_Device_USB {
    private static final String TAG = "BeneCheck_XTY_Device_USB";

    /**
     * Used both for the permission PendingIntent and for the receiver's IntentFilter, so the grant
     * result comes back to mUsbReceiver only while both use this same action string.
     */
    private static String ACTION_DEVICE_PERMISSION =
            "com.leadron.app.x8x11.devices.usb.USB_PERMISSION";
    //BeneCheck设备的ProductId
    private int sDeviceProductId = 0x2303;
    private Activity mContext;
    private UsbManager mUsbManager;
    private PendingIntent mPendingIntent;
    private UsbSerialPort mUsbSerialPort;
    private UsbDeviceConnection connection;

    /**
     * Benecheck设备的返回值类型
     */
    private int type_XT = 1;
    private int type_DGC = 2;
    private int type_NS = 3;
    private int type_XHDB = 4;

    /**
     * Drives the open retries in openDevice(): it fires at once and then every 5000 ms until the
     * port opens and the task cancels it.
     */
    private Timer mTimer;
    /**
     * The current reader of mUsbSerialPort; onDeviceStateChange() replaces it so only one is
     * active per open.
     */
    private SerialInputOutputManager mSerialIoManager;
    /**
     * Runs on the executor thread that reads the port, not on the UI thread.
     */
    private final SerialInputOutputManager.Listener mListener = new SerialInputOutputManager.Listener() {

        @Override
        public void onRunError(Exception e) {
            // A read error is only logged here; state is not reported and no reconnect is started.
            BleLog.e(TAG, e.getMessage());
        }

        @Override
        public void onNewData(final byte[] data, int len) {
            // Bytes are buffered as spaced hex text because the frame search and the token split
            // both expect that format; each byte is followed by a space, so 20 bytes fill the
            // 60-character window and two reads join with a space between them.
            String receiveString = HexUtil.formatHexString(data, len, true);
            // The parser thread reads and deletes from this buffer concurrently, so every access
            // to it locks the builder itself.
            synchronized (mStringBuilder) {
                mStringBuilder.append(receiveString).append(' ');
            }
            // The first chunk after connecting, or after a detach or disConnected() reset, starts
            // the parser thread; later chunks only append.
            if (!startScanFlag) {
                startFindAndParserData();
            }
        }

    };

    /**
     * Receives state codes from the worker and timer threads and readings on the UI thread.
     */
    private IBeneCheck_XTY_Device_USB_CallBack mIBeneCheck_XTY_Device_USB_CallBack;

    /**
     * 监听Benecheck数据
     */
    private StringBuilder mStringBuilder = new StringBuilder("");
    /**
     * True while the parser loop should keep running; clearing it ends the loop on its next pass.
     */
    private boolean startScanFlag = false;

    /**
     * The flag is set before the thread starts, so chunks that arrive during the 1500 ms warm-up
     * do not start a second parser.
     */
    private void startFindAndParserData() {
        startScanFlag = true;
        new Thread(new Runnable() {

            @Override
            public void run() {
                // The first scan waits so that several reads can accumulate; after that the buffer
                // is polled every 500 ms.
                SystemClock.sleep(1500);
                while (startScanFlag) {
                    String receiveData;
                    synchronized (mStringBuilder) {
                        // A snapshot is parsed while the listener keeps appending. Appending never
                        // shifts existing text, so indexes found in the snapshot stay valid for
                        // the deletes below.
                        receiveData = mStringBuilder.toString();
                    }
                    // Fewer than 60 characters cannot hold one frame, so the buffer is left
                    // untouched.
                    if (receiveData.length() >= 60) {
                        try {
                            // The window is 60 characters of spaced hex text, 20 bytes,
                            // starting at the "24 50 43 4c" marker. If the marker is missing or
                            // the frame is still incomplete, substring throws. Text before the
                            // marker is dropped first; without a marker only a possible partial
                            // marker is kept, and the next pass retries once more bytes have arrived.
                            int mStartPos = receiveData.indexOf("24 50 43 4c");
                            int mEndPos = mStartPos + 60;
                            synchronized (mStringBuilder) {
                                // Example with 70 characters and no marker: 70 - 11 + 1 = 60
                                // characters are dropped, which keeps the last 10, one fewer than
                                // the marker's 11. The substring at -1 then throws and the
                                // exception is caught below.
                                mStringBuilder.delete(0, mStartPos >= 0 ? mStartPos : receiveData.length() - "24 50 43 4c".length() + 1);
                            }
                            // If the snapshot ends before marker + 60, this throws after the
                            // prefix was removed, so the partial frame stays at the start of the
                            // buffer for the next pass.
                            String mRealData = receiveData.substring(mStartPos, mEndPos);
                            synchronized (mStringBuilder) {
                                // The buffer now starts at the marker, so deleting 60 characters
                                // removes exactly this frame.
                                mStringBuilder.delete(0, mEndPos - mStartPos);
                            }
                            mCur_Rec_Data = mRealData;
                            // Consecutive identical frames give a single callback. Detach and
                            // disConnected() reset mPre_Rec_Data, so the same reading is reported
                            // again after a reconnect.
                            if (!mCur_Rec_Data.equals(mPre_Rec_Data)) {
                                mPre_Rec_Data = mCur_Rec_Data;
                                startParserRecData(mCur_Rec_Data);
                            }
                        } catch (Exception e) {
                            // Any failure, including an unknown type or a bad hex value, is only
                            // printed and the loop keeps polling.
                            e.printStackTrace();
                        }
                    }
                    SystemClock.sleep(500);
                }
            }
        }).start();
    }

    /**
     * The last frame passed to the parser, or null before the first one and after a reset.
     */
    private String mPre_Rec_Data = null;
    private String mCur_Rec_Data = null;

    /**
     * Frames from the scanner are always 60 characters, which clears the length guard.
     * BeneCheck_XTY_Devices_4.returnDataType picks the branch, and -1 means nothing is reported.
     */
    private void startParserRecData(String readData) {
        if (readData.length() < 15) {
            return;
        }
        int i = BeneCheck_XTY_Devices_4.returnDataType(readData);

        if (i == -1) {
            return;
        } else if (i == BeneCheck_XTY_Devices_4.type_XT) {
            String substring = readData.substring(readData.indexOf("24 50 43 4c 41"));
            // A frame of 20 "xx " tokens ends in a space. split drops the trailing empty string
            // and leaves 20 tokens, so the value is token 18 followed by token 17: a 16-bit value
            // with its low byte first.
            String[] split = substring.split(" ");
            final String hexData = split[split.length - 2] + split[split.length - 3];
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Example: tokens 17 = "5a" and 18 = "00" give "005a" = 90, and 90 / 18.0 =
                    // 5.0 gives "5.0". The float's toString decides the final text, so trailing
                    // zeros after rounding are dropped.
                    mIBeneCheck_XTY_Device_USB_CallBack.onXt(String.valueOf(new BigDecimal(Integer.valueOf(hexData, 16) / 18.0).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue()));
                }
            });
        } else if (i == BeneCheck_XTY_Devices_4.type_DGC) {
            String substring = readData.substring(readData.indexOf("24 50 43 4c 61"));
            String[] split = substring.split(" ");
            final String hexData = split[split.length - 2] + split[split.length - 3];
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Example: "00c1" = 193, and 193 / 38.66 = 4.992 rounds half-up to "4.99".
                    mIBeneCheck_XTY_Device_USB_CallBack.onDgc(String.valueOf(new BigDecimal(Integer.valueOf(hexData, 16) / 38.66).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue()));
                }
            });
        } else if (i == BeneCheck_XTY_Devices_4.type_XHDB) {
            String substring = readData.substring(readData.indexOf("24 50 43 4c e1"));
            String[] split = substring.split(" ");
            final String hexData = split[split.length - 2] + split[split.length - 3];
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Example: "0050" = 80 gives 8.0 and is reported as "8.0"; 71 gives 7.1 and
                    // reports "Lo"; 110 gives 11.0 and reports "Hi".
                    double r = Integer.valueOf(hexData, 16) * 0.1;
                    if (r <7.2) {
                        mIBeneCheck_XTY_Device_USB_CallBack.onXhdb("Lo");
                    }else if (r>10.8) {
                        mIBeneCheck_XTY_Device_USB_CallBack.onXhdb("Hi");
                    }else {
                        mIBeneCheck_XTY_Device_USB_CallBack.onXhdb(String.valueOf(new BigDecimal(r).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue()));
                    }
                }
            });
        } else if (i == BeneCheck_XTY_Devices_4.type_NS) {
            String substring = readData.substring(readData.indexOf("24 50 43 4c 51"));
            String[] split = substring.split(" ");
            final String hexData = split[split.length - 2] + split[split.length - 3];
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 0.1f is widened to double, about 0.1000000015. Example: "01f4" = 500 gives
                    // 50.00000075 / 16.81 ≈ 2.9744, which rounds to "2.97".
                    mIBeneCheck_XTY_Device_USB_CallBack.onNs(String.valueOf(new BigDecimal(((double) Integer.valueOf(hexData, 16)) * 0.1f / 16.81).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue()));
                }
            });
        }
    }

    /**
     * Construction registers the USB receiver through init(); the search only starts when
     * connect() is called or a device is attached.
     */
    public BeneCheck_XTY_Device_USB(Activity activity, IBeneCheck_XTY_Device_USB_CallBack iBeneCheck_XTY_Device_USB_CallBack) {
        this.mContext = activity;
        this.mIBeneCheck_XTY_Device_USB_CallBack = iBeneCheck_XTY_Device_USB_CallBack;
        init();
    }

    /**
     * 初始化方法
     */
    public void init() {
        mUsbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
        // State 1 is the searching or not-connected state, reported again whenever the link is
        // lost.
        mIBeneCheck_XTY_Device_USB_CallBack.allDeviceState(1);
        registerBroadcastReceiver();
    }

    /**
     * True while connect()'s search loop runs; the attach handler checks it so that a second
     * search is not started.
     */
    private boolean isRunning = true;

    /**
     * 连接USB设备的方法
     */
    public void connect() {
        // Polls every 4000 ms on its own thread. The first driver whose device matches
        // sDeviceProductId stops the loop, and its first port becomes mUsbSerialPort.
        new Thread(new Runnable() {

            @Override
            public void run() {
                isRunning = true;
                while (isRunning) {
                    BleLog.e(TAG, "正在搜索BeneCheck, 请插入USB线...");
                    mIBeneCheck_XTY_Device_USB_CallBack.allDeviceState(1);
                    final UsbSerialProber prober = UsbSerialProber.getDefaultProber();
                    final List<UsbSerialDriver> drivers = prober.findAllDrivers(mUsbManager);
                    if (drivers != null && drivers.size() > 0) {
                        for (UsbSerialDriver driver : drivers) {
                            final UsbDevice usbDevice = driver.getDevice();
                            if (sDeviceProductId == usbDevice.getProductId()) {
                                BleLog.e(TAG, "正在与BeneCheck连接...");
                                mIBeneCheck_XTY_Device_USB_CallBack.allDeviceState(1);
                                // Cleared before returning, so a later attach broadcast can start
                                // a new search.
                                isRunning = false;
                                // An earlier port is closed before it is replaced, so one port
                                // object is held at a time.
                                if (mUsbSerialPort != null) {
                                    try {
                                        mUsbSerialPort.close();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                mUsbSerialPort = driver.getPorts().get(0);
                                if (!mUsbManager.hasPermission(usbDevice)) {
                                    // Without permission the open is deferred: mUsbReceiver calls
                                    // openDevice() once the grant broadcast arrives.
                                    mUsbManager.requestPermission(usbDevice, mPendingIntent);
                                } else {
                                    openDevice();
                                }
                                return;
                            }
                        }
                    }
                    SystemClock.sleep(4000);
                }
            }
        }).start();
    }

    /**
     * Tears down everything the session created. The executor is shut down and the context
     * cleared, so a new instance is needed for another connection.
     */
    public void disConnected() {
        isRunning = false;
        startScanFlag = false;
        mPre_Rec_Data = null;
        mCur_Rec_Data = null;
        synchronized (mStringBuilder) { mStringBuilder.setLength(0); }
        if (mUsbSerialPort != null) {
            try {
                mUsbSerialPort.close();
                mUsbSerialPort = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        stopIoManager();
        mExecutor.shutdown();
        unRegisterBroadcastReceiver();
        mContext = null;
    }

    /**
     * State 3 marks an open in progress. State 2 follows once the port is configured; a null
     * connection reports 1, and both failure paths retry on the next 5000 ms tick.
     */
    private void openDevice() {
        mIBeneCheck_XTY_Device_USB_CallBack.allDeviceState(3);
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                BleLog.e(TAG, "打开设备....");
                // Runs on the timer thread and needs mUsbSerialPort to have been set by connect().
                connection = mUsbManager.openDevice(mUsbSerialPort.getDriver().getDevice());
                if (connection == null) {
                    BleLog.e(TAG, "打开设备失败, 请查看设备是否开机?");
                    mIBeneCheck_XTY_Device_USB_CallBack.allDeviceState(1);
                    return;
                }
                try {
                    mUsbSerialPort.open(connection);
                    mUsbSerialPort.setParameters(38400, UsbSerialPort.DATABITS_8, UsbSerialPort.STOPBITS_1, UsbSerialPort.PARITY_NONE);
                    // Cancelling stops later ticks, while the current run still finishes by
                    // starting the reader.
                    mTimer.cancel();
                    mIBeneCheck_XTY_Device_USB_CallBack.allDeviceState(2);
                    onDeviceStateChange();
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        mUsbSerialPort.close();
                    } catch (Exception ignored) {
                    }
                    // Both the port and the raw connection are closed so that the next tick can
                    // open the device afresh.
                    connection.close();
                    BleLog.e(TAG, "打开设备失败, 请查看设备是否开机?");
                }
            }
        }, 0, 5000);
    }

    private void onDeviceStateChange() {
        // Stopping first keeps a reopened port from ever having two managers reading it.
        stopIoManager();
        startIoManager();
    }

    private void stopIoManager() {
        if (mSerialIoManager != null) {
            BleLog.e(TAG, "Stopping io manager ..");
            mSerialIoManager.stop();
            mSerialIoManager = null;
        }
    }

    private void startIoManager() {
        if (mUsbSerialPort != null) {
            BleLog.e(TAG, "Starting io manager ..");
            mSerialIoManager = new SerialInputOutputManager(mUsbSerialPort, mListener);
            // The executor has one thread, so a newly submitted manager starts only after the
            // previous one's run has returned.
            mExecutor.submit(mSerialIoManager);
            BleLog.e(TAG, "与设备BeneCheck连接成功...");
        }
    }

    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            BleLog.e(TAG, "BroadcastReceiver action: " + action);
            UsbDevice mUsbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            // A grant opens the device. A denial reports state 1 and asks again with the same
            // PendingIntent, so the user is prompted until they accept.
            if (ACTION_DEVICE_PERMISSION.equals(action)) {
                if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                    if (mUsbDevice != null) {
                        openDevice();
                    }
                } else {
                    mIBeneCheck_XTY_Device_USB_CallBack.allDeviceState(1);
                    mUsbManager.requestPermission(mUsbDevice, mPendingIntent);
                }
            } else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                BleLog.e(TAG, "USB device is Attached: ");
                if (!isRunning) {
                    connect();
                }
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                // A detach resets the buffer, the duplicate check and the parser thread, and, if it
                // is our device, closes the port and its connection.
                mIBeneCheck_XTY_Device_USB_CallBack.allDeviceState(1);
                if (mUsbSerialPort != null && mUsbDevice != null && mUsbDevice.equals(mUsbSerialPort.getDriver().getDevice())) {
                    stopIoManager();
                    try {
                        mUsbSerialPort.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (connection != null) {
                        connection.close();
                        connection = null;
                    }
                }
                isRunning = false;
                startScanFlag = false;
                mPre_Rec_Data = null;
                mCur_Rec_Data = null;
                synchronized (mStringBuilder) { mStringBuilder.setLength(0); }
                BleLog.e(TAG, "USB device is Detached: ");
            }
        }
    };

    private void registerBroadcastReceiver() {
        // Request code 0 and flags 0; the intent carries only the permission action, so a grant
        // result is matched by action alone.
        mPendingIntent = PendingIntent.getBroadcast(mContext, 0, new Intent(ACTION_DEVICE_PERMISSION), 0);
        IntentFilter intentFilter = new IntentFilter(ACTION_DEVICE_PERMISSION);
        intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        mContext.registerReceiver(mUsbReceiver, intentFilter);
    }

    private void unRegisterBroadcastReceiver() {
        // Must pair with the registration in init(); it runs while mContext is still set, before
        // disConnected() clears it.
        mContext.unregisterReceiver(mUsbReceiver);
    }

    /**
     * Benecheck回调接口
     */
    public interface IBeneCheck_XTY_Device_USB_CallBack {
        /**
         * 1 means searching, not connected or failed, 3 means opening, and 2 means the port is
         * open and being read.
         */
        void allDeviceState(int devicestate);

        /**
         * Readings arrive as text already rounded by the parser, on the UI thread.
         */
        void onXt(String whiteString);

        void onDgc(String whiteString);

        void onXhdb(String whiteString);

        void onNs(String whiteString);
    }
}
