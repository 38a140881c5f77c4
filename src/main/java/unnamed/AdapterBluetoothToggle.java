package unnamed;

import android.bluetooth.BluetoothAdapter;

import com.jalterex.miniinfo.MiniInfo;

public final class AdapterBluetoothToggle implements BluetoothToggle {
    private BluetoothAdapter adapter;

    /**
     * Throws when the device has no default adapter, so an instance always has a non-null adapter.
     */
    public AdapterBluetoothToggle() {
        adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            throw new UnsupportedOperationException("No default bluetooth adapter");
        }
        // Writes the BluetoothAdapter state codes 10 to 13 and broadcast names into shared
        // MiniInfo fields, replacing any set by another toggle.
        MiniInfo.bluetoothStateError = -1;
        MiniInfo.bluetoothStateOff = 10;
        MiniInfo.bluetoothStateTurningOn = 11;
        MiniInfo.bluetoothStateOn = 12;
        MiniInfo.bluetoothStateTurningOff = 13;
        MiniInfo.bluetoothStateChangedAction = "android.bluetooth.adapter.action.STATE_CHANGED";
        MiniInfo.bluetoothStateExtra = "android.bluetooth.adapter.extra.STATE";
    }

    @Override
    public final void setEnabled(final boolean b) {
        if (b) {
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
