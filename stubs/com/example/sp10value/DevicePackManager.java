/*
 * Stand-in for the SP10 spirometer SDK's packet assembler (vendor jar, not served). It gathers
 * the bytes it is given into frames of the stand-in's own layout (see DeviceCommand) and returns
 * the code of the last whole frame: 1 records received (each 14-byte payload holds the seven
 * ParamInfo values as big-endian hundredths: FVC, FEV1, PEF, FEV1%, FEF25, FEF25-75, FEF75),
 * 2 no new data, 5 deleted, 6 delete failed; 0 while a frame is incomplete.
 */
package com.example.sp10value;

import cn.com.valberia.jar.cases.ParamInfo;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class DevicePackManager {
    public List<DeviceDataJar> mDeviceDataJarsList = new ArrayList<>();
    private final ByteArrayOutputStream mPending = new ByteArrayOutputStream();

    public int arrangeMessage(byte[] data, int length) {
        mPending.write(data, 0, length);
        byte[] buf = mPending.toByteArray();
        int pos = 0, result = 0;
        while (pos < buf.length) {
            if ((buf[pos] & 0xFF) != DeviceCommand.HEAD) {
                pos++;
                continue;
            }
            if (pos + 3 > buf.length || pos + 3 + (buf[pos + 2] & 0xFF) > buf.length) break;
            int code = buf[pos + 1], len = buf[pos + 2] & 0xFF;
            if (code == 1) {
                mDeviceDataJarsList.clear();
                for (int r = pos + 3; r + 14 <= pos + 3 + len; r += 14) {
                    mDeviceDataJarsList.add(record(buf, r));
                }
            }
            result = code;
            pos += 3 + len;
        }
        mPending.reset();
        mPending.write(buf, pos, buf.length - pos);
        return result;
    }

    private static DeviceDataJar record(byte[] b, int at) {
        float[] v = new float[7];
        for (int i = 0; i < 7; i++) {
            v[i] = (((b[at + 2 * i] & 0xFF) << 8) | (b[at + 2 * i + 1] & 0xFF)) / 100f;
        }
        DeviceDataJar jar = new DeviceDataJar();
        ParamInfo p = jar.mParamInfo;
        p.mFVC = v[0];
        p.mFEV1 = v[1];
        p.mPEF = v[2];
        p.mFEV1Per = v[3];
        p.mFEF25 = v[4];
        p.mFEF2575 = v[5];
        p.mFEF75 = v[6];
        return jar;
    }
}
