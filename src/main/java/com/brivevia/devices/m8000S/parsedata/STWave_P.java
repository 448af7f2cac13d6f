/*
 * Rebuilds 50-point frames for three channels from packets that each carry one point of five
 * samples, with the channel and point packed into byte 1. Each channel keeps its last accepted
 * point, and a finished frame is held until the next packet for that channel arrives and triggers
 * delivery. A gap discards the partial frame. The listener receives this instance's own arrays,
 * which later packets overwrite.
 */
package com.brivevia.devices.m8000S.parsedata;

public class STWave_P {
    private static STWave_P single;
    private Receive receive;


    public int channelNumber;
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

    private int [] wave3_1=new int[50];
    private int [] wave3_2=new int[50];
    private int [] wave3_3=new int[50];
    private int [] wave3_4=new int[50];
    private int [] wave3_5=new int[50];

    /**
     * Last point accepted on each channel, or -1 while waiting for a frame to start; from -1,
     * point 0 passes the plus-one test without any special case.
     */
    int temp1=-1;
    int temp2=-1;
    int temp3=-1;

    public static STWave_P getInstance() {
        if (single == null) {
            single = new STWave_P();
        }
        return single;
    }
    public void getDatas(int[] getOriginal) {

        // The top two bits give the channel and the low six bits give the point, so 0x85 gives
        // channel 2, point 5. Channel 3 matches no case, and the packet is dropped.
        channelNumber =(getOriginal[1]>>6)&0x3;
        int point =(getOriginal[1]&0x3f);

        switch (channelNumber){
            case 0:
                // A point one past the counter is stored at that index from bytes 2 to 6. A
                // repeated or earlier point in mid-frame fails both this test and the gap test and
                // is ignored; this includes point 0 when the counter is 20, so point 0 cannot
                // restart a frame here.
                if(point-temp1==1){
                    temp1=point;
                    this.wave1_1[point]=getOriginal[2];
                    this.wave1_2[point]=getOriginal[3];
                    this.wave1_3[point]=getOriginal[4];
                    this.wave1_4[point]=getOriginal[5];
                    this.wave1_5[point]=getOriginal[6];

                }else if(point-temp1>1){
                    // A forward jump, such as 8 after 5, resets the counter, so later points are
                    // rejected until point 0.
                    temp1=-1;
                }else if(temp1==49){
                    // This is reached only when the packet after point 49 neither continues nor
                    // jumps ahead. That packet triggers delivery, and if it is point 0 its samples
                    // start the next frame.
                    temp1=-1;
                    // Delivery happens before point 0 is written, so the listener sees the
                    // finished frame intact.
                    if(receive!=null){
                        receive.receiveSTWaveData(channelNumber,wave1_1,wave1_2,wave1_3,wave1_4,wave1_5);
                    }
                    if(point==0){
                        temp1=0;
                        this.wave1_1[0]=getOriginal[2];
                        this.wave1_2[0]=getOriginal[3];
                        this.wave1_3[0]=getOriginal[4];
                        this.wave1_4[0]=getOriginal[5];
                        this.wave1_5[0]=getOriginal[6];
                    }
                }
                break;
            // Channels 1 and 2 repeat the channel 0 steps with their own counters and arrays.
            case 1:
                if(point-temp2==1){
                    temp2=point;
                    this.wave2_1[point]=getOriginal[2];
                    this.wave2_2[point]=getOriginal[3];
                    this.wave2_3[point]=getOriginal[4];
                    this.wave2_4[point]=getOriginal[5];
                    this.wave2_5[point]=getOriginal[6];

                }else if(point-temp2>1){
                    temp2=-1;
                }else if(temp2==49){
                    temp2=-1;
                    if(receive!=null){
                        receive.receiveSTWaveData(channelNumber,wave2_1,wave2_2,wave2_3,wave2_4,wave2_5);
                    }
                    if(point==0){
                        temp2=0;
                        this.wave2_1[0]=getOriginal[2];
                        this.wave2_2[0]=getOriginal[3];
                        this.wave2_3[0]=getOriginal[4];
                        this.wave2_4[0]=getOriginal[5];
                        this.wave2_5[0]=getOriginal[6];
                    }
                }
                break;
            case 2:
                if(point-temp3==1){
                    temp3=point;
                    this.wave3_1[point]=getOriginal[2];
                    this.wave3_2[point]=getOriginal[3];
                    this.wave3_3[point]=getOriginal[4];
                    this.wave3_4[point]=getOriginal[5];
                    this.wave3_5[point]=getOriginal[6];

                }else if(point-temp3>1){
                    temp3=-1;
                }else if(temp3==49){
                    temp3=-1;
                    if(receive!=null){
                        receive.receiveSTWaveData(channelNumber,wave3_1,wave3_2,wave3_3,wave3_4,wave3_5);
                    }
                    if(point==0){
                        temp3=0;
                        this.wave3_1[0]=getOriginal[2];
                        this.wave3_2[0]=getOriginal[3];
                        this.wave3_3[0]=getOriginal[4];
                        this.wave3_4[0]=getOriginal[5];
                        this.wave3_5[0]=getOriginal[6];
                    }
                }
                break;
        }
    }



    /**
     * Replaces any earlier listener. With null, packets are still decoded and stored, but frames
     * are not delivered.
     */
    public void setReceive(Receive receive) {
        this.receive = receive;
    }
    /**
     * Receives the channel number, 0 to 2, and the five 50-entry arrays of a completed frame.
     */
    public interface Receive {
        void receiveSTWaveData(int channelNumber,int [] wave1, int [] wave2, int [] wave3, int [] wave4, int [] wave5);
    }
}
