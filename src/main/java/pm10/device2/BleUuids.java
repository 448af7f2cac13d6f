/*
 * Holds Bluetooth UUIDs. A vendor service and its write and notify characteristics are reached
 * through getters. Public constants cover the standard GATT services, three serial characteristics
 * and the client configuration descriptor.
 */
package pm10.device2;

import java.util.UUID;

public class BleUuids {

    private static final String SERVICE_UUID = "0000ff12-0000-1000-8000-00805f9b34fb";
    private static final String WRITE_UUID = "0000ff02-0000-1000-8000-00805f9b34fb";
    private static final String NOTIFY_UUID = "0000ff01-0000-1000-8000-00805f9b34fb";

    /**
     * A public mutable static shared across the process. This class never reads or changes it
     * after setting it to its initial value.
     */
    public static String address = "";

    public static final UUID GENERIC_ACCESS = UUID.fromString("00001800-0000-1000-8000-00805f9b34fb");
    public static final UUID GENERIC_ATTRIBUTE = UUID.fromString("00001801-0000-1000-8000-00805f9b34fb");
    public static final UUID DEVICE_INFO = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    public static final UUID SERIAL_CHAR_1 = UUID.fromString("49535343-fe7d-4ae5-8fa9-9fafd205e455");
    public static final UUID SERIAL_CHAR_2 = UUID.fromString("49535343-8841-43f4-a8d4-ecbe34729bb3");
    public static final UUID SERIAL_CHAR_3 = UUID.fromString("49535343-1e4d-4bd9-ba61-23c647249616");
    /**
     * 0x2902 is the standard Client Characteristic Configuration descriptor, written to turn
     * notifications on.
     */
    public static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Each getter parses its string again and returns a new UUID equal to the one from earlier
     * calls.
     */
    public static UUID getWriteUuid(){
        return UUID.fromString(WRITE_UUID);
    }

    public static UUID getServiceUuid() {
        return UUID.fromString(SERVICE_UUID);
    }

    public static UUID getNotifyUuid() {
        return UUID.fromString(NOTIFY_UUID);
    }


}
