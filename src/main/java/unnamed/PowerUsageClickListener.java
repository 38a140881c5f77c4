/*
 * Click handler that opens the system power usage summary. It names both the settings activity
 * class and the ACTION_POWER_USAGE_SUMMARY action, and shows an activity-not-found toast if
 * starting it throws.
 */
package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.jalterex.miniinfo.BatteryAbout;
import com.jalterex.miniinfo.R;

public final class PowerUsageClickListener implements View.OnClickListener {
    private BatteryAbout batteryAbout;

    public PowerUsageClickListener(final BatteryAbout batteryAbout) {
        this.batteryAbout = batteryAbout;
    }

    @Override
    public final void onClick(final View view) {
        try {
            final Intent intent = new Intent();
            intent.setClassName("com.android.settings", "com.android.settings.fuelgauge.PowerUsageSummary");
            intent.setAction(Intent.ACTION_POWER_USAGE_SUMMARY);
            // Any exception, not only a missing activity, ends in the toast.
            batteryAbout.startActivity(intent);
        } catch (Exception ex) {
            Toast.makeText(batteryAbout, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
        }
    }
}
