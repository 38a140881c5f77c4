package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.jalterex.miniinfo.Configuration;
import com.jalterex.miniinfo.R;

/**
 * Widget type chosen: the types at positions 2 and 3 need Pro, so without a licence the screen
 * says so and OK is disabled. Then the preview is redrawn.
 */
public final class WidgetSpinnerListener implements AdapterView.OnItemSelectedListener {
    private Configuration configuration;

    public WidgetSpinnerListener(final Configuration configuration) {
        this.configuration = configuration;
    }

    @Override
    public final void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
        // Positions 0 and 1 need no licence; the branch follows what setLicensed returns.
        if (Configuration.setLicensed(configuration, position < 2 || License.licensed)) {
            Configuration.getDescText(configuration).setText("");
            Configuration.getOkButton(configuration).setEnabled(true);
        } else {
            Configuration.getDescText(configuration).setText(R.string.con_desc_donate);
            Configuration.getOkButton(configuration).setEnabled(false);
        }
        // Runs in both branches, so a locked type is still previewed.
        Configuration.updatePreviewFor(configuration, Configuration.getButtonsSpinner(configuration).getSelectedItemPosition() + 1);
    }

    @Override
    public final void onNothingSelected(final AdapterView<?> parent) {
    }
}
