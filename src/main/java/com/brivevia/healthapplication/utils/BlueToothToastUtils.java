/*
 * Turns a numeric Bluetooth connection state into user-facing text from the app's string
 * resources, reached through the application singleton. toast puts the device address and a space
 * before the label for states 1 to 5. returnText gives the bare label and shows the not-connected
 * text for states 3 and 4 as well. Any other state gives the unknown-error text with no address.
 */
package com.brivevia.healthapplication.utils;

import com.brivevia.healthapplication.MyApplication;
import com.brivevia.healthapplication.R;

public class BlueToothToastUtils {
	/**
	 * Needs MyApplication.getInstance() to be non-null; for example, toast(2, "dev") gives "dev "
	 * followed by the connected string.
	 */
	public static String toast(int state, String macaddress) {
		switch (state) {
		case 1: // 未连接

			return macaddress + " " + MyApplication.getInstance().getResources().getString(R.string.not_connect);
		case 2: // 已连接

			return macaddress + " " + MyApplication.getInstance().getResources().getString(R.string.connected);
		case 3: // 连接中

			return macaddress + " " + MyApplication.getInstance().getResources().getString(R.string.connecting);
		case 4: // 连接失败

			return macaddress + " " + MyApplication.getInstance().getResources().getString(R.string.connect_fail_then_again_connect);
		case 5: // 解析数值出错

			return macaddress + " " + MyApplication.getInstance().getResources().getString(R.string.analysis_value_error);
		default:
			return MyApplication.getInstance().getResources().getString(R.string.unknow_error);
		}

	}

	public static String returnText(int state) {
		switch (state) {
			case 1: // 未连接

				return MyApplication.getInstance().getResources().getString(R.string.not_connect);
			case 2: // 已连接

				return MyApplication.getInstance().getResources().getString(R.string.connected);
			case 3: // 连接中

				// Unlike toast, the connecting state and the failed state both show the
				// not-connected label here.
				return MyApplication.getInstance().getResources().getString(R.string.not_connect);
			case 4: // 连接失败

				return MyApplication.getInstance().getResources().getString(R.string.not_connect);
			case 5: // 解析数值出错

				return MyApplication.getInstance().getResources().getString(R.string.analysis_value_error);
			default:
				return MyApplication.getInstance().getResources().getString(R.string.unknow_error);
		}

	}
}
