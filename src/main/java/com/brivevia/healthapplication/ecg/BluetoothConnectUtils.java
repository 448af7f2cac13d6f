/*
 * Drives a Bluetooth search and connect cycle for an ECG device and reports each stage on a
 * progress dialog and on the caller's TextViews. The constructor starts at once. It first tries
 * bonded devices. If none has an allowed name, or a bonded connect fails, it falls back to
 * discovery. The library callbacks post codes to the handler, which changes the static flags,
 * updates the views and sends broadcasts for cancel and failure. On success the socket goes to the
 * registered listener.
 */
package com.brivevia.healthapplication.ecg;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.creative.bluetooth.BluetoothOpertion;
import com.creative.bluetooth.IBluetoothCallBack;
import com.brivevia.healthapplication.R;
import com.brivevia.healthapplication.activity.HomeActivity;
import com.brivevia.healthapplication.bean.OnBluetoothConnectedListener;
import com.brivevia.healthapplication.utils.PublicStatics;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

import me.drakeet.materialdialog.MaterialDialog;

public class BluetoothConnectUtils {
    /**
     * Allowed device names, indexed by the position passed in; only index 3 has an entry, so every
     * other position matches no device.
     */
    private static String[][] bluetoothArray = new String[][]{{}, {}, {}, {"PC80B"}, {}};
    /**
     * These flags are static, so every instance reads and writes the same state.
     */
    public static boolean isConnected = false;
    public static boolean isSearching = false;
    public static boolean isPairedConnected = false;
    private BluetoothOpertion bluetoothOper;
    private static final int SEARCH_COMPLETE = 1;
    private static final int SEARCH_FAILED = 2;
    private static final int CONNECTING = 3;
    private static final int CONNECT_FAILED = 4;
    private static final int CONNECTED = 5;
    BluetoothDevice device;
    private OnBluetoothConnectedListener listener;
    private Dialog dialog;
    private boolean isdialogshow = false;
    private BluetoothSocket socket;
    private Animation animation;
    private ImageView img_progress;
    private TextView search_hint;
    private MaterialDialog mMaterialDialog;
    private TextView tv_device;
    private MaterialDialog dia_connect;
    private TextView tv_dia_connect;
    private TextView tv_notice;
    private int position;
    private TextView btn_retry;
    private static final String TAG = "ecg-ConnectUtils" ;

    /**
     * Must run on a thread with a Looper, because the handler field is created with the current
     * thread's Looper before this body runs. The handler must be built before connectParedDevice,
     * since the callbacks it starts post to it.
     */
    public BluetoothConnectUtils(Context context, TextView tv_device, int position, TextView tv_notice, TextView btn_retry) {
        this.context = context;
        this.tv_device = tv_device;
        this.position = position;
        this.tv_notice = tv_notice;
        this.btn_retry = btn_retry;
        bluetoothOper = new BluetoothOpertion(context, new MyBluetoothCallback());
        Log.i("tag","======"+position);
        // Starts the connection right away, so the listener setter can only be called after the
        // attempt has begun.
        connectParedDevice();
    }


    //连接对话框
    private void connectDiaLogInit() {
        // Sets dia_connect, which every handler case except CONNECTING dismisses, so this dialog
        // must exist before any callback arrives.
        dia_connect = new MaterialDialog(context);
        View inflate_dia = LayoutInflater.from(context).inflate(R.layout.item_dialog_pb, null);
        tv_dia_connect = (TextView) inflate_dia.findViewById(R.id.item_dialog_tv);
        dia_connect.setView(inflate_dia)
                .setNegativeButton(context.getResources().getString(R.string.cancle), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancelling only closes the dialog and broadcasts; the Bluetooth
                        // operation itself is not stopped here.
                        dia_connect.dismiss();
                        Intent intent = new Intent();
                        intent.setAction(PublicStatics.ZBF_ECG_CANCLE);
                        context.sendBroadcast(intent);
                    }
                })
                .show();
    }

    /**
     * Set once CONNECTED is handled, so a CONNECT_FAILED posted later does not tear down a
     * connected session.
     */
    private boolean ifconnect = false;

    /**
     * Every callback funnels through here, so the view and dialog updates run on the handler's
     * thread.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            Log.i("tag",""+msg.what);
            switch (msg.what) {
                case SEARCH_COMPLETE:
                    isConnected = false;
                    isSearching = true;
                    tv_dia_connect.setText(context.getResources().getString(R.string.dialog_tv_readytoconnect));
                    break;
                case SEARCH_FAILED:
                    isConnected = false;
                    isSearching = false;
                    Intent intent = new Intent();
                    intent.setAction(PublicStatics.ZBF_ECG_SCEANFAILED);
                    context.sendBroadcast(intent);
                    dia_connect.dismiss();
                    break;
                case CONNECTING:
                    isConnected = false;
                    isSearching = false;
                    tv_dia_connect.setText(context.getResources().getString(R.string.dialog_tv_connecting));
                    // Acts as a timeout of 200000 ms (200 s). If CONNECTED arrives first,
                    // ifconnect is true and this late message does nothing but reset the flags.
                    handler.sendEmptyMessageDelayed(CONNECT_FAILED, 200000);
                    break;
                case CONNECT_FAILED:
                    isConnected = false;
                    isSearching = false;
                    if (!ifconnect) {
                        Intent intent2 = new Intent();
                        intent2.setAction(PublicStatics.ZBF_ECG_CONNECTFAILED);
                        context.sendBroadcast(intent2);
                        dia_connect.dismiss();
                    }
                    break;
                case CONNECTED:
                    isSearching = false;
                    isConnected = true;
                    dia_connect.dismiss();
                    btn_retry.setText(context.getResources().getString(R.string.disconnect));
                    tv_device.setText("PC-80A");
                    tv_notice.setText(context.getResources().getString(R.string.ecg_activity_cantest));
                    ifconnect = true;
                    break;


            }
        }
    };
    Context context;

    /**
     * Chooses what the positive button does by comparing its label with three fixed strings, so a
     * label that matches none of them does nothing.
     */
    private void showMDialog(String title, String message, final String positiveText, final String negativeText) {
        mMaterialDialog = new MaterialDialog(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveText, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (positiveText.equals("确定")) {
                            Intent intent = new Intent();
                            intent.setAction(PublicStatics.ZBF_ECG_CANCLE);
                            context.sendBroadcast(intent);
                        } else if (positiveText.equals("重新搜索")) {
                            try {
                                // Closes the current socket before a new instance starts a fresh
                                // search; any failure is only printed so the retry still goes
                                // ahead.
                                closeSocket();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The new instance keeps no reference here and runs its own dialog and
                            // connect cycle.
                            new BluetoothConnectUtils(context, tv_device, position, tv_notice, btn_retry);
                            mMaterialDialog.dismiss();
                            isdialogshow = false;
                        } else if (positiveText.equals("重新连接")) {
                            mMaterialDialog.dismiss();
                        }
                    }
                })
                .setNegativeButton(negativeText, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setAction(PublicStatics.ZBF_ECG_CANCLE);
                        context.sendBroadcast(intent);
                    }
                });
        mMaterialDialog.show();
    }

    public void setOnBluetoothConnectedListener(OnBluetoothConnectedListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the library's events off the UI flow and turns each one into handler messages.
     */
    private class MyBluetoothCallback implements IBluetoothCallBack {

        @Override
        public void onFindDevice(BluetoothDevice bDevice) {
            if (bDevice != null) {
                device = bDevice;
                // Bonded devices are only logged here; the match below uses the found device
                // alone.
                Set<BluetoothDevice> bondeddevices = HomeActivity.adapter.getBondedDevices();
                Log.i("tag",""+HomeActivity.adapter.getScanMode());
                Iterator<BluetoothDevice> iterator = bondeddevices.iterator();
                if (bondeddevices.size()>0){
                    while (iterator.hasNext()){
                        BluetoothDevice next = iterator.next();
                        Log.i("tag",""+next.getName());
                    }
                }
                // On the first found device whose name is allowed, discovery stops and a connect
                // starts; other devices are only logged.
                if (checkName(device.getName(), position)) {
                    handler.sendEmptyMessage(SEARCH_COMPLETE);
                    bluetoothOper.stopDiscovery();
                    bluetoothOper.connect(bDevice);
                } else {
                    Log.i("tag", "设备" + device.getName() + "不匹配" + position);
                }
            }
        }

        @Override
        public void onDiscoveryCompleted(List<BluetoothDevice> deviceList) {
            if (deviceList != null){
                Iterator<BluetoothDevice> iterator = deviceList.iterator();
                while (iterator.hasNext()){
                    BluetoothDevice next = iterator.next();
                    Log.i("tag","device name: "+next.getName() + " , address: "+next.getAddress());
                }
            }
            // An empty result only sends message 6; the dialog is left as it is.
            if (deviceList == null || deviceList.size() == 0) {
                handler.sendEmptyMessageDelayed(6, 1000);
            } else {
                // Posts CONNECTING once for each matching device, so two matches start two 200 s
                // timeouts.
                for (int i = 0; i < deviceList.size(); i++) {
                    if (checkName(deviceList.get(i).getName(), position)) {
                        handler.sendEmptyMessage(CONNECTING);
                    }
                }
            }

        }

        @Override
        public void onConnected(BluetoothSocket bSocket) {
            //连接成功
            handler.sendEmptyMessage(CONNECTED);
            handler.sendEmptyMessageDelayed(6, 1000);
            // The socket is kept so that closeSocket can disconnect it later.
            socket = bSocket;
            device = socket.getRemoteDevice();
            // The listener must be set through setOnBluetoothConnectedListener before a connection
            // completes, because it is called with no null check.
            listener.setOnBluetoothConnected(bSocket);
        }

        @Override
        public void onConnectFail(String strErrorMsg) {
            Log.i(TAG, "连接失败");
            // A failed bonded-device attempt falls back to discovery once; the cleared flag means
            // a second failure is reported as CONNECT_FAILED.
            if (isPairedConnected){
                bluetoothOper.discovery();
                isPairedConnected = false;
                return;
            }
            handler.sendEmptyMessage(CONNECT_FAILED);
            handler.sendEmptyMessageDelayed(6, 1000);
        }

        @Override
        public void onConnectLocalDevice(BluetoothSocket bSocket) {

        }

        @Override
        public void onException(int nErrorCode) {
            Log.i(TAG,"产生异常"+nErrorCode);
            // The error code only selects the text put in msg.obj; any code other than 0 to 2
            // leaves obj null but still sends SEARCH_FAILED.
            Message msg = handler.obtainMessage(SEARCH_FAILED);
            switch (nErrorCode) {
                case 0:
                    msg.obj = "蓝牙未开启";
                    break;
                case 1:
                    msg.obj = "搜索超时";
                    break;
                case 2:
                    msg.obj = "手机未发现蓝牙";
                    break;

            }
            handler.sendMessage(msg);
            handler.sendEmptyMessageDelayed(6, 1000);
        }
    }

    /**
     * Does nothing until onConnected has stored a socket.
     */
    public void closeSocket() {
        if (socket != null) {
            bluetoothOper.disConnect(socket);
        }
    }


    /**
     * Connects to the first bonded device whose name passes checkName and marks that attempt as
     * paired, so onConnectFail can fall back to discovery. With no match, or no bonded devices, it
     * goes straight to discovery.
     */
    public void connectParedDevice() {
        connectDiaLogInit();
        Set<BluetoothDevice> bondeddevices = HomeActivity.adapter.getBondedDevices();
        Log.i("tag",""+HomeActivity.adapter.getScanMode());
        Iterator<BluetoothDevice> iterator = bondeddevices.iterator();
        // Both flags are set before any result, so callers see the cycle as busy until the handler
        // resets them.
        isConnected = true;
        isSearching = true;
        if (bondeddevices != null && bondeddevices.size() > 0) {
            if (iterator.hasNext()) {
                while (iterator.hasNext()) {
                    BluetoothDevice next = iterator.next();
                    Log.i("tag", next.getName() +"------------"+position);
                    Log.i("tag",next+"------------"+position);
                    // Example: with position 3, a bonded device named "PC80B" is connected and the
                    // loop returns at once.
                    if (checkName(next.getName(), position)) {
                        bluetoothOper.connect(next);
                        isPairedConnected = true;
                        return;
                    }
                }
                bluetoothOper.discovery();
                return;
            } else {
                bluetoothOper.discovery();
            }
        }else {
            bluetoothOper.discovery();
            isPairedConnected = false;
        }
    }


    //检测当前连接蓝牙名称是否合法
    public static boolean checkName(String name, int source) {
        boolean check = false;
        if (bluetoothArray != null && bluetoothArray.length > 0) {
            // A source at or past the array length returns false; a null name never equals an
            // entry, so it also gives false.
            if (source < bluetoothArray.length) {
                String[] names = bluetoothArray[source];
                if (names != null && names.length > 0) {
                    for (String bname : names) {
                        if (bname.equals(name)) {
                            check = true;
                            break;
                        }
                    }
                }

            }
        }
        return check;
    }
}
