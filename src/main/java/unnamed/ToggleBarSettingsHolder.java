package unnamed;

import com.jalterex.miniinfo.ToggleBarSettings;

/**
 * Carries a ToggleBarSettings reference in a public final field.
 */
public final class ToggleBarSettingsHolder {
    public final ToggleBarSettings settings;

    public ToggleBarSettingsHolder(final ToggleBarSettings settings) {
        this.settings = settings;
    }
}
