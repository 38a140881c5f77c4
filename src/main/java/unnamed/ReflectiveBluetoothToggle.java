/*
 * Implements BluetoothToggle by calling enable, disable and getBluetoothState on the system
 * service object through reflection. The three methods are looked up once, at construction.
 */
package unnamed;

import android.content.Context;

import com.jalterex.miniinfo.MiniInfo;

import java.lang.reflect.Method;

public final class ReflectiveBluetoothToggle implements BluetoothToggle {
    private Object service;
    private Method[] methods;

    // Drives the "bluetooth" system service through reflection and publishes its state constants.
    public ReflectiveBluetoothToggle(final Context context) throws NoSuchMethodException {
        // Slot order is fixed: 0 is enable, 1 is disable and 2 is getBluetoothState, which are the
        // indexes setEnabled and getBluetoothState use.
        methods = new Method[3];
        service = context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (service == null) {
            throw new IllegalStateException("bluetooth service not found");
        }
        // getMethod throws NoSuchMethodException when the public method is absent, so the
        // constructor fails rather than storing null.
        final Method method = service.getClass().getMethod("enable");
        if (method != null) {
            method.setAccessible(true);
        }
        methods[0] = method;
        final Method method2 = service.getClass().getMethod("disable");
        if (method2 != null) {
            method2.setAccessible(true);
        }
        methods[1] = method2;
        final Method method3 = service.getClass().getMethod("getBluetoothState");
        if (method3 != null) {
            method3.setAccessible(true);
        }
        methods[2] = method3;
        // These fixed codes and action names replace, in the shared MiniInfo fields, any values
        // set by another toggle.
        MiniInfo.bluetoothStateError = -1;
        MiniInfo.bluetoothStateOff = 0;
        MiniInfo.bluetoothStateTurningOn = 1;
        MiniInfo.bluetoothStateOn = 2;
        MiniInfo.bluetoothStateTurningOff = 3;
        MiniInfo.bluetoothStateChangedAction = "android.bluetooth.intent.action.BLUETOOTH_STATE_CHANGED";
        MiniInfo.bluetoothStateExtra = "android.bluetooth.intent.BLUETOOTH_STATE";
    }

    @Override
    public final void setEnabled(final boolean enabled) {
        try {
            methods[enabled ? 0 : 1].invoke(service);
        } catch (Exception ex) {
        }
    }

    @Override
    public final int getBluetoothState() {
        try {
            return (Integer) methods[2].invoke(service);
        } catch (Exception ex) {
            // Any failure, including a null result during unboxing, returns the shared error code.
            return MiniInfo.bluetoothStateError;
        }
    }
}
