/*
 * Reads body-composition frames from a scale over BLE and reports one full set of derived metrics
 * per measurement. Each call to parserReceiverData hands the bytes to the base class and makes
 * sure one background thread is running. That thread pulls values with getData, assembles 11-value
 * frames that start with 0xCF, and passes them to analyseToken. A state-0 frame is turned into an
 * LFPeopleGeneral using the profile from setParams, and its fields go out through the callback's
 * value method. The cached LFPeopleGeneral limits reports to one per measurement; it is cleared on
 * connection state 9 or on a frame of any non-zero state.
 */
package com.brivevia.devices.tzc;

import android.app.Activity;
import android.os.SystemClock;

import com.brivevia.devices.bt4.BLEDeviceNow;

public class SDIC_Device_Health_4 extends BLEDeviceNow {


    /**
     * Receives connection states and measurement results. analyseToken calls value on the parsing
     * thread, not the UI thread, so a receiver must switch threads itself before touching views.
     */
    private SDIC_Device_Health_4_CallBack mSDIC_Device_Health_4_CallBack;
    /**
     * Result of the last reported measurement. Non-null means the current measurement has already
     * been sent, so further state-0 frames are ignored until it is cleared.
     */
    LFPeopleGeneral mLFPeopleGeneral;
    /**
     * Profile values read only when a new LFPeopleGeneral is built. The defaults apply until
     * setParams is called, and a change affects only measurements not yet cached.
     */
    private int mSex = 1;
    private int mAge = 25;
    private float mHeight = 180;
    private int mWaistline = 0;
    private int mHip = 0;

    public interface SDIC_Device_Health_4_CallBack {
        void allDeviceState(int state);

        void value(String weight,
                   String height,
                   String lfAge,
                   String lfSex,
                   String lfZTwoLegs,
                   String lfBodyAge,
                   String lfIdealWeight,
                   String lfBMI,
                   String lfBMR,
                   String lfVFAL,
                   String lfBoneKg,
                   String lfBodyfatPercentage,
                   String lfWaterPercentage,
                   String lfMuscleKg,
                   String lfProteinPercentage,
                   String lfBodyType,
                   String lfBodyScore,
                   String lfMusclePercentage,
                   String lfBodyfatKg,
                   String lfStWeight_Kg,
                   String lfLoseFatWeight_Kg,
                   String lfControlWeight_Kg,
                   String lfFatControl_Kg,
                   String lfBonePercentage,
                   String lfBodyMuscleControl_Kg,
                   String lfVFPercentage,
                   String lfHealthLevel,
                   String lfFatLevel,
                   String lfWHR,
                   String lfHealthReport,
                   String ScaleType,
                   String ScaleName,
                   String lfAbilityValue,
                   String lfImpedance,
                   String lfWaist,
                   String lfHipLine,
                   String lfHeartRate);
    }


    public SDIC_Device_Health_4(Activity mActivity, SDIC_Device_Health_4_CallBack SDIC_Device_Health_4_CallBack) {
        super(mActivity);
        this.mActivity = mActivity;
        this.mSDIC_Device_Health_4_CallBack = SDIC_Device_Health_4_CallBack;
    }

    public void setParams(int sex, int age, float height, int waistline, int hip) {
        mSex = sex;
        mAge = age;
        mHeight = height;
        mWaistline = waistline;
        mHip = hip;
    }

    @Override
    public void connectDeviceState(int state) {
        super.connectDeviceState(state);
        // Clearing here lets the first state-0 frame after state 9 produce a new report, even if
        // no non-zero frame ended the previous measurement.
        if (state == 9) {
            mLFPeopleGeneral = null;
        }
        mSDIC_Device_Health_4_CallBack.allDeviceState(state);
    }

    @Override
    public void parserReceiverData(byte[] bytes) {
        super.parserReceiverData(bytes);
        // Runs on every notification. After the first call starts the thread, later calls find
        // mStop false and start nothing.
        startParserData();
    }

    private void startParserData() {
        // mStop also marks that no thread is running. Setting it false before starting keeps later
        // calls from creating a second thread, and the loop exits once mStop becomes true again.
        if (mStop) {
            mStop = false;
            mDataThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (!mStop) {
                        // While mPause is set, the thread sleeps in one-second steps and reads
                        // nothing.
                        if (mPause) {
                            SystemClock.sleep(1000);
                            continue;
                        }
                        int Head1 = getData();

                        // Values before a 0xCF header are discarded one at a time. After a header,
                        // the next ten values are taken as the rest of the frame without further
                        // checks.
                        if (Head1 == 0xcf) {
                            int[] data = new int[11];
                            data[0] = Head1;

                            for (int index = 1; index < data.length; index++) {
                                data[index] = getData();
                            }
                            // If mPause was set while the frame was being read, the frame is
                            // dropped rather than analysed.
                            if (mPause) continue;
                            analyseToken(data);
                        }
                    }
                }
            });
            mDataThread.start();
        }
    }

    private void analyseToken(int[] data) {
        // The frame state is the second-to-last value, index 9 of 11. A value of 0 carries a
        // measurement; any other value resets the cache.
        int state = data[data.length - 2];
        if (state == 0) {
            // Impedance and weight are little-endian, low byte first. For example data[1]=0x10 and
            // data[2]=0x27 give 0x2710 = 10000, and integer division by 10 gives 1000.
            // data[3]=0x70 and data[4]=0x17 give 6000 / 100 = 60.0 kg.
            int impedance = ((data[2] << 8) | data[1]) / 10;
            double weightKg = ((data[4] << 8) | data[3]) / 100.0f;
            // Heart rate spans three bytes, from data[5] (lowest) to data[7] (highest), and is
            // passed on unscaled.
            int heartRate = (data[7] << 16) | (data[6] << 8) | data[5];

            // A report is made only while nothing is cached, so a steady run of state-0 frames
            // reports once. A frame of another state clears the cache for the next measurement.
            if (mLFPeopleGeneral == null) {
                mLFPeopleGeneral = new LFPeopleGeneral(weightKg, mHeight, mSex, mAge, heartRate, mWaistline, mHip, "", "");
                if (mSDIC_Device_Health_4_CallBack != null) {
                    // Arguments match the callback's parameters by position. Weight is formatted
                    // from the frame value rather than from the object. The impedance decoded
                    // above fills the lfAbilityValue slot, and lfImpedance receives the object's
                    // own impedance field.
                    mSDIC_Device_Health_4_CallBack.value(
                            stringDoubleValueWithModeAndDigit(weightKg, false, 1),
                            String.valueOf(mLFPeopleGeneral.lfHeightCm),
                            String.valueOf(mLFPeopleGeneral.lfAge),
                            String.valueOf(mLFPeopleGeneral.lfSex),
                            String.valueOf(mLFPeopleGeneral.lfZTwoLegs),
                            String.valueOf(mLFPeopleGeneral.lfBodyAge),
                            String.valueOf(mLFPeopleGeneral.lfIdealWeightKg),
                            stringDoubleValueWithModeAndDigit(mLFPeopleGeneral.lfBMI, true, 1),
                            String.valueOf(mLFPeopleGeneral.lfBMR),
                            String.valueOf(mLFPeopleGeneral.lfVFAL),
                            stringDoubleValueWithModeAndDigit(mLFPeopleGeneral.lfBoneKg, true, 1),
                            stringDoubleValueWithModeAndDigit(mLFPeopleGeneral.lfBodyfatPercentage, true, 1),
                            stringDoubleValueWithModeAndDigit(mLFPeopleGeneral.lfWaterPercentage, true, 1),
                            stringDoubleValueWithModeAndDigit(mLFPeopleGeneral.lfMuscleKg, true, 1),
                            stringDoubleValueWithModeAndDigit(mLFPeopleGeneral.lfProteinPercentage, true, 1),
                            String.valueOf(mLFPeopleGeneral.lfBodyType),
                            String.valueOf(mLFPeopleGeneral.lfBodyScore),
                            stringDoubleValueWithModeAndDigit(mLFPeopleGeneral.lfMusclePercentage, true, 1),
                            stringDoubleValueWithModeAndDigit(mLFPeopleGeneral.lfBodyfatKg, true, 1),
                            String.valueOf(mLFPeopleGeneral.lfStWeightKg),
                            String.valueOf(mLFPeopleGeneral.lfLoseFatWeightKg),
                            stringDoubleValueWithModeAndDigit(mLFPeopleGeneral.lfControlWeightKg, true, 1),
                            stringDoubleValueWithModeAndDigit(mLFPeopleGeneral.lfFatControlKg, true, 1),
                            String.valueOf(mLFPeopleGeneral.lfBonePercentage),
                            stringDoubleValueWithModeAndDigit(mLFPeopleGeneral.lfBodyMuscleControlKg, true, 1),
                            String.valueOf(mLFPeopleGeneral.lfVFPercentage),
                            String.valueOf(mLFPeopleGeneral.lfHealthLevel),
                            String.valueOf(mLFPeopleGeneral.lfFatLevel),
                            String.valueOf(mLFPeopleGeneral.lfWHR),
                            String.valueOf(mLFPeopleGeneral.lfHealthReport),
                            String.valueOf(mLFPeopleGeneral.scaleType),
                            String.valueOf(mLFPeopleGeneral.scaleName),
                            String.valueOf(impedance),
                            String.valueOf(mLFPeopleGeneral.impedance),
                            String.valueOf(mLFPeopleGeneral.lfWaist),
                            String.valueOf(mLFPeopleGeneral.lfHipLine),
                            String.valueOf(mLFPeopleGeneral.lfHeartRate));
                }

            }
        } else {
            mLFPeopleGeneral = null;
        }
    }

    @Override
    public boolean returnHexData() {
        return false;
    }

    @Override
    public String returnUUID_WRITE_CHARACTERISTIC() {
        return "0000fff1-0000-1000-8000-00805f9b34fb";
    }

    @Override
    public String returnUUID_NOTIFY_CCHARACTERISTIC() {
        return "0000fff4-0000-1000-8000-00805f9b34fb";
    }

    @Override
    public String returnUUID_SERVICE() {
        // Service 0xFFF0 holds write characteristic 0xFFF1 and notify characteristic 0xFFF4. Each
        // is a 16-bit ID placed on the Bluetooth base UUID.
        return "0000fff0-0000-1000-8000-00805f9b34fb";
    }
}
