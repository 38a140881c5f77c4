package unnamed;

import com.jalterex.miniinfo.ToggleBarSettings;
import com.jalterex.miniinfo.utilviews.TouchListView;

/**
 * Carries a ToggleBarSettings reference in a public final field.
 */
public final class ToggleBarSettingsHolder implements TouchListView.DropListener {
    public final ToggleBarSettings settings;

    public ToggleBarSettingsHolder(final ToggleBarSettings settings) {
        this.settings = settings;
    }

    @Override
    public final void drop(final int from, final int to) {
        final ToggleItem item = ToggleBarSettings.getAdapter(settings).getItem(from);
        ToggleBarSettings.getAdapter(settings).remove(item);
        ToggleBarSettings.getAdapter(settings).insert(item, to);
    }
}
