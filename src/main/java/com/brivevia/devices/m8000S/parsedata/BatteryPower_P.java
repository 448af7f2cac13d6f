/*
 * Turns battery frames into a status and a 0 to 100 charge level for one listener. Status and a
 * 16-bit raw reading are rebuilt from 7-bit slots, with their top bits held in slot 1. The reading
 * is then scaled between power_Min and power_Max. Two remembered levels smooth the output: while
 * discharging only drops of at most one point are reported, and while charging only rises of at
 * most one point. A full-charge frame resets both and makes the current reading the new maximum.
 */
package com.brivevia.devices.m8000S.parsedata;

public class BatteryPower_P {
    private       int status; // 0:没有检测到电池， 1：放电， 2：充电， 3：充电满
    private       int power;

    /**
     * Upper end of the raw scale; it is replaced by the reading of each full-charge frame, so it
     * can move in either direction.
     */
    private int power_Max = 2513;
    private int power_Min = 2110;
    /**
     * Last level reported while charging; 0 means none yet.
     */
    private float mPreValue_02 = 0 ;
    /**
     * Last level reported while discharging; 0 means none yet.
     */
    private float mPreValue_01 = 0 ;

    private static BatteryPower_P single;

    public static BatteryPower_P getInstance() {
        if (single == null) {
            single = new BatteryPower_P();
        }
        return single;
    }

    public void getDatas(int[] data) {
        // Without a listener the frame is not decoded at all.
        if (receive != null) {
            int statusHigh = data[1] & 0x01;
            int powerHigh = (data[1] & 0x02) >> 1;
            int powerLow = (data[1] & 0x04) >> 2;

            status = (data[2] & 0x7f) | (statusHigh << 7);
            // Example: a slot 1 of 0 with slots 3 and 4 of 0x09 and 0x4E gives 0x094E = 2382. That
            // scales to (2382 - 2110) / 403 * 100 = 67.5, which is reported as 67.
            power = (data[4] & 0x7f) | (powerLow << 7) | ((data[3] & 0x7f) | (powerHigh << 7)) << 8;

            // Statuses other than 1, 2 and 3, including 0, produce no callback.
            if (status == 1) {
                //放电
                if (power <= power_Min) {
                    receive.receiveBatteryPowerData(status, 0);
                    return;
                }
                // While discharging, readings within 50 of the maximum already count as full.
                if (power >= power_Max - 50) {
                    receive.receiveBatteryPowerData(status, 100);
                    return;
                }
                float mCurValue = ((float) power - power_Min) / (power_Max - power_Min) * 100;
                if (mPreValue_01 == 0) {
                    mPreValue_01 = mCurValue ;
                    mPreValue_02 = 0;
                }
                // A drop of more than one point clears the remembered level. That frame then
                // reports nothing, and the next frame starts again from its own value.
                if (mPreValue_01 >= 0) {
                    if (mPreValue_01 - mCurValue > 1.0f) {
                        mPreValue_01 = 0;
                    }
                }
                // Rises are never reported while discharging, so the shown level cannot go up in
                // this state.
                if (mPreValue_01 - mCurValue >= 0  && mPreValue_01 - mCurValue <= 1) {
                    if (mCurValue <= mPreValue_01) {
                        receive.receiveBatteryPowerData(status, (int )mCurValue);
                        mPreValue_01 = mCurValue ;
                    }
                }                    
            }else if (status == 2) {
                //充电
                if (power >= power_Max) {
                    receive.receiveBatteryPowerData(status, 100);
                    return;
                }
                if (power <= power_Min) {
                    receive.receiveBatteryPowerData(status, 0);
                    return;
                }

                float mCurValue = ((float) power - power_Min) / (power_Max - power_Min) * 100;
                // Starting a charge clears the discharge memory, and the discharge branch above
                // does the reverse, so each switch restarts smoothing.
                if (mPreValue_02 == 0) {
                    mPreValue_02 = mCurValue ;
                    mPreValue_01 = 0;
                }
                if (mPreValue_02 >= 0) {
                    if (mCurValue - mPreValue_02 > 1.0f) {
                        mPreValue_02 = 0;
                    }
                }
                if (mCurValue - mPreValue_02 >= 0 && mCurValue - mPreValue_02 <= 1) {
                    if (mCurValue >= mPreValue_02) {
                        receive.receiveBatteryPowerData(status, (int ) mCurValue);
                        mPreValue_02= mCurValue ;
                    }
                }


            }else if (status == 3) {
                //充满电
                mPreValue_01 = 0 ;
                mPreValue_02 = 0 ;

                // Later percentages are scaled against this reading.
                power_Max = power ;
                receive.receiveBatteryPowerData(status, 100);
            }
        }

    }

    private Receive receive;

    public void setReceive(Receive listener) {
        this.receive = listener;
    }

    public interface Receive {
        /**
         *
         * @param status
         *                  0 没有检测到电池
         *                  1 放电
         *                  2 充电
         *                  3 充满
         * @param power 电池剩余电量
         *
         */
        void receiveBatteryPowerData( int status, int power);
    }
}
