/*
 * Counts checksum-valid frames in the receive buffer, removing in place any byte that cannot start
 * one. A frame opens with a two-byte or a one-byte header, then a command byte and an unsigned
 * length byte; checkCRC from the base class checks the whole span.
 */
package com.brivevia.zbf.pod.FingerOximeter;

import com.brivevia.zbf.pod.base.BaseProtocol;

import java.util.Vector;

public class Verifier extends BaseProtocol {
    private static byte HEAD1 = -86;
    private static byte HEAD2 = 85;
    private static byte HEAD3 = -91;

    //校验完整帧的数量
    @Override
    public int checkIntactCnt(Vector<Byte> revBuffer) {
        boolean isIntactPackage = false;
        int count = 0, j=0;
        if (revBuffer.size() > 4) {
            try {
                for (int i = 0; i < revBuffer.size() - 6; ) {
                    isIntactPackage = false;
                    if (revBuffer.get(i) == HEAD1 && revBuffer.get(i + 1) == HEAD2) {
                        j = i + 2;
                        isIntactPackage = true;
                    } else if (revBuffer.get(i) == HEAD3) {
                        j = i + 1;
                        isIntactPackage = true;
                    }

                    if (isIntactPackage) {
                        //data length is the unsigned byte after the command byte
                        int dataLen = revBuffer.get(j + 1) & 0xff;
                        // With a two-byte header at i=0, j=2 and dataLen=4 give last index 7; a
                        // size of 7 or less means the frame is still arriving, so the count so far
                        // is returned and its bytes are kept.
                        if (revBuffer.size() <= (j + 1 + 1 + dataLen - 1)) {
                            return count;
                        }
                        //check the package
                        try {
                            if (checkCRC(revBuffer, i, j + 1 + 1 + dataLen - 1)) {
                                count++;
                                // Jump past the frame, to index 8 in that example.
                                i = j + 1 + 1 + dataLen - 1 + 1;
                            } else {
                                // i is not advanced because removal shifts the next byte into
                                // position i.
                                revBuffer.remove(i);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            revBuffer.remove(i);
                        }
                    } else {
                        revBuffer.remove(i);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return count;
    }
}
