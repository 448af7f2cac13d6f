package pm10.standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Stand-in for a PM10 on classic Bluetooth (SPP): reads the host's 64-byte commands from one
 * stream and writes 64-byte answers to the other, on its own thread. Tests join it to the two
 * pipes of Robolectric's BluetoothSocket shadow.
 */
public class Pm10SppStandIn extends Pm10StandIn {
    private volatile boolean running;
    private int infoCursor = 0;

    public Pm10SppStandIn(List<Record> records) {
        super(records);
    }

    public void serve(final InputStream fromHost, final OutputStream toHost) {
        running = true;
        Thread thread = new Thread("Pm10SppStandIn") {
            @Override
            public void run() {
                byte[] command = new byte[64];
                try {
                    while (running) {
                        if (fromHost.available() < 64) {
                            Thread.sleep(5);
                            continue;
                        }
                        int n = 0;
                        while (n < 64) {
                            n += fromHost.read(command, n, 64 - n);
                        }
                        answer(command, toHost);
                    }
                } catch (IOException | InterruptedException e) {
                    running = false;
                }
            }
        };
        thread.setDaemon(true);
        thread.start();
    }

    public void stop() {
        running = false;
    }

    private synchronized void answer(byte[] c, OutputStream out) throws IOException {
        switch (c[0] & 0xff) {
            case 0x82: // clock set, transfer opened
                out.write(frame(64, 0xF2, new byte[0], 1));
                break;
            case 0x90: // number of records
                byte[] count = new byte[64];
                count[0] = (byte) 0xE0;
                putWord7(count, 1, records.size());
                infoCursor = 0;
                out.write(count);
                break;
            case 0xA0:
                if (c[1] == 0x7f && c[2] == 0x7f) { // next record's info
                    if (infoCursor < records.size()) {
                        byte[] info = new byte[64];
                        info[0] = (byte) 0xE1;
                        putInfo(info, records.get(infoCursor++));
                        out.write(info);
                    }
                } else if (c[1] >= 1 && c[1] <= records.size()) { // samples of record c[1]
                    Record r = records.get(c[1] - 1);
                    for (int first = 0; first < r.samples.length; first += 25) {
                        byte[] data = new byte[64];
                        data[0] = (byte) 0xD0;
                        putSamples(data, 1, r, first, 25);
                        out.write(data);
                    }
                }
                break;
            case 0xB0: // delete the records
                records.clear();
                out.write(frame(64, 0xC0, new byte[]{1}, 1));
                break;
            case 0x83:
                if (c[1] == 0) { // parameters
                    out.write(frame(64, 0xF3, settings, 2));
                } else if (c[63] == sum7(c)) { // settings, laid out as the parameters
                    System.arraycopy(c, 2, settings, 0, 6);
                    out.write(frame(64, 0xF3, new byte[]{1}, 1));
                }
                break;
            default: // 0x80 abort, 0xFE finish: nothing to answer
                break;
        }
        out.flush();
    }
}
