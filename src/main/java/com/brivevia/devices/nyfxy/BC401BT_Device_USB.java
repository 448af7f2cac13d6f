/*
 * Connects to a USB serial device picked by product ID and decodes 15-byte result frames into
 * eleven text results. conenct polls on its own thread until the device appears, then either opens
 * it or asks permission, whose answer comes back through mUsbReceiver and also leads to
 * openDevice. openDevice retries every 5 s on a Timer until the port opens at 115200 baud 8N1,
 * then starts a SerialInputOutputManager on a single-thread executor whose listener feeds
 * parseData. States go to the callback as codes 1, 2, 3 and 5; the polling thread, timer thread
 * and receiver share isRunning, mUsbSerialPort and mTimer.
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
import com.brivevia.devices.bt4.HexUtil;
import com.brivevia.devices.usbserial.driver.UsbSerialDriver;
import com.brivevia.devices.usbserial.driver.UsbSerialPort;
import com.brivevia.devices.usbserial.driver.UsbSerialProber;
import com.brivevia.devices.usbserial.util.SerialInputOutputManager;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BC401BT_Device_USB {
    static String TAG = "尿液分析仪: BC401BT_Device_USB";
    static String ACTION_DEVICE_PERMISSION = "com.leadron.app.x8x11.devices.usb.USB_PERMISSION";
    BC401BT_Device_USB.IBC401BT_Device_USB_Callback mIBC401BT_Device_USB_Callback;
    Activity mContext;
    UsbManager mUsbManager;
    UsbDeviceConnection connection;
    UsbSerialPort mUsbSerialPort;
    PendingIntent mPendingIntent;
    Timer mTimer;
    /**
     * Compared with each found device's product ID in conenct; the first driver that matches is
     * used.
     */
    int sDeviceProductId = 60000;
    private SerialInputOutputManager mSerialIoManager;

    /**
     * Stops the polling loop when false; attach broadcasts start conenct only when false. Since it
     * starts true, attaches are ignored until a search has found the device or disConnected ran.
     */
    boolean isRunning = true;
    /**
     * A single thread, so at most one IO manager runs at a time.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    /**
     * 新数据返回监听
     */
    private final SerialInputOutputManager.Listener mListener = new SerialInputOutputManager.Listener() {
        @Override
        public void onRunError(Exception e) {
            // Errors are only logged; no state is reported.
            BleLog.e(TAG, e.getMessage());
        }

        @Override
        public void onNewData(final byte[] data, int size) {
            // Only reads whose array is exactly 15 bytes long are decoded; shorter or merged reads
            // are dropped, not reassembled. The array length is checked, not size.
            if (15 == data.length) {
                parseData(HexUtil.formatHexString(data, true));
            }
        }
    };

    private void parseData(String data_hex) {
        BleLog.e(TAG, "" + data_hex);
        if (data_hex.contains("")) {
            mIBC401BT_Device_USB_Callback.allDeviceState(5);
        } else {

            String[] split = data_hex.split(" ");

            BleLog.e(TAG, "split.length: " + split.length);
            StringBuffer stringBuffer = new StringBuffer("");
            // Token 14, the fifteenth byte, is left out; tokens 0-13 are pair-swapped into 14
            // bytes, high byte first per 16-bit word.
            String splitData = stringBuffer.append(split[1] + " ").append(split[0] + " ").append(split[3] + " ")
                    .append(split[2] + " ").append(split[5] + " ").append(split[4] + " ").append(split[7] + " ")
                    .append(split[6] + " ").append(split[9] + " ").append(split[8] + " ")
                    .append(split[11] + " ").append(split[10] + " ")
                    .append(split[13] + " ").append(split[12]).toString();
            BleLog.e(TAG, "" + splitData);
            String dataBinaryString = HexUtil.hexStringToBinary(splitData);
            BleLog.e(TAG, "" + dataBinaryString);

            // Same bit layout as the Bluetooth class: URO at 66-68, then 3-bit fields at 81-95 and
            // 97-111, each parsed base 2 to 0..7.
            String uroType = "" + dataBinaryString.charAt(66) + dataBinaryString.charAt(67) + dataBinaryString.charAt(68);
            String proType = "" + dataBinaryString.charAt(81) + dataBinaryString.charAt(82) + dataBinaryString.charAt(83);
            String gluType = "" + dataBinaryString.charAt(84) + dataBinaryString.charAt(85) + dataBinaryString.charAt(86);
            String ketType = "" + dataBinaryString.charAt(87) + dataBinaryString.charAt(88) + dataBinaryString.charAt(89);
            String bilType = "" + dataBinaryString.charAt(90) + dataBinaryString.charAt(91) + dataBinaryString.charAt(92);
            String bldType = "" + dataBinaryString.charAt(93) + dataBinaryString.charAt(94) + dataBinaryString.charAt(95);
            String vcType = "" + dataBinaryString.charAt(97) + dataBinaryString.charAt(98) + dataBinaryString.charAt(99);
            String sgType = "" + dataBinaryString.charAt(100) + dataBinaryString.charAt(101) + dataBinaryString.charAt(102);
            String leuType = "" + dataBinaryString.charAt(103) + dataBinaryString.charAt(104) + dataBinaryString.charAt(105);
            String nitType = "" + dataBinaryString.charAt(106) + dataBinaryString.charAt(107) + dataBinaryString.charAt(108);
            String phType = "" + dataBinaryString.charAt(109) + dataBinaryString.charAt(110) + dataBinaryString.charAt(111);

            final int indexURO = Integer.parseInt(uroType, 2);
            final int indexPRO = Integer.parseInt(proType, 2);
            final int indexGLU = Integer.parseInt(gluType, 2);
            final int indexKET = Integer.parseInt(ketType, 2);
            final int indexBIL = Integer.parseInt(bilType, 2);
            final int indexBLD = Integer.parseInt(bldType, 2);
            final int indexVC = Integer.parseInt(vcType, 2);
            final int indexSG = Integer.parseInt(sgType, 2);
            final int indexLEU = Integer.parseInt(leuType, 2);
            final int indexNIT = Integer.parseInt(nitType, 2);
            final int indexPH = Integer.parseInt(phType, 2);

            // Out-of-range indices throw inside the try, so no result is sent for that frame; e.g.
            // a PH field of 111 gives 7, but PH has five entries.
            mContext.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        mIBC401BT_Device_USB_Callback.value(getURO(indexURO), getPRO(indexPRO), getGLU(indexGLU), getKET(indexKET), getBIL(indexBIL)
                                , getBLD(indexBLD), getVC(indexVC), getSG(indexSG), getLEU(indexLEU), getNIT(indexNIT), getPH(indexPH));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * 各项指标对应的文本
     */
    private static String[][] data = {

            //URO
            {"Norm", "1+", "2+", ">=3+"},

            //PRO
            {"-", "+-", "1+", "2+", ">=3+"},

            //GLU
            {"-", "+-", "1+", "2+", "3+", "4+"},

            //KET
            {"-", "1+", "2+", "3+"},

            //BIL
            {"-", "1+", "2+", "3+"},

            //BLD
            {"-", "+-", "1+", "2+", "3+"},

            //VC
            {"-", "+-", "1+", "2+", "3+"},

            //SG
            {"1.005", "1.010", "1.015", "1.020", "1.025", "1.030"},

            //LEU
            {"-", "+-", "1+", "2+", "3+"},

            //NIT
            {"-", "1+"},

            //PH
            {"5", "6", "7", "8", "9"}
    };

    private void init() {
        mUsbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
        registerBroadcastReceiver();
    }

    public BC401BT_Device_USB(Activity context, IBC401BT_Device_USB_Callback callBack) {
        this.mContext = context;
        this.mIBC401BT_Device_USB_Callback = callBack;
        // Runs in the constructor so mUsbManager and mPendingIntent exist before conenct, and the
        // receiver stays registered until disConnected.
        init();
    }

    /**
     * 查找并连接设备
     */
    public void conenct() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Re-enabled so the loop runs even if a detach or disConnected cleared it.
                isRunning = true;

                while (isRunning) {
                    // Reports 1 on every pass, so the callback hears it about every 6 s while
                    // searching.
                    mIBC401BT_Device_USB_Callback.allDeviceState(1);

                    List<UsbSerialDriver> usbDrivers = UsbSerialProber.getDefaultProber().findAllDrivers(mUsbManager);
                    if (null != usbDrivers && usbDrivers.size() > 0) {

                        for (final UsbSerialDriver usbSerialDriver : usbDrivers) {
                            UsbDevice usbDevice = usbSerialDriver.getDevice();
                            int productId = usbDevice.getProductId();

                            if (sDeviceProductId == productId) {

                                mIBC401BT_Device_USB_Callback.allDeviceState(3);

                                // Stops later passes and lets attach broadcasts call conenct
                                // again.
                                isRunning = false;

                                // Only the first port of the matching driver is used.
                                mUsbSerialPort = usbSerialDriver.getPorts().get(0);

                                // Without permission, opening waits for the answer in
                                // mUsbReceiver.
                                if (!mUsbManager.hasPermission(usbDevice)) {
                                    //申请设备的访问权限
                                    mUsbManager.requestPermission(usbDevice, mPendingIntent);
                                } else {
                                    openDevice();
                                }
                                // Ends the thread after the first match; other drivers are not
                                // checked.
                                return;
                            }
                        }
                    }
                    // Nothing matched: wait 6 s before probing again.
                    SystemClock.sleep(6000);
                }

            }
        }).start();


    }

    /**
     * 断开连接
     */
    public void disConnected() {

        isRunning = false;

        if (null != mUsbSerialPort) {
            try {
                mUsbSerialPort.close();
                mUsbSerialPort = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (null != mTimer) {
            mTimer.cancel();
            mTimer = null;
        }

        stopIoManager();
        // After shutdown the executor rejects new tasks, so openDevice cannot restart reading on
        // this object.
        mExecutor.shutdown();

        unRegisterBroadcastReceiver();

        // Cleared last, since unRegisterBroadcastReceiver above still needs it.
        mContext = null;
    }

    /**
     * 与设备建立通讯
     */
    private void openDevice() {
        mIBC401BT_Device_USB_Callback.allDeviceState(3);


        mTimer = new Timer();
        // Runs at once, then every 5000 ms until a successful open cancels it; each failed tick
        // leaves the timer to try again.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                BleLog.e(TAG, "");
                //创建UsbDeviceConnection对象
                connection = mUsbManager.openDevice(mUsbSerialPort.getDriver().getDevice());
                if (null == connection) {
                    BleLog.e(TAG, "打开设备失败, 请查看设备是否开机?");
                    // A null connection reports 1 and returns; the timer stays scheduled and
                    // retries.
                    mIBC401BT_Device_USB_Callback.allDeviceState(1);
                    return;
                }

                try {
                    //打开设备，传入参数为UsbDeviceConnection对象connection
                    mUsbSerialPort.open(connection);
                    mUsbSerialPort.setParameters(115200, 8, UsbSerialPort.STOPBITS_1, UsbSerialPort.PARITY_NONE);
                    // Cancelling from inside the task stops later runs; this run still finishes.
                    mTimer.cancel();

                    mIBC401BT_Device_USB_Callback.allDeviceState(2);

                    // Runs on the timer thread and restarts reading so only one IO manager uses
                    // the port.
                    onDeviceStateChange();

                } catch (Exception e) {
                    e.printStackTrace();
                    // On failure both port and connection are closed so the next tick opens fresh;
                    // the timer keeps running.
                    try {
                        mUsbSerialPort.close();
                    } catch (Exception ignored) {
                    }
                    connection.close();
                    BleLog.e(TAG, "打开设备失败, 请查看设备是否开机?");
                }

            }
        }, 0, 5000);
    }

    private void onDeviceStateChange() {
        // Stopping first keeps a second manager from queuing behind one that still holds the
        // executor's only thread.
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
        // Without a port nothing is started, and reading stays off until the next open.
        if (null != mUsbSerialPort) {
            BleLog.e(TAG, "Starting io manager ..");
            mSerialIoManager = new SerialInputOutputManager(mUsbSerialPort, mListener);
            mExecutor.submit(mSerialIoManager);
            BleLog.e(TAG, "与设备DT8836连接成功...");
        }
    }

    //注册广播
    private void registerBroadcastReceiver() {
        // The permission answer is sent as a broadcast with this action, which the filter below
        // routes back to mUsbReceiver.
        mPendingIntent = PendingIntent.getBroadcast(mContext, 0, new Intent(ACTION_DEVICE_PERMISSION), 0);
        //Android自动广播
        IntentFilter filter = new IntentFilter(ACTION_DEVICE_PERMISSION);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        mContext.registerReceiver(mUsbReceiver, filter);
    }

    private void unRegisterBroadcastReceiver() {
        mContext.unregisterReceiver(mUsbReceiver);
    }

    /**
     * 广播接收建立连接
     */
    private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            BleLog.e(TAG, "BroadcastReceiver action: " + action);
            UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            if (ACTION_DEVICE_PERMISSION.equals(action)) {
                //获取允许连接串口设备的标志来判断是否可以连接串口
                boolean usbPermission = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);
                if (usbPermission) {
                    //打开设备
                    if (null != device) {
                        // Opens the mUsbSerialPort chosen by conenct; the intent's device is only
                        // checked for null.
                        openDevice();
                    }
                } else {
                    // A refusal asks again, so the request repeats after each refusal.
                    mUsbManager.requestPermission(device, mPendingIntent);
                }
            } else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) { //设备接入时，若未在查找设备则执行conenct方法
                BleLog.e(TAG, "USB device is Attached: " + "");
                mIBC401BT_Device_USB_Callback.allDeviceState(1);
                // Starts a search only when none is running.
                if (false == isRunning) {
                    conenct();
                }
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {  //设备被移除时通知状态
                BleLog.e(TAG, "USB device is Detached: " + "");
                mIBC401BT_Device_USB_Callback.allDeviceState(1);
                // Only a detach of the device in use tears down the timer, reader and port;
                // isRunning stays false, so a later attach starts conenct.
                if (null != mUsbSerialPort && null != device && device.equals(mUsbSerialPort.getDriver().getDevice())) {
                    if (null != mTimer) {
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
            }
        }
    };

    public interface IBC401BT_Device_USB_Callback {

        void allDeviceState(int state);

        void value(String URO, String PRO, String GLU, String KET, String BIL, String BLD, String VC, String SG, String LEU, String NIT, String PH);

    }


    /**
     * Each getter reads one row of data, rows 0 to 10 in result order; row lengths are
     * 4,5,6,4,4,5,5,6,5,2,5, so key must stay below its row's length. E.g. URO key 3 gives ">=3+".
     */
    public static String getURO(int key) {
        return data[0][key];
    }

    public static String getPRO(int key) {
        return data[1][key];
    }

    public static String getGLU(int key) {
        return data[2][key];
    }

    public static String getKET(int key) {
        return data[3][key];
    }

    public static String getBIL(int key) {
        return data[4][key];
    }

    public static String getBLD(int key) {
        return data[5][key];
    }

    public static String getVC(int key) {
        return data[6][key];
    }

    public static String getSG(int key) {
        return data[7][key];
    }

    public static String getLEU(int key) {
        return data[8][key];
    }

    public static String getNIT(int key) {
        return data[9][key];
    }

    public static String getPH(int key) {
        // PH has five entries, so key must be 0 to 4; a 3-bit field of 5 to 7 throws here.
        return data[10][key];
    }
}
