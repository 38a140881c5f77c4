package unnamed;

import com.jalterex.miniinfo.ToggleBarSettings;

public final class ToggleBarItemRemover {
    private ToggleBarSettings settings;

    public ToggleBarItemRemover(final ToggleBarSettings settings) {
        this.settings = settings;
    }

    public final void removeItem(final int n) {
        // Removes the item at adapter position n; n must be within the adapter's range.
        ToggleBarSettings.getAdapter(settings).remove(ToggleBarSettings.getAdapter(settings).getItem(n));
    }
}
