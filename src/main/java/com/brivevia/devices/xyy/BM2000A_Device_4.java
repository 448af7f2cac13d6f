/*
 * Turns a pulse oximeter's byte stream into readings for a callback. The first parserReceiverData
 * call starts one worker thread. That thread pulls bytes with getData and treats a byte with its
 * top bit set as a frame header. It then reads four more bytes and unpacks the pulse rate, wave
 * and flag fields into OnGetSpO2ParamAndWave. Connection states go to the base class first and
 * then to allDeviceState.
 */
package com.brivevia.devices.xyy;

import android.app.Activity;
import android.os.SystemClock;

import com.brivevia.devices.bt4.BLEDeviceNow;

/**
 * 血氧仪
 */
public class BM2000A_Device_4 extends BLEDeviceNow {

	// 返回数据的CallBack
	private BM2000A_Device_4_CallBack mBM2000A_Device_4_CallBack;

	/**
	 * @param mActivity  Activity实例
	 * @param mBM2000A_Device_4_CallBack 返回数据的CallBack
	 */
	public BM2000A_Device_4(Activity mActivity,
							BM2000A_Device_4_CallBack mBM2000A_Device_4_CallBack) {
		super(mActivity);
		this.mActivity = mActivity;
		// The callback must be non-null, because the state handler and the parsing thread both
		// call it without a check.
		this.mBM2000A_Device_4_CallBack = mBM2000A_Device_4_CallBack;

	}

	@Override
	public String returnUUID_SERVICE() {
		return "";
	}

	@Override
	public String returnUUID_NOTIFY_CCHARACTERISTIC() {
		return "";
	}

	@Override
	public String returnUUID_WRITE_CHARACTERISTIC() {
		return "";
	}

	@Override
	public boolean returnHexData() {
		return false;
	}

	@Override
	public void connectDeviceState(int state) {
		super.connectDeviceState(state);
		mBM2000A_Device_4_CallBack.allDeviceState(state);
	}

	public interface BM2000A_Device_4_CallBack {
		public void OnGetSpO2ParamAndWave(String PR, String SpO2, String PI,
										  boolean isWave, int wave, int illumination_intensity);

		public void allDeviceState(int state);

	}

	@Override
	public void parserReceiverData(byte[] value) {
		super.parserReceiverData(value);
		startParserData();
	}

	private void startParserData() {
		// Setting mStop to false before starting the thread makes later calls skip this block, so
		// repeated notifications share one worker until mStop is set true again.
		if (mStop) {
			mStop = false;
			mDataThread = new Thread(new Runnable() {

				@Override
				public void run() {
					while (!mStop) {
						if (mPause) {
							SystemClock.sleep(1000);
							continue;
						}
						
						int AaHex = getData();
						// 最高位为1的字节是包头
						if ((AaHex & 0x80) == 0x80) {
							int[] rData = new int[5];
							rData[0] = AaHex;
							for (int i = 1; i < rData.length; i++) {
								int otherHex = getData();
								// 只保留最高位为0的数据字节
								if ((otherHex & 0x80) == 0) {
									// A byte with its top bit set is still consumed but leaves its
									// slot at 0, so each frame always takes exactly five reads.
									rData[i] = otherHex;
								}
							}
							if(mPause){
								continue;
							}
							
							int PR = rData[4];// 脉率
							int wave = rData[3];// 波形幅度
							// Bit 6 of byte 2 becomes bit 7 of wave: byte 3 = 0x25 with byte 2 =
							// 0x40 gives 0x25 | 0x80 = 165.
							wave = wave | ((rData[2] & 0x40) << 1);// 波形wave
							float DSpO2Valid = rData[0] & 0x0f;// Spo2有效位
							int illumination_intensity1 = rData[0] & 0x40;// 光照强度
							int illumination_intensity2 = rData[0] & 0x20;// 光照强度
							// Bit 4 of byte 2 is the boolean flag and its low nibble is the last
							// argument, so 0x1C gives true and 12.
							boolean ispulse = ((rData[2] >> 4) & 0x01) == 1;// 是否有脉率音
							int barGrph = rData[2] & 0x0f;// 灌注指数
							mBM2000A_Device_4_CallBack.OnGetSpO2ParamAndWave(
									String.valueOf(PR),
									String.valueOf(wave),
									String.valueOf(DSpO2Valid), ispulse,
									rData[1], barGrph);
						}
					}
				}
			});
			mDataThread.start();
		}
	}

}
