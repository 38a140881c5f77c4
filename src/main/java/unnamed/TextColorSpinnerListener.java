/*
 * Redraws the configuration screen's preview on every selection, ignoring which entry was chosen;
 * clearing the selection does nothing.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.jalterex.miniinfo.Configuration;

/**
 * Text colour chosen: the preview is redrawn with it.
 */
public final class TextColorSpinnerListener implements AdapterView.OnItemSelectedListener {
    private Configuration configuration;

    public TextColorSpinnerListener(final Configuration configuration) {
        this.configuration = configuration;
    }

    @Override
    public final void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
        // The preview is keyed by the buttons spinner's zero-based position plus one, so its first
        // entry gives 1.
        Configuration.updatePreviewFor(configuration, Configuration.getButtonsSpinner(configuration).getSelectedItemPosition() + 1);
    }

    @Override
    public final void onNothingSelected(final AdapterView<?> parent) {
    }
}
