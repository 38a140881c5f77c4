package unnamed;

import android.content.DialogInterface;

import com.jalterex.miniinfo.utilviews.MultiSelectListPreference;

public final class MultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
    private MultiSelectListPreference preference;

    public MultiChoiceListener(final MultiSelectListPreference preference) {
        this.preference = preference;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int which, final boolean isChecked) {
        // Writes straight into the preference's checked-state array, so which must be a valid index
        // into it; the change is kept only in that array.
        MultiSelectListPreference.getCheckedStates(preference)[which] = isChecked;
    }
}
