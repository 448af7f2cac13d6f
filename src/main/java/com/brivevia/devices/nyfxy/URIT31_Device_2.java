package com.brivevia.devices.nyfxy;

import android.app.Activity;

import com.brivevia.devices.bt2.BlueToothClient;

import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class URIT31_Device_2 extends BlueToothClient {
    private static final String TAG = "";
    Activity mContext;
    private URIT31_Device_2_CallBack mURIT31_Device_2_CallBack;

    public URIT31_Device_2(Activity context, URIT31_Device_2_CallBack mURIT31_Device_2_CallBack) {
        this.mContext = context;
        this.mURIT31_Device_2_CallBack = mURIT31_Device_2_CallBack;
    }

    Timer mTimer;

    @Override
    protected void receiverData(byte[] data, int length) {
        if (sb == null) {
            return;
        }
        String dataStr = new String(data).trim().replace("", "");
        sb.append(dataStr);

        // 首包到达后延时1.8秒 再按行解析收齐的报告
        if (mTimer == null) {
            final Timer timer = new Timer();
            mTimer = timer;
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    String[] sbs = sb.toString().split("\r\n");
                    if (sbs.length >= 11) {
                        String text = "";
                        String URO = "";
                        String BIL = "";
                        String KET = "";
                        String GLU = "";
                        String PRO = "";
                        String BLD = "";
                        String NIT = "";
                        String LEU = "";
                        String VC = "";
                        String SG = "";
                        for (int i = 0; i < sbs.length; i++) {
                            if (sbs[i].contains("")) {
                                text = sbs[i].trim();
                            } else if (sbs[i].contains("")) {
                                URO = sbs[i].trim();
                            } else if (sbs[i].contains("")) {
                                BIL = sbs[i].trim();
                            } else if (sbs[i].contains("")) {
                                KET = sbs[i].trim();
                            } else if (sbs[i].contains("")) {
                                GLU = sbs[i].trim();
                            } else if (sbs[i].contains("")) {
                                PRO = sbs[i].trim();
                            } else if (sbs[i].contains("")) {
                                BLD = sbs[i].trim();
                            } else if (sbs[i].contains("")) {
                                NIT = sbs[i].trim();
                            } else if (sbs[i].contains("")) {
                                LEU = sbs[i].trim();
                            } else if (sbs[i].contains("")) {
                                VC = sbs[i].trim();
                            } else if (sbs[i].contains("")) {
                                SG = sbs[i].trim();
                            }
                        }

                        String s_queue = text.trim().split("  ")[1];
                        String s_queuetext = URO.trim().split("  ")[1];
                        String s_bcts = BIL.trim().split("  ")[1];
                        String s_tcm = KET.trim().split("  ")[1];
                        String s_ph = GLU.trim().split("  ")[1];
                        String s_avmnr = PRO.trim().split("  ")[1];
                        String s_avtype = BLD.trim().split("  ")[1];
                        String s_mmtype = NIT.trim().split("  ")[1];
                        String s_crrcounter = LEU.trim().split("  ")[1];
                        String s_bvtype = VC.trim().split("  ")[1];
                        String s_ccrtype = SG.trim().split("  ")[1];

                        mURIT31_Device_2_CallBack.value(s_queue, s_queuetext, s_bcts, s_tcm, s_ph, s_avmnr, s_avtype, s_mmtype, s_crrcounter, s_bvtype, s_ccrtype);
                    }
                    sb.setLength(0);
                    timer.cancel();
                    mTimer = null;
                }
            }, 1800);
        }

    }


    @Override
    protected UUID getUuId() {
        return UUID.fromString("");
    }


    @Override
    public void allDeviceState(int state) {
        mURIT31_Device_2_CallBack.allDeviceState(state);
    }


    @Override
    public void stopAndRelease() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        super.stopAndRelease();
    }


    public interface URIT31_Device_2_CallBack {
        void value(String s_queue, String s_queuetext, String s_bcts, String s_tcm, String s_ph,
                   String s_avmnr, String s_avtype, String s_mmtype, String s_crrcounter, String s_bvtype, String s_ccrtype);

        void allDeviceState(int state);
    }
}
