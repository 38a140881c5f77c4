/*
 * Writes each check box of the APN options dialog straight to preferences as it is toggled.
 * MiniInfo reads apnmms when switching APNs off and apnrestore when it is destroyed.
 */
package unnamed;

import android.content.DialogInterface;

import com.jalterex.miniinfo.SettingsMain;

public final class ApnChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
    private SettingsMain main;

    public ApnChoiceListener(final SettingsMain main) {
        this.main = main;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int which, final boolean isChecked) {
        // Item 0 is the apnmms choice, item 1 the apnrestore choice.
        if (which == 0) {
            SettingsMain.getPrefsEditor(main).putBoolean("apnmms", isChecked);
        } else if (which == 1) {
            SettingsMain.getPrefsEditor(main).putBoolean("apnrestore", isChecked);
        }
        // Commits after every click, even when the item is neither 0 nor 1.
        SettingsMain.getPrefsEditor(main).commit();
    }
}
