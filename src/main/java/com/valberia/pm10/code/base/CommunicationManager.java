package com.valberia.pm10.code.base;

import com.valberia.pm10.code.callback.ConnectCallback;

/**
 * Its connected field is separate from ValberiaDevice.connected and is not kept in step with it.
 */
public abstract class CommunicationManager {
	public boolean connected = false;
	public abstract void connect(ConnectCallback callback);
	public abstract void disconnect();
	public abstract void sendData(byte[] data);
}
