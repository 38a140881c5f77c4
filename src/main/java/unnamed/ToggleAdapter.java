package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalterex.miniinfo.R;
import com.jalterex.miniinfo.ToggleBarSettings;

/**
 * Rows of ToggleBarSettings over its own item list, so removing or inserting here changes what
 * it saves. Each row's CheckBox carries its position as a String tag and reports to the activity.
 */
public final class ToggleAdapter extends ArrayAdapter<ToggleItem> {
    private final ToggleBarSettings settings;

    public ToggleAdapter(final ToggleBarSettings settings) {
        super(settings, R.layout.togglebar_row, ToggleBarSettings.getItems(settings));
        this.settings = settings;
    }

    @Override
    public final View getView(final int position, final View convertView, final ViewGroup parent) {
        // A recycled row keeps its old contents, so every view in it is set again below.
        final View row = convertView != null ? convertView
                : settings.getLayoutInflater().inflate(R.layout.togglebar_row, parent, false);
        final ToggleItem item = getItem(position);
        ((ImageView) row.findViewById(R.id.toggle_icon)).setImageResource(item.icon);
        ((TextView) row.findViewById(R.id.toggle_name)).setText(item.name);
        final CheckBox check = (CheckBox) row.findViewById(R.id.toggle_check);
        // The listener is cleared first so that binding a recycled row writes no item.
        check.setOnCheckedChangeListener(null);
        // The tag is the position at bind time; ArrayAdapter's change notice after a move rebinds
        // rows with new tags.
        check.setTag(String.valueOf(position));
        check.setChecked(item.checked);
        // From here on, the user's checks go to settings.
        check.setOnCheckedChangeListener(settings);
        return row;
    }
}
