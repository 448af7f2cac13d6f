/*
 * Runs the local link to an external ECG analysis program. It starts the program as a process,
 * listens on TCP port 10009 for its connection, streams ECG bytes to it, sends a start command and
 * decodes the reply into EcgAnalysisData. writeBytes and sendStartCommand do nothing until
 * startAnalysis has accepted a connection and set the streams. Progress goes back through the
 * caller's Handler as message what codes: 0 connected, 1 short reply, 2 result received, 3 other
 * reply and 4 no connection in time. startAnalysis calls close before it opens a new listener.
 */
package com.brivevia.devices.m8000S.ldm.ecganalysislibs;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.brivevia.devices.bt4.BleLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class EcgAnalysisSession {

    private        Socket            socket = null;
    private        OutputStream      outputStream;
    private        InputStream       inputStream;
    /**
     * Set by close and by the reply loop itself; volatile so that a change made on one thread is
     * seen by sendStartCommand on another.
     */
    private volatile boolean           stopped = false;
    /**
     * Written by the accept thread and read by the timeout callback on the Handler's thread.
     */
    private volatile boolean           connected = false;
    /**
     * While true, collectData drops incoming rows.
     */
    public        boolean           overCollect = false;
    private      ServerSocket serverSocket = null;
    /**
     * Pause after a 5-byte reply before polling resumes.
     */
    public long sleepMillis = 5000;
    /**
     * Ring of up to 5500 rows of ECG samples; each row keeps the length passed when it was stored.
     */
    public int[][] esgs = new int[5500][];
    public int index = 0;
    /**
     * Sample count of the most recent collectData call, not of every row.
     */
    public int length = 0;
    private static EcgAnalysisSession instance;

    Process process;

    public  boolean isConnected() {
        return connected;
    }

    public static EcgAnalysisSession getInstance() {
        if (instance == null) {
            instance = new EcgAnalysisSession();
        }
        return instance;
    }

    /**
     * Only counts calls; it resets after passing 5100 and never limits writing.
     */
    int writeCount = 0;

    /**
     * Data is dropped while no connection exists; write errors are printed and swallowed.
     */
    public void writeBytes(byte[] eData) {
        if (outputStream != null) {
            try {
                writeCount ++ ;
                if (writeCount > 5100) {
                    Log.e("eee","writeEcgBytes: 数据足够了 "+writeCount);
                    writeCount = 0;
                }
                outputStream.write(eData);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void collectData(int[] data, int len) {
        length = len;
        if (!overCollect) {
            // Wrapping here overwrites the oldest row: the 5501st row lands in row 0 and index
            // becomes 1.
            if (index == 5500) {
                index = 0;
            }

            // A new array per row, so later changes to the caller's array do not reach the buffer.
            esgs[index] = new int[len];

            for (int i = 0; i < len; i++) {
                esgs[index][i] = data[i];
            }

            index ++;
        }
    }

    /**
     * Runs on the calling thread and returns only when a reply ends the loop, an exception occurs
     * or close sets stopped.
     */
    public void sendStartCommand(final int IvalueNum, final int Qvalue, final Handler handler) {
        if (socket == null) {
            return;
        }
        if (handler == null) return;

        stopped = false;
        try {
            outputStream.write(buildCommand(IvalueNum, Qvalue));
            outputStream.flush();
            byte[] buffer = new byte[128];
            while (!stopped) {
                // Polls every 20 ms instead of blocking in read, so a stop requested by close is
                // noticed.
                if (inputStream.available() == 0) {
                    Thread.sleep(20);
                    continue;
                }

                // The reply kind is chosen by the byte count of this single read: 5, 50 or
                // anything else.
                int n = inputStream.read(buffer);

                // A 5-byte reply keeps the loop running after a pause of sleepMillis.
                if(n == 5) {
                    Message message =  new Message();
                    message.what = 1 ;
                    handler.sendMessage(message);
                    Thread.sleep(sleepMillis);
                } else if (n == 50) {
                    Message message =  new Message();
                    message.what = 2 ;
                    handler.sendMessage(message);
                    
                    // Splits the 50 bytes into five 10-byte frames, matching the five parts
                    // EcgAnalysisData expects. Bytes are signed, so values from 0x80 up arrive
                    // negative; parseFrame masks them to 7 bits.
                    int    index = 0;
                    int[]  frame = new int[10];
                    for (int i = 0; i < n; i++) {
                        frame[index] = buffer[i];

                        if (++index == 10) {
                            parseFrame(frame);
                            index = 0;
                        }
                    }
                    stopped = true;
                } else {
                    Message message =  new Message();
                    message.what = 3 ;
                    handler.sendMessage(message);
                    stopped = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The timeout runs on a Handler bound to the calling thread's Looper, so the caller must be on
     * a thread that has one. If no connection exists after delayMillis, it closes everything and
     * sends message 4.
     */
    public  void startAnalysis(final Handler handler , long delayMillis) {
        System.out.println("startServer:");
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!connected) {
                    close();
                    Message message =  new Message();
                    message.what = 4 ;
                    handler.sendMessage(message);
                }
            }
        }, delayMillis);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    close();
                    connected = false;
                    serverSocket = new ServerSocket(10009);
                    Socket accepted = serverSocket.accept();
                    // Only peers on loopback or on the socket's own local address are kept; any
                    // other peer is closed and the next connection is awaited.
                    while (!isLocalPeer(accepted)) {
                        accepted.close();
                        accepted = serverSocket.accept();
                    }
                    socket = accepted;

                    outputStream = socket.getOutputStream();
                    inputStream = socket.getInputStream();
                    // Set only after both streams exist, since code that checks isConnected then
                    // writes through them.
                    connected = true;

                    Message message =  new Message();
                    message.what = 0 ;
                    handler.sendMessage(message);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Also true when the peer uses the same non-loopback address the connection arrived on, such
     * as the Wi-Fi address that EcgCommandBuilder passes to the program.
     */
    private static boolean isLocalPeer(Socket s) {
        InetAddress remote = s.getInetAddress();
        return remote != null && (remote.isLoopbackAddress() || remote.equals(s.getLocalAddress()));
    }

    /**
     * Decodes one 10-byte frame in place. Bit i-1 of slot 1 restores the top bit of slot i+1, and
     * the decoded byte moves down one slot. Slots 1 to 7 end up holding the payload, with slot 1
     * becoming the frame number. Slot 9 must match the low 7 bits of the sum of the raw slots 0 to
     * 8.
     */
    private void parseFrame(int[] data) {
        String s = "";
        for (int i = 0; i < data.length; i++) {
            s += data[i] + " ,";
        }

        int  frameOut = 0;// 0: ok  -1:数量错误  -2:校验错误 

        // allSign is copied before slot 1 is overwritten, and the loop runs upward so slot i+1 is
        // read before it is replaced. Example: a flag byte with bit 0 set and a slot 2 of 0x03
        // give a decoded slot 1 of 0x83.
        int cnt  = (data[1] + data[0]);
        int allSign = data[1];
        int valueCur;
        for (int i = 1; i < 8; i++) {
            valueCur = data[i + 1];
            cnt += valueCur;
            data[i] = ((valueCur & 0x7f) | ((allSign & 0x1) << 7));
            allSign = (allSign >> 1);
        }

        if ((cnt & 0x7f) != (data[9] & 0x7f)) {
            frameOut = -2;
        }

        // Only a matching checksum reaches EcgAnalysisData; a bad frame is logged and dropped, so
        // its part of the result keeps the earlier values.
        switch (frameOut) {
            case 0 :
                EcgAnalysisData.getInstance().getDatas(data);
                break;
            case -1:
                BleLog.e("EcgAnalysis", "包长度错误: " );
                break;
            case -2:
                BleLog.e("EcgAnalysis", "校验和错误: " );
                break;
        }
    }

    /**
     * Blocks until the started process closes its standard output, reading every line of it into a
     * buffer.
     */
    public void execCommand(Context context) throws Exception {
        String cmd = EcgCommandBuilder.getStartCommand(context);
        // 启动一个命令，所有需要执行的命令都通过 Process 来执行
        process = Runtime.getRuntime().exec(cmd);
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        StringBuffer output = new StringBuffer();
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                output.append(line + "\n");
            }
        } finally {
            reader.close();
            process.getOutputStream().close();
            process.getErrorStream().close();
        }
    }

    public void close() {
        try {
            if (socket != null) {
                socket.close();
            }
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Ends any sendStartCommand loop running on another thread.
        stopped = true;
        if (process != null)
            process.destroy();
        connected = false;
    }

    /**
     * The command frame is a 0x6d header, the two values and two bytes that encodeFrame fills in.
     */
    private byte[] buildCommand(int i, int j) {
        int[] frame = new int[]{0x6d, i, j, 0, 0};
        return encodeFrame(frame);
    }

    /**
     * Encodes the array in place. Each value byte gets its top bit forced on, and its real top bit
     * goes into the flag byte (first value to bit 0, second value to bit 1). The last byte is the
     * sum with bit 7 set. The loop runs downward so each value is copied before its slot is
     * overwritten. Example: values 1 and 2 give 0x6d, 0x80, 0x81, 0x82, and 0x80 + 0x6d + 0x82 +
     * 0x81 = 0x1F0 gives a last byte of 0xF0.
     */
    private static byte[] encodeFrame(int[] data) {
        int sum = data[0];
        int flag = 0;
        for (int i = 3; i > 1; i--) {
            data[i] = 0x80 | data[i - 1];
            sum += data[i];
            flag |= (data[i - 1] & 0x80) >> (7 - i + 2);
        }

        data[1] = 0x80 | flag;
        data[4] = 0x80 | (data[1] + sum);

        byte[] frameArray = new byte[5];
        for (int i = 0; i < 5; i++) {
            frameArray[i] = (byte) data[i];
        }
        return frameArray;
    }

}
