package unnamed;

/**
 * A switch on the panel's toggle bar, started and stopped with the panel.
 */
public interface ToggleControl {
    void onStart();

    void onStop();

    void setMasterSyncEnabled(boolean enabled);

    boolean isMasterSyncEnabled();
}
