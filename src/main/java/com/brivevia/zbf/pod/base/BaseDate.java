package com.brivevia.zbf.pod.base;

/**
 * Data types of the oximeter protocols.
 */
public class BaseDate {

    /** One point of the SpO2 wave. */
    public static class Wave {
    }
}
