package unnamed;

/**
 * One toggle of the toggle bar: its name, its icon and whether it is shown (checked).
 */
public final class ToggleItem {
    public final String name;
    public final int icon;
    /**
     * Not final, so a row's check can change it after creation.
     */
    public boolean checked;

    public ToggleItem(final String name, final int icon, final boolean checked) {
        this.name = name;
        this.icon = icon;
        this.checked = checked;
    }
}
