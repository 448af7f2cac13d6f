/*
 * Static entry points that forward every call to the EcgAnalysisSession singleton, so all callers
 * share one socket, one process and one ECG buffer. sendStartCMD does nothing until
 * startAnalysisEcg has accepted a connection, which it reports as message 0 on its handler.
 */
package com.brivevia.devices.m8000S.ldm.ecganalysislibs;

import android.content.Context;
import android.os.Handler;

/**
 * 心电分析的接口
 */

public class EcgAnalysisIntegrate {

    // 获取心电分析库记录的心电数据 返回二维数组
    public static int[][] getEsgs() {
        // Returns the live buffer itself, so rows can change while the caller reads them.
        return EcgAnalysisSession.getInstance().esgs;
    }

    // 获取心电分析库记录的心电数据组数
    public static int getIndex() {
        // This is the next row to be written, and it wraps back to 0 after 5500 rows.
        return EcgAnalysisSession.getInstance().index;
    }

    // 获取心电分析库记录的心电一组数据个数
    public static int getLen() {
        return EcgAnalysisSession.getInstance().length;
    }

    // 是否停止采集心电数据
    public static boolean isOverCollect() {
        return EcgAnalysisSession.getInstance().overCollect;
    }

    // 设置是否停止采集心电数据
    public static void setOverCollect(boolean overCollect) {
        EcgAnalysisSession.getInstance().overCollect = overCollect;
    }
    
    // 该函数关闭了Socket及Process
    public static void exitAnalysis() {
        EcgAnalysisSession.getInstance().close();
    }
    
    // 该函数发送命令并等待分析结果
    public static void sendStartCMD(int IvalueNum, int Qvalue, Handler handler) {
        // Blocks the calling thread while it polls for the reply.
        EcgAnalysisSession.getInstance().sendStartCommand(IvalueNum, Qvalue, handler);
    }

    // 记录一组心电数据
    public static void collectEcgData(int[] data, int len) {
        EcgAnalysisSession.getInstance().collectData(data, len);
    }

    // 写入心电数据
    public static void writeEcgBytes(byte[] data) {
        EcgAnalysisSession.getInstance().writeBytes(data);
    }

    // 开启监听端口，等待心电分析库连接
    public static void startAnalysisEcg(Handler mHandler , long delayMillis ) {
        EcgAnalysisSession.getInstance().startAnalysis(mHandler , delayMillis);
    }


    public static boolean isStartEcgLibary() {
        // True only between an accepted connection and the next close.
        return EcgAnalysisSession.getInstance().isConnected() ;
    }
    

    // 启动心电分析库进程
    public static void execCommand(Context context) throws Exception {
        EcgAnalysisSession.getInstance().execCommand(context);
    }
}
