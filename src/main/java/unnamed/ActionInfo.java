package unnamed;

import android.graphics.drawable.Drawable;

/**
 * The label and icon of an activity that an action button starts.
 */
public final class ActionInfo {
    public String label;
    /**
     * The icon is held by reference, not copied.
     */
    public Drawable icon;

    public ActionInfo(final String label, final Drawable icon) {
        this.label = label;
        this.icon = icon;
    }
}
