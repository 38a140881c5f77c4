/*
 * Shows the chosen background in the configure screen's preview at once. The spinner position
 * indexes Configuration.widgetBackgrounds, so the entries must follow that array's order.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.jalterex.miniinfo.Configuration;
import com.jalterex.miniinfo.R;

/**
 * Background chosen: the preview area takes it.
 */
public final class BgSpinnerListener implements AdapterView.OnItemSelectedListener {
    private Configuration configuration;

    public BgSpinnerListener(final Configuration configuration) {
        this.configuration = configuration;
    }

    @Override
    public final void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
        configuration.findViewById(R.id.bg).setBackgroundResource(Configuration.widgetBackgrounds[position]);
    }

    /**
     * With nothing selected, the preview is left unchanged.
     */
    @Override
    public final void onNothingSelected(final AdapterView<?> parent) {
    }
}
