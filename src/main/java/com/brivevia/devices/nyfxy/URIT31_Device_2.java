/*
 * Collects report text that arrives in chunks over a Bluetooth link and turns it into eleven
 * result values. Each chunk is trimmed and appended to the inherited buffer sb. The first chunk of
 * a burst also schedules a one-shot timer for 1.8 seconds later. The timer task splits the buffer
 * into CRLF lines, picks lines by content, keeps the text after a two-space separator, and passes
 * the values to the callback. It then clears the buffer and the timer, so the next chunk starts a
 * new burst.
 */
package com.brivevia.devices.nyfxy;

import android.app.Activity;

import com.brivevia.devices.bt2.BlueToothClient;

import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class URIT31_Device_2 extends BlueToothClient {
    private static final String TAG = "";
    Activity mContext;
    /**
     * Its value method is called from the java.util.Timer background thread, not from the
     * Activity's UI thread.
     */
    private URIT31_Device_2_CallBack mURIT31_Device_2_CallBack;

    public URIT31_Device_2(Activity context, URIT31_Device_2_CallBack mURIT31_Device_2_CallBack) {
        this.mContext = context;
        this.mURIT31_Device_2_CallBack = mURIT31_Device_2_CallBack;
    }

    /**
     * While non-null, a burst is pending: later chunks are only appended and no second timer is
     * scheduled.
     */
    Timer mTimer;

    @Override
    protected void receiverData(byte[] data, int length) {
        // Without the inherited buffer there is nowhere to collect text, so the chunk is dropped.
        if (sb == null) {
            return;
        }
        String dataStr = new String(data).trim().replace("", "");
        sb.append(dataStr);

        // 首包到达后延时1.8秒 再按行解析收齐的报告
        if (mTimer == null) {
            // The local final copy lets the task cancel its own timer even after mTimer has been
            // cleared or replaced.
            final Timer timer = new Timer();
            mTimer = timer;
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                    String[] sbs = sb.toString().split("\r\n");
                    // Fewer than 11 lines counts as an incomplete report: nothing is delivered,
                    // but the finally block still empties the buffer.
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
                        // Each line goes to the first branch whose test matches, and a later
                        // matching line overwrites the earlier value.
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

                        // Index 1 is the text after the first double space, so a line "label
                        // value" yields "value"; a field that never matched is empty and throws
                        // here, which lands in the catch.
                        String s_text = text.trim().split("  ")[1];
                        String s_uro = URO.trim().split("  ")[1];
                        String s_bil = BIL.trim().split("  ")[1];
                        String s_ket = KET.trim().split("  ")[1];
                        String s_glu = GLU.trim().split("  ")[1];
                        String s_pro = PRO.trim().split("  ")[1];
                        String s_bld = BLD.trim().split("  ")[1];
                        String s_nit = NIT.trim().split("  ")[1];
                        String s_leu = LEU.trim().split("  ")[1];
                        String s_vc = VC.trim().split("  ")[1];
                        String s_sg = SG.trim().split("  ")[1];

                        mURIT31_Device_2_CallBack.value(s_text, s_uro, s_bil, s_ket, s_glu, s_pro, s_bld, s_nit, s_leu, s_vc, s_sg);
                    }
                    } catch (Exception e) {
                        // A line without its two-space separator drops the report.
                        e.printStackTrace();
                    } finally {
                    // This runs after delivery, a skipped report or an exception alike, so text
                    // from one burst never carries into the next.
                    sb.setLength(0);
                    // Cancelling ends the timer's thread, and clearing mTimer lets the next chunk
                    // schedule a fresh one.
                    timer.cancel();
                    mTimer = null;
                    }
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
        // A pending parse is cancelled before the base client is released, so the task does not
        // fire on a released client.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        super.stopAndRelease();
    }


    public interface URIT31_Device_2_CallBack {
        void value(String s_text, String s_uro, String s_bil, String s_ket, String s_glu,
                   String s_pro, String s_bld, String s_nit, String s_leu, String s_vc, String s_sg);

        void allDeviceState(int state);
    }
}
