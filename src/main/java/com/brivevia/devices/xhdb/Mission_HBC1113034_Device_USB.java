/*
 * Finds a USB serial device whose product id matches a fixed value, opens it as a 9600-baud 8N1
 * serial port, and reports status codes and parsed readings through a callback. The constructor
 * registers one broadcast receiver for permission results and attach and detach events. connect()
 * then polls attached drivers every 4 seconds on a worker thread until the matching device
 * appears, asking for permission first when needed. openDevice() retries opening every 5 seconds
 * on a timer; once the port opens, a SerialInputOutputManager runs on a single-thread executor and
 * feeds bytes to the listener, which buffers them for 5 seconds and splits them into three fields.
 * disConnected() shuts the executor and drops the context, so later calls that need either cannot
 * work.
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

/**
 * @describe 血红蛋白
 *
 */
public class Mission_HBC1113034_Device_USB {
    private static final String TAG = "血红蛋白: Mission_HBC1113034_Device_USB";

    private static String ACTION_DEVICE_PERMISSION = "com.leadron.app.x8x11.devices.usb.USB_PERMISSION";
    /**
     * Only a driver whose USB device reports exactly this product id is picked in connect(); any
     * other serial device is ignored.
     */
    private int sDeviceProductId = 60000;//PID

    /**
     * Used to get the USB service and to register and unregister the receiver; disConnected() sets
     * it to null, so init() cannot run again after that.
     */
    private Activity mContext;
    private PendingIntent mPendingIntent;
    private UsbManager mUsbManager;
    private UsbSerialPort mUsbSerialPort;
    private UsbDeviceConnection connection;
    private SerialInputOutputManager mSerialIoManager;
    private IMission_Device_USB_CallBack mIMission_Device_USB_CallBack;
    /**
     * Retry timer for openDevice(); cancelled once the port opens, on a matching detach and on
     * disconnect.
     */
    private Timer mTimer;
    /**
     * Non-null while a 5-second collection window is pending; the listener starts a new window
     * only when this is null, so chunks arriving during a window join the same buffer.
     */
    Timer mTimerData;
    private final SerialInputOutputManager.Listener mListener = new SerialInputOutputManager.Listener() {

        @Override
        public void onRunError(Exception e) {
            BleLog.e(TAG, e.getMessage());
        }

        @Override
        public void onNewData(final byte[] data, int len) {

            // The read thread and the timer thread both lock the buffer, so appends cannot
            // interleave with the parse-and-clear step.
            synchronized (mStringBuilder) {
            mStringBuilder.append(new String(data));
            // collect incoming data for 5 seconds, then parse the accumulated lines
            if (mTimerData == null) {
                mTimerData = new Timer();
                mTimerData.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        synchronized (mStringBuilder) {
                        mStringBuilder.toString();

                        // Example: buffered text "A1\r\nB2\r\nC3\r\n" becomes "A1_B2_C3_", and
                        // split drops the trailing empty string, giving three fields; an
                        // underscore already in the data also splits a field.
                        String result = mStringBuilder.toString().replace("\r\n", "_");

                        try {
                            String[] newResult = result.split("_");
                            // Fewer than three fields throws ArrayIndexOutOfBoundsException, which
                            // is caught below; any fields past the third are ignored.
                            mIMission_Device_USB_CallBack.onReuslt(newResult[0], newResult[1], newResult[2]);


                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Cleared even when parsing failed, so a bad batch does not carry into the
                        // next window.
                        mStringBuilder.setLength(0);

                        if (mTimerData != null) {
                            mTimerData.cancel();
                        }
                        // Back to null so the next incoming chunk opens a fresh window.
                        mTimerData = null;
                        }

                    }
                }, 5000);
            }
            }

        }
    };

    private StringBuilder mStringBuilder = new StringBuilder("");
    private boolean isRunning = true;

    /**
     * One thread, so only one io manager reads at a time; it is shut down in disConnected() and
     * never recreated.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    /**
     * Calls init() at once, so the callback must already accept allDeviceState(1) during
     * construction.
     */
    public Mission_HBC1113034_Device_USB(Activity context, IMission_Device_USB_CallBack missionDeviceUSBCallBack) {
        this.mContext = context;
        this.mIMission_Device_USB_CallBack = missionDeviceUSBCallBack;
        init();
    }

    public void init() {
        mUsbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
        mIMission_Device_USB_CallBack.allDeviceState(1);
        registerBroadcastReceiver();
    }

    /**
     * @describe wait for device connect
     */
    public void connect() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Set true so a connect() after a detach restarts polling; clearing it elsewhere
                // ends the loop at the next check.
                isRunning = true;
                while (isRunning) {
                    BleLog.e(TAG, "正在搜索Mission_Device_USB, 请插入USB线...");
                    mIMission_Device_USB_CallBack.allDeviceState(1);

                    final List<UsbSerialDriver> drivers = UsbSerialProber.getDefaultProber().findAllDrivers(mUsbManager);

                    if (drivers != null && drivers.size() > 0) {
                        for (UsbSerialDriver driver :
                                drivers) {
                            UsbDevice device = driver.getDevice();
                            if (sDeviceProductId == device.getProductId()) {
                                BleLog.e(TAG, "正在与Mission_Device_USB连接...");
                                mIMission_Device_USB_CallBack.allDeviceState(1);
                                // Stopping the loop before opening keeps later passes from
                                // grabbing the port again, and the attach handler reads this flag
                                // to avoid a second search.
                                isRunning = false;
                                // Closes a port left from an earlier connection before it is
                                // replaced; errors from closing are only printed.
                                if (mUsbSerialPort != null) {
                                    try {
                                        mUsbSerialPort.close();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                // Only the first port of the matched driver is used.
                                mUsbSerialPort = driver.getPorts().get(0);

                                if (!mUsbManager.hasPermission(device)) {
                                    //请求应用程序有权限访问此设备。无论用户是否授予这份权限，此调用都执行立即返回，而且在用户响应请求后将触发PendingIntent。
                                    mUsbManager.requestPermission(device, mPendingIntent);
                                } else {
                                    openDevice();
                                }
                                // Ends the thread after the first matching device; a permission
                                // answer arrives later through mUsbReceiver.
                                return;
                            }

                        }
                    }
                    // Rescans every 4 seconds while no device matches.
                    SystemClock.sleep(4000);
                }
            }
        }).start();

    }

    /**
     * Polling stops first, then the port, timers and reader are released, and the receiver is
     * unregistered while mContext is still set.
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
     * @describe broadcast receiver
     */
    private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            BleLog.e(TAG, "BroadcastReceiver action: " + action);
            // Can be null for intents without a device extra; the granted branch opens only when
            // it is not null.
            UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

            if (ACTION_DEVICE_PERMISSION.equals(action)) {
                //User accepted our USB connection. Try to open the device as a serial port
                if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                    if (device != null) {
                        openDevice();
                    }
                } else {//User denied our USB connection
                    //连接失败，重新请求权限。
                    mIMission_Device_USB_CallBack.allDeviceState(1);
                    // A denial asks again with the same PendingIntent, so the request repeats
                    // until access is granted.
                    mUsbManager.requestPermission(device, mPendingIntent);
                }
            } else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                BleLog.e(TAG, "USB device is Attached: ");
                // Starts a search only when no poll loop is active; isRunning is false after a
                // match, a detach or disConnected().
                if (!isRunning) {
                    connect();
                }
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                mIMission_Device_USB_CallBack.allDeviceState(1);
                isRunning = false;
                mStringBuilder.setLength(0);
                // The port is torn down only if the detached device is the one this port is bound
                // to; the state report and buffer reset above happen for any detached device.
                if (mUsbSerialPort != null && device != null && device.equals(mUsbSerialPort.getDriver().getDevice())) {
                    stopIoManager();
                    if (mTimer != null) {
                        mTimer.cancel();
                        mTimer = null;
                    }
                    try {
                        mUsbSerialPort.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                BleLog.e(TAG, "USB device is Detached: ");
            }
        }
    };

    private void openDevice() {
        // State 3 is reported before the first attempt and 2 after the port is configured; a
        // failed open reports 1.
        mIMission_Device_USB_CallBack.allDeviceState(3);

        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        mTimer = new Timer();
        // Runs at once and then every 5 seconds; a null connection returns without cancelling, so
        // opening is retried until a device answers.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                BleLog.e(TAG, "打开设备....");
                connection = mUsbManager.openDevice(mUsbSerialPort.getDriver().getDevice());
                if (connection == null) {
                    BleLog.e(TAG, "打开设备失败, 请查看设备是否开机?");
                    mIMission_Device_USB_CallBack.allDeviceState(1);
                    return;
                }
                try {
                    mUsbSerialPort.open(connection);
                    mUsbSerialPort.setParameters(9600, UsbSerialPort.DATABITS_8, UsbSerialPort.STOPBITS_1, UsbSerialPort.PARITY_NONE);
                    // Cancelling inside the task stops further retries; mTimer itself stays
                    // non-null until the next openDevice() or teardown.
                    mTimer.cancel();
                    mIMission_Device_USB_CallBack.allDeviceState(2);
                    onDeviceStateChange();
                } catch (Exception e) {
                    e.printStackTrace();
                    BleLog.e(TAG, "打开设备失败, 请查看设备是否开机?");
                    try {
                        mUsbSerialPort.close();
                    } catch (Exception ignored) {
                    }
                    // Releases the connection so the next retry can open the device again.
                    connection.close();
                }
            }
        }, 0, 5000);
    }

    /**
     * Stopping first keeps only one io manager bound to the newly opened port.
     */
    private void onDeviceStateChange() {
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
            // The manager reads the port in its run loop on the executor thread and hands each
            // chunk to mListener.
            mSerialIoManager = new SerialInputOutputManager(mUsbSerialPort, mListener);
            mExecutor.submit(mSerialIoManager);

            BleLog.e(TAG, "与设备Mission_Device_USB连接成功...");
        }
    }

    private void registerBroadcastReceiver() {
        //注册ACTION_USB_PERMISSION事件。
        mPendingIntent = PendingIntent.getBroadcast(mContext, 0, new Intent(ACTION_DEVICE_PERMISSION), 0);
        // The permission action and the attach and detach actions all reach one receiver, which
        // tells them apart by action string.
        IntentFilter filter = new IntentFilter(ACTION_DEVICE_PERMISSION);
        //次广播用于用户授权弹框界面的处理
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);//添加USB连接的广播
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);//添加USB断开的广播
        mContext.registerReceiver(mUsbReceiver, filter);
    }

    private void unRegisterBroadcastReceiver() {
        mContext.unregisterReceiver(mUsbReceiver);
    }


    /**
     * allDeviceState receives the codes 1, 2 or 3 used in this class; onReuslt receives the first
     * three CRLF-separated fields of each 5-second batch, in order.
     */
    public interface IMission_Device_USB_CallBack {

        public void allDeviceState(int state);

        public void onReuslt(String version, String date_id, String result);
    }

}
