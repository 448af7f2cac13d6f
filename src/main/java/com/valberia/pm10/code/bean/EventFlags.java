/*
 * Three option codes with consecutive int values 0, 1 and 2.
 */
package com.valberia.pm10.code.bean;

public class EventFlags {
    public static final int OPTION_FIRST = 0;
    public static final int OPTION_SECOND = 1;
    public static final int OPTION_THIRD = 2;
}
