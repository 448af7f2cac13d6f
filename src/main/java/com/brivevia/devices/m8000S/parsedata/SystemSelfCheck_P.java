/*
 * Turns a self-check packet into a map of strings for the listener, holding single-bit flags from
 * bytes 1 and 2, three raw bytes, and a version string built from the nibbles of bytes 6 and 7. A
 * new map is built on every call, so the listener may keep it. The decoded values also remain in
 * private fields until the next packet.
 */
package com.brivevia.devices.m8000S.parsedata;

import java.util.HashMap;

public class SystemSelfCheck_P {
    private static SystemSelfCheck_P single;
    private Receive receive;

    private int Watchdog;
    private int A_D;
    private int RAM;
    private int ROM;
    private int CPU;
    private int IBP;
    private int NBP;
    private int SPO2;
    private int TEMP;
    private int RESP;
    private int ECG;
    private int mod_tag1;
    private int mod_tag2;
    private int mod_tag3;
    private int versionType;
    private int versionNumber;
    private int versionNumber1;
    private int versionNumber2;


    /**
     * Receives the map built by getDatas, whose values are all strings.
     */
    public interface Receive {
        void receiveSelfCheckData(HashMap<String, String> map);
    }

    public static SystemSelfCheck_P getInstance() {
        if (single == null) {
            single = new SystemSelfCheck_P();
        }
        return single;
    }

    public void getDatas(int[] getOriginal) {

        // Byte 1 carries five flags in bits 4 to 0 and byte 2 carries six flags in bits 5 to 0.
        // Each flag is stored as 0 or 1, and higher bits are ignored.
        Watchdog = (getOriginal[1] >> 4) & 0x01;
        A_D = (getOriginal[1] >> 3) & 0x01;
        RAM = (getOriginal[1] >> 2) & 0x01;
        ROM = (getOriginal[1] >> 1) & 0x01;
        CPU = (getOriginal[1] >> 0) & 0x01;
        IBP = (getOriginal[2] >> 5) & 0x01;
        NBP = (getOriginal[2] >> 4) & 0x01;
        SPO2 = (getOriginal[2] >> 3) & 0x01;
        TEMP = (getOriginal[2] >> 2) & 0x01;
        RESP = (getOriginal[2] >> 1) & 0x01;
        ECG = (getOriginal[2] >> 0) & 0x01;
        // The three module bytes are passed on unmasked, as decimal strings.
        mod_tag1 = getOriginal[3];
        mod_tag2 = getOriginal[4];
        mod_tag3 = getOriginal[5];
        // The high nibble of byte 6 selects the version suffix and its low nibble is the first
        // version part; byte 7 gives the other two parts.
        versionType = (getOriginal[6] >> 4) & 0x0F;
        versionNumber = getOriginal[6] & 0x0F;
        versionNumber1 = (getOriginal[7] >> 4) & 0x0F;
        versionNumber2 = getOriginal[7] & 0x0F;

        // Every call fills the same 15 keys: eleven flags, three module bytes and versionInfo.
        HashMap<String, String> hashMap = new HashMap<>();

        hashMap.put("Watchdog", String.valueOf(Watchdog));
        hashMap.put("A_D", String.valueOf(A_D));
        hashMap.put("RAM", String.valueOf(RAM));
        hashMap.put("ROM", String.valueOf(ROM));
        hashMap.put("CPU", String.valueOf(CPU));

        hashMap.put("IBP", String.valueOf(IBP));
        hashMap.put("NBP", String.valueOf(NBP));
        hashMap.put("SPO2", String.valueOf(SPO2));
        hashMap.put("TEMP", String.valueOf(TEMP));
        hashMap.put("RESP", String.valueOf(RESP));
        hashMap.put("ECG", String.valueOf(ECG));

        hashMap.put("mod_tag1", String.valueOf(mod_tag1));
        hashMap.put("mod_tag2", String.valueOf(mod_tag2));
        hashMap.put("mod_tag3", String.valueOf(mod_tag3));

        String versionInfo;
        // For example, byte 6 as 0x12 and byte 7 as 0x34 give type 1 and "2.3.4-Beta"; a type of 3
        // or more matches no case.
        switch (versionType) {

            case 0://正式版
                versionInfo = versionNumber + "." + versionNumber1 + "." + versionNumber2 + "-Release";
                break;
            case 1://内测版
                versionInfo = versionNumber + "." + versionNumber1 + "." + versionNumber2 + "-Beta";
                break;
            case 2://公测版
                versionInfo = versionNumber + "." + versionNumber1 + "." + versionNumber2 + "-Alpha";
                break;
            default:
                // Even for an unknown type the versionInfo key is still written, with an empty
                // string as its value.
                versionInfo = "";
                break;
        }

        hashMap.put("versionInfo", String.valueOf(versionInfo));


        if (receive != null)
            receive.receiveSelfCheckData(hashMap);

    }


    public void setReceive(Receive receive) {
        this.receive = receive;
    }

    private int getMergeVal(int intHigh, int intLow) {
        return (intHigh << 8) + intLow;
    }


}
