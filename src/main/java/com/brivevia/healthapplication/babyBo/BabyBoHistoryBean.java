/*
 * Holds one exam segment's parsed samples and the segment's 1-based request number.
 */
package com.brivevia.healthapplication.babyBo;

import com.brivevia.devices.xyy.boforbaby.BoForBabyData;
import com.brivevia.healthapplication.utils.IBean;

import java.util.ArrayList;
import java.util.List;

public class BabyBoHistoryBean implements IBean {
    public int index;
    public List<BoForBabyData> mBoForBabyData = new ArrayList<>();
}
