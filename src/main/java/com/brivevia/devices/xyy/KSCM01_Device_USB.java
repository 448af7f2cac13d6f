/*
 * Connects to a USB serial SpO2 probe, reads its byte stream and turns it into SpO2, pulse rate,
 * PI, power, waveform and version callbacks. connect polls the attached USB serial drivers for a
 * matching product id, asks for permission through a broadcast if needed, and openDevice then
 * opens the port at 38400 baud and runs a SerialInputOutputManager on a single-thread executor.
 * Incoming bytes are appended as hex text to a shared buffer. A filter thread cuts that text into
 * frames and queues them, and a parser thread decodes each frame by type and posts the results to
 * the UI thread. Detach and disConnected stop both threads by clearing their flags, and empty both
 * buffers.
 */
package com.brivevia.devices.xyy;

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

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class KSCM01_Device_USB{

    private static final String TAG = "血氧智能探头：KSCM01_Device_USB";
    private Activity mContext;
    private IKSCM01_Device_USB_CallBack mIKSCM01_Device_USB_CallBack;
    private UsbManager mUsbManager;
    private UsbSerialPort mUsbSerialPort;
    /**
     * Compared against each probed driver's USB product id in connect; only a device with this id
     * is opened.
     */
    private int sDeviceProductId = 0x2303;// 这个地方需要设置
    /**
     * Hex text of every received byte, written by the serial listener and consumed by the filter
     * thread; every access is synchronized on this object.
     */
    private StringBuilder mStringBuilder = new StringBuilder("");
    /**
     * Queue of complete frame strings, filled by the filter thread and drained from the head by
     * the parser thread.
     */
    private ArrayList<String> mStringList = new ArrayList<>();
    /**
     * Run flag of the filter thread. Because startParserData checks it before starting a thread,
     * it also keeps a second filter thread from starting while one runs. Clearing it ends the
     * loop.
     */
    private boolean mIsFilter = false;
    /**
     * Run flag of the parser thread, with the same start-once role as mIsFilter.
     */
    private boolean mIsParser = false;
    private SerialInputOutputManager mSerialIoManager;
    /**
     * Loop flag of the polling thread in connect. The receiver also reads it, so a new poll starts
     * on attach only when none is running.
     */
    private boolean isRunning = true;
    /**
     * Runs the SerialInputOutputManager. It has a single thread, and once disConnected shuts it
     * down no further I/O manager can be submitted.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private static String ACTION_DEVICE_PERMISSION = "com.leadron.app.x8x11.devices.usb.USB_PERMISSION";
    private UsbDeviceConnection connection;
    private PendingIntent mPendingIntent;
    /**
     * Retries openDevice every 5 seconds until the port opens.
     */
    private Timer mTimer;

    public KSCM01_Device_USB(Activity context, IKSCM01_Device_USB_CallBack callBack) {
        this.mContext = context;
        this.mIKSCM01_Device_USB_CallBack = callBack;
        // Must run after mContext is set, because init gets the USB service and registers the
        // receiver through it.
        init();
    }
    public interface IKSCM01_Device_USB_CallBack{
        void OnGetSpO2Param(String spo2, String pr, String pi, boolean power, float msg2, int battery);//血氧和脉率，PI(0.0 - 9.9，信号强度)；电源msg, Msg2
        void OnGetSpO2Wave(BoWave wave);//波形
        void OnGetDeviceVer(String softVer, String HarVer, String deviceSN);//设备信息 软件版本，硬件版本，SN
        void allDeviceState(int state);//1：断开  2：已连接 3：连接中
    }

    /**
     * Reports the disconnected state (1) first, so the UI starts from a known state before any
     * device is found.
     */
    public void init() {
        this.mUsbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
        mIKSCM01_Device_USB_CallBack.allDeviceState(1);
        registerBroadcastReceiver();
    }

    /**
     * Starts the filter and parser threads lazily, the first time data arrives. It runs again on
     * every data callback, but the flags make later calls do nothing until a detach or
     * disConnected clears them.
     */
    private void startParserData() {//数据解析
        if (!mIsFilter) {
            mIsFilter = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    while (mIsFilter) {
                        synchronized (mStringBuilder) {
                        // Waits until more than 15 characters are buffered, enough to read the
                        // two-character length field at offset 10.
                        if (mStringBuilder.length() > 15) {
                            int i = mStringBuilder.indexOf("");
                            if (i == 0) {// 截取一帧完整数据
                                // Reads the payload byte count from two hex digits at offset 10. A
                                // frame takes 3 characters per byte plus a 12-character header.
                                // For example, length "05" gives x = 5 and a frame of 5*3+12 = 27
                                // characters.
                                String length = mStringBuilder.substring(10, 12);
                                BleLog.e(TAG, "length: " + length);
                                int x = Integer.valueOf(length, 16);
                                String push;
                                try {
                                    // If the rest of the frame has not arrived yet, substring
                                    // throws. The loop then goes round again without removing
                                    // anything and tries once more after more data is appended.
                                    push = mStringBuilder.substring(0, x * 2 + x + 12);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    continue;
                                }
                                synchronized (mStringList) { mStringList.add(push.trim()); }
                                BleLog.e(TAG, "" + push);
                                // Removes exactly the characters that were queued, so the next
                                // frame starts at index 0.
                                mStringBuilder.delete(0, x * 2 + x + 12);
                                BleLog.e(TAG, "" + mStringBuilder.toString());
                            } else if (i > 0) {
                                // Drops text ahead of the frame start so that the next pass finds
                                // the frame at index 0.
                                mStringBuilder.delete(0, i);
                                BleLog.e(TAG, "" + mStringBuilder.toString());
                            } else {
                                BleLog.e(TAG, "");
                                BleLog.e(TAG, mStringBuilder.toString());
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
            new Thread(new Runnable() {
                @Override
                public void run() {
                    while (mIsParser) {
                        // Takes one frame every 50 ms. bytes holds one two-digit hex token per
                        // frame byte, since the frame text is split on spaces.
                        if (!mStringList.isEmpty() && mStringList.size() > 0) {
                            String[] bytes;
                            try {
                                synchronized (mStringList) { bytes = mStringList.remove(0).split(" "); }
                            } catch (Exception e) {
                                e.printStackTrace();
                                continue;
                            }
                            try {
                            // Byte 3 is the payload length. For the version frame it bounds the
                            // loop below, which reads bytes 5 to length+2.
                            int length = Integer.valueOf(bytes[3], 16);
                            BleLog.e(TAG, "parserReceiverData: index: " + length);
                            if ("03".equals(bytes[4])) {// 读取设备版本
                                BleLog.e(TAG, "type: 03");
                                StringBuilder strSn = new StringBuilder("");
                                String softBinary = "";
                                String hardBinary = "";
                                // Byte 5 is the software version and byte 6 the hardware version.
                                // Every later byte up to the length bound is appended as hex to
                                // the serial number.
                                for (int i = 5; i < length + 3; i++) {
                                    if (i == 5) {
                                        softBinary = HexUtil.hexStringToBinary(bytes[i]);
                                    } else if (i == 6) {
                                        hardBinary = HexUtil.hexStringToBinary(bytes[i]);
                                    } else {
                                        strSn.append(bytes[i]);
                                    }
                                }
                                final String sn = HexUtil.convertHexToString(strSn.toString());
                                // Each version byte is split into a 5-bit major and a 3-bit minor
                                // part. This assumes an 8-digit binary string, as the substrings
                                // require. For example, 00001010 gives "1.2".
                                final String re1 = Integer.valueOf(softBinary.substring(0, 5), 2) + "." + Integer.valueOf(softBinary.substring(5, 8), 2);
                                final String re2 = Integer.valueOf(hardBinary.substring(0, 5), 2) + "." + Integer.valueOf(hardBinary.substring(5, 8), 2);
                                BleLog.e(TAG, "parserReceiverData: softBinary: " + re1);
                                BleLog.e(TAG, "parserReceiverData: hardBinary: " + re2);
                                BleLog.e(TAG, "parserReceiverData: snBinary: " + sn);
                                mContext.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mIKSCM01_Device_USB_CallBack.OnGetDeviceVer(re1,re2,sn);
                                    }
                                });
                            } else if ("53".equals(bytes[2])) {//正常传输数据
                                BleLog.e(TAG, "type: 53");
                                final String spO2 = String.valueOf(Integer.valueOf(bytes[5], 16));// 血氧饱和度，单位%
                                // Pulse rate is 16 bits with the low byte first. For example, byte
                                // 6 "48" and byte 7 "00" join to "0048", which is 72.
                                final String pr = String.valueOf(Integer.valueOf(bytes[7] + bytes[6], 16));// 血氧脉率，脉搏的次数/一分钟
                                // PI is sent in tenths: "19" is 25, which gives 2.5.
                                final String pi = String.valueOf(Integer.valueOf(bytes[8], 16) / 10f);// PI（0.0 - 9.9，信号强度）
                                // The power flag is binary digit 6 of byte 9, the second-lowest
                                // bit. Anything other than "0" is reported as power true.
                                final String power_msg1 = String.valueOf(HexUtil.hexStringToBinary(bytes[9]).charAt(6));// 电源msg1
                                String msg2 = HexUtil.hexStringToBinary(bytes[10]);
                                // Binary digits 7 down to 3 of byte 10 are read in reverse order
                                // as a 5-bit value, then divided by 10. For example, "0F" is
                                // 00001111, which gives "11110" = 30 and so 3.0.
                                final float msg2Float = Integer.valueOf((msg2.charAt(7) + "" + msg2.charAt(6) + "" + msg2.charAt(5) + "" + msg2.charAt(4) + "" + msg2.charAt(3) + ""), 2) / 10f;// 电源msg2
                                int battery = 0;
                                // Maps the msg2 value to a level from 0 to 3: below 2.5 gives 0,
                                // below 2.8 gives 1, below 3.0 gives 2, and otherwise 3. A value
                                // of exactly 0 also gives 0, as does 3.0 → 3 in the example above.
                                if (msg2Float != 0) {
                                    if (msg2Float < 2.5f) {
                                        battery = 0;
                                    } else if (msg2Float < 2.8f) {
                                        battery = 1;
                                    } else if (msg2Float < 3.0f) {
                                        battery = 2;
                                    } else {
                                        battery = 3;
                                    }
                                } else {
                                    battery = (int) msg2Float;
                                }
                                BleLog.e(TAG, "parserReceiverData: spO2: " + spO2 + "%");
                                BleLog.e(TAG, "parserReceiverData: pr: " + pr + "");
                                BleLog.e(TAG, "parserReceiverData: pi: " + pi + "%");
                                BleLog.e(TAG, "parserReceiverData: msg1: " + power_msg1);
                                BleLog.e(TAG, "parserReceiverData: msg2: " + msg2Float);

                                // The UI-thread runnable can only capture an effectively final
                                // copy, which is why battery is copied here.
                                final int battery2 = battery;
                                mContext.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mIKSCM01_Device_USB_CallBack.OnGetSpO2Param(spO2, pr, pi, !power_msg1.equals("0"), msg2Float, battery2);
                                    }
                                });
                            } else if ("52".equals(bytes[2])) {// 波形
                                BleLog.e(TAG, "type: 52");
                                // In byte 5 the top bit is the beat flag and the low 7 bits are
                                // the wave value. For example, "85" = 10000101 gives a beat with
                                // value 5.
                                final BoWave wave = new BoWave(Integer.valueOf(HexUtil.hexStringToBinary(bytes[5]).substring(1, 8), 2),!HexUtil.hexStringToBinary(bytes[5]).substring(0, 1).equals("0"));
                                mContext.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										mIKSCM01_Device_USB_CallBack.OnGetSpO2Wave(wave);
									}
								});
                                BleLog.e(TAG, "parserReceiverData: data1: 搏动：" + HexUtil.hexStringToBinary(bytes[5]).substring(0, 1) + "" + Integer.valueOf(HexUtil.hexStringToBinary(bytes[5]).substring(1, 8), 2));
                            }
                            } catch (Exception e) {
                                // A short or garbled frame is dropped and the parser goes on.
                                e.printStackTrace();
                            }
                        }
                        SystemClock.sleep(50);
                    }
                }
            }).start();
        }
    }

    /**
     * Polls every 4 seconds on a new thread until a driver with the wanted product id appears. It
     * takes that driver's first port, then either asks for permission, so that the receiver opens
     * the device later, or opens it at once.
     */
    public void connect() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                isRunning = true;
                while (isRunning) {
                    BleLog.e(TAG, "");
                    mIKSCM01_Device_USB_CallBack.allDeviceState(1);
                    List<UsbSerialDriver> availableDrivers = UsbSerialProber.getDefaultProber().findAllDrivers(mUsbManager);
                    if (availableDrivers != null && availableDrivers.size() > 0) {
                        for (UsbSerialDriver driver : availableDrivers) {
                            UsbDevice usbDevice = driver.getDevice();
                            if (sDeviceProductId == usbDevice.getProductId()) {
                                BleLog.e(TAG, "");
                                mIKSCM01_Device_USB_CallBack.allDeviceState(1);
                                // Stops polling before opening, so a later attach broadcast can
                                // start a new poll.
                                isRunning = false;
                                mUsbSerialPort = driver.getPorts().get(0);
                                if (!mUsbManager.hasPermission(usbDevice)) {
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
     * Closes the port, stops the retry timer and the I/O manager, ends the filter and parser
     * threads through their flags, empties both buffers and unregisters the receiver. After this
     * call the instance cannot restart I/O, because its executor is shut down and its context is
     * cleared.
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
        mIsFilter = false;
        mIsParser = false;
        synchronized (mStringBuilder) { mStringBuilder.setLength(0); }
        synchronized (mStringList) { mStringList.clear(); }
        unRegisterBroadcastReceiver();
        mContext = null;
    }

    /**
     * Reports the connecting state (3), then tries to open the port at once and every 5 seconds
     * after that, replacing any earlier timer.
     */
    private void openDevice() {
        mIKSCM01_Device_USB_CallBack.allDeviceState(3);
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                BleLog.e(TAG, "");
                connection = mUsbManager.openDevice(mUsbSerialPort.getDriver().getDevice());
                // openDevice returns null here when the device cannot be opened. The state goes
                // back to 1 and the timer tries again 5 seconds later.
                if (connection == null) {
                    // You probably need to call UsbManager.requestPermission(driver.getDevice(), ..)
                    // 打开设备失败
                    BleLog.e(TAG, "打开设备失败, 请查看设备是否开机?");
                    mIKSCM01_Device_USB_CallBack.allDeviceState(1);
                    return;
                }
                try {
                    mUsbSerialPort.open(connection);
                    mUsbSerialPort.setParameters(38400, 8, UsbSerialPort.STOPBITS_1, UsbSerialPort.PARITY_NONE);
                    // Cancelling stops further runs, and this run carries on to completion. The
                    // I/O manager is started before the writes, so replies to them are captured.
                    mTimer.cancel();
                    mIKSCM01_Device_USB_CallBack.allDeviceState(2);
                    onDeviceStateChange();
                    // Three writes, spaced 3.5, 2.5 and 2.5 seconds apart, all run on the timer
                    // thread.
                    SystemClock.sleep(3500);
                    toWrite(new byte[]{});
                    SystemClock.sleep(2500);
                    toWrite(new byte[]{});
                    SystemClock.sleep(2500);
                    toWrite(new byte[]{});
                } catch (Exception e) {
                    e.printStackTrace();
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

    //打开设备后重新启动接收数据的线程
    private void onDeviceStateChange() {
        stopIoManager();
        startIoManager();
    }

    /**
     * Write errors, including a 1-second timeout, are only logged, and the caller carries on.
     */
    private void toWrite(byte[] bytes) {
        try {
            BleLog.e(TAG, "toWrite: ");
            mUsbSerialPort.write(bytes, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void stopIoManager() {
        if (mSerialIoManager != null) {
            BleLog.e(TAG, "Stopping io manager ..");
            mSerialIoManager.stop();
            mSerialIoManager = null;
        }
    }

    /**
     * Does nothing when no port is chosen. Otherwise it submits a new manager that reads the port
     * and feeds mListener.
     */
    private void startIoManager() {
        if (mUsbSerialPort != null) {
            BleLog.e(TAG, "Starting io manager ..");
            mSerialIoManager = new SerialInputOutputManager(mUsbSerialPort, mListener);
            //启动输入输出异步任务
            //实现对于串口数据读写的监听
            mExecutor.submit(mSerialIoManager);
            BleLog.e(TAG, "");
        }
    }


    //SerialInputOutputManager用来实现对于串口数据读写的监听
    private final SerialInputOutputManager.Listener mListener =
            new SerialInputOutputManager.Listener() {

                @Override
                public void onRunError(Exception e) {
                    BleLog.e(TAG, e.getMessage());
                }
                @Override
                public void onNewData(final byte[] data,int lens) {
                    if(mUsbSerialPort!=null){
                        synchronized (mStringBuilder) { mStringBuilder.append(HexUtil.formatHexString(data, lens, true)); }
                        startParserData();
                    }
                }
            };

    private void registerBroadcastReceiver() {
        // Permission results come back as a broadcast of ACTION_DEVICE_PERMISSION, which the
        // receiver below handles.
        mPendingIntent = PendingIntent.getBroadcast(mContext, 0, new Intent(ACTION_DEVICE_PERMISSION), 0);
        IntentFilter filter = new IntentFilter(ACTION_DEVICE_PERMISSION);
        // Attach and detach events go to the same receiver, so they can start a new poll or tear
        // down the port.
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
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
            UsbDevice mUsbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);// 拿到设备类
            if (ACTION_DEVICE_PERMISSION.equals(action)) {//接受到自定义广播
                boolean permission = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);//通过extra拿到用户是否同意
                // On grant, the port already picked in connect is opened. On denial, the state
                // returns to 1 and permission is requested again.
                if (permission) {
                    if (mUsbDevice != null) {
                        openDevice();
                    }
                } else {
                    mIKSCM01_Device_USB_CallBack.allDeviceState(1);
                    mUsbManager.requestPermission(mUsbDevice, mPendingIntent);
                }
            } else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                BleLog.e(TAG, "USB device is Attached: ");
                // Starts a new poll only if none is running.
                if (!isRunning) {
                    connect();
                }
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                mIKSCM01_Device_USB_CallBack.allDeviceState(1);
                BleLog.e(TAG, "USB device is Detached: ");
                // The port is torn down only when the detached device is the one in use. The flags
                // and buffers are reset for any detach, which ends both parser threads.
                if (mUsbSerialPort != null && mUsbDevice != null && mUsbDevice.equals(mUsbSerialPort.getDriver().getDevice())) {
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
                mIsFilter = false;
                mIsParser = false;
                synchronized (mStringBuilder) { mStringBuilder.setLength(0); }
                synchronized (mStringList) { mStringList.clear(); }
            }
        }
    };
}
