/*
 * Common contract for turning Bluetooth on or off and reading its current state code.
 */
package unnamed;

public interface BluetoothToggle {
    void setEnabled(boolean enabled);

    int getBluetoothState();
}
