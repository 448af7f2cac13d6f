/*
 * Turns a stream of received values into framed messages and reports them through a callback. Each
 * parserReceiverData call passes the bytes to the base class and makes sure one background thread
 * is running. That thread pulls values with getData, finds frames that start with 0x93 then 0x8E
 * followed by a length, and hands each complete frame to analyseToken. analyseToken dispatches on
 * the type value at index 5 to the device-info, test-result or error callback, and decodes test
 * results through the testResult table.
 */
package com.brivevia.devices.nyfxy;

import android.app.Activity;
import android.os.SystemClock;

import com.brivevia.devices.bt4.BLEDeviceNow;
import com.brivevia.devices.bt4.BleLog;
import com.brivevia.devices.bt4.HexUtil;

public class EMP_UI_10A_Device_4 extends BLEDeviceNow {

	private EMP_UI_100A_Device_4_CallBack mEMP_UI_100A_Device_4_CallBack;

	/**
	 * Lookup table of 14 rows with 8 entries each. Every row is indexed by a 3-bit field (0..7) of
	 * a result frame, so no lookup can go out of range. Rows 0..13 each serve one channel in
	 * analyseToken.
	 */
	private String[][] testResult = new String[][] { { "", "", "", "", "", "", "", "" },
			{ "", "", "", "", "", "", "", "" }, { "", "", "", "", "", "", "", "" },
			{ "", "", "", "", "", "", "", "" }, { "", "", "", "", "", "", "", "" },
			{ "", "", "", "", "", "", "", "" }, { "", "", "", "", "", "", "", "" },
			{ "", "", "", "", "", "", "", "" }, { "", "", "", "", "", "", "", "" },
			{ "", "", "", "", "", "", "", "" }, { "", "", "", "", "", "", "", "" },
			{ "", "", "", "", "", "", "", "" }, { "", "", "", "", "", "", "", "" },
			{ "", "", "", "", "", "", "", "" } };

	public EMP_UI_10A_Device_4(Activity mActivity, EMP_UI_100A_Device_4_CallBack mEMP_UI_100A_Device_4_CallBack) {
		super(mActivity);
		this.mActivity = mActivity;
		this.mEMP_UI_100A_Device_4_CallBack = mEMP_UI_100A_Device_4_CallBack;
	}

	@Override
	public boolean returnHexData() {
		return false;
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
	public void connectDeviceState(int state) {
		super.connectDeviceState(state);
		mEMP_UI_100A_Device_4_CallBack.allDeviceState(state);
	}

	@Override
	public void parserReceiverData(byte[] recData) {
		super.parserReceiverData(recData);
		// Guarded by mStop, so only a call made while the thread is stopped starts a new parser
		// thread.
		startParserData();
	}

	private void startParserData() {
		if (mStop) {
			mStop = false;
			mDataThread = new Thread(new Runnable() {
				@Override
				public void run() {
					// 9999999 marks that no previous value has been read yet, so the first pass
					// reads one extra value to fill the two-value window.
					int lastData = 9999999;
					int curData = 0;
					while (!mStop) {
						if (mPause) {
							SystemClock.sleep(1000);
							continue;
						}
						if (lastData == 9999999) {
							lastData = getData();
						}
						curData = getData();
						// Sliding two-value window: when the pair is not the header, the newer
						// value becomes the older one and scanning moves on by one value.
						if (lastData == 0x93 && curData == 0x8E) {
							int dataLength = getData();// 数据长度
							// Math.max keeps a negative length from giving a negative array size;
							// such a frame holds only the three header values. Example: 0x93 0x8E
							// with length 5 gives an array of 8, with indexes 3..7 read next.
							int[] recData = new int[3 + Math.max(dataLength, 0)];
							recData[0] = lastData;
							recData[1] = curData;
							recData[2] = dataLength;
							for (int i = 3; i < recData.length; i++) {
								recData[i] = getData();
							}
							// A frame that finishes while paused is still read in full but is not
							// analysed.
							if (!mPause) {
								analyseToken(recData);
							}
						} else {
							lastData = curData;
						}
					}
				}
			});
			mDataThread.start();
		}
	}

	private void analyseToken(int[] recData) {
		BleLog.e(TAG, HexUtil.formatHexString(recData, true));
		String sn = "";
		String date = "";
		String mac = "";
		String pin_1 = "";
		String pin_2 = "";
		String pin_3 = "";
		String pin_4 = "";
		String pin_5 = "";
		String pin_6 = "";
		String pin_7 = "";
		String pin_8 = "";
		String pin_9 = "";
		String pin_10 = "";
		String pin_11 = "";
		String pin_12 = "";
		String hu_1 = "";
		String hu_2 = "";
		String hu_3 = "";
		// Index 5 holds the message type, so shorter frames are ignored. Each branch below checks
		// its own highest index before reading.
		if (recData.length < 6) {
			return;
		}
		if (recData[5] == 0x01) {
			// Type 0x01 reads up to index 18. The id is built big-endian, so values 0, 0, 0, 0x01,
			// 0x02 at indexes 6..10 give 258.
			if (recData.length < 19) {
				return;
			}
			// 40-bit device id from bytes 6..10
			long DeviceID = ((((long) recData[6] << 8 | recData[7]) << 8 | recData[8]) << 8 | recData[9]) << 8 | recData[10];
			// The raw value at index 11, converted to float without scaling.
			float Voltage = recData[11];
			String assembly_state = "";
			if (recData[12] == 0x0B) {
				assembly_state = "";
			} else if (recData[12] == 0x0C) {
				assembly_state = "";
			} else if (recData[12] == 0x0E) {
				assembly_state = "";
			}
			boolean isCharge = false;
			// Only an exact 0x00 at index 13 counts as charging.
			if (recData[13] == 0x00) {
				isCharge = true;
			}
			String FirmwareName = "";
			if (recData[15] == 0x21) {
				FirmwareName = "";
			} else if (recData[15] == 0x25) {
				FirmwareName = "";
			} else if (recData[15] == 0x11) {
				FirmwareName = "";
			} else if (recData[15] == 0x15) {
				FirmwareName = "";
			} else if (recData[15] == 0x09) {
				FirmwareName = "";
			} else if (recData[15] == 0x0D) {
				FirmwareName = "";
			}
			String version = String.format("", recData[16], recData[17], recData[18]);
			mEMP_UI_100A_Device_4_CallBack.onDeviceInfo(String.valueOf(DeviceID), String.valueOf(Voltage), assembly_state, isCharge, FirmwareName, version);
		} else if (recData[5] == 0x04) { // 测量结果相应
			// Type 0x04 reads up to index 17. When indexes 8 and 9 are 0x3F and 0xFF, the frame
			// carries three extra channels and must reach index 19.
			if (recData.length < 18 || (recData[8] == 0x3F && recData[9] == 0xFF && recData.length < 20)) {
				return;
			}
			// sn keeps the low 10 bits of the word at 6..7, and mac keeps the low 14 bits of the
			// word at 8..9.
			sn = String.format("", ((recData[6] << 8) | (recData[7] << 0)) & 0x3ff);
			mac = String.format("", ((recData[8] << 8) | (recData[9] << 0)) & 0x3fff);
			int value = ((recData[10] << 8) | (recData[11] << 0));
			// Year sits in bits 11..15, month in bits 7..10 and day in bits 0..6. For example,
			// 0x29 0x8F gives 0x298F, which is year 5, month 3, day 15.
			int year = (value >> 11) & 0x1f;
			int month = (value >> 7) & 0x0f;
			int day = (value >> 0) & 0x7f;
			value = ((recData[12] << 8) | (recData[13] << 0));
			// This word holds second in bits 0..4, minute in bits 5..10 and the hu_2 index in bits
			// 11..13.
			int minute = (value >> 5) & 0x3f;
			int second = (value >> 0) & 0x1f;
			date = String.format("", day, month, year, second, minute);
			hu_2 = testResult[0][(value >> 11) & 0x07];
			value = ((recData[14] << 8) | (recData[15] << 0));
			// Five 3-bit fields are read from bit 0 upward, each with its own row. For example,
			// the word 0x000A gives index 2 for pin_4, 1 for pin_3 and 0 for the rest.
			pin_4 = testResult[1][(value >> 0) & 0x07];
			pin_3 = testResult[2][(value >> 3) & 0x07];
			pin_2 = testResult[3][(value >> 6) & 0x07];
			pin_1 = testResult[4][(value >> 9) & 0x07];
			hu_3 = testResult[5][(value >> 12) & 0x07];
			value = ((recData[16] << 8) | (recData[17] << 0));
			pin_9 = testResult[6][(value >> 0) & 0x07];
			pin_8 = testResult[7][(value >> 3) & 0x07];
			pin_7 = testResult[8][(value >> 6) & 0x07];
			pin_6 = testResult[9][(value >> 9) & 0x07];
			pin_5 = testResult[10][(value >> 12) & 0x07];
			// Without the 0x3F 0xFF marker, pin_10..pin_12 keep their initial values.
			if (recData[8] == 0x3F && recData[9] == 0xFF) {
				value = ((recData[18] << 8) | (recData[19] << 0));
				pin_12 = testResult[11][(value >> 0) & 0x07];
				pin_11 = testResult[12][(value >> 3) & 0x07];
				pin_10 = testResult[13][(value >> 6) & 0x07];
			}
			mEMP_UI_100A_Device_4_CallBack.onTestResult(sn, mac, date, hu_2, hu_3, pin_1, pin_2, pin_3, pin_4,
					hu_1, pin_5, pin_6, pin_7, pin_8, pin_9, pin_10, pin_11, pin_12);
		} else if (recData[5] == 0x07) { // 异常
			if (recData.length < 7) {
				return;
			}
			int error_code = recData[6];
			String error_state = getTestError(error_code);
			mEMP_UI_100A_Device_4_CallBack.onTestError(error_code, error_state);
		}
	}

	/**
	 * Each command method hands a fixed array to the base class toWrite and does not wait for a
	 * reply.
	 */
	public void beginTest() {
		byte[] senBytes = new byte[] {  };
		toWrite(senBytes);
	}

	public void endTest() {
		byte[] senBytes = new byte[] {  };
		toWrite(senBytes);
	}

	public void openVoice() {
		byte[] senBytes = new byte[] {  };
		toWrite(senBytes);
	}

	public void closeVoice() {
		byte[] senBytes = new byte[] {  };
		toWrite(senBytes);
	}

	public void powerOff() {
		byte[] senBytes = new byte[] {};
		toWrite(senBytes);
	}

	public void searchDeviceInfo() {
		byte[] senBytes = new byte[] {  };
		toWrite(senBytes);
	}

	public void clearAllTestDatas() {
		byte[] senBytes = new byte[] {  };
		toWrite(senBytes);
	}

	private String getTestError(int error_code) {
		String error_state = "";
		switch (error_code) {
			case 0:
				error_state = "";
				break;
			case 12:
				error_state = "";
				break;
			case 24:
				error_state = "";
				break;
			case 34:
				error_state = "";
				break;
			case 38:
				error_state = "";
				break;
			case 40:
				error_state = "";
				break;
		}
		return error_state;
	}

	/**
	 * The info, result and error callbacks are called from the parser thread inside analyseToken.
	 */
	public interface EMP_UI_100A_Device_4_CallBack {
		void allDeviceState(int state);
		void onDeviceInfo(String DeviceID, String Voltage, String assembly_state, boolean isCharge, String FirmwareName, String version);
		void onTestResult(String sn, String mac, String date, String hu_2, String hu_3,
							 String pin_1, String pin_2, String pin_3, String pin_4, String hu_1,
							 String pin_5, String pin_6, String pin_7, String pin_8, String pin_9,
							 String pin_10, String pin_11, String pin_12);
		void onTestError(int error_code, String error_state);
	}

}
