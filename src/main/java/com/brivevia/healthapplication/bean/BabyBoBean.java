/*
 * Plain IBean holder for a creation time and a duration, with hour, minute and second as separate
 * strings.
 */
package com.brivevia.healthapplication.bean;

import com.brivevia.healthapplication.utils.IBean;

public class BabyBoBean implements IBean {
    public String CreateTime;
    public String second;
    public String minute;
    public String hour;
    public String duration;
}
