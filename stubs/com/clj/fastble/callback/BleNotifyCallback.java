// Stand-in for FastBle's BleNotifyCallback (not served by Maven Central): the outcome of enabling
// a notification, then each value the characteristic sends.
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

public abstract class BleNotifyCallback {

    public abstract void onNotifySuccess();

    public abstract void onNotifyFailure(BleException exception);

    public abstract void onCharacteristicChanged(byte[] data);
}
