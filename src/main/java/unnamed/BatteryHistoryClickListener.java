/*
 * Click handler that opens a battery history screen in the system settings app. It tries two
 * activity class names in order and shows a short activity-not-found toast when neither one
 * starts.
 */
package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.jalterex.miniinfo.BatteryAbout;
import com.jalterex.miniinfo.R;

public final class BatteryHistoryClickListener implements View.OnClickListener {
    private BatteryAbout batteryAbout;

    public BatteryHistoryClickListener(final BatteryAbout batteryAbout) {
        this.batteryAbout = batteryAbout;
    }

    @Override
    public final void onClick(final View view) {
        // Try each known settings activity in turn; the first one that starts wins.
        final String[] classNames = {"com.android.settings.battery_history.BatteryHistory", "com.android.settings.fuelgauge.BatteryHistoryDetail"};
        int i = 0;
        while (i < classNames.length) {
            try {
                final Intent intent = new Intent();
                intent.setClassName("com.android.settings", classNames[i]);
                batteryAbout.startActivity(intent);
                return;
            } catch (Exception ex) {
                ++i;
            }
        }
        Toast.makeText(batteryAbout, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
    }
}
