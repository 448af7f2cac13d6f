/*
 * Runs the same command, timeout and receive-thread pattern for a device that answers in 64-byte
 * packets (a header byte plus 63). A download runs as a count packet (0xE0), then a record-info
 * request per record until recordCount headers (0xE1) are collected. Samples then arrive 25 per
 * 0xD0 packet, record by record, and the transfer ends with finish or, when isDelete is set, a
 * delete command. 0xC0 carries a delete result, routed by pendingOperation, and 0xF3 carries
 * parameter read or write results. Most steps pause 100 or 500 ms before sending.
 */
package pm10.device;

import com.valberia.pm10.code.base.ValberiaDevice;
import com.valberia.pm10.code.bean.DeviceParameter;
import com.valberia.pm10.code.bean.EcgData;
import com.valberia.pm10.code.callback.CommunicateCallback;
import com.valberia.pm10.code.callback.CommunicateFailCallback;
import com.valberia.pm10.code.callback.DeleteDataCallback;
import com.valberia.pm10.code.callback.GetDeviceParameterCallback;
import com.valberia.pm10.code.callback.ListenRemoteDeviceCallback;
import com.valberia.pm10.code.callback.SetDeviceParameterCallback;
import com.valberia.pm10.code.connect.ValberiaSdk;
import com.valberia.pm10.code.connect.ListenableConnection;
import com.valberia.pm10.code.tools.PacketParser;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;

//用于和设备通信的类
public class Pm10Device extends ValberiaDevice {

    private String tag2 = "PM10";

    public ReceiveThread receiveThread = null;
    /**
     * Stored so that a later call with a null argument still passes the earlier callback to
     * startListening.
     */
    private ListenRemoteDeviceCallback listenCallback;

    /**
     * 启动超时计时，超时后取消处理并回调失败
     */
    protected synchronized void startTimeout(final CommunicateFailCallback failCallback) {
        cancelTimer();
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    cancelProcessThread();
                    if (failCallback != null) {
                        failCallback.onFail(pageNumber);
                    }
                }
            }, 5000);
        }
    }


    /**
     * 启动监听
     */
    public void setListenCallback(ListenRemoteDeviceCallback callback) {
        if (callback != null) {
            this.listenCallback = callback;
        }
        // Listening only starts when the connection implements ListenableConnection; otherwise the
        // call just stores the callback.
        if (communicationManager != null && communicationManager instanceof ListenableConnection) {
            ((ListenableConnection) communicationManager).startListening(listenCallback);
        }
    }

    /**
     * 取消处理数据
     */
    @Override
    public synchronized void cancelProcessThread() {
        // Clearing the queue discards a partial packet so the next session starts on a header
        // byte.
        if(receivedBytes != null)
        {
            receivedBytes.clear();
        }

        if (receiveThread != null) {
            receiveThread.stopRunning();
            receiveThread = null;
        }
    }

    /**
     * 删除数据
     */
    @Override
    public void deleteData(DeleteDataCallback callback) {
        // Setting pendingOperation to 3 routes the 0xC0 reply to deleteDataCallback rather than
        // communicateCallback.
        if (callback != null) {
            this.deleteDataCallback = callback;
        }
        sleep(500);
        pendingOperation = 0x03;
        sendData(Pm10Command.deleteData());
        pageNumber = 0xb00100;
        startTimeout(deleteDataCallback);
    }

    /**
     * 断开连接
     */
    @Override
    public void disconnect() {
        // The timer and parser are stopped before the base class closes the connection, so no
        // timeout fires after the link is closed.
        cancelTimer();
        cancelProcessThread();

        super.disconnect();
    }

    /**
     * 停止监听
     */
    public void stopListening() {
        if (communicationManager != null && communicationManager instanceof ListenableConnection) {
            ((ListenableConnection) communicationManager).stopListening();
        }
    }

    /**
     * 获取数据
     */
    @Override
    public void getData(CommunicateCallback callback) {
        if (callback != null) {
            this.communicateCallback = callback;
        }
        resetState();
        processing = true;
        sleep(500);
        // pendingOperation 0 makes the 0xC0 reply of a delete sent at the end of a download report
        // through communicateCallback.
        pendingOperation = 0;
        sendData(Pm10Command.requestData());
        pageNumber = 0x820100;
        // The timeout uses the argument itself, so when it is null a timeout on this step reports
        // nothing, even if an earlier callback is stored.
        startTimeout(callback);
    }

    /**
     * 获取设备参数
     */
    @Override
    public void getParameter(GetDeviceParameterCallback callback) {
        if (callback != null) {
            this.getParameterCallback = callback;
        }
        sleep(500);
        sendData(Pm10Command.getParameter());
        pageNumber = 0x830100;
        startTimeout(getParameterCallback);
    }

    /**
     * 接收数据处理
     */
    @Override
    public synchronized void onDataReceived(byte[] bs) {
        if (receivedBytes != null) {
            for (int i = 0; i < bs.length; i++) {
                receivedBytes.offer(bs[i]);
            }
        }
        if (receiveThread == null) {
            receiveThread = new ReceiveThread(receivedBytes);
            receiveThread.start();
        }
    }

    @Override
    public void reset() {
        sendData(Pm10Command.reset());
    }

    /**
     * 设置设备参数
     */
    @Override
    public void setParameter(DeviceParameter parameter, SetDeviceParameterCallback callback) {
        if (callback != null) {
            this.setParameterCallback = callback;
        }
        sleep(500);
        sendData(Pm10Command.setParameter(parameter));
        // The reply arrives as 0xF3 with subtype 0x01.
        pageNumber = 0x830101;
        startTimeout(setParameterCallback);
    }

    /**
     * Splits queued bytes into 64-byte packets and runs each download step; it runs until
     * stopRunning is called.
     */
    public class ReceiveThread extends Thread {
        private ConcurrentLinkedQueue<Byte> queue = null;
        private volatile boolean running = false;
        /**
         * Every packet parsed here is 64 bytes.
         */
        private byte[] buffer = new byte[128];

        public ReceiveThread(ConcurrentLinkedQueue<Byte> queue) {
            this.queue = queue;
            this.running = true;
        }

        public void stopRunning() {
            running = false;
        }

        /**
         * 接收数据
         * @param packets 接收数据的数组
         * @param offset 偏移量
         * @param size 长度
         */
        public void readBytes(byte[] packets, int offset, int size) {
            // Polls until each byte arrives, retrying the same slot through i--. It only returns
            // early when running is cleared, so callers check running before using the buffer.
            for (int i = offset; i < size + offset; i++) {
                if (!running)
                    break;
                Byte byte1 = queue == null ? null : queue.poll();
                if (byte1 != null) {
                    packets[i] = byte1.byteValue();
                } else {
                    i--;
                }
            }
        }

        @Override
        public void run() {
            byte magicHead = 0;
            while (running) {
                if (queue != null && !queue.isEmpty()) {
                    readBytes(buffer, 0, 1);

                    if (!running) {
                        return;
                    }
                    magicHead = buffer[0];
                    switch (magicHead) {
                        case (byte) 0xC0:
                        {
                            // Delete result: buffer[1] equal to 0x01 means success. Teardown runs
                            // first, so the callbacks see a finished session.
                            readBytes(buffer, 1, 63);
                            if (!running) {
                                return;
                            }
                            cancelProcessThread();
                            cancelTimer();
                            resetState();
                            // Only pendingOperation 0 or 3 triggers a callback; any other value
                            // ends the session silently.
                            if(pendingOperation == 0)
                            {
                                if(buffer[1] == 0x01) //删除成功
                                {
                                    if (communicateCallback != null) {
                                        communicateCallback.onDeleteSuccess();
                                    }
                                }
                                else
                                {
                                    if (communicateCallback != null) {
                                        communicateCallback.onDeleteFail();
                                    }
                                }
                                break;
                            }

                            if(pendingOperation == 3)
                            {
                                if(buffer[1] == 0x01) //删除成功
                                {
                                    if (deleteDataCallback != null) {
                                        deleteDataCallback.onSuccess();
                                    }
                                }
                                else
                                {
                                    if (deleteDataCallback != null) {
                                        deleteDataCallback.onFail(1);
                                    }
                                }
                                break;
                            }
                        }
                        break;

                        case (byte) 0xF3:
                        {
                            readBytes(buffer, 1, 63);
                            if (!running) {
                                return;
                            }
                            cancelProcessThread();
                            cancelTimer();
                            resetState();
                            // Subtype 0x00 carries the parameters and 0x01 confirms a write; any
                            // other subtype ends the session with no callback.
                            if(buffer[1] == 0x00) //读取参数
                            {
                                DeviceParameter parameter = PacketParser.parseDeviceParameter(buffer);
                                if (getParameterCallback != null) {
                                    getParameterCallback.onSuccess(parameter);
                                }
                            }
                            else if(buffer[1] == 0x01) //设置成功
                            {
                                if (setParameterCallback != null) {

                                    setParameterCallback.onSuccess();
                                }
                            }
                        }
                        break;

                        case (byte) 0xF0:
                        {
                            // Read and discarded so the stream stays aligned on the next header.
                            readBytes(buffer, 1, 63);
                            if (!running) {
                                return;
                            }
                        }
                        break;

                        case (byte) 0xF2:
                        {
                            readBytes(buffer, 1, 63);
                            if (!running) {
                                return;
                            }
                            // Answered with acknowledge(1) after a 500 ms pause, under a new
                            // timeout.
                            Pm10Device.this.sleep(500);
                            sendData(Pm10Command.acknowledge(1));
                            pageNumber = 0x900100;
                            startTimeout(communicateCallback);
                        }
                        break;

                        case (byte) 0xE1:
                        {
                            readBytes(buffer, 1, 63);
                            if (!running) {
                                return;
                            }
                            // currentRecord is used 1-based, so index currentRecord - 1 selects
                            // its header; once every header is collected, the sample array for
                            // that record is allocated and its samples requested.
                            EcgData data = PacketParser.parseEcgData(buffer);
                            ecgDataList.add(data);
                            if (ecgDataList.size() == recordCount) {
                                sampleValues = new int[ecgDataList.get(currentRecord - 1).getSize()];
                                samplesPerPercent = ecgDataList.get(currentRecord - 1).getSize() / 100;
                                Pm10Device.this.sleep(500);
                                sendData(Pm10Command.requestRecord(1));
                                pageNumber = 0xa00100;
                                startTimeout(communicateCallback);
                            } else {
                                // More headers are outstanding, so the next record info is
                                // requested.
                                Pm10Device.this.sleep(100);
                                sendData(Pm10Command.requestRecordInfo());
                                pageNumber = 0x1fe;
                                startTimeout(communicateCallback);
                            }
                        }
                        break;

                        case (byte) 0xE0:
                        {
                            readBytes(buffer, 1, 63);
                            if (!running) {
                                return;
                            }
                            // The record count is two 7-bit bytes, low first. Example:
                            // buffer[1]=0x10 and buffer[2]=0x00 give 16.
                            recordCount = (((buffer[1] & 0x7f) | ((buffer[2] & 0x7f) << 7)) & 0xffff);
                            if (recordCount == 0) {
                                cancelTimer();
                                cancelProcessThread();
                                notifyDataEmpty();
                                resetState();
                            } else {
                                // A fresh list per download keeps the header count matched to
                                // recordCount.
                                ecgDataList = new ArrayList<>();
                                Pm10Device.this.sleep(100);
                                sendData(Pm10Command.requestRecordInfo());
                                pageNumber = 0x1fe;
                                startTimeout(communicateCallback);
                            }
                        }
                        break;

                        case (byte) 0xD0:
                        {
                            readBytes(buffer, 1, 63);
                            if (!running) {
                                return;
                            }
                            // The timeout is re-armed on every sample packet, so a long record
                            // only fails when packets stop arriving.
                            startTimeout(communicateCallback);
                            int[] temp = PacketParser.parseEcgSamples(buffer);
                            // sampleEnd clamps to the array length, and a null array gives 0 so
                            // nothing is copied. Example: 60 samples take packets at sampleIndex
                            // 0, 1 and 2, the last copying indexes 50 to 59.
                            int sampleEnd = sampleValues == null ? 0 : Math.min((sampleIndex + 1) * 25, sampleValues.length);
                            for (int i = sampleIndex * 25; i < sampleEnd && i - sampleIndex * 25 < temp.length; i++) {
                                sampleValues[i] = temp[i - sampleIndex * 25];
                                if (i + 1 == (samplesPerPercent * percent)) {
                                    if (percent <= 100) {
                                        notifyProgress();
                                        percent++;
                                    }
                                }
                            }
                            sampleIndex++;
                            // A record is complete once 25 * sampleIndex covers its size; with 60
                            // samples that happens after the third packet (75 >= 60).
                            if (ecgDataList.get(currentRecord - 1).getSize() <= 25 * sampleIndex) {
                                sampleIndex = 0;
                                percent = 1;
                                ecgData = ecgDataList.get(currentRecord - 1);
                                ecgData.setUploadCount(recordCount);
                                ecgData.setCurrentCount(currentRecord);
                                ecgData.setEcgDataBean(sampleValues);
                                notifyData();
                                // With records left, the next one's array and progress step are
                                // set up before it is requested.
                                if(currentRecord < recordCount)
                                {
                                    currentRecord++;
                                    sampleValues = new int[ecgDataList.get(currentRecord - 1).getSize()];
                                    samplesPerPercent = ecgDataList.get(currentRecord - 1).getSize() / 100;
                                    Pm10Device.this.sleep(100);
                                    sendData(Pm10Command.requestRecord(currentRecord));
                                    pageNumber = 0xa00100;
                                    startTimeout(communicateCallback);
                                }
                                else
                                {
                                    // Without the delete flag, the session finishes here; with it,
                                    // completion is reported later through the 0xC0 delete result.
                                    if(!ValberiaSdk.isDelete) {
                                        cancelTimer();
                                        sendData(Pm10Command.finish());
                                        Pm10Device.this.sleep(500);
                                        resetState();
                                        notifyDataComplete();
                                    }
                                    else
                                    {
                                        Pm10Device.this.sleep(100);
                                        sendData(Pm10Command.deleteData());
                                        pageNumber = 0xb00100;
                                        startTimeout(communicateCallback);
                                    }
                                }
                            }
                        }
                        break;
                    }
                }
            }
        }
    }
}
