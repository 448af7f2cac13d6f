/*
 * Declares one callback that receives an integer together with a BoForBabyData reading.
 */
package com.brivevia.devices.xyy.boforbaby;

public interface OnBoForBabyListener {
	
	void getFHR(int fhr,BoForBabyData data);
}
