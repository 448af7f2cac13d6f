package com.brivevia.devices;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import com.brivevia.devices.bt4.BLEDeviceNow;
import com.brivevia.devices.standin.BleStandInDevice;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/**
 * Test helper: an activity with Bluetooth on, waiting while the main looper runs, and a recorder
 * that implements any driver callback interface and keeps each call.
 */
public final class BleRig implements InvocationHandler {

    public static final String MAC = "00:11:22:33:44:55";

    public final List<Object[]> calls = new CopyOnWriteArrayList<>();

    public static Activity activity() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Runs the main looper until cond holds; fails after 8 s. */
    public static void await(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 8000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("condition not met in 8 s");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public static byte[] bytes(int... v) {
        byte[] b = new byte[v.length];
        for (int i = 0; i < v.length; i++) b[i] = (byte) v[i];
        return b;
    }

    /** Connects the driver to the stand-in device, sends the frame and returns the first argument of the callback named. */
    public Object reading(BLEDeviceNow driver, BleStandInDevice device, byte[] frame, String callback) {
        driver.connect(MAC);
        await("allDeviceState", 9);
        device.send(frame);
        Object value = await(callback, null)[0];
        driver.release();
        return value;
    }

    @SuppressWarnings("unchecked")
    public <T> T as(Class<T> callbackType) {
        return (T) Proxy.newProxyInstance(callbackType.getClassLoader(), new Class<?>[]{callbackType}, this);
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        if (method.getDeclaringClass() == Object.class) return method.getName().equals("equals") ? proxy == args[0] : 0;
        calls.add(new Object[]{method.getName(), args == null ? new Object[0] : args});
        return null;
    }

    /** Waits for a call of the named method whose first argument is first (any, if null). */
    public Object[] await(final String method, final Object first) {
        final Object[][] found = new Object[1][];
        await(() -> {
            for (Object[] c : calls) {
                Object[] a = (Object[]) c[1];
                if (c[0].equals(method) && (first == null || a.length > 0 && first.equals(a[0]))) {
                    found[0] = a;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    public boolean called(String method) {
        for (Object[] c : calls) if (c[0].equals(method)) return true;
        return false;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Object[] c : calls) sb.append(c[0]).append(Arrays.toString((Object[]) c[1])).append('\n');
        return sb.toString();
    }
}
