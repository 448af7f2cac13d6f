/*
 * Declares a serial port you open, read and write through its input and output streams, then
 * close.
 */
package android_serialport_api;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface ISerialPort {

	public abstract void open();

	public abstract InputStream getInputStream() throws IOException;

	public abstract OutputStream getOutputStream() throws IOException;

	public abstract void close() throws IOException;

}
