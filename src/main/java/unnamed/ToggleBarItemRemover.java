package unnamed;

import com.jalterex.miniinfo.ToggleBarSettings;
import com.jalterex.miniinfo.utilviews.TouchListView;

public final class ToggleBarItemRemover implements TouchListView.RemoveListener {
    private ToggleBarSettings settings;

    public ToggleBarItemRemover(final ToggleBarSettings settings) {
        this.settings = settings;
    }

    @Override
    public final void remove(final int which) {
        // Removes the item at adapter position which; it must be within the adapter's range.
        ToggleBarSettings.getAdapter(settings).remove(ToggleBarSettings.getAdapter(settings).getItem(which));
    }
}
