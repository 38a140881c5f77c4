package unnamed;

import android.content.DialogInterface;

import com.jalterex.miniinfo.SettingsMain;

public final class ApnChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
    private SettingsMain main;

    public ApnChoiceListener(final SettingsMain main) {
        this.main = main;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n, final boolean b) {
        // Item 0 is the apnmms choice, item 1 the apnrestore choice.
        if (n == 0) {
            SettingsMain.getPrefsEditor(main).putBoolean("apnmms", b);
        } else if (n == 1) {
            SettingsMain.getPrefsEditor(main).putBoolean("apnrestore", b);
        }
        SettingsMain.getPrefsEditor(main).commit();
    }
}
