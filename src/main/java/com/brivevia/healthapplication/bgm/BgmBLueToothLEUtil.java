/*
 * Drives a Bluetooth Low Energy link to a blood glucose meter: it obtains the system adapter,
 * scans for a device whose advertised name matches the entry chosen by position, opens a GATT
 * client to it, and turns GATT events into local broadcasts. Bytes notified on the TX
 * characteristic are hex-encoded one by one into a shared buffer, which is searched for a 24-byte
 * frame bounded by FF and FE. A found frame is decoded into date, unit, reading and checksum and
 * broadcast under the incoming action. getBLEAdapter must run before scanning or connecting,
 * because both use the static adapter it assigns. The manager, adapter, search flag, context and
 * buffers are static, so every instance shares them.
 */
package com.brivevia.healthapplication.bgm;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.brivevia.devices.bt4.BleLog;
import com.brivevia.healthapplication.utils.PublicStatics;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class BgmBLueToothLEUtil {
    /**
     * Created once, on the first getBLEAdapter call, and then kept for all later instances.
     */
    public static BluetoothManager mBluetoothManager;
    public static BluetoothAdapter mBluetoothAdapter;
    /**
     * GATT client for the current link; connect assigns it and close sets it back to null, and the
     * read, write and notification helpers depend on it.
     */
    public BluetoothGatt mBluetoothGatt;
    /**
     * Built only by the four-argument constructor; it starts a connection when it sees the device
     * whose name matches.
     */
    public BluetoothAdapter.LeScanCallback mLeScanCallback;
    /**
     * Holds one of the three constants below; onLeScan reads it so that further scan results do
     * not start a second connection while one is pending.
     */
    private int mConnectionState = STATE_DISCONNECTED;
    private static final int STATE_DISCONNECTED = 0;
    private static final int STATE_CONNECTING = 1;
    private static final int STATE_CONNECTED = 2;
    /**
     * The action strings below are sent through LocalBroadcastManager, so only receivers in this
     * app process registered for them see them.
     */
    public final static String ACTION_GATT_DISCONNECTED = "com.brivevia.healthapplication.ACTION_GATT_DISCONNECTED";
    public final static String ACTION_GATT_CONNECTED = "com.brivevia.healthapplication.ACTION_GATT_CONNECTED";
    public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.brivevia.healthapplication.ACTION_GATT_SERVICES_DISCOVERED";
    public final static String ACTION_DATA_AVAILABLE = "com.brivevia.healthapplication.ACTION_DATA_AVAILABLE";
    public final static String EXTRA_DATA = "com.brivevia.healthapplication.EXTRA_DATA";
    public final static String DEVICE_DOES_NOT_SUPPORT_UART = "com.brivevia.healthapplication.DEVICE_DOES_NOT_SUPPORT_UART";
    public final static String ACTION_SEARCH_START = "com.brivevia.healthapplication.ACTION_SEARCH_START";
    public final static String ACTION_INVALVABLE_DEVICE_SEARCH = "com.brivevia.healthapplication.ACTION_INVALVABLE_DEVICE_SEARCH";
    /**
     * Advertised names compared in onLeScan, indexed by position; with a single entry, position
     * must be 0.
     */
    public static final String[] BLUEtOOTH_DEVICES = {"JKBGM"};
    private String mBluetoothDeviceAddress;
    /**
     * Set while a scan runs; the timeout, the stop path and the connect callback each stop the
     * scan only while it is true, then clear it, so a scan is stopped once.
     */
    public static boolean isSearching = false;

    /**
     * Standard Client Characteristic Configuration descriptor; writing to it turns on
     * notifications for its characteristic.
     */
    public static final UUID CCCD =
            UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Service that holds both the RX and TX characteristics below.
     */
    public static final UUID RX_SERVICE_UUID =
            UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    /**
     * Characteristic written by writeRXCharacteristic.
     */
    public static final UUID RX_CHAR_UUID =
            UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    /**
     * Characteristic whose notifications carry meter data; only values from this UUID are parsed.
     */
    public static final UUID TX_CHAR_UUID =
            UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    private BluetoothGattCallback gattCallback;
    private int position;
    private Handler mHandler;
    private static final int REQUEST_SELECT_DEVICE = 1;
    private static final int REQUEST_ENABLE_BT = 2;
    /**
     * Broadcast when the 8-second scan timeout fires while a scan is still running.
     */
    public static final String SCAN_FILD = "zbf.bgm.disscan";
    public static final long SCAN_PERIOD = 15000;
    private Activity activity;
    /**
     * Static and replaced by every constructor call, so broadcasts and toasts from any instance go
     * through the context passed most recently.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context context;
    /**
     * Gathers the hex text of every notified byte across notifications until a full frame is
     * found; getArray and packData empty it.
     */
    private static List<String> resultList;
    private static List<String> aimList;
    private ProgressBar progressBar;
    private Button searchButton;


    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public BgmBLueToothLEUtil(Context context, int position) {
        BgmBLueToothLEUtil.context = context;
        this.position = position;
        activity = (Activity) context;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public BgmBLueToothLEUtil(Context context, int position, ProgressBar progressBar, Button button) {
        this(context, position);
        this.progressBar = progressBar;
        this.searchButton = button;
        // These lists are static, so creating a new instance drops any bytes buffered by earlier
        // ones.
        resultList = new ArrayList<>();
        aimList = new ArrayList<>();

        gattCallback = new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt bluetoothGatt, int OldStates, int newState) {
                // On connect, marks the link as connected, tells receivers, starts service
                // discovery, whose result arrives in onServicesDiscovered, and stops a running
                // scan so no other device is picked up.
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    mConnectionState = STATE_CONNECTED;
                    broadcastUpdate(ACTION_GATT_CONNECTED);
                    mBluetoothGatt.discoverServices();
                    if (isSearching) {
                        isSearching = false;
                        mBluetoothAdapter.stopLeScan(mLeScanCallback);
                    }
                    Log.i("tag", "设备已连接");


                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    // The client is not closed here; close releases it.
                    mConnectionState = STATE_DISCONNECTED;
                    Log.i("tag", "Disconnected from GATT server.");
                    broadcastUpdate(ACTION_GATT_DISCONNECTED);
                }
            }


            @Override
            public void onServicesDiscovered(BluetoothGatt bluetoothGatt, int i) {
                Log.i("tag", i + "  gatt 状态");
                // Only a successful discovery is broadcast; any other status is only logged.
                if (i == BluetoothGatt.GATT_SUCCESS) {
                    broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED);
                } else {
                    Log.w("tag", "onServicesDiscovered received: " + i);
                }
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic characteristic, int status) {
                // Failed reads are dropped; successful reads and notifications both go through the
                // same parsing path.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic);
                }
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic);
            }
        };
        mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                // getName may return null, and equals then yields false; the scan keeps running
                // until a connection succeeds or the timeout fires.
                if (BLUEtOOTH_DEVICES[position].equals(device.getName()) && mConnectionState != STATE_CONNECTING) {
                    connect(device.getAddress());
                }
            }
        };
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void scanLeDevice(final boolean enable, final Button button) {
        if (enable) {
            // Cancels the timeout left by an earlier call, so an old timer cannot stop this new
            // scan early.
            if (mHandler != null) {
                mHandler.removeCallbacksAndMessages(null);
            }
            mHandler = new Handler();
            // Timeout of 8000 ms: if the scan is still running, it stops it, shows a toast and
            // broadcasts SCAN_FILD. The Handler posts to the thread that created it, which needs a
            // Looper.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isSearching) {
                        isSearching = false;
                        mBluetoothAdapter.stopLeScan(mLeScanCallback);
                        Toast.makeText(context,"搜索超时，已停止搜索",Toast.LENGTH_SHORT).show();
                        broadcastUpdate(SCAN_FILD);
                    }
                }
            }, 8000L);
            isSearching = true;
            mBluetoothAdapter.startLeScan(mLeScanCallback);

            broadcastUpdate(ACTION_SEARCH_START);
        } else {
            // The pending timeout is not cancelled here, but it does nothing once isSearching is
            // false.
            isSearching = false;
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
            broadcastUpdate(ACTION_INVALVABLE_DEVICE_SEARCH);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public boolean connect(String address) {
        // Returns false when getBLEAdapter has not set the adapter yet or no address is given.
        if (mBluetoothAdapter == null || address == null) {
            Log.w("tag", "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }
        Set<BluetoothDevice> bondedDevices = mBluetoothAdapter.getBondedDevices();
        if (!(bondedDevices == null || bondedDevices.size() <= 0)) {
            for (int i = 0; i < bondedDevices.size(); ++i) {
                if (address.equals(bondedDevices.iterator().next())) {
                    if (mBluetoothGatt.connect()) {
                        mConnectionState = STATE_CONNECTING;
                        return true;
                    }
                    return false;
                }
            }
        }
        // getRemoteDevice builds a device object from the address without contacting it; a
        // malformed address throws IllegalArgumentException.
        final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            Log.w("tag", "Device not found.  Unable to connect.");
            return false;
        }
        // We want to directly connect to the device, so we are setting the autoConnect
        // parameter to false.
        mBluetoothGatt = device.connectGatt(context, false, gattCallback);
        Log.d("tag", "Trying to create a new connection.");
        mBluetoothDeviceAddress = address;
        // Returning true only means the attempt was started; the result comes later in
        // onConnectionStateChange.
        mConnectionState = STATE_CONNECTING;
        return true;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void disconnect() {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.w("tag", "BluetoothAdapter not initialized");
            return;
        }
        // Disconnects and then closes at once; the broadcast is sent from here because a closed
        // client no longer delivers callbacks.
        mBluetoothGatt.disconnect();
        close();
        broadcastUpdate(ACTION_GATT_DISCONNECTED);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void close() {
        // Does nothing when there is no client. Afterwards the helpers that check for a client
        // return early, and connect has to make a new one.
        if (mBluetoothGatt == null) {
            return;
        }
        Log.w("tag", "mBluetoothGatt closed");
        mBluetoothDeviceAddress = null;
        mBluetoothGatt.close();
        mBluetoothGatt = null;
        mConnectionState = STATE_DISCONNECTED;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.w("tag", "BluetoothAdapter not initialized");
            return;
        }
        // The value arrives later in onCharacteristicRead and then goes through the parsing path.
        mBluetoothGatt.readCharacteristic(characteristic);
    }

    /**
     * Enable TXNotification
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void enableTXNotification() {
        // Each missing piece (no client, no RX service, no TX characteristic) sends
        // DEVICE_DOES_NOT_SUPPORT_UART. getService finds services only after discovery has
        // finished.
        if (mBluetoothGatt == null) {
            broadcastUpdate(DEVICE_DOES_NOT_SUPPORT_UART);
            return;
        }
        BluetoothGattService RxService = mBluetoothGatt.getService(RX_SERVICE_UUID);
        if (RxService == null) {
            broadcastUpdate(DEVICE_DOES_NOT_SUPPORT_UART);
            return;
        }
        BluetoothGattCharacteristic TxChar = RxService.getCharacteristic(TX_CHAR_UUID);
        if (TxChar == null) {
            broadcastUpdate(DEVICE_DOES_NOT_SUPPORT_UART);
            return;
        }
        // Two steps are needed: setCharacteristicNotification passes notifications to the callback
        // on this side, and writing ENABLE_NOTIFICATION_VALUE to the CCCD makes the meter send
        // them.
        mBluetoothGatt.setCharacteristicNotification(TxChar, true);
        BluetoothGattDescriptor descriptor = TxChar.getDescriptor(CCCD);
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        mBluetoothGatt.writeDescriptor(descriptor);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void writeRXCharacteristic(byte[] value) {
        // mBluetoothGatt must be non-null here, so call this only while a client exists. The write
        // is asynchronous and its result is not handled.
        BluetoothGattService RxService = mBluetoothGatt.getService(RX_SERVICE_UUID);
        if (RxService == null) {
            broadcastUpdate(DEVICE_DOES_NOT_SUPPORT_UART);
            return;
        }
        BluetoothGattCharacteristic RxChar = RxService.getCharacteristic(RX_CHAR_UUID);
        if (RxChar == null) {
            broadcastUpdate(DEVICE_DOES_NOT_SUPPORT_UART);
            return;
        }
        RxChar.setValue(value);
        mBluetoothGatt.writeCharacteristic(RxChar);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public List<BluetoothGattService> getSupportedGattServices() {
        // Returns null without a client; the list is filled only after service discovery.
        if (mBluetoothGatt == null) return null;

        return mBluetoothGatt.getServices();
    }


    private void broadcastUpdate(final String action) {
        // Intent with only the action and no extras.
        final Intent intent = new Intent(action);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }


    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void broadcastUpdate(final String action,
                                 final BluetoothGattCharacteristic characteristic) {
        // Each byte becomes two uppercase hex digits, for example -1 gives "FF" and 10 gives "0A",
        // and is added to the shared buffer. One frame may arrive over several notifications, so
        // getArray searches the whole buffer after each one. A null or empty value adds nothing.
        if (TX_CHAR_UUID.equals(characteristic.getUuid())) {
            final byte[] bytes = characteristic.getValue();
            StringBuilder stringBuilder = new StringBuilder();
            if (bytes != null && bytes.length > 0) {
                Log.i("tag", "bytes size ~  " + bytes.length);
                StringBuilder stringBuffer = new StringBuilder();
                for (int i = 0; i < bytes.length; i++) {
                    String data = String.format("%02X", bytes[i]);
                    Log.i("tag", "byte  " + data.trim());
                    stringBuffer.append(data + " ");
                    resultList.add(data);
                }
                // When it finds a frame, getArray also empties resultList.
                List<String> list = getArray(resultList);
                if (list != null && list.size() > 0) {

                    transformData(action,list);
                }
                Log.i("tag", " 结果数据： " + " " + stringBuffer.toString());
            }
        }
    }

    /**
     * Frame layout by index: 0 is FF and 23 is FE; 7-8 a two-byte value, 9 a flag byte, 10-11 the
     * reading (high byte first), 12-16 month, day, year, hour and minute, 17-20 a counter, and
     * 21-22 the checksum with the low byte first. The map keys are numbers chosen here and read
     * back by packData.
     */
    private void transformData(String action, List<String> list) {
        StringBuilder builder = new StringBuilder();
        Map<Integer, String> mapHex = new HashMap<>();//十六进制值
        Map<Integer, String> mapFinal = new HashMap<>();//解释后的值
        mapHex.put(3, list.get(7) + list.get(8));//修订值
        mapHex.put(4, list.get(9));//编号数据
        mapHex.put(5, list.get(10) + list.get(11));//16进制血糖值
        BleLog.e("zbf","------>"+list.get(10)+list.get(11));
        mapHex.put(7, list.get(12));//月
        mapHex.put(8, list.get(13));//日
        mapHex.put(9, list.get(14));//年
        mapHex.put(10, list.get(15));//时
        mapHex.put(11, list.get(16));//分
        mapHex.put(12, list.get(17) + list.get(18) + list.get(19) + list.get(20));//机器运行数
        // The bytes are swapped, so 34 at index 21 and 12 at index 22 give "1234", which is 4660.
        mapHex.put(13, list.get(22) + list.get(21));//CS校验
        //转成十进制数据
        mapFinal.put(3, String.valueOf(Integer.parseInt(mapHex.get(3), 16)));//修订值
        // The flag byte becomes an 8-character bit string, for example "80" gives "10000000";
        // packData treats the first bit as the unit.
        mapFinal.put(4, hexString2binaryString(mapHex.get(4)));//编号
        // Two bytes read high byte first: 01 then 2C give "012C", which is 300.
        mapFinal.put(5, String.valueOf(Integer.parseInt(mapHex.get(5), 16)));//血糖值
        mapFinal.put(7, String.valueOf(Integer.parseInt(mapHex.get(7), 16)));//月
        mapFinal.put(8, String.valueOf(Integer.parseInt(mapHex.get(8), 16)));//日
        mapFinal.put(9, String.valueOf(Integer.parseInt(mapHex.get(9), 16)));//年
        mapFinal.put(10, String.valueOf(Integer.parseInt(mapHex.get(10), 16)));//时
        mapFinal.put(11, String.valueOf(Integer.parseInt(mapHex.get(11), 16)));//分
        mapFinal.put(13, String.valueOf(Integer.parseInt(mapHex.get(13), 16)));//CS校验

        packData(action,mapFinal);

    }

    /**
     * Builds the date text "20" + year + "-MM-DD HH:mm", zero-padding any field below 10, so hour
     * 9 and minute 5 give "09:05".
     */
    public void packData(String action, Map<Integer, String> map) {

        StringBuilder builder = new StringBuilder();
        // Needs a non-null bit string under key 4; hexString2binaryString only produces one for
        // even-length input.
        char[] chars = map.get(4).toCharArray();
        Intent bloodIntent = new Intent(action);
        String monthStr;
        String dayStr;
        String hourStr;
        String minuteStr;
        monthStr = map.get(7);//月份
        dayStr = map.get(8);//日
        hourStr = map.get(10);//小时
        minuteStr = map.get(11);//分钟
        builder.append("20" + map.get(9) + "-");
        String month = Integer.valueOf(map.get(7)) < 10 ? "0" + monthStr : monthStr;
        String day = Integer.valueOf(map.get(8)) < 10 ? "0" + dayStr : dayStr;
        String hour = Integer.valueOf(map.get(10)) < 10 ? "0" + hourStr : hourStr;
        String minute = Integer.valueOf(map.get(11)) < 10 ? "0" + minuteStr : minuteStr;
        String dateStr = builder.append(month + "-").append(day + " ").append(hour + ":").append(minute).toString();
        String unitStr = String.valueOf(chars[0]);
        String rateStr = "";
        // Stores the raw decoded reading before any unit conversion.
        PublicStatics.BGM_VALUE_MG = map.get(5);
        BleLog.e("zbf","---->0:"+map.get(5));
        // High bit 0 passes the reading through as it is. High bit 1 divides it by 18 and cuts it
        // to one decimal: 100 gives 5.555…, floor(55.55) = 55, so 5.5. NumberFormat follows the
        // default locale, so the decimal sign may be a comma.
        if ("0".equals(unitStr)) {//mmol/L
            rateStr = map.get(5);
            BleLog.e("zbf","----->1:"+rateStr);
        } else if ("1".equals(unitStr)) {//mg/dL
            double rate = Integer.valueOf(map.get(5)) / 18.0;
            // 保留一位小数，截取
            double db = Math.floor(rate * 10.0) / 10.0;
            rateStr = NumberFormat.getNumberInstance().format(db);
            BleLog.e("zbf","----->1:"+rateStr);

        }
        // Parses and prints the checksum again, which gives the same decimal text; it is not
        // compared with the frame.
        String csStr = String.valueOf(Integer.valueOf(map.get(13)));
        // Receivers read the extras "date", "unit", "rate" and "cs".
        bloodIntent.putExtra("date", dateStr)
                .putExtra("unit", unitStr)
                .putExtra("rate", rateStr)
                .putExtra("cs", csStr);
        Log.i("tagt", bloodIntent.getStringExtra("date") + "  " + bloodIntent.getStringExtra("unit") + "  " +
                bloodIntent.getStringExtra("rate") + "  " + bloodIntent.getStringExtra("cs"));
        // Sent under the action passed in, which is ACTION_DATA_AVAILABLE on the notification and
        // read paths.
        LocalBroadcastManager.getInstance(context).sendBroadcast(bloodIntent);
        // Any bytes still in the buffer are dropped, so the next frame builds up from nothing.
        resultList.clear();
    }

    public static String hexString2binaryString(String hexString) {
        // Returns null for null or odd-length input; a character that is not a hex digit throws
        // NumberFormatException.
        if (hexString == null || hexString.length() % 2 != 0)
            return null;
        String bString = "", tmp;
        for (int i = 0; i < hexString.length(); i++) {
            // Each hex digit becomes exactly four bits, padded on the left: "3A" gives "0011"
            // followed by "1010".
            tmp = "0000" + Integer.toBinaryString(Integer.parseInt(hexString.substring(i, i + 1), 16));
            bString += tmp.substring(tmp.length() - 4);
        }
        return bString;
    }


    /**
     * Returns an empty list when the input has fewer than 24 entries or holds no frame; otherwise
     * it returns the first frame found.
     */
    private List<String> getArray(List<String> list) {
        List<String> result = new ArrayList<>();
        StringBuilder builder = new StringBuilder();
        if (list == null || list.size() < 24) {
        } else {

            // i ends at size − 24, so i + 23 stays in bounds. A frame starts at an FF whose entry
            // 23 places later is FE, with no FF or FE at positions i+1 to i+21.
            for (int i = 0; i < list.size() - 23; i++) {
                if ("FF".equals(list.get(i)) && "FE".equals(list.get(i + 23))) {
                    boolean isContain = false;
                    for (int j = i + 1; j < i + 22; j++) {
                        if ("FF".equals(list.get(j)) || "FE".equals(list.get(j))) {
                            isContain = true;
                            break;
                        }
                    }
                    if (!isContain) {
                        // Copies the 24 entries, then empties the input, which makes the loop
                        // bound negative and ends the search. For example, 30 entries with FF at 3
                        // and FE at 26 give entries 3 to 26.
                        for (int j = i; j < i + 24; j++) {
                            result.add(list.get(j));
                        }
                        list.clear();
                        if (result.size() > 0) {
                            for (int j = 0; j < result.size(); j++) {
                                builder.append(result.get(j) + ", ");
                            }
                        }
                    }
                }
            }

        }
        Log.i("tag", "血糖数据 = [ " + builder.toString() + " ]");
        return result;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void getBLEAdapter(Intent intent, String tag) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (mBluetoothManager == null) {
                mBluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
                if (mBluetoothManager == null) {
                    BleLog.e("tag", "Unable to initialize BluetoothManager.");

                }
            }
            mBluetoothAdapter = mBluetoothManager.getAdapter();
            if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
                Toast.makeText(activity, "蓝牙未开启，请按照提示开启蓝牙！", Toast.LENGTH_SHORT).show();
                Intent enableBtIntent = new Intent(
                        BluetoothAdapter.ACTION_REQUEST_ENABLE);
                activity.startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            } else if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                activity.startActivity(intent);
            }
        } else {
            Toast.makeText(activity, "该设备仅支持安卓版本4.3及以上安卓设备", Toast.LENGTH_SHORT).show();
        }

    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void getBLEAdapter() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (mBluetoothManager == null) {
                mBluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
                if (mBluetoothManager == null) {
                    BleLog.e("tag", "Unable to initialize BluetoothManager.");

                }
            }
            mBluetoothAdapter = mBluetoothManager.getAdapter();
            if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
                Toast.makeText(activity, "蓝牙未开启，请按照提示开启蓝牙！", Toast.LENGTH_SHORT).show();
                Intent enableBtIntent = new Intent(
                        BluetoothAdapter.ACTION_REQUEST_ENABLE);
                activity.startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            }
        } else {
            Toast.makeText(activity, "该设备仅支持安卓版本4.3及以上安卓设备", Toast.LENGTH_SHORT).show();
        }
    }
}
