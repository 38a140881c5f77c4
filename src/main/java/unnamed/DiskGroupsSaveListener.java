/*
 * Saves the groups dialog's choices as disk_show_hide, which MiniInfo reads to hide rows. values
 * must line up with the checked array: with values BATT, DISK, SD and RAM and only the second and
 * fourth checked, the stored text is DISK,RAM.
 */
package unnamed;

import android.content.DialogInterface;

import com.jalterex.miniinfo.SettingsMain;
import com.jalterex.miniinfo.utilviews.MultiSelectListPreference;

public final class DiskGroupsSaveListener implements DialogInterface.OnClickListener {
    private SettingsMain main;
    private String[] values;

    public DiskGroupsSaveListener(final SettingsMain main, final String[] values) {
        this.main = main;
        this.values = values;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int which) {
        // Stores the checked groups' values in the form MultiSelectListPreference.splitValues reads.
        SettingsMain.getPrefsEditor(main).putString("disk_show_hide",
                MultiSelectListPreference.joinValues(values, SettingsMain.getDiskGroupChecked(main)));
        SettingsMain.getPrefsEditor(main).commit();
    }
}
