/*
 * Talks to a blood-pressure monitor over a USB serial link and reports decoded values, error codes
 * and connection states through a callback. The constructor runs init, which registers a broadcast
 * receiver. connect then polls for a driver with the matching product id and either asks for
 * permission or opens the port. openDevice retries every five seconds until the port opens, then
 * starts a SerialInputOutputManager on a single-thread executor, whose reads are gathered into
 * 8-byte frames for analyseValue. The receiver opens the device on permission, reconnects on
 * attach and tears down on detach; disConnected(true) ends the object's use.
 */
package com.brivevia.devices.xyj;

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

public class EW3153_Device_USB {

    private static final String TAG = "EW3153_Device_USB";
    /**
     * Compared in connect with each found driver's device; only a matching device is opened.
     */
    private int sDeviceProductId = 8963;
    private UsbSerialPort mUsbSerialPort;
    private UsbDeviceConnection connection;
    private UsbManager mUsbManager;
    private static String ACTION_DEVICE_PERMISSION = "com.leadron.app.x8x11.devices.usb.USB_PERMISSION";
    private Timer mTimer;
    private PendingIntent mPendingIntent;
    private EW3153_Device_USB_CallBack mEW3153_Device_USB_CallBack;
    private Activity mContext;
    /**
     * Buffer shared by successive onNewData calls; it holds the bytes of a frame that is not yet
     * complete.
     */
    private List<Byte> m_vtRecvBuf=new ArrayList<>();

    public void init() {
        mUsbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
        mEW3153_Device_USB_CallBack.allDeviceState(1);
        registerBroadcastReceiver();
    }

    public interface EW3153_Device_USB_CallBack{
        void allDeviceState(int state);
        void onSSYValue(int v);
        void onSZYValue(int v);
        void onMlValue(int v);
        void onPressureValue(int v);
        void onError(int type,String errorStr);
    }

    public EW3153_Device_USB(Activity context, EW3153_Device_USB_CallBack callBack){
        mContext=context;
        mEW3153_Device_USB_CallBack=callBack;
        init();
    }

    private final SerialInputOutputManager.Listener mListener = new SerialInputOutputManager.Listener() {
        @Override
        public void onRunError(Exception e) {
            BleLog.e(TAG,e.getMessage());
        }
        @Override
        public void onNewData(final byte[] data, int len) {
            // Bytes are kept only when a read starts with the header value 0x2c or a partial frame
            // is already buffered; other reads are discarded.
            if (data[0]==0x2c||!m_vtRecvBuf.isEmpty()){
                for (int i = 0; i < data.length; i++) {
                    m_vtRecvBuf.add(data[i]);
                }
                if (m_vtRecvBuf.size()<8){//一条数据8个byte
                    return;
                }
                // Past 1024 bytes the whole buffer is dropped, which leaves the loop below nothing
                // to parse until new data arrives.
                if (m_vtRecvBuf.size()>1024){
                    m_vtRecvBuf.clear();
                }
                // a read may hold several frames, or bytes before the header: take each frame from the head
                while (m_vtRecvBuf.size()>=8){
                    // The (byte) cast is needed because Java bytes are signed: 0xa9 as an int is
                    // 169, which never equals a stored byte.
                    if (m_vtRecvBuf.get(0)==0x2c&&m_vtRecvBuf.get(1)==0x52&&m_vtRecvBuf.get(2)==(byte)0xa9){
                        byte[] returnByteArray = returnByteArray(m_vtRecvBuf);
                        analyseValue(returnByteArray);
                        // Removing the consumed 8 bytes leaves any trailing bytes for the next
                        // frame, while the else branch drops unmatched bytes one at a time to find
                        // the header again.
                        m_vtRecvBuf.subList(0, 8).clear();
                    } else {
                        m_vtRecvBuf.remove(0);
                    }
                }
            }
        }
    };

    private byte[] returnByteArray(List<Byte> buf){
        // Copies the first 8 buffered bytes; the caller's loop ensures at least 8 are present.
        byte[] bytes=new byte[8];
        for (int i = 0; i < 8; i++) {
            bytes[i]=buf.get(i);
        }
        return bytes;
    }

    private void analyseValue(byte[] value) {
        BleLog.e(TAG,"analyseValue: "+HexUtil.formatHexString(value,true));
        // The low nibble of byte 6 selects the kind, and the value is the low nibble of byte 7
        // times 16 plus the high nibble of byte 6: bytes 0x81, 0x07 give 7 * 16 + 8 = 120, which
        // goes to onSSYValue.
        if ((value[6]&0x0f)==0x01){//收缩压
            int val;
            val=(value[7]&0x0f)*16+((value[6]&0xf0)>>4);
            mEW3153_Device_USB_CallBack.onSSYValue(val);
        }else if ((value[6]&0x0f)==0x05){//舒张压
            int val;
            val=(value[7]&0x0f)*16+((value[6]&0xf0)>>4);
            mEW3153_Device_USB_CallBack.onSZYValue(val);
        }else if ((value[6]&0x0f)==0x03){//脉率
            int val;
            val=(value[7]&0x0f)*16+((value[6]&0xf0)>>4);
            mEW3153_Device_USB_CallBack.onMlValue(val);
        }else if ((value[6]&0x0f)==0x0b){//测量错误
            mEW3153_Device_USB_CallBack.onError(1,"");
        }else if ((value[6]&0x0f)==0x0e||(value[6]&0x0f)==0x06){//压力值
            int val;
            val=(value[7]&0x0f)*16+((value[6]&0xf0)>>4);
            mEW3153_Device_USB_CallBack.onPressureValue(val);
        }

        // These whole-byte checks run after the kind chain, and every byte 6 here has a low nibble
        // of 0, which no kind above uses, so a frame triggers at most one of the two groups.
        if (value[6]==0x20&&value[7]==0x30){
            BleLog.e(TAG,"开始加压测量");
        }else if ((value[6]==0x30&&value[7]==0x20)||(value[6]==0x50&&value[7]==0x40)){
            mEW3153_Device_USB_CallBack.onError(2,"");
        }


        // The (byte) cast on 0xac is needed for the same signed-byte reason as the header check;
        // both patterns give error type 3.
        if ((value[6]==0x20&&value[7]==(byte)0xac)||(value[6]==0x20&&value[7]==0x24)){
            mEW3153_Device_USB_CallBack.onError(3,"");
        }

    }



    /**
     * True while the search loop in connect runs; the receiver reads it so that an attach event
     * does not start a second search.
     */
    private boolean isRunning=true;
    public void connect() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                isRunning=true;
                while (isRunning) {
                    BleLog.e(TAG,"正在搜索"+TAG+", 请插入USB线...");
                    // Each pass reports state 1 and rescans all drivers, and a pass with no match
                    // waits four seconds before the next.
                    mEW3153_Device_USB_CallBack.allDeviceState(1);
                    final List<UsbSerialDriver> drivers = UsbSerialProber.getDefaultProber().findAllDrivers(mUsbManager);
                    if (drivers != null && drivers.size() > 0) {
                        for (final UsbSerialDriver driver : drivers) {
                            final UsbDevice device = driver.getDevice();
                            if (sDeviceProductId == device.getProductId()) {
                                BleLog.e(TAG,"正在与"+TAG+"连接...");
                                mEW3153_Device_USB_CallBack.allDeviceState(1);
                                // The loop stops before permission is granted, so a later attach
                                // event can start a fresh search.
                                isRunning=false;
                                // Only the first port of the matching driver is used.
                                mUsbSerialPort=driver.getPorts().get(0);
                                if (!mUsbManager.hasPermission(device)) {
                                    // The answer arrives as a broadcast to mUsbReceiver, which
                                    // calls openDevice when permission is granted.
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

    public void disConnected(boolean isUnregister){//isUnregister=true 解绑usb广波监听
        // Setting isRunning to false ends a search loop in connect at its next check.
        isRunning=false;
        m_vtRecvBuf.clear();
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
            mTimer=null;
        }
        stopIoManager();
        // With true, the executor is shut down and stops accepting tasks, so startIoManager can no
        // longer run on this object; the detach handler passes false so that the device can come
        // back.
        if (isUnregister){
            mExecutor.shutdown();
            unRegisterBroadcastReceiver();
        }
    }

    private void openDevice(){
        // State 3 is reported while opening; the task below reports 2 on success, or 1 when no
        // connection could be obtained.
        mEW3153_Device_USB_CallBack.allDeviceState(3);
        // Cancelling any earlier timer keeps two retry loops from opening the port at the same
        // time.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer=null;
        }
        mTimer=new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                BleLog.e(TAG,"");
                connection = mUsbManager.openDevice(mUsbSerialPort.getDriver().getDevice());
                // A null connection leaves the timer running, so the open is tried again five
                // seconds later.
                if (connection == null){
                    BleLog.e(TAG,"打开设备失败, 请查看设备是否开机?");
                    mEW3153_Device_USB_CallBack.allDeviceState(1);
                    return;
                }
                try {
                    mUsbSerialPort.open(connection);
                    mUsbSerialPort.setParameters(115200, 8, 1, 0);
                    // The timer is cancelled only after the port is open and set to 115200 baud, 8
                    // data bits, 1 stop bit and parity code 0.
                    mTimer.cancel();
                    mEW3153_Device_USB_CallBack.allDeviceState(2);
                    onDeviceStateChange();
                } catch (Exception e) {
                    e.printStackTrace();
                    // On failure the port and the connection are closed, so the next tick starts
                    // from scratch.
                    try {
                        mUsbSerialPort.close();
                    } catch (Exception ignored) {
                    }
                    connection.close();
                    BleLog.e(TAG,"打开设备失败, 请查看设备是否开机?");
                }
            }
        };
        // The first attempt runs at once, then every 5000 ms until the timer is cancelled.
        mTimer.schedule(task,0,5000);
    }

    private void onDeviceStateChange(){
        // Stopping first ensures that only one manager reads the port and feeds mListener.
        stopIoManager();
        startIoManager();
    }

    public void toWrite(byte[] value){
        try {
            BleLog.e(TAG,"toWrite: "+"");
            // Writes with a 1000 ms timeout; any exception, including one thrown when no port has
            // been opened, is only printed.
            mUsbSerialPort.write(value, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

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
            // The manager runs as a task on the single-thread executor and delivers reads to
            // mListener from that thread.
            mExecutor.submit(mSerialIoManager);
            BleLog.e(TAG,"与设备"+TAG+"连接成功...");
        }
    }
    private SerialInputOutputManager mSerialIoManager;
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    /**
     * Builds the PendingIntent that connect and the receiver pass to requestPermission, whose
     * result comes back as a broadcast with this action, and registers mUsbReceiver for it along
     * with attach and detach.
     */
    private void registerBroadcastReceiver(){
        //USB直接访问
        mPendingIntent = PendingIntent.getBroadcast(mContext, 0, new Intent(ACTION_DEVICE_PERMISSION), 0);
        IntentFilter filter=new IntentFilter(ACTION_DEVICE_PERMISSION);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        // Screen-off and user-present broadcasts are received, but onReceive only logs them.
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        mContext.registerReceiver(mUsbReceiver, filter);
    }
    private void unRegisterBroadcastReceiver() {
        try {
            mContext.unregisterReceiver(mUsbReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private final BroadcastReceiver mUsbReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context paramContext, Intent paramIntent) {
            String action = paramIntent.getAction();
            BleLog.e(TAG, "BroadcastReceiver action: "+action);
            UsbDevice device = paramIntent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            if (ACTION_DEVICE_PERMISSION.equals(action)) {
                boolean permission = paramIntent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);
                if (permission) {
                    if (null != device){
                        openDevice();
                    }
                }else {
                    // A refusal reports state 1 and asks again at once, so the permission prompt
                    // returns until it is granted.
                    mEW3153_Device_USB_CallBack.allDeviceState(1);
                    mUsbManager.requestPermission(device, mPendingIntent);
                }
            }else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)){
                BleLog.e(TAG,"USB device is Attached: ");
                // A new search starts only when none is running.
                if (!isRunning){
                    connect();
                }
            }else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)){
                mEW3153_Device_USB_CallBack.allDeviceState(1);
                // Passing false keeps the receiver registered and the executor alive, so a later
                // attach can reconnect.
                disConnected(false);
                BleLog.e(TAG,"USB device is Detached: ");
            }
        }
    };
}
