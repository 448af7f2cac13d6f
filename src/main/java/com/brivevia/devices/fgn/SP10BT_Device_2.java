/*
 * Connects to a Bluetooth device through a classic client and reports the newest record held by a
 * packet manager. toConnectDevice creates the manager before connecting, and receiverData feeds
 * each received byte chunk to arrangeMessage. On result 1 the last record in the manager's list is
 * turned into strings and posted to the callback on the UI thread. stopAndRelease drops the
 * manager, sends the delete command and then releases the base connection.
 */
package com.brivevia.devices.fgn;

import android.app.Activity;

import cn.com.valberia.jar.cases.ParamInfo;

import com.example.sp10value.DeviceCommand;
import com.example.sp10value.DeviceDataJar;
import com.example.sp10value.DevicePackManager;
import com.brivevia.devices.bt2.BlueToothClient;
import com.brivevia.devices.bt4.BleLog;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.UUID;

public class SP10BT_Device_2 extends BlueToothClient {

    private static final String TAG = "肺功能：SP10BT_Device_2";


    private SP10BT_Device_2_CallBack mSP10BT_Device_2_CallBack;
    Activity mContext;
    /**
     * Created on the first connect and reused across reconnects; null after stopAndRelease, and
     * while null receiverData ignores all data.
     */
    private DevicePackManager mDevicePackManager;

    public SP10BT_Device_2(Activity context, SP10BT_Device_2_CallBack SP10BT_Device_2_CallBack) {
        mContext = context;
        mSP10BT_Device_2_CallBack = SP10BT_Device_2_CallBack;
    }

    @Override
    public void stopAndRelease() {
        // Clearing the manager first makes chunks that arrive during shutdown be ignored by
        // receiverData.
        mDevicePackManager = null;
        sendDataMessage(DeviceCommand.command_delData());
        super.stopAndRelease();

    }

    @Override
    public void toConnectDevice(String deviceAddress, boolean secure) {
        if (null == mDevicePackManager) {
            mDevicePackManager = new DevicePackManager();
        }
        super.toConnectDevice(deviceAddress, secure);
    }

    @Override
    protected void receiverData(byte[] value, int length) {

        // The local copy keeps this call using one manager even if stopAndRelease nulls the field
        // meanwhile.
        final DevicePackManager manager = mDevicePackManager;
        if (manager == null) {
            return;
        }
        // Only result 1 leads to parsing; 2, 5 and 6 are logged and any other value is ignored.
        switch (manager.arrangeMessage(value, length)) {
            case 2:
                BleLog.e(TAG, "无新数据");
                break;
            case 5:
                BleLog.e(TAG, "删除成功");
                break;
            case 6:
                BleLog.e(TAG, "删除失败");
                break;
            case 1:
                BleLog.e(TAG, "成功接收数据");
                if (manager.mDeviceDataJarsList != null && manager.mDeviceDataJarsList
                        .size() > 0) {
                    DeviceDataJar last = manager.mDeviceDataJarsList.get(manager
                            .mDeviceDataJarsList.size() - 1);
                    startParserData(last);
                }
                break;
        }
    }

    private void startParserData(final DeviceDataJar last) {
        final ParamInfo paramInfo = last.mParamInfo;
        final String fvc = String.valueOf(paramInfo.mFVC);
        final String fev1 = String.valueOf(paramInfo.mFEV1);
        final String pef = String.valueOf(paramInfo.mPEF);
        // FLOOR with scale 2 cuts toward negative infinity: 0.8567 becomes 0.85 and -0.8567
        // becomes -0.86.
        BigDecimal fev1pef = new BigDecimal(paramInfo.mFEV1Per);
        fev1pef = fev1pef.setScale(2, RoundingMode.FLOOR);
        final String pev1per = String.valueOf(fev1pef.floatValue());
        final String fef25 = String.valueOf(paramInfo.mFEF25);

        // A record whose four strings all read "0.0" is dropped without a callback.
        if ("0.0".equals(fvc) && "0.0".equals(fev1) && "0.0".equals(pef) && "0.0".equals(fef25)) {
            return;
        }

        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // FEF2575 and FEF75 are converted only when this runs on the UI thread, reading
                // the same ParamInfo.
                mSP10BT_Device_2_CallBack.value(fvc, fev1, pef, pev1per, fef25, String.valueOf(paramInfo.mFEF2575),
                        String.valueOf(paramInfo.mFEF75));
            }
        });
    }

    @Override
    protected UUID getUuId() {
        return UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    }

    @Override
    protected void sendDataMessage() {
        // Supplies the request-data command for the base client to send.
        sendDataMessage(DeviceCommand.command_requestData());
    }

    @Override
    public void allDeviceState(int code) {
        mSP10BT_Device_2_CallBack.allDeviceState(code);
    }


    public interface SP10BT_Device_2_CallBack {
        void allDeviceState(int code);

        void value(String fvc, String fev1, String pef, String pev1per, String fef25, String fef2575, String fef75);
    }
}
