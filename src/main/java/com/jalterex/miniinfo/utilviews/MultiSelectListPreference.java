package com.jalterex.miniinfo.utilviews;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

import unnamed.MultiChoiceListener;

/**
 * A ListPreference whose dialog lets several entries be checked; the checked entry values are
 * stored joined by SEPARATOR.
 */
public class MultiSelectListPreference extends ListPreference {
    public static final String SEPARATOR = ",";

    private boolean[] checkedStates;

    public MultiSelectListPreference(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The checks of the open dialog. Null before the dialog is first prepared.
     */
    public static boolean[] getCheckedStates(final MultiSelectListPreference preference) {
        return preference.checkedStates;
    }

    /**
     * Joins the values whose checked flag is set, in order.
     */
    public static String joinValues(final CharSequence[] values, final boolean[] checked) {
        final StringBuilder joined = new StringBuilder();
        // checked must be at least as long as values. For example, a, b, c with true, false, true
        // gives a,c, and with none checked the result is empty.
        for (int i = 0; i < values.length; i++) {
            if (checked[i]) {
                if (joined.length() > 0) joined.append(SEPARATOR);
                joined.append(values[i]);
            }
        }
        return joined.toString();
    }

    /**
     * Splits a joined value back into its values; null for null.
     */
    public static String[] splitValues(final String value) {
        if (value == null) return null;
        // An empty string splits into one empty value, which matches no entry.
        return value.split(SEPARATOR);
    }

    @Override
    protected void onPrepareDialogBuilder(final AlertDialog.Builder builder) {
        // Replaces ListPreference's single choice list (and keeps the OK button it would remove).
        final CharSequence[] values = getEntryValues();
        // Rebuilt each time the dialog opens, so checks from a cancelled dialog are dropped.
        checkedStates = new boolean[values.length];
        final String[] stored = splitValues(getValue());
        if (stored != null) {
            for (final String s : stored) {
                for (int i = 0; i < values.length; i++) {
                    // Stored values that are not entry values are ignored, and the next save drops
                    // them.
                    if (values[i].toString().equals(s)) checkedStates[i] = true;
                }
            }
        }
        builder.setMultiChoiceItems(getEntries(), checkedStates, new MultiChoiceListener(this));
    }

    @Override
    protected void onDialogClosed(final boolean positiveResult) {
        if (positiveResult) {
            final String value = joinValues(getEntryValues(), checkedStates);
            // Cancel keeps the stored value, and a change listener returning false vetoes the
            // save.
            if (callChangeListener(value)) setValue(value);
        }
    }
}
