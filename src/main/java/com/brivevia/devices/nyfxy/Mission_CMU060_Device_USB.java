/*
 * Finds a USB serial device by product id, opens it and turns its text output into reported
 * values. conenct polls the serial drivers every 6 s on a background thread. On a match it either
 * requests permission, whose answer comes back to mUsbReceiver, or calls openDevice, which retries
 * every 5 s to open the port at 9600 baud, 8 data bits, 1 stop bit and no parity. Once the port is
 * open, a SerialInputOutputManager on the single-thread executor feeds chunks to mListener, which
 * collects text for 1.5 s and then picks fields from fixed lines for value(). allDeviceState
 * reports 1 while searching, on attach or detach and when opening fails, 3 once the device is
 * found and 2 once the port is open.
 */
package com.brivevia.devices.nyfxy;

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

public class Mission_CMU060_Device_USB {
	
 static String TAG = Mission_CMU060_Device_USB.class.getSimpleName();
 Activity mContext;
 UsbManager mUsbManager;
 /**
  * The same action string serves both the permission PendingIntent and the receiver filter, so the
  * permission reply reaches mUsbReceiver.
  */
 static String ACTION_DEVICE_PERMISSION = "com.leadron.app.x8x11.devices.usb.USB_PERMISSION";
 /**
  * mTimer drives the open retries; mTimerData is non-null only while a 1.5 s collection window is
  * open.
  */
 Timer mTimer;
 Timer mTimerData;
 IMission_CMU060_Device_USB_Callback mIMission_CMU060_Device_USB_Callback;
 PendingIntent mPendingIntent;

    UsbSerialPort mUsbSerialPort;
    UsbDeviceConnection connection;
    private SerialInputOutputManager mSerialIoManager;
    /**
     * Compared with UsbDevice.getProductId() to pick the device among all serial drivers.
     */
    int sDeviceProductId = 60000;
    /**
     * Holds the text of one collection window and is cleared at the start and end of each window.
     */
    private StringBuilder mStringBuilder = new StringBuilder("");

    private final SerialInputOutputManager.Listener mListener = new SerialInputOutputManager.Listener() {
        @Override
        public void onRunError(Exception e) {
            BleLog.e(TAG, e.getMessage());
        }
        @Override
        public void onNewData(final byte[] data, int length) {
            // The first chunk after an idle period clears the buffer and opens a window. Chunks
            // that arrive before the timer fires only append.
            if(mTimerData==null) {
                mStringBuilder.setLength(0);
                mTimerData = new Timer();
                // collect incoming text for 1.5 s, then parse the whole report
                mTimerData.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        String retstring = mStringBuilder.toString();
                         // A report needs at least 16 CRLF-separated lines. Lines are split on
                         // single spaces, so a run of spaces produces empty tokens that count
                         // toward the fixed field index.
                         String[] codes = retstring.split("\r\n");
                         try {
                         if(codes.length >= 16) {
                             // Field mapping by line: 4 is hz, 5 hk1, 6 hk2, 7 hk5, 8 hk3, 9 hk7,
                             // 10 hk8, 11 hk4, 12 rssi, 13 hk6, 14 jl.
                             String hk1 =codes[5].split(" ")[9];
                             String hk2 =codes[6].split(" ")[9];
                             String hk3 =codes[8].split(" ")[8];
                             String hk4 =codes[11].split(" ")[9];
                             String hk5 =codes[7].split(" ")[9];
                             String hk6 =codes[13].split(" ")[9];
                             String hk7 =codes[9].split(" ")[8];
                             String hk8 =codes[10].split(" ")[10];
                             String hz =codes[4].split(" ")[9];
                             String rssi =codes[12].split(" ")[9];
                             String jl =codes[14].split(" ")[10];
                             mIMission_CMU060_Device_USB_Callback.value(hk1,hk2,hk3,hk4,hk5,hk6,hk7,hk8,hz,rssi,jl);
                         }
                         } catch (Exception e) {
                             // A line with too few fields throws here, and the whole report is
                             // dropped. The reset below still runs.
                             e.printStackTrace();
                         }
                       mStringBuilder.setLength(0);
                        if(mTimerData!=null){
                            mTimerData.cancel();
                        }
                        // Clearing the field lets the next onNewData call open a new window.
                        mTimerData = null;
                    }
                }, 1500);
            }
            // Decodes the whole data array with the platform default charset.
            mStringBuilder.append(new String(data));
        }
    };

    /**
     * The receiver is registered here at once, and disConnected is the only place that unregisters
     * it.
     */
    public Mission_CMU060_Device_USB(Activity mContext, IMission_CMU060_Device_USB_Callback callback) {
  this.mContext = mContext;
        this.mIMission_CMU060_Device_USB_Callback = callback;
        init();
 }

  private void parseData(String data) {
      BleLog.e(TAG, "Mission_CMU060_Device_USB: 接收数据: " + data);
  }
  //初始化USB
  private void init() {
    mUsbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
    registerBroadcastReceiver();
    }
    /**
     * Loop flag for the scan thread. The attach handler also reads it so that no second scan
     * starts while one is running.
     */
    boolean isRunning = true;
  //连接设备
    public void conenct(){
        // Runs off the calling thread because the scan sleeps 6 s between passes until the device
        // appears.
        new Thread(new Runnable() {
            @Override
            public void run() {
                isRunning = true;
                while (isRunning){
                    mIMission_CMU060_Device_USB_Callback.allDeviceState(1);
                    // 获取所有的驱动设备
                    List<UsbSerialDriver> drivers = UsbSerialProber.getDefaultProber().findAllDrivers(mUsbManager);
                    if(drivers != null && drivers.size()>0) {
                        for (UsbSerialDriver driver : drivers) {
                            UsbDevice device = driver.getDevice();
                            if (sDeviceProductId == device.getProductId()) {
                                mIMission_CMU060_Device_USB_Callback.allDeviceState(3);
                                // Cleared before returning so this scan ends once the device is
                                // found. Only the first port of that driver is used.
                                isRunning = false;
                                mUsbSerialPort = driver.getPorts().get(0);
                                if (!mUsbManager.hasPermission(device)) {
                                    // Without permission, opening waits for the granted broadcast
                                    // handled in mUsbReceiver.
                                    mUsbManager.requestPermission(device, mPendingIntent);
                                } else {
                                    openDevice();
                                }
                                return;
                            }
                        }
                    }
                    SystemClock.sleep(6000);
                }
            }
        }).start();
    }

    /**
     * unRegisterBroadcastReceiver needs mContext, so mContext is cleared last. The executor is
     * shut down here, so a later submit on this instance would be rejected.
     */
    public void disConnected(){
        isRunning = false;
        if(mUsbSerialPort!=null) {
            try {
                mUsbSerialPort.close();
                mUsbSerialPort = null;
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        if(mTimer!=null){
            mTimer.cancel();
            mTimer = null;
        }
        if(mTimerData!=null){
            mTimerData.cancel();
            mTimerData = null;
        }
        mStringBuilder.setLength(0);
        stopIoManager();
        mExecutor.shutdown();
        unRegisterBroadcastReceiver();
        mContext = null;
    }

    private void openDevice() {
        mIMission_CMU060_Device_USB_Callback.allDeviceState(3);
        // The first attempt runs at once, then one every 5 s until the port opens and the task
        // cancels the timer.
        mTimer = new Timer();
        // retry opening the port every 5 s until it succeeds
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                BleLog.e(TAG,"");
                connection = mUsbManager.openDevice(mUsbSerialPort.getDriver().getDevice());
                // UsbManager.openDevice returns null when the device cannot be opened; state 1 is
                // reported and the next tick retries.
                if (connection == null) {
                    BleLog.e(TAG,"打开设备失败, 请查看设备是否开机?");
                    mIMission_CMU060_Device_USB_Callback.allDeviceState(1);
                } else {
                    try {
                        mUsbSerialPort.open(connection);
                        mUsbSerialPort.setParameters(9600, 8, UsbSerialPort.STOPBITS_1, UsbSerialPort.PARITY_NONE);
                        mTimer.cancel();
                        mIMission_CMU060_Device_USB_Callback.allDeviceState(2);
                        onDeviceStateChange();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // On failure both the port and the connection are closed, so the next tick
                        // starts from a closed state.
                        try {
                            mUsbSerialPort.close();
                        } catch (Exception ignored) {
                        }
                        connection.close();
                        BleLog.e(TAG,"打开设备失败, 请查看设备是否开机?");
                    }
                }
            }
        }, 0l, 5000);
    }

    private void onDeviceStateChange() {
        // Stopping first keeps only one reader on the port at a time.
        stopIoManager();
        startIoManager();
    }

    private void stopIoManager() {
        if (mSerialIoManager != null) {
            BleLog.e(TAG,"Stopping io manager ..");
            mSerialIoManager.stop();
            // Nulled so that a second stop call does nothing.
            mSerialIoManager = null;
        }
    }

    private void startIoManager() {
        if (mUsbSerialPort != null) {
            BleLog.e(TAG,"Starting io manager ..");
            mSerialIoManager = new SerialInputOutputManager(mUsbSerialPort, mListener);
            // The reader runs on the single executor thread, so mListener callbacks arrive there,
            // not on the main thread.
            mExecutor.submit(mSerialIoManager);
            BleLog.e(TAG,"与设备Mission_CMU060_Device_USB连接成功...");
        }
    }

    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    // 注册广播监听Usb的安全问题
    private void registerBroadcastReceiver() {
        // The filter also adds attach and detach, so one receiver handles all three actions.
        Intent intent = new Intent(ACTION_DEVICE_PERMISSION);
        // 延迟意图
        mPendingIntent = PendingIntent.getBroadcast(mContext, 0, intent, 0);
        // 意图过滤器
        IntentFilter filter = new IntentFilter(ACTION_DEVICE_PERMISSION); // 动作
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED); // Usb插入
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED); // Usb拔出
        mContext.registerReceiver(mUsbReceiver, filter);
    }

    private void unRegisterBroadcastReceiver() {
        mContext.unregisterReceiver(mUsbReceiver);
    }

    private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            BleLog.e(TAG, "BroadcastReceiver action: " + action);
            UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            if (ACTION_DEVICE_PERMISSION.equals(action)) {
                // A missing extra counts as denied, and a denial triggers another permission
                // request for the same device.
                boolean granted = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);
                if(granted) {
                    if (device != null) {
                        openDevice();
                    }
                }else {
                    mUsbManager.requestPermission(device, mPendingIntent);
                }
            } else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                BleLog.e(TAG, "USB device is Attached: ");
                mIMission_CMU060_Device_USB_Callback.allDeviceState(1);
                // Starts a scan only when none is running.
                if(!isRunning){
                    conenct();
                }
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                BleLog.e(TAG, "USB device is Detached: ");
                mIMission_CMU060_Device_USB_Callback.allDeviceState(1);
                // Only a detach of the device behind the open port tears things down: retries
                // stop, the reader stops and the port is closed. Any other detach just reports
                // state 1.
                if (mUsbSerialPort != null && device != null && device.equals(mUsbSerialPort.getDriver().getDevice())) {
                    if(mTimer!=null){
                        mTimer.cancel();
                        mTimer = null;
                    }
                    stopIoManager();
                    try {
                        mUsbSerialPort.close();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    mUsbSerialPort = null;
                }
            }
        }
    };

    /**
     * value receives the eleven fields in the order hk1..hk8, hz, rssi, jl, called on the Timer
     * thread of the collection window.
     */
    public interface IMission_CMU060_Device_USB_Callback{
        void allDeviceState(int state);
        void value(String v1,String v2,String v3,String v4,String v5,String v6,String v7,String v8,String v10,String v11,String v12);
    }

}
