/*
 * Implements BluetoothToggle over the device's default BluetoothAdapter. Construction throws
 * UnsupportedOperationException when the device reports no adapter, so every later call can use
 * the adapter without a null check.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;

import com.jalterex.miniinfo.MiniInfo;

public final class AdapterBluetoothToggle implements BluetoothToggle {
    private BluetoothAdapter adapter;

    public AdapterBluetoothToggle() {
        adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            throw new UnsupportedOperationException("No default bluetooth adapter");
        }
        // Writes the BluetoothAdapter state codes and broadcast names into shared MiniInfo fields,
        // replacing any set by another toggle.
        MiniInfo.bluetoothStateError = -1;
        MiniInfo.bluetoothStateOff = BluetoothAdapter.STATE_OFF;
        MiniInfo.bluetoothStateTurningOn = BluetoothAdapter.STATE_TURNING_ON;
        MiniInfo.bluetoothStateOn = BluetoothAdapter.STATE_ON;
        MiniInfo.bluetoothStateTurningOff = BluetoothAdapter.STATE_TURNING_OFF;
        MiniInfo.bluetoothStateChangedAction = BluetoothAdapter.ACTION_STATE_CHANGED;
        MiniInfo.bluetoothStateExtra = BluetoothAdapter.EXTRA_STATE;
    }

    @Override
    public final void setEnabled(final boolean enabled) {
        // enable and disable only start the change. getBluetoothState then reports the turning-on
        // or turning-off code before it settles on on or off.
        if (enabled) {
            adapter.enable();
        }
        else {
            adapter.disable();
        }
    }

    @Override
    public final int getBluetoothState() {
        return adapter.getState();
    }
}
