/*
 * Connects to one USB serial meter, picked by product ID, and reports readings to a callback.
 * connect() polls for the device and asks for permission if needed, and the permission broadcast
 * or a direct call leads to openDevice(). That method keeps retrying until the port opens, then
 * starts a SerialInputOutputManager. Incoming bytes are appended as hex text to a shared buffer. A
 * scanner thread cuts fixed-length frames from that buffer, skips a frame equal to the previous
 * one, and passes the parsed value to onXhdb on the UI thread. Detach and disConnected() clear the
 * buffer, the last frame and the scan flags.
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

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BeneCheck_XHDB_Device_USB {

    private static final String TAG = "血红蛋白: BeneCheck_Device_USB";
    private Activity mContext;

    private static String ACTION_DEVICE_PERMISSION = "com.leadron.app.x8x11.devices.usb.USB_PERMISSION";
    private UsbManager mUsbManager;
    private PendingIntent mPendingIntent;
    private UsbDeviceConnection connection;
    private UsbSerialPort mUsbSerialPort;
    private Timer mTimer;
    private IBeneCheck_XHDB_Device_USB_CallBack mIReceiverDataBeneCheck_CallBack;

    /**
     * Compared at connect() with each found driver's product ID; only a driver whose device
     * matches is used.
     */
    private int sDeviceProductId = 8963;// BeneCheck_XHDB的productId
    private SerialInputOutputManager mSerialIoManager;
    private final SerialInputOutputManager.Listener mListener =
        new SerialInputOutputManager.Listener() {
            @Override
            public void onRunError(Exception e) {
                BleLog.e(TAG, e.getMessage());
            }

            @Override
            public void onNewData(final byte[] data,int length) {
                // The IO thread appends here and the scanner thread reads and deletes, so both
                // lock the buffer itself.
                synchronized (mStringBuilder) { mStringBuilder.append(HexUtil.formatHexString(data, length,false)); }
                // Only the first data after a reset starts a scanner thread; detach and
                // disConnected() clear the flag so the next data starts a new one.
                if (!startScanFlag){
                    startFindAndParserData();
                }
            }
        };

    /**
     * Hex text of everything received and not yet cut out as a frame, guarded by synchronized on
     * itself.
     */
    private StringBuilder mStringBuilder = new StringBuilder("");
    private boolean startScanFlag = false;


    /**
     * Runs a loop that checks the buffer every 500 ms until startScanFlag is cleared, and hands
     * each new frame to startParserRecData.
     */
    private void startFindAndParserData(){
        startScanFlag = true;
        new Thread(new Runnable(){
            public void run() {
                // The first pass waits 1.5 s so the buffer can collect a complete frame.
                SystemClock.sleep(1000 + 500);
                while (startScanFlag){
                    synchronized (mStringBuilder) {
                    String allData = null;
                    BleLog.e(TAG, "run: 删除之前："+mStringBuilder.toString());
                    allData = mStringBuilder.toString();
                    try {
                        // If the marker is absent, index is -1 and substring(-1, 39) throws. If
                        // fewer than 40 chars follow the marker, substring also throws. In both
                        // cases the catch below leaves the buffer as it is for a later pass.
                        int index = allData.indexOf("2450434ce1");
                        // A frame is 40 hex chars, that is 20 bytes, counted from the start of the
                        // marker.
                        int end = index + 40;
                        String sub = allData.substring(index, end);
                        BleLog.e(TAG, "run: 截取到："+sub);
                        // Removing the frame, and any bytes before its marker, from the buffer
                        // lets the next pass find the frame after it.
                        mStringBuilder.delete(0, end);
                        BleLog.e(TAG, "run: 删除之后："+mStringBuilder.toString());
                        mCur_Rec_Data = sub;
                        // Identical back-to-back frames are reported once; the same value after a
                        // different frame is reported again.
                        if (!mCur_Rec_Data.equals(mPre_Rec_Data)){
                            mPre_Rec_Data = mCur_Rec_Data;
                            startParserRecData(mCur_Rec_Data);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    }
                    SystemClock.sleep(500);
                }
            }
        }).start();
    }

    /**
     * Holds the last frame passed to the parser. It is reset to null on detach and disconnect, so
     * the first frame after reconnecting is always reported.
     */
    private String mPre_Rec_Data = null;
    private String mCur_Rec_Data = null;
    private void startParserRecData(String str){
        BleLog.e(TAG,"startParserRecData: "+str);
        // The scanner always passes exactly 40 chars; any other length is dropped without a
        // callback.
        if (str.length() != 40) return;
        // 16-bit little-endian value at hex chars 34..37, in units of 0.1
        String hexS = String.valueOf(str.charAt(36)) + String.valueOf(str.charAt(37))
                + String.valueOf(str.charAt(34)) + String.valueOf(str.charAt(35));
        BleLog.e(TAG,"startParserRecData: hexS: "+hexS);
        // Example: chars 34..37 "2c01" give hexS "012c", which is 300, and the result is 30.0.
        double value = Integer.valueOf(hexS, 16).intValue();
        // HALF_UP at one decimal removes the binary error of value * 0.1 in either direction. For
        // example, 138 * 0.1 is slightly above 13.8 as a double and becomes 13.8.
        final float resultFloat = new BigDecimal(value * 0.1).setScale(1, RoundingMode.HALF_UP).floatValue();
        // The callback runs on the UI thread, so the listener may touch views.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                    mIReceiverDataBeneCheck_CallBack.onXhdb(String.valueOf(resultFloat));
            }
        });

    }

    /**
     * Runs the single IO manager. Once disConnected() shuts it down, a new submit is rejected, so
     * a disconnected instance is not reused.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    public BeneCheck_XHDB_Device_USB(Activity context, IBeneCheck_XHDB_Device_USB_CallBack callBack) {
        mContext = context;
        mIReceiverDataBeneCheck_CallBack = callBack;
        init();
    }

    /**
     * allDeviceState reports 1 while searching or after a failure or detach, 3 when opening
     * starts, and 2 once the port is configured.
     */
    public void init() {
        mUsbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
        mIReceiverDataBeneCheck_CallBack.allDeviceState(1);
        registerBroadcastReceiver();
    }

    private boolean isRunning = true;
    /**
     * Each call starts a thread that scans the attached serial drivers every 4 s until the device
     * is found or isRunning is cleared.
     */
    public void connect() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                isRunning = true;
                while (isRunning) {
                        BleLog.e(TAG, "正在搜索BeneCheck, 请插入USB线...");
                        mIReceiverDataBeneCheck_CallBack.allDeviceState(1);

                    List<UsbSerialDriver> availableDrivers = UsbSerialProber.getDefaultProber().findAllDrivers(mUsbManager);
                    if (availableDrivers != null && availableDrivers.size() > 0) {
                        for (UsbSerialDriver driver : availableDrivers) {
                            UsbDevice device = driver.getDevice();
                            if (sDeviceProductId == device.getProductId()) {
                                BleLog.e(TAG, "正在与BeneCheck连接...");
                                mIReceiverDataBeneCheck_CallBack.allDeviceState(1);
                                // Stops this loop. A cleared isRunning also lets the attach
                                // broadcast start connect() again later.
                                isRunning =false;
                                // Closes any port left from an earlier connection before it is
                                // replaced.
                                if (mUsbSerialPort != null) {
                                    try {
                                        mUsbSerialPort.close();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                // Only the first port of the matching driver is used.
                                mUsbSerialPort = driver.getPorts().get(0);
                                if (!mUsbManager.hasPermission(device)) {
                                    // The result comes back as an ACTION_DEVICE_PERMISSION
                                    // broadcast, and mUsbReceiver then calls openDevice().
                                    mUsbManager.requestPermission(device, mPendingIntent);
                                }else {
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
     * Clears the parse state before the port closes, so a late callback can't append to a stale
     * buffer. The receiver is unregistered before mContext is set to null because unregistering
     * needs the context.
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
        if(mTimer != null){
            mTimer.cancel();
            mTimer = null;
        }
        stopIoManager();
        mExecutor.shutdown();
        unRegisterBroadcastReceiver();
        mContext = null;
    }

    /**
     * Cancels any earlier retry timer, then tries to open the port at once and every 5 s after
     * that until an attempt succeeds.
     */
    private void openDevice(){

            mIReceiverDataBeneCheck_CallBack.allDeviceState(3);
            if(mTimer != null){
                mTimer.cancel();
                mTimer = null;
            }
            mTimer = new Timer();
            mTimer.schedule(new java.util.TimerTask() {
                @Override
                public void run() {
                    BleLog.e(TAG, "打开设备....");

                    connection = mUsbManager.openDevice(mUsbSerialPort.getDriver().getDevice());

                    // A null connection reports state 1 and leaves the timer running, so the next
                    // tick tries again.
                    if(connection == null) {
                        BleLog.e(TAG, "打开设备失败, 请查看设备是否开机?");
                        mIReceiverDataBeneCheck_CallBack.allDeviceState(1);
                        return;
                    }

                    //使能串口
                    Exception exception = null;
                    try {
                        mUsbSerialPort.open(connection);
                        // 38400 baud, 8 data bits, 1 stop bit, no parity.
                        mUsbSerialPort.setParameters(38400, UsbSerialPort.DATABITS_8, UsbSerialPort.STOPBITS_1, UsbSerialPort.PARITY_NONE);
                        // A successful open stops the retries, so the port is not opened twice.
                        mTimer.cancel();
                        mIReceiverDataBeneCheck_CallBack.allDeviceState(2);
                        onDeviceStateChange();
                    } catch (Exception e) {
                        e.printStackTrace();
                        exception = e;
                        // Closing both the port and the connection after a failure lets the next
                        // tick start from a closed port.
                        try {
                            mUsbSerialPort.close();
                        } catch (Exception ignored) {
                        }
                        connection.close();
                    }
                    if (exception != null) BleLog.e(TAG, "打开设备失败, 请查看设备是否开机?");
                }

            }, 0, 5000);
    }


    /**
     * Stopping first keeps a single IO manager reading the port at any time.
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
            mSerialIoManager = new SerialInputOutputManager(mUsbSerialPort, mListener);
            mExecutor.submit(mSerialIoManager);
            BleLog.e(TAG, "与设备BeneCheck连接成功...");
        }
    }

    private void registerBroadcastReceiver() {
        //注册监听自定义广播
        mPendingIntent = PendingIntent.getBroadcast(mContext, 0, new Intent(ACTION_DEVICE_PERMISSION), 0);
        //注册广播接收者
        IntentFilter usbFilter = new IntentFilter(ACTION_DEVICE_PERMISSION);
        //监听otg插入 拔出
        usbFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        usbFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        // Listens for the permission result and for USB attach and detach.
        // unRegisterBroadcastReceiver must run on the same context.
        mContext.registerReceiver(mUsbReceiver, usbFilter);
    }

    private void unRegisterBroadcastReceiver() {
        mContext.unregisterReceiver(mUsbReceiver);
    }

    /**
     * 广播接收者
     */

    private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            BleLog.e(TAG, "BroadcastReceiver action: " + action);
            UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            if (ACTION_DEVICE_PERMISSION.equals(action)) {
                boolean hasPermission = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);
                if (hasPermission) {
                    if(usbDevice != null){
                        openDevice();
                    }
                }else{
                    mIReceiverDataBeneCheck_CallBack.allDeviceState(1);
                    mUsbManager.requestPermission(usbDevice, mPendingIntent);
                }
            } else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                BleLog.e(TAG, "USB device is Attached: ");
                // An attach starts a new search only when no search loop is running.
                if(!isRunning){
                    connect();
                }

            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {//USB线拔出
                // The parse state is reset for any detached device. The port is closed only when
                // the detached device is the one in use.
                mIReceiverDataBeneCheck_CallBack.allDeviceState(1);
                isRunning = false;
                startScanFlag = false;
                mPre_Rec_Data = null;
                mCur_Rec_Data = null;
                synchronized (mStringBuilder) { mStringBuilder.setLength(0); }
                if (mUsbSerialPort != null && usbDevice != null && usbDevice.equals(mUsbSerialPort.getDriver().getDevice())) {
                    if(mTimer != null){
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
     * 反馈接口
     */
    public interface IBeneCheck_XHDB_Device_USB_CallBack {
        /**
         * Receives the codes 1, 2 and 3 described at init().
         */
        void allDeviceState(int state);
        void onXt(String value);
        void onNs(String value);
        void onDgc(String value);
        /**
         * Receives the reading as text with one decimal, such as "13.8", on the UI thread.
         */
        void onXhdb(String value);
    }

}
