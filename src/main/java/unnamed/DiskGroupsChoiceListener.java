/*
 * Records each check box change of the groups dialog by item index in SettingsMain's checked
 * array, which DiskGroupsSaveListener later turns into the stored value.
 */
package unnamed;

import android.content.DialogInterface;

import com.jalterex.miniinfo.SettingsMain;

public final class DiskGroupsChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
    private SettingsMain main;

    public DiskGroupsChoiceListener(final SettingsMain main) {
        this.main = main;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int which, final boolean isChecked) {
        // Kept only in the screen's array until OK saves it.
        SettingsMain.getDiskGroupChecked(main)[which] = isChecked;
    }
}
