/*
 * Builds the shell command that starts the ECG analysis program with an address and port 10009,
 * the port EcgAnalysisSession listens on. With Wi-Fi on it passes the current Wi-Fi IPv4 address;
 * otherwise it passes loopback.
 */
package com.brivevia.devices.m8000S.ldm.ecganalysislibs;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

// 在这里创建TCP连接命令

public class EcgCommandBuilder {

    public static String getStartCommand(Context context) {
        String cmd = "";
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        if(wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            int ipAddress = wifiInfo.getIpAddress();
            cmd = "/data/ecg_test " + ipToString(ipAddress) + " 10009 \n";
        }else {
            cmd = "/data/ecg_test " + "127.0.0.1" + " 10009 \n";
        }
        return cmd;
    }

    /**
     * The lowest byte is printed first, so bytes b0 to b3, from low to high, become b0.b1.b2.b3.
     */
    public static String ipToString(int i) {
        return (i & 0xFF) + "." +
                ((i >> 8) & 0xFF) + "." +
                ((i >> 16) & 0xFF) + "." +
                (i >> 24 & 0xFF);
    }

}
