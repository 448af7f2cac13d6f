/*
 * Declares a single callback that receives one text message.
 */
package com.valberia.pm10.code.callback;

public interface MessageCallback {
    public void onMessage(String msg);
}
