/*
 * Finds a USB serial device whose product id matches sDeviceProductId, gets permission for it,
 * opens its first port at 115200 baud, 8 data bits, 1 stop bit, no parity, and runs a
 * SerialInputOutputManager on a single-thread executor whose listener logs incoming bytes as hex.
 * Progress goes to the callback as state codes: 1 while searching or after a failure, 3 while
 * opening, and 2 once the port is open. One broadcast receiver handles the permission reply,
 * attach and detach, and it shares isRunning, mUsbSerialPort, mTimer and connection with the
 * search thread and the timer thread. startParserData adds two polling threads: one cuts frames
 * beginning "eb 90 fe" out of mStringBuilder into mStringList, and the other decodes the queued
 * frames. The constructor must run before connect, because it creates the PendingIntent used for
 * permission requests.
 */
package com.brivevia.devices.dyj;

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

public class YX_Device_USB{
    private static final String TAG = "YX_Device_USB";

    /**
     * This single action names both the PendingIntent and the receiver's filter, so the permission
     * reply comes back to mUsbReceiver.
     */
    private static String ACTION_DEVICE_PERMISSION = "com.leadron.app.x8x11.devices.usb.USB_PERMISSION";

    private YX_Device_USB_CallBack mYX_Device_USB_CallBack;

    /**
     * Receives 1 while searching or after a failure or detach, 3 when opening starts, and 2 when
     * the port is open.
     */
    public interface YX_Device_USB_CallBack{
        void allDeviceState(int state);
    }
    private UsbDeviceConnection connection;
    private SerialInputOutputManager mSerialIoManager;

    private UsbSerialPort mUsbSerialPort;
    private PendingIntent mPendingIntent;
    /**
     * Device match rule: connect accepts a driver only when its device reports this product id.
     */
    private int sDeviceProductId = 29987;

    private Activity mContext;
    private UsbManager mUsbManager;
    private Timer mTimer;

    /**
     * Holds received bytes as lowercase hex text, three characters per byte ("xx "), which is the
     * layout the frame cutter indexes into.
     */
    private StringBuilder mStringBuilder = new StringBuilder("");
    private ArrayList<String> mStringList = new ArrayList<>();
    /**
     * These flags keep each parser thread looping while true, and they also stop startParserData
     * from starting a second copy. Clearing them ends both threads.
     */
    private boolean mIsFilter = false;
    private boolean mIsParser = false;

    public YX_Device_USB( Activity context, YX_Device_USB_CallBack callBack){
        this.mContext=context;
        mYX_Device_USB_CallBack = callBack;
        init();
    }

    /**
     * Also registers the receiver, which creates mPendingIntent. connect needs that intent before
     * it can request permission.
     */
    private void init() {
        mUsbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
        mYX_Device_USB_CallBack.allDeviceState(1);
        registerBroadcastReceiver();
    }

    /**
     * Set to true by connect's thread and to false once a match is found or on disconnect. The
     * attach handler only starts a new search while this is false.
     */
    private boolean isRunning = true;
    private void startParserData(){
        if (!mIsFilter){
            mIsFilter = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    while (mIsFilter){
                        // A frame is cut only when the buffer holds more than 15 characters (over
                        // five bytes). If "eb 90 fe" is not at the start, the text before it is
                        // dropped. If it is not present at all, nothing is removed.
                        if (mStringBuilder.length()>15){
                            int index = mStringBuilder.indexOf("eb 90 fe");
                            if (index ==0){
                                // Characters 12 to 13 are the fifth byte, read as a hex length L.
                                String lengthStr = mStringBuilder.substring(12, 14);
                                BleLog.e(TAG,"length: " + lengthStr);
                                int length = Integer.valueOf(lengthStr, 16);
                                String dataStr = null;
                                try {
                                    // Takes 21 + 3L characters. For example, with L = 2 it takes
                                    // 27 characters, which is nine bytes. If the buffer is still
                                    // too short, substring throws and the loop goes straight round
                                    // again, skipping the 15 ms sleep.
                                    dataStr = mStringBuilder.substring(0, 20 + length * 2 + length + 1);
                                }catch (Exception e){
                                    e.printStackTrace();
                                    continue;
                                }
                                mStringList.add(dataStr.trim());
                                BleLog.e(TAG,"截取:" + dataStr);
                                // Removes 12 + 3L characters; for L = 2 that is 18 characters, six
                                // bytes.
                                mStringBuilder.delete(0,12 +  length * 2 + length);
                                BleLog.e(TAG,"剩余:" + mStringBuilder.toString());
                            }else if (index>0){
                                mStringBuilder.delete(0,index);
                                BleLog.e(TAG,"删除之后:" + mStringBuilder.toString());
                            }else {
                                BleLog.e(TAG,String.format("不存在 eb 90 fe: %s",mStringBuilder.toString()));
                            }
                        }
                        SystemClock.sleep(15);
                    }
                }
            }).start();
        }
        if (!mIsParser){
            mIsParser = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    while (mIsParser){
                        if (!mStringList.isEmpty() && mStringList.size()>0){
                            String[] split = null;
                            try {
                                split = mStringList.remove(0).split(" ");
                            }catch (Exception e){
                                e.printStackTrace();
                                continue;
                            }
                            // The fourth byte selects the frame type. For "d6", bytes 10 and 11
                            // are joined as a hex number and divided by 18; for example, "01" and
                            // "20" give 0x0120 = 288 and a result of 16.0.
                            if ("d6".equals(split[3])){
                                double result =  Integer.valueOf(split[9]+split[10],16)/18.0f;
                                BLEDevice.stringDoubleValueWithModeAndDigit(result,true, 1);
                            }
                        }
                        SystemClock.sleep(50);
                    }
                }
            }).start();
        }
    }

    /**
     * Polls the attached drivers every 4 seconds until a device with the matching product id
     * appears. It then takes that device's first port and either opens it or asks for permission,
     * in which case the receiver continues the work.
     */
    public void connect(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                isRunning = true;
                while (isRunning){
                    BleLog.e(TAG,"正在搜索YX_Device_USB, 请插入USB线...");
                    mYX_Device_USB_CallBack.allDeviceState(1);
                    final List<UsbSerialDriver> drivers = UsbSerialProber.getDefaultProber().findAllDrivers(mUsbManager);
                    if (drivers != null && drivers.size()>0){
                        for (UsbSerialDriver driver : drivers) {
                            final UsbDevice device = driver.getDevice();
                            if (sDeviceProductId == device.getProductId()){
                                BleLog.e(TAG,"正在与Bioland_G777G连接...");
                                mYX_Device_USB_CallBack.allDeviceState(1);
                                // The search stops before permission is settled, so a later attach
                                // event does not start a second search while mUsbSerialPort is
                                // set.
                                isRunning = false;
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
     * Releases everything. Once mExecutor is shut down it rejects new I/O managers, so this
     * instance cannot connect again.
     */
    public void disConnected(){
        isRunning = false;
        if (mUsbSerialPort!=null){
            try {
                mUsbSerialPort.close();
                mUsbSerialPort = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (mTimer!=null){
            mTimer.cancel();
            mTimer = null;
        }
        stopIoManager();
        mExecutor.shutdown();
        mIsFilter = false;
        mIsParser = false;
        mStringBuilder.setLength(0);
        mStringList.clear();
        // Unregistering uses mContext, so it must run before mContext is set to null.
        unRegisterBroadcastReceiver();
        mContext = null;
    }


    private void openDevice() {
        // Reports state 3 before the first attempt. The timer's first tick runs immediately on the
        // timer's own thread.
        mYX_Device_USB_CallBack.allDeviceState(3);
        // Tries at once and then every 5 seconds. A null connection returns without cancelling, so
        // the next tick retries. Only success or a detach cancels the timer.
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                BleLog.e(TAG,"打开设备....");
                connection = mUsbManager.openDevice(mUsbSerialPort.getDriver().getDevice());
                if (connection == null) {
                    BleLog.e(TAG, "打开设备失败, 请查看设备是否开机?");
                    mYX_Device_USB_CallBack.allDeviceState(1);
                    return;
                }
                try {
                    mUsbSerialPort.open(connection);
                    // The line settings are 115200 baud, 8 data bits, 1 stop bit and no parity. If
                    // open or setParameters throws, the catch below closes the port and the
                    // connection, and the still-running timer tries again.
                    mUsbSerialPort.setParameters(115200, UsbSerialPort.DATABITS_8, UsbSerialPort.STOPBITS_1, UsbSerialPort.PARITY_NONE);
                    mTimer.cancel();
                    mYX_Device_USB_CallBack.allDeviceState(2);
                    onDeviceStateChange();
                } catch (Exception e) {
                    e.printStackTrace();
                    BleLog.e(TAG, "打开设备失败, 请查看设备是否开机?");
                    try {
                        mUsbSerialPort.close();
                    } catch (Exception ignored) {
                    }
                    connection.close();
                }
            }
        },0L,5000);


    }

    /**
     * Stops any earlier manager first, so only the new one reads from the port.
     */
    private void onDeviceStateChange() {
        stopIoManager();
        startIoManager();
    }

    /**
     * Writes with a 1000 ms timeout. Any failure, including having no open port, is only logged.
     */
    public void toWrite(byte[] value){
        try {
            BleLog.e(TAG,"toWrite: ");
            mUsbSerialPort.write(value, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * It has a single worker thread, so at most one SerialInputOutputManager runs at a time.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    private final SerialInputOutputManager.Listener mListener = new SerialInputOutputManager.Listener() {

        @Override
        public void onRunError(Exception e) {
            BleLog.e(TAG,e.getMessage());
        }

        @Override
        public void onNewData(byte[] data,int length) {
            // Received bytes are logged as hex; the listener does nothing else with them.
            BleLog.e(TAG,HexUtil.formatHexString(data, length,true));
        }
    };

    private void stopIoManager() {
        if (mSerialIoManager != null) {
            BleLog.e(TAG,"Stopping io manager ..");
            mSerialIoManager.stop();
            mSerialIoManager = null;
        }
    }

    private void startIoManager() {
        if (mUsbSerialPort != null) {
            BleLog.e(TAG,"Starting io manager ..");
            mSerialIoManager = new SerialInputOutputManager(mUsbSerialPort, mListener);
            mExecutor.submit(mSerialIoManager);
            BleLog.e(TAG,"与设备YX_Device_USB连接成功...");
        }
    }


    /****************************************广播接收器********************************************/

    private void registerBroadcastReceiver(){
        mPendingIntent = PendingIntent.getBroadcast(mContext, 0, new Intent(ACTION_DEVICE_PERMISSION), 0);
        final IntentFilter filter = new IntentFilter(ACTION_DEVICE_PERMISSION);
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
            BleLog.e(TAG,"BroadcastReceiver action: " + action);
            final UsbDevice device = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            if (ACTION_DEVICE_PERMISSION.equals(action)) {
                boolean isGranted = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED,false);
                if (isGranted){
                    // If permission is granted but the intent carries no device, nothing happens.
                    if (device == null){
                        return;
                    }
                    openDevice();
                }else {
                    mYX_Device_USB_CallBack.allDeviceState(1);
                    mUsbManager.requestPermission(device, mPendingIntent);
                    return;
                }
            }else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)){
                BleLog.e(TAG,"USB device is Attached: ");
                // Starts a search only if none is running and no port is held.
                if (!isRunning && mUsbSerialPort == null){
                    connect();
                }
            }else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)){
                mYX_Device_USB_CallBack.allDeviceState(1);
                BleLog.e(TAG,"USB device is Detached: ");
                // Teardown runs only when the detached device is the one whose port is held.
                // Nulling the port lets a later attach start a new search.
                if (mUsbSerialPort != null && mUsbSerialPort.getDriver().getDevice().equals(device)){
                    if (mTimer != null){
                        mTimer.cancel();
                        mTimer = null;
                    }
                    stopIoManager();
                    try {
                        mUsbSerialPort.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (connection != null){
                        connection.close();
                        connection = null;
                    }
                    mUsbSerialPort = null;
                }
                // This cleanup runs for any detach, even of another device, and it stops both
                // parser threads and empties their buffers.
                mIsFilter = false;
                mIsParser = false;
                mStringBuilder.setLength(0);
                mStringList.clear();
            }
        }
    };

}
