/*
 * Redraws the configure screen's preview each time a button count is chosen, turning the
 * zero-based spinner position into a count: position 0 means one button, position 2 means three.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.jalterex.miniinfo.Configuration;

/**
 * Number of buttons chosen: the preview is redrawn with position + 1 buttons.
 */
public final class ButtonsSpinnerListener implements AdapterView.OnItemSelectedListener {
    private Configuration configuration;

    public ButtonsSpinnerListener(final Configuration configuration) {
        this.configuration = configuration;
    }

    @Override
    public final void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
        Configuration.updatePreviewFor(configuration, position + 1);
    }

    /**
     * With nothing selected, the last preview stays.
     */
    @Override
    public final void onNothingSelected(final AdapterView<?> parent) {
    }
}
