/*
 * Plain holder pairing one wave sample value with a boolean flag, both public and mutable.
 */
package com.brivevia.devices.xyy;

public class BoWave {
	public int data;// 波形数据
	public boolean flag;// 尖峰标志

	public BoWave() {

	}

	public BoWave(int data, boolean flag) {
		this.data = data;
		this.flag = flag;
	}

	@Override
	public String toString() {
		return "BoWave [data=" + data + ", flag=" + flag + "]";
	}

}
