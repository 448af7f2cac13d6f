/*
 * Finds a USB serial device by product id, gets permission for it, opens it at 9600 baud, 8 data
 * bits, 1 stop bit and no parity, and turns its text output into three result strings for a
 * callback. connect() starts a thread that polls the serial drivers every 4 s until the matching
 * product id appears. It then either requests permission, whose answer arrives in mUsbReceiver, or
 * calls openDevice directly. openDevice retries on a timer every 5 s until the port opens, then
 * runs a SerialInputOutputManager whose listener buffers text and reports after a 5 s window. The
 * isRunning flag, mUsbSerialPort and both timers are shared by the poll thread, the timer threads
 * and the receiver.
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
import com.brivevia.devices.usbserial.driver.UsbSerialDriver;
import com.brivevia.devices.usbserial.driver.UsbSerialPort;
import com.brivevia.devices.usbserial.driver.UsbSerialProber;
import com.brivevia.devices.usbserial.util.SerialInputOutputManager;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Mission_Device_USB {

    private static final String TAG = "血红蛋白: Mission_Device_USB";
    /**
     * Compared with each driver's USB product id in connect(); only a device with this id is
     * opened.
     */
    private int sDeviceProductId = 0xEA60;
    private UsbSerialPort mUsbSerialPort;
    private PendingIntent mPendingIntent;
    /**
     * The permission PendingIntent broadcasts this action, and the receiver's filter includes it,
     * so the user's permission answer comes back to mUsbReceiver.
     */
    private static String ACTION_DEVICE_PERMISSION = "com.leadron.app.x8x11.devices.usb.USB_PERMISSION";
    private UsbManager mUsbManager;
    private SerialInputOutputManager mSerialIoManager;

    private final SerialInputOutputManager.Listener mListener =
            new SerialInputOutputManager.Listener() {
                @Override
                public void onRunError(Exception e) {
                    BleLog.e(TAG, e.getMessage());
                }

                @Override
                public void onNewData(final byte[] data, int len) {
                    // Locks the buffer that the report task below also uses, so appending and the
                    // read-then-clear step cannot interleave.
                    synchronized (mStringBuilder) {
                    // The whole array is decoded with the platform default charset.
                    mStringBuilder.append(new String(data));
                    // Only the first chunk after an empty window starts the timer. Later chunks
                    // within the 5 s only append, so one report covers everything received in that
                    // window.
                    if (mTimerData == null) {
                        mTimerData = new Timer();
                        // collect incoming data for 5 s, then report the first three "\r\n"-separated values
                        mTimerData.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                synchronized (mStringBuilder) {
                                String datas = mStringBuilder.toString();
                                // Example: "12.3", CR LF, "45.6", CR LF, "7.8", CR LF becomes
                                // "12.3_45.6_7.8_". split drops the trailing empty string and
                                // gives the three parts in order as rb, fb and hb.
                                String string = mStringBuilder.toString().replace("\r\n", "_");
                                // With fewer than three parts the indexing throws and is caught
                                // here, so nothing is reported but the buffer is still cleared
                                // below.
                                try {
                                    String[] split = string.split("_");
                                    // Called on the Timer's own thread while the buffer lock is
                                    // held, not on the UI thread.
                                    mIMission_Device_USB_CallBack.onReuslt(split[0], split[1], split[2]);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                mStringBuilder.setLength(0);
                                if (mTimerData != null) {
                                    mTimerData.cancel();
                                }
                                // Resetting to null lets the next incoming chunk start a fresh 5 s
                                // window.
                                mTimerData = null;
                                }
                            }
                        }, 5000);
                    }
                    }
                }
            };

    Timer mTimerData;

    private Activity mContext;
    private UsbDeviceConnection connection;
    private IMission_Device_USB_CallBack mIMission_Device_USB_CallBack;
    private Timer mTimer;
    private StringBuilder mStringBuilder = new StringBuilder("");

    /**
     * The constructor registers the broadcast receiver through init(), so disConnected() is needed
     * later to unregister it.
     */
    public Mission_Device_USB(Activity activity, IMission_Device_USB_CallBack callBack) {
        mContext = activity;
        mIMission_Device_USB_CallBack = callBack;
        init();
    }

    public void init() {
        mUsbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
        mIMission_Device_USB_CallBack.allDeviceState(1);
        registerBroadcastReceiver();
    }

    /**
     * Starts true, so an attach broadcast before any connect() call does not start a search. The
     * receiver only calls connect() once a match, disConnected() or a detach has cleared this
     * flag.
     */
    private boolean isRunning = true;

    public void connect() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Set before the loop so a flag cleared earlier by disConnected() or a detach does
                // not end this new search at once.
                isRunning = true;
                while (isRunning) {
                    BleLog.e(TAG, "正在搜索Mission_Device_USB, 请插入USB线...");
                    mIMission_Device_USB_CallBack.allDeviceState(1);
                    final List<UsbSerialDriver> drivers = UsbSerialProber.getDefaultProber().findAllDrivers(mUsbManager);
                    if (drivers != null && drivers.size() > 0) {
                        for (UsbSerialDriver driver : drivers) {
                            UsbDevice device = driver.getDevice();
                            int productId = device.getProductId();
                            if (sDeviceProductId == productId) {
                                BleLog.e(TAG, "正在与Mission_Device_USB连接...");
                                mIMission_Device_USB_CallBack.allDeviceState(1);
                                // Clearing the flag ends polling and lets a later attach broadcast
                                // start a new search.
                                isRunning = false;
                                // Closes a port left from an earlier connection before replacing
                                // it; close failures are only printed.
                                if (mUsbSerialPort != null) {
                                    try {
                                        mUsbSerialPort.close();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                // Only the driver's first port is used.
                                mUsbSerialPort = driver.getPorts().get(0);
                                if (!mUsbManager.hasPermission(device)) {
                                    // The answer arrives asynchronously in mUsbReceiver, which
                                    // calls openDevice() if permission was granted.
                                    mUsbManager.requestPermission(device, mPendingIntent);
                                } else {
                                    openDevice();
                                }
                                return;
                            }
                        }
                    }
                    // Waits 4 s between polls while no matching driver is found.
                    SystemClock.sleep(4000);
                }
            }
        }).start();
    }

    /**
     * After this the context is cleared and the executor is shut down, so this instance cannot
     * start reading again.
     */
    public void disConnected() {
        isRunning = false;
        mStringBuilder.setLength(0);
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

        if (mTimerData != null) {
            mTimerData.cancel();
            mTimerData = null;
        }
        stopIoManager();
        mExecutor.shutdown();
        unRegisterBroadcastReceiver();
        mContext = null;
    }

    /**
     * 打开设备
     */
    private void openDevice() {
        mIMission_Device_USB_CallBack.allDeviceState(3);
        // Cancels any earlier retry timer so only one open loop runs at a time.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        mTimer = new Timer();
        // Runs at once and then every 5 s. A failed attempt leaves the timer running, so the open
        // is retried until it succeeds or the timer is cancelled.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                BleLog.e(TAG, "打开设备....");
                // A null connection means the device could not be opened. State 1 is reported and
                // the next timer tick tries again.
                connection = mUsbManager.openDevice(mUsbSerialPort.getDriver().getDevice());
                if (connection == null) {
                    BleLog.e(TAG, "打开设备失败, 请查看设备是否开机?");
                    mIMission_Device_USB_CallBack.allDeviceState(1);
                    return;
                }
                try {
                    mUsbSerialPort.open(connection);
                    mUsbSerialPort.setParameters(9600, UsbSerialPort.DATABITS_8, UsbSerialPort.STOPBITS_1, UsbSerialPort.PARITY_NONE);
                    // Stops further retries once the port is open and configured.
                    mTimer.cancel();
                    mIMission_Device_USB_CallBack.allDeviceState(2);
                    onDeviceStateChange();
                } catch (Exception e) {
                    e.printStackTrace();
                    BleLog.e(TAG, "打开设备失败, 请查看设备是否开机?");
                    // Releases the port and the connection so the next tick starts from a closed
                    // state.
                    try {
                        mUsbSerialPort.close();
                    } catch (Exception ignored) {
                    }
                    connection.close();
                }
            }
        }, 0, 5000);
    }


    private void onDeviceStateChange() {
        // Stopping the old reader first keeps a single reader on the port.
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

    /**
     * Runs each SerialInputOutputManager. With one thread, a newly submitted reader starts only
     * after the previous one returns.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    private void startIoManager() {
        if (mUsbSerialPort != null) {
            BleLog.e(TAG, "Starting io manager ..");
            mSerialIoManager = new SerialInputOutputManager(mUsbSerialPort, mListener);
            mExecutor.submit(mSerialIoManager);
            BleLog.e(TAG, "与设备Mission_Device_USB连接成功...");
        }
    }

    private void registerBroadcastReceiver() {
        mPendingIntent = null;
        Intent intent = new Intent(ACTION_DEVICE_PERMISSION);
        mPendingIntent = PendingIntent.getBroadcast(mContext, 0, intent, 0);
        IntentFilter usbFilter = new IntentFilter(ACTION_DEVICE_PERMISSION);
        usbFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        usbFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        mContext.registerReceiver(mUsbReceiver, usbFilter);
    }

    private void unRegisterBroadcastReceiver() {
        mContext.unregisterReceiver(mUsbReceiver);
    }

    /**
     * USB广播接收器
     */
    private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            BleLog.e(TAG, "BroadcastReceiver action: " + action);
            UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            // On a grant, openDevice() uses mUsbSerialPort chosen in connect(), not the device
            // carried by the intent.
            if (ACTION_DEVICE_PERMISSION.equals(action)) {
                if (intent.getBooleanExtra(
                        UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                    if (device != null) {
                        openDevice();
                    }
                } else {
                    mIMission_Device_USB_CallBack.allDeviceState(1);
                    // A refusal reports state 1 and asks for permission again at once.
                    mUsbManager.requestPermission(device, mPendingIntent);
                }
            } else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {//接入
                BleLog.e(TAG, "USB device is Attached: ");
                // Starts a search only when no poll loop is active.
                if (!isRunning) {
                    connect();
                }
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {//拔出
                // Stops any search loop and drops buffered text. If our device was removed, the
                // retry timer, the reader and the open port are closed as well.
                mIMission_Device_USB_CallBack.allDeviceState(1);
                isRunning = false;
                mStringBuilder.setLength(0);
                // The timer, reader and port are torn down only when the detached device is the
                // one behind the current port.
                if (mUsbSerialPort != null && mUsbSerialPort.getDriver().getDevice().equals(device)) {
                    if (mTimer != null) {
                        mTimer.cancel();
                        mTimer = null;
                    }
                    stopIoManager();
                    try {
                        mUsbSerialPort.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mUsbSerialPort = null;
                }
                BleLog.e(TAG, "USB device is Detached: ");
            }
        }
    };

    /**
     * allDeviceState receives 1 while searching or after a failure or detach, 3 when opening
     * starts, and 2 once the port is open. Both methods are called from worker threads.
     */
    public interface IMission_Device_USB_CallBack {
        void allDeviceState(int state);

        void onReuslt(String rb, String fb, String hb);
    }
}
