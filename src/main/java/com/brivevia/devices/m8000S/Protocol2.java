package com.brivevia.devices.m8000S;

import com.brivevia.devices.m8000S.parsedata.BatteryPower_P;
import com.brivevia.devices.m8000S.parsedata.KEYRES_KEYS_P;

import java.util.ArrayList;

public class Protocol2 {
    private static final String TAG = "Protocol2";

    private ArrayList<Integer> curPacket = new ArrayList<>();

    /**
     * Zero bytes are dropped; while nothing is buffered there is no packet to look at.
     */
    public void addPacketData(byte[] array) {
        for (int i = 0; i < array.length; i++) {
            if (array[i] != 0) {
                curPacket.add(array[i] & 0xff);
            }
        }
        if (curPacket.isEmpty()) {
            return;
        }
        // A packet is emitted once enough bytes are buffered: 6 bytes for 0x32, 4 bytes for 0x2e. The
        // emitted bytes are removed from the buffer, and bytes that are not a packet header are skipped.
        while (!curPacket.isEmpty()) {
            int head = curPacket.get(0);
            if (head == 0x32 && curPacket.size() >= 6) {
                int[] mData = new int[6];
                for (int i = 0; i < 6; i++) {
                    mData[i] = curPacket.get(i);
                }
                curPacket.subList(0, 6).clear();
                parsePacket(mData, 6);
            } else if (head == 0x2e && curPacket.size() >= 4) {
                int[] mData = new int[4];
                for (int i = 0; i < 4; i++) {
                    mData[i] = curPacket.get(i);
                }
                curPacket.subList(0, 4).clear();
                parsePacket(mData, 4);
            } else if (head != 0x32 && head != 0x2e) {
                curPacket.remove(0);
            } else {
                break;
            }
        }

    }

    private void parsePacket(int[] data, int len1) {
        switch (data[0]) {
            case 0x2e:
                KEYRES_KEYS_P.getInstance().getDatas(data);
                break;
            case 0x32:
                BatteryPower_P.getInstance().getDatas(data);
                break;
        }
    }
}
