/*
 * Broadcast receiver that turns each ACTION_BATTERY_CHANGED intent into text on BatteryAbout's
 * views: level, scale, voltage, technology, temperature, charge status, power source and health.
 * It reads the intent extras by their string keys and maps the numeric status, plug and health
 * codes to string resources. A default preference picks Celsius or Fahrenheit. Views and helpers
 * are reached through static accessors on BatteryAbout, so the receiver holds only that activity
 * reference.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.jalterex.miniinfo.BatteryAbout;
import com.jalterex.miniinfo.R;

public final class BatteryStatusReceiver extends BroadcastReceiver {
    private BatteryAbout batteryAbout;

    public BatteryStatusReceiver(final BatteryAbout batteryAbout) {
        this.batteryAbout = batteryAbout;
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        // Intents with any other action are ignored.
        if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
            // A missing plugged extra becomes 0, which both the status suffix and the power switch
            // below treat as unplugged.
            final int plugged = intent.getIntExtra("plugged", 0);
            // Joining the number to a string makes setText receive text. Passing the raw int would
            // make TextView treat it as a string resource id.
            BatteryAbout.getLevelView(batteryAbout).setText("" + intent.getIntExtra("level", 0));
            BatteryAbout.getScaleView(batteryAbout).setText(intent.getIntExtra("scale", 0) + "");
            BatteryAbout.getVoltageView(batteryAbout).setText(intent.getIntExtra("voltage", 0) + " " + batteryAbout.getString(R.string.batt_voltage_units));
            // A missing technology extra yields null, which the concatenation shows as the text
            // "null".
            BatteryAbout.getTechnologyView(batteryAbout).setText("" + intent.getStringExtra("technology"));

            // The preference defaults to true, so Fahrenheit is shown until the user turns it off.
            if (BatteryAbout.getDefaultPreferences(batteryAbout).getBoolean("batttempunit", true)) {
                // The temperature extra is in tenths of a degree Celsius. It is formatted first,
                // and the formatted value is then converted.
                BatteryAbout.getTemperatureView(batteryAbout).setText(BatteryAbout.toFahrenheit(BatteryAbout.formatTenths(intent.getIntExtra("temperature", 0))) + batteryAbout.getString(R.string.batt_temp_units_fahrenheit));
            } else {
                BatteryAbout.getTemperatureView(batteryAbout).setText(BatteryAbout.formatTenths(intent.getIntExtra("temperature", 0)) + batteryAbout.getString(R.string.batt_temp_units_celcius));
            }

            final int status = intent.getIntExtra("status", BatteryManager.BATTERY_STATUS_UNKNOWN);
            String statusText;
            if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
                statusText = batteryAbout.getString(R.string.battery_info_status_charging);

                if (plugged > 0) {
                    // Only the AC code gets the AC suffix. Any other positive value, including 3,
                    // gets the USB suffix.
                    statusText = statusText + " " + batteryAbout.getString(plugged == BatteryManager.BATTERY_PLUGGED_AC ? R.string.battery_info_status_charging_ac : R.string.battery_info_status_charging_usb);
                }
            } else if (status == BatteryManager.BATTERY_STATUS_DISCHARGING) {
                statusText = batteryAbout.getString(R.string.battery_info_status_discharging);
            } else if (status == BatteryManager.BATTERY_STATUS_NOT_CHARGING) {
                statusText = batteryAbout.getString(R.string.battery_info_status_not_charging);
            } else if (status == BatteryManager.BATTERY_STATUS_FULL) {
                statusText = batteryAbout.getString(R.string.battery_info_status_full);
            } else {
                statusText = batteryAbout.getString(R.string.battery_info_status_unknown);
            }
            BatteryAbout.getStatusView(batteryAbout).setText(statusText);

            switch (plugged) {
                case 0: {
                    BatteryAbout.getPowerView(batteryAbout).setText(batteryAbout.getString(R.string.battery_info_power_unplugged));
                    break;
                }
                case BatteryManager.BATTERY_PLUGGED_AC: {
                    BatteryAbout.getPowerView(batteryAbout).setText(batteryAbout.getString(R.string.battery_info_power_ac));
                    break;
                }
                case BatteryManager.BATTERY_PLUGGED_USB: {
                    BatteryAbout.getPowerView(batteryAbout).setText(batteryAbout.getString(R.string.battery_info_power_usb));
                    break;
                }
                // 3 is the AC flag (1) and the USB flag (2) together. Any other value, such as 4,
                // falls through to the unknown text.
                case 3: {
                    BatteryAbout.getPowerView(batteryAbout).setText(batteryAbout.getString(R.string.battery_info_power_ac_usb));
                    break;
                }
                default: {
                    BatteryAbout.getPowerView(batteryAbout).setText(batteryAbout.getString(R.string.battery_info_power_unknown));
                    break;
                }
            }

            // Health codes not listed here, and a missing extra, show the unknown text.
            final int health = intent.getIntExtra("health", BatteryManager.BATTERY_HEALTH_UNKNOWN);
            String healthText;
            if (health == BatteryManager.BATTERY_HEALTH_GOOD) {
                healthText = batteryAbout.getString(R.string.battery_info_health_good);

            } else if (health == BatteryManager.BATTERY_HEALTH_OVERHEAT) {
                healthText = batteryAbout.getString(R.string.battery_info_health_overheat);
            } else if (health == BatteryManager.BATTERY_HEALTH_DEAD) {
                healthText = batteryAbout.getString(R.string.battery_info_health_dead);
            } else if (health == BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE) {
                healthText = batteryAbout.getString(R.string.battery_info_health_over_voltage);
            } else if (health == BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE) {
                healthText = batteryAbout.getString(R.string.battery_info_health_unspecified_failure);
            } else {
                healthText = batteryAbout.getString(R.string.battery_info_health_unknown);
            }
            BatteryAbout.getHealthView(batteryAbout).setText(healthText);
        }
    }
}
