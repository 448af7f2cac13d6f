/*
 * Connects to a USB serial glucose meter and turns its byte stream into glucose readings for the
 * callback. connect polls the attached serial drivers every 4 s for product id 0x2303. It then
 * either asks for USB permission, whose answer comes to mUsbReceiver, or calls openDevice, whose
 * timer retries opening the port every 5 s until it is set to 9600 baud, 8 data bits, 1 stop bit
 * and no parity. A SerialInputOutputManager on mExecutor then hands chunks to mListener, which
 * appends them as hex text to mStringBuilder. One thread cuts frames from that text into
 * mStringList and another decodes them; allDeviceState gets 1 while searching or failing, 3 while
 * opening and 2 once the port is configured.
 */
package com.brivevia.devices.xty;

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

import com.brivevia.devices.bt4.BLEDevice;
import com.brivevia.devices.bt4.BleLog;
import com.brivevia.devices.bt4.HexUtil;
import com.brivevia.devices.usbserial.driver.UsbSerialDriver;
import com.brivevia.devices.usbserial.driver.UsbSerialPort;
import com.brivevia.devices.usbserial.driver.UsbSerialProber;
import com.brivevia.devices.usbserial.util.SerialInputOutputManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 血糖仪：
 * Bioland_G777G
 * <p>
 * USB串口连接
 */
public class Bioland_G777G_Device_USB {

    private static final String TAG = "爱奥乐：Bioland_G777G_Device_USB";

    /**
     * Custom action used both for the permission PendingIntent and in the receiver's filter, so
     * the answer to a permission request comes back to mUsbReceiver.
     */
    private static String ACTION_DEVICE_PERMISSION = "com.leadron.app.x8x11.devices.usb.USB_PERMISSION";
    /**
     * connect only takes a driver whose device reports this product id, and the first such driver
     * in the prober's list wins.
     */
    private int sDeviceProductId = 0x2303;

    private PendingIntent mPendingIntent;
    private UsbManager mUsbManager;
    /**
     * Set by each open attempt and handed to mUsbSerialPort.open; closed here only if opening or
     * configuring the port throws.
     */
    private UsbDeviceConnection connection;
    private UsbSerialPort mUsbSerialPort;
    /**
     * Retry timer for opening the port; replaced on each openDevice call and cancelled once the
     * port is configured, or by disConnected.
     */
    private Timer mTimer;
    /**
     * Hex text of received bytes not yet cut into frames; the listener appends to it, while the
     * filter thread and both reset paths cut or clear it, each under this object's lock.
     */
    private StringBuilder mStringBuilder = new StringBuilder("");
    /**
     * Frames cut from mStringBuilder, trimmed, waiting for the parser thread, which takes them
     * from the front in arrival order.
     */
    private ArrayList<String> mStringList = new ArrayList<>();
    /**
     * These run flags drive the two worker threads. Clearing them and advancing the generation
     * ends both loops, and the next data chunk starts fresh threads.
     */
    private boolean mIsFilter = false;
    private boolean mIsParser = false;
    private volatile int mGeneration = 0;

    private Activity mContext;
    private IBioland_G777G_Device_USB_CallBack mIBioland_G777G_Device_USB_CallBack;

    public Bioland_G777G_Device_USB(Activity mContext, IBioland_G777G_Device_USB_CallBack mBioland_G777G_Device_USB_CallBack) {
        this.mContext = mContext;
        mIBioland_G777G_Device_USB_CallBack = mBioland_G777G_Device_USB_CallBack;
        // init registers the receiver before anything else can run, so mPendingIntent exists
        // before connect may request permission with it.
        init();
    }

    private void init() {
        mUsbManager = ((UsbManager) mContext.getSystemService(Context.USB_SERVICE));
        mIBioland_G777G_Device_USB_CallBack.allDeviceState(1);
        registerBroadcastReceiver();
    }

    /**
     * Called on every incoming chunk; a thread starts only when its flag is clear, so while both
     * threads run, later calls do nothing.
     */
    private void startParserData() {
        if (!mIsFilter) {
            mIsFilter = true;
            final int generation = mGeneration;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    while (mIsFilter && generation == mGeneration) {
                        synchronized (mStringBuilder) {
                        // Waits for at least 16 characters, enough to read the length byte at
                        // characters 12-13, before looking for a frame.
                        if (mStringBuilder.length() > 15) {
                            int startIndex = mStringBuilder.indexOf("eb 90 fe");
                            // The marker sits at the very start of the buffer; at three characters
                            // per byte, characters 12-13 are the fifth byte, read as the length L.
                            if (startIndex == 0) {
                                String lengthHex = mStringBuilder.substring(12, 14);
                                BleLog.e(TAG, "length: " + lengthHex);
                                int length = Integer.valueOf(lengthHex, 16);
                                String subStirng;
                                try {
                                    // Takes 21 + 3L characters, e.g. L = 8 gives 45 characters, 15
                                    // bytes. If the buffer is still shorter, substring throws and
                                    // the loop retries at once, without the 15 ms sleep, until
                                    // more data arrives.
                                    subStirng = mStringBuilder.substring(0, (20 + length * 2 + length + 1));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    continue;
                                }
                                synchronized (mStringList) { mStringList.add(subStirng.trim()); }
                                BleLog.e(TAG, "截取:" + subStirng);
                                // Removes 12 + 3L characters from the front, e.g. 36 for L = 8;
                                // what remains is searched again on the next pass.
                                mStringBuilder.delete(0, (12 + length * 2 + length));
                                BleLog.e(TAG, "剩余:" + mStringBuilder.toString());
                            } else if (startIndex > 0) {
                                // Drops the text before the marker so that the next pass finds it
                                // at position 0.
                                mStringBuilder.delete(0, startIndex);
                                BleLog.e(TAG, "删除之后:" + mStringBuilder.toString());
                            } else {
                                // No marker yet: the text is kept and checked again after 15 ms,
                                // as more chunks are appended.
                                BleLog.e(TAG, String.format("不存在 eb 90 fe: %s", mStringBuilder.toString()));
                            }
                        }
                        }
                        SystemClock.sleep(15);
                    }
                }
            }).start();
        }

        if (!mIsParser) {
            mIsParser = true;
            final int generation = mGeneration;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    while (mIsParser && generation == mGeneration) {
                        // Only the removal is done under the list lock; any failure taking or
                        // splitting a frame skips to the next pass.
                        if (!mStringList.isEmpty()) {
                            if (mStringList.size() > 0) {
                                String str;
                                String[] hexArray;
                                try {
                                    synchronized (mStringList) { str = mStringList.remove(0); }
                                    hexArray = str.split(" ");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    continue;
                                }
                                // Index 3 is the frame's fourth byte; only frames where it is d6
                                // yield a reading, and all others are dropped.
                                if ("d6".equals(hexArray[3])) {
                                    // Bytes 9 and 10 form a big-endian 16-bit value: "00" and "6c"
                                    // give 108, and 108 / 18 = 6.0 is passed to the formatter with
                                    // digit argument 1.
                                    int GLUValue = Integer.valueOf(hexArray[9] + hexArray[10], 16).intValue();
                                    double GLUValueD = GLUValue / 18f;
                                    String GLUValueStr = BLEDevice.stringDoubleValueWithModeAndDigit(GLUValueD, true, 1);
                                    mIBioland_G777G_Device_USB_CallBack.GLUValue(GLUValueStr);
                                }
                            }
                        }
                        SystemClock.sleep(50);
                    }
                }
            }).start();
        }
    }

    /**
     * Polls on a new thread every 4 s until a driver with the expected product id appears or
     * disConnected clears isRunning. On a match it stops polling, closes any earlier port and
     * takes the driver's first port. It then opens the port at once if permission is held, or
     * requests permission, whose answer arrives in mUsbReceiver.
     */
    public void connect() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                isRunning = true;
                while (isRunning) {
                    BleLog.e(TAG, "正在搜索Bioland_G777G, 请插入USB线...");
                    mIBioland_G777G_Device_USB_CallBack.allDeviceState(1);
                    final List<UsbSerialDriver> drivers = UsbSerialProber.getDefaultProber().findAllDrivers(mUsbManager);
                    if (drivers != null && drivers.size() > 0) {
                        for (final UsbSerialDriver driver : drivers) {
                            final UsbDevice device = driver.getDevice();
                            int productId = device.getProductId();
                            if (productId == sDeviceProductId) {
                                BleLog.e(TAG, "正在与Bioland_G777G连接...");
                                mIBioland_G777G_Device_USB_CallBack.allDeviceState(1);
                                // Clearing isRunning before returning also lets a later attach
                                // broadcast start a fresh poll.
                                isRunning = false;
                                if (mUsbSerialPort != null) {
                                    try {
                                        mUsbSerialPort.close();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                mUsbSerialPort = driver.getPorts().get(0);
                                if (!mUsbManager.hasPermission(device)) {
                                    mUsbManager.requestPermission(device, mPendingIntent);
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
     * Tears down what connect and openDevice set up and ends the worker threads. Because mExecutor
     * is shut down and mContext cleared, connecting again needs a new instance.
     */
    public void disConnected() {
        isRunning = false;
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

        mGeneration++;
        mIsFilter = false;
        mIsParser = false;
        synchronized (mStringBuilder) { mStringBuilder.setLength(0); }
        synchronized (mStringList) { mStringList.clear(); }
        unRegisterBroadcastReceiver();
        mContext = null;
    }

    private void openDevice() {
        // Reports state 3, then tries to open the port at once and again every 5 s. A null
        // connection reports state 1 and waits for the next tick; the timer is cancelled only once
        // open and setParameters succeed, which reports state 2 and starts the IO manager.
        mIBioland_G777G_Device_USB_CallBack.allDeviceState(3);
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                BleLog.e(TAG, "打开设备....");
                connection = mUsbManager.openDevice(mUsbSerialPort.getDriver().getDevice());
                if (connection == null) {
                    BleLog.e(TAG, "打开设备失败, 请查看设备是否开机?");
                    mIBioland_G777G_Device_USB_CallBack.allDeviceState(1);
                    return;
                } else {
                    try {
                        mUsbSerialPort.open(connection);
                        mUsbSerialPort.setParameters(9600, 8, 1, UsbSerialPort.PARITY_NONE);
                        mTimer.cancel();
                        mIBioland_G777G_Device_USB_CallBack.allDeviceState(2);
                        onDeviceStateChange();
                    } catch (Exception e) {
                        // On failure the port and connection are closed, so the next tick starts
                        // from scratch.
                        e.printStackTrace();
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

    private void onDeviceStateChange() {
        // Stopping first leaves a single SerialInputOutputManager reading the port.
        stopIoManager();
        startIoManager();
    }

    private void toWrite(byte[] data) {
        try {
            BleLog.e(TAG, "toWrite: ");
            // Writes with a 1000 ms timeout; failures are only logged.
            mUsbSerialPort.write(data, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private final SerialInputOutputManager.Listener mListener =
            new SerialInputOutputManager.Listener() {
                @Override
                public void onRunError(Exception e) {

                    BleLog.e(TAG, e.getMessage());
                }

                @Override
                public void onNewData(final byte[] data, int size) {
                    // Chunks arriving after disConnected has nulled the port are ignored.
                    if (mUsbSerialPort != null) {
                        final String receivingText = HexUtil.formatHexString(data, size, true);
                        // Each byte is followed by a space, as the framing counts, so a lone frame is
                        // whole and two reads join with a space between them.
                        synchronized (mStringBuilder) { mStringBuilder.append(receivingText).append(' '); }
                        // Restarts the worker threads if a reset stopped them; otherwise it does
                        // nothing.
                        startParserData();
                    }
                }
            };

    private void stopIoManager() {
        if (mSerialIoManager != null) {
            BleLog.e(TAG, "Stopping io manager ..");
            mSerialIoManager.stop();
            mSerialIoManager = null;
        }
    }

    private SerialInputOutputManager mSerialIoManager;

    private void startIoManager() {
        if (mUsbSerialPort != null) {
            BleLog.e(TAG, "Starting io manager ..");
            mSerialIoManager = new SerialInputOutputManager(mUsbSerialPort, mListener);
            // mExecutor has a single thread, so the IO manager's read loop runs there until it is
            // stopped.
            mExecutor.submit(mSerialIoManager);
            BleLog.e(TAG, "与设备Bioland_G777G连接成功...");
        }
    }

    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    /**
     * Keeps connect's polling loop going. It starts true and is cleared on a match or by
     * disConnected; the attach branch of mUsbReceiver reads it so that a second poll does not
     * start while one runs.
     */
    private boolean isRunning = true;

    private void registerBroadcastReceiver() {
        // The intent carries only ACTION_DEVICE_PERMISSION; UsbManager adds the device and the
        // grant result as extras when it answers.
        mPendingIntent = PendingIntent.getBroadcast(mContext, 0, new Intent(ACTION_DEVICE_PERMISSION), 0);
        final IntentFilter filter = new IntentFilter(ACTION_DEVICE_PERMISSION);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        mContext.registerReceiver(mUsbReceiver, filter);
    }

    private void unRegisterBroadcastReceiver() {
        // Pairs with registerBroadcastReceiver; disConnected calls it before clearing mContext.
        mContext.unregisterReceiver(mUsbReceiver);
    }

    private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            BleLog.e(TAG, "BroadcastReceiver action: " + action);
            UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

            // Granted with a device: open it. Denied: report state 1 and request again, so the
            // permission prompt repeats until it is granted.
            if (ACTION_DEVICE_PERMISSION.equals(action)) {
                boolean permission = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);
                if (permission) {
                    if (device != null) {
                        openDevice();
                    }
                } else {
                    mIBioland_G777G_Device_USB_CallBack.allDeviceState(1);
                    mUsbManager.requestPermission(device, mPendingIntent);
                }
            } else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                BleLog.e(TAG, "USB device is Attached: ");
                // Starts a poll only when none is running, for example after a match has ended the
                // previous one.
                if (!isRunning) {
                    connect();
                }
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                mIBioland_G777G_Device_USB_CallBack.allDeviceState(1);
                BleLog.e(TAG, "USB device is Detached: ");
                // Same reset of the worker threads and buffers as disConnected, so partial frames
                // from the removed device are not mixed with later data. The port, timer and
                // receiver are left as they are.
                mGeneration++;
                mIsFilter = false;
                mIsParser = false;
                synchronized (mStringBuilder) { mStringBuilder.setLength(0); }
                synchronized (mStringList) { mStringList.clear(); }
            }
        }
    };

    /**
     * Callbacks come on whichever thread triggers them: the constructor or receiver, the polling
     * thread, the open timer or the parser thread. UI work must therefore be posted to the main
     * thread.
     */
    public interface IBioland_G777G_Device_USB_CallBack {

        void GLUValue(String value);

        void allDeviceState(int state);

    }

}
