/*
 * Gives the app one entry point to find, connect to and exchange data with a device over
 * Bluetooth. Scanning is handled here: startBluetoothSearch starts the platform scanner,
 * scanCallback forwards named results to the stored search callback, and stopBluetoothSearch ends
 * the scan on request, after a scan failure or from a timer. Connecting or listening resolves a
 * ValberiaDevice from the BluetoothDevice, builds a CommunicationManager for it, attaches the two
 * and keeps both in fields. Data, parameter and delete calls go to that stored device only while
 * it reports being connected; otherwise they report failure code 0.
 */
package com.valberia.pm10.code.connect;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.util.Log;

import com.valberia.pm10.code.base.CommunicationManager;
import com.valberia.pm10.code.base.ValberiaDevice;
import com.valberia.pm10.code.bean.DeviceParameter;
import com.valberia.pm10.code.bean.SdkConstants;
import com.valberia.pm10.code.callback.BluetoothSearchCallback;
import com.valberia.pm10.code.callback.CommunicateCallback;
import com.valberia.pm10.code.callback.ConnectCallback;
import com.valberia.pm10.code.callback.DeleteDataCallback;
import com.valberia.pm10.code.callback.GetDeviceParameterCallback;
import com.valberia.pm10.code.callback.ListenRemoteDeviceCallback;
import com.valberia.pm10.code.callback.SetDeviceParameterCallback;

import pm10.device.Pm10Device;
import pm10.device2.ConnectionFactory;
import pm10.device2.DeviceResolver;

import java.util.Timer;
import java.util.TimerTask;

/***
 * SDK对外使用的公共类，请参照此文档接入并使用SDK的功能，其他类或者对应的方法请不要使用
 *
 */

public class ValberiaSdk {
    private String logTag = "ValberiaSdk";

    /**
     * The current device and its manager are replaced by connect and listenRemoteDevice, and every
     * data or parameter call reads them.
     */
    private ValberiaDevice device;
    private CommunicationManager communicationManager;
    private Context context;
    private BluetoothLeScanner scanner;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Set only when a positive scan duration is given, and cleared by stopBluetoothSearch.
     */
    private Timer scanTimer;

    /**
     * Kept across searches, so a later start with a null callback reuses this one.
     */
    private BluetoothSearchCallback searchCallback = null;

    /**
     * Static, so every instance shares this value; it is in milliseconds (20 * 1000 = 20000) and
     * is changed through setConnectTimeout.
     */
    public static int connectOverTime = 20 * 1000;

    public static boolean isDelete=false;


    /**
     * getDefaultAdapter returns null when the hardware has no Bluetooth, and startBluetoothSearch
     * then reports scan error 0.
     */
    public ValberiaSdk(Context context) {
        this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        this.context = context;
    }

    /**
     * 开始连接蓝牙设备，参数不能为空
     * @param callback 连接结果回调
     */
    public void connect(BluetoothDevice device, ConnectCallback callback) {
        // An existing manager with its connected flag set blocks a new connection and nothing is
        // rebuilt. The caller gets 2 when the stored device is missing or not connected, or 3 when
        // it is connected.
        if(communicationManager!=null&&communicationManager.connected){
            if (this.device == null || !this.device.isConnected()) {
                if (callback == null)
                    return;
                callback.onConnectStatus(2);
            } else {
                if (callback == null)
                    return;
                callback.onConnectStatus(3);
            }
            return;
        }
        // A null device returns without invoking the callback at all.
        if (device == null) {
            return;
        }
        // If resolving fails, the caller gets code 0, and the previous device reference has
        // already been overwritten with null.
        this.device = DeviceResolver.getInstance().resolve(device);
        if (this.device == null) {

            Log.e(logTag, "创建设备失败");
            if (callback != null) {
                callback.onConnectStatus(0);
            }
            return;
        }
        // If creating the manager fails, the caller gets code 1, and the resolved device stays
        // stored but has no manager attached.
        this.communicationManager = ConnectionFactory.getInstance().createConnection(context, device, this.device);
        if (this.communicationManager == null) {
            Log.e(logTag, "创建通信方式失败");
            if (callback != null) {
                callback.onConnectStatus(1);
            }
            return;
        }
        Log.e(logTag, "创建通信方式成功");
        // The manager is attached before connect is called, so the device already has it when
        // connecting begins.
        this.device.setCommunicationManager(communicationManager);

        this.device.connect(callback);
    }

    /**
     * 断开连接
     */
    public void disconnect() {
        if (device != null) {
            device.disconnect();
        }
    }

    /**
     * 获取健康数据
     * @param callback 获取结果回调
     */
    public void getData(CommunicateCallback callback) {
        if (device != null && device.isConnected()) {
            device.getData(callback);
        } else {
            if (callback != null) {
                callback.onFail(0);
            }
        }
    }


    /**
     * 启动蓝牙搜索，需要位置服务权限
     *
     * @param scanDurance 手动搜索蓝牙持续时间，0表示一直搜索，需要手动调用stopBluetoothSearch()停止蓝牙搜索
     */
    public synchronized void startBluetoothSearch(BluetoothSearchCallback callback, int scanDurance) {
        // A null callback keeps the one stored by an earlier call.
        if (callback != null) {
            this.searchCallback = callback;
        }

        // Stored before the checks below, so the value changes even when the search does not
        // start.
        this.scanDuration = scanDurance;

        if (bluetoothAdapter == null) {
            if (searchCallback != null) {
                searchCallback.onScanError(0);
            }
            return;
        }
        if (!bluetoothAdapter.isEnabled()) {
            if (searchCallback != null) {
                searchCallback.onScanError(1);
            }
            return;
        }
        // A second start while scanning returns here, so no second timer is created and the new
        // duration is stored but never scheduled.
        if (scanning) {
            return;
        }
        Log.e(logTag, "启动BLE搜索");
        // The scanner is fetched once, then reused for every later start and stop.
        if (scanner == null) {
            scanner = bluetoothAdapter.getBluetoothLeScanner();
        }
        scanner.startScan(scanCallback);
        scanning = true;
        // With 10000, stopBluetoothSearch runs 10 seconds later on the timer's thread. With 0 or a
        // negative value, the scan runs until stopBluetoothSearch is called.
        if (scanDuration > 0) {
            scanTimer = new Timer();
            scanTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    stopBluetoothSearch();
                }
            }, scanDuration);
        }
    }

    /**
     * 手动停止搜索接口，配合startBluetoothSearch()方法使用
     */
    public synchronized void stopBluetoothSearch() {
        // The scanner exists only after a start got past the adapter checks; before that, this
        // returns without sending onScanComplete.
        if (scanner == null) {
            return;
        }
        // The scanning flag is not checked, so each call after the first start stops the scanner
        // and sends onScanComplete again.
        scanner.stopScan(scanCallback);
        scanning = false;
        // Cancelling here also covers the case where the timer task itself called this method.
        if (scanTimer != null) {
            scanTimer.cancel();
            scanTimer = null;
        }
        if (searchCallback != null) {
            searchCallback.onScanComplete();
        }
    }


    private int scanDuration = 0;

    private boolean scanning = false;


    /**
     * The platform passes the same listener instance to startScan and stopScan, which lets
     * stopScan identify the scan to end.
     */
    private ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
            // A failed scan ends the same way as a finished one, so the caller gets
            // onScanComplete, not onScanError.
            stopBluetoothSearch();
        }

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            // Devices that advertise no name are dropped before they reach the caller.
            if (result.getDevice().getName() == null) {
                return;
            }
            if (searchCallback != null) {
                searchCallback.onScanResult(result);
            }
        }
    };

    /**
     * 监听某个指定蓝牙设备的自动上传，该接口目前只对PM10支持，其它设备不支持自行上传
     */
    public void listenRemoteDevice(BluetoothDevice device, ListenRemoteDeviceCallback callback) {
        // This replaces the current device and manager, disconnecting any current device first.
        if (this.device != null) {
            this.device.disconnect();
        }
        this.device = DeviceResolver.getInstance().resolve(device);
        if (this.device == null) {
            Log.e(logTag, "创建设备失败");
            if (callback != null) {
                callback.onListenRemoteStatus(0);
            }
            return;
        }
        this.communicationManager = ConnectionFactory.getInstance().createConnection(context, device, this.device);

        if (communicationManager == null) {
            Log.e(logTag, "创建通信方式失败");
            if (callback != null) {
                callback.onListenRemoteStatus(1);
            }
            return;
        }
        this.device.setCommunicationManager(communicationManager);
        // Only a Pm10Device receives the listen callback. For any other type, the device and
        // manager stay replaced but the callback is never invoked.
        if (this.device instanceof Pm10Device) {
            ((Pm10Device) this.device).setListenCallback(callback);
        } else {
            Log.e(logTag, "设备不支持监听回连功能");
        }
    }

    /**
     * 取消监听某个设备
     */
    public void cancelListenRemoteDevice() {
        if (device != null && device instanceof Pm10Device) {
            ((Pm10Device) device).stopListening();
        }
    }

    /**
     * 读取设备参数
     */
    public void getParameter(GetDeviceParameterCallback callback) {
        // When there is no connected device, the caller gets onFail(0) and nothing is sent.
        if (device == null || !device.isConnected()) {
            if (callback != null) {
                callback.onFail(0);
            }
            return;
        }
        device.getParameter(callback);
    }

    /**
     * Sets the static isDelete flag, which every instance shares.
     */
    public void init(boolean delete){
        isDelete=delete;
    }

    /**
     * 设置设备的参数
     */
    public void setParameter(DeviceParameter parameter, SetDeviceParameterCallback callback) {
        if (device == null || !device.isConnected()) {
            if (callback != null) {
                callback.onFail(0);
            }
           return;
        }
        this.device.setParameter(parameter, callback);
    }

    /**
     * 删除设备存储的健康数据，删除后会回调提示是否成功
     */
    public void deleteData(DeleteDataCallback callback) {
        if (device == null || !device.isConnected()) {
            if (callback != null) {
                callback.onFail(0);
            }
            return;
        }
        device.deleteData(callback);
    }

    /**
     * 重置设备
     */
    public void reset() {
        // Ignored without any feedback when there is no connected device.
        if (device != null && device.isConnected()) {
            device.reset();
        }
    }

    /**
     * 获取当前SDK 版本
     * @return SDK 版本
     */
    public String getSdkVersion() {
        return SdkConstants.SDK_VERSION;
    }

    /**
     * 配置连接超时，默认20秒，可以根据实际情况配置
     * @param overTime 连接超时时间，单位毫秒。
     */
    public void setConnectTimeout(int overTime) {
        // Zero or a negative value falls back to the 20000 ms default, so -5 becomes 20000, while
        // 5000 is kept as is.
        if (overTime <= 0) {
            overTime = 20 * 1000;
        }
        connectOverTime = overTime;
    }
}
