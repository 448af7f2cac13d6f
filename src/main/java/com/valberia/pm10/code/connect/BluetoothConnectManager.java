/*
 * Manages one RFCOMM link to a Bluetooth device, either as the client that dials the remote device
 * or as the server that waits for it to dial in. connect() starts a ConnectThread and
 * startListening() starts a ListenThread; either one, once it holds a socket, hands it to a
 * ConnectedThread that reads incoming data into the ValberiaDevice and sends outgoing bytes
 * through a single writer thread. The connected and listening flags are shared by all these
 * threads and keep the two modes apart: connect() refuses while listening, and startListening()
 * refuses while connected. Outcomes reach the caller as integer status codes through
 * ConnectCallback and ListenRemoteDeviceCallback.
 */
package com.valberia.pm10.code.connect;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.util.Log;

import com.valberia.pm10.code.base.CommunicationManager;
import com.valberia.pm10.code.base.ValberiaDevice;
import com.valberia.pm10.code.callback.ConnectCallback;
import com.valberia.pm10.code.callback.ListenRemoteDeviceCallback;
import com.valberia.pm10.code.tools.Utils;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * 用来负责蓝牙连接的中间类
 */
public class BluetoothConnectManager extends CommunicationManager implements ListenableConnection
{
    /**
     * Set by startListening() and cleared by stopListening().
     */
    private ListenThread listenThread;

    private ConnectThread connectThread;

    /**
     * Shared by the client and server paths: whichever thread obtains a socket stores its
     * ConnectedThread here, and sendData() writes only while it is set.
     */
    private ConnectedThread connectedThread;

    /**
     * Kept from the last non-null callback passed to connect(), so a later connect(null) still
     * reports to it.
     */
    private ConnectCallback connectCallback;

    private ListenRemoteDeviceCallback listenCallback;

    private BluetoothAdapter bluetoothAdapter;

    /**
     * True from startListening() until stopListening(), even after a peer has connected; while it
     * is true, connect() reports status 8 and returns.
     */
    private boolean listening;

    /**
     * 蓝牙连接的接口
     */
    public UUID serviceUuid;

    private BluetoothDevice remoteDevice;

    private ValberiaDevice valberiaDevice;

    private String logTag = "ClassCommunicateManager";

    /**
     * When true, every sent and received buffer is logged as hex.
     */
    private boolean logEnabled = false;

    /**
     * Package-private, so instances come from Builder. The default adapter is null on hardware
     * without Bluetooth, and connect() then returns without doing anything.
     */
    BluetoothConnectManager(Context context, BluetoothDevice device, ValberiaDevice valberiaDevice)
    {
        super();
        this.listening = false;
        // The same UUID is used for the client socket and for the server record, so two peers
        // running this class in opposite roles find each other.
        this.serviceUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
        this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        this.remoteDevice = device;
        this.valberiaDevice = valberiaDevice;
    }

    @Override
    public void disconnect()
    {
        // Does nothing unless connected, so a second call neither cancels twice nor reports status
        // 4 again.
        if (this.connected)
        {
            Log.i(this.logTag, "主动断开连接");
            this.connected = false;
            if (this.connectedThread != null)
            {
                // cancel() clears the reader's running flag before closing the socket, so the read
                // loop exits quietly instead of reporting status 7 on top of the status 4 below.
                this.connectedThread.cancel();
                this.connectedThread = null;
            }

            if (this.connectThread != null)
            {
                this.connectThread.cancel();
                this.connectThread = null;
            }

            if (this.valberiaDevice != null)
            {
                this.valberiaDevice.setConnectStatus(false);
            }

            if (this.connectCallback != null)
            {
                //返回用户主动断开连接的状态
                this.connectCallback.onConnectStatus(4);
            }
        }
    }

    /**
     * 连接到远程蓝牙
     */
    @Override
    public void connect(ConnectCallback callback)
    {
        // A null callback keeps the previous one, so status is still reported to it.
        if (callback != null)
        {
            this.connectCallback = callback;
        }

        if (this.listening)
        {
            //正在监听时不能发起连接
            if (this.connectCallback != null)
            {
                this.connectCallback.onConnectStatus(8);
            }
            return;
        }

        if (this.connected)
        {
            return;
        }

        // Without an adapter the call returns silently and reports no status.
        if (this.bluetoothAdapter == null)
        {
            return;
        }

        // The flag is set before the socket connects. A second connect() made while ConnectThread
        // is still running returns early. It goes back to false when a connect attempt fails,
        // after disconnect() or stopListening(), or on an I/O error.
        this.connected = true;

        // The socket is created in the constructor on the calling thread; only the blocking socket
        // connect runs on the new thread.
        ConnectThread connectThread = new ConnectThread(this.remoteDevice);
        this.connectThread = connectThread;
        connectThread.start();
    }

    /**
     * 监听远程蓝牙设备的连接状态
     */
    @Override
    public void startListening(ListenRemoteDeviceCallback callback)
    {
        if (callback != null)
        {
            this.listenCallback = callback;
        }

        if (this.connected)
        {
            //已连接时不能开启监听
            this.listenCallback.onListenRemoteStatus(3);
            return;
        }

        if (this.listening)
        {
            return;
        }

        // Set before the thread starts, so a second call or a connect() made meanwhile sees
        // listening mode at once.
        this.listening = true;

        ListenThread listen = new ListenThread();
        this.listenThread = listen;
        listen.start();
    }

    @Override
    public void sendData(byte[] values)
    {
        // Null and empty arrays are ignored.
        if (values == null)
        {
            return;
        }

        if (values.length <= 0)
        {
            return;
        }

        // Before any link is up, or after it is torn down, the bytes are dropped with no error.
        if (this.connectedThread == null)
        {
            return;
        }

        // Returns at once; the bytes are queued and sent on the ConnectedThread's writer thread.
        this.connectedThread.write(values);
    }

    /**
     * 关闭所有和连接相关的线程
     */
    @Override
    public void stopListening()
    {
        // Clears listening, then tears down any live link and the server socket; unlike
        // disconnect(), it reports no status 4, does not touch ConnectThread and does not update
        // the device.
        this.listening = false;

        if (this.connectedThread != null)
        {
            // connected is cleared only when a link exists, so calling this before any peer
            // arrives leaves it unchanged.
            this.connected = false;
            this.connectedThread.cancel();
            this.connectedThread = null;
        }

        if (this.listenThread != null)
        {
            this.listenThread.cancel();
            this.listenThread = null;
        }
    }

    /**
     * 监听服务的类
     */
    private class ListenThread extends Thread
    {
        /**
         * Stays null if the service record could not be registered.
         */
        private BluetoothServerSocket serverSocket;

        private volatile boolean running = false;

        public ListenThread()
        {
            this.serverSocket = null;
            this.running = true;

            try
            {
                // Runs on the thread calling startListening(), so a registration failure is only
                // printed and no status is reported.
                this.serverSocket = bluetoothAdapter.listenUsingRfcommWithServiceRecord("Mui", serviceUuid);
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        public void cancel()
        {
            // Clearing running first lets run() leave its loop once the close below wakes a
            // blocked accept().
            this.running = false;

            if (this.serverSocket != null)
            {
                try
                {
                    Log.i(logTag, "关闭服务端监听");
                    this.serverSocket.close();

                    if (listenCallback != null)
                    {
                        // Status 2 is reported whenever the server socket closes, including right
                        // after a successful accept in run().
                        listenCallback.onListenRemoteStatus(2);
                    }
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void run()
        {
            // The loop calls accept() again after each failure and stops only once cancel() has
            // cleared running.
            while (this.running)
            {
                try
                {
                    if (this.serverSocket != null)
                    {
                        Log.i(logTag, "开启监听");
                        // Blocks until a peer dials in or the server socket is closed.
                        BluetoothSocket socket = this.serverSocket.accept();
                        // Closing the server socket after the first accept makes this a one-client
                        // server and ends the loop; the listener therefore receives status 2
                        // before the status 0 below.
                        this.cancel();

                        // Set directly, so startListening() now reports status 3 and connect()
                        // still refuses because listening stays true.
                        connected = true;
                        ConnectedThread connectedThread = new ConnectedThread(socket);
                        BluetoothConnectManager.this.connectedThread = connectedThread;
                        connectedThread.start();

                        Log.i(logTag, "服务端连接成功");

                        if (valberiaDevice != null)
                        {
                            valberiaDevice.setConnectStatus(true);
                        }

                        if (listenCallback != null)
                        {
                            listenCallback.onListenRemoteStatus(0);
                        }
                    }
                }
                catch (IOException e)
                {
                    // Also reached when cancel() closes the server socket under a blocked
                    // accept(), so stopping the listener reports status 1 as well as status 2 and
                    // marks the device disconnected.
                    e.printStackTrace();
                    if (valberiaDevice != null)
                    {
                        valberiaDevice.cancelProcessThread();
                        valberiaDevice.cancelTimer();
                        valberiaDevice.setConnectStatus(false);
                    }

                    if (listenCallback != null)
                    {
                        listenCallback.onListenRemoteStatus(1);
                    }
                }
            }
        }
    }

    /**
     * 连接到远程蓝牙设备
     */
    private class ConnectThread extends Thread
    {
        private BluetoothSocket socket;

        private BluetoothDevice device;

        public ConnectThread(BluetoothDevice device)
        {
            super();
            this.device = device;

            // If socket creation fails, socket stays null, and run() clears the connected flag
            // and reports status 7.
            BluetoothSocket socket = null;
            try
            {
                socket = this.device.createRfcommSocketToServiceRecord(serviceUuid);

            }
            catch (IOException e)
            {

            }

            this.socket = socket;
        }

        /**
         * Closing the socket from another thread aborts a blocked connect in run(), which then
         * takes its failure branch and reports status 7.
         */
        public void cancel()
        {
            if (this.socket == null)
            {
                return;
            }

            try
            {
                this.socket.close();
            }
            catch (IOException e)
            {

            }
        }

        @Override
        public void run()
        {
            if (this.socket == null)
            {
                connected = false;
                if (connectCallback != null)
                {
                    connectCallback.onConnectStatus(7);
                }
                return;
            }

            try
            {
                Log.i(logTag, "开始连接");
                // Blocks until the link is up or fails; connected was already set to true by
                // connect().
                this.socket.connect();
                Log.i(logTag, "连接成功");
                // The same socket is handed to the ConnectedThread, so this thread's cancel() also
                // closes the live link.
                ConnectedThread connectedThread = new ConnectedThread(this.socket);
                BluetoothConnectManager.this.connectedThread = connectedThread;
                connectedThread.start();

                if (valberiaDevice != null)
                {
                    valberiaDevice.cancelProcessThread();
                    valberiaDevice.cancelTimer();
                    valberiaDevice.setConnectStatus(true);
                }
                if (connectCallback != null)
                {
                    //返回连接成功
                    connectCallback.onConnectStatus(3);
                }
            }
            catch (IOException e)
            {
                connected = false;
                // Closes the failed socket so that it is released.
                this.cancel();

                if (connectCallback != null)
                {
                    //返回连接异常
                    Log.i(logTag, "连接异常");
                    connectCallback.onConnectStatus(7);
                }
            }
        }
    }

    /**
     * 连接在使用的线程
     */
    private class ConnectedThread extends Thread
    {
        private BluetoothSocket socket;

        private OutputStream outputStream;
        private InputStream inputStream;
        /**
         * All writes go through this wrapper around the socket's output stream.
         */
        private FilterOutputStream filterOutput;

        /**
         * After shutdown() in cancel(), new write() tasks are rejected while tasks already queued
         * still run.
         */
        private final ExecutorService writeExecutor = Executors.newSingleThreadExecutor();

        /**
         * Volatile because cancel() is called from other threads while run() and the writer task
         * read it.
         */
        private volatile boolean running = false;

        public ConnectedThread(BluetoothSocket socket)
        {
            super();

            this.socket = socket;
            this.running = true;

            InputStream inputStream = null;
            OutputStream outputStream = null;

            try
            {
                inputStream = this.socket.getInputStream();
                outputStream = this.socket.getOutputStream();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }

            this.inputStream = inputStream;
            this.outputStream = outputStream;
            this.filterOutput = new FilterOutputStream(this.outputStream);
        }

        public void cancel()
        {
            // This stops the read loop and closes the socket, which also closes its streams.
            this.running = false;
            writeExecutor.shutdown();
            try
            {
                this.socket.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        public void write(final byte[] data)
        {
            // Each call queues its task on one writer thread, so writes reach the wire in the
            // order of the calls.
            Thread writeThread = new Thread()
            {
                @Override
                public void run()
                {
                    try
                    {
                        if (filterOutput != null)
                        {
                            filterOutput.write(data);
                            filterOutput.flush();

                            if (logEnabled)
                            {
                                Log.e(logTag, "写入的数据 = " + Utils.bytesToHexString(data));
                            }
                        }
                    }
                    catch (IOException e)
                    {
                        if (!running)
                        {
                            // cancel() closed the socket on purpose; its caller already reported the state.
                            return;
                        }

                        // A write failure on a live link clears connected and tears down both
                        // threads; unlike a read failure, it reports no status through
                        // connectCallback.
                        connected = false;

                        //关闭连接线程
                        if (connectedThread != null)
                        {
                            // This is the manager's field, normally this same thread; cancelling
                            // it stops the read loop, so the loop does not also report the
                            // failure.
                            connectedThread.cancel();
                            connectedThread = null;
                        }

                        if (connectThread != null)
                        {
                            connectThread.cancel();
                            connectThread = null;
                        }

                        if (valberiaDevice != null)
                        {
                            valberiaDevice.setConnectStatus(false);
                            valberiaDevice.cancelProcessThread();
                            valberiaDevice.cancelTimer();
                        }
                    }
                }
            };

            //开启写数据线程
            try
            {
                // Only the Runnable's run() is used: the executor calls it on its worker thread,
                // and the Thread object itself is never started.
                writeExecutor.execute(writeThread);
            }
            catch (RejectedExecutionException e)
            {
                e.printStackTrace();
            }
        }

        @Override
        public void run()
        {
            while (running)
            {
                // A fresh buffer on each pass, so the array handed to onDataReceived is not
                // overwritten later.
                byte[] recBuff = new byte[64];

                try
                {
                    // Reads only when at least 64 bytes are waiting, so data is passed on in
                    // 64-byte buffers; with 100 bytes waiting, one buffer of 64 is read and the
                    // other 36 wait until 28 more arrive. The loop polls without sleeping.
                    if (this.inputStream.available() >= recBuff.length)
                    {
                        this.inputStream.read(recBuff);

                        if (logEnabled)
                        {
                            Log.e(logTag, "收到的数据" + Utils.bytesToHexString(recBuff));
                        }

                        // Runs on this reader thread, not on the caller's thread.
                        valberiaDevice.onDataReceived(recBuff);
                    }
                }
                catch (IOException e)
                {
                    if (!this.running)
                    {
                        // cancel() closed the socket on purpose; its caller already reported the state.
                        break;
                    }

                    // A read failure on a live link: cancel() ends this loop and closes the
                    // socket, and status 7 is reported; the device's connect status is not changed
                    // here.
                    connected = false;
                    this.cancel();

                    if (connectThread != null)
                    {
                        connectThread.cancel();
                        connectThread = null;
                    }

                    if (connectCallback != null)
                    {
                        //返回连接异常
                        connectCallback.onConnectStatus(7);
                    }
                }
            }
        }
    }

    /**
     * build的内部类
     */
    public static class Builder
    {
        private BluetoothDevice device;

        private ValberiaDevice valberiaDevice;

        private Context context;

        public Builder setBluetoothDevice(BluetoothDevice device)
        {
            this.device = device;
            return this;
        }

        public Builder setContext(Context context)
        {
            this.context = context;
            return this;
        }

        public Builder setValberiaDevice(ValberiaDevice device)
        {
            this.valberiaDevice = device;
            return this;
        }

        /**
         * Can be called more than once; each call creates a new manager with the values set so
         * far.
         */
        public BluetoothConnectManager build()
        {
            return new BluetoothConnectManager(this.context, this.device, this.valberiaDevice);
        }
    }
}
