/*
 * Groups the int codes the SDK reports for scanning, connecting, operations, errors and listening,
 * plus a version string. Numbers repeat across groups: 0, for example, is both
 * SCAN_FAIL_BT_UNSUPPORT and CONNECT_UNSUPPORT_DEVICETYPE. A code therefore only has meaning
 * together with the callback or field it came from. Compare against the named constants, not
 * against each other.
 */
package com.valberia.pm10.code.bean;

public class SdkConstants {
    /**
     * Not final, unlike every other member here, so any code can change it at run time.
     */
    public static String SDK_VERSION = "1.0";
    /**
     * 扫描失败，蓝牙未开启
     */
    public static final int SCAN_FAIL_BT_DISABLE = 1;
    /**
     * 扫描失败，设备不支持蓝牙
     */
    public static final int SCAN_FAIL_BT_UNSUPPORT = 0;

    /**
     * 连接设备不支持
     */
    public static final int CONNECT_UNSUPPORT_DEVICETYPE = 0;
    /**
     * 设备蓝牙类型不支持
     */
    public static final int CONNECT_UNSUPPORT_BLUETOOTHTYPE = 1;
    /**
     * 正在连接
     */
    public static final int CONNECT_CONNECTING = 2;
    /**
     * 已经连接
     */
    public static final int CONNECT_CONNECTED = 3;
    /**
     * 连接断开
     */
    public static final int CONNECT_DISCONNECTED = 4;
    /**
     * 找不到服务,手机蓝牙缓存问题
     */
    public static final int CONNECT_DISCONNECT_SERVICE_UNFOUND = 5;
    /**
     * 开启notify失败
     */
    public static final int CONNECT_DISCONNECT_NOTIFY_FAIL = 6;
    /**
     * 蓝牙发数据失败,断开
     */
    public static final int CONNECT_DISCONNECT_EXCEPTION = 7;
    /**
     * 心电监听扩散意外断开
     */
    public static final int CONNECT_DISCONNECT_LISTEN = 8;

    /**
     * These match the pendingOperation values in ValberiaDevice, where -1 means no operation.
     */
    public static final int OPERATE_GET_DATA = 0;
    /**
     * Together with OPERATE_GET_DATA these run 0, 1, 2, 3 with no gaps, which gives the valid
     * range for an operation code.
     */
    public static final int OPERATE_GET_PARAMERS = 1;
    public static final int OPERATE_SET_PARAMERS = 2;
    public static final int OPERATE_DELETE_DATA = 3;

    /**
     * 通信操作发生错误，设备无回应
     */
    public static final int ERRORCODE_UNCONNECT = 0;
    /**
     * 通信操作发生错误
     */
    public static final int ERRORCODE_FAIL = 1;
    /**
     * 通信操作超时失败
     */
    public static final int ERRORCODE_TIMEOUT = 2;
    /**
     * 通信不支持该操作
     */
    public static final int ERRORCODE_OPERATION_NO_SUPPORT = 255;
    /**
     * 通信校验发生错误，发送失败
     */
    public static final int ERRORCODE_CHECK = 256;

    /**
     * 读取数据出现的错误
     */
    public static final int ERRORCODE_SETTIME_TIMEOUT = 8585472;
    /**
     * Each code in this group is a plain int matched by value; the shown code gives them no
     * structure beyond their names.
     */
    public static final int ERRORCODE_GET_PARAMETER_TIMEOUT = 8651008;
    public static final int ERRORCODE_SET_PARAMETER_TIMEOUT = 8716544;
    public static final int ERRORCODE_PIECE_INFO_TIMEOUT = 9437440;
    public static final int ERRORCODE_ECG_INFO_TIMEOUT = 9765120;
    public static final int ERRORCODE_ECG_DATA_BLE_TIMEOUT = 9830656;
    public static final int ERRORCODE_RESET_TIMEOUT = 8388864;

    /**
     * 手机端自定义错误码
     */
    public static final int ERRORCODE_DUAL_SETTIME_TIMEOUT = 8519936;
    /**
     * The phone-side codes follow the same pattern: plain int values to compare by equality.
     */
    public static final int ERRORCODE_DUAL_GET_PARAMETER_TIMEOUT = 8585472;
    public static final int ERRORCODE_DUAL_SET_PARAMETER_TIMEOUT = 8585473;
    public static final int ERRORCODE_DUAL_ECG_DATA_TIMEOUT = 10486016;
    public static final int ERRORCODE_DUAL_DELETE_TIMEOUT = 11534592;
    /**
     * 手机响应超时
     */
    public static final int ERRORCODE_DUAL_RESPOND_TIMEOUT = 510;

    /**
     * 扩散成功
     */
    public static final int LISTEN_SUCCESS = 0;
    /**
     * 扩散失败
     */
    public static final int LISTEN_FAIL = 1;
    /**
     * 取消扩散
     */
    public static final int LISTEN_CANCEL = 2;
    /**
     * 因收到连接请求失败
     */
    public static final int LISTE_FAIL_CONNECT = 3;
}
