package pm10.standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for a PM10 ECG recorder (no device here): the records it holds and its settings, with
 * the byte layouts that com.valberia.pm10.code.tools.PacketParser reads. Pm10SppStandIn and
 * Pm10BleStandIn put them on the classic and the BLE link.
 */
public abstract class Pm10StandIn {

    /** One stored recording: its samples (0..32767) and the info the device keeps with it. */
    public static class Record {
        final int[] samples;
        final int heartRate;
        final int[] time; // year, month, day, hour, minute, second
        final int result;

        public Record(int[] samples, int heartRate, int result, int... time) {
            this.samples = samples;
            this.heartRate = heartRate;
            this.result = result;
            this.time = time;
        }
    }

    protected final List<Record> records;
    /** language filter antialiasing measure-type save-duration sound analysis orientation fast slow */
    protected final byte[] settings = {0, 1, 1, 1, 0, 0, 1, 0, 120, 50};

    protected Pm10StandIn(List<Record> records) {
        this.records = new ArrayList<>(records);
    }

    public synchronized int recordCount() {
        return records.size();
    }

    protected static void putWord7(byte[] frame, int at, int value) {
        frame[at] = (byte) (value & 0x7f);
        frame[at + 1] = (byte) ((value >> 7) & 0x7f);
    }

    /** size, heart rate, time and result from byte 1 on */
    protected static void putInfo(byte[] frame, Record r) {
        putWord7(frame, 1, r.samples.length);
        putWord7(frame, 3, r.heartRate);
        frame[5] = (byte) (r.time[0] - 2000);
        for (int i = 1; i < 6; i++) {
            frame[5 + i] = (byte) r.time[i];
        }
        frame[11] = (byte) r.result;
    }

    /** count samples from index first, 7-bit high byte then low byte; past the end gives 0 */
    protected static void putSamples(byte[] frame, int at, Record r, int first, int count) {
        for (int i = 0; i < count; i++) {
            int v = first + i < r.samples.length ? r.samples[first + i] : 0;
            frame[at + 2 * i] = (byte) ((v >> 8) & 0x7f);
            frame[at + 2 * i + 1] = (byte) v;
        }
    }

    /** the low 7 bits of the sum of every byte but the last */
    protected static byte sum7(byte[] frame) {
        int sum = 0;
        for (int i = 0; i < frame.length - 1; i++) {
            sum += frame[i] & 0xff;
        }
        return (byte) (sum & 0x7f);
    }

    protected static byte[] withSum(byte[] frame) {
        frame[frame.length - 1] = sum7(frame);
        return frame;
    }

    protected static byte[] frame(int length, int head, byte[] body, int at) {
        byte[] f = new byte[length];
        f[0] = (byte) head;
        System.arraycopy(body, 0, f, at, body.length);
        return f;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + Arrays.toString(settings);
    }
}
