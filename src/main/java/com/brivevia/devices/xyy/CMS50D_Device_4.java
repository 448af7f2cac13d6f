/*
 * Turns a pulse oximeter's byte stream into readings. The first parserReceiverData call starts two
 * threads, and both stop when mStop becomes true. The parsing thread hunts for the header pair
 * 0x93 0x8E, reads a length-prefixed packet and hands it to analyseToken. The second thread
 * repeats a write every 4 seconds. analyseToken dispatches on the command byte at index 5 and
 * reports SpO2 values or wave samples through the callback, while state changes reach
 * allDeviceState after the base class sees them.
 */
package com.brivevia.devices.xyy;

import android.app.Activity;
import android.os.SystemClock;

import com.brivevia.devices.bt4.BLEDeviceNow;

/**
 * 血氧仪
 * 
 */
public class CMS50D_Device_4 extends BLEDeviceNow {
	// 返回数据的CallBack
	private CMS50D_Device_4_CallBack mCMS50D_Device_4_CallBack;

	/**
	 * @param mActivity
	 *            Activity实例
	 * @param mCMS50D_Device_4_CallBack
	 *            返回数据的CallBack
	 */
	public CMS50D_Device_4(Activity mActivity,
			CMS50D_Device_4_CallBack mCMS50D_Device_4_CallBack) {
		super(mActivity);
		this.mActivity = mActivity;
		this.mCMS50D_Device_4_CallBack = mCMS50D_Device_4_CallBack;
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
		// 状态9时发送初始命令
		if (state == 9) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					SystemClock.sleep(200);
					byte[] data = new byte[] {};
					toWrite(data);
				}
			}).start();
		}
		mCMS50D_Device_4_CallBack.allDeviceState(state);
	}

	public interface CMS50D_Device_4_CallBack {
		/**
		 * 这里返回血氧脉率。血氧饱和，灌注指数的值
		 */
		public void OnGetSpO2Param(String SPO2, String PR, String PI);

		/**
		 * 获取波形和脉率音
		 */
		public void OnGetWaveAndPulseBeat(int Wave, boolean isPulseBeat,
				int PulseBeatLevel);

		public void allDeviceState(int state);
	}

	@Override
	public void parserReceiverData(byte[] value) {
		super.parserReceiverData(value);
		startParserData();
	}

	private void startParserData() {
		if (mStop) {
			mStop = false;
			mDataThread = new Thread(new Runnable() {

				@Override
				public void run() {
					// 取数据缓冲区的数据直到停止读取数据
					int tag = 99999999;
					while (!mStop) {
						if (mPause) {
							SystemClock.sleep(1000);
							continue;
						}

						// After a 0x6F byte an extra byte is read into tag, so the header pair is
						// checked against the two bytes that follow 0x6F.
						if (tag == 0x6f) {
							tag = getData();
						}

						// 从缓冲区获取一个data
						int wrapData = getData();
						// 循环读取获取data的16进制包头为0X93和0X8E的data
						if (tag == 147 && wrapData == 142) {

							int dataLength = getData();
							if (dataLength < 0) {
								tag = wrapData;
								continue;
							}
							int[] paramData = new int[dataLength + 3];
							paramData[0] = tag;
							paramData[1] = wrapData;
							paramData[2] = dataLength;
							for (int i = 3; i < paramData.length; i++) {
								paramData[i] = getData();
							}
							// 通信逻辑判断，如果处于暂停通信则不在执行后续逻辑
							if (mPause) {
								continue;
							}

							// 解析数据命令
							analyseToken(paramData);
							continue;
						}
						tag = wrapData;
					}
				}
			});
			mDataThread.start();
			// This thread repeats the write every 4 seconds and skips it while paused.
			new Thread(new Runnable() {

				@Override
				public void run() {
					while (!mStop) {
						SystemClock.sleep(4000);
						if(mPause){continue;}
						byte[] data = new byte[] { };
						toWrite(data);
					}
				}
			}).start();
		}
	}

	/**
	 * 解析数据命令
	 * 
	 * @param paramData
	 */
	private void analyseToken(int[] paramData) {
		// ＣＭＳ５０Ｄ的解析
		if (paramData.length < 6) {
			return;
		}
		switch (paramData[5]) {
		case 0x01:
			// Command 0x01 is answered by two writes 1.5 s apart on a separate thread, so the
			// parsing loop keeps reading meanwhile.
			new Thread(new Runnable() {

				@Override
				public void run() {
					byte[] data = new byte[] {};
					toWrite(data);
					SystemClock.sleep(1500);
					toWrite(data);
				}
			}).start();
			break;
		case 0x15:// 血氧脉率数据
			if (paramData.length < 10) {
				break;
			}
			int SPO2 = paramData[6];
			int PR = paramData[7];
			// PI joins the high nibble of byte 8 with the low nibble of byte 9: 0x3A and 0x05 give
			// 0x30 | 0x05 = 53.
			int PI = ((paramData[8] & 0xf0) | (paramData[9] & 0x0f));
			mCMS50D_Device_4_CallBack.OnGetSpO2Param(String.valueOf(SPO2),
					String.valueOf(PR), String.valueOf(PI));
			break;
		case 0x17:// 波形和脉率音
			if (paramData.length < 9) {
				break;
			}
			int wave = paramData[7];// 波形
			boolean isPulseBeat = (((paramData[8] & 0x10)) >> 4) == 1;// 是否为有效
																		// 脉冲
			int pulseBeatLevel = paramData[8] & 0x0f;// 计算后的脉率音级别
			mCMS50D_Device_4_CallBack.OnGetWaveAndPulseBeat(wave,isPulseBeat,pulseBeatLevel);
			break;
		}

	}
}
