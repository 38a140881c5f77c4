/*
 * Opens the system activity picker for one slot button of the configure screen, offering
 * activities that answer ACTION_ALL_APPS plus five extra entries for this app's own screens. The
 * choice returns to the Configuration activity's result handler, tagged by request code.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jalterex.miniinfo.Configuration;
import com.jalterex.miniinfo.R;

import java.util.ArrayList;

/**
 * A click on one of the configure screen's five slot buttons opens the picker with the five slot
 * items; the result comes back with request code 100 + the button's tag.
 */
public final class ConfigButtonListener implements View.OnClickListener {
    private Configuration configuration;

    public ConfigButtonListener(final Configuration configuration) {
        this.configuration = configuration;
    }

    @Override
    public final void onClick(final View view) {
        final Bundle extras = new Bundle();
        final ArrayList<String> shortcutNames = new ArrayList<String>();
        shortcutNames.add(configuration.getString(R.string.batt_title));
        shortcutNames.add(configuration.getString(R.string.disk_title));
        shortcutNames.add(configuration.getString(R.string.sd_title));
        shortcutNames.add(configuration.getString(R.string.ram));
        shortcutNames.add(configuration.getString(R.string.cpu));
        // Names and icons are paired by index, so smallIcons must hold five icons in the same
        // order: battery, disk, SD, RAM and CPU.
        extras.putStringArrayList(Intent.EXTRA_SHORTCUT_NAME, shortcutNames);

        final ArrayList<Intent.ShortcutIconResource> shortcutIcons = new ArrayList<Intent.ShortcutIconResource>();
        for (final int icon : Configuration.smallIcons) {
            shortcutIcons.add(Intent.ShortcutIconResource.fromContext(configuration, icon));
        }
        extras.putParcelableArrayList(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, shortcutIcons);

        final Intent picker = new Intent(Intent.ACTION_PICK_ACTIVITY);
        picker.putExtra(Intent.EXTRA_INTENT, new Intent(Intent.ACTION_ALL_APPS));
        picker.putExtras(extras);
        // The button's tag must be a number string: tag 2 gives request code 102, which tells the
        // result which slot it belongs to.
        configuration.startActivityForResult(picker, 100 + Integer.parseInt((String) view.getTag()));
    }
}
