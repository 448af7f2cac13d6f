/*
 * Talks to the device over a byte stream: each public request sends one command, records a
 * pageNumber for that step and arms a 5-second timeout, while onDataReceived queues every incoming
 * byte for a single background BleReceiveThread. That thread reads a one-byte header, reads the
 * fixed-length rest of that packet type, checks its checksum, and then either sends the next
 * command (re-arming the timeout) or ends the session with cancelProcessThread, cancelTimer,
 * resetState and a callback. A download runs as a count packet (0xE0), a record header (0xE5),
 * then groups of ten six-sample ECG frames (0xE6), each group answered with a reply. This repeats
 * per record until currentRecord reaches recordCount. Progress state such as sampleIndex, percent
 * and expectedFrame is held in inherited fields that the caller's thread, the timer thread and the
 * receive thread all touch.
 */
package pm10.device;

import android.util.Log;

import com.valberia.pm10.code.base.ValberiaDevice;
import com.valberia.pm10.code.bean.DeviceParameter;
import com.valberia.pm10.code.callback.CommunicateCallback;
import com.valberia.pm10.code.callback.CommunicateFailCallback;
import com.valberia.pm10.code.callback.DeleteDataCallback;
import com.valberia.pm10.code.callback.GetDeviceParameterCallback;
import com.valberia.pm10.code.callback.SetDeviceParameterCallback;
import com.valberia.pm10.code.connect.ValberiaSdk;
import com.valberia.pm10.code.tools.PacketParser;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;

    //用于和设备通信的类
    public class Pm10BleDevice extends ValberiaDevice {

        private String tag3 = "PM10Ble";

        /**
         * At most one receive thread exists at a time: onDataReceived creates it when the field is
         * null, and cancelProcessThread stops it and clears the field, so the next incoming bytes
         * start a fresh one.
         */
        public BleReceiveThread receiveThread = null;

        /**
         * 启动超时计时，超时后取消处理并回调失败
         */
        protected synchronized void startTimeout(final CommunicateFailCallback failCallback) {
            // Cancelling first keeps a single pending timeout; every step re-arms it, so the 5000
            // ms limit applies to each reply rather than to the whole transfer.
            cancelTimer();
            // A new timer is only created when cancelTimer has left the field null.
            if (timer == null) {
                timer = new Timer();
                timer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        // pageNumber is read when the timer fires, so the failure carries the code
                        // of the last command sent, telling the caller which step got no answer.
                        cancelProcessThread();
                        if (failCallback != null) {
                            failCallback.onFail(pageNumber);
                        }
                    }
                }, 5000);
            }
        }

        /**
         * 取消处理数据
         */
        @Override
        public synchronized void cancelProcessThread() {
            // Dropping queued bytes prevents a later session from starting to parse in the middle
            // of an old packet.
            if (receivedBytes != null) {
                receivedBytes.clear();
            }

            if (receiveThread != null) {
                // stopRunning only clears a flag; the thread leaves at its next check, including
                // inside the wait loop of readBytes.
                receiveThread.stopRunning();
                receiveThread = null;
            }
        }

        /**
         * 删除数据
         */
        @Override
        public void deleteData(DeleteDataCallback callback) {
            // This device gets no delete command; the callback is always told it failed with 0xff.
            if (callback != null) {
                callback.onFail(0xff);
            }
        }

        /**
         * 断开连接
         */
        @Override
        public void disconnect() {
            // State is reset and the parser stopped before the base class closes the link, so no
            // late packet is parsed against a closed connection.
            resetState();
            cancelProcessThread();
            super.disconnect();
        }

        /**
         * 获取数据
         */
        @Override
        public void getData(CommunicateCallback callback) {
            // A null argument keeps the previously stored callback, which also receives every
            // later result the receive thread reports for this download.
            if (callback != null) {
                this.communicateCallback = callback;
            }
            resetState();
            processing = true;
            sendData(Pm10BleCommand.requestData());
            // This value is what a timeout reports through onFail, identifying the initial request
            // step.
            pageNumber = 0x830100;
            startTimeout(communicateCallback);
        }

        /**
         * 获取设备参数
         */
        @Override
        public void getParameter(GetDeviceParameterCallback callback) {
            // As with getData, a null callback keeps the earlier one; the reply arrives as a 0xF4
            // packet.
            if (callback != null) {
                getParameterCallback = callback;
            }
            sendData(Pm10BleCommand.getParameter());
            pageNumber = 0x840100;
            startTimeout(getParameterCallback);
        }

        /**
         * 接收数据处理
         */
        @Override
        public synchronized void onDataReceived(byte[] bs) {
            // Bytes are queued one at a time in arrival order; a chunk may hold part of a packet,
            // and the thread reassembles packets by length.
            if (receivedBytes != null) {
                for (int i = 0; i < bs.length; i++) {
                    receivedBytes.offer(bs[i]);
                }
            }
            // Being synchronized with cancelProcessThread, creating the thread cannot interleave
            // with tearing it down.
            if (receiveThread == null) {
                receiveThread = new BleReceiveThread(receivedBytes);
                receiveThread.start();
            }
        }

        @Override
        public void reset() {
            // Sent without a timeout or callback, so no result is reported.
            sendData(Pm10BleCommand.reset());
        }

        /**
         * 设置设备参数
         */
        @Override
        public void setParameter(DeviceParameter parameter, SetDeviceParameterCallback callback) {
            if (callback != null) {
                setParameterCallback = callback;
            }
            // The device answers with a 0xF5 packet, which the thread turns into onSuccess or
            // onFail.
            sendData(Pm10BleCommand.setParameter(parameter));
            pageNumber = 0x850100;
            startTimeout(setParameterCallback);
        }

        /**
         * Parses queued bytes into packets and drives each protocol step; it runs until
         * stopRunning is called.
         */
        public class BleReceiveThread extends Thread {
            private ConcurrentLinkedQueue<Byte> queue = null;
            /**
             * Volatile so that a stop requested from the caller's thread or the timer thread is
             * seen by the polling loop.
             */
            private volatile boolean running = false;
            /**
             * Holds the packet currently being parsed; the longest packet read here is 18 bytes.
             */
            private byte[] buffer = new byte[128];

            public BleReceiveThread(ConcurrentLinkedQueue<Byte> queue) {
                this.queue = queue;
                this.running = true;
            }

            public void stopRunning() {
                running = false;
            }

            /**
             * 接收数据
             *
             * @param packets 接收数据的数组
             * @param offset  偏移量
             * @param size    长度
             */
            public void readBytes(byte[] packets, int offset, int size) {
                // Waits for data by polling: when the queue is empty, i-- retries the same slot.
                // It only returns early when running is cleared, leaving the rest unfilled, which
                // is why every caller checks running right after. Example: offset 1, size 16 fills
                // buffer[1] through buffer[16].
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
                // The loop polls continuously; no byte is consumed until the queue has data.
                while(running) {
                    if (queue != null && !queue.isEmpty()) {
                        // Unknown header bytes fall to the default case and are dropped one at a
                        // time until a known header appears.
                        readBytes(buffer, 0, 1);
                        switch (buffer[0]) {
                            //心电数据分包
                            case (byte) 0xE6:
                                // A 17-byte ECG frame: header, frame byte at [1], sample bytes,
                                // then checksum at [16].
                                readBytes(buffer, 1, 16);
                                if (!running) {
                                    return;
                                    
                                }
                                // The checksum is computed over a copy of the first 17 bytes and
                                // must equal buffer[16].
                                byte[] temp1 = new byte[17];
                                for (int i = 0; i < temp1.length; i++) {
                                    temp1[i] = buffer[i];
                                }
                                byte dataChecksum = PacketParser.checksum(temp1);
                                if (dataChecksum == buffer[16]) {
                                    // Each frame yields six samples, written at sampleIndex * 6.
                                    int[] s = PacketParser.parseBleEcgSamples(buffer);
                                    // Ten marks the start of a new group (after a full group, a
                                    // resend or a new record), so the first frame of each group is
                                    // expected to be numbered 0.
                                    if (expectedFrame == 10) {
                                        expectedFrame = 0;
                                    }
                                    // Samples are stored before the frame number is checked; a
                                    // frame that is out of order writes into the slot that the
                                    // rewind below makes the resent group overwrite.
                                    if (sampleValues != null && (sampleIndex + 1) * 6 < sampleValues.length) {
                                        for (int i = sampleIndex * 6; i < (sampleIndex + 1) * 6; i++) {
                                            sampleValues[i] = s[i - sampleIndex * 6];
                                            // Progress fires when the sample count reaches
                                            // samplesPerPercent * percent. Example: a 1000-sample
                                            // record gives 10 per percent, so sample index 9
                                            // reports percent 1. A record under 100 samples gives
                                            // 0, and no progress is reported.
                                            if (i + 1 == (samplesPerPercent * percent)) {
                                                if (percent <= 100) {
                                                    notifyProgress();
                                                    percent++;
                                                }
                                            }
                                        }
                                    } else if (sampleValues != null) {
                                        // The last frame of a record only fills up to the array
                                        // end. Example: length 600 at sampleIndex 99 copies
                                        // indexes 594 to 599.
                                        for (int i = sampleIndex * 6; i < sampleValues.length; i++) {
                                            sampleValues[i] = s[i - sampleIndex * 6];
                                            if (i + 1 == (samplesPerPercent * percent)) {
                                                if (percent <= 100) {
                                                    notifyProgress();
                                                    percent++;
                                                }
                                            }
                                        }
                                    }

                                    //检查该包帧号
                                    if (expectedFrame == (buffer[1] & 0x0f)) {
                                        expectedFrame++;
                                        sampleIndex++;
                                        // After ten in-order frames with no end bit, the thread
                                        // pauses 100 ms, asks for the next group with reply(1) and
                                        // re-arms the timeout.
                                        if (expectedFrame == 10 && ((buffer[1] & 0x40) == 0)) {
                                            Pm10BleDevice.this.sleep(100);
                                            sendData(Pm10BleCommand.reply(1));
                                            pageNumber = 0x960100;
                                            startTimeout(communicateCallback);
                                            break;
                                        } else if ((buffer[1] & 0x40) != 0) {
                                            // The end bit completes the record only once
                                            // sampleIndex * 6 covers its declared size (600
                                            // samples need sampleIndex of at least 100); otherwise
                                            // nothing is sent and the timeout decides.
                                            if (sampleIndex * 6 >= ecgData.getSize()) {
                                                ecgData.setUploadCount(recordCount);
                                                ecgData.setCurrentCount(currentRecord);
                                                ecgData.setEcgDataBean(sampleValues);
                                                sampleIndex = 0;
                                                percent = 1;
                                                // The reply code depends on the static isDelete
                                                // flag: 127 when it is set, 126 otherwise.
                                                if (ValberiaSdk.isDelete) {
                                                    sendData(Pm10BleCommand.reply(127));
                                                } else {
                                                    sendData(Pm10BleCommand.reply(126));
                                                }
                                                Pm10BleDevice.this.sleep(100);
                                                // The record is handed to the caller only after the
                                                // reply is sent and a 100 ms pause has passed.
                                                notifyData();
                                                // When the last record is done the session
                                                // completes; otherwise expectedFrame is set to 10 so
                                                // the next record starts a fresh group.
                                                if (currentRecord >= recordCount) {
                                                    cancelTimer();
                                                    cancelTimer();
                                                    notifyDataComplete();
                                                } else {
                                                    expectedFrame = 10;
                                                    currentRecord++;
                                                    sendData(Pm10BleCommand.requestRecord(1));
                                                    pageNumber = 0x950100;
                                                    startTimeout(communicateCallback);
                                                    break;
                                                }
                                            }
                                        }
                                    } else {
                                        // The group is rewound: sampleIndex drops by the frames
                                        // already accepted in it. Example: frames 0 to 3 accepted
                                        // (expectedFrame 4), then frame 5 arrives, so sampleIndex
                                        // -= 4. Queued bytes are cleared and reply(2) asks for the
                                        // group again.
                                        Log.e(tag3, "重发本组");
                                        Pm10BleDevice.this.sleep( 100);
                                        sampleIndex -= expectedFrame;
                                        expectedFrame = 10;
                                        if (receivedBytes != null) {
                                            receivedBytes.clear();
                                        }
                                        sendData(Pm10BleCommand.reply(2));
                                        pageNumber = 0x960100;
                                        startTimeout(communicateCallback);
                                    }
                                } else {
                                    // On a checksum mismatch the whole download ends and onFail
                                    // receives 0x100.
                                    cancelProcessThread();
                                    cancelTimer();
                                    resetState();
                                    if (communicateCallback != null) {
                                        communicateCallback.onFail(0x100);
                                    }
                                }
                                break;

                            case (byte) 0xE5:
                                // The 18-byte record header, with its checksum at buffer[17].
                                readBytes(buffer, 1, 17);
                                if (!running) {
                                    return;
                                }
                                byte[] temp3 = new byte[18];
                                for (int i = 0; i < temp3.length; i++) {
                                    temp3[i] = buffer[i];
                                }
                                byte indexChecksum = PacketParser.checksum(temp3);
                                if (indexChecksum == buffer[17]) {
                                    ecgData = PacketParser.parseBleEcgData(buffer);
                                    // Integer division: 1234 samples give 12 per percent, so
                                    // percent 100 is reached at sample 1200.
                                    samplesPerPercent = ecgData.getSize() / 100;
                                    sampleValues = new int[ecgData.getSize()];
                                    // reply(0) starts the sample frames for this record.
                                    sendData(Pm10BleCommand.reply(0));
                                    pageNumber = 0x960100;
                                    startTimeout(communicateCallback);
                                } else {
                                    cancelProcessThread();
                                    cancelTimer();
                                    resetState();
                                    if (communicateCallback != null) {
                                        communicateCallback.onFail(0x100);
                                    }
                                }
                                break;

                            case (byte) 0xF4:
                                readBytes(buffer, 1, 17);
                                if (!running) {
                                    return;
                                }
                                // The parameter reply is parsed straight from the 18 bytes and
                                // ends the session.
                                DeviceParameter parameter = PacketParser.parseBleDeviceParameter(buffer);
                                cancelProcessThread();
                                cancelTimer();
                                resetState();
                                if (getParameterCallback != null) {
                                    getParameterCallback.onSuccess(parameter);
                                }
                                break;

                            case (byte) 0xE0:
                                // The 7-byte count packet, with its checksum at buffer[6].
                                readBytes(buffer, 1, 6);
                                if (!running) {
                                    return;
                                }
                                byte[] temp5 = new byte[7];
                                for (int i = 0; i < temp5.length; i++) {
                                    temp5[i] = buffer[i];
                                }
                                byte countChecksum = PacketParser.checksum(temp5);
                                if (countChecksum == buffer[6]) {
                                    // Each count packs two 7-bit bytes, low byte first. Example:
                                    // buffer[4]=0x05 and buffer[5]=0x01 give 5 | 128 = 133.
                                    receivedCount = (((buffer[2] & 0x7f) | ((buffer[3] & 0x7f) << 7)) & 0xffff);
                                    recordCount = (((buffer[4] & 0x7f) | ((buffer[5] & 0x7f) << 7)) & 0xffff);
                                    // With no records the session ends through notifyDataEmpty,
                                    // and no record is requested.
                                    if (recordCount <= 0) {
                                        cancelProcessThread();
                                        cancelTimer();
                                        resetState();
                                        notifyDataEmpty();
                                        break;
                                    } else {
                                        // requestRecord(4) starts the transfer of the first record
                                        // header.
                                        sendData(Pm10BleCommand.requestRecord(4));
                                        pageNumber = 0x950100;
                                        startTimeout(communicateCallback);
                                    }
                                } else {
                                    cancelProcessThread();
                                    cancelTimer();
                                    resetState();
                                    if (communicateCallback != null) {
                                        communicateCallback.onFail(0x100);
                                    }
                                }
                                break;

                            case (byte) 0xF5:
                                // A 3-byte result packet; buffer[1] with its low seven bits zero
                                // means success, and anything else becomes onFail(0x01).
                                readBytes(buffer, 1, 2);
                                if (!running) {
                                    return;
                                }
                                cancelProcessThread();
                                cancelTimer();
                                resetState();
                                if (setParameterCallback != null) {
                                    if ((buffer[1] & 0x7f) == 0x00) {
                                        setParameterCallback.onSuccess();
                                    } else {
                                        setParameterCallback.onFail(0x01);
                                    }
                                }
                                break;
                            case (byte) 0xF3:
                                // A 3-byte packet with its checksum at buffer[2]; when it is
                                // valid, the thread answers with confirm and keeps waiting under a
                                // new timeout.
                                readBytes(buffer, 1, 2);
                                if (!running) {
                                    return;
                                }
                                byte[] temp = new byte[3];
                                for (int i = 0; i < temp.length; i++) {
                                    temp[i] = buffer[i];
                                }
                                byte confirmChecksum = PacketParser.checksum(temp);
                                if (confirmChecksum == buffer[2]) {
                                    sendData(Pm10BleCommand.confirm());
                                    pageNumber = 0x900100;
                                    startTimeout(communicateCallback);
                                } else {
                                    cancelProcessThread();
                                    cancelTimer();
                                    resetState();
                                    if (communicateCallback != null) {
                                        communicateCallback.onFail(0x100);
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        }
    }
