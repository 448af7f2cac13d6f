/*
 * Drives a pulse oximeter through a framed command protocol: public methods build short commands
 * ending in a 7-bit checksum and send them with toWrite. When the connection reports state 9, a
 * thread opens the wave and parameter streams. It then repeats a fixed two-byte command every 4.5
 * s while mStop is false. After parserReceiverData starts the single worker thread, incoming bytes
 * are split into packets at known header bytes. Each completed packet goes to analyseToken, which
 * dispatches on its first byte and reports decoded values through CMS50S_Device_4_CallBack, using
 * deviceInfoSetting for the settings reply text.
 */
package com.brivevia.devices.xyy;

import android.app.Activity;
import android.os.SystemClock;

import com.brivevia.devices.bt4.BLEDeviceNow;
import com.brivevia.devices.bt4.BleLog;
import com.brivevia.devices.bt4.HexUtil;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 血氧仪 <br>
 * 数据返回CallBack，通过返回的值进行处理 CMS50S_Device_4_CallBack <br>
 */
public class CMS50S_Device_4 extends BLEDeviceNow {

	// 返回数据的CallBack
	private CMS50S_Device_4_CallBack mCMS50S_Device_4_CallBack;
	// 系统设置信息的说明文字
	private String[][] deviceInfoSetting = {
			{ "", "存储空间不足", "存储空间已满", "设备不支持存储功能" },
			{ "", "", "" },
			{ "探头正常，未识别到手指插入", "探头正常，识别到手指插入", "未识别到探头插入", "",
					"探头正常，识别到手指插入，得到测量值", "设备不支持外接探头" }, { "", "", "" } };

	/**
	 * @param mActivity
	 *            ：Activity的实例
	 * @param mCMS50S_Device_4_CallBack
	 *            :设备数据返回后的Callback接口
	 */
	public CMS50S_Device_4(Activity mActivity,
			CMS50S_Device_4_CallBack mCMS50S_Device_4_CallBack) {
		super(mActivity);
		this.mActivity = mActivity;
		// The callback must not be null, because every reply branch and connectDeviceState call it
		// without a check.
		this.mCMS50S_Device_4_CallBack = mCMS50S_Device_4_CallBack;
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

	/**
	 * 打开波形显示
	 */
	public void openWave() {
		byte[] bRead = new byte[3];
		bRead[0] = (byte) 0x9b;
		bRead[1] = 0x00;
		// Every command ends with checkSum of the bytes before it: 0x9B + 0x00 = 155, and 155 &
		// 0x7F = 0x1B.
		bRead[2] = checkSum(bRead);
		toWrite(bRead);
	}

	/*
	 * 打开参数显示
	 */
	public void openParams() {
		byte[] bRead = new byte[3];
		bRead[0] = (byte) 0x9b;
		bRead[1] = (byte) 0x01;
		bRead[2] = checkSum(bRead);
		toWrite(bRead);
	}

	/*
	 * 关闭所有波形显示
	 */
	public void closeWaveParams() {
		byte[] bRead = new byte[3];
		bRead[0] = (byte) 0x9b;
		bRead[1] = (byte) 0x7f;
		bRead[2] = checkSum(bRead);
		toWrite(bRead);
	}

	/*
	 * 查询设备产品特征码
	 */
	public void searchDeviceLogo() {
		byte[] bRead = new byte[3];
		bRead[0] = (byte) 0x81;
		bRead[1] = (byte) 0x01;
		bRead[2] = checkSum(bRead);
		toWrite(bRead);
	}

	/*
	 * 查询设备版本信息
	 */
	public void searchVersionInfo() {
		byte[] bRead = new byte[2];
		bRead[0] = (byte) 0x82;
		bRead[1] = checkSum(bRead);
		toWrite(bRead);
	}

	/*
	 * 校准系统时间
	 */
	public void setDeviceDate() {
		byte[] bRead = new byte[10];
		bRead[0] = (byte) 0x83;
		// 年
		Calendar now = Calendar.getInstance();
		// The year is sent as its offset from 2000 in 7 bits, while month, day, hour, minute and
		// second are masked to 4, 5, 5, 6 and 6 bits.
		int year = now.get(Calendar.YEAR) - 2000;
		// 月
		int month = (now.get(Calendar.MONTH) + 1);
		// 日期
		int day = now.get(Calendar.DATE);
		// 小时存储
		int hour = now.get(Calendar.HOUR_OF_DAY);
		// 分钟存储
		int minte = now.get(Calendar.MINUTE);
		// 秒数据
		int second = now.get(Calendar.SECOND);
		// 毫秒
		int millisecond = now.get(Calendar.MILLISECOND);
		bRead[1] = (byte) (year & 0x7F);
		bRead[2] = (byte) (month & 0x0F);
		bRead[3] = (byte) (day & 0x1F);
		bRead[4] = (byte) (hour & 0x1F);
		bRead[5] = (byte) (minte & 0x3F);
		bRead[6] = (byte) (second & 0x3F);
		// Milliseconds are split into two 7-bit bytes, low part first: 999 gives 999 & 0x7F = 103
		// and 999 >> 7 = 7, and the 0xF9 branch rebuilds them the same way.
		bRead[7] = (byte) (millisecond & 0x7F);
		bRead[8] = (byte) ((millisecond >> 7) & 0x7F);
		bRead[9] = checkSum(bRead);
		toWrite(bRead);
	}

	/*
	 * 查询电池电量
	 */
	public void searchPowerInfo() {
		byte[] bRead = new byte[2];
		bRead[0] = (byte) 0x86;
		bRead[1] = checkSum(bRead);
		toWrite(bRead);
	}

	/*
	 * 查询设备校准时间
	 */
	public void searchDeviceDate() {
		byte[] bRead = new byte[2];
		bRead[0] = (byte) 0x89;
		bRead[1] = checkSum(bRead);
		toWrite(bRead);
	}

	/*
	 * 查询系统设置信息
	 */
	public void searchSystemSetting() {
		byte[] bRead = new byte[3];
		bRead[0] = (byte) 0x8e;
		bRead[1] = (byte) 0x05;
		bRead[2] = checkSum(bRead);
		toWrite(bRead);
	}

	/**
	 * 配置蓝牙开关
	 * 
	 * @param status
	 *            设置状态,true开启蓝牙，false关闭蓝牙
	 */
	public void setDeviceBTStatus(boolean status) {
		byte[] bRead = new byte[4];
		bRead[0] = (byte) 0x8f;
		bRead[1] = (byte) 0x08;
		bRead[2] = (byte) (status ? 1 : 0);
		bRead[3] = checkSum(bRead);
		toWrite(bRead);
	}

	/*
	 * 查询数据存储状态
	 */
	public void searchStatusData() {
		byte[] bRead = new byte[2];
		bRead[0] = (byte) 0x9f;
		bRead[1] = checkSum(bRead);
		toWrite(bRead);
	}

	/*
	 * 查询已存储的数据包总数
	 */
	public void searchSavedDataInfo(int type) {
		// Any type outside 0..1, such as 5 or -1, is sent as 1.
		if (type > 1 || type < 0) {
			type = 1;
		}
		byte[] bRead = new byte[3];
		bRead[0] = (byte) 0xa0;
		bRead[1] = (byte) type;
		bRead[2] = checkSum(bRead);
		toWrite(bRead);
	}

	/*
	 * 删除已保存的数据
	 */
	public void delSavedDataInfo(int type) {
		// Same clamping as searchSavedDataInfo, so an out-of-range type targets 1.
		if (type > 1 || type < 0) {
			type = 1;
		}
		byte[] bRead = new byte[3];
		bRead[0] = (byte) 0xa1;
		bRead[1] = (byte) type;
		bRead[2] = checkSum(bRead);
		toWrite(bRead);
	}

	public interface CMS50S_Device_4_CallBack {
		public void onProductLogo(String productLogo);

		public void onDeviceVersion(String firmVersion, String hardWareVersion,
				String battery);

		public void onSetDatestatus(boolean status);

		public void onPowerInfo(int power);

		public void onDeviceDate(String date);

		public void onDeviceInfoSetting(int wave, String waveSetting,
				int param, String pramSetting, int boltooth,
				String boltoothSetting, int hearing, String hearingSetting);

		public void onSetDeviceBTStatus(boolean status);

		/**
		 * @param co
		 *            当前处于第几次阜值状态
		 * @param probestatus
		 *            探头是否连接 getProbeError (0 – 1))
		 * @param avestatus
		 *            是否有手指插入getAverage (on Off)
		 * @param errStatus
		 *            状态否测量正常,false： 不可靠或者未测量getErrStatus (Error / not Error)
		 */
		public void onStatusData(int co, boolean probestatus, boolean avestatus,
				boolean errStatus);

		public void OnGetWaveAndPulseBeat(int wave, boolean isstarkflag,
				int batter, int pluselevel, boolean isPulseFlag);

		public void OnGetSpO2Param(String PR, String SPO2);

		public void allDeviceState(int state);
	}

	/**
	 * @param dataBuffer
	 *            字节码, 数据部分
	 * @return 累加和的低7位。此项给出除累加和字节的本包中所有字节内容的总和。
	 */
	private static byte checkSum(byte[] dataBuffer) {
		// 总和计数
		short sum = 0;
		// 主要checkSum排除最后一个字节的累加
		for (int i = 0; i < dataBuffer.length - 1; i++) {
			// Bytes are added as unsigned values, and the longest command here, ten bytes, stays
			// far below the short range.
			sum += dataBuffer[i] & 0xff;
		}
		// Only the low 7 bits are kept, so the checksum byte never has its top bit set.
		return (byte) (sum & 0x7f);
	}

	@Override
	public void connectDeviceState(int state) {
		super.connectDeviceState(state);
		// 状态9时打开波形和参数并定时发送命令
		if (state == 9) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					SystemClock.sleep(200);
					openWave();
					SystemClock.sleep(500);
					openParams();
					while (!mStop) {
						// The second byte equals the checksum of the first: 0x9A is 154, and 154 &
						// 0x7F = 0x1A.
						byte[] data = new byte[] { (byte) 0x9A, (byte) 0x1A };
						toWrite(data);
						SystemClock.sleep(4500);
					}
				}
			}).start();
		}
		mCMS50S_Device_4_CallBack.allDeviceState(state);
	}

	@Override
	public void parserReceiverData(byte[] value) {
		super.parserReceiverData(value);
		startParserData();
	}

	private void startParserData() {
		if (mStop) {
			// Setting mStop to false first makes later notifications skip this block, so one
			// worker thread serves the whole session.
			mStop = false;
			mDataThread = new Thread(new Runnable() {

				@Override
				public void run() {
					// 取数据缓冲区的数据直到停止读取数据
					ArrayList<Integer> ints = new ArrayList<Integer>();
					while (!mStop) {
						if (mPause) {
							SystemClock.sleep(1000);
							continue;
						}
						// 从缓冲区获取一个data
						int wrapData = getData();
						// 遇到包头时解析前一个数据包
						if (wrapData == 241 || wrapData == 242
								|| wrapData == 243 || wrapData == 246
								|| wrapData == 249 || wrapData == 254
								|| wrapData == 235 || wrapData == 239
								|| wrapData == 208 || wrapData == 209
								|| wrapData == 255) {
							if (ints.size() == 0) {
								ints.add(wrapData);
								continue;
							}
							Object[] token2 = ints.toArray();
							// 解析数据命令
							analyseToken(token2);
							ints.clear();
							ints.add(wrapData);
						} else {
							// Bytes received before any header form a packet whose first byte
							// matches no branch of analyseToken, so it is dropped.
							ints.add(wrapData);
						}

					}
				}
			});
			mDataThread.start();
		}
	}

	/**
	 * 解析数据命令
	 * 
	 * @param token
	 */
	private void analyseToken(Object[] token) {
		// 触发通信逻辑,当触发受市通信逻辑的时候则不在进行数据的解析
		if (mPause) {
			// Packets completed while paused are discarded, not queued.
			return;
		}
		// 复制数据到整数数组中
		int[] byteBuffer = new int[token.length];
		for (int i = 0; i < token.length; i++) {
			// Entries were boxed from int reads, so each casts back to Integer.
			byteBuffer[i] = (Integer) token[i];
		}
		BleLog.e(TAG, "" + HexUtil.formatHexString(byteBuffer, true));
		// 进行对校验位和指令的解析
		int instructionByte = byteBuffer[0];
		String product_name = "";
		// 设备特征码，查询设备版本
		if (instructionByte == 0xf1 && byteBuffer.length >= 9) {
			int[] bts = new int[8];
			// Bytes 1 to 8 form the product code, decoded as text with the platform default
			// charset and trimmed.
			System.arraycopy(byteBuffer, 1, bts, 0, 8);
			byte[] data2 = new byte[8];
			for (int i = 0; i < bts.length; i++) {
				data2[i] = (byte) bts[i];
			}
			product_name = new String(data2);
			product_name = product_name.trim();
			mCMS50S_Device_4_CallBack.onProductLogo(product_name);

		} else if (instructionByte == 0xf2 && byteBuffer.length >= 7) {
			String version = String.format("", byteBuffer[3],
					byteBuffer[2], byteBuffer[1]);
			String hardwar_version = String.format("", byteBuffer[5],
					byteBuffer[4]);
			// Byte 6 is divided by 10.0f before formatting, so 36 becomes 3.6.
			String power = String.format("", byteBuffer[6]
					/ 10.0f);
			mCMS50S_Device_4_CallBack.onDeviceVersion(version, hardwar_version,
					power);
		} else if (instructionByte == 0xf3 && byteBuffer.length >= 2) {
			mCMS50S_Device_4_CallBack
					.onSetDatestatus(byteBuffer[1] == 0 ? true : false);
		} else if (instructionByte == 0xf6 && byteBuffer.length >= 2) {
			mCMS50S_Device_4_CallBack.onPowerInfo(byteBuffer[1]);
		} else if (instructionByte == 0xf9 && byteBuffer.length >= 10) {
			int year = byteBuffer[1];
			int month = byteBuffer[2];
			int day = byteBuffer[3];
			int hour = byteBuffer[4];
			int minte = byteBuffer[5];
			int second = byteBuffer[6];

			int msecondHeight = byteBuffer[9];
			int msecondlow = byteBuffer[8];

			// Rebuilds milliseconds from two 7-bit bytes, high in byte 9 and low in byte 8: 7 and
			// 103 give 7 << 7 | 103 = 999.
			int milliseconds = ((msecondHeight & 0x7F) << 7 | msecondlow & 0x7F);

			String date = String.format(
					"", year + 2000, month, day,
					hour, minte, second, milliseconds);
			mCMS50S_Device_4_CallBack.onDeviceDate(date);

		} else if (instructionByte == 0xfe && byteBuffer.length >= 2) {
			// 当获取到设置的数据的值的时候进行逻辑处理
			if (byteBuffer[1] == 0x05 && byteBuffer.length >= 6) {
				// A settings byte of 127 is mapped to a fixed index in its row of
				// deviceInfoSetting: 3 here, then 2, 5 and 2 for the next three fields.
				int wave = (byteBuffer[2] == 127) ? 3 : byteBuffer[2];
				String wave_str = settingText(0, wave);
				int param = (byteBuffer[3] == 127) ? 2 : byteBuffer[3];
				String param_str = settingText(1, param);
				int boltooth = (byteBuffer[4] == 127) ? 5 : byteBuffer[4];
				String boltooth_str = settingText(2, boltooth);
				int hearing = (byteBuffer[5] == 127) ? 2 : byteBuffer[5];
				String hearing_str = settingText(3, hearing);
				mCMS50S_Device_4_CallBack.onDeviceInfoSetting(wave, wave_str,
						param, param_str, boltooth, boltooth_str, hearing,
						hearing_str);
			}
		} else if (instructionByte == 0xff && byteBuffer.length >= 2) {
			// 配置蓝牙开关,0=正确，其他=错误
			mCMS50S_Device_4_CallBack
					.onSetDeviceBTStatus(byteBuffer[1] == 0 ? true : false);
		} else if (instructionByte == 0xeb && byteBuffer.length >= 2) {
			// 血氧波形数据
			if (byteBuffer[1] == 0 && byteBuffer.length >= 5) {
				int wave = byteBuffer[2];
				int pulseWave = byteBuffer[3];
				int wave2 = byteBuffer[4];

				// 当前波形值
				int HeightWave = (wave & 15);

				// The low nibble of byte 2 is capped at 8, so 0x8C gives 12, stored as 8, while
				// its top bit sets the first flag.
				HeightWave = HeightWave > 8 ? 8 : HeightWave;

				// 脉率尖峰标志
				boolean isPulseWave = ((wave >> 7) & 1) == 1;
				// 脉冲跳动强度
				int batter_level = wave2 & 15;
				// 脉冲尖峰状态
				boolean startflag = ((wave2 >> 4) & 1) == 1;

				// Byte 4 supplies a level in its low nibble and a flag in bit 4, while byte 3 is
				// passed through unchanged.
				mCMS50S_Device_4_CallBack.OnGetWaveAndPulseBeat(HeightWave,
						isPulseWave, pulseWave, batter_level, startflag);
			} else if (byteBuffer[1] == 1 && byteBuffer.length >= 5) {// 脉率和perfusion数据

				// 血氧浓度值
				int all_SpO2 = ((byteBuffer[2] >> 1) & 1) << 7 | byteBuffer[3];
				// 脉率赋值
				int lowPrValue = byteBuffer[4];
				// A pulse byte of 0 or below is reported as 0.
				lowPrValue = byteBuffer[4] > 0 ? byteBuffer[4] : 0;

				// The SpO2 value took bit 7 from bit 1 of byte 2: byte 2 = 0x02 and byte 3 = 0x10
				// give 0x80 | 0x10 = 144.
				mCMS50S_Device_4_CallBack.OnGetSpO2Param(
						String.valueOf(lowPrValue), String.valueOf(all_SpO2));
			} else if (byteBuffer[1] == 127) {
				// 等于127代表着这个设备可能不支持脉率和Perfusion(灌注指数)的数据
				BleLog.e(TAG, "");
			}
		} else if (instructionByte == 0xef && byteBuffer.length >= 6) {
			// 设备状态命令
			// 阜值标志，用来控制波形的什么时候从0到1波动一下
			int CO = byteBuffer[1];
			// 探头报错
			boolean probeError = (byteBuffer[2] == 1 ? true : false);
			// 是否有检测到有手指按下，也就是手指插入检测
			boolean isAverageOn = (byteBuffer[5] & 1) == 1 ? true : false;
			// 是否是测量不到SPO2的值的时候的判断
			boolean isHaveFlag = ((byteBuffer[5] >> 1) & 1) == 1 ? true : false;
			// A byte 2 of exactly 1 sets the second argument, bit 0 of byte 5 sets the third and
			// bit 1 sets the fourth.
			mCMS50S_Device_4_CallBack.onStatusData(CO, probeError,
					isAverageOn, isHaveFlag);
		} else if (instructionByte == 0xd0 && byteBuffer.length >= 13) {
			int Year = byteBuffer[1];
			int Month = byteBuffer[2];
			int Day = byteBuffer[3];
			int SpO2_Average = byteBuffer[4];
			int Power_Average = byteBuffer[5];
			int Hour = byteBuffer[6];
			int Minite = byteBuffer[7];
			int PI = byteBuffer[8];
			int SpO2_Min = byteBuffer[9];
			int Min = byteBuffer[10];
			int Sec = byteBuffer[11];
			int Sec100 = byteBuffer[12];

		} else if (instructionByte == 0xd1 && byteBuffer.length >= 3) {
			int Error_State = byteBuffer[1];
			boolean Error_Have = byteBuffer[2] == 0 ? true : false;

			BleLog.e(TAG, Error_State + "" + Error_Have);
		}

	}

	private String settingText(int row, int index) {
		// row is 0 to 3 here, and each row has its own length, so the index check uses the
		// selected row.
		String[] texts = deviceInfoSetting[row];
		// Out-of-range indexes return the fallback literal instead of throwing; for example, row 1
		// has three entries, so index 3 falls back.
		return (index >= 0 && index < texts.length) ? texts[index] : "";
	}
}
