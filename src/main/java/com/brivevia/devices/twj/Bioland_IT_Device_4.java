/*
 * Reads a measurement from a Bluetooth LE device over a fixed service with a notify characteristic
 * and a write characteristic. Each connection state from the base class goes to the callback. On
 * state 9, two commands are written on a background thread. Each 35-character notification is
 * turned into a one-decimal value and handed to the callback on the UI thread.
 */
package com.brivevia.devices.twj;

import android.app.Activity;
import android.os.SystemClock;

import com.brivevia.devices.bt4.BLEDevice;
import com.brivevia.devices.bt4.BLEDeviceNow;
import com.brivevia.devices.xty.BioLand_BGM_Devices_4;

public class Bioland_IT_Device_4 extends BLEDeviceNow{
	private Bioland_IT_Device_CallBack mBioland_IT_Device_CallBack;
	public interface  Bioland_IT_Device_CallBack{
		void value(String value);
		void allDeviceState(int deviceState);
	}
	public Bioland_IT_Device_4(Activity activity, Bioland_IT_Device_CallBack mBioland_IT_Device_CallBack){
		super(activity);
		mActivity = activity;
		this.mBioland_IT_Device_CallBack = mBioland_IT_Device_CallBack;
	}

	@Override
	public String returnUUID_NOTIFY_CCHARACTERISTIC() {
		return "00001002-0000-1000-8000-00805f9b34fb";
	}

	@Override
	public String returnUUID_WRITE_CHARACTERISTIC() {
		return "00001001-0000-1000-8000-00805f9b34fb";
	}

	@Override
	public String returnUUID_SERVICE() {
		return "00001000-0000-1000-8000-00805f9b34fb";
	}

	@Override
	public void connectDeviceState(int deviceState) {
		super.connectDeviceState(deviceState);
		// The sleeps run on a new thread, so this method and the callback below do not wait for
		// them. The two commands differ only in their last byte (0x00, then 0x03), and they are
		// written 1.5 s apart.
		if (9 == deviceState){
			new Thread(new Runnable() {
				@Override
				public void run() {
					SystemClock.sleep(300);
					toWrite(BioLand_BGM_Devices_4.getSystemdate((byte) 0x5A,(byte)0x0A, (byte) 0x00));
					SystemClock.sleep(1500);
					toWrite(BioLand_BGM_Devices_4.getSystemdate((byte) 0x5A,(byte)0x0A, (byte) 0x03 ));
				}
			}).start();

		}
		mBioland_IT_Device_CallBack.allDeviceState(deviceState);
	}

	@Override
	public void parserReceiverData(String data) {
		// 35 characters fits twelve two-digit hex bytes joined by single spaces (12 × 3 − 1). Any
		// other length is ignored, so s[10] always exists when it is read.
		if (data.length() == 35){
			String[] s = data.split(" ");
			// Bytes 9 and 10 are little-endian hundredths: s[9]="6E", s[10]="0E" gives 0x0E6E =
			// 3694, i.e. 36.94, passed on with digit count 1. Dividing as a double keeps 3630 at
			// 36.3, where a float would be cut to 36.2.
			final String result = BLEDevice.stringDoubleValueWithModeAndDigit(Integer.valueOf(s[10] + s[9],16)/100.0,false,1);
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mBioland_IT_Device_CallBack.value(result);
				}
			});
		}
	}

	@Override
	public boolean returnIsParserDataWithASCII() {
		return false;
	}

	@Override
	public boolean returnParserDataIsAddSpace() {
		return true;
	}
}
