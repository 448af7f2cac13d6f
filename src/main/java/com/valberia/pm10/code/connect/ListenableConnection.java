package com.valberia.pm10.code.connect;

import com.valberia.pm10.code.callback.ListenRemoteDeviceCallback;

/**
 * A connection that can wait for the device to connect back to the phone.
 */
public interface ListenableConnection {
    void startListening(ListenRemoteDeviceCallback callback);

    void stopListening();
}
