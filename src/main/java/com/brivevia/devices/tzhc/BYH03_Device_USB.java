/*
 * Talks to a body-composition scale through a USB serial adapter: it finds the adapter, opens it,
 * sends a sex and age command, and decodes the measurement frames it receives. connect() scans
 * every 4 s for a driver whose product ID matches and asks for USB permission if needed.
 * openDevice() then retries every 5 s until the port opens at 9600 8N1, and a
 * SerialInputOutputManager on a single-thread executor hands incoming bytes to mListener. Chunks
 * collect as hex text in sb until parseData can extract eight fields, which reach the callback on
 * the UI thread. A receiver registered in the constructor handles the permission answer, USB
 * attach and detach, and disConnected() releases everything.
 */
package com.brivevia.devices.tzhc;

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

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * BYH03设备(串口)
 *
 */
public class BYH03_Device_USB {

    private static final String TAG = "体重秤: BYH03_Device_USB";
    private Activity mContext;
    private UsbManager mUsbManager;
    private UsbSerialPort mUsbSerialPort;
    // 设备的PID
    private int sDeviceProductId = 0x6001;

    /**
     * Receives parsed results, always on the UI thread through mContext.runOnUiThread.
     */
    private IBYH03_Device_USB_Callback mIBYH03_Device_USB_Callback;

    /**
     * Defaults used by returnSendCommand until setParams is called; 35 lies in the 10..99 range,
     * so it is encoded as the bytes 0x33 0x35.
     */
    private int mSex = 0; // 性别
    private int mAge = 35; // 年龄

    /**
     * Hex text of every received chunk since the last clear, so that a frame split over several
     * USB reads can still be parsed as one string.
     */
    private StringBuilder sb = new StringBuilder("");
    private UsbDeviceConnection connection;
    private Timer mTimer;
    /**
     * Called from the io manager's executor thread, not the UI thread. Parsing is only tried once
     * sb holds at least 82 characters, and parseData itself needs the marker to sit at least 68
     * characters before the end.
     */
    private final SerialInputOutputManager.Listener mListener = new SerialInputOutputManager.Listener() {
        @Override
        public void onRunError(Exception e) {
            Log.e(TAG, e.getMessage());
        }

        @Override
        public void onNewData(final byte[] data, int size) {
            String hexData = HexUtil.formatHexString(data);
            sb.append(hexData);
            if (sb.length() >= 82) {
                parseData(sb.toString());
            }
        }
    };

    /**
     * value() gets the eight measurements as decimal strings with one decimal place, already
     * scaled, in the order weight, height, fat, water, muscle, bone, calories, BMI.
     */
    public interface IBYH03_Device_USB_Callback {
        public void value(String weight, String high, String fat_value, String water_value, String musle, String bone, String kal, String bmi);
        public void allDeviceState(int status);
    }
    /**
     * sex picks the sex byte of the command, where 1 differs from every other value. age is used
     * only when it has two digits.
     */
    public void setParams(int sex, int age){
        this.mSex = sex;
        this.mAge = age;
    }

    /**
     * Gets the UsbManager and registers the USB receiver right away; no search starts until
     * connect() is called.
     */
    public BYH03_Device_USB(Activity activity, IBYH03_Device_USB_Callback iBYH03_Device_USB_Callback) {
        this.mContext = activity;
        this.mIBYH03_Device_USB_Callback = iBYH03_Device_USB_Callback;
        init();
    }

    /**
     * Keeps the scan loop in connect() going, and tells the receiver whether an attach event
     * should start a new scan. It starts true, so an attach before any scan has matched does not
     * call connect().
     */
    private boolean isRunning = true;

    /**
     *  解析数据
     *  每个字段取"0240"之后4个十六进制字节的ASCII数字
     */
    private void parseData(String data_str) {
        Log.e(TAG, "BYH03: 接收数据: " + data_str);
        // Everything is located relative to the first occurrence of this marker. Without it the
        // buffer is kept and parsing is tried again when the next chunk arrives.
        int data_index = data_str.indexOf("0240");
        if (data_index < 0) {
            return;
        }
        try {
            Log.e(TAG, "data_index: " + data_index);
            float kg = 0;
            float height = 0;
            float bmi = 0;
            float fat_value = 0;
            float water_value = 0;
            float CJW_value = 0;
            float fzl_value = 0;
            float kl_value = 0;
            // Each field takes four characters two apart, starting 5 past the marker. With two hex
            // characters per byte, that is the second character of each byte. For example the
            // bytes 30 36 35 32 give "30363532", from which "0652" is picked. Weight starts right
            // after the 02 40 marker bytes, and each later field starts 8 characters further on.
            String weight = String.valueOf(data_str.charAt(data_index + 5)) + String.valueOf(data_str.charAt(data_index + 7)) + String.valueOf(data_str.charAt(data_index + 9)) + String.valueOf(data_str.charAt(data_index + 11));
            String high = String.valueOf(data_str.charAt(data_index + 13)) + String.valueOf(data_str.charAt(data_index + 15)) + String.valueOf(data_str.charAt(data_index + 17)) + String.valueOf(data_str.charAt(data_index + 19));
            String fat = String.valueOf(data_str.charAt(data_index + 21)) + String.valueOf(data_str.charAt(data_index + 23)) + String.valueOf(data_str.charAt(data_index + 25)) + String.valueOf(data_str.charAt(data_index + 27));
            String water_fen = String.valueOf(data_str.charAt(data_index + 29)) + String.valueOf(data_str.charAt(data_index + 31)) + String.valueOf(data_str.charAt(data_index + 33)) + String.valueOf(data_str.charAt(data_index + 35));
            String musle = String.valueOf(data_str.charAt(data_index + 37)) + String.valueOf(data_str.charAt(data_index + 39)) + String.valueOf(data_str.charAt(data_index + 41)) + String.valueOf(data_str.charAt(data_index + 43));
            String bone = String.valueOf(data_str.charAt(data_index + 45)) + String.valueOf(data_str.charAt(data_index + 47)) + String.valueOf(data_str.charAt(data_index + 49)) + String.valueOf(data_str.charAt(data_index + 51));
            String kal = String.valueOf(data_str.charAt(data_index + 53)) + String.valueOf(data_str.charAt(data_index + 55)) + String.valueOf(data_str.charAt(data_index + 57)) + String.valueOf(data_str.charAt(data_index + 59));
            String bmi_str = String.valueOf(data_str.charAt(data_index + 61)) + String.valueOf(data_str.charAt(data_index + 63)) + String.valueOf(data_str.charAt(data_index + 65)) + String.valueOf(data_str.charAt(data_index + 67));

            // "0652" parses to 652 and is divided by 10, giving 65.2. Height, fat, water, muscle,
            // bone and BMI are scaled the same way.
            kg = Float.valueOf(weight);
            kg = kg / 10;
            final String kg_str = String.valueOf(kg);

            height = Float.valueOf(high);
            height = height / 10;
            final String high_str = String.valueOf(height);

            fat_value = Float.valueOf(fat);
            fat_value = fat_value / 10;
            final String fat_str = String.valueOf(fat_value);

            water_value = Float.valueOf(water_fen);
            water_value = water_value / 10;
            final String water_str = String.valueOf(water_value);

            CJW_value = Float.valueOf(musle);
            CJW_value = CJW_value / 10;
            final String musle_str = String.valueOf(CJW_value);

            fzl_value = Float.valueOf(bone); // 骨骼
            fzl_value = fzl_value / 10;
            final String bone_str = String.valueOf(fzl_value);

            // Calories are the only field not divided by 10, so "1830" is reported as "1830.0".
            kl_value = Float.valueOf(kal); // 卡路里
            final String kal_str = String.valueOf(kl_value);

            bmi = Float.valueOf(bmi_str);
            bmi = bmi / 10;
            final String bmi_str_value = String.valueOf(bmi);

            BleLog.e(TAG, "BYH03: 体重: " + kg_str);
            BleLog.e(TAG, "BYH03: 身高: " + high_str);
            BleLog.e(TAG, "BYH03: BMI值: " + bmi_str_value);
            BleLog.e(TAG, "BYH03: 脂肪值: " + fat_str);
            BleLog.e(TAG, "BYH03: 水分值: " + water_str);
            BleLog.e(TAG, "BYH03: 肌肉: " + musle_str);
            BleLog.e(TAG, "BYH03: 骨骼: " + bone_str);
            BleLog.e(TAG, "BYH03: 卡路里: " + kal_str);

            // The buffer is cleared after all eight fields parse, or when a field is not a number.
            // On any other exception it keeps its content, and the next chunk is appended and
            // parsed again from the first marker.
            sb.setLength(0);

            // The callback may update views, so it is posted to the UI thread instead of running
            // on the serial reader thread.
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mIBYH03_Device_USB_Callback.value(kg_str, high_str, fat_str, water_str, musle_str, bone_str, kal_str, bmi_str_value);
                }
            });
        } catch (NumberFormatException e) {
            e.printStackTrace();
            sb.setLength(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void init() {
        mUsbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
        registerBroadcastReceiver();
    }

    /**
     * Starts a background scan that checks the attached USB serial drivers every 4 s until one has
     * the configured product ID. It then either requests permission, which is answered in
     * mUsbReceiver, or opens the port directly.
     */
    public void connect() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Set again here because a detach or an earlier match left it false.
                isRunning = true;
                while (isRunning) {
                    Log.e(TAG, "正在搜索BYH03, 请插入USB线...");
                    final List<UsbSerialDriver> drivers = UsbSerialProber.getDefaultProber().findAllDrivers(mUsbManager);
                    if (drivers != null && drivers.size() > 0) {
                        for (UsbSerialDriver usbSerialDriver : drivers) {
                            UsbDevice usbDevice = usbSerialDriver.getDevice();
                            // Only the product ID is compared, and the first driver that matches
                            // is used.
                            if (sDeviceProductId == usbDevice.getProductId()) {
                                Log.e(TAG, "正在与BYH03连接...");
                                isRunning = false;
                                // Stored before asking for permission, because openDevice(),
                                // called later from the receiver, reads this field.
                                mUsbSerialPort = usbSerialDriver.getPorts().get(0);
                                if (!mUsbManager.hasPermission(usbDevice)) {
                                    mUsbManager.requestPermission(usbDevice, mPendingIntent);
                                } else {
                                    openDevice();
                                }
                                // Ends the scan thread; isRunning is now false, so a later attach
                                // broadcast starts a new scan.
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
     * Closes the port, stops the timers, the io manager and the executor, unregisters the receiver
     * and nulls mContext. After this, connect() can no longer bring the instance back, since the
     * shut-down executor refuses new io managers.
     */
    public void disConnected() {
        isRunning = false;
        sb.setLength(0);
        if (mUsbSerialPort != null) {
            try {
                mUsbSerialPort.close();
                mUsbSerialPort = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if(mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if(mTimer_SendCommad != null) {
            mTimer_SendCommad.cancel();
            mTimer_SendCommad = null;
        }
        stopIoManager();
        mExecutor.shutdown();
        unRegisterBroadcastReceiver();
        mContext = null;
    }


    private void openDevice() {
        mTimer = new Timer();
        // The first try runs at once, and further tries follow every 5000 ms until one succeeds
        // and cancels this timer from inside the task.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Log.e(TAG, "打开设备....");
                connection = mUsbManager.openDevice(mUsbSerialPort.getDriver().getDevice());
                if (connection != null) {
                    try {
                        mUsbSerialPort.open(connection);
                        // 9600 baud, 8 data bits, 1 stop bit, no parity.
                        mUsbSerialPort.setParameters(9600, 8, 1, UsbSerialPort.PARITY_NONE);
                        mTimer.cancel();
                        // Starts reading only after the port parameters are set, replacing any
                        // earlier io manager.
                        onDeviceStateChange();

                        new Thread(new Runnable() {
                            public void run() {
                            }
                        }).start();
                    } catch (Exception e) {
                        e.printStackTrace();
                        try {
                            // Both the port and the raw connection are closed, so the next timer
                            // run opens them fresh.
                            mUsbSerialPort.close();
                        } catch (Exception ignored) {
                        }
                        connection.close();
                        Log.e(TAG, "打开设备失败, 请查看设备是否开机?");
                    }
                } else {
                    Log.e(TAG, "打开设备失败, 请查看设备是否开机?");
                }
            }
        }, 0, 5000);
    }

    private Timer mTimer_SendCommad = null;
    /**
     * Sends the frame built by returnSendCommand with a 1000 ms write timeout. If the port is not
     * open, mUsbSerialPort is null and the exception is only printed.
     */
    public void toWrite(){
        try {
            mUsbSerialPort.write(returnSendCommand(), 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a 10-byte frame: 0x02 0x53, a sex byte, three 0x30 bytes, two age digits in ASCII, an
     * XOR check, and 0x03.
     */
    public byte[] returnSendCommand() {
        byte[] Start = {0x02, 0x53};
        int data_1 = 0x30;//性别 0x31
        int data_2 = 0x30;
        int data_3 = 0x30;//高位
        int data_4 = 0x30;//低位

        //年龄数值
        byte s = 0x32;
        byte s1 = 0x35;

        // Only 1 gives 0x31 ('1'); any other value, negative ones included, gives 0x30.
        if (mSex == 1) {
            data_1 = 0x31;
        } else {
            data_1 = 0x30;
        }
        // Ages outside 10..99 keep the default bytes 0x32 0x35.
        if (mAge > 9 && mAge < 100) {
            String age_1 = String.valueOf(mAge);
            // Putting "3" before a digit and parsing the result as hex gives that digit's ASCII
            // code: age 47 gives "34" and "37", so the bytes are 0x34 and 0x37.
            String s1_value = "3" + String.valueOf(age_1.charAt(0));
            String s2_value = "3" + String.valueOf(age_1.charAt(1));
            Log.e(TAG, "s1: " + s1_value + " s2: " + s2_value);
            s = Byte.valueOf(s1_value, 16);
            s1 = Byte.valueOf(s2_value, 16);
        }
        // 0x51 equals 0x02 ^ 0x53, so the check is the XOR of every byte before it. For sex 0 and
        // age 35, the four 0x30 bytes cancel out and 0x51 ^ 0x33 ^ 0x35 = 0x57, which gives the
        // frame 02 53 30 30 30 30 33 35 57 03.
        int check = 0x51 ^ data_1 ^ data_2 ^ data_3 ^ data_4 ^ s ^ s1;
        byte[] DATA = {(byte) data_1, (byte) data_2, (byte) data_3, (byte) data_4, s, s1};
        byte check_all = (byte) (check);
        byte[] End = {0x03};
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
            os.write(Start);
            os.write(DATA);
            os.write(check_all);
            os.write(End);
            BleLog.e(TAG, "发送命令");
            return os.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Reached only if writing to the in-memory stream throws, so callers may receive null.
        return null;
    }

    /**
     * 设置设备的PID
     *
     * @param productId
     */
    public void setDeviceProductId(int productId) {
        // Read on each pass of the scan loop, so the new ID applies from the next pass.
        this.sDeviceProductId = productId;
    }

    private void onDeviceStateChange() {
        // Stopping first leaves only one reader on the port when a device is reopened.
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
            // The manager's read loop runs on this single worker thread and delivers data to
            // mListener.
            mExecutor.submit(mSerialIoManager);
            BleLog.e(TAG, "与设备BYH03连接成功...");
        }

    }
    private SerialInputOutputManager mSerialIoManager;

    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    private PendingIntent mPendingIntent;
    /**
     * The pending intent and the intent filter share this action, so the result of the permission
     * dialog comes back to mUsbReceiver.
     */
    private static String ACTION_DEVICE_PERMISSION = "com.leadron.app.x8x11.devices.usb.USB_PERMISSION";

    private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            BleLog.e(TAG, "BroadcastReceiver action: " + action);
            UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            if (ACTION_DEVICE_PERMISSION.equals(action)) {
                // When permission is granted the port stored by connect() is opened. When it is
                // refused, the request is sent again.
                if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                    if (usbDevice != null) {
                        openDevice();
                    }
                } else {
                    mUsbManager.requestPermission(usbDevice, mPendingIntent);
                }
            } else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                BleLog.e(TAG, "USB device is Attached: ");
                if(!isRunning) {
                    connect();
                }

            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                BleLog.e(TAG, "USB device is Detached: ");
                // Only tears down when the detached device is the one in use, so unplugging other
                // USB devices leaves the connection alone.
                if (mUsbSerialPort != null && mUsbSerialPort.getDriver().getDevice().equals(usbDevice)) {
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
                if(mTimer_SendCommad != null) {
                    mTimer_SendCommad.cancel();
                    mTimer_SendCommad = null;
                }
            }
        }

    };

    private void registerBroadcastReceiver() {
        mPendingIntent = PendingIntent.getBroadcast(mContext, 0, new Intent(ACTION_DEVICE_PERMISSION), 0);
        IntentFilter intentFilter = new IntentFilter(ACTION_DEVICE_PERMISSION);
        intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        // Registered from the constructor; disConnected() must run to unregister it.
        mContext.registerReceiver(mUsbReceiver, intentFilter);
    }

    private void unRegisterBroadcastReceiver() {
        mContext.unregisterReceiver(mUsbReceiver);
    }
}
