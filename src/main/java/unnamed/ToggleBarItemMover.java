/*
 * Reads the item before removing it, then inserts it at position to in the shortened list. For A B
 * C, drop(0, 2) removes A to give B C, then inserts it at 2 to give B C A.
 */
package unnamed;

import com.jalterex.miniinfo.ToggleBarSettings;
import com.jalterex.miniinfo.utilviews.TouchListView;

/**
 * Moves a dragged toggle to the row where it is dropped.
 */
public final class ToggleBarItemMover implements TouchListView.DropListener {
    public final ToggleBarSettings settings;

    public ToggleBarItemMover(final ToggleBarSettings settings) {
        this.settings = settings;
    }

    @Override
    public final void drop(final int from, final int to) {
        final ToggleItem item = ToggleBarSettings.getAdapter(settings).getItem(from);
        ToggleBarSettings.getAdapter(settings).remove(item);
        ToggleBarSettings.getAdapter(settings).insert(item, to);
    }
}
