/*
 * Rebuilds 50-point frames for eight channels from packets that each carry one point of five
 * samples, and delivers a frame once points 0 through 49 have arrived in order. Each channel has
 * its own five arrays and its own counter of the last point it accepted, so packets for different
 * channels may interleave. A gap in numbering discards the partial frame and waits for the next
 * point 0, while a repeated or earlier point is ignored. The listener receives this instance's own
 * arrays, so it sees them overwritten as the next frame fills in.
 */
package com.brivevia.devices.m8000S.parsedata;

import android.util.Log;

public class STWave_12_P {
    private static STWave_12_P single;
    private Receive receive;


    /**
     * Holds the channel of the most recent packet, including values that match no case below.
     */
    public int channelNumber;
    /**
     * Each group of five arrays holds one channel's frame, indexed by point 0 to 49, with one
     * array for each sample position in the packet.
     */
    private int [] wave1_1=new int[50];
    private int [] wave1_2=new int[50];
    private int [] wave1_3=new int[50];
    private int [] wave1_4=new int[50];
    private int [] wave1_5=new int[50];

    private int [] wave2_1=new int[50];
    private int [] wave2_2=new int[50];
    private int [] wave2_3=new int[50];
    private int [] wave2_4=new int[50];
    private int [] wave2_5=new int[50];

    private int [] wave_v1_1=new int[50];
    private int [] wave_v1_2=new int[50];
    private int [] wave_v1_3=new int[50];
    private int [] wave_v1_4=new int[50];
    private int [] wave_v1_5=new int[50];

    private int [] wave_v2_1=new int[50];
    private int [] wave_v2_2=new int[50];
    private int [] wave_v2_3=new int[50];
    private int [] wave_v2_4=new int[50];
    private int [] wave_v2_5=new int[50];

    private int [] wave_v3_1=new int[50];
    private int [] wave_v3_2=new int[50];
    private int [] wave_v3_3=new int[50];
    private int [] wave_v3_4=new int[50];
    private int [] wave_v3_5=new int[50];

    private int [] wave_v4_1=new int[50];
    private int [] wave_v4_2=new int[50];
    private int [] wave_v4_3=new int[50];
    private int [] wave_v4_4=new int[50];
    private int [] wave_v4_5=new int[50];

    private int [] wave_v5_1=new int[50];
    private int [] wave_v5_2=new int[50];
    private int [] wave_v5_3=new int[50];
    private int [] wave_v5_4=new int[50];
    private int [] wave_v5_5=new int[50];

    private int [] wave_v6_1=new int[50];
    private int [] wave_v6_2=new int[50];
    private int [] wave_v6_3=new int[50];
    private int [] wave_v6_4=new int[50];
    private int [] wave_v6_5=new int[50];


    /**
     * Last point accepted on each channel; -1 means the channel is waiting for point 0 to start a
     * frame.
     */
    int temp1=-1;
    int temp2=-1;
    int temp_v1=-1;
    int temp_v2=-1;
    int temp_v3=-1;
    int temp_v4=-1;
    int temp_v5=-1;
    int temp_v6=-1;

    public static STWave_12_P getInstance() {
        if (single == null) {
            single = new STWave_12_P();
        }
        return single;
    }
    /**
     * Byte 1 selects the channel, byte 2 the point index, and bytes 3 to 7 are the five samples. A
     * channel outside 0 to 7 matches no case, and the packet is dropped.
     */
    public void getDatas(int[] getOriginal) {

        channelNumber =(getOriginal[1]&0xff);
        int point =(getOriginal[2]&0xff);
        switch (channelNumber){
            case 0:
                // Point 0 restarts the channel even in mid-frame, so the earlier partial frame is
                // abandoned and overwritten in place.
                if(point==0){
                    temp1=-1;
                }
                // With the counter at -1 only point 0 passes, and after point 7 only point 8 does.
                // For example, if points 0 to 7 are stored and 10 arrives, the difference is 3 and
                // the counter resets. Point 11 then gives a difference of 12, which is again a
                // gap, so nothing more is stored until point 0.
                if(point-temp1==1){
                    temp1=point;
                    this.wave1_1[point]=getOriginal[3];
                    this.wave1_2[point]=getOriginal[4];
                    this.wave1_3[point]=getOriginal[5];
                    this.wave1_4[point]=getOriginal[6];
                    this.wave1_5[point]=getOriginal[7];

                }else if(point-temp1>1){
                    // A forward jump discards the partial frame. Only channel 0 logs the last
                    // accepted point when this happens.
                    Log.e("st", "getDatas: st 出现断包："+(temp1));
                    temp1=-1;
                }
                // This check runs after the store, so delivery happens in the same call that
                // stores point 49. The reset means the next frame must start again at point 0.
                if(temp1==49){
                    temp1=-1;
                    if(receive!=null){
                        receive.receiveSTWaveData(channelNumber,wave1_1,wave1_2,wave1_3,wave1_4,wave1_5);
                    }
                }
                break;
            // Channel 1 and every case below repeat the channel 0 steps on their own counter and
            // arrays, but without the log line.
            case 1:
                if(point==0){
                    temp2=-1;
                }
                if(point-temp2==1){
                    temp2=point;
                    this.wave2_1[point]=getOriginal[3];
                    this.wave2_2[point]=getOriginal[4];
                    this.wave2_3[point]=getOriginal[5];
                    this.wave2_4[point]=getOriginal[6];
                    this.wave2_5[point]=getOriginal[7];

                }else if(point-temp2>1){
                    temp2=-1;
                }
                if(temp2==49){
                    temp2=-1;
                    if(receive!=null){
                        receive.receiveSTWaveData(channelNumber,wave2_1,wave2_2,wave2_3,wave2_4,wave2_5);
                    }
                }
                break;
            // Channels 2 to 7 use the wave_v1 to wave_v6 arrays and the temp_v1 to temp_v6
            // counters, in that order.
            case 2:
                if(point==0){
                    temp_v1=-1;
                }
                if(point-temp_v1==1){
                    temp_v1=point;
                    this.wave_v1_1[point]=getOriginal[3];
                    this.wave_v1_2[point]=getOriginal[4];
                    this.wave_v1_3[point]=getOriginal[5];
                    this.wave_v1_4[point]=getOriginal[6];
                    this.wave_v1_5[point]=getOriginal[7];

                }else if(point-temp_v1>1){
                    temp_v1=-1;
                }
                if(temp_v1==49){
                    temp_v1=-1;
                    if(receive!=null){
                        receive.receiveSTWaveData(channelNumber,wave_v1_1,wave_v1_2,wave_v1_3,wave_v1_4,wave_v1_5);
                    }
                }
                break;
            case 3:
                if(point==0){
                    temp_v2=-1;
                }
                if(point-temp_v2==1){
                    temp_v2=point;
                    this.wave_v2_1[point]=getOriginal[3];
                    this.wave_v2_2[point]=getOriginal[4];
                    this.wave_v2_3[point]=getOriginal[5];
                    this.wave_v2_4[point]=getOriginal[6];
                    this.wave_v2_5[point]=getOriginal[7];

                }else if(point-temp_v2>1){
                    temp_v2=-1;
                }
                if(temp_v2==49){
                    temp_v2=-1;
                    if(receive!=null){
                        receive.receiveSTWaveData(channelNumber,wave_v2_1,wave_v2_2,wave_v2_3,wave_v2_4,wave_v2_5);
                    }
                }
                break;
            case 4:
                if(point==0){
                    temp_v3=-1;
                }
                if(point-temp_v3==1){
                    temp_v3=point;
                    this.wave_v3_1[point]=getOriginal[3];
                    this.wave_v3_2[point]=getOriginal[4];
                    this.wave_v3_3[point]=getOriginal[5];
                    this.wave_v3_4[point]=getOriginal[6];
                    this.wave_v3_5[point]=getOriginal[7];

                }else if(point-temp_v3>1){
                    temp_v3=-1;
                }
                if(temp_v3==49){
                    temp_v3=-1;
                    if(receive!=null){
                        receive.receiveSTWaveData(channelNumber,wave_v3_1,wave_v3_2,wave_v3_3,wave_v3_4,wave_v3_5);
                    }
                }
                break;
            case 5:
                if(point==0){
                    temp_v4=-1;
                }
                if(point-temp_v4==1){
                    temp_v4=point;
                    this.wave_v4_1[point]=getOriginal[3];
                    this.wave_v4_2[point]=getOriginal[4];
                    this.wave_v4_3[point]=getOriginal[5];
                    this.wave_v4_4[point]=getOriginal[6];
                    this.wave_v4_5[point]=getOriginal[7];

                }else if(point-temp_v4>1){
                    temp_v4=-1;
                }
                if(temp_v4==49){
                    temp_v4=-1;
                    if(receive!=null){
                        receive.receiveSTWaveData(channelNumber,wave_v4_1,wave_v4_2,wave_v4_3,wave_v4_4,wave_v4_5);
                    }
                }
                break;
            case 6:
                if(point==0){
                    temp_v5=-1;
                }
                if(point-temp_v5==1){
                    temp_v5=point;
                    this.wave_v5_1[point]=getOriginal[3];
                    this.wave_v5_2[point]=getOriginal[4];
                    this.wave_v5_3[point]=getOriginal[5];
                    this.wave_v5_4[point]=getOriginal[6];
                    this.wave_v5_5[point]=getOriginal[7];

                }else if(point-temp_v5>1){
                    temp_v5=-1;
                }
                if(temp_v5==49){
                    temp_v5=-1;
                    if(receive!=null){
                        receive.receiveSTWaveData(channelNumber,wave_v5_1,wave_v5_2,wave_v5_3,wave_v5_4,wave_v5_5);
                    }
                }
                break;
            case 7:
                if(point==0){
                    temp_v6=-1;
                }
                if(point-temp_v6==1){
                    temp_v6=point;
                    this.wave_v6_1[point]=getOriginal[3];
                    this.wave_v6_2[point]=getOriginal[4];
                    this.wave_v6_3[point]=getOriginal[5];
                    this.wave_v6_4[point]=getOriginal[6];
                    this.wave_v6_5[point]=getOriginal[7];

                }else if(point-temp_v6>1){
                    temp_v6=-1;
                }
                if(temp_v6==49){
                    temp_v6=-1;
                    if(receive!=null){
                        receive.receiveSTWaveData(channelNumber,wave_v6_1,wave_v6_2,wave_v6_3,wave_v6_4,wave_v6_5);
                    }
                }
                break;

        }
    }



    /**
     * Replaces any earlier listener. With null, packets are still decoded and stored, but no
     * frames are delivered.
     */
    public void setReceive(Receive receive) {
        this.receive = receive;
    }
    /**
     * Called with the channel number and the five 50-entry sample arrays of a completed frame.
     */
    public interface Receive {
        void receiveSTWaveData(int channelNumber,int [] wave1, int [] wave2, int [] wave3, int [] wave4, int [] wave5);
    }
}
