/*
 * Holds a list of BoWave samples with one boolean flag, and toString prints them under the BoWave
 * label.
 */
package com.brivevia.devices.xyy;

import java.util.List;

public class EcgWave {
	public List<BoWave> data;
	public boolean flag;

	public EcgWave() {

	}

	public EcgWave(List<BoWave> data, boolean flag) {
		this.data = data;
		this.flag = flag;
	}

	@Override
	public String toString() {
		return "BoWave [data=" + data + ", flag=" + flag + "]";
	}
}
