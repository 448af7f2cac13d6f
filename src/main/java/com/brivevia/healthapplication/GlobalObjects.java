package com.brivevia.healthapplication;

import com.brivevia.healthapplication.fetalheart.FetalHeartObject;

/**
 * 全局对象
 */
public class GlobalObjects {

    /**
     * 胎心实例化对象
     */
    public static FetalHeartObject mFetalHeartObject = new FetalHeartObject();

}
